/*
 * Fetches the user's profile from the backend on a background thread, builds a display name from
 * it, and stores the photo URL and the name in Session. The listener is called on the main thread
 * in this order: onPreExecute, setPhotoProfile when a URL exists, setDisplayName when the name
 * passes the filter, then onPostExecute every time. Each new task starts with null fields, so it
 * always makes the request.
 */
package com.gallador.login.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.login.session.Session;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LoadUserProfileTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = LoadUserProfileTask.class.getSimpleName();

    private final Context mContext;
    private final Context mApplicationContext;
    private final LoadUserProfileListener mListener;

    private String mUrl;
    private String mDisplayName;

    public LoadUserProfileTask(Context context, LoadUserProfileListener listener) {
        mContext = context;
        mApplicationContext = context.getApplicationContext();
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mListener.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        // Both fields start null and are only set here, so the first execute always makes the
        // request.
        if (mUrl == null || mDisplayName == null) {
            HashMap<String, String> params2 = new HashMap<>();
            params2.put("id", Session.getInstance(mApplicationContext).getUserId());

            // The future acts as both the success and the error listener. get blocks for up to one
            // minute; a timeout, a Volley error or bad JSON makes the task return null.
            RequestFuture<String> mGetProfileResponse = RequestFuture.newFuture();

            ApiRequest mGetProfileRequest = ApiRequest.instance(mApplicationContext, mGetProfileResponse,
                    mGetProfileResponse, ApiRequest.APILIST.USER_PROFILE, params2);
            VolleyUtil.getInstance(mApplicationContext).getRequestQueue().add(mGetProfileRequest);

            try {
                String jsonStringResponse = mGetProfileResponse.get(1, TimeUnit.MINUTES);
                JSONObject jsonUserProfile = new JSONObject(jsonStringResponse);


                String firstName = jsonUserProfile.getString("first_name");
                String lastName = jsonUserProfile.getString("last_name");

                // For example, "Ann" and "Lee" give "Ann Lee". A last name of "" or "null" gives
                // "Ann".
                StringBuilder buildName = new StringBuilder();

                if (firstName != null && !firstName.equals("") && !firstName.equals("null"))
                    buildName.append(firstName + " ");

                if (lastName != null && !lastName.equals("") && !lastName.equals("null"))
                    buildName.append(lastName);

                mDisplayName = buildName.toString().trim();


                // A JSON null photo becomes a Java null and is stored as null in the session.
                mUrl = jsonUserProfile.get("photo_profile") == JSONObject.NULL
                        ? null : jsonUserProfile.getString("photo_profile");
                Log.d(TAG, "doInBackground: url="+mUrl);
                Session.getInstance(mApplicationContext).setValue(Session.Field.PHOTO_PROFILE, mUrl);
                Session.getInstance(mApplicationContext).setValue(Session.Field.DISPLAY_NAME, mDisplayName);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }


        return mUrl;
    }

    @Override
    protected void onPostExecute(String icon) {
        // icon is null when the fetch failed or the server had no photo.
        if (icon != null) {
            try {
                mListener.setPhotoProfile(icon);
            } catch (Exception e) {
            }
        }

        // Skips an empty name and one fixed placeholder name, so neither overwrites the session
        // value through the listener.
        if (mDisplayName != null && !mDisplayName.equals("") && !mDisplayName.equals("User Peta Mudik")) {
            mListener.setDisplayName(mDisplayName);
        }

        mListener.onPostExecute();
    }


    public interface LoadUserProfileListener {
        void onPreExecute();

        void setPhotoProfile(String url);

        void setDisplayName(String text);

        void onPostExecute();
    }
}
