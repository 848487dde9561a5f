/*
 * onCreateView reads the dealer, wires the submit button and starts loading the remark types.
 * submit checks the input, shows a blocking dialog and posts the form through Volley. On success
 * it resets the title and pops the back stack. The spinner stays empty until the list arrives, so
 * a submit before that stops at the type check.
 */
package com.calmeto.making.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.ModelSpinnerRemark;
import com.calmeto.model.OutletDetails;
import com.calmeto.utils.App;
import com.calmeto.utils.MyRetrofit;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A remark for one dealer ("list" = OutletDetails): a remark type from the server's list
 * (getRemarkList) and the text, sent to addDealerRemark; back to the dealer list when stored.
 */
public class FragmentAddRemarkDealer extends Fragment {

    /**
     * Taken from the arguments and used for the displayed name and the outlet_id field.
     */
    private OutletDetails outlet;
    private Spinner spinnerRemark;
    private EditText etRemark;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xml_add_remark_dealer, container, false);
        // The fragment must be created with a "list" argument holding an OutletDetails.
        outlet = getArguments().getParcelable("list");
        ((TextView) view.findViewById(R.id.tvDealerName)).setText(outlet.getFldOutletName());
        spinnerRemark = view.findViewById(R.id.spinnerRemark);
        etRemark = view.findViewById(R.id.etRemark);
        view.findViewById(R.id.btnSubmitRemark).setOnClickListener(v -> submit());
        // The remark types are fetched again every time the view is created.
        getRemark();
        return view;
    }

    private void getRemark() {
        MyRetrofit.getRetrofitAPI().getRemarkList().enqueue(new Callback<BaseRetroResponse<ArrayList<ModelSpinnerRemark>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<ModelSpinnerRemark>>> call, Response<BaseRetroResponse<ArrayList<ModelSpinnerRemark>>> response) {
                // isAdded drops a response that arrives after the fragment has left; a false
                // status or a missing result leaves the spinner empty.
                if (isAdded() && response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    // Each item's toString supplies the text that ArrayAdapter shows.
                    ArrayAdapter<ModelSpinnerRemark> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, response.body().getResult());
                    adapter.setDropDownViewResource(R.layout.spinner_dropdown);
                    spinnerRemark.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<ModelSpinnerRemark>>> call, Throwable t) {
                if (isAdded()) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void submit() {
        final String remark = etRemark.getText().toString().trim();
        // Null when the spinner has no items, because the list has not loaded or came back empty.
        final ModelSpinnerRemark type = (ModelSpinnerRemark) spinnerRemark.getSelectedItem();
        if (type == null) {
            Toast.makeText(getActivity(), "Please Select Remark Type", Toast.LENGTH_SHORT).show();
            return;
        }
        // The text is trimmed first, so a whitespace-only remark is rejected.
        if (remark.isEmpty()) {
            etRemark.requestFocus();
            Toast.makeText(getActivity(), "Please Enter Remark", Toast.LENGTH_SHORT).show();
            return;
        }
        final String userId = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE).getString("user_id", "");
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading please wait..");
        // Not cancelable, so the dialog blocks a second submit until a response or error dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "addDealerRemark", response -> {
            // Dismissed before the isAdded check, so the dialog closes even if the fragment has
            // gone.
            progressDialog.dismiss();
            if (!isAdded()) return;
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing "status" or "message" key throws, and the catch below shows the
                // generic error.
                if (jsonObject.getString("status").equals("success")) {
                    Toast.makeText(getActivity(), "Remark Added Successfully.!", Toast.LENGTH_SHORT).show();
                    // Sets the dealer details title before popping back to the screen below.
                    getActivity().setTitle("DEALER DETAILS");
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            progressDialog.dismiss();
            if (isAdded()) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("outlet_id", outlet.getFldOutletId());
                params.put("remark_id", type.getFldRemarkId());
                params.put("remark", remark);
                return params;
            }
        };
        App.requestQueue(getActivity()).add(request);
    }
}
