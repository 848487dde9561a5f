/*
 * Works as a bound service that can also be started: a client binds, gets this instance from
 * LocalBinder, then calls startLocationUpdatesService. That call makes the service started and
 * foreground, and registers this object as the listener for the GPS and network providers. Each
 * fix is delivered on the main thread to onLocationChanged, which geocodes it once and writes it
 * to two stores. lastLocation is the only state shared between fixes, and it gives each row its
 * distance from the fix before it. removeLocationUpdates or onDestroy unregisters the listener.
 */
package com.calmeto.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.database.location.LocationRepository;
import com.calmeto.database.location.MyLocation;
import com.calmeto.greendaodb.TblLocationMaster;
import com.calmeto.utils.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Background route tracking while the user is punched in. ActHome binds it; once updates start it
 * also runs as a started foreground service, so tracking goes on after ActHome unbinds, until
 * removeLocationUpdates. Every fix is stored as a MyLocation row (tbl_location, uploaded through
 * ActHome.setLocations) and a TblLocationMaster row (sent with the next punch).
 */
public class MyLocationService extends Service implements LocationListener {

    /** Fixes are asked for at most this often (ms) and this far apart (m). */
    private static final long UPDATE_INTERVAL = 60 * 1000;
    private static final float UPDATE_DISTANCE = 10;
    /**
     * Passed to startForeground, which needs a non-zero id; stopForeground(true) removes the
     * notification posted under it.
     */
    private static final int NOTIFICATION_ID = 4401;

    /**
     * A single binder shared by every client; it returns this instance itself, so only callers in
     * the same process can use it.
     */
    private final IBinder mBinder = new LocalBinder();
    private LocationManager locationManager;
    private LocationRepository locationRepository;
    /**
     * The previous fix, whichever provider sent it; it is null until the first fix, and
     * removeLocationUpdates does not clear it.
     */
    private Location lastLocation;

    public class LocalBinder extends Binder {
        public MyLocationService getService() {
            return MyLocationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched once here and used by requestLocationUpdates, removeLocationUpdates and
        // onDestroy.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationRepository = new LocationRepository(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the started service it is recreated, and this method gets a null
        // intent, which is never read here.
        return START_STICKY;
    }

    /**
     * Starts this service in its own right (foreground, with a notification) and asks for fixes.
     */
    public void startLocationUpdatesService() {
        // Makes the service started and not only bound, so it keeps running after the last client
        // unbinds.
        startService(new Intent(getApplicationContext(), MyLocationService.class));
        startForeground(NOTIFICATION_ID, buildNotification());
        requestLocationUpdates();
    }

    /**
     * Asks every enabled provider for fixes. Without location permission nothing is recorded.
     */
    public void requestLocationUpdates() {
        // Both providers call the same listener, so GPS and network fixes can interleave, and the
        // distance is then measured across providers.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // A disabled provider is skipped, and because onProviderEnabled is empty it is not
                // picked up if it is switched on later.
                if (locationManager.isProviderEnabled(provider)) {
                    // Asks for a fix at most every 60000 ms and only after at least 10 m of
                    // movement; the main looper means onLocationChanged runs on the UI thread.
                    locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, UPDATE_DISTANCE, this, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the fixes and the service.
     */
    public void removeLocationUpdates() {
        // A single call removes the listener from every provider it was registered with.
        locationManager.removeUpdates(this);
        stopForeground(true);
        // Ends the started state; if a client is still bound, the service stays alive until that
        // client unbinds.
        stopSelf();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Looked up once and used in both rows, so the two rows always hold the same address.
        String address = ClassGlobal.getGeoAddress(this, location.getLatitude(), location.getLongitude());

        MyLocation myLocation = new MyLocation();
        myLocation.setLatitude(location.getLatitude());
        myLocation.setLongitude(location.getLongitude());
        myLocation.setAccuracy(String.valueOf(location.getAccuracy()));
        myLocation.setProvider(location.getProvider());
        myLocation.setAddress(address);
        // A fix with time 0 takes the device clock instead; the TblLocationMaster timestamp is
        // formatted from this same value.
        myLocation.setTime(location.getTime() != 0 ? location.getTime() : System.currentTimeMillis());
        // The ternary promotes the int 0 to float, so the first fix stores "0.0"; a fix 25.5 m
        // from the previous one stores "25.5".
        myLocation.setDistance(String.valueOf(lastLocation == null ? 0 : lastLocation.distanceTo(location)));
        // Must come after the distance is computed, or every fix would be measured against itself.
        lastLocation = location;
        locationRepository.insertLocation(myLocation);

        TblLocationMaster master = new TblLocationMaster();
        master.setLatitude(location.getLatitude());
        master.setLongitude(location.getLongitude());
        master.setAddress(address);
        // Uses the default time zone and a 24-hour clock, so 2:05:09 PM becomes 14:05:09; the
        // English locale keeps the digits ASCII.
        master.setDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(myLocation.getTime())));
        ((App) getApplication()).getDaoSession().getTblLocationMasterDao().insert(master);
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

    @Override
    public void onDestroy() {
        // Covers the case where the service ends without removeLocationUpdates being called.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Creating a channel that already exists is allowed, so this can run on every start.
     */
    private Notification buildNotification() {
        String channelId = getString(R.string.chanel_id);
        // Channels exist only from Android O; below that the builder ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Ongoing, so the user cannot swipe the notification away while tracking runs.
        return new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.location_tracking_on))
                .setOngoing(true)
                .build();
    }
}
