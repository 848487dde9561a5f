/*
 * Fetches current weather and a daily forecast from the OpenWeatherMap REST API for a latitude and
 * longitude, and returns the parsed JSON body. Both methods build a query URL on the same host and
 * append the API key from string resources. Each reads the whole response line by line and parses
 * it with org.json.
 */
package com.calmeto.utils;

import android.content.Context;

import com.calmeto.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Blocking HTTP calls to OpenWeatherMap. They must run off the main thread. Any failure returns
 * null. The system property "crm.server" (as in ClassGlobal) points them at another host.
 */
public class RemoteFetch {

    /**
     * The default host ends in a slash so the paths below can be appended directly, and an
     * override needs the same trailing slash.
     */
    private static final String HOST = System.getProperty("crm.server", "https://api.openweathermap.org/");

    private static final String OPEN_WEATHER_MAP_API = HOST + "data/2.5/weather?";

    private static final String OPEN_WEATHER_MAP_API_SEVEN_DAY = HOST + "data/2.5/onecall?";

    public static JSONObject getTodayForecast(Context context, String lat, String lon) {
        JSONObject jsonObject;
        try {
            // lat and lon are inserted without URL encoding, so they need to be plain decimal
            // strings such as 18.52 and 73.85. units=metric returns temperatures in Celsius.
            URL url = new URL(OPEN_WEATHER_MAP_API + "lat=" + lat + "&lon=" + lon + "&units=metric" + "&appid=" + context.getString(R.string.open_weather_maps_app_id));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // For an HTTP error status such as 401 or 404, getInputStream throws, and the catch
            // turns that into null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            StringBuilder stringBuilder = new StringBuilder(1024);
            String tmp;
            while ((tmp = reader.readLine()) != null)
                stringBuilder.append(tmp).append("\n");
            reader.close();
            jsonObject = new JSONObject(stringBuilder.toString());
            // getInt throws if cod is absent or not numeric, and the catch turns that into null as
            // well.
            if (jsonObject.getInt("cod") != 200) {
                return null;
            }

        } catch (Exception e) {
            return null;
        }

        return jsonObject;
    }

    public static JSONObject getFiveDayForecast(Context context, String lat, String lon) {
        JSONObject jsonObject;
        try {
            // Excluding current, minutely, hourly and alerts leaves the daily section as the
            // forecast data in the one-call response.
            URL url = new URL(OPEN_WEATHER_MAP_API_SEVEN_DAY + "lat=" + lat + "&lon=" + lon + "&exclude=current,minutely,hourly,alerts" + "&units=metric" + "&appId=" + context.getString(R.string.open_weather_maps_app_id));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder(1024);
            String tmp;
            while ((tmp = reader.readLine()) != null)
                stringBuilder.append(tmp).append("\n");
            reader.close();
            // The result is returned as parsed, whatever the body contains, so callers check the
            // fields they need.
            jsonObject = new JSONObject(stringBuilder.toString());

        } catch (Exception e) {
            return null;
        }

        return jsonObject;
    }
}
