/*
 * Stand-in for Google Play services' GcmPubSub (play-services-gcm can't be had here: see README).
 * Remembers each token's topic subscriptions in SharedPreferences; getTopics(token) reads them (stand-in accessor).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class GcmPubSub {

    private static final String PREFS = "com.google.android.gms.gcm.topics";
    private static final Pattern TOPIC = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]{1,900}");

    private final SharedPreferences mPrefs;

    private GcmPubSub(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context.getApplicationContext());
    }

    /**
     * In this stub the subscription is only recorded in local SharedPreferences and extras is
     * ignored, unlike Play services, which registers the subscription with the GCM servers over
     * the network.
     */
    public void subscribe(String token, String topic, Bundle extras) throws IOException {
        change(token, topic, true);
    }

    public void unsubscribe(String token, String topic) throws IOException {
        change(token, topic, false);
    }

    /** The topics that token is subscribed to now (stand-in accessor). */
    public Set<String> getTopics(String token) {
        return new HashSet<>(mPrefs.getStringSet(token, new HashSet<String>()));
    }

    private void change(String token, String topic, boolean subscribe) throws IOException {
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("invalid topic name: " + topic);
        }
        if (token == null || token.isEmpty()) {
            throw new IOException("no registration token to subscribe with");
        }
        synchronized (GcmPubSub.class) {
            Set<String> topics = getTopics(token);
            if (subscribe) topics.add(topic); else topics.remove(topic);
            mPrefs.edit().putStringSet(token, topics).commit();
        }
    }
}
