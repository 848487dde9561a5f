/*
 * Shows the current weather and up to five days of forecast for the device's position.
 * findPosition uses the last GPS fix, then the last network fix, and otherwise asks GPS for one
 * new update. fetchWeather then calls RemoteFetch for today and for the forecast on a background
 * thread. It posts both JSON answers to the main thread through handler, where renderToday fills
 * the header views and renderForecast rebuilds the forecast rows. A missing answer for today ends
 * in a toast; a missing forecast leaves the forecast area unchanged.
 */
package com.calmeto.making.fragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calmeto.R;
import com.calmeto.utils.RemoteFetch;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Today's weather and the coming days' forecast at the phone's position (RemoteFetch). */
public class FragmentWeather extends Fragment {

    private TextView tvCityName, tvTemperature, tvDetails, tvUpdated;
    private LinearLayout llForecast;
    /**
     * This handler is bound to the main looper, so the background thread uses it to get back to
     * the thread where views may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.xml_weather, container, false);
        tvCityName = rootView.findViewById(R.id.tvCityName);
        tvTemperature = rootView.findViewById(R.id.tvTemperature);
        tvDetails = rootView.findViewById(R.id.tvDetails);
        tvUpdated = rootView.findViewById(R.id.tvUpdated);
        llForecast = rootView.findViewById(R.id.llForecast);
        findPosition();
        return rootView;
    }

    /** The last fix of GPS or network, or else the next GPS fix. */
    private void findPosition() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            // The GPS cache is tried first and then the network one. Whichever cached fix is found
            // is used at once, without waiting for a fresh one.
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                fetchWeather(location);
            } else {
                // Only GPS is asked for a single update, delivered on the main looper. If no fix
                // ever arrives, fetchWeather is never called and nothing is shown.
                manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location fix) {
                        fetchWeather(fix);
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
                }, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // The catch is reached when location permission is not granted; it only shows this
            // toast and does not ask for the permission.
            Toast.makeText(getActivity(), "Please allow location permission from setting and try again..!", Toast.LENGTH_SHORT).show();
        }
    }

    private void fetchWeather(Location location) {
        // A fix from requestSingleUpdate can arrive after the fragment has left its activity.
        if (getActivity() == null) return;
        final Context context = getActivity().getApplicationContext();
        final String lat = String.valueOf(location.getLatitude());
        final String lon = String.valueOf(location.getLongitude());
        // RemoteFetch blocks: it runs on its own thread and the answers are shown on the main one.
        new Thread(() -> {
            final JSONObject today = RemoteFetch.getTodayForecast(context, lat, lon);
            // Both calls run one after the other on the same thread. A null result is treated as
            // no answer in the posted block below.
            final JSONObject forecast = RemoteFetch.getFiveDayForecast(context, lat, lon);
            handler.post(() -> {
                // This is checked again on the main thread, because the fragment can be detached
                // while the fetch is running.
                if (!isAdded()) return;
                if (today == null) {
                    Toast.makeText(getActivity(), "Weather details not found.!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A missing key makes getJSONObject, getString or another getter throw, and the
                // catch shows the generic error. renderToday may already have filled some views by
                // then.
                try {
                    renderToday(today);
                    if (forecast != null) renderForecast(forecast);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }

    private void renderToday(JSONObject json) throws Exception {
        JSONObject main = json.getJSONObject("main");
        JSONObject weather = json.getJSONArray("weather").getJSONObject(0);
        // The sys object is optional, and the country is appended only when it is non-empty. For
        // example, name "Springfield" and country "US" show as "Springfield, US".
        String country = json.optJSONObject("sys") != null ? json.getJSONObject("sys").optString("country") : "";
        tvCityName.setText(json.optString("name") + (country.isEmpty() ? "" : ", " + country));
        // Locale.US fixes the decimal point, and %.1f rounds to one place, so a temp of 28.46
        // shows as "28.5 ℃".
        tvTemperature.setText(String.format(Locale.US, "%.1f \u2103", main.getDouble("temp")));
        tvDetails.setText(weather.getString("description").toUpperCase(Locale.US)
                + "\nHumidity: " + main.getString("humidity") + "%"
                + "\nPressure: " + main.getString("pressure") + " hPa");
        // dt is in seconds and Date takes milliseconds, so dt = 60 becomes 60000 ms.
        tvUpdated.setText("Last update: " + DateFormat.getDateTimeInstance().format(new Date(json.getLong("dt") * 1000)));
    }

    private void renderForecast(JSONObject json) throws Exception {
        JSONArray daily = json.getJSONArray("daily");
        SimpleDateFormat day = new SimpleDateFormat("EEE, dd MMM", Locale.US);
        // The old rows are removed first, so a second render does not stack rows on top of the
        // previous ones.
        llForecast.removeAllViews();
        // At most five rows are built; a shorter daily array gives fewer.
        for (int i = 0; i < daily.length() && i < 5; i++) {
            JSONObject item = daily.getJSONObject(i);
            JSONObject temp = item.getJSONObject("temp");
            TextView tvDay = new TextView(getActivity());
            tvDay.setPadding(0, 8, 0, 8);
            // %.0f rounds to whole degrees, so a max of 31.6 and a min of 22.4 show as "32° /
            // 22°".
            tvDay.setText(String.format(Locale.US, "%s   %.0f\u00B0 / %.0f\u00B0   %s",
                    day.format(new Date(item.getLong("dt") * 1000)), temp.getDouble("max"), temp.getDouble("min"),
                    item.getJSONArray("weather").getJSONObject(0).getString("description")));
            llForecast.addView(tvDay);
        }
    }
}
