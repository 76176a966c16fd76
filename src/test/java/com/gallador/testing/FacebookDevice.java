package com.gallador.testing;

import static org.robolectric.Shadows.shadowOf;

import com.facebook.FacebookSdk;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The real Facebook SDK on the test device. Call {@link #prepare()} before a screen that uses the
 * SDK starts: the device has no Play services advertising-id service (Robolectric would otherwise
 * accept any bindService and hand the SDK a null binder), and the SDK initialises again with this
 * test's Application (its static state outlives Robolectric's per-test Application).
 */
public final class FacebookDevice {

    private FacebookDevice() {
    }

    public static void prepare() throws ReflectiveOperationException {
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Field initialized = FacebookSdk.class.getDeclaredField("sdkInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }
}
