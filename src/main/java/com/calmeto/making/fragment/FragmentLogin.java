/*
 * Shows the login screen, checks the username, password and connectivity, then POSTs the
 * credentials and a device description to the server's user_login endpoint on the shared Volley
 * queue. getMobileInfo runs when the view is created and builds mobileInfo, which getParams reads
 * when the request goes out. On a success reply the handler writes the account, and for non-Dealer
 * users the location and attendance settings, into private shared preferences. It then opens
 * ActHome and finishes the current activity. Every other reply only shows a toast.
 */
package com.calmeto.making.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.making.activity.ActHome;
import com.calmeto.utils.App;
import com.calmeto.utils.ClassConnectionDetector;
import com.calmeto.utils.GetLocationUsingGoogleApi;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLogin extends Fragment {
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 0x1;
    /**
     * Trimmed field values captured by sign_up. getParams reads them when Volley builds the body,
     * and the success handler stores them, so they must be set before LoginUser runs.
     */
    String str_username, str_password;
    ClassConnectionDetector cd;
    View rootView;
    EditText et_password, et_username;
    TextView btn_sign_up;
    LinearLayout xml_login;
    ProgressDialog dialog;
    String user_type;
    /**
     * getMobileInfo concatenates model, apkVersion, apiVersion and sdkVersion into mobileInfo,
     * which getParams sends. firebaseToken is filled later by an asynchronous token callback.
     */
    private String mobileInfo = "", model = "", apkVersion = "", apiVersion = "", sdkVersion = "", firebaseToken = "";
    /**
     * Settings.Secure.ANDROID_ID, read in onCreateView; getParams sends it under the macAddress
     * key only when it is non-empty.
     */
    String androidId = "";
    ArrayList<HashMap<String, Object>> MyArrList_Login;

    public FragmentLogin() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_login, container, false);
        cd = new ClassConnectionDetector(getActivity());
        MyArrList_Login = new ArrayList<HashMap<String, Object>>();
        androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Hides ActHome's static bottom navigation bar while login is shown, so that static field
        // must already be set when this fragment is created.
        ActHome.llBottomNavigationItems.setVisibility(View.GONE);
        init();
        // Runs at view creation, before any click is possible, so mobileInfo is ready by the time
        // getParams reads it.
        getMobileInfo();
        return rootView;
    }

    /**
     * Binds the views, shows the installed version name and routes the sign-up button to sign_up.
     */
    private void init() {
        xml_login = rootView.findViewById(R.id.xml_login);
        et_password = rootView.findViewById(R.id.etUserPassword);
        et_username = rootView.findViewById(R.id.etUserName);
        btn_sign_up = rootView.findViewById(R.id.btn_sign_up);
        TextView tv_navVersionName = rootView.findViewById(R.id.tv_navVersionName);
        // get package info

        try {
            // The version name is shown with a prefix, e.g. versionName 2.3 becomes "V 2.3". If
            // the package lookup fails, the label keeps its layout text.
            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String versionName = pinfo.versionName;
            tv_navVersionName.setText("V " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        btn_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sign_up();
            }
        });
    }

    /**
     * Checks run in this order: username, password, connectivity. Only the first failure is
     * reported; e.g. with both fields blank, only the username toast appears and the username
     * field gets focus. Because of trim, a value of spaces alone counts as empty.
     */
    private void sign_up() {
        str_username = et_username.getText().toString().trim();
        str_password = et_password.getText().toString().trim();

        if (str_username.length() == 0) {
            Toast.makeText(getActivity(), "Please Enter Username", Toast.LENGTH_SHORT).show();
            et_username.requestFocus();
        } else if (str_password.length() == 0) {
            Toast.makeText(getActivity(), "Please Enter Password", Toast.LENGTH_SHORT).show();
            et_password.requestFocus();
        } else if (cd.isConnectingToInternet()) {
            LoginUser();
        } else {
            Toast.makeText(getActivity(), "Please check your internet connection..!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The progress dialog cannot be cancelled, and both the success and error listeners dismiss
     * it, so the user waits until Volley answers.
     */
    private void LoginUser() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "user_login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(response);
                            String status = json.getString("status");
                            if (status != null && status.equals("success")) {
                                user_type = json.getString("user_type");
                            }
                            // The && short-circuits, so user_type is read only after a success
                            // status has assigned it. Non-Dealer accounts take this branch.
                            if (status.equals("success") && !user_type.equals("Dealer")) {
                                String userId = json.getString("user_id");
                                String userName = json.getString("user_name");
                                String userType = json.getString("user_type");
                                String openingKm = "";
                                String da_rate = "";
                                String halt_da = "";
                                String da_km = "";

                                // Only the three package names listed here read startingKm,
                                // da_rate, halt_da and da_km from the reply. For any other package
                                // these stay empty strings but are still written to preferences.
                                if (ClassGlobal.getPackageName(getActivity()).equalsIgnoreCase("com.example.clientone")
                                        || ClassGlobal.getPackageName(getActivity()).equalsIgnoreCase("com.example.clienttwo")
                                        || ClassGlobal.getPackageName(getActivity()).equalsIgnoreCase("com.example.clientthree")) {
                                    openingKm = json.getString("startingKm");
                                    da_rate = json.getString("da_rate");
                                    halt_da = json.getString("halt_da");
                                    da_km = json.getString("da_km");
                                }

                                // These keys are read with getInt and getDouble, so a missing or
                                // non-numeric value throws JSONException. The catch below only
                                // logs it: the dialog is already gone, nothing is stored and no
                                // navigation happens.
                                int minLocationRadius = json.getInt("minLocationRadius");
                                int minLocationCheckCount = json.getInt("minLocationCheckCount");
                                double lastLatitude = json.getDouble("lastLatitude");
                                double lastLongitude = json.getDouble("lastLongitude");
                                int locationTryTimeout = json.getInt("locationTryTimeout");


                                // Pushed into static fields so the location helper uses the
                                // server's thresholds in this process. The same values are also
                                // written to preferences below.
                                GetLocationUsingGoogleApi.MIN_LOCATION_RADIUS = minLocationRadius;
                                GetLocationUsingGoogleApi.MIN_LOCATION_CHECK_COUNT = minLocationCheckCount;

                                boolean isAttend = false;
                                boolean expenseStatus = false;
                                String attendDate = "";
                                // isAttend is true only when inPunch, trimmed, equals "true".
                                // attendDate is set to the device's current date in dd-MM-yyyy
                                // form whenever the inPunch key exists, even when it is false;
                                // without the key it stays empty.
                                if (json.has("inPunch")) {
                                    String inPunch = json.getString("inPunch");
                                    if (inPunch != null && inPunch.trim().equals("true")) {
                                        isAttend = true;
                                    }
                                    Calendar c = Calendar.getInstance();
                                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                                    attendDate = df.format(c.getTime());
                                }
                                // This if has no braces, so it governs only the nested
                                // expenseStatus check. expenseStatus stays false for other
                                // packages or when the key is absent.
                                if (ClassGlobal.getPackageName(getActivity()).equalsIgnoreCase("com.example.clientone")
                                        || ClassGlobal.getPackageName(getActivity()).equalsIgnoreCase("com.example.clienttwo")
                                        || ClassGlobal.getPackageName(getActivity()).equalsIgnoreCase("com.example.clientthree"))
                                    if (json.has("expenseStatus")) {
                                        String strExpenseStatus = json.getString("expenseStatus");
                                        if (strExpenseStatus != null && strExpenseStatus.trim().equals("true")) {
                                            expenseStatus = true;
                                        }
                                    }
                                // commit writes synchronously, so everything is stored before
                                // ActHome is started. SharedPreferences has no double type, so the
                                // coordinates are narrowed to float and keep about seven
                                // significant digits.
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE).edit();
                                editor.putString("user_id", userId);
                                editor.putString("user_name", userName);
                                editor.putString("user_type", userType);
                                editor.putBoolean("isAttend", isAttend);
                                editor.putBoolean("expenseStatus", expenseStatus);
                                editor.putString("attend_date", attendDate);
                                editor.putBoolean("is_login", true);
                                editor.putInt("minLocationRadius", minLocationRadius);
                                editor.putInt("minLocationCheckCount", minLocationCheckCount);
                                editor.putInt("locationTryTimeout", locationTryTimeout);
                                editor.putFloat("lastLatitude", (float) lastLatitude);
                                editor.putFloat("lastLongitude", (float) lastLongitude);
                                editor.putString("userLoginName", str_username);
                                editor.putString("userPassword", str_password);
                                editor.putString("openingKm", openingKm);
                                editor.putString("da_rate", da_rate);
                                editor.putString("halt_da", halt_da);
                                editor.putString("da_km", da_km);
                                editor.commit();

                                // Finishing the host activity takes the login screen off the
                                // activity stack, so Back does not return to it.
                                Intent i = new Intent(getActivity(), ActHome.class);
                                startActivity(i);
                                getActivity().finish();
                            } else if (status.equals("success") && user_type.equals("Dealer")) {
                                String userId = json.getString("user_id");
                                String userName = json.getString("user_name");

                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE).edit();
                                editor.putString("user_id", userId);
                                editor.putString("user_name", userName);
                                editor.putString("user_type", user_type);
                                editor.putBoolean("isAttend", false);
                                editor.putString("attend_date", "");
                                editor.putBoolean("is_login", true);
                                editor.putString("user_type", user_type);
                                editor.putString("userLoginName", str_username);
                                editor.putString("userPassword", str_password);
                                editor.commit();

                                Intent i = new Intent(getActivity(), ActHome.class);
                                startActivity(i);
                                getActivity().finish();
                            } else if (status.equals("invalid_user")) {
                                Toast.makeText(getActivity(), "Invalid Username or password..!!", Toast.LENGTH_SHORT).show();
                            } else if (status.equals("error")) {
                                Toast.makeText(getActivity(), "Invalid Username or password..!!", Toast.LENGTH_SHORT).show();
                            } else if (status.equals("deactive_user")) {
                                Toast.makeText(getActivity(), "Account Activation is required by Admin.!!", Toast.LENGTH_SHORT).show();
                            } else if (status.equals("user_already_login")) {
                                Toast.makeText(getActivity(), "Someone Already Logged In With These Credentials..!!", Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on network failure, on an error HTTP status, or on timeout once the
                // retries are used up.
                dialog.dismiss();
                Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> postParam = new HashMap<String, String>();
                postParam.put("username", str_username);
                postParam.put("password", str_password);
                postParam.put("mobileInfo", mobileInfo);
                if (androidId != null && !androidId.isEmpty())
                    postParam.put("macAddress", androidId);
                return postParam;

            }
        };
        // 25-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = App.requestQueue(getActivity());
        requestQueue.add(request);
    }

    /**
     * Builds mobileInfo from tagged parts. E.g. manufacturer "Maker", model "X1", versionName
     * "1.0", SDK 33 and release "13" give "MODEL_Maker X1#APK_1.0#API_33#OS_13". Each part has its
     * own try, so one failure leaves that part empty without stopping the others.
     */
    private void getMobileInfo() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // If the model already starts with the manufacturer, the manufacturer isn't repeated:
            // "Maker" with "Maker X1" gives "MODEL_Maker X1".
            if (model.startsWith(manufacturer)) {
                this.model = "MODEL_" + model;
            } else {
                this.model = "MODEL_" + manufacturer + " " + model;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            this.apkVersion = "#APK_" + packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.apiVersion = "#API_" + String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The token arrives asynchronously and is stored only when the task succeeds. mobileInfo
        // is built right after this without waiting and does not include the token.
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            firebaseToken = task.getResult();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            this.sdkVersion = "#OS_" + Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Here model is the field again, because the local variable of that name was scoped to
            // the first try block.
            this.mobileInfo = model + apkVersion + apiVersion + sdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
