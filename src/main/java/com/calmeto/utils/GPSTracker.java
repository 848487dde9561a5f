package com.calmeto.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last fixes the GPS and the network providers know, read each time they are asked for.
 * 0.0 means that provider has no fix (or location is not permitted).
 */
public class GPSTracker {

    private final LocationManager locationManager;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private Location lastKnown(String provider) {
        try {
            return locationManager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public double getNetworkLatitude() {
        Location location = lastKnown(LocationManager.NETWORK_PROVIDER);
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getNetworkLongitude() {
        Location location = lastKnown(LocationManager.NETWORK_PROVIDER);
        return location == null ? 0.0 : location.getLongitude();
    }

    public double getGPSLatitude() {
        Location location = lastKnown(LocationManager.GPS_PROVIDER);
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getGPSLongitude() {
        Location location = lastKnown(LocationManager.GPS_PROVIDER);
        return location == null ? 0.0 : location.getLongitude();
    }
}
