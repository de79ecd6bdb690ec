/*
 * Picks, among the enabled location providers, the last known fix with the latest timestamp and
 * exposes its coordinates. Each getter runs that search again and returns 0 when no provider has a
 * fix.
 */
package com.dratevan.device.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dratevan.android.component.logging.DratevanLogger;

/**
 * Reads the device's newest last known location from the location service; 0 when none is
 * known.
 */
public class MobiGPSTracker {

    private LocationManager locationManager;

    public MobiGPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public double getLatitude() {
        Location location = getLastKnownLocation();
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = getLastKnownLocation();
        return location == null ? 0 : location.getLongitude();
    }

    private Location getLastKnownLocation() {
        Location newest = null;
        try {
            // Only enabled providers are asked. A SecurityException, raised when location
            // permission is not granted, is logged, and the newest fix found up to that point is
            // returned.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            DratevanLogger.error(e);
        }
        return newest;
    }
}
