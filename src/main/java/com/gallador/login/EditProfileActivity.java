/*
 * Drives three account actions from buttons. Every server call goes through send, which shows the
 * progress bar and queues an ApiRequest on the shared Volley queue. onCreate wires the buttons and
 * starts loadName, which fills empty name fields from USER_PROFILE. Saving the name and deleting
 * the photo use Done: on status success it first updates the Session, then shows a message and
 * closes the screen, while any other answer leaves the screen open with a message. Logout waits
 * for no server answer here and closes at once.
 */
package com.gallador.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.login.session.Session;
import com.gallador.mobile.chat.service.RegistrationIntentService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Edits the signed-in user's account: first and last name (UPDATE_PROFILE), removing the profile
 * photo (USER_DELETE_AVATAR) and logging out (which also unbinds the device from the user,
 * SEND_GCM). Each finishes with RESULT_OK; the profile screen reloads the profile when it comes back.
 */
public class EditProfileActivity extends AppCompatActivity {

    private static final String TAG = EditProfileActivity.class.getSimpleName();

    private Session mSession;
    private EditText mFirstName;
    private EditText mLastName;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        mSession = Session.getInstance(getApplicationContext());
        mFirstName = (EditText) findViewById(R.id.editTextFirstName);
        mLastName = (EditText) findViewById(R.id.editTextLastName);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBarEditProfile);

        findViewById(R.id.buttonSaveProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveName();
            }
        });
        findViewById(R.id.buttonDeleteAvatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAvatar();
            }
        });
        findViewById(R.id.buttonLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logout service is started while the session is still open. close then ends
                // the account session, and the screen returns RESULT_OK without waiting for the
                // service.
                RegistrationIntentService.startLogout(EditProfileActivity.this);
                mSession.close(Session.CloseType.Account);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // Runs on every creation, but fill only writes into fields that are still empty, so text
        // already in a field is kept.
        loadName();
    }

    /** Fills the name fields the user hasn't typed in yet with the names the server holds. */
    private void loadName() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", mSession.getUserId());
        // A failed load only goes through send's error path, which shows a toast and leaves the
        // fields as they were.
        send(ApiRequest.APILIST.USER_PROFILE, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mProgressBar.setVisibility(View.GONE);
                try {
                    JSONObject profile = new JSONObject(response);
                    fill(mFirstName, profile.optString("first_name"));
                    fill(mLastName, profile.optString("last_name"));
                } catch (Exception e) {
                    Log.e(TAG, "loadName: ", e);
                }
            }
        });
    }

    private static void fill(EditText field, String value) {
        // optString gives "" for a missing key, which leaves the field empty. A JSON null comes
        // back as the text "null", so first_name:null also leaves an empty field empty instead of
        // showing "null".
        if (field.getText().length() == 0 && !value.equals("null")) {
            field.setText(value);
        }
    }

    private void saveName() {
        final String firstName = mFirstName.getText().toString().trim();
        final String lastName = mLastName.getText().toString().trim();
        // Only the first name is required. An empty last name is sent as an empty value.
        if (firstName.isEmpty()) {
            mFirstName.setError(getString(R.string.edit_profile_first_name_empty));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        try {
            // UPDATE_PROFILE puts the values into the URL as they are and ApiRequest then decodes
            // the whole URL once, so they go in encoded twice to arrive encoded once.
            params.put("user_id", mSession.getUserId());
            // Example: "Ana Maria" becomes "Ana+Maria" after the first encode and "Ana%2BMaria"
            // after the second; one decode in ApiRequest turns it back into "Ana+Maria".
            params.put("first_name", URLEncoder.encode(URLEncoder.encode(firstName, "UTF-8"), "UTF-8"));
            params.put("last_name", URLEncoder.encode(URLEncoder.encode(lastName, "UTF-8"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        send(ApiRequest.APILIST.UPDATE_PROFILE, params, new Done(R.string.edit_profile_saved) {
            @Override
            void onSuccess() {
                // Joining and trimming means an empty last name gives "Ana", not "Ana ".
                mSession.setValue(Session.Field.DISPLAY_NAME, (firstName + " " + lastName).trim());
            }
        });
    }

    private void deleteAvatar() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", mSession.getUserId());
        send(ApiRequest.APILIST.USER_DELETE_AVATAR, params, new Done(R.string.edit_profile_photo_deleted) {
            @Override
            void onSuccess() {
                // Cleared only after the server reports success, so a failed delete keeps the
                // stored photo.
                mSession.setValue(Session.Field.PHOTO_PROFILE, null);
            }
        });
    }

    /** A change the server confirms with status "success": noted, shown, and the screen closes. */
    private abstract class Done implements Response.Listener<String> {
        private final int mMessage;

        Done(int message) {
            mMessage = message;
        }

        abstract void onSuccess();

        @Override
        public void onResponse(String response) {
            // Hidden for every answer, success or not, because send showed it before the request.
            mProgressBar.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(response);
                // getString throws when status is missing. That falls into the catch and shows the
                // generic failure.
                if (json.getString("status").equals("success")) {
                    onSuccess();
                    Toast.makeText(getApplicationContext(), mMessage, Toast.LENGTH_SHORT).show();
                    // RESULT_OK is set only here. A refused change leaves the screen open for
                    // another try.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), json.optString("message",
                            getString(R.string.edit_profile_failed)), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e(TAG, "onResponse: ", e);
                Toast.makeText(getApplicationContext(), R.string.edit_profile_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * All three calls share one error path: it hides the progress bar and shows the generic
     * failure toast.
     */
    private void send(ApiRequest.APILIST api, HashMap<String, String> params, Response.Listener<String> listener) {
        mProgressBar.setVisibility(View.VISIBLE);
        ApiRequest request = ApiRequest.instance(getApplicationContext(), listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: ", error);
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.edit_profile_failed, Toast.LENGTH_SHORT).show();
            }
        }, api, params);
        VolleyUtil.getInstance(getApplicationContext()).addToRequestQueue(request);
    }
}
