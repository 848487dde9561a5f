/*
 * Loads the schemes for the stored user id and lists them. onCreateView inflates the layout, gives
 * the RecyclerView a vertical linear layout and starts getSchemes. getSchemes shows a progress
 * dialog that the user cannot cancel, then posts the user id. A successful, non-empty answer is
 * handed to SchemeAdapter; every other outcome, including a network failure, ends in a toast, and
 * the dialog is dismissed in both callbacks.
 */
package com.calmeto.making.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.R;
import com.calmeto.making.adapter.SchemeAdapter;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.Scheme;
import com.calmeto.utils.MyRetrofit;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The schemes that apply to the signed-in user (getSchemes). */
public class FragmentSchemes extends Fragment {

    /**
     * No adapter is set until a load succeeds, so the list stays empty after a failed or empty
     * answer.
     */
    private RecyclerView rvSchemes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.xml_schemes, container, false);
        rvSchemes = rootView.findViewById(R.id.rvSchemes);
        rvSchemes.setLayoutManager(new LinearLayoutManager(getActivity()));
        getSchemes();
        return rootView;
    }

    private void getSchemes() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        HashMap<String, String> map = new HashMap<>();
        // The user id is read from the app's shared preferences; when none is stored, an empty
        // string is sent.
        map.put("userId", getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE).getString("user_id", ""));
        MyRetrofit.getRetrofitAPI().getSchemes(map).enqueue(new Callback<BaseRetroResponse<ArrayList<Scheme>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<Scheme>>> call, Response<BaseRetroResponse<ArrayList<Scheme>>> response) {
                dialog.dismiss();
                // The reply can arrive after the fragment has left its activity, and the adapter
                // and toast both need that context. The dialog is dismissed first so it never
                // stays on screen.
                if (getActivity() == null) return;
                // Four checks must all pass: a body, a true status, a non-null result and at least
                // one row. A null body, a false status, a null list or an empty list all lead to
                // the toast.
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null
                        && response.body().getResult().size() > 0) {
                    rvSchemes.setAdapter(new SchemeAdapter(response.body().getResult(), getActivity()));
                } else {
                    Toast.makeText(getActivity(), "No Schemes Found.!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<Scheme>>> call, Throwable t) {
                dialog.dismiss();
                if (getActivity() != null) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
