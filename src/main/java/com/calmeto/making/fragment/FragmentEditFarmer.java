/*
 * Shows the farmers registered by the signed-in user as text rows and routes to two other screens.
 * onCreateView wires up the list, the add button and the item click, then loads the farmers only
 * if a connection is reported. getFarmers refills two parallel lists: farmerList holds the models
 * and farmerRows their display text. The adapter shows farmerRows, and a tap uses its position to
 * pick the model from farmerList.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.model.FarmerDetails;
import com.calmeto.model.GlobalRetroResponse;
import com.calmeto.utils.ClassConnectionDetector;
import com.calmeto.utils.MyRetrofit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the farmers the signed-in user has registered (getFarmerDetails). "Add Farmer" opens the
 * registration form; tapping a farmer opens the remark form for that farmer.
 */
public class FragmentEditFarmer extends Fragment {

    View rootview;
    ListView lvFarmers;
    TextView tvNoFarmers;
    Button btnAddFarmer;
    ClassConnectionDetector cd;
    String user_id = "";
    ArrayList<FarmerDetails> farmerList = new ArrayList<>();
    /**
     * Holds the display text for farmerList, index for index. It must be changed together with
     * farmerList, and the adapter notified afterwards.
     */
    ArrayList<String> farmerRows = new ArrayList<>();
    /**
     * Built over farmerRows itself, so changes to that list appear after notifyDataSetChanged.
     */
    ArrayAdapter<String> farmerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_edit_farmer, container, false);
        getActivity().setTitle("FARMER DETAILS");
        cd = new ClassConnectionDetector(getActivity());
        SharedPreferences pref = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE);
        // Holds an empty string when no id is stored; getFarmers sends it as user_id.
        user_id = pref.getString("user_id", "");

        lvFarmers = rootview.findViewById(R.id.lvFarmers);
        tvNoFarmers = rootview.findViewById(R.id.tvNoFarmers);
        btnAddFarmer = rootview.findViewById(R.id.btnAddFarmer);
        farmerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, farmerRows);
        lvFarmers.setAdapter(farmerAdapter);

        btnAddFarmer.setOnClickListener(v -> open(new FragmentFarmerRegistration()));
        lvFarmers.setOnItemClickListener((parent, view, position, id) -> {
            // Relies on farmerList and farmerRows sharing indexes, since the tapped row comes from
            // farmerRows.
            FarmerDetails farmer = farmerList.get(position);
            Bundle bundle = new Bundle();
            // The remark form receives the farmer's id and name as arguments under these keys.
            bundle.putString("farmer_id", farmer.getFld_farmer_id());
            bundle.putString("farmer_name", farmer.getFld_farmer_name());
            Fragment fragment = new FragmentAddRemarkFarmer();
            fragment.setArguments(bundle);
            open(fragment);
        });

        // When offline, only a toast is shown and no fetch is made, so the list stays empty.
        if (cd.isConnectingToInternet()) {
            getFarmers();
        } else {
            Toast.makeText(getActivity(), "Please check your internet connection..!", Toast.LENGTH_SHORT).show();
        }
        return rootview;
    }

    /** Opens a farmer screen above this list; Back comes back here. */
    private void open(Fragment fragment) {
        // The new screen slides in from the left, and it slides out to the right when Back pops
        // it. addToBackStack is what lets Back return to this list.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_left, 0, 0, R.animator.slide_out_right)
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void getFarmers() {
        final ProgressDialog progressDialog = ClassGlobal.showLoadingDialog(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        MyRetrofit.getRetrofitAPI().getFarmerList(map).enqueue(new Callback<GlobalRetroResponse<FarmerDetails>>() {
            @Override
            public void onResponse(Call<GlobalRetroResponse<FarmerDetails>> call, Response<GlobalRetroResponse<FarmerDetails>> response) {
                // Dismissed before the attachment check, so the loading dialog closes even if the
                // fragment has gone.
                progressDialog.dismiss();
                if (!isAdded()) return;
                // Both lists are cleared together, so a reload keeps them aligned and free of
                // duplicates.
                farmerList.clear();
                farmerRows.clear();
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    farmerList.addAll(response.body().getResult());
                    for (FarmerDetails farmer : farmerList) {
                        // The first line of a row holds the name with the mobile in brackets, and
                        // the second holds village, taluka and district. A third Remark line is
                        // added only when the last remark is non-empty.
                        String row = farmer.getFld_farmer_name() + " (" + farmer.getFld_farmer_mobile() + ")\n"
                                + farmer.getFld_village() + ", " + farmer.getFld_taluka() + ", " + farmer.getFld_district();
                        if (farmer.getFld_last_remark() != null && !farmer.getFld_last_remark().isEmpty())
                            row += "\nRemark: " + farmer.getFld_last_remark();
                        farmerRows.add(row);
                    }
                } else if (response.body() == null) {
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
                farmerAdapter.notifyDataSetChanged();
                // The empty message follows farmerList, which is empty after a failed or
                // false-status reply.
                tvNoFarmers.setVisibility(farmerList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<GlobalRetroResponse<FarmerDetails>> call, Throwable t) {
                progressDialog.dismiss();
                if (isAdded())
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
