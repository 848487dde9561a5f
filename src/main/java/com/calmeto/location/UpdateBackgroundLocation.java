/*
 * Collects the user id from preferences, a "1"/"0" permission flag and a single position, then
 * queues a form POST through Volley. The response and any error are ignored, so nothing is
 * retried.
 */
package com.calmeto.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.calmeto.ClassGlobal;
import com.calmeto.utils.App;
import com.calmeto.utils.GetLocationUsingGoogleApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server whether background location can be recorded for the day's attendance record
 * (dailyTranId): the permission state and the device's last known position. Fire-and-forget.
 */
public class UpdateBackgroundLocation {

    public static void updateBackgroundLocation(Context context, String dailyTranId) {
        // The application context is captured instead of the caller's, so a queued request does
        // not keep an Activity alive.
        final Context appContext = context.getApplicationContext();
        final String userId = appContext.getSharedPreferences("vijay", Context.MODE_PRIVATE).getString("user_id", "");
        // From Android Q background access is a separate permission; before that the fine-location
        // grant covers it.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? Manifest.permission.ACCESS_BACKGROUND_LOCATION : Manifest.permission.ACCESS_FINE_LOCATION;
        final String allowed = ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED ? "1" : "0";
        // When no position is available, both coordinates are sent as "0".
        Location location = new GetLocationUsingGoogleApi(appContext, null).getLocation();
        final String latitude = location == null ? "0" : String.valueOf(location.getLatitude());
        final String longitude = location == null ? "0" : String.valueOf(location.getLongitude());
        // Turns a null id into an empty string, so the form never carries a null value.
        final String tranId = dailyTranId == null ? "" : dailyTranId;

        StringRequest request = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "updateBackgroundLocation",
                response -> {
                }, error -> {
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("userId", userId);
                map.put("dailyTranId", tranId);
                map.put("backgroundLocation", allowed);
                map.put("latitude", latitude);
                map.put("longitude", longitude);
                return map;
            }
        };
        App.requestQueue(appContext).add(request);
    }
}
