package com.calmeto.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.calmeto.database.gps.GpsInfo;
import com.calmeto.database.gps.GpsRepository;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records each switch of the GPS provider (on 1, off 0) with its date and time in tbl_gps_info;
 * UpdateGPSStatus sends the records to the server.
 */
public class GpsEnabledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Date now = new Date();
        GpsInfo gpsInfo = new GpsInfo();
        gpsInfo.setGpsStatus(manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0);
        gpsInfo.setDate(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(now));
        gpsInfo.setTimeInHours(new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(now));
        new GpsRepository(context).insertGpsInfo(gpsInfo);
    }
}
