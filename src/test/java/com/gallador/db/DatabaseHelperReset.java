package com.gallador.db;

import java.lang.reflect.Field;

/**
 * Test helper. DatabaseHelper is an app-wide singleton that outlives a Robolectric test, while each
 * test gets a new application and data directory. reset() closes the helper and forgets it, so the
 * next getInstance opens a new, empty database for the current test.
 */
public final class DatabaseHelperReset {

    private DatabaseHelperReset() {
    }

    public static void reset() throws Exception {
        Field field = DatabaseHelper.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        DatabaseHelper helper = (DatabaseHelper) field.get(null);
        if (helper != null) {
            helper.close();
        }
        field.set(null, null);
    }
}
