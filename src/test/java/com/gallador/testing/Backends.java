package com.gallador.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.gallador.api.util.PreferencesSettings;
import com.gallador.server.Backend;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test support shared by the tests: the backend replacement on a free port with the app's server
 * setting pointing at it, the app's static singletons reset around each test, and a bounded wait
 * that runs the (paused) main looper.
 *
 * <pre>
 * &#64;Rule public final Backends backends = new Backends();
 * ... backends.server().table("city") ...
 * assertTrue(Backends.idleUntil(() -&gt; done[0], 10000));
 * </pre>
 */
public class Backends extends ExternalResource {

    private Backend server;

    /** The replacement this test runs against. */
    public Backend server() {
        return server;
    }

    @Override
    protected void before() throws Throwable {
        server = start(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        // Lets answers still on their way reach the app: a task blocked on a Volley future (e.g. a
        // serial AsyncTask) would otherwise hold AsyncTask's shared executor into the next test.
        idleUntil(() -> false, 300);
        server.stop();
        resetSingletons();
    }

    /**
     * Resets the singletons, starts a replacement on a free port and points the app at it. The
     * device gets its ANDROID_ID, as every real device has one, and the app holds the permissions
     * its manifest declares, as installing an app that targets SDK 22 grants them.
     */
    public static Backend start(Context context) throws Exception {
        resetSingletons();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Backend backend = Backend.start(0);
        pointAt(context, backend.port());
        return backend;
    }

    /** Writes 127.0.0.1:port into the setting IpGenerator reads. */
    public static void pointAt(Context context, int port) {
        context.getSharedPreferences(PreferencesSettings.PREF_NAME_IP_ADDRESS, 0).edit()
                .putString(PreferencesSettings.PREF_KEY_IP_ADDRESS, "127.0.0.1:" + port).commit();
    }

    /**
     * Drops the app's static singletons (VolleyUtil, with its queue stopped; Session;
     * LocalBroadcastManager; the DatabaseHelper, closed, when that class exists), which outlive
     * Robolectric's per-test Application.
     */
    public static void resetSingletons() {
        try {
            Object volley = clear("com.gallador.api.volley.util.VolleyUtil");
            if (volley != null) {
                Field queue = volley.getClass().getDeclaredField("mRequestQueue");
                queue.setAccessible(true);
                if (queue.get(volley) != null) {
                    ((com.android.volley.RequestQueue) queue.get(volley)).stop();
                }
            }
            clear("com.gallador.login.session.Session");
            // its receivers (e.g. an open chat's) would otherwise hear the next test's broadcasts
            clear("android.support.v4.content.LocalBroadcastManager");
            Object db = clear("com.gallador.db.DatabaseHelper");
            if (db != null) {
                db.getClass().getMethod("close").invoke(db);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Nulls every static field of a class holding its own type; returns the old value. */
    private static Object clear(String className) throws ReflectiveOperationException {
        Class<?> type;
        try {
            type = Class.forName(className);
        } catch (ClassNotFoundException absent) {
            return null;
        }
        Object old = null;
        for (Field f : type.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
                f.setAccessible(true);
                old = old != null ? old : f.get(null);
                f.set(null, null);
            }
        }
        return old;
    }

    /**
     * Runs the main looper until the condition holds or timeoutMs passes; true if it held. Each
     * round also moves the looper's clock on by the 10 ms slept, so delayed posts (ImageLoader
     * batches its answers by 100 ms) come due as they would on a device.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
