/*
 * Builds a payment-collection form for dealers. On creation it starts two independent calls, one
 * for the user's dealers with their outstanding amounts and one for the bank list, and each fills
 * its own spinner. It also shows the selected dealer's balance. submit checks the fields in a
 * fixed order and posts them with submitPaymentDetails; a successful post clears the text fields
 * and reloads the dealers. The dealers list is shared state: its index order matches the dealer
 * spinner's positions, and both the selection listener and submit look dealers up by position.
 */
package com.calmeto.making.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calmeto.R;
import com.calmeto.model.Bank;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.DealerwiseOutstanding;
import com.calmeto.utils.MyRetrofit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A payment collected from a dealer: the dealer (with what it still owes, getDealerwiseOutstanding),
 * the mode, the amount and, for a cheque or a transfer, its number and bank (getBankDetails); sent
 * with submitPaymentDetails.
 */
public class FragmentCollectionWiseForm extends Fragment {

    /**
     * These labels are also the paymentMode value that is sent. submit compares them against
     * "Cash" and "Cheque" as exact strings, so renaming one changes which extra fields are
     * required.
     */
    static final String[] MODES = {"Cash", "Cheque", "RTGS", "NEFT"};

    Spinner spDealer, spPaymentMode, spBank;
    TextView tvOutstanding;
    EditText etAmount, etReferenceNo, etChequeDate, etBranchName;
    String userId;
    /**
     * Replaced on each getOutstanding reply; entry i here is row i of the dealer spinner.
     */
    ArrayList<DealerwiseOutstanding> dealers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xml_collection_form, container, false);
        getActivity().setTitle("PAYMENT COLLECTION");
        // The signed-in user's id, or an empty string when none is stored; both getOutstanding and
        // submit send it as userId.
        userId = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE).getString("user_id", "");
        spDealer = view.findViewById(R.id.spCollectionDealer);
        spPaymentMode = view.findViewById(R.id.spCollectionMode);
        spBank = view.findViewById(R.id.spCollectionBank);
        tvOutstanding = view.findViewById(R.id.tvCollectionOutstanding);
        etAmount = view.findViewById(R.id.etCollectionAmount);
        etReferenceNo = view.findViewById(R.id.etCollectionReferenceNo);
        etChequeDate = view.findViewById(R.id.etCollectionChequeDate);
        etBranchName = view.findViewById(R.id.etCollectionBranch);
        ArrayAdapter<String> modes = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, MODES);
        modes.setDropDownViewResource(R.layout.spinner_dropdown);
        spPaymentMode.setAdapter(modes);
        spDealer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The balance is dispatch minus paid, parsed from the model's text. Dispatch
                // "5000" and paid "1200" show outstanding 3800.0; a value that is not a number
                // makes parseDouble throw here.
                DealerwiseOutstanding d = dealers.get(position);
                tvOutstanding.setText("Dispatched " + d.getDispatchAmount() + ", paid " + d.getTotalPaid()
                        + ", outstanding " + (Double.parseDouble(d.getDispatchAmount()) - Double.parseDouble(d.getTotalPaid())));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        view.findViewById(R.id.btnCollectionSubmit).setOnClickListener(v -> submit());
        // The two fetches run in parallel and fill separate spinners, so the order in which they
        // finish does not matter.
        getOutstanding();
        getBanks();
        return view;
    }

    private void getOutstanding() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        MyRetrofit.getRetrofitAPI().getDealerwiseOutstanding(params).enqueue(new Callback<BaseRetroResponse<ArrayList<DealerwiseOutstanding>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<DealerwiseOutstanding>>> call, Response<BaseRetroResponse<ArrayList<DealerwiseOutstanding>>> response) {
                // A reply can arrive after the fragment is detached, and touching getActivity or
                // views then would fail, so such a reply is dropped.
                if (!isAdded()) return;
                // Cleared before refilling, so a reload after a submit does not append a second
                // copy of each dealer.
                dealers.clear();
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    dealers.addAll(response.body().getResult());
                }
                ArrayList<String> names = new ArrayList<>();
                for (DealerwiseOutstanding d : dealers) names.add(d.getFld_outlet_name());
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, names);
                adapter.setDropDownViewResource(R.layout.spinner_dropdown);
                // A new adapter is set even when the list is empty, so a failed or false-status
                // reply leaves the spinner blank rather than showing old dealers.
                spDealer.setAdapter(adapter);
                if (dealers.isEmpty()) tvOutstanding.setText("No dealer has an outstanding amount");
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<DealerwiseOutstanding>>> call, Throwable t) {
                if (isAdded()) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getBanks() {
        MyRetrofit.getRetrofitAPI().getBankDetails().enqueue(new Callback<BaseRetroResponse<ArrayList<Bank>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<Bank>>> call, Response<BaseRetroResponse<ArrayList<Bank>>> response) {
                // The status flag is not checked here. Any non-null result fills the spinner, and
                // a null one keeps whatever banks were shown before.
                if (!isAdded() || response.body() == null || response.body().getResult() == null) return;
                // ArrayAdapter displays each Bank through its toString, and submit sends that same
                // text as bankName.
                ArrayAdapter<Bank> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, response.body().getResult());
                adapter.setDropDownViewResource(R.layout.spinner_dropdown);
                spBank.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<Bank>>> call, Throwable t) {
                if (isAdded()) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void submit() {
        String mode = (String) spPaymentMode.getSelectedItem();
        String amount = etAmount.getText().toString().trim();
        String reference = etReferenceNo.getText().toString().trim();
        if (dealers.isEmpty()) {
            Toast.makeText(getActivity(), "Select the dealer", Toast.LENGTH_SHORT).show();
            return;
        }
        // The amount must be digits with an optional decimal part, and above zero: "250" and
        // "12.5" pass, while ".5", "12." and "0" are rejected.
        if (!amount.matches("\\d+(\\.\\d+)?") || Double.parseDouble(amount) <= 0) {
            etAmount.setError("Enter the amount");
            return;
        }
        // Cheque, RTGS and NEFT all need a reference number and a chosen bank; the error appears
        // on the reference field whichever of the two is missing.
        if (!mode.equals("Cash") && (reference.isEmpty() || spBank.getSelectedItem() == null)) {
            etReferenceNo.setError("Enter the " + mode + " number and pick the bank");
            return;
        }
        if (mode.equals("Cheque") && etChequeDate.getText().toString().trim().isEmpty()) {
            etChequeDate.setError("Enter the cheque date");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        // The spinner's selected position indexes dealers directly, and the empty check above
        // keeps this get within range.
        map.put("dealerId", dealers.get(spDealer.getSelectedItemPosition()).getFld_dealer_id());
        map.put("paymentMode", mode);
        map.put("amount", amount);
        // The device's current date, formatted as two-digit day, two-digit month and four-digit
        // year; the English locale keeps the digits Western.
        map.put("paymentDate", new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()));
        if (!mode.equals("Cash")) {
            map.put("referenceNo", reference);
            map.put("bankName", spBank.getSelectedItem().toString());
        }
        if (mode.equals("Cheque")) {
            // The branch name is sent for cheques but is not required, so an empty field sends an
            // empty string.
            map.put("chequeDate", etChequeDate.getText().toString().trim());
            map.put("branchName", etBranchName.getText().toString().trim());
        }
        // An empty part array posts the form with no attached files.
        MyRetrofit.getRetrofitAPI().submitPaymentDetails(map, new MultipartBody.Part[0]).enqueue(new Callback<BaseRetroResponse>() {
            @Override
            public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {
                if (!isAdded()) return;
                if (response.body() == null) {
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                // The server's message is shown whatever the status. Only a true status clears the
                // entries and refreshes the outstanding amounts, so a rejected payment keeps its
                // input for correction.
                if (response.body().getStatus()) {
                    etAmount.setText("");
                    etReferenceNo.setText("");
                    etChequeDate.setText("");
                    etBranchName.setText("");
                    getOutstanding();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                if (isAdded()) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
