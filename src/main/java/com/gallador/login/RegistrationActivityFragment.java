/*
 * Signs a user in by Facebook or by phone-number verification. On a Facebook login, a Graph "me"
 * request runs, then the access token and device id are posted through Volley; a success reply
 * fills the Session and starts LoadUserProfileTask, whose completion closes the host activity with
 * RESULT_OK. The phone route builds a number from the prefix label and the typed digits, then
 * starts NumberVerificationActivity for a result. onActivityResult marks the session logged in
 * when verification succeeds. onAttach must run before onCreateView, which sets the view fields
 * that the callbacks use.
 */
package com.gallador.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.login.profile.LoadUserProfileTask;
import com.gallador.login.session.Session;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.HashMap;

import org.json.JSONObject;

public class RegistrationActivityFragment extends Fragment {

    private static final String TAG = RegistrationActivityFragment.class.getSimpleName();
    /**
     * Tells the verification activity's result apart from the results that also arrive at
     * onActivityResult and are forwarded to the Facebook callback manager.
     */
    private static final int REQUEST_CODE_VERIFICATION = 8374;

    private Session mSession;
    private LoginButton mLoginButton;
    private CallbackManager mCallbackManager;

    private String mDeviceId;

    private CardView mForm;
    private ProgressBar mProgressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // ANDROID_ID is read once per attach and later sent as device_id in the login request.
        mDeviceId = Settings.Secure.
                getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        mSession = Session.getInstance(context.getApplicationContext());
        Log.d(TAG, "onAttach: deviceId=" + mSession.getDeviceId());

        // Initialises the SDK in onAttach, so it is ready before onCreateView inflates the layout
        // that holds the LoginButton.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
    }

    /**
     * Needs the inflated view. It creates mCallbackManager, which onActivityResult uses, so it
     * must run before any activity result can arrive.
     */
    private void setFacebookFlatButton(View v) {
        mLoginButton = (LoginButton) v.findViewById(R.id.fb_login_button);

        mCallbackManager = CallbackManager.Factory.create();
        mLoginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                Log.d(TAG, "onSuccess: accesstoken received");

                // One pixel size is used for both the width and the height of the picture URI.
                final int profilePictureSize = getResources().getDimensionPixelOffset(R.dimen.user_profile_picture_size);

                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.d(TAG, "onCompleted: " + object.toString());

                        // If the current profile is null, the try blocks below catch the failure
                        // and leave the photo URL and name as "", and the login request is still
                        // sent.
                        Profile profile = Profile.getCurrentProfile();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("user_token", loginResult.getAccessToken().getToken());
                        params.put("device_id", mDeviceId);

                        String photUrl = "";
                        String displayName = "";

                        try {
                            photUrl = profile.getProfilePictureUri(profilePictureSize, profilePictureSize).toString();
                        } catch (Exception e) {
                            Log.e(TAG, "onCompleted: ", e);
                        }
                        Log.d(TAG, "onCompleted: photo_profile=" + photUrl);
                        try {
                            displayName = profile.getName();
                        } catch (Exception e) {
                            Log.e(TAG, "onCompleted: ", e);
                        }
                        Log.d(TAG, "onCompleted: display_name=" + displayName);

                        Log.d(TAG, "onCompleted: user_token received");
                        Log.d(TAG, "onCompleted: device_id=" + mDeviceId);

                        // Final copies are needed so the anonymous response listener can capture
                        // these values.
                        final String finalPhotUrl = photUrl;
                        final String finalDisplayName = displayName;

                        ApiRequest mFacebookLoginRequest = ApiRequest.instance(getActivity().getApplicationContext(),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject jsonUserProfile = new JSONObject(response);
                                            // On "success" the reply must carry userid and the
                                            // persist-code key, named by the field's toString; a
                                            // missing key throws into the catch below. The
                                            // Facebook photo and name stored here are later
                                            // overwritten by the profile task's callbacks.
                                            if (jsonUserProfile.getString("status").equals("success")) {
                                                mSession.setValue(Session.Field.USER_ID, jsonUserProfile.getString("userid"));
                                                Log.d(TAG, "onResponse userId" + jsonUserProfile.getString("userid"));
                                                mSession.setValue(Session.Field.PERSIST_CODE, jsonUserProfile.getString(Session.Field.PERSIST_CODE.toString()));
                                                mSession.setValue(Session.Field.IS_LOGGED_IN, true);
                                                mSession.setValue(Session.Field.TYPE, Session.Type.facebook);

                                                mSession.setValue(Session.Field.PHOTO_PROFILE, finalPhotUrl);
                                                mSession.setValue(Session.Field.DISPLAY_NAME, finalDisplayName);

                                                //load profile photo
                                                LoadUserProfileTask loadUserProfileTask;
                                                // onPostExecute finishes the activity even when the
                                                // profile fetch failed, so the login completes once
                                                // the task ends, whatever its outcome.
                                                loadUserProfileTask = new LoadUserProfileTask(getContext(), new LoadUserProfileTask.LoadUserProfileListener() {
                                                    @Override
                                                    public void onPreExecute() {

                                                    }

                                                    @Override
                                                    public void setPhotoProfile(String url) {
                                                        mSession.setValue(Session.Field.PHOTO_PROFILE, url);
                                                    }

                                                    @Override
                                                    public void setDisplayName(String text) {
                                                        mSession.setValue(Session.Field.DISPLAY_NAME, text);
                                                    }

                                                    @Override
                                                    public void onPostExecute() {
                                                        Log.d(TAG, "onPostExecute: display name=" + mSession.getDisplayName());
                                                        Log.d(TAG, "onPostExecute: profile=" + mSession.getPhotoProfile());

                                                        getActivity().setResult(Activity.RESULT_OK);
                                                        getActivity().finish();
                                                    }
                                                });
                                                loadUserProfileTask.execute();

                                            } else {
                                                // Any status other than "success" is only logged; if
                                                // userid is absent this getString throws and the
                                                // catch logs it instead.
                                                Log.d(TAG, "FacebookUserLoginTask isi masuk else" + jsonUserProfile.getString("userid"));
                                            }
                                        } catch (Exception e) {
                                            Log.e(TAG, "onResponse: ", e);

                                        }

                                        // This runs after a success, any other status or a parse
                                        // failure, so the form comes back even while the profile
                                        // task is still running.
                                        mForm.setVisibility(View.VISIBLE);
                                        mLoginButton.setVisibility(View.VISIBLE);
                                        mProgressBar.setVisibility(View.GONE);
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(TAG, "onCompleted: ", error);
                                // The Snackbar is anchored to mForm, so the form view must still
                                // exist when the error arrives.
                                Snackbar.make(mForm, "Ada kesalahan, coba lagi nanti", Snackbar.LENGTH_SHORT).show();

                                mForm.setVisibility(View.VISIBLE);
                                mLoginButton.setVisibility(View.VISIBLE);
                                mProgressBar.setVisibility(View.GONE);
                            }
                        }, ApiRequest.APILIST.LOGIN_FACEBOOK, params);

                        // The request goes onto the shared queue; Volley delivers both listeners
                        // on the main thread, where touching the views is allowed.
                        VolleyUtil.getInstance(getContext().getApplicationContext()).getRequestQueue().add(mFacebookLoginRequest);
                    }
                });

                Bundle parameters = new Bundle();
                // Only the email field is asked for, and the returned object is only logged; the
                // name and photo come from Profile.getCurrentProfile.
                parameters.putString("fields", "email");
                request.setParameters(parameters);
                request.executeAsync();

                mProgressBar.setVisibility(View.VISIBLE);
                mLoginButton.setVisibility(View.GONE);
                mForm.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "onError: ", error);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded first, because the Facebook login result only reaches the
        // registered callback through the callback manager.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);

        // Only a successful verification logs the user in; a cancelled verification leaves the
        // screen open.
        if (requestCode == REQUEST_CODE_VERIFICATION && resultCode == Activity.RESULT_OK) {
            mSession.setValue(Session.Field.IS_LOGGED_IN, true);
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_registration, container, false);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBarRegistration);
        mForm = (CardView) view.findViewById(R.id.loginFormSms);

        mProgressBar.setVisibility(View.GONE);
        mForm.setVisibility(View.VISIBLE);

        setFacebookFlatButton(view);
        mLoginButton.setVisibility(View.VISIBLE);


        final AppCompatEditText editTextNumber = (AppCompatEditText) view.findViewById(R.id.editTextPhoneNumber);
        final TextView textInternationalNumber = (TextView) view.findViewById(R.id.textViewInternationalNumber);

        view.findViewById(R.id.imageButtonRequestVerificationCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // charAt(0) below relies on this length check; empty input shows an error on the
                // field instead.
                if (editTextNumber.getText().length() != 0) {
                    Intent requestCode = new Intent(getActivity(), NumberVerificationActivity.class);

                    String phoneNumber = editTextNumber.getText().toString();
                    // For example, a label "+44" and typed "07123" give "44" and "7123", so
                    // mobile_phone is "447123".
                    String internationalNumber = textInternationalNumber.getText().toString().replace("+", "");

                    if(phoneNumber.charAt(0) == '0') {
                        phoneNumber = phoneNumber.substring(1);
                    }

                    requestCode.putExtra("mobile_phone", internationalNumber + phoneNumber);
                    startActivityForResult(requestCode, REQUEST_CODE_VERIFICATION);
                } else {
                    editTextNumber.setError(getResources().getString(R.string.phone_number));
                }
            }
        });

        return view;
    }
}
