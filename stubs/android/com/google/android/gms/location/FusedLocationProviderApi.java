/*
 * Stand-in for Google Play services' FusedLocationProviderApi (play-services-location can't be had here: see README).
 * Answers from android.location.LocationManager (GPS and network providers), so tests set fixes through Robolectric.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

public final class FusedLocationProviderApi {

    private static final List<String> PROVIDERS =
            Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);

    /** The LocationManager listener that passes fixes on to each app listener. */
    private final Map<LocationListener, Relay> mRelays = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** The newest last-known fix of the GPS and network providers, or null when neither has one. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = locationManager(client);
        Location best = null;
        for (String provider : PROVIDERS) {
            if (!lm.getAllProviders().contains(provider)) continue;
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager lm = locationManager(client);
        synchronized (mRelays) {
            Relay old = mRelays.remove(listener);
            if (old != null) lm.removeUpdates(old);
            Relay relay = new Relay(client, lm, listener);
            mRelays.put(listener, relay);
            for (String provider : PROVIDERS) {
                if (lm.getAllProviders().contains(provider)) {
                    lm.requestLocationUpdates(provider, request.interval, 0f, relay, Looper.getMainLooper());
                }
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationManager lm = locationManager(client);
        synchronized (mRelays) {
            Relay relay = mRelays.remove(listener);
            if (relay != null) lm.removeUpdates(relay);
        }
    }

    /** As with Play services: the client must be connected and the app must hold a location permission. */
    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        Context context = client.getContext();
        if (!granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new SecurityException("location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static boolean granted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Passes fixes on while its client stays connected; a disconnect ends the updates, as with Play services. */
    private final class Relay implements android.location.LocationListener {
        private final GoogleApiClient client;
        private final LocationManager lm;
        private final LocationListener listener;

        Relay(GoogleApiClient client, LocationManager lm, LocationListener listener) {
            this.client = client;
            this.lm = lm;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!client.isConnected()) {
                lm.removeUpdates(this);
                synchronized (mRelays) {
                    if (mRelays.get(listener) == this) mRelays.remove(listener);
                }
                return;
            }
            listener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
