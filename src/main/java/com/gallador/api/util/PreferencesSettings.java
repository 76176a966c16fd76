/*
 * Holds SharedPreferences file names (PREF_NAME_*) and keys stored in them (PREF_KEY_*).
 * IpGenerator reads the IP-address pair; each timeline file has a since-id and a max-id key, one
 * set plain, one for the map.
 */
package com.gallador.api.util;

public class PreferencesSettings {

    public static final String PREF_NAME_TIMELINE = "pref_name_timeline";
    public static final String PREF_KEY_TIMELINE_SINCE_ID = "pref_key_timeline_since_id";
    public static final String PREF_KEY_TIMELINE_MAX_ID = "pref_key_timeline_max_id";

    public static final String PREF_NAME_TIMELINE_MAP = "pref_name_timeline_map";
    public static final String PREF_KEY_TIMELINE_SINCE_ID_MAP = "pref_key_timeline_since_id_map";
    public static final String PREF_KEY_TIMELINE_MAX_ID_MAP = "pref_key_timeline_max_id_map";

    public static final String PREF_NAME_IP_ADDRESS = "com.gallador.mdx.PREFERENCE_CONFIG_FILE";

    public static final String PREF_KEY_IP_ADDRESS = "com.gallador.mdx.PREFERENCE_TARGET_KEY";
}
