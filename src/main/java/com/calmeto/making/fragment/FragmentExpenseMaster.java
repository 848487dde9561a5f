/*
 * Drives a daily travel-expense entry screen. It loads the user's vehicles for the chosen date and
 * the list of expense heads from the server, fills the kilometer and travelling-amount fields, and
 * posts everything as one multipart request. Changes flow one way through the fields: an opening
 * or closing km edit recomputes total km and the travelling amount, and a change to the travelling
 * amount recomputes the grand total after a short pause. Expense heads are edited in a dialog
 * whose adapter calls back into calculateTotalExpense, and a head's image comes from a picker
 * opened by the static addMedia, which shares the row position through static fields. onClick
 * validates a snapshot of the form and only then calls add_details_expenses_master, which
 * Base64-encodes row images and sends the rows as JSON.
 */
package com.calmeto.making.fragment;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.location.UpdateBackgroundLocation;
import com.calmeto.making.adapter.ExpenseParametersAdapter;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.ExpenseParameters;
import com.calmeto.model.Vehicle;
import com.calmeto.utils.CameraUtils;
import com.calmeto.utils.ClassConnectionDetector;
import com.calmeto.utils.MyRetrofit;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves both as the submit button's click listener and as the expense adapter's row callback; the
 * two onClick overloads are told apart by their parameter type.
 */
public class FragmentExpenseMaster extends Fragment
        implements View.OnClickListener, ExpenseParametersAdapter.OnExpenseClickListener {
    TextView tv_expenses_date, tvTotal;
    EditText et_total_kilometer, et_journy_from, et_journy_to, et_starting_kilometer, et_closing_kilometer, et_traveling_amount;
    EditText etRemark;
    Spinner spinner_traveling_mode, spinnerFuleType;
    TextView tvHeaderText, tvVehicleNumber, tvVehicleType;
    ImageView ivEdit;
    ImageView ivFragmentHeader;
    TextView tvAttachment;
    Button btnsubmit;
    /**
     * These str_ fields hold the snapshot of the form taken in onClick, and
     * add_details_expenses_master sends them; getVehicleType and the edit button also write the
     * two kilometer fields.
     */
    String str_journy_from = "", str_journy_to = "", str_starting_kilometer = "", str_closing_kilometer = "", str_traveling_mode = "", str_traveling_amount = "";
    String str_total_kilometer = "";
    String str_expenses_date = "", str_total_amount = "";
    String strFuelType = "", strExpenseRate = "", strRemark = "";
    /**
     * strVehicleTypeId and strExpenseRate come from the vehicle selected in the spinner;
     * adminVehicleTypeId keeps the admin id of the last vehicle checked in getVehicleType.
     */
    String strVehicleTypeId = "", adminVehicleTypeId = "";
    /**
     * Grand total from the last calculateTotalExpense run; it is sent as total_amount as it
     * stands, so the total must be computed before submit.
     */
    double totalSum = 0.0;
    ArrayAdapter<String> arrayAdapterFuelType, arrayAdapterLodgingType;
    private String userId, userName;
    private String strExpenseDate;
    private ClassConnectionDetector cd;
    private View myview;
    private ProgressDialog dialog;
    private Calendar myCalendar;
    private ExpenseParametersAdapter expenseParametersAdapter;
    private RecyclerView rvExpenseParameters;
    private String da_km = "";
    /**
     * totalKm is read from the total km field each time the expense dialog opens, and daKm comes
     * from preferences; both go to the adapter unchanged.
     */
    private double totalKm = 0, daKm = 0;
    /**
     * Rows of expense heads. getExpenseParameters replaces this reference with the server's list,
     * and onClick may replace it again with the adapter's list, so a holder of an older reference
     * can see a different list.
     */
    private ArrayList<ExpenseParameters> listExpenseParameters = new ArrayList<>();
    /**
     * Filled by onSubmitClick with the rows whose amount is nonzero.
     */
    private ArrayList<ExpenseParameters> finalListExpenseParameters = new ArrayList<>();
    private String attachment_path_OpeningKm = "", attachment_path_ClosingKm = "", attachment_path = "";
    private int PICK__REQUEST = 1;
    View viewOpeningKM, viewClosingKM, viewTotalKM, viewFuelType, viewFuelRate;
    // Declare Table rows
    TableRow tbOpeningKM, tbClosingKM, tbTotalKM, tbFuelType, tbFuelRate, trTravellingAmt;
    ArrayAdapter<Vehicle> vehicleArrayAdapter;
    TextView viewFuelExpense, tvTravellingAmt;
    /**
     * Set by onSubmitClick when a row has an image but a zero amount, which keeps the dialog open.
     */
    private boolean isEntered = false;
    private double da_rate, halt_da;
    File compressedImageFile;
    LinearLayout llExpenseDialog;

    /**
     * Static so that the picker's result can find the row that asked for the image: addMedia
     * writes it and onActivityResult reads it when compression finishes.
     */
    private static int adapterPosition;
    /**
     * mResults holds the paths the picker returns; mCropResults collects compressed image paths
     * and is never cleared here, so it grows with each pick.
     */
    public static ArrayList<String> mResults = new ArrayList<>(), mCropResults = new ArrayList<>();

    /**
     * Path of the most recently compressed image.
     */
    public static String imageStoragePath = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myview = inflater.inflate(R.layout.xml_expense_master, container, false);
        cd = new ClassConnectionDetector(getActivity());
        SharedPreferences prefs = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE);
        userId = prefs.getString("user_id", "");
        userName = prefs.getString("user_name", "");
        da_km = prefs.getString("da_km", "");
        // An empty da_km, da_rate or halt_da is taken as 0.0. Any other non-numeric text throws.
        daKm = Double.parseDouble(da_km.equals("") ? String.valueOf(0.0) : da_km);
        // Both rates go through ClassGlobal.round to two decimals before they reach the adapter.
        da_rate = ClassGlobal.round(Double.parseDouble(prefs.getString("da_rate", "").equals("") ? String.valueOf(0.0) : prefs.getString("da_rate", "")), 2);
        halt_da = ClassGlobal.round(Double.parseDouble(prefs.getString("halt_da", "").equals("") ? String.valueOf(0.0) : prefs.getString("halt_da", "")), 2);
        init();
        // Lifts every StrictMode thread-policy check on the current UI thread from this point on;
        // the policy applies to that thread, not just to this fragment.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        return myview;
    }

    public void init() {
        getActivity().setTitle("Expense");
        rvExpenseParameters = myview.findViewById(R.id.rvExpenseParameters);
        llExpenseDialog = myview.findViewById(R.id.llexpenseDialog);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rvExpenseParameters.setLayoutManager(linearLayoutManager);
        rvExpenseParameters.setAdapter(expenseParametersAdapter);

        // Fuel types are a fixed local list, not loaded from the server.
        arrayAdapterFuelType = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown);
        arrayAdapterFuelType.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayAdapterFuelType.addAll("Petrol");
        arrayAdapterFuelType.addAll("Diesel");

        arrayAdapterLodgingType = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown);
        arrayAdapterLodgingType.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayAdapterLodgingType.addAll("Plan 1");
        arrayAdapterLodgingType.addAll("Plan 2");
        arrayAdapterLodgingType.addAll("Plan 3");

        tv_expenses_date = myview.findViewById(R.id.tv_expenses_date);
        et_total_kilometer = myview.findViewById(R.id.et_total_kilometer);
        tvTotal = myview.findViewById(R.id.tvTotal);
        et_journy_from = myview.findViewById(R.id.et_journy_from);
        et_journy_to = myview.findViewById(R.id.et_journy_to);
        et_starting_kilometer = myview.findViewById(R.id.et_starting_kilometer);
        et_closing_kilometer = myview.findViewById(R.id.et_closing_kilometer);
        et_traveling_amount = myview.findViewById(R.id.et_traveling_amount);
        etRemark = myview.findViewById(R.id.etRemark);
        spinner_traveling_mode = myview.findViewById(R.id.spinner_traveling_mode);
        spinnerFuleType = myview.findViewById(R.id.spinnerFuleType);
        tbFuelType = myview.findViewById(R.id.tbFuelType);
        tbFuelRate = myview.findViewById(R.id.tbFuelRate);
        tbOpeningKM = myview.findViewById(R.id.tbOpeningKM);
        tbClosingKM = myview.findViewById(R.id.tbClosingKM);
        tbTotalKM = myview.findViewById(R.id.tbTotalKM);
        viewOpeningKM = myview.findViewById(R.id.viewOpeningKM);
        viewClosingKM = myview.findViewById(R.id.viewClosingKM);
        viewTotalKM = myview.findViewById(R.id.viewTotalKM);
        viewFuelType = myview.findViewById(R.id.viewFuelType);
        viewFuelRate = myview.findViewById(R.id.viewFuelRate);
        tvVehicleType = myview.findViewById(R.id.tvVehicleType);
        tvVehicleNumber = myview.findViewById(R.id.tvVehicleNumber);
        tvAttachment = myview.findViewById(R.id.tvAttachment);
        ivEdit = myview.findViewById(R.id.ivEdit);
        viewFuelExpense = myview.findViewById(R.id.viewFuelExpense);
        tvTravellingAmt = myview.findViewById(R.id.tvTravellingAmt);

        // Opening and closing km can be typed by hand only when the app's package name matches
        // this one value; otherwise they are filled from vehicle data and stay read-only.
        if (ClassGlobal.getPackageName(getActivity()).equalsIgnoreCase("com.agrocrm.vijayagro")) {
            et_starting_kilometer.setEnabled(true);
            et_closing_kilometer.setEnabled(true);
        } else {
            et_starting_kilometer.setEnabled(false);
            et_closing_kilometer.setEnabled(false);
        }
        // Each tap builds a fresh dialog and a fresh adapter over the current rows, so the
        // travelling amount, rates and km passed in reflect the form at the moment of the tap.
        // Close and submit share onSubmitClick, so closing also runs the image-without-amount
        // check.
        llExpenseDialog.setOnClickListener(v -> {
            final Dialog expenseDialog = new Dialog(getActivity());
            expenseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            expenseDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            expenseDialog.setContentView(R.layout.expense_dialog);
            // Because the dialog is not cancelable, back and outside taps do nothing; only the
            // close icon or submit can dismiss it, and both go through the same check.
            expenseDialog.setCancelable(false);
            ImageView ivClose = expenseDialog.findViewById(R.id.ivClose);
            TextView tvSubmit = expenseDialog.findViewById(R.id.tvSubmit);

            ivClose.setOnClickListener(view -> onSubmitClick(expenseDialog));

            tvSubmit.setOnClickListener(view -> onSubmitClick(expenseDialog));

            String strTravellingAmt = et_traveling_amount.getText().toString().trim();
            // This rvExpenseParameters is the dialog's own list view and shadows the fragment
            // field of the same name.
            RecyclerView rvExpenseParameters = expenseDialog.findViewById(R.id.rvExpenseParameters);
            // calculate_total_kilometer writes a number whenever the vehicle or the km fields
            // change. An empty or hand-cleared field counts as 0 km.
            totalKm = ClassGlobal.toNumber(et_total_kilometer.getText().toString());
            // The new adapter replaces the field, so a later onClick reads the rows from this
            // dialog's adapter.
            expenseParametersAdapter = new ExpenseParametersAdapter(getActivity(), listExpenseParameters,
                    this, ClassGlobal.toNumber(strTravellingAmt), da_rate, halt_da, totalKm, daKm);
            rvExpenseParameters.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvExpenseParameters.setAdapter(expenseParametersAdapter);
            expenseParametersAdapter.notifyDataSetChanged();
            // Copies the dialog window's attributes and changes only width and height, so the
            // dialog spans the screen width and fits its content in height.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(expenseDialog.getWindow().getAttributes());

            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            expenseDialog.show();
            expenseDialog.getWindow().setAttributes(params);
        });
        // Edit needs a connection. It clears the stored km strings, unlocks the vehicle spinner
        // that getVehicleType locked for an admin-assigned vehicle, hides itself and recomputes
        // the travelling amount.
        ivEdit.setOnClickListener(v -> {
            if (cd.isConnectingToInternet()) {
                str_starting_kilometer = "";
                str_closing_kilometer = "";
                spinner_traveling_mode.setEnabled(true);
                ivEdit.setVisibility(View.GONE);

                calculate_total_kilometer();

                if (vehicleArrayAdapter != null) {
                    vehicleArrayAdapter.notifyDataSetChanged();
                }
            }
        });

        totalKilometerTextChangeListener(et_starting_kilometer);
        totalKilometerTextChangeListener(et_closing_kilometer);

        // calculate_total_kilometer writes this field, so every km edit also lands in this
        // watcher.
        et_traveling_amount.addTextChangedListener(new TextWatcher() {

            private final long DELAY = 500;
            private Timer timer = new Timer();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {

                try {

                    final String travellingAmt = et_traveling_amount.getText().toString().trim();
                    // Debounce: each edit cancels the pending timer and starts a new one, so only
                    // the last edit within a 500 ms window recomputes. For example, typing "342"
                    // quickly schedules three tasks, but only the task for "342" runs, 500 ms
                    // after the last key.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        // A TimerTask runs on the timer's own thread, and the
                                        // total writes tvTotal, so the work is posted back to the
                                        // UI thread.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The length checked is that of the text captured
                                                // when the edit happened, so clearing the field
                                                // never triggers a recompute and the previous total
                                                // stays.
                                                if (travellingAmt.length() > 0) {
                                                    calculateTotalExpense();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            DELAY
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // The screen starts on today. The displayed text carries the weekday, while strExpenseDate
        // keeps the yyyy-MM-dd form that both getVehicleType and the submit request send.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy EEEE");
        String formattedDate = df.format(c.getTime());
        tv_expenses_date.setText(formattedDate);

        SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        strExpenseDate = apiDateFormat.format(c.getTime());

        btnsubmit = myview.findViewById(R.id.bt_submit);
        btnsubmit.setOnClickListener(this);
        tv_expenses_date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myCalendar = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(
                        getActivity(),
                        date,
                        myCalendar.get(Calendar.YEAR),
                        (myCalendar.get(Calendar.MONTH)),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // The picker allows today and the two days before: the minimum is now minus two
                // days and the maximum is one second before now. For example, opened on the 10th,
                // it allows the 8th, 9th and 10th.
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_YEAR, -2);
                dialog.getDatePicker().setMinDate(c.getTimeInMillis());
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                dialog.show();
            }
        });

        // Offline, neither list is requested here; only a later date pick asks for vehicles again.
        if (cd.isConnectingToInternet()) {
            getVehicleType();
            getExpenseParameters();
        }

        tv_expenses_date.setFocusable(false);
        // Each selection resets the form for that vehicle. A vehicle whose opening_closing_km flag
        // is "0" hides the km rows, clears the km fields and lets the user type total km and the
        // travelling amount. Any other flag copies the vehicle's km readings and locks both
        // fields, so their values are computed.
        spinner_traveling_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Vehicle vehicle = (Vehicle) spinner_traveling_mode.getSelectedItem();
                if (vehicle != null) {
                    String strOpeningClosingKm = vehicle.getFld_opening_closing_km();
                    strExpenseRate = vehicle.getFld_vehicle_rate_admin();
                    strVehicleTypeId = vehicle.getFld_vehicle_type_id();

                    // setText on the km fields fires their watchers, so calculate_total_kilometer
                    // has already run before the explicit call; with both fields empty it writes 0
                    // km and an amount of 0.0.
                    if (strOpeningClosingKm.equals("0")) {
                        et_starting_kilometer.setText("");
                        et_closing_kilometer.setText("");
                        et_traveling_amount.setText("");
                        tbOpeningKM.setVisibility(View.GONE);
                        tbClosingKM.setVisibility(View.GONE);
                        tbFuelType.setVisibility(View.GONE);
                        tbFuelRate.setVisibility(View.GONE);
                        tbTotalKM.setVisibility(View.GONE);
                        viewOpeningKM.setVisibility(View.GONE);
                        viewClosingKM.setVisibility(View.GONE);
                        viewFuelType.setVisibility(View.GONE);
                        viewFuelRate.setVisibility(View.GONE);
                        et_traveling_amount.setEnabled(true);
                        et_total_kilometer.setEnabled(true);
                        calculate_total_kilometer();
                    } else {
                        et_starting_kilometer.setText(vehicle.getFld_starting_km());
                        et_closing_kilometer.setText(vehicle.getFld_closing_km());
                        et_traveling_amount.setText("");
                        tbOpeningKM.setVisibility(View.VISIBLE);
                        tbClosingKM.setVisibility(View.VISIBLE);
                        viewOpeningKM.setVisibility(View.VISIBLE);
                        viewClosingKM.setVisibility(View.VISIBLE);
                        tbTotalKM.setVisibility(View.VISIBLE);
                        et_traveling_amount.setEnabled(false);
                        et_total_kilometer.setEnabled(false);
                        calculate_total_kilometer();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerFuleType.setAdapter(arrayAdapterFuelType);
        tv_expenses_date.setFocusable(false);
    }

    /**
     * Runs only after the tv_expenses_date click has created myCalendar, which it updates in
     * place.
     */
    private DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String myFormat = "dd-MM-yyyy EEEE";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
            tv_expenses_date.setText(sdf.format(myCalendar.getTime()));

            SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            strExpenseDate = apiDateFormat.format(myCalendar.getTime());

            // Vehicle data depends on the date, which is sent as lastDate, so a new date reloads
            // the spinner; expense heads are not reloaded.
            getVehicleType();
        }

    };

    /**
     * Blocks closing while any row has an image but a zero amount. Rows with a nonzero amount are
     * copied to finalListExpenseParameters either way. With an empty parameter list (nothing
     * loaded) the dialog just closes.
     */
    private void onSubmitClick(Dialog expenseDialog) {
        isEntered = false;
        finalListExpenseParameters.clear();
        if (listExpenseParameters.size() > 0) {
            for (ExpenseParameters expenseParam : listExpenseParameters) {
                if (expenseParam.getFldImageName() != null && expenseParam.getAmount() == 0.0) {
                    Toast.makeText(getActivity(), "Please insert amount for selected image..!", Toast.LENGTH_SHORT).show();
                    isEntered = true;
                    break;
                }
            }

            if (listExpenseParameters.size() > 0) {
                int i = 0;
                // The counter i moves in step with the for-each, so get(i) returns the same row as
                // expenseParam.
                for (ExpenseParameters expenseParam : listExpenseParameters) {
                    if (expenseParam.getAmount() != 0) {
                        finalListExpenseParameters.add(listExpenseParameters.get(i));
                    }
                    i++;
                }
            }

            // isEntered is reset on each tap, so after the warning the user can enter the amount
            // and tap again.
            if (!isEntered) {
                expenseDialog.dismiss();
                isEntered = false;
            }
        } else {
            expenseDialog.dismiss();
        }

    }

    /**
     * Requests the user's vehicles for strExpenseDate and fills the spinner; the modal progress
     * dialog stays up until a response or a failure arrives.
     */
    private void getVehicleType() {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("lastDate", strExpenseDate);
        try {
            MyRetrofit.getRetrofitAPI().getVehicleType(params)
                    .enqueue(new Callback<BaseRetroResponse<ArrayList<Vehicle>>>() {
                        @Override
                        public void onResponse(@NonNull Call<BaseRetroResponse<ArrayList<Vehicle>>> call, @NonNull Response<BaseRetroResponse<ArrayList<Vehicle>>> response) {
                            dialog.dismiss();
                            try {
                                // With a false status or a missing body, the spinner keeps
                                // whatever vehicles it showed before.
                                if (response.body() != null
                                        && response.body().getStatus()) {
                                    ArrayList<Vehicle> vehicleList = response.body().getResult();

                                    // Scans the vehicles in order. A vehicle whose admin type id
                                    // is null or "0" is selected, the spinner is left enabled and
                                    // the scan goes on, so the last such vehicle stays selected.
                                    // The first vehicle with an admin id is selected, the spinner
                                    // is locked and the scan stops. For example, with admin ids
                                    // "0", "5", "0", index 0 is selected first, then index 1
                                    // replaces it, locks the spinner and ends the loop.
                                    if (vehicleList.size() > 0) {
                                        for (int i = 0; i < vehicleList.size(); i++) {
                                            adminVehicleTypeId = vehicleList.get(i).getFld_vehicle_type_id_admin();
                                            if (adminVehicleTypeId == null || adminVehicleTypeId.equals("0")) {
                                                ivEdit.setVisibility(View.GONE);
                                                vehicleArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, vehicleList);
                                                vehicleArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                                                spinner_traveling_mode.setAdapter(vehicleArrayAdapter);
                                                vehicleArrayAdapter.notifyDataSetChanged();
                                                spinner_traveling_mode.setEnabled(true);
                                                spinner_traveling_mode.setSelection(i);
                                            } else {
                                                String opening_closing_km = vehicleList.get(i).getFld_opening_closing_km();
                                                // An admin vehicle with flag "0" hides the km rows
                                                // and leaves the stored km strings as they were.
                                                if (opening_closing_km.equals("0")) {
                                                    tbOpeningKM.setVisibility(View.GONE);
                                                    tbClosingKM.setVisibility(View.GONE);
                                                    tbFuelType.setVisibility(View.GONE);
                                                    tbFuelRate.setVisibility(View.GONE);
                                                    viewOpeningKM.setVisibility(View.GONE);
                                                    viewClosingKM.setVisibility(View.GONE);
                                                    viewFuelType.setVisibility(View.GONE);
                                                    viewFuelRate.setVisibility(View.GONE);
                                                } else {
                                                    str_starting_kilometer = vehicleList.get(i).getFld_starting_km();
                                                    str_closing_kilometer = vehicleList.get(i).getFld_closing_km();
                                                    tbOpeningKM.setVisibility(View.VISIBLE);
                                                    tbClosingKM.setVisibility(View.VISIBLE);
                                                    viewOpeningKM.setVisibility(View.VISIBLE);
                                                    viewClosingKM.setVisibility(View.VISIBLE);
                                                }
                                                ivEdit.setVisibility(View.VISIBLE);
                                                vehicleArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, vehicleList);
                                                vehicleArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                                                spinner_traveling_mode.setAdapter(vehicleArrayAdapter);
                                                vehicleArrayAdapter.notifyDataSetChanged();
                                                spinner_traveling_mode.setSelection(i);
                                                spinner_traveling_mode.setEnabled(false);
                                                break;
                                            }
                                        }
                                        // Written after the loop, these are whatever the str_
                                        // values hold: the admin vehicle's readings if it has km,
                                        // otherwise values left by an earlier edit tap or submit,
                                        // which may be empty. The km watchers then recompute the
                                        // travelling amount.
                                        et_starting_kilometer.setText(str_starting_kilometer);
                                        et_closing_kilometer.setText(str_closing_kilometer);
                                    } else {
                                        Toast.makeText(getActivity(), "No Record Found..!", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // A missing body or a blank message falls back to a fixed
                                    // text.
                                    String errorMsg = (response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty()) ? response.body().getMessage() : "Unable to get vehicle details";
                                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<BaseRetroResponse<ArrayList<Vehicle>>> call, @NonNull Throwable t) {
                            dialog.dismiss();
                            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the expense heads with an empty parameter map; if the server returns none, the screen
     * is closed.
     */
    private void getExpenseParameters() {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        try {
            MyRetrofit.getRetrofitAPI().getExpenseParameters(params)
                    .enqueue(new Callback<BaseRetroResponse<ArrayList<ExpenseParameters>>>() {
                        @Override
                        public void onResponse(@NonNull Call<BaseRetroResponse<ArrayList<ExpenseParameters>>> call, @NonNull Response<BaseRetroResponse<ArrayList<ExpenseParameters>>> response) {
                            dialog.dismiss();
                            if (response.code() == 200) {
                                final BaseRetroResponse<ArrayList<ExpenseParameters>> baseRetroResponse = response.body();
                                if (baseRetroResponse != null && baseRetroResponse.getStatus()) {
                                    // The field now points to the server's list. If the dialog is
                                    // never opened, onClick reads the rows through the adapter
                                    // built below; opening the dialog builds a new adapter from
                                    // this list.
                                    listExpenseParameters = baseRetroResponse.getResult();
                                    if (listExpenseParameters != null && listExpenseParameters.size() > 0) {
                                        String strTravellingAmt = et_traveling_amount.getText().toString().trim();
                                        expenseParametersAdapter = new ExpenseParametersAdapter(getActivity(), listExpenseParameters,
                                                FragmentExpenseMaster.this, ClassGlobal.toNumber(strTravellingAmt), da_rate, halt_da, totalKm, daKm);
                                        expenseParametersAdapter.notifyDataSetChanged();
                                    } else {
                                        // Both an empty list and a false status pop this fragment
                                        // off the back stack.
                                        getActivity().getSupportFragmentManager().popBackStack();
                                        Toast.makeText(getActivity(), "No Records Found", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    Toast.makeText(getActivity(), baseRetroResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                    Log.i("ERROR:", baseRetroResponse.getMessage());
                                }
                            } else {
                                // Any HTTP code other than 200 only shows the status message and
                                // keeps the screen.
                                Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                                Log.i("ERROR:", response.message());
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<BaseRetroResponse<ArrayList<ExpenseParameters>>> call, @NonNull Throwable t) {
                            dialog.dismiss();
                            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps a plain string as a text/plain part for the multipart map.
     */
    public static RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Builds and sends the expense request from the str_ snapshot taken in onClick and from the
     * given rows; on success it leaves the screen.
     */
    private void add_details_expenses_master(ArrayList<ExpenseParameters> finalListExpenseParameters) {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy");
        String formattedDate = df.format(c);
        ArrayList<MultipartBody.Part> imageFiles = new ArrayList<>();

        if (finalListExpenseParameters != null && finalListExpenseParameters.size() > 0) {
            for (int i = 0; i < finalListExpenseParameters.size(); i++) {
                ExpenseParameters expenseParams = finalListExpenseParameters.get(i);
                if (expenseParams.getFldImageName() != null) {
                    // an image path is replaced by its Base64 content; a row already encoded by an
                    // earlier attempt no longer names a file and is sent as it is
                    if (new File(expenseParams.getFldImageName()).isFile()) {
                        String base64 = ClassGlobal.getBase64FromImgPath(expenseParams.getFldImageName());
                        expenseParams.setFldImageName(base64);
                    }
                }
                // The head with id "1" carries the travel amount: its amount is always replaced by
                // the travelling-amount field, whatever was typed in its row, and
                // calculateTotalExpense skips that row so travel is counted once.
                if (expenseParams.getFldExpId().equals("1"))
                    expenseParams.setAmount(ClassGlobal.toNumber(et_traveling_amount.getText().toString()));

                finalListExpenseParameters.set(i, expenseParams);
            }
        }

        // Serialises the rows with their declared list type into one JSON array string, sent as
        // the expenseJson part.
        Gson gson = new Gson();
        Type type = new TypeToken<List<ExpenseParameters>>() {
        }.getType();
        JsonElement jsonTree = gson.toJsonTree(finalListExpenseParameters, type);
        JsonArray jsonArray = jsonTree.getAsJsonArray();

        // Every value travels as a text part. visited_place and journy_from both carry the
        // visited-place text, and total_amount is totalSum as last computed.
        final Map<String, RequestBody> map = new HashMap<>();
        map.put("user_id", toRequestBody(userId));
        map.put("expenses_date", toRequestBody(String.valueOf(strExpenseDate)));
        map.put("starting_kilometer", toRequestBody(str_starting_kilometer));
        map.put("visited_place", toRequestBody(str_journy_from));
        map.put("closing_kilometer", toRequestBody(str_closing_kilometer));
        map.put("travaling_amount", toRequestBody(str_traveling_amount));
        map.put("travaling_mode", toRequestBody(str_traveling_mode));
        map.put("journy_from", toRequestBody(str_journy_from));
        map.put("journy_to", toRequestBody(str_journy_to));
        map.put("total_kilometer", toRequestBody(str_total_kilometer));
        map.put("total_amount", toRequestBody(String.valueOf(totalSum)));

        map.put("expenseJson", toRequestBody(jsonArray.toString()));

        map.put("remark", toRequestBody(strRemark));

        // Nothing is ever added to the image part list, so images reach the server only inside
        // expenseJson, as Base64.
        MyRetrofit.getRetrofitAPI().add_expense_details(map, imageFiles).enqueue(new Callback<BaseRetroResponse<String>>() {
            @Override
            public void onResponse(@NonNull Call<BaseRetroResponse<String>> call, @NonNull Response<BaseRetroResponse<String>> response) {
                dialog.dismiss();
                try {
                    // Success leaves the screen and hides the keyboard.
                    if (response.body() == null || !response.body().getStatus()) {
                        String errorMsg = (response.body().getMessage() != null && !response.body().getMessage().isEmpty()) ? response.body().getMessage() : "Something went wrong..!";
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        String successMsg = (response.body().getMessage() != null && !response.body().getMessage().isEmpty()) ? response.body().getMessage() : "Something went wrong..!";
                        Toast.makeText(getActivity(), successMsg, Toast.LENGTH_SHORT).show();
                        // The location update, the pop and the keyboard hide happen only after a
                        // successful save.
                        UpdateBackgroundLocation.updateBackgroundLocation(getActivity(), "0");
                        getActivity().getSupportFragmentManager().popBackStack();
                        ClassGlobal.hideKeyboard(getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseRetroResponse<String>> call, @NonNull Throwable t) {
                dialog.dismiss();
                Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast; offline, the last
     * branch does nothing and shows no message.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_submit) {
            // Snapshot: add_details_expenses_master reads these values, not the live views.
            str_expenses_date = tv_expenses_date.getText().toString().trim();
            str_total_kilometer = et_total_kilometer.getText().toString().trim();
            str_total_amount = tvTotal.getText().toString().trim();
            str_journy_from = et_journy_from.getText().toString().trim();
            str_journy_to = et_journy_to.getText().toString().trim();
            str_starting_kilometer = et_starting_kilometer.getText().toString().trim();
            str_closing_kilometer = et_closing_kilometer.getText().toString().trim();
            str_traveling_mode = spinner_traveling_mode.getSelectedItem() != null ? spinner_traveling_mode.getSelectedItem().toString() : "";
            str_traveling_amount = et_traveling_amount.getText().toString().trim();
            strRemark = etRemark.getText().toString().trim();
            strFuelType = spinnerFuleType.getSelectedItem().toString();
            double amount = 0, closingKm = 0, startingKm = 0, travellingAmt = 0;
            // A single try covers all four parses, so the first failure skips the rest, which stay
            // 0. For example, closing "120" with opening "" gives closingKm 120, startingKm 0 and
            // travellingAmt 0; an empty total skips its own parse and stays 0.
            try {
                amount = str_total_amount.length() != 0 ? Double.parseDouble(str_total_amount) : 0;
                closingKm = Double.parseDouble(str_closing_kilometer);
                startingKm = Double.parseDouble(str_starting_kilometer);
                travellingAmt = Double.parseDouble(str_traveling_amount);
            } catch (Exception e) {
                e.printStackTrace();
            }


            String et_journy_from_place = et_journy_from.getText().toString().trim();

            // Rows come from the adapter when one exists, so the amounts typed in the dialog are
            // what is sent.
            if (expenseParametersAdapter != null)
                listExpenseParameters = expenseParametersAdapter.getList();
            // The km checks are skipped when the selected vehicle's text equals "Public
            // Transport". An opening or closing value of exactly "0" counts as missing, while
            // "0.0" passes.
            if (et_journy_from_place.length() == 0) {
                Toast.makeText(getActivity(), "Please Enter Visited Place!", Toast.LENGTH_SHORT).show();
                et_journy_from.requestFocus();
            } else if ((str_starting_kilometer.length() == 0 || str_starting_kilometer.equals("0"))
                    && !str_traveling_mode.equals("Public Transport")) {
                Toast.makeText(getActivity(), "Please Enter Opening Kilometer Manually..!", Toast.LENGTH_SHORT).show();
                et_starting_kilometer.requestFocus();
            } else if ((str_closing_kilometer.length() == 0 || str_closing_kilometer.equals("0"))
                    && !(str_traveling_mode.equals("Public Transport"))) {
                Toast.makeText(getActivity(), "Please Enter Closing Kilometer Manually..!!", Toast.LENGTH_SHORT).show();
                et_closing_kilometer.requestFocus();
            } else if (closingKm < startingKm) {
                Toast.makeText(getActivity(), "Closing KM cannot be less than Starting KM", Toast.LENGTH_SHORT).show();
            } else if (amount <= 0 && strVehicleTypeId.equals("3")) {
                Toast.makeText(getActivity(), "Total Amount should be greater than 0  ....!", Toast.LENGTH_SHORT).show();
            } else if (cd.isConnectingToInternet()) {
                // Reached only when closing km is not below opening km, the total is positive or
                // the vehicle type id is not "3", and a connection exists.
                add_details_expenses_master(listExpenseParameters);

            }
        }
    }

    /**
     * Attaches a watcher that recomputes total km and the travelling amount on every character
     * change, including changes made by setText.
     */
    public void totalKilometerTextChangeListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculate_total_kilometer();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Total km is closing minus opening only when both are present and numeric and opening is
     * below closing; otherwise it is 0. It is rounded to whole km and multiplied by the vehicle's
     * rate. For example, opening 1200 and closing 1275.6 give 75.6, rounded to 76; a rate of "4.5"
     * gives 342.0.
     */
    private void calculate_total_kilometer() {
        String openingKilometer = et_starting_kilometer.getText().toString().trim();
        String closingKilometer = et_closing_kilometer.getText().toString().trim();
        double tempTotalKm = 0;
        try {
            if (openingKilometer.length() != 0 && closingKilometer.length() != 0) {
                double openingKm = Double.parseDouble(openingKilometer);
                double closingKm = Double.parseDouble(closingKilometer);
                if (openingKm < closingKm) {
                    tempTotalKm = closingKm - openingKm;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            int total_km_traveled = (int) Math.round(tempTotalKm);
            float total_amount;
            // A null, empty or "0.00" rate yields an amount of 0. A non-numeric rate throws before
            // either field is written, so both stay unchanged.
            if (strExpenseRate != null && !strExpenseRate.isEmpty() && !strExpenseRate.equals("0.00")) {
                total_amount = Float.parseFloat(strExpenseRate) * total_km_traveled;
            } else {
                total_amount = 0;
            }

            // The amount is written first, which triggers the debounced grand total; the total km
            // field has no watcher. Any amount typed by hand is overwritten whenever a km field
            // changes.
            et_traveling_amount.setText(String.valueOf(total_amount));
            et_total_kilometer.setText(String.valueOf(total_km_traveled));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when both the storage read and write permissions are granted.
     */
    public boolean checkPermissions(Context context) {
        int readResult = ActivityCompat.checkSelfPermission(context, READ_EXTERNAL_STORAGE);
        int writeResult = ActivityCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE);
        return readResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onClick(int pos) {
        calculateTotalExpense();
    }

    /**
     * Sums the amounts of every row except id "1" and adds the travelling amount from its field.
     * For example, rows id 1 = 500, id 2 = 120 and id 3 = 80 with travelling "342.0" give 200 +
     * 342 = 542.0. With no rows, totalSum and tvTotal keep their earlier values.
     */
    public void calculateTotalExpense() {
        if (listExpenseParameters != null && listExpenseParameters.size() > 0) {
            String strTravellingAmt = et_traveling_amount.getText().toString();
            double totalAmount = 0;
            double travelAmt = 0;
            for (ExpenseParameters expenseParam : listExpenseParameters) {
                if (!expenseParam.getFldExpId().equals("1")) {
                    totalAmount += expenseParam.getAmount();
                }
            }
            if (strTravellingAmt.length() > 0) {
                travelAmt = ClassGlobal.toNumber(et_traveling_amount.getText().toString());
            }

            totalSum = travelAmt + totalAmount;
            tvTotal.setText(String.valueOf(totalSum));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a successful result with request code 1016, so a row's image is set only
        // when addMedia was called with that code.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 1016) {
                mResults = data.getStringArrayListExtra("selector_results");
                for (int x = 0; x < mResults.size(); x++) {
                    compressedImageFile = new File(mResults.get(x));
                    // Each picked file is compressed asynchronously to at most 500 KB. The row to
                    // update is read from adapterPosition when compression ends, not when the
                    // picker returned.
                    Luban.compress(getActivity(), compressedImageFile)
                            .setMaxSize(500)                // limit the final image size (unit: KB)
                            .putGear(4)
                            .launch(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(File file) {
                                    if (file != null) {
                                        imageStoragePath = file.getAbsolutePath();

                                        CameraUtils.refreshGallery(getActivity(), imageStoragePath);
                                        mCropResults.add(imageStoragePath);
                                        listExpenseParameters.get(adapterPosition).setFldImageName(imageStoragePath);
                                        expenseParametersAdapter.notifyDataSetChanged();
                                    }
                                }

                                // Compression errors are dropped, and the row keeps its previous
                                // image value.
                                @Override
                                public void onError(Throwable e) {
                                }
                            });
                }
            }
        }
    }

    /**
     * Stores the row position in static state and starts the picker from the given activity with
     * requestCode. The picker allows at most one image, offers the camera, starts with no
     * preselection because mResults was just cleared, and receives a minimum size of 5000.
     */
    public static void addMedia(int requestCode, @NonNull Activity activity, int position) {
        mResults.clear();
        adapterPosition = position;
        Intent intent = new Intent(activity, ImagesSelectorActivity.class);
        intent.putExtra("selector_max_image_number", 1);
        intent.putExtra("selector_min_image_size", 5000);
        intent.putExtra("selector_show_camera", true);
        intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
        activity.startActivityForResult(intent, requestCode);
    }

}
