/*
 * Application class that prepares process-wide services at start: it opens the greenDAO session,
 * initializes Fresco and creates one shared Volley queue on demand. When the device is online it
 * sends background POSTs that refresh cached server state in the "vijay" shared preferences:
 * content update stamps, organization details and, for a saved login, a silent re-login using the
 * stored credentials. Device details are gathered into mobileInfo before the login request is
 * queued, because that request sends them as a parameter. Volley delivers each response later, and
 * each handler writes its results with a synchronous commit.
 */
package com.calmeto.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calmeto.ClassGlobal;
import com.calmeto.greendaodb.DaoMaster;
import com.calmeto.greendaodb.DaoSession;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application {
    /**
     * Set by createDatabaseNormal during onCreate, so both getters return null only before
     * onCreate has run.
     */
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    /**
     * Built lazily by requestQueue and shared by every request in the app.
     */
    private RequestQueue requestQueue;

    public DaoMaster getDaoMaster() {
        return daoMaster;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * The app's one Volley queue. Its cache and network threads start with the first request and
     * serve every later one.
     */
    public static synchronized RequestQueue requestQueue(Context context) {
        // Works with any Context because it resolves the application object, but the app's
        // Application class must be App or this cast throws.
        App app = (App) context.getApplicationContext();
        // The method is static and synchronized, so two threads cannot both find this null and
        // build separate queues.
        if (app.requestQueue == null) {
            app.requestQueue = Volley.newRequestQueue(app);
        }
        return app.requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Opened before anything else so getDaoSession is usable as soon as onCreate returns.
        createDatabaseNormal();
        // Fresco must be initialized before any of its image views are inflated.
        Fresco.initialize(this);
        // Installs a VM policy with no checks enabled, which replaces any VM policy set earlier in
        // the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        ClassConnectionDetector cd = new ClassConnectionDetector(this);
        // Offline, the stamps and organization details keep their last stored values until a later
        // launch.
        if (cd.isConnectingToInternet()) {
            getProductUpdatedDate();
            getOrganizationDetails();
        }

        // Defaults are empty strings and false, so a fresh install, or one whose preferences were
        // cleared, never sends a login.
        SharedPreferences sharedPreferences = getSharedPreferences("vijay", MODE_PRIVATE);

        userLoginName = sharedPreferences.getString("userLoginName", "");
        userPassword = sharedPreferences.getString("userPassword", "");
        isLogin = sharedPreferences.getBoolean("is_login", false);

        // Must run before LoginUser, since that request's parameters include mobileInfo.
        getMobileInfo();
        if (isLogin && cd.isConnectingToInternet()) {
            LoginUser(userLoginName, userPassword);
        }

    }

    private void createDatabaseNormal() {
        // greenDAO's DevOpenHelper drops and recreates every table when the schema version rises,
        // so local rows do not survive such an upgrade.
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(this, ClassGlobal.GREENDAO, null);
        // Opens or creates the database file on the calling thread, here the main thread during
        // start-up.
        SQLiteDatabase db = devOpenHelper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    @SuppressLint("ApplySharedPref")
    private void getProductUpdatedDate() {
        try {

            StringRequest req = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getUpdatedDate", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // All four stamps are read before any preference is touched, so a missing
                        // key throws and nothing is written.
                        String productUpdatedDate = object.get("maxDateProduct").toString();
                        String galleryUpdatedDate = object.get("maxDateGallery").toString();
                        String certificatesUpdatedDate = object.get("maxDateCertificates").toString();
                        String videoUpdatedDate = object.getString("maxDateVideo");

                        SharedPreferences sharedPreferences = getSharedPreferences("vijay", MODE_PRIVATE);
                        String product_date = sharedPreferences.getString("productUpdatedDate", "");
                        String gallery_date = sharedPreferences.getString("galleryUpdatedDate", "");
                        String certificate_date = sharedPreferences.getString("certificatesUpdatedDate", "");
                        String video_date = sharedPreferences.getString("videoUpdatedDate", "");

                        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();

                        // Example: on first run the stored stamp is "", so any stamp the server
                        // returns differs and isGetProduct becomes true. These flags are only ever
                        // set to true here.
                        if (!productUpdatedDate.equals(product_date)) {
                            prefsEditor.putBoolean("isGetProduct", true);
                            prefsEditor.putString("productUpdatedDate", productUpdatedDate);
                        }
                        if (!galleryUpdatedDate.equals(gallery_date)) {
                            prefsEditor.putBoolean("isGetGallery", true);
                            prefsEditor.putString("galleryUpdatedDate", galleryUpdatedDate);
                        }
                        if (!certificatesUpdatedDate.equals(certificate_date)) {
                            prefsEditor.putBoolean("isGetCertificates", true);
                            prefsEditor.putString("certificatesUpdatedDate", certificatesUpdatedDate);
                        }
                        if (!videoUpdatedDate.equals(video_date)) {
                            prefsEditor.putBoolean("isGetVideo", true);
                            prefsEditor.putString("videoUpdatedDate", videoUpdatedDate);
                        }
                        // commit writes synchronously on the main thread, which is why the
                        // ApplySharedPref lint warning is suppressed.
                        prefsEditor.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VolleyError", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Sends an empty form: the server needs no parameters for this call.
                    return new HashMap<String, String>();
                }
            };
            // 60-second first timeout with Volley's default of one retry and backoff multiplier 1,
            // so the retry waits 60 + 60 × 1 = 120 seconds.
            req.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            App.requestQueue(this).add(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ApplySharedPref")
    private void getOrganizationDetails() {
        try {

            StringRequest req = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getOrganizationDetails", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Ten keys are read before anything is saved, so a response missing any of
                        // them throws before either store changes.
                        JSONObject object = new JSONObject(response);

                        String organizationName = object.get("organizationName").toString();
                        String organizationAddress = object.get("organizationAddress").toString();
                        String organizationEmail = object.get("organizationEmail").toString();
                        String organizationContact = object.get("organizationContact").toString();
                        String organizationLat = object.get("organizationLat").toString();
                        String organizationLang = object.get("organizationLang").toString();
                        String organizationHome = object.get("organizationHome").toString();
                        String organizationContactUs = object.get("organizationContactUs").toString();
                        String organizationAboutUs = object.get("organizationAboutUs").toString();
                        String organizationUserGuideLine = object.get("organizationUserGuideLine").toString();

                        // The four page texts go to the SharedPreferencesGlobal store, while name,
                        // address, contact and coordinates go to the "vijay" file below.
                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveAboutUsData(organizationAboutUs);
                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveContactUsData(organizationContactUs);
                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveHomeData(organizationHome);
                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveUserGuideLine(organizationUserGuideLine);

                        SharedPreferences sharedPreferences = getSharedPreferences("vijay", MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                        prefsEditor.putString("organizationName", organizationName);
                        prefsEditor.putString("organizationAddress", organizationAddress);
                        prefsEditor.putString("organizationEmail", organizationEmail);
                        prefsEditor.putString("organizationContact", organizationContact);
                        prefsEditor.putString("organizationLat", organizationLat);
                        prefsEditor.putString("organizationLang", organizationLang);
                        prefsEditor.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VolleyError", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<String, String>();
                }
            };
            req.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            App.requestQueue(this).add(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Silently logs in again with the stored credentials and, depending on the status returned,
     * refreshes, keeps or wipes the saved session in the "vijay" file.
     */
    @SuppressLint("ApplySharedPref")
    private void LoginUser(final String loginname, final String password) {


        StringRequest jsonStringRequest = new StringRequest(Request.Method.POST,
                ClassGlobal.Base_Url + "user_login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject responseObject = new JSONObject(response);
                            String loginStatus = responseObject.getString("status");
                            if (loginStatus.equals("success")) {
                                // user_type stays null until a success response sets it, so every
                                // branch below tests the status first and only then compares
                                // user_type.
                                user_type = responseObject.getString("user_type");
                            }
                            if (loginStatus.equals("success") && !user_type.equals("Dealer")) {

                                String vuser_id = responseObject.getString("user_id");
                                String vuser_name = responseObject.getString("user_name");
                                String vuser_type = responseObject.getString("user_type");
                                String startingKm = responseObject.getString("startingKm");
                                // getInt and getDouble throw if a key is missing or not numeric;
                                // the catch below then drops the whole response and nothing is
                                // stored.
                                int minLocationRadius = responseObject.getInt("minLocationRadius");
                                int minLocationCheckCount = responseObject.getInt("minLocationCheckCount");
                                double lastLatitude = responseObject.getDouble("lastLatitude");
                                double lastLongitude = responseObject.getDouble("lastLongitude");
                                int locationTryTimeout = responseObject.getInt("locationTryTimeout");

                                // These thresholds take effect for the running process at once
                                // through static fields, and are also saved below so they are kept
                                // across restarts.
                                GetLocationUsingGoogleApi.MIN_LOCATION_RADIUS = minLocationRadius;
                                GetLocationUsingGoogleApi.MIN_LOCATION_CHECK_COUNT = minLocationCheckCount;

                                boolean isAttend = false;
                                String attend_date = "";
                                // attend_date is today's day-month-four-digit-year only when the
                                // key is present. isAttend is true only for the text "true" after
                                // trimming, so "TRUE" or "1" give false.
                                if (responseObject.has("inPunch")) {
                                    String st = responseObject.getString("inPunch");
                                    isAttend = st != null && st.trim().equals("true");
                                    Calendar c = Calendar.getInstance();
                                    SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy");
                                    attend_date = date.format(c.getTime());
                                }

                                String da_rate = "";
                                String da_km = "";
                                String da_halt = "";
                                boolean expenseStatus = false;
                                // The DA fields and expenseStatus are read only for the three
                                // package names listed; every other build stores empty strings and
                                // false. For those three, a missing DA key throws and the whole
                                // login result is dropped.
                                if (getPackageName().equalsIgnoreCase("com.agrocrm.koreshwaragro") ||
                                        getPackageName().equalsIgnoreCase("com.agrocrm.synwoodagro") || getPackageName().equalsIgnoreCase("com.agrocrm.seecibaagro")) {
                                    if (responseObject.has("expenseStatus")) {
                                        String st = responseObject.getString("expenseStatus");
                                        expenseStatus = st != null && st.trim().equals("true");
                                    }

                                    da_rate = responseObject.getString("da_rate");
                                    da_halt = responseObject.getString("halt_da");
                                    da_km = responseObject.getString("da_km");
                                }

                                SharedPreferences sharedPreferences = getSharedPreferences("vijay", MODE_PRIVATE);
                                SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                                prefsEditor.putString("user_id", vuser_id);
                                prefsEditor.putString("user_name", vuser_name);
                                prefsEditor.putString("user_type", vuser_type);
                                prefsEditor.putBoolean("isAttend", isAttend);
                                prefsEditor.putBoolean("expenseStatus", expenseStatus);
                                prefsEditor.putString("attend_date", attend_date);
                                prefsEditor.putBoolean("is_login", true);
                                prefsEditor.putInt("minLocationRadius", minLocationRadius);
                                prefsEditor.putInt("minLocationCheckCount", minLocationCheckCount);
                                prefsEditor.putInt("locationTryTimeout", locationTryTimeout);
                                // Narrowing to float keeps about seven significant digits, so
                                // coordinates saved this way lose their finest decimals.
                                prefsEditor.putFloat("lastLatitude", (float) lastLatitude);
                                prefsEditor.putFloat("lastLongitude", (float) lastLongitude);
                                prefsEditor.putString("openingKm", startingKm);
                                prefsEditor.putString("da_rate", da_rate);
                                prefsEditor.putString("halt_da", da_halt);
                                prefsEditor.putString("da_km", da_km);
                                prefsEditor.commit();

                            } else if (loginStatus.equals("success") && user_type.equals("Dealer")) {
                                // Dealers store only id, name and type, clear the attendance
                                // state, and leave every other session key as it was.
                                String vuser_id = responseObject.getString("user_id");
                                String vuser_name = responseObject.getString("user_name");
                                SharedPreferences sharedPreferences = getSharedPreferences("vijay", MODE_PRIVATE);
                                SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                                prefsEditor.putString("user_id", vuser_id);
                                prefsEditor.putString("user_name", vuser_name);
                                prefsEditor.putString("user_type", user_type);
                                prefsEditor.putBoolean("isAttend", false);
                                prefsEditor.putString("attend_date", "");
                                prefsEditor.putBoolean("is_login", true);
                                prefsEditor.commit();
                            } else if (loginStatus.equals("invalid_user")) {
                                // invalid credentials leave the stored session untouched
                            } else if (loginStatus.equals("deactive_user")) {
                                // Clears the whole "vijay" file, including the saved credentials,
                                // cached stamps and organization details, so the next launch does
                                // not log in and sees every update stamp as new.
                                SharedPreferences sharedPreferences = getSharedPreferences("vijay", MODE_PRIVATE);
                                SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                                prefsEditor.clear();
                                prefsEditor.commit();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // A network failure leaves the stored session exactly as it was.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Read when Volley sends the request, so mobileInfo holds whatever getMobileInfo
                // had built by then.
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", loginname);
                params.put("password", password);
                params.put("mobileInfo", mobileInfo);
                return params;
            }
        };
        // 25-second first timeout with one default retry.
        jsonStringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(25), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.requestQueue(getApplicationContext()).add(jsonStringRequest);
    }

    /**
     * Loaded from preferences in onCreate; user_type is set only by a successful login response.
     */
    String userLoginName;
    String userPassword;
    String user_name;
    String user_type;
    boolean isLogin;

    /**
     * Every part starts as "", so a step that fails in getMobileInfo just leaves its part out of
     * mobileInfo.
     */
    private String mobileInfo = "";
    private String model = "";
    private String apkVersion = "";
    private String apiVersion = "";
    private String sdkVersion = "";
    private String firebaseToken = "";

    /**
     * Builds mobileInfo as MODEL_<maker> <model>#APK_<versionName>#API_<SDK_INT>#OS_<release>.
     * Each step has its own try, so one failing step does not stop the rest.
     */
    public void getMobileInfo() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // Avoids repeating the maker: model "Maker M1" from maker "Maker" gives "MODEL_Maker
            // M1", not "MODEL_Maker Maker M1".
            if (model.startsWith(manufacturer)) {
                this.model = "MODEL_" + model;
            } else {
                this.model = "MODEL_" + manufacturer + " " + model;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            apkVersion = "#APK_" + packageInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            apiVersion = "#API_" + String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The token arrives asynchronously, after this method returns, and is stored in
            // firebaseToken only if the task succeeds. It is not part of mobileInfo.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        firebaseToken = task.getResult();
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            sdkVersion = "#OS_" + Build.VERSION.RELEASE;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Uses this.model, the prefixed field; the local model variable above exists only
            // inside its try block.
            mobileInfo = model + apkVersion + apiVersion + sdkVersion;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
