/*
 * Fetches one location and hands it to a LocationResult callback. It first takes the newest
 * last-known fix across enabled providers. Without one, it asks the network provider, or GPS if
 * network is off, for a single update on the main looper and arms a timeout. The update cancels
 * the timeout, and the timeout removes the listener and reports null. Each call overwrites the
 * fields, so one instance follows one request at a time.
 */
package com.sytalor.app.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Gives the device's last known location, or else waits for one location update; gives null when
 * no provider is enabled, access is refused or no update arrives in time.
 */
public class MyLocation {

    /**
     * How long to wait for the single update before reporting null.
     */
    private static final long UPDATE_TIMEOUT_MS = 30000;

    private LocationManager locationManager;
    private LocationResult locationResult;
    private Handler timeoutHandler;

    public void getLocation(Context context, LocationResult result) {
        locationResult = result;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try {
            Location lastKnown = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Only fix time is compared, not accuracy; of two fixes, the later one wins.
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                    lastKnown = location;
                }
            }
            if (lastKnown != null) {
                locationResult.gotLocation(lastKnown);
                return;
            }

            String provider = null;
            // Network is preferred over GPS when both are enabled.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
            if (provider == null) {
                locationResult.gotLocation(null);
                return;
            }

            // Both the update and the timeout run on the main looper, so they never run at the
            // same time.
            locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
            timeoutHandler = new Handler(Looper.getMainLooper());
            timeoutHandler.postDelayed(timeoutRunnable, UPDATE_TIMEOUT_MS);
        } catch (SecurityException e) {
            Log.d("SytaLorApp", "MyLocation -> no location permission: " + e.getMessage());
            locationResult.gotLocation(null);
        }
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Cancelling the timeout keeps the caller from getting a second, null result.
            timeoutHandler.removeCallbacks(timeoutRunnable);
            locationResult.gotLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops the pending request so a late fix is not reported after the null.
            locationManager.removeUpdates(locationListener);
            locationResult.gotLocation(null);
        }
    };

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }
}
