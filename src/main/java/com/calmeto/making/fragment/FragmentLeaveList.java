/*
 * Shows the leaves assigned to the user in a RecyclerView. onCreateView reads user_id, sets a
 * linear layout manager and, only when online, calls getAssignedLeaveList. The callback builds an
 * AssignedLeaveAdapter from the result and shows the empty text when there is nothing to list.
 * Offline, no request is made, no adapter is set and the empty text keeps the visibility the
 * layout gave it.
 */
package com.calmeto.making.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.making.adapter.AssignedLeaveAdapter;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.Leave;
import com.calmeto.model.LeaveDetails;
import com.calmeto.utils.ClassConnectionDetector;
import com.calmeto.utils.MyRetrofit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The leaves assigned to the user (getAssignedLeaveList): per type, allotted and pending.
 */
public class FragmentLeaveList extends Fragment {

    View rootview;
    RecyclerView rvLeaveList;
    TextView tvNoLeaves;
    ClassConnectionDetector cd;
    /**
     * Empty when the preference is missing, and sent to the server as it is.
     */
    String user_id = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_leave_list, container, false);
        cd = new ClassConnectionDetector(getActivity());
        SharedPreferences pref = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE);
        user_id = pref.getString("user_id", "");
        rvLeaveList = rootview.findViewById(R.id.rvLeaveList);
        tvNoLeaves = rootview.findViewById(R.id.tvNoLeaves);
        // A RecyclerView lays out no items without a layout manager, so this must be set before
        // the adapter arrives.
        rvLeaveList.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (cd.isConnectingToInternet()) {
            getAssignedLeaveList();
        }
        return rootview;
    }

    private void getAssignedLeaveList() {
        final ProgressDialog progressDialog = ClassGlobal.showLoadingDialog(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        MyRetrofit.getRetrofitAPI().getAssignedLeaveList(map).enqueue(new Callback<BaseRetroResponse<ArrayList<Leave>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<Leave>>> call, Response<BaseRetroResponse<ArrayList<Leave>>> response) {
                progressDialog.dismiss();
                // The dialog is dismissed before the isAdded check so that it always closes; the
                // views are touched only while the fragment is attached.
                if (!isAdded()) return;
                ArrayList<LeaveDetails> leaves = new ArrayList<>();
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    leaves.addAll(response.body().getResult());
                } else if (response.body() == null) {
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
                // A new adapter is set on every response, even an empty one, so the list and the
                // empty text stay in step.
                rvLeaveList.setAdapter(new AssignedLeaveAdapter(getActivity(), leaves));
                tvNoLeaves.setVisibility(leaves.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<Leave>>> call, Throwable t) {
                // On failure the list and the empty text are left as they were, and only the toast
                // is shown.
                progressDialog.dismiss();
                if (isAdded())
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
