/*
 * Reads the current GPS switch once, then asks GpsRepository for the stored switch rows. The
 * upload is made inside that callback, and the stored rows are deleted only after the server
 * confirms it has them.
 */
package com.calmeto.location;

import android.content.Context;
import android.location.LocationManager;

import com.calmeto.database.gps.GpsInfo;
import com.calmeto.database.gps.GpsRepository;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.utils.MyRetrofit;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the GPS state: whether GPS is on now, and the switches recorded by GpsEnabledReceiver
 * (tbl_gps_info), which are removed once the server has them.
 */
public class UpdateGPSStatus {

    public static void updateGpsStatus(Context context) {
        final Context appContext = context.getApplicationContext();
        final String userId = appContext.getSharedPreferences("vijay", Context.MODE_PRIVATE).getString("user_id", "");
        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        // Read before the asynchronous repository call, so it reflects the state at the moment of
        // the call.
        final String gpsStatus = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "1" : "0";
        final GpsRepository gpsRepository = new GpsRepository(appContext);
        gpsRepository.getGpsInfo(new GpsRepository.SetGpsInfo() {
            @Override
            public void setGpsInfo(List<GpsInfo> listGpsInfo) {
                HashMap<String, String> params = new HashMap<>();
                params.put("userId", userId);
                params.put("gpsStatus", gpsStatus);
                // An empty table is sent as "[]", so the current status is still reported.
                params.put("strGpsInfo", new Gson().toJson(listGpsInfo));
                MyRetrofit.getRetrofitAPI().addGpsInfo(params).enqueue(new Callback<BaseRetroResponse>() {
                    @Override
                    public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {
                        // On a false status, an empty body or a failure the rows stay stored and
                        // are sent again on the next call.
                        if (response.body() != null && response.body().getStatus()) {
                            gpsRepository.removeAll();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                    }
                });
            }
        });
    }
}
