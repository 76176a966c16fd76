package com.gallador.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.facebook.FacebookSdk;

/**
 * Login and registration screen: hosts RegistrationActivityFragment (phone number or Facebook),
 * which finishes this activity with RESULT_OK once the user is signed in.
 */
public class RegistrationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new RegistrationActivityFragment())
                    .commit();
        }
    }

    /**
     * The Facebook LoginButton starts Facebook's login from this activity, so its result arrives
     * here; the fragment's CallbackManager turns it into the login callback. Results of requests
     * the fragment started itself (number verification) reach it through super already.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
