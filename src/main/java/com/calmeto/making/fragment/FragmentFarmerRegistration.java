/*
 * Collects and checks a farmer's details, then posts them to addFarmerDetails together with a
 * fresh location and network, battery and route details. A valid submit calls
 * requestLocationAndSubmit, which checks GPS, location permission and connectivity. It then
 * registers localBroadcastReceiver, shows a wait dialog, asks the location helper held in ActHome
 * for updates and sets callSubmitFunction. The first broadcast that follows, or the one the
 * showDialog timeout sends itself, cancels the timeout, clears the flag and calls
 * submitFarmerDetails with the broadcast coordinates. The receiver is unregistered when the
 * request ends and again in onDestroy.
 */
package com.calmeto.making.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.making.activity.ActHome;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.utils.BatteryUtils;
import com.calmeto.utils.ClassConnectionDetector;
import com.calmeto.utils.GPSTracker;
import com.calmeto.utils.GetLocationUsingGoogleApi;
import com.calmeto.utils.MyRetrofit;
import com.calmeto.utils.NetworkUtils;
import com.calmeto.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Registers a farmer for the signed-in user. As on the dealer form, a valid submit waits for a
 * location fix (the BROADCAST_NAME broadcast) or the timeout, then posts the form with the
 * location and device details (addFarmerDetails).
 */
public class FragmentFarmerRegistration extends Fragment {

    /**
     * Passed to enableGps as the request code for the GPS-enable prompt.
     */
    public static final int REQUEST_ID = 223;

    View rootview;
    EditText et_farmer_name, et_mobile_no, et_mobile_no2, et_village, et_taluka, et_district, et_remark;
    Button btn_submit;
    ClassConnectionDetector cd;
    Utilities utilities;
    ProgressDialog dialog;
    SweetAlertDialog pDialog;
    /**
     * Stays "0" unless the is_login preference is true; it then becomes the stored user_id, or
     * empty if none is stored.
     */
    String user_id = "0";
    String str_farmer_name = "", str_mobile_no = "", str_mobile_no2 = "", str_village = "", str_taluka = "",
            str_district = "", str_remark = "";
    /**
     * The last fix read by getLocation, where 0.0 means none was read. These values are what the
     * timeout broadcasts when no broadcast arrived in time.
     */
    double latitude = 0.0, longitude = 0.0;
    /**
     * Seconds to wait for a broadcast before the timeout sends one itself. It is read from
     * preferences with a default of 30.
     */
    int locationTryTimeout;
    /** True between a valid submit and the next location broadcast. */
    private boolean callSubmitFunction = false;
    /**
     * The pending timeout, kept so that the receiver and onDestroy can cancel it with
     * removeCallbacks.
     */
    private Handler pdCanceller;
    private Runnable progressRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_farmer_registration, container, false);
        getActivity().setTitle("FARMER REGISTRATION");
        cd = new ClassConnectionDetector(getActivity());
        utilities = new Utilities(getActivity());
        SharedPreferences pref = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE);
        locationTryTimeout = pref.getInt("locationTryTimeout", 30);
        if (pref.getBoolean("is_login", false)) {
            user_id = pref.getString("user_id", "");
        }
        // Runs before any submit so that ActHome.getLocationUsingGoogleApi exists when
        // requestLocationAndSubmit calls enableGps and mRequestLocationUpdates on it, and so that
        // latitude and longitude may already hold a fix.
        getLocation();

        et_farmer_name = rootview.findViewById(R.id.et_farmer_name);
        et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
        et_mobile_no2 = rootview.findViewById(R.id.et_mobile_no2);
        et_village = rootview.findViewById(R.id.et_village);
        et_taluka = rootview.findViewById(R.id.et_taluka);
        et_district = rootview.findViewById(R.id.et_district);
        et_remark = rootview.findViewById(R.id.et_remark);
        btn_submit = rootview.findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(v -> {
            // The trimmed values are stored in the str_ fields, which submitFarmerDetails reads
            // only later, when the location broadcast arrives.
            str_farmer_name = et_farmer_name.getText().toString().trim();
            str_mobile_no = et_mobile_no.getText().toString().trim();
            str_mobile_no2 = et_mobile_no2.getText().toString().trim();
            str_village = et_village.getText().toString().trim();
            str_taluka = et_taluka.getText().toString().trim();
            str_district = et_district.getText().toString().trim();
            str_remark = et_remark.getText().toString().trim();
            // The checks run in form order and stop at the first failure, focusing that field.
            // This code checks the mobile numbers only for a length of at least 10. The alternate
            // number may be left empty, but if given it also needs 10 characters. Remark is
            // required.
            if (str_farmer_name.length() == 0) {
                et_farmer_name.requestFocus();
                Toast.makeText(getActivity(), "Please Enter Farmer Name", Toast.LENGTH_SHORT).show();
            } else if (str_mobile_no.length() < 10) {
                et_mobile_no.requestFocus();
                Toast.makeText(getActivity(), "Please Enter Valid Mobile No.", Toast.LENGTH_SHORT).show();
            } else if (str_mobile_no2.length() > 0 && str_mobile_no2.length() < 10) {
                et_mobile_no2.requestFocus();
                Toast.makeText(getActivity(), "Please Enter Valid Alternate Mobile No.", Toast.LENGTH_SHORT).show();
            } else if (str_village.length() == 0) {
                et_village.requestFocus();
                Toast.makeText(getActivity(), "Please Enter Village", Toast.LENGTH_SHORT).show();
            } else if (str_taluka.length() == 0) {
                et_taluka.requestFocus();
                Toast.makeText(getActivity(), "Please Enter Taluka", Toast.LENGTH_SHORT).show();
            } else if (str_district.length() == 0) {
                et_district.requestFocus();
                Toast.makeText(getActivity(), "Please Enter District", Toast.LENGTH_SHORT).show();
            } else if (str_remark.length() == 0) {
                et_remark.requestFocus();
                Toast.makeText(getActivity(), "Please Enter Remark", Toast.LENGTH_SHORT).show();
            } else {
                // The form is sent from the location broadcast.
                requestLocationAndSubmit(REQUEST_ID);
            }
        });
        return rootview;
    }

    /** Reads a fix from the location helper, recreating it when it has none (as the dealer form). */
    public void getLocation() {
        // A new GPSTracker replaces the static one on every call; submitFarmerDetails reads its
        // GPS and network coordinates right after calling this.
        ActHome.gpsTracker = new GPSTracker(getActivity());
        // Takes the helper's fix only when the helper exists, can locate and has a location.
        // Otherwise latitude and longitude keep their earlier values and the helper is recreated,
        // so a fix can only be read on a later call.
        if (ActHome.getLocationUsingGoogleApi != null && ActHome.getLocationUsingGoogleApi.canGetLocation() && ActHome.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }
    }

    /** GPS off: the enable prompt; no location permission: a notice; else wait for a fix and send. */
    public void requestLocationAndSubmit(int requestId) {
        LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, enableGps is tried first, and the settings dialog appears
        // only if it returns false. In either case nothing is submitted, and the user has to press
        // submit again once GPS is on.
        if (!service.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (!ActHome.getLocationUsingGoogleApi.enableGps(getActivity(), requestId)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Your GPS seems to be disabled, do you want to enable it?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", (d, id) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                        .setNegativeButton("No", (d, id) -> d.cancel())
                        .show();
            }
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Shown only when neither fine nor coarse location is granted; the notice asks for
            // nothing, and the submit ends here.
            new AlertDialog.Builder(getActivity())
                    .setMessage("Please allow location permission from setting and try again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", (d, which) -> {
                    })
                    .show();
        } else if (cd.isConnectingToInternet()) {
            try {
                // Registered before updates are requested so that the first broadcast has a
                // receiver. An exception is only logged, and the wait still starts. With no
                // internet connection this branch is skipped, and a valid submit does nothing.
                ClassGlobal.registerLocationReceiver(getActivity(), localBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showDialog();
            // These static counters and the flag on GetLocationUsingGoogleApi are reset before
            // every new request for updates.
            GetLocationUsingGoogleApi.locationCallCount = 0;
            GetLocationUsingGoogleApi.locationRequestCount = 0;
            GetLocationUsingGoogleApi.checkLocationForCount = true;
            ActHome.getLocationUsingGoogleApi.mRequestLocationUpdates();
            // Set after the request so that the receiver sends the form only for this submit.
            callSubmitFunction = true;
        }
    }

    /** Waits for a fix; after locationTryTimeout seconds it broadcasts the last known one itself. */
    private void showDialog() {
        final Context mContext = getActivity();
        // A new dialog replaces the field on each submit. It cannot be cancelled, so only the
        // receiver or the timeout dismisses it.
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();
        // If the dialog is still showing when the timeout runs, no broadcast has arrived. The
        // runnable refreshes latitude and longitude and broadcasts them itself, and the receiver
        // then submits them. If both are still 0.0, submitFarmerDetails shows the location error
        // instead.
        progressRunnable = () -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                getLocation();
                utilities.broadcastLocation(mContext, latitude, longitude);
            }
        };
        pdCanceller = new Handler();
        // Example: a locationTryTimeout of 30 gives a delay of 30 * 1000L = 30000 ms. The long
        // literal keeps the product in long arithmetic.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000L);
    }

    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast cancels the pending timeout, even one that arrives when no submit is
            // waiting.
            if (progressRunnable != null && pdCanceller != null) {
                pdCanceller.removeCallbacks(progressRunnable);
            }
            // The flag lets only the first broadcast after a valid submit send the form; later
            // location updates are ignored until the next submit. Missing extras count as 0.0,
            // which submitFarmerDetails rejects.
            if (callSubmitFunction) {
                callSubmitFunction = false;
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                submitFarmerDetails(intent.getDoubleExtra("latitude", 0.0), intent.getDoubleExtra("longitude", 0.0));
            }
        }
    };

    private void submitFarmerDetails(double lat, double longt) {
        // Recreates gpsTracker and refreshes the helper before their coordinates are read into the
        // map below.
        getLocation();
        // A coordinate that is exactly 0.0 on either axis counts as no fix. The user is told,
        // nothing is sent, and the receiver stays registered until onDestroy.
        if (lat == 0.0 || longt == 0.0) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \n" +
                            "Allow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", (d, which) -> {
                    })
                    .show();
            return;
        }
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.show();

        SharedPreferences pref = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE);
        Location lastLocation = new Location("");
        lastLocation.setLatitude(pref.getFloat("lastLatitude", 0f));
        lastLocation.setLongitude(pref.getFloat("lastLongitude", 0f));
        Location targetLocation = new Location("");
        targetLocation.setLatitude(lat);
        targetLocation.setLongitude(longt);
        // Distance in metres from the location stored after the last successful submit to this
        // one. Only lastLatitude is tested, so the first submit, with lastLatitude at 0, sends
        // 0.0. The stored values are floats, so some precision is lost.
        double difference = lastLocation.getLatitude() == 0.0 ? 0.0 : lastLocation.distanceTo(targetLocation);

        Map<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        map.put("farmer_name", str_farmer_name);
        map.put("mobile_no", str_mobile_no);
        map.put("mobile_no2", str_mobile_no2);
        map.put("village", str_village);
        map.put("taluka", str_taluka);
        map.put("district", str_district);
        map.put("remark", str_remark);
        // The GPS provider's coordinate is sent when it is non-zero; otherwise the broadcast
        // coordinate is sent. The raw network and GPS values are also sent separately, zeros
        // included.
        map.put("latitude", String.valueOf(ActHome.gpsTracker.getGPSLatitude() != 0.0 ? ActHome.gpsTracker.getGPSLatitude() : lat));
        map.put("longitude", String.valueOf(ActHome.gpsTracker.getGPSLongitude() != 0.0 ? ActHome.gpsTracker.getGPSLongitude() : longt));
        map.put("networkLatitude", String.valueOf(ActHome.gpsTracker.getNetworkLatitude()));
        map.put("networkLongitude", String.valueOf(ActHome.gpsTracker.getNetworkLongitude()));
        map.put("gpsLatitude", String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
        map.put("gpsLongitude", String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
        // Street address looked up from the broadcast coordinates, not from the preferred GPS pair
        // above.
        map.put("geoAddress", ClassGlobal.getGeoAddress(getActivity(), lat, longt));
        map.put("differenceByAndroid", String.valueOf(difference));
        map.put("locationHistoryString", utilities.getLocationRouteHistory());
        map.put("strNetworkInfo", NetworkUtils.getNetworkInfo(getActivity()));
        map.put("strBatteryInfo", String.valueOf(BatteryUtils.getBatteryPercentage(getActivity())));

        MyRetrofit.getRetrofitAPI().addFarmerDetails(map).enqueue(new Callback<BaseRetroResponse<String>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<String>> call, retrofit2.Response<BaseRetroResponse<String>> response) {
                // The progress dialog and the receiver are released before the isAdded check, so
                // they are cleared even if the fragment has gone.
                pDialog.dismiss();
                unregisterReceiver();
                if (!isAdded()) return;
                if (response.body() != null && response.body().getStatus()) {
                    // Only a true status truncates the Utilities database and saves this fix as
                    // lastLatitude and lastLongitude, which the next submit's differenceByAndroid
                    // is measured from. commit writes to preferences synchronously.
                    utilities.truncateDatabase();
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE).edit();
                    editor.putFloat("lastLatitude", (float) lat);
                    editor.putFloat("lastLongitude", (float) longt);
                    editor.commit();
                    pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
                    pDialog.setTitleText("Record Inserted Successfully.!");
                    pDialog.setCancelable(false);
                    pDialog.setConfirmClickListener(sweetAlertDialog -> {
                        pDialog.dismissWithAnimation();
                        // Confirming the success dialog pops the back stack and leaves the form.
                        getActivity().getSupportFragmentManager().popBackStack();
                    });
                    pDialog.show();
                } else {
                    // The server's message is shown when present, and this text when the body or
                    // its message is missing. The form fields keep their values for another
                    // attempt.
                    String message = "Something Went Wrong..!";
                    if (response.body() != null && response.body().getMessage() != null)
                        message = response.body().getMessage();
                    showError("Notice", message);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                pDialog.dismiss();
                // A transport failure gets no retry. Submitting again requests a new location
                // before anything is sent.
                unregisterReceiver();
                if (isAdded())
                    showError("Error", getResources().getString(R.string.error_message));
            }
        });
    }

    private void showError(String title, String message) {
        // Reuses the pDialog field for the error alert, and its confirm button only dismisses it.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
        pDialog.setTitleText(title);
        pDialog.setContentText(message);
        pDialog.setCancelable(false);
        pDialog.setConfirmClickListener(sweetAlertDialog -> pDialog.dismiss());
        pDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending timeout so that it does not run after the fragment is destroyed.
        if (progressRunnable != null && pdCanceller != null) {
            pdCanceller.removeCallbacks(progressRunnable);
        }
        unregisterReceiver();
    }

    public void unregisterReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is caught and logged here. This lets the response callbacks and onDestroy both call this
        // method.
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
