/*
 * Lets a user ask the server to reset a password by email. The activity hosts one
 * ResetPasswordFragment; clicking its button checks the typed address and, if it passes, starts a
 * ResetPasswordTask with the trimmed address. The task posts {"email": ...} through the shared
 * Volley queue, blocks its background thread on the reply and counts the request as sent only when
 * the reply's status is "success". Otherwise a Snackbar reports the failure if the fragment's view
 * still exists.
 */
package com.gallador.mobile.pandumudikpreview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.gallador.api.ApiRequest;
import com.gallador.api.BaseApiRequest;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.util.VolleyUtil;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ResetPasswordFragment())
                    .commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reset_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything; other items go to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public static class ResetPasswordFragment extends Fragment {
        private static final String TAG = ResetPasswordFragment.class.getSimpleName();

        private EditText mEditTextEmailResetPassword;
        private Button mButtonResetPassword;

        /**
         * The empty public constructor lets the framework recreate the fragment after a
         * configuration change or a process restore.
         */
        public ResetPasswordFragment() {
        }

        /**
         * Examples: empty text gets the empty-field error; a@b passes; abc gets the not-an-email
         * error, as does @, which contains @ but is shorter than 3. The check runs on the
         * untrimmed text, while the click handler sends the trimmed text.
         */
        private boolean checkEmail(){
            boolean OK;
            String email = mEditTextEmailResetPassword.getText().toString();
            if (email.isEmpty()){
                mEditTextEmailResetPassword.setError(getActivity().getString(R.string.error_reset_password_empty));
                OK = false;
            }else if (email.contains("@") && email.length()>=3){
                OK = true;
            }else {
                mEditTextEmailResetPassword.setError(getActivity().getString(R.string.error_reset_password_not_email));
                OK = false;
            }
            return OK;
        }
        private View.OnClickListener mOnReset = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkEmail()){
                    // Each valid click starts a separate task and request.
                    new ResetPasswordTask(mEditTextEmailResetPassword.getText().toString().trim()).execute();
                }
            }
        };



        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container.
            View rootView = inflater.inflate(R.layout.fragment_reset_password, container, false);

            mEditTextEmailResetPassword = (EditText) rootView.findViewById(R.id.editTextEmailResetPassword);
            mButtonResetPassword = (Button) rootView.findViewById(R.id.buttonResetPassword);
            mButtonResetPassword.setOnClickListener(mOnReset);
            return rootView;
        }

        /**
         * Blocks its background thread on a Volley RequestFuture for up to one minute. The
         * response is logged; a request that fails or is refused is shown on the screen.
         */
        private class ResetPasswordTask extends AsyncTask<Void,Void,Boolean> {
            private String email;
            private final Context appContext;
            ResetPasswordTask(String email) {
                this.email = email;
                // getActivity must be non-null here, which holds while the click comes from the
                // view of this attached fragment.
                this.appContext = getActivity().getApplicationContext();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                JSONObject paramObject = new JSONObject();
                try {
                    // A put failure is only printed; the request still goes out with the object as
                    // it stands.
                    paramObject.put("email",this.email);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestFuture<JSONObject> mFacebookLoginResponse;
                // The future serves as both listener and error listener, so get returns the
                // response or throws an ExecutionException carrying the Volley error.
                mFacebookLoginResponse = RequestFuture.newFuture();

                ApiRequest mFacebookLoginRequest = new ApiRequest(new BaseApiRequest.PrepareRequest() {

                    @Override
                    public String getUrl() {

                        // The URL is the server address from IpGenerator followed by the path resource.
                        return new IpGenerator(appContext).getIp() + appContext.getString(R.string.api_post_login_mudik);
                    }

                    @Override
                    public JSONObject getJsonRequest() {
                        return paramObject;
                    }

                    @Override
                    public Response.Listener<JSONObject> getListener() {
                        return mFacebookLoginResponse;
                    }

                    @Override
                    public Response.ErrorListener getErrorListener() {
                        return mFacebookLoginResponse;
                    }

                    @Override
                    public Object getTag() {
                        // The tag marks this request in the Volley queue, where
                        // RequestQueue.cancelAll can cancel requests by tag.
                        return com.gallador.api.volley.ApiRequest.APILIST.LOGIN_MUDIK;
                    }
                });

                // The application context is taken on the main thread when the task is created.
                VolleyUtil.getInstance(appContext).addToRequestQueue(mFacebookLoginRequest);
                try {
                    // A timeout, interruption, request error or refusal is reported back to the screen.
                    JSONObject jsonStringResponse = mFacebookLoginResponse.get(1, TimeUnit.MINUTES);
                    Log.d(TAG, jsonStringResponse.toString());
                    // Example: {"status":"success"} gives true; {"status":"failed"} or a reply
                    // without a status gives false, and so the Snackbar.
                    return "success".equals(jsonStringResponse.optString("status"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only after an exception in the wait or in the parse.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean sent) {
                // The screen may have closed while the request ran.
                if (!sent && getView() != null) {
                    Snackbar.make(getView(), R.string.gagal_melakukan_permintaan, Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }
}
