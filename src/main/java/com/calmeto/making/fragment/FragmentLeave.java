/*
 * Lets the user apply for leave and see earlier applications. onCreateView sets up the leave-type
 * spinner with a placeholder entry, the two date pickers and the apply button, then loads the
 * types and the history only when online. apply maps the spinner position to leaveTypes, so the
 * spinner must hold exactly one placeholder followed by the type names in leaveTypes order. A
 * successful addLeaveDetails resets the form and reloads the history.
 */
package com.calmeto.making.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.Leave;
import com.calmeto.utils.ClassConnectionDetector;
import com.calmeto.utils.MyRetrofit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Leave application: a leave type (getLeaveType), from and to dates (dd-MM-yyyy) and a reason,
 * sent with addLeaveDetails. Below the form, the user's applications as getLeaveDetails returns
 * them.
 */
public class FragmentLeave extends Fragment {

    View rootview;
    Spinner spinnerLeaveType;
    EditText etFromDate, etToDate, etReason;
    Button btnApply;
    LinearLayout llLeaveHistory;
    ClassConnectionDetector cd;
    /**
     * Read without checking is_login; it is empty when the preference is missing and is then sent
     * as an empty user_id.
     */
    String user_id = "";
    /** The types from the server; the spinner shows a placeholder first, then these. */
    ArrayList<Leave> leaveTypes = new ArrayList<>();
    ArrayList<String> leaveTypeNames = new ArrayList<>();
    /**
     * Backed by leaveTypeNames, so names added to that list appear in the spinner after
     * notifyDataSetChanged.
     */
    ArrayAdapter<String> leaveTypeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_leave, container, false);
        cd = new ClassConnectionDetector(getActivity());
        SharedPreferences pref = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE);
        user_id = pref.getString("user_id", "");

        spinnerLeaveType = rootview.findViewById(R.id.spinnerLeaveType);
        etFromDate = rootview.findViewById(R.id.etFromDate);
        etToDate = rootview.findViewById(R.id.etToDate);
        etReason = rootview.findViewById(R.id.etReason);
        btnApply = rootview.findViewById(R.id.btnApply);
        llLeaveHistory = rootview.findViewById(R.id.llLeaveHistory);

        // Index 0 is the placeholder, which apply treats as no selection.
        leaveTypeNames.add("Select Leave Type *");
        leaveTypeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, leaveTypeNames);
        leaveTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLeaveType.setAdapter(leaveTypeAdapter);

        etFromDate.setOnClickListener(v -> selectDate(etFromDate));
        etToDate.setOnClickListener(v -> selectDate(etToDate));
        btnApply.setOnClickListener(v -> apply());

        // When offline, neither request is sent and the spinner holds only the placeholder, so
        // apply stops at the leave-type check.
        if (cd.isConnectingToInternet()) {
            getLeaveType();
            getLeaveDetails();
        }
        return rootview;
    }

    private void selectDate(final EditText editText) {
        Calendar c = Calendar.getInstance();
        // The picker opens on today's date and writes dd-MM-yyyy with US digits. The callback's
        // month is 0-based, hence the +1: day 5 with month 2 gives "05-03-" followed by the
        // four-digit year. The two dates are not compared with each other.
        new DatePickerDialog(getActivity(), (view, year, month, day) ->
                editText.setText(String.format(Locale.US, "%02d-%02d-%04d", day, month + 1, year)),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void apply() {
        int position = spinnerLeaveType.getSelectedItemPosition();
        String fromDate = etFromDate.getText().toString().trim();
        String toDate = etToDate.getText().toString().trim();
        String reason = etReason.getText().toString().trim();
        // Fails for position 0, the placeholder, and for -1, which AdapterView returns when
        // nothing is selected.
        if (position <= 0) {
            Toast.makeText(getActivity(), "Please Select Leave Type", Toast.LENGTH_SHORT).show();
        } else if (fromDate.isEmpty()) {
            Toast.makeText(getActivity(), "Please Select From Date", Toast.LENGTH_SHORT).show();
        } else if (toDate.isEmpty()) {
            Toast.makeText(getActivity(), "Please Select To Date", Toast.LENGTH_SHORT).show();
        } else if (reason.isEmpty()) {
            etReason.requestFocus();
            Toast.makeText(getActivity(), "Please Enter Reason", Toast.LENGTH_SHORT).show();
        } else if (cd.isConnectingToInternet()) {
            // Reached only when online; offline, a valid form is neither sent nor reported.
            Map<String, String> map = new HashMap<>();
            map.put("user_id", user_id);
            // position - 1 skips the placeholder, so spinner position 1 reads leaveTypes index 0.
            map.put("leave_type_id", leaveTypes.get(position - 1).getFldLeaveTypeId());
            map.put("from_date", fromDate);
            map.put("to_date", toDate);
            map.put("reason", reason);
            addLeaveDetails(map);
        }
    }

    private void getLeaveType() {
        final ProgressDialog progressDialog = ClassGlobal.showLoadingDialog(getActivity());
        MyRetrofit.getRetrofitAPI().getLeaveType().enqueue(new Callback<BaseRetroResponse<ArrayList<Leave>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<Leave>>> call, Response<BaseRetroResponse<ArrayList<Leave>>> response) {
                progressDialog.dismiss();
                if (!isAdded()) return;
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    // leaveTypes is replaced, and the names, taken from Leave.toString, are
                    // appended after the placeholder in the same order. This keeps the position -
                    // 1 mapping in apply aligned.
                    leaveTypes = response.body().getResult();
                    for (Leave leave : leaveTypes) leaveTypeNames.add(leave.toString());
                    leaveTypeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<Leave>>> call, Throwable t) {
                progressDialog.dismiss();
                if (isAdded())
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addLeaveDetails(Map<String, String> map) {
        final ProgressDialog progressDialog = ClassGlobal.showLoadingDialog(getActivity());
        MyRetrofit.getRetrofitAPI().addLeaveDetails(map).enqueue(new Callback<BaseRetroResponse>() {
            @Override
            public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {
                progressDialog.dismiss();
                if (!isAdded()) return;
                // On success the server's message is shown, the spinner returns to the
                // placeholder, the fields are cleared and the history is fetched again so that the
                // new application appears.
                if (response.body() != null && response.body().getStatus()) {
                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    spinnerLeaveType.setSelection(0);
                    etFromDate.setText("");
                    etToDate.setText("");
                    etReason.setText("");
                    getLeaveDetails();
                } else {
                    // Uses the generic error text when the body or its message is missing; the
                    // form keeps its values.
                    String message = response.body() != null && response.body().getMessage() != null
                            ? response.body().getMessage() : getString(R.string.error_message);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                progressDialog.dismiss();
                if (isAdded())
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Shows the user's applications, newest first as the server sends them. */
    private void getLeaveDetails() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        MyRetrofit.getRetrofitAPI().getLeaveDetails(map).enqueue(new Callback<BaseRetroResponse<ArrayList<Leave>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<Leave>>> call, Response<BaseRetroResponse<ArrayList<Leave>>> response) {
                if (!isAdded()) return;
                // The rows are cleared before filling so that a reload replaces them instead of
                // adding to them. A false status or null result leaves the history empty.
                llLeaveHistory.removeAllViews();
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    for (Leave leave : response.body().getResult()) {
                        // One TextView per application, with type, date range and status on the
                        // first line and the reason on the second. The padding is in pixels.
                        TextView row = new TextView(getActivity());
                        row.setPadding(0, 8, 0, 8);
                        row.setText(leave.getFldLeaveType() + ": " + leave.getFldFromDate() + " to " + leave.getFldToDate()
                                + " (" + leave.getFldStatus() + ")\n" + leave.getFldReason());
                        llLeaveHistory.addView(row);
                    }
                }
            }

            // A failed history load leaves the earlier rows in place and shows no message.
            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<Leave>>> call, Throwable t) {
            }
        });
    }
}
