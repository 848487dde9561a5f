/*
 * Shows the stored user's assigned target, achievement, pending amount and percentage.
 * onCreateView binds the four text views, puts the user id into the params and calls load. load
 * sets the title and enqueues getEmployeeAchievement with a Figures callback. Figures checks the
 * reply and passes a non-null result to show, which formats the values through figures. The reply
 * checks live in Figures, so each subclass supplies only show.
 */
package com.calmeto.making.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calmeto.R;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.TargetAchievement;
import com.calmeto.utils.MyRetrofit;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The signed-in user's sales target against the orders placed (getEmployeeAchievement). */
public class FragmentTargetAchievement extends Fragment {

    TextView tvAssigned, tvAchieved, tvPending, tvPercentage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xml_orders_target, container, false);
        tvAssigned = view.findViewById(R.id.tvTargetAssigned);
        tvAchieved = view.findViewById(R.id.tvTargetAchieved);
        tvPending = view.findViewById(R.id.tvTargetPending);
        tvPercentage = view.findViewById(R.id.tvTargetPercentage);
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE).getString("user_id", ""));
        load(params);
        return view;
    }

    /** Titles the screen and asks for this screen's target. */
    void load(HashMap<String, String> params) {
        getActivity().setTitle("TARGET ACHIEVEMENT");
        MyRetrofit.getRetrofitAPI().getEmployeeAchievement(params).enqueue(new Figures<TargetAchievement>() {
            @Override
            void show(TargetAchievement t) {
                // Assigned and achieved arrive already labelled as strings, while pending and
                // percentage are passed as floats and labelled inside figures.
                figures("Target: " + t.getAssignedTarget(), "Achieved: " + t.getTotalAchievement(), t.getPendingTarget(), t.getPercentage());
            }
        });
    }

    void figures(String assigned, String achieved, float pending, float percentage) {
        tvAssigned.setText(assigned);
        tvAchieved.setText(achieved);
        // A float is printed in Java's default float form, so a pending value of 1250 shows as
        // "Pending: 1250.0".
        tvPending.setText("Pending: " + pending);
        // A percentage of 62.5 shows as "Achievement: 62.5 %".
        tvPercentage.setText("Achievement: " + percentage + " %");
    }

    /** A target answer: its figures are shown, else the server's message or the error message. */
    abstract class Figures<T> implements Callback<BaseRetroResponse<T>> {

        /**
         * This runs on the main thread only after the fragment is found to be attached and the
         * result is non-null.
         */
        abstract void show(T result);

        @Override
        public void onResponse(Call<BaseRetroResponse<T>> call, Response<BaseRetroResponse<T>> response) {
            // Toasts and getString need an attached fragment, so a late reply is dropped.
            if (!isAdded()) return;
            if (response.body() == null || !response.body().getStatus() || response.body().getResult() == null) {
                // When there is a body, any failure shows the server's own message, even with a
                // true status and a null result. Only a missing body shows the generic error
                // string.
                Toast.makeText(getActivity(), response.body() == null ? getString(R.string.error_message) : response.body().getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            show(response.body().getResult());
        }

        @Override
        public void onFailure(Call<BaseRetroResponse<T>> call, Throwable t) {
            if (isAdded()) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }
}
