package com.calmeto.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Location fixes for punches and pins, from the platform LocationManager (no Google Play services
 * on the devices this build serves). A fix asked for with mRequestLocationUpdates is delivered as
 * the ClassGlobal.BROADCAST_NAME broadcast (Utilities.broadcastLocation).
 */
public class GetLocationUsingGoogleApi implements LocationListener {

    /** A fix this accurate (metres) is taken at once. Set from the sign-in reply. */
    public static int MIN_LOCATION_RADIUS = 50;
    /** After this many fixes the latest is taken however accurate it is. Set from the sign-in reply. */
    public static int MIN_LOCATION_CHECK_COUNT = 3;
    /** Fixes received since the request started. */
    public static int locationCallCount = 0;
    /** Requests started since the last delivered fix. */
    public static int locationRequestCount = 0;
    /** True: wait for an accurate fix (or the count); false: deliver the first fix. */
    public static boolean checkLocationForCount = false;

    private final Context context;
    private final LocationManager locationManager;

    public GetLocationUsingGoogleApi(Context context, Activity activity) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when the GPS provider is on. Without Play services there is no in-app prompt to switch
     * it on, so false leaves the caller to send the user to the location settings.
     */
    public boolean enableGps(Activity activity, int requestCode) {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean canGetLocation() {
        return getLocation() != null;
    }

    /**
     * The newest last known fix of the GPS and network providers, or null.
     */
    public Location getLocation() {
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
        return best;
    }

    /**
     * Listens to every enabled provider until a fix is taken (see onLocationChanged). With no
     * provider or no permission nothing arrives, and the caller's timeout takes over.
     */
    public void mRequestLocationUpdates() {
        locationRequestCount++;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        locationCallCount++;
        if (!checkLocationForCount || location.getAccuracy() <= MIN_LOCATION_RADIUS
                || locationCallCount >= MIN_LOCATION_CHECK_COUNT) {
            locationManager.removeUpdates(this);
            new Utilities().broadcastLocation(context, location.getLatitude(), location.getLongitude());
        }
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
