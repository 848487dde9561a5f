/*
 * Collects four enquiry fields, checks them in order, and posts them with the stored user id to
 * the addEnquiry endpoint as a Volley form request. The first empty field stops the check, shows a
 * toast and takes focus; submitEnquiry runs only when all four are filled. A reply whose JSON
 * status is "success" clears the form, and any other reply keeps the input.
 */
package com.calmeto.making.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.utils.App;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** An enquiry: who asks (name, mobile, village) and what; sent to addEnquiry. */
public class FragmentEnquiry extends Fragment {

    private EditText etUserName, etMobileNo, etVillage, etEnquiry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.xml_enquiry, container, false);
        etUserName = rootView.findViewById(R.id.etUserName);
        etMobileNo = rootView.findViewById(R.id.etMobileNo);
        etVillage = rootView.findViewById(R.id.etVillage);
        etEnquiry = rootView.findViewById(R.id.etEnquiry);
        Button btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(v -> {
            String name = etUserName.getText().toString().trim();
            String mobile = etMobileNo.getText().toString().trim();
            String village = etVillage.getText().toString().trim();
            String enquiry = etEnquiry.getText().toString().trim();
            // Fields are checked top to bottom, and only the first empty one is reported; the
            // mobile number is checked only for being non-empty.
            if (name.equals("")) {
                Toast.makeText(getActivity(), "Please Enter Name", Toast.LENGTH_SHORT).show();
                etUserName.requestFocus();
            } else if (mobile.equals("")) {
                Toast.makeText(getActivity(), "Please Enter Mobile Number", Toast.LENGTH_SHORT).show();
                etMobileNo.requestFocus();
            } else if (village.equals("")) {
                Toast.makeText(getActivity(), "Please Enter Village Name", Toast.LENGTH_SHORT).show();
                etVillage.requestFocus();
            } else if (enquiry.equals("")) {
                Toast.makeText(getActivity(), "Please Enter Your Enquiry", Toast.LENGTH_SHORT).show();
                etEnquiry.requestFocus();
            } else {
                submitEnquiry(name, mobile, village, enquiry);
            }
        });
        return rootView;
    }

    private void submitEnquiry(String name, String mobile, String village, String enquiry) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        // Not cancellable, so the form stays blocked until the response or the error callback
        // dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        // Read once here, on the main thread, so getParams can build the body later without
        // touching the activity.
        final String userId = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE).getString("user_id", "");
        StringRequest request = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "addEnquiry", response -> {
            dialog.dismiss();
            // The dialog is closed first; after that, a reply that reaches a detached fragment is
            // left unhandled.
            if (getActivity() == null) return;
            try {
                // Only a status of exactly "success" counts. A missing status key, or a body that
                // is not JSON, throws and ends in the catch with the generic error.
                if (new JSONObject(response).getString("status").equals("success")) {
                    Toast.makeText(getActivity(), "Enquiry submitted Successfully.!", Toast.LENGTH_SHORT).show();
                    // Fields are cleared only on success, so a failed submission keeps the text
                    // for another try.
                    ClassGlobal.hideKeyboard(getActivity());
                    etUserName.setText("");
                    etMobileNo.setText("");
                    etVillage.setText("");
                    etEnquiry.setText("");
                } else {
                    Toast.makeText(getActivity(), "Error occurred while submitting Enquiry.!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            dialog.dismiss();
            if (getActivity() != null) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these pairs as a URL-encoded form body.
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                params.put("mobileNo", mobile);
                params.put("village", village);
                params.put("enquiry", enquiry);
                params.put("userId", userId);
                return params;
            }
        };
        // Queued with the application context rather than the activity.
        App.requestQueue(getActivity().getApplicationContext()).add(request);
    }
}
