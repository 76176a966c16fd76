/*
 * Runs a two-step SMS login for the number passed in. requestCode sends M_LOGIN once on first
 * creation, and the Verify button sends M_LOGIN_ACTIVATE with the typed code. Both requests build
 * their number and device id with params and go through send. setBusy shows the progress bar and
 * disables Verify while a request runs, and every answer or error turns it back off. Only a
 * successful activation creates a new Session and closes the screen.
 */
package com.gallador.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.login.session.Session;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Phone login: asks the server to send a verification code by SMS to the number in the extra
 * "mobile_phone" (country code and number, digits only) with M_LOGIN, then activates the code the
 * user types with M_LOGIN_ACTIVATE. A new number is registered by the server on activation. On
 * success the session holds the user id, persist code and number (type host) and the activity
 * finishes with RESULT_OK and Session.createIntent(userId, persistCode) as data.
 */
public class NumberVerificationActivity extends AppCompatActivity {

    private static final String TAG = NumberVerificationActivity.class.getSimpleName();
    public static final String EXTRA_MOBILE_PHONE = "mobile_phone";

    private Session mSession;
    private String mPhone;

    private TextView mInfo;
    private EditText mCode;
    private Button mVerify;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_verification);

        mSession = Session.getInstance(getApplicationContext());
        mPhone = getIntent().getStringExtra(EXTRA_MOBILE_PHONE);

        ((TextView) findViewById(R.id.textViewVerificationNumber)).setText("+" + mPhone);
        mInfo = (TextView) findViewById(R.id.textViewVerificationInfo);
        mCode = (EditText) findViewById(R.id.editTextVerificationCode);
        mVerify = (Button) findViewById(R.id.buttonVerify);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBarVerification);

        mVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = mCode.getText().toString().trim();
                if (code.isEmpty()) {
                    // Only empty input is rejected here; whether the code is right is decided by
                    // the server.
                    mCode.setError(getString(R.string.verification_code_empty));
                } else {
                    activate(code);
                }
            }
        });

        // Sent once; a re-created screen keeps the code already on its way.
        if (savedInstanceState == null) {
            requestCode();
        }
    }

    /**
     * Builds a fresh map on each call, so activate can add code without changing what requestCode
     * sent.
     */
    private HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        // Sent as passed, without the "+" that the screen adds for display.
        params.put("mobile_phone", mPhone);
        params.put("device_id", mSession.getDeviceId());
        return params;
    }

    private void requestCode() {
        setBusy(true);
        send(ApiRequest.APILIST.M_LOGIN, params(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                setBusy(false);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("status").equals("success")) {
                        mInfo.setText(getString(R.string.verification_code_sent, "+" + mPhone));
                    } else {
                        // Shows the server's message when it gives one, otherwise the generic
                        // failure text.
                        mInfo.setText(json.optString("message", getString(R.string.verification_failed)));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "requestCode: ", e);
                    mInfo.setText(R.string.verification_failed);
                }
            }
        });
    }

    private void activate(String code) {
        HashMap<String, String> params = params();
        params.put("code", code);
        setBusy(true);
        send(ApiRequest.APILIST.M_LOGIN_ACTIVATE, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                setBusy(false);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("status").equals("success")) {
                        // getString throws on a missing userid or persist_code. A success answer
                        // without them is therefore handled by the catch as a failure.
                        Intent data = Session.createIntent(json.getString("userid"), json.getString("persist_code"));
                        // The same intent seeds the new session and is returned as the result, so
                        // the caller and the session see the same user id and persist code.
                        Session.newInstance(getApplicationContext(), data)
                                .setValue(Session.Field.MOBILE_PHONE, mPhone);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        // A refused code shows as an error on the code field, and the screen stays
                        // open for another try.
                        mCode.setError(json.optString("message", getString(R.string.verification_failed)));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "activate: ", e);
                    // Unreadable answers are reported on the info line, not on the code field.
                    mInfo.setText(R.string.verification_failed);
                }
            }
        });
    }

    private void send(ApiRequest.APILIST api, HashMap<String, String> params, Response.Listener<String> listener) {
        // Network or server errors from either request end here: busy is cleared and the generic
        // failure text is shown on the info line.
        ApiRequest request = ApiRequest.instance(getApplicationContext(), listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: ", error);
                setBusy(false);
                mInfo.setText(R.string.verification_failed);
            }
        }, api, params);
        VolleyUtil.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    private void setBusy(boolean busy) {
        // While busy, Verify is disabled, which also covers the initial requestCode, so no code
        // can be activated before the send request has been answered.
        mProgressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        mVerify.setEnabled(!busy);
    }
}
