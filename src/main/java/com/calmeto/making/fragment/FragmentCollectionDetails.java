/*
 * Fetches the user's collections once when the view is created and turns each record into a
 * multi-line text row in a plain list. A "no records" label shows when nothing is displayed.
 */
package com.calmeto.making.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calmeto.R;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.CollectionList;
import com.calmeto.utils.MyRetrofit;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The payments the signed-in user has collected from dealers (getCollectionList). */
public class FragmentCollectionDetails extends Fragment {

    ListView lvCollections;
    TextView tvNoRecords;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the orders list layout and its view ids.
        View view = inflater.inflate(R.layout.xml_orders_list, container, false);
        getActivity().setTitle("COLLECTION DETAILS");
        lvCollections = view.findViewById(R.id.lvOrdersList);
        tvNoRecords = view.findViewById(R.id.tvOrdersNoRecords);
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE).getString("user_id", ""));
        MyRetrofit.getRetrofitAPI().getCollectionList(params).enqueue(new Callback<BaseRetroResponse<ArrayList<CollectionList>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<CollectionList>>> call, Response<BaseRetroResponse<ArrayList<CollectionList>>> response) {
                // Drops a response that arrives after the fragment has left.
                if (!isAdded()) return;
                // Built fresh on each response; a false status or a missing result leaves it
                // empty, which shows the no-records label.
                ArrayList<String> rows = new ArrayList<>();
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    for (CollectionList c : response.body().getResult()) {
                        // For mode "Cash", amount 500 and grand total 1200 the row is the outlet
                        // name, then the date followed by "   Cash   500 of 1200", with no detail
                        // line.
                        String row = c.getFld_outlet_name() + "\n" + c.getFld_pc_payment_date() + "   " + c.getFld_pc_payment_mode()
                                + "   " + c.getFld_pc_payment_amount() + " of " + c.getFld_grand_total();
                        // An exact, case-sensitive match; constant-first equals means a null mode
                        // falls through without throwing.
                        if ("Cheque".equals(c.getFld_pc_payment_mode())) {
                            row += "\nCheque " + c.getFld_pc_cheque_no() + " dated " + c.getFld_pc_cheque_date()
                                    + ", " + c.getFld_pc_bank_name() + " " + c.getFld_pc_branch_name();
                        } else if ("RTGS".equals(c.getFld_pc_payment_mode())) {
                            row += "\nRTGS " + c.getFld_pc_rtgs_no() + " to " + c.getFld_pc_deposit_bank_name();
                        } else if ("NEFT".equals(c.getFld_pc_payment_mode())) {
                            row += "\nNEFT " + c.getFld_pc_neft_no() + " to " + c.getFld_pc_deposit_bank_name();
                        }
                        // The status line always comes last, after any detail line.
                        rows.add(row + "\nStatus: " + c.getFld_status());
                    }
                }
                // Set even when rows is empty, so any previous list is cleared.
                lvCollections.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
                tvNoRecords.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<CollectionList>>> call, Throwable t) {
                // On failure the list and the label are left as they were.
                if (isAdded()) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
}
