package com.gallador.db;

import android.database.sqlite.SQLiteDatabase;

import com.gallador.db.util.RegisterTable;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Test rule: a new, empty app database for each test. DatabaseHelper is an app-wide singleton that
 * outlives a Robolectric test, while each test gets a new application and data directory; the rule
 * closes and forgets it before and after the test.
 */
public final class FreshDatabase extends ExternalResource {

    private SQLiteDatabase db;

    /** The app's database, opened through DatabaseHelper as the app opens it. */
    public SQLiteDatabase db() {
        return db;
    }

    @Override
    protected void before() throws Throwable {
        reset();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication(),
                RegisterTable.getInstance().getContracts()).getWritableDatabase();
    }

    @Override
    protected void after() {
        try {
            reset();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void reset() throws ReflectiveOperationException {
        Field field = DatabaseHelper.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        DatabaseHelper helper = (DatabaseHelper) field.get(null);
        if (helper != null) {
            helper.close();
        }
        field.set(null, null);
    }
}
