/*
 * Lets an admin pick an employee and a day, then lists that employee's recorded stops for the day.
 * onCreateView binds the views, shows the date held in the `day` field and starts the employee
 * request. The date picker writes into `day`, and Show Route sends the selected employee's id with
 * `day` formatted for the server. Both callbacks check isAdded before touching views, because
 * replies can arrive after the fragment has left. Until getEmployeeList answers, the spinner has
 * no adapter, so Show Route finds no selection and only shows a toast.
 */
package com.calmeto.making.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calmeto.R;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.Employee;
import com.calmeto.model.LocationRout;
import com.calmeto.utils.MyRetrofit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Admin: a field employee's route for one day (getUserWiseLocationDetails), listed in time order:
 * the punches and the recorded points with their times and addresses. Choose the employee
 * (getEmployeeList) and the date (today by default), then Show Route.
 */
public class FragmentLocationRoutes extends Fragment {

    private Spinner spEmployee;
    private TextView tvRouteDate, tvNoRoute;
    private ListView lvRoute;
    /**
     * Single source for the chosen day: the label and the request date are both formatted from it,
     * so what is shown always matches what is sent. It starts at the current time.
     */
    private final Calendar day = Calendar.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.xml_location_routes, container, false);
        spEmployee = rootview.findViewById(R.id.spEmployee);
        tvRouteDate = rootview.findViewById(R.id.tvRouteDate);
        tvNoRoute = rootview.findViewById(R.id.tvNoRoute);
        lvRoute = rootview.findViewById(R.id.lvRoute);
        Button btnShowRoute = rootview.findViewById(R.id.btnShowRoute);

        // Fills the label before any pick, so it shows today.
        showDate();
        // The dialog opens on the day currently held. Its month is zero-based like Calendar.MONTH,
        // so values pass both ways without adjustment.
        tvRouteDate.setOnClickListener(v -> new DatePickerDialog(getActivity(), (picker, year, month, dayOfMonth) -> {
            day.set(year, month, dayOfMonth);
            showDate();
        }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show());
        btnShowRoute.setOnClickListener(v -> {
            // The cast holds because the adapter is built from Employee objects. The result is
            // null while no list has loaded or the list is empty.
            Employee employee = (Employee) spEmployee.getSelectedItem();
            if (employee == null) {
                Toast.makeText(getActivity(), "Please select an employee..!", Toast.LENGTH_SHORT).show();
            } else {
                getRoute(employee);
            }
        });
        // Started last, after the listeners are set; the spinner stays empty until the reply
        // arrives.
        getEmployees();
        return rootview;
    }

    private void showDate() {
        // Day-first text for display only; getRoute formats the same Calendar year-first for the
        // server. Locale.ENGLISH keeps the digits independent of the device language.
        tvRouteDate.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(day.getTime()));
    }

    private void getEmployees() {
        MyRetrofit.getRetrofitAPI().getEmployeeList().enqueue(new Callback<BaseRetroResponse<ArrayList<Employee>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<Employee>>> call, Response<BaseRetroResponse<ArrayList<Employee>>> response) {
                // The fragment may be detached by the time the reply comes back, and getActivity
                // would then be null.
                if (!isAdded()) return;
                // Only a reply with a true status and a result fills the spinner. Anything else
                // shows a toast and leaves any earlier list in place.
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    // ArrayAdapter shows each Employee through its toString.
                    ArrayAdapter<Employee> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, response.body().getResult());
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spEmployee.setAdapter(adapter);
                } else {
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<Employee>>> call, Throwable t) {
                if (isAdded()) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getRoute(Employee employee) {
        // The server receives the date year-first, for example "yyyy-MM-dd" gives four-digit year,
        // month, day.
        final String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime());
        Map<String, String> params = new HashMap<>();
        params.put("userId", employee.getEmpId());
        params.put("date", date);
        MyRetrofit.getRetrofitAPI().getUserWiseLocationDetails(params).enqueue(new Callback<BaseRetroResponse<LocationRout>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<LocationRout>> call, Response<BaseRetroResponse<LocationRout>> response) {
                if (!isAdded()) return;
                // On a bad reply the list keeps the previous query's rows; only a toast signals
                // the failure.
                if (response.body() == null || !response.body().getStatus() || response.body().getResult() == null) {
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    return;
                }
                List<String> rows = new ArrayList<>();
                // Rows keep the order the server returns them in.
                for (LocationRout.Stop stop : response.body().getResult().getRoute()) {
                    // Each row puts time and type on the first line, then the address followed by
                    // "(lat, lng)".
                    String row = stop.getTime() + "  " + stop.getType() + "\n" + stop.getAddress()
                            + " (" + stop.getLatitude() + ", " + stop.getLongitude() + ")";
                    // The remark adds a third line only when it is present and not empty.
                    if (stop.getRemark() != null && !stop.getRemark().isEmpty()) row += "\n" + stop.getRemark();
                    rows.add(row);
                }
                lvRoute.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
                // The text is refreshed on every reply so it names the current employee and the
                // label's date. It is only shown when there are no rows.
                tvNoRoute.setText(getString(R.string.no_route_on, employee.getEmpName(), tvRouteDate.getText()));
                tvNoRoute.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<LocationRout>> call, Throwable t) {
                if (isAdded()) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
