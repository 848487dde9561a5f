/*
 * Lists the signed-in user's expense claims as plain text rows. onCreateView inflates the
 * orders-list layout, takes userId from the "vijay" preferences and starts an asynchronous
 * getExpenses call. The callback builds one four-line string per Expenses record and hands the
 * rows to a simple ArrayAdapter. The no-records text shows whenever no row was built, whether the
 * body was missing, its status was false or its result was empty.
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
import com.calmeto.model.Expenses;
import com.calmeto.model.GlobalRetroResponse;
import com.calmeto.utils.MyRetrofit;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The signed-in user's daily expense claims with their status and amounts (getExpenses). */
public class FragmentExpenseList extends Fragment {

    ListView lvExpenses;
    TextView tvNoRecords;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xml_orders_list, container, false);
        lvExpenses = view.findViewById(R.id.lvOrdersList);
        tvNoRecords = view.findViewById(R.id.tvOrdersNoRecords);
        HashMap<String, String> params = new HashMap<>();
        // A missing user_id is sent as an empty userId rather than stopping the call;
        // getActivity() is non-null here because the fragment is attached during onCreateView.
        params.put("userId", getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE).getString("user_id", ""));
        MyRetrofit.getRetrofitAPI().getExpenses(params).enqueue(new Callback<GlobalRetroResponse<Expenses>>() {
            @Override
            public void onResponse(Call<GlobalRetroResponse<Expenses>> call, Response<GlobalRetroResponse<Expenses>> response) {
                // The response can arrive after the fragment has been detached, and returning here
                // keeps the callback away from a null getActivity() and from stale views.
                if (!isAdded()) return;
                ArrayList<String> rows = new ArrayList<>();
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    for (Expenses e : response.body().getResult()) {
                        // Each record becomes four lines: date and status; travelling mode and
                        // place; the eight expense heads; and the total, approved and paid
                        // amounts. Values are joined by string concatenation, so a null object
                        // value prints as "null".
                        rows.add(e.getFld_expense_date() + "   " + e.getFld_status()
                                + "\n" + e.getFld_travelling_mode() + ", " + e.getFld_visited_place()
                                + "\nTravel " + e.getFld_travelling_expenses() + "  Local " + e.getFld_local_convenience()
                                + "  DA " + e.getFld_daily_allowance() + "  Boarding " + e.getFld_boarding_expenses()
                                + "  Lodging " + e.getFld_lodging_expenses() + "  Postage " + e.getFld_postage()
                                + "  Internet " + e.getFld_internet_expenses() + "  Misc " + e.getFld_miscellaneous_expenses()
                                + "\nTotal " + e.getFld_daily_tot() + "  Approved " + e.getFld_approve_amount()
                                + "  Paid " + e.getFld_daily_tot_paid());
                    }
                }
                lvExpenses.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
                // Also covers a missing body or a false status, since rows stays empty and the
                // no-records text shows over an empty list.
                tvNoRecords.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<GlobalRetroResponse<Expenses>> call, Throwable t) {
                // On a network failure no adapter is set and the no-records text keeps the
                // visibility the layout gave it; only the toast appears.
                if (isAdded()) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
}
