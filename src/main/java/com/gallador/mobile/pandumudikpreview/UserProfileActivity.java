/*
 * Shows the user's profile in a fragment: name and photo when a session is logged in, login and
 * register buttons otherwise. The activity adds the fragment once, and the fragment reads the
 * Session singleton when it creates its view, each time it starts, and when the login, register or
 * edit-profile screens return. Loading goes through LoadUserProfileTask, whose listener callbacks
 * store the name and photo URL in the session and switch the progress bar, text container, photo
 * and Facebook icon. An optional drawer listener is told whether a session is present.
 */
package com.gallador.mobile.pandumudikpreview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.login.EditProfileActivity;
import com.gallador.login.RegistrationActivity;
import com.gallador.login.profile.LoadUserProfileTask;
import com.gallador.login.session.Session;
import com.gallador.login.session.SessionListener;
import com.gallador.mobile.pandumudikpreview.ui.RoundedImageView;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.net.MalformedURLException;
import java.net.URL;

public class UserProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy in the container.
        if (savedInstanceState == null) {
            // Both arguments are null, so no drawer listener is set and the session is filled
            // later by initSession.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, UserProfileFragment.newInstance(null, null))
                    .commit();
        }
    }

    public static class UserProfileFragment extends Fragment implements SessionListener
            , LoadUserProfileTask.LoadUserProfileListener {

        /**
         * Request codes tell onActivityResult which screen returned; login and register take the
         * same path, as do logout and edit profile.
         */
        public static final int REQUEST_CODE_LOGIN = 56446;

        public static final int REQUEST_CODE_REGISTER = 7348;

        public static final int REQUEST_CODE_LOGOUT = 56688;

        public static final int REQUEST_CODE_EDIT_USER_PROFILE = 3348;

        private static final String TAG = UserProfileFragment.class.getSimpleName();
        private TextView mTextViewUsername;
        private RoundedImageView mProfilePicture;
        private ImageView mIconFb;
        /**
         * Null after newInstance(null, null) until initSession or onActivityResult reads the
         * Session singleton; attachUserProfile, the setters and onPostExecute all read it.
         */
        private Session mSession;
        private View mLinearLayout;
        private Button mTextViewProfileLogin;
        private Button mTextViewProfileRegister;
        private Context mContext;
        private View mRootView;
        private LoadUserProfileTask mLoadUserProfileTask;
        private SessionListener mSessionListener;
        private ProgressBar mProgressBar;
        /**
         * Optional listener told onSessionCreated when a profile load starts and onClose when
         * onStart finds no login; null-checked before each call.
         */
        private SessionListener mSessionListenerOnDrawer;

        /**
         * Opens the registration screen with the login code; a RESULT_OK reply reloads the profile
         * in onActivityResult.
         */
        private View.OnClickListener mOnClickLogin = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent login = new Intent(getActivity(), RegistrationActivity.class);
                startActivityForResult(login, REQUEST_CODE_LOGIN);
            }
        };

        /**
         * Attached in onStart only while logged in, so a logged-out user cannot open the edit
         * screen from the photo.
         */
        private View.OnClickListener mOnClickUserProfilePicture = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                startActivityForResult(intent, UserProfileFragment.REQUEST_CODE_EDIT_USER_PROFILE);
            }
        };

        /**
         * Same screen as login but with the register code; onActivityResult treats both codes
         * alike.
         */
        private View.OnClickListener mOnClickRegister = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent login = new Intent(getActivity(), RegistrationActivity.class);
                startActivityForResult(login, REQUEST_CODE_REGISTER);
            }
        };

        /**
         * Values are kept only in fields, not in the arguments bundle, so a fragment the system
         * recreates starts with both null.
         */
        public static UserProfileFragment newInstance(Session session, SessionListener onSessionChangedListener) {
            UserProfileFragment fragment = new UserProfileFragment();
            fragment.setSession(session);
            fragment.setOnSessionChangedListener(onSessionChangedListener);
            return fragment;
        }


        @Override
        public void onAttach(Context activity) {
            super.onAttach(activity);
            // Initialises the Facebook SDK with the application context before onResume calls
            // AppEventsLogger.
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mContext = getActivity().getApplicationContext();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mSessionListener = this;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // For login and register, a cancelled or failed result leaves the view as it was; only
            // RESULT_OK reloads the profile and notifies the drawer.
            if (requestCode == REQUEST_CODE_LOGIN || requestCode == REQUEST_CODE_REGISTER) {
                if (resultCode == Activity.RESULT_OK) {
                    mSession = Session.getInstance(getContext().getApplicationContext());
                    attachUserProfile();
                    if (mSessionListenerOnDrawer != null) {
                        mSessionListenerOnDrawer.onSessionCreated();
                    }
                    Log.d(TAG, "onActivityResult: RESULT_OK");
                }
            } else if (requestCode == REQUEST_CODE_LOGOUT || requestCode == REQUEST_CODE_EDIT_USER_PROFILE) {
                // The profile edit screen is where the user logs out.
                initSession();
                if (!Session.getInstance(getContext().getApplicationContext()).isLogin()) {
                    mLinearLayout.setVisibility(View.VISIBLE);
                    mTextViewUsername.setVisibility(View.GONE);

                    // The click listeners are set again here because onCreateView sets them only
                    // when the user is logged out at creation time.
                    mTextViewProfileLogin.setOnClickListener(mOnClickLogin);
                    mTextViewProfileRegister.setOnClickListener(mOnClickRegister);
                    // Back to the default avatar in place of the loaded photo.
                    mProfilePicture.setImageResource(R.drawable.iconavatarlogin);
                }
            }
        }

        private void setSession(Session session) {
            mSession = session;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);

            mProgressBar = (ProgressBar) rootView.findViewById(R.id.login_progress);

            initSession();

            // Login and register clicks are wired only if logged out now; onActivityResult wires
            // them again after a later logout.
            if (!Session.getInstance(getContext().getApplicationContext()).isLogin()) {
                rootView.findViewById(R.id.textViewUserProfileLogin).setOnClickListener(mOnClickLogin);
                rootView.findViewById(R.id.textViewUserProfileRegister).setOnClickListener(mOnClickRegister);
            }

            mProfilePicture = (RoundedImageView) rootView.findViewById(R.id.userProfilePicture);
            mIconFb = (ImageView) rootView.findViewById(R.id.userProfileIcon);
            mLinearLayout = rootView.findViewById(R.id.linearLayoutTextContainer);
            mTextViewUsername = (TextView) rootView.findViewById(R.id.textViewUserProfileUsername);
            mTextViewProfileLogin = (Button) rootView.findViewById(R.id.textViewUserProfileLogin);
            mTextViewProfileRegister = (Button) rootView.findViewById(R.id.textViewUserProfileRegister);

            // Default avatar until setPhotoProfile receives a bitmap.
            mProfilePicture.setImageResource(R.drawable.iconavatarlogin);
            mRootView = rootView;
            return mRootView;
        }

        /**
         * getActivity is null while the fragment is detached, and getContext would then be null
         * too; in that case mSession keeps its previous value.
         */
        private void initSession() {
            if (getActivity() != null) {
                mSession = Session.getInstance(getContext().getApplicationContext());
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            onResumeFacebook();
        }

        @Override
        public void onPause() {
            super.onPause();
            onPauseFacebook();
        }

        /**
         * Runs each time the fragment becomes visible, so a logged-in profile is reloaded on every
         * start.
         */
        @Override
        public void onStart() {
            super.onStart();

            if (Session.getInstance(getContext().getApplicationContext()).isLogin()) {
                initSession();

                mProfilePicture.setOnClickListener(mOnClickUserProfilePicture);

                attachUserProfile();
                if (mSessionListenerOnDrawer != null) {
                    mSessionListenerOnDrawer.onSessionCreated();
                }

            } else {
                mProfilePicture.setOnClickListener(null);
                if (mSessionListenerOnDrawer != null) {
                    mSessionListenerOnDrawer.onClose();
                }
            }
        }

        /**
         * Cancels a pending load so its callbacks do not update views after the fragment is
         * detached; cancel(true) may also interrupt the running work.
         */
        @Override
        public void onDetach() {
            super.onDetach();
            try {
                if (mLoadUserProfileTask != null) {
                    mLoadUserProfileTask.cancel(true);
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * activateApp and deactivateApp are paired with onResume and onPause for Facebook app
         * event logging.
         */
        private void onResumeFacebook() {
            AppEventsLogger.activateApp(getActivity());
        }

        private void onPauseFacebook() {
            AppEventsLogger.deactivateApp(getActivity());
        }

        /**
         * The log call throws NullPointerException if mSession or its type is null, which is
         * caught, and no task starts. Example: with mSession still null from newInstance(null,
         * null), nothing loads.
         */
        private void attachUserProfile() {
            try {
                Log.d(TAG, "attachUserProfile: type=" + mSession.getType().toString());

                mLoadUserProfileTask = new LoadUserProfileTask(getContext(), this);
                mLoadUserProfileTask.execute();

            } catch (NullPointerException ignored) {
                Log.e(TAG, "no session change", ignored);
            }
        }

        @Override
        public void onSessionCreated() {
        }

        @Override
        public void onClose() {
            Log.d(TAG, "close here baby");
        }

        public void setOnSessionChangedListener(SessionListener onSessionChangedListener) {
            mSessionListenerOnDrawer = onSessionChangedListener;
        }

        /**
         * The photo is made INVISIBLE rather than GONE, so it keeps its space in the layout while
         * the progress bar shows.
         */
        @Override
        public void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.GONE);
            mTextViewUsername.setVisibility(View.GONE);

            mProfilePicture.setVisibility(View.INVISIBLE);
            mIconFb.setVisibility(View.GONE);
        }

        @Override
        public void setPhotoProfile(String url) {
            // The session stores the URL as received, before any prefix is added.
            mSession.setValue(Session.Field.PHOTO_PROFILE, url);

            String urlPhotoProfile = url;
            try {
                // Relative paths are not valid URLs and get the server address prepended
                new URL(url);

            } catch (MalformedURLException e) {
                try {
                    // If IpGenerator throws, the relative URL goes to the image loader as it is.
                    urlPhotoProfile = new IpGenerator(getContext()).getIp()
                            + url;
                } catch (Exception ignored) {
                }
            }

            // Final copy so the anonymous listener can capture it for logging.
            final String finalUrlPhotoProfile = urlPhotoProfile;
            VolleyUtil.getInstance(getContext().getApplicationContext())
                    .getImageLoader()
                    .get(urlPhotoProfile, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // Volley's ImageLoader can answer at once with a null bitmap before
                            // the network load finishes, so only a real bitmap replaces the
                            // picture.
                            if (response.getBitmap() != null) {
                                mProfilePicture.setImageBitmap(response.getBitmap());
                            }
                            Log.d(TAG, "onResponse: urlPhotoProfile=" + finalUrlPhotoProfile);

                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "onErrorResponse: ", error);
                        }
                    });
        }

        /**
         * Saves the name in the session and shows it in the username view.
         */
        @Override
        public void setDisplayName(String text) {
            mSession.setValue(Session.Field.DISPLAY_NAME, text);
            mTextViewUsername.setText(text);
        }

        /**
         * The text container stays hidden and the name shows; the Facebook icon appears only when
         * the session type is facebook.
         */
        @Override
        public void onPostExecute() {
            mProgressBar.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.GONE);
            mTextViewUsername.setVisibility(View.VISIBLE);

            mProfilePicture.setVisibility(View.VISIBLE);
            if (mSession.getType() == Session.Type.facebook) {
                mIconFb.setVisibility(View.VISIBLE);
            } else {
                mIconFb.setVisibility(View.GONE);
            }

        }
    }


}
