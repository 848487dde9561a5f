/*
 * Reports device details, the push token, the user id and a location to the server, but only when
 * something differs from what was last reported successfully. The constructor gathers the device
 * strings through getMobileInfo. It then reads the last reported values from the MobileInfo
 * preferences and the user type from another preferences file. The token arrives through an
 * asynchronous listener, which compares current and stored values and, when online, calls
 * updateMobileInfo. A success response overwrites the stored values, so an unchanged device sends
 * nothing the next time.
 */
package com.calmeto.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calmeto.ClassGlobal;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("all")
public class UpdateMobileInfo {
    private String mobileInfo = "";
    private String model = "";
    private String apkVersion = "";
    private String apiVersion = "";
    private String sdkVersion = "";
    private String firebaseToken = "";
    private String userType = "";
    private double latitude;
    private double longitude;
    private String userId = "";
    ClassConnectionDetector connectionDetector;

    private String sharedPreferencesName = "MobileInfo";
    private String locUserId = "";
    private String locApkVersion = "";
    private String locApiVersion = "";
    private String locSdkVersion = "";
    private String locFirebaseToken = "";
    private String locLatitude = "";
    private String locLongitude = "";

    private Context context = null;

    /**
     * getMobileInfo runs before connectionDetector and the stored loc values are assigned. The
     * token listener reads both, so it relies on them being set by the time it runs.
     */
    public UpdateMobileInfo(Context context, String userId, double latitude, double longitude) {
        this.context = context;
        this.userId = userId;
        this.latitude = latitude;
        this.longitude = longitude;

        getMobileInfo();

        connectionDetector = new ClassConnectionDetector(context);
        //GET LOCAL DATA
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        this.locUserId = sharedPreferences.getString("userId", "").trim();
        this.locApkVersion = sharedPreferences.getString("apkVersion", "").trim();
        this.locApiVersion = sharedPreferences.getString("apiVersion", "").trim();
        this.locSdkVersion = sharedPreferences.getString("sdkVersion", "").trim();
        this.locFirebaseToken = sharedPreferences.getString("firebaseToken", "").trim();
        this.locLatitude = sharedPreferences.getString("latitude", "").trim();
        this.locLongitude = sharedPreferences.getString("longitude", "").trim();

        SharedPreferences preferences = context.getSharedPreferences("vijay", Context.MODE_PRIVATE);
        userType = preferences.getString("user_type", "").trim();
        // Turns null into an empty string and trims the version strings and token gathered so far.
        this.apiVersion = (this.apiVersion == null) ? "" : this.apiVersion.trim();
        this.sdkVersion = (this.sdkVersion == null) ? "" : this.sdkVersion.trim();
        this.firebaseToken = (this.firebaseToken == null) ? "" : this.firebaseToken.trim();
    }

    private void updateMobileInfo() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "updateMobileInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Any response containing "success", in any letter case, counts as accepted. Only
                // then are the sent values cached, so a rejected or failed post differs again on
                // the next construction and is sent again.
                if (s != null && s.toLowerCase().contains("success")) {
                    SharedPreferences.Editor editor = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).edit();
                    editor.putString("userId", userId);
                    editor.putString("apkVersion", apkVersion);
                    editor.putString("apiVersion", apiVersion);
                    editor.putString("sdkVersion", sdkVersion);
                    editor.putString("firebaseToken", firebaseToken);
                    // Coordinates are stored with String.valueOf, the same form the listener
                    // compares against. For example, 12.5 is stored and compared as "12.5".
                    editor.putString("latitude", String.valueOf(latitude));
                    editor.putString("longitude", String.valueOf(longitude));
                    editor.commit();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.toString();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();
                map.put("userId", userId);
                map.put("fcmId", firebaseToken);
                map.put("mobileInfo", mobileInfo);
                map.put("mobileFlag", "android");
                map.put("latitude", String.valueOf(latitude));
                map.put("longitude", String.valueOf(longitude));
                map.put("userType", userType);

                return map;
            }
        };

        // Allows 25 s per attempt, with Volley's default retry count and backoff multiplier.
        int socketTimeout = 25000;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        App.requestQueue(context).add(stringRequest);
    }

    public void getMobileInfo() {
        //MANUFACTURER-MODEL-ANDROID VERSION
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // Avoids repeating the maker. With manufacturer "Maker", model "Maker One" gives
            // "MODEL_Maker One" and model "One" gives "MODEL_Maker One" too. The check is
            // case-sensitive.
            if (model.startsWith(manufacturer)) {
                this.model = "MODEL_" + model;
            } else {
                this.model = "MODEL_" + manufacturer + " " + model;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        //APK VERSION
        try {
            PackageManager packageManager = context.getPackageManager();
            apkVersion = "#APK_" + packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        //API VERSION
        try {
            apiVersion = "#API_" + String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        //FIREBASE TOKEN
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    firebaseToken = task.getResult();
                    // Any single difference from the last successful report, including a moved
                    // location, triggers a post. With nothing stored yet, the empty stored strings
                    // never match "#APK_..." and the other prefixed values, so the report is sent.
                    if (!userId.equals(locUserId) || !apkVersion.equals(locApkVersion) || !apiVersion.equals(locApiVersion)
                            || !sdkVersion.equals(locSdkVersion) || !firebaseToken.equals(locFirebaseToken)
                            || !String.valueOf(latitude).equals(locLatitude) || !String.valueOf(longitude).equals(locLongitude)) {
                        if (connectionDetector.isConnectingToInternet()) {
                            updateMobileInfo();
                        }
                    }
                } else {
                    // When the token request fails, the whole method runs again. This recomputes
                    // the device strings and asks for a new token.
                    getMobileInfo();
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        //ANDROID VERSION
        try {
            sdkVersion = "#OS_" + Build.VERSION.RELEASE;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        //MOBILE INFO
        try {
            // For example, "MODEL_Maker One#APK_2.1#API_33#OS_13". A step that threw leaves its
            // part as it was, initially empty.
            this.mobileInfo = this.model + this.apkVersion + this.apiVersion + this.sdkVersion;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
