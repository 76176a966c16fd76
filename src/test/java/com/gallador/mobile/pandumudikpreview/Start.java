package com.gallador.mobile.pandumudikpreview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.gallador.testing.Backends;
import com.gallador.testing.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (README): the backend replacement on this machine, the app pointed at it,
 * SplashActivity launched under Robolectric and followed to MainActivity, printing what each
 * screen shows. Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Rule public final Backends backends = new Backends();

    @Test
    public void start() {
        System.out.println("backend replacement at 127.0.0.1:" + backends.server().port());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        Intent hub = SplashActivityTest.followSplash(splash);
        System.out.println("WhatsApp contact written: " + !shadowOf(splash.getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty());
        Activity next = Robolectric.buildActivity(MainActivity.class, hub).setup().get();
        Backends.idleUntil(() -> false, 500);
        show(next);
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " shows: "
                + Screens.texts(activity.getWindow().getDecorView()));
    }
}
