/*
 * onCreateView reads the user id and the farmer arguments, wires the submit button and loads the
 * remark types when online. The click handler checks the input and calls addRemark. addRemark
 * posts the form through Retrofit and pops the back stack on success. Each network step checks
 * isAdded before touching the UI.
 */
package com.calmeto.making.fragment;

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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.ModelSpinnerRemark;
import com.calmeto.utils.ClassConnectionDetector;
import com.calmeto.utils.MyRetrofit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds a remark for one farmer (arguments "farmer_id", "farmer_name"): a remark type from the
 * server's remark list (getRemarkList) and a note, sent with addFarmerRemark.
 */
public class FragmentAddRemarkFarmer extends Fragment {

    View rootview;
    TextView tvFarmerName;
    Spinner spinnerRemark;
    EditText et_remark;
    Button btn_submit;
    ClassConnectionDetector cd;
    /**
     * All three default to "", so missing arguments or preferences are sent as empty strings.
     */
    String user_id = "", farmer_id = "", farmer_name = "";
    /**
     * Replaced by the server's list when it loads; the spinner uses the same list object.
     */
    ArrayList<ModelSpinnerRemark> remarkList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_add_remark_farmer, container, false);
        getActivity().setTitle("FARMER REMARK");
        cd = new ClassConnectionDetector(getActivity());
        SharedPreferences pref = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE);
        user_id = pref.getString("user_id", "");
        Bundle bundle = getArguments();
        // With no arguments at all, the farmer name and id stay empty.
        if (bundle != null) {
            farmer_id = bundle.getString("farmer_id", "");
            farmer_name = bundle.getString("farmer_name", "");
        }

        tvFarmerName = rootview.findViewById(R.id.tvFarmerName);
        spinnerRemark = rootview.findViewById(R.id.spinnerRemark);
        et_remark = rootview.findViewById(R.id.et_remark);
        btn_submit = rootview.findViewById(R.id.btn_submit);
        tvFarmerName.setText(farmer_name);

        btn_submit.setOnClickListener(v -> {
            // Null until the remark list has loaded into the spinner.
            ModelSpinnerRemark remark = (ModelSpinnerRemark) spinnerRemark.getSelectedItem();
            String note = et_remark.getText().toString().trim();
            if (remark == null) {
                Toast.makeText(getActivity(), "Please Select Remark", Toast.LENGTH_SHORT).show();
            } else if (note.isEmpty()) {
                et_remark.requestFocus();
                Toast.makeText(getActivity(), "Please Enter Remark", Toast.LENGTH_SHORT).show();
            } else if (cd.isConnectingToInternet()) {
                addRemark(remark.getFldRemarkId(), note);
            }
        });

        // Opened offline, the list is never loaded, so every submit stops at "Please Select
        // Remark".
        if (cd.isConnectingToInternet()) {
            getRemark();
        }
        return rootview;
    }

    private void getRemark() {
        // The dialog is dismissed in both callbacks below.
        final ProgressDialog progressDialog = ClassGlobal.showLoadingDialog(getActivity());
        MyRetrofit.getRetrofitAPI().getRemarkList().enqueue(new Callback<BaseRetroResponse<ArrayList<ModelSpinnerRemark>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<ModelSpinnerRemark>>> call, Response<BaseRetroResponse<ArrayList<ModelSpinnerRemark>>> response) {
                progressDialog.dismiss();
                // Dismissed before the isAdded check, so the dialog closes even if the fragment
                // has left.
                if (!isAdded()) return;
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    remarkList = response.body().getResult();
                    // Uses the platform spinner layouts, whereas the dealer remark screen uses its
                    // own layout.
                    ArrayAdapter<ModelSpinnerRemark> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, remarkList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerRemark.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<ModelSpinnerRemark>>> call, Throwable t) {
                progressDialog.dismiss();
                if (isAdded())
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addRemark(String remarkId, String note) {
        final ProgressDialog progressDialog = ClassGlobal.showLoadingDialog(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        map.put("farmer_id", farmer_id);
        // The remark type goes in "fld_remark_id", a different key from the dealer form's
        // "remark_id".
        map.put("fld_remark_id", remarkId);
        map.put("remark", note);
        MyRetrofit.getRetrofitAPI().addFarmerRemark(map).enqueue(new Callback<BaseRetroResponse<String>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                progressDialog.dismiss();
                if (!isAdded()) return;
                // Only a body with a true status counts as stored; anything else shows a message
                // and stays on the screen.
                if (response.body() != null && response.body().getStatus()) {
                    Toast.makeText(getActivity(), "Remark Added Successfully.!", Toast.LENGTH_SHORT).show();
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    // Falls back to the generic error when the body or its message is missing.
                    String message = response.body() != null && response.body().getMessage() != null
                            ? response.body().getMessage() : getString(R.string.error_message);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                progressDialog.dismiss();
                // A failed request leaves the input as typed, so the user can submit again.
                if (isAdded())
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
