/*
 * Fetches the signed-in user's orders with getDispatchDetails when the view is created. Each
 * order, its dispatches and their product lines are flattened into one multi-line text row of a
 * plain ListView. An empty or unsuccessful reply shows the no-records text instead.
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
import com.calmeto.model.DispatchDetailList;
import com.calmeto.model.DispatchList;
import com.calmeto.model.OrderWiseDispatch;
import com.calmeto.utils.MyRetrofit;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The signed-in user's orders with the dispatches made against each (getDispatchDetails). */
public class FragmentDispatchOrderWise extends Fragment {

    ListView lvDispatch;
    TextView tvNoRecords;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xml_orders_list, container, false);
        getActivity().setTitle("DISPATCH LIST");
        lvDispatch = view.findViewById(R.id.lvOrdersList);
        tvNoRecords = view.findViewById(R.id.tvOrdersNoRecords);
        HashMap<String, String> params = new HashMap<>();
        // Sends an empty string when no user id is stored.
        params.put("userId", getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE).getString("user_id", ""));
        MyRetrofit.getRetrofitAPI().getDispatchDetails(params).enqueue(new Callback<BaseRetroResponse<ArrayList<OrderWiseDispatch>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<OrderWiseDispatch>>> call, Response<BaseRetroResponse<ArrayList<OrderWiseDispatch>>> response) {
                // A reply that arrives after the fragment is detached is dropped before it touches
                // getActivity or the views.
                if (!isAdded()) return;
                ArrayList<String> rows = new ArrayList<>();
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    for (OrderWiseDispatch order : response.body().getResult()) {
                        // Each order becomes one list item: its first line holds the order number
                        // and date, and its second the outlet and the ordered quantity.
                        StringBuilder row = new StringBuilder("Order " + order.getFld_order_no() + "  " + order.getFld_order_date()
                                + "\n" + order.getFld_outlet_name() + "   Ordered qty " + order.getFld_total_qty());
                        // A null dispatch list and an empty one both read as not dispatched.
                        if (order.getDispatchList() == null || order.getDispatchList().isEmpty()) {
                            row.append("\nNot dispatched yet");
                        } else {
                            for (DispatchList d : order.getDispatchList()) {
                                // Each dispatch gets one line with its number, date, time and the
                                // dispatched quantity against the total, followed by an indented
                                // line for each product. An order with two dispatches of two
                                // products each fills eight lines in its item.
                                row.append("\nDispatch ").append(d.getFld_dispatch_no()).append("  ").append(d.getFld_dispatch_date())
                                        .append(" ").append(d.getFld_dispatch_time()).append("   ").append(d.getFld_total_dispatch_qty())
                                        .append(" of ").append(d.getFld_total_qty());
                                // Null details are skipped, leaving the dispatch line on its own.
                                if (d.getDispatchDetails() != null) {
                                    for (DispatchDetailList line : d.getDispatchDetails()) {
                                        row.append("\n   ").append(line.getFld_product_name()).append(": ").append(line.getFld_actual_dispatch_qty())
                                                .append(" of ").append(line.getFld_product_qty()).append(", pending ").append(line.getFld_pending_qty());
                                    }
                                }
                            }
                        }
                        rows.add(row.toString());
                    }
                }
                // A fresh adapter is set even for a false status, so the list is emptied and the
                // no-records text appears.
                lvDispatch.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
                tvNoRecords.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<OrderWiseDispatch>>> call, Throwable t) {
                // On failure only a toast is shown, and the list is not touched.
                if (isAdded()) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
}
