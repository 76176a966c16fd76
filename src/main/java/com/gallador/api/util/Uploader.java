/*
 * Sends one file plus optional form fields as a multipart request through MultipartUtility on a
 * background thread, reporting to a required UploadListener. The file part goes first, then one
 * form field per Param passed to execute(). The server's reply, or the exception text on failure,
 * is stored in the response field so onPostExecute can hand it to the success or failure callback,
 * after which onUploadFinished runs.
 */
package com.gallador.api.util;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.List;

public class Uploader extends AsyncTask<Uploader.Param, Void, Uploader.UploadState> {
    private UploadListener uploadListener;
    private String url;
    private File uploadedFile;
    private String uploadedFileFieldName;

    /**
     * Written in doInBackground and read in onPostExecute; holds either the joined server reply or
     * e.toString().
     */
    private String response;

    public interface UploadListener {
        public void onUploadStart();
        public void onUploadSuccess(String response);
        public void onUploadFailed(String response);
        public void onUploadCanceled();
        public void onUploadFinished();
    }

    public interface Param {
        public String getKey();
        public String getValue();
    }

    public enum UploadState {
        Success,
        Canceled,
        Failed
    }

    public Uploader(@NonNull String url, @NonNull UploadListener uploadListener, @NonNull String uploadedFileFieldName, @NonNull File uploadedFile) {
        this.url = url;
        this.uploadListener = uploadListener;
        this.uploadedFileFieldName = uploadedFileFieldName;
        this.uploadedFile = uploadedFile;
    }

    protected UploadState doInBackground(Param... params) {
        try {
            MultipartUtility multipartUtility = new MultipartUtility(url, "UTF-8");

            multipartUtility.addFilePart(uploadedFileFieldName, uploadedFile);

            // Each Param becomes one form field; execute() with no arguments sends the file alone.
            for (Param param: params) {
                multipartUtility.addFormField(param.getKey(), param.getValue());
            }

            List<String> serverResponse = multipartUtility.finish();

            StringBuilder builder = new StringBuilder();

            // No separator is inserted between the returned strings.
            for (String res: serverResponse) {
                builder.append(res);
            }

            response = builder.toString();
            return UploadState.Success;
        } catch (Exception e) {
            response = e.toString();
            return UploadState.Failed;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Called without a null check, so the @NonNull constructor argument must be honored.
        uploadListener.onUploadStart();
    }

    @Override
    protected void onPostExecute(UploadState uploadState) {
        super.onPostExecute(uploadState);
        switch (uploadState) {
            case Success:
                uploadListener.onUploadSuccess(response);
                break;
            case Failed:
                uploadListener.onUploadFailed(response);
                break;
            case Canceled:
                uploadListener.onUploadCanceled();
                break;
            default:
                break;
        }
        uploadListener.onUploadFinished();
    }
}
