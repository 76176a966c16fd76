package com.gallador.mobile.pandumudikpreview.util;

/**
 * The app's background task type. The platform task does all the work; subclasses override
 * doInBackground and onPostExecute and start with execute or executeOnExecutor
 * (THREAD_POOL_EXECUTOR for tasks that must not wait behind the serial queue).
 */
public abstract class AsyncTask<Params, Progress, Result>
        extends android.os.AsyncTask<Params, Progress, Result> {
}
