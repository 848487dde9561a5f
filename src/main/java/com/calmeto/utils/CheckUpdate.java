/*
 * Checks whether a newer app version is published and offers to open the store listing. Each new
 * instance asks a version server, unless the last saved check time is less than an hour old. The
 * reply is a "version#flag" string; flag "1" makes the update strict: the dialog has no "NOT NOW"
 * button and the activity is finished after the store opens. The check time is saved only when no
 * update is needed, when the server gives a blank version, or when the user picks "NOT NOW". Any
 * other outcome, including choosing "YES", leaves it unchanged, so the next instance checks again.
 */
package com.calmeto.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CheckUpdate {

    /**
     * Used for preferences, the dialog and starting the store, so it must be able to show a dialog
     * window, such as an Activity.
     */
    private Context context;
    /**
     * Finished after a strict update opens the store.
     */
    private Activity activity;

    public CheckUpdate(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;

        SharedPreferences sharedPreferences = this.context.getSharedPreferences("checkUpdate", Context.MODE_PRIVATE);
        long lastUpdateTime = sharedPreferences.getLong("lastUpdateTime", 0);
        // Example: on first run the stored time is 0, so 0 + 3,600,000 ms is before now and the
        // check runs.
        if (lastUpdateTime + DateUtils.HOUR_IN_MILLIS < System.currentTimeMillis()) {
            checkAppVersion();
        }
    }

    private void checkAppVersion() {
        try {
            final String appID = context.getApplicationContext().getPackageName();
            StringRequest jsonStringRequest = new StringRequest(Request.Method.POST, "http://appupdates.example/mobileapp/MobileAppCheckVersion.php?action=checkUpdate",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A blank reply returns without saving the time, so the next instance
                            // asks again.
                            if (response == null || response.trim().length() <= 0)
                                return;
                            // Example: the body "\"X#1\"" loses its quotes and splits into ["X",
                            // "1"], which means version X, strict. Any flag other than "1" is
                            // non-strict, and parts after the second are ignored.
                            String[] update = response.trim().replaceAll("\"", "").split("#");
                            if (update.length < 2)
                                return;
                            displayUpdateDialog(update[0], update[1].trim().equals("1"));
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("packageName", appID);
                    return params;
                }
            };
            jsonStringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(25),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            App.requestQueue(context).add(jsonStringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayUpdateDialog(String latestVersion, final boolean strictToUpdate) {
        try {
            final String appID = context.getApplicationContext().getPackageName();
            // A blank version still saves the time, which stops further checks for an hour.
            if (latestVersion == null || latestVersion.trim().length() <= 0) {
                saveLastUpdateTime();
                return;
            }

            String myVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Plain text comparison, not an ordering: any difference from the installed
            // versionName, newer or older, shows the prompt.
            if (!latestVersion.trim().equals(myVersion.trim())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("App Update Available");
                // Not cancelable, so the back button cannot dismiss it and the user must press a
                // button.
                builder.setCancelable(false);
                builder.setMessage("You are using " + myVersion + " version" + "\n" +
                        latestVersion + " version is available" + "\n" + "Do you want to download it?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            try {
                                // Tries the store app's market scheme first and falls back to the
                                // web listing when no app handles that scheme.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appID)));
                            } catch (ActivityNotFoundException anfe) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appID)));
                            }
                            if (strictToUpdate)
                                activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Only non-strict updates get a "NOT NOW" button, and only that button saves the
                // time for a one-hour pause.
                if (!strictToUpdate) {
                    builder.setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saveLastUpdateTime();
                        }
                    });
                }
                builder.show();
            } else {
                saveLastUpdateTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveLastUpdateTime() {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("checkUpdate", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putLong("lastUpdateTime", System.currentTimeMillis());
        // commit writes synchronously, so the time is stored before the next instance reads it.
        prefsEditor.commit();
    }
}
