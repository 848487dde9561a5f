/*
 * Loads every crop that has a schedule into a two-column grid once the view is created, keeping
 * the list for click handling. Tapping a crop opens a full-screen dialog with its name, its
 * description and one image per schedule step, sorted by sequence number. cropList links the two:
 * the adapter is built over it, and onClick indexes it by the position the adapter reports.
 */
package com.calmeto.making.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.making.adapter.CropsAdapter;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.CropSchedule;
import com.calmeto.model.CropScheduleDetails;
import com.calmeto.utils.MyRetrofit;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The crops with a schedule (getCropsSchedule); a tapped crop shows its schedule's images in sequence order. */
public class FragmentCrops extends Fragment implements CropsAdapter.OnCropClickListener {

    private RecyclerView rvCrops;
    /**
     * Replaced by the reply's list only when that list holds at least one crop; until then it is
     * empty and onClick ignores every position.
     */
    private ArrayList<CropSchedule> cropList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.xml_crops, container, false);
        rvCrops = rootView.findViewById(R.id.rvCrops);
        rvCrops.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        getCropsSchedule();
        return rootView;
    }

    private void getCropsSchedule() {
        // The dialog cannot be cancelled, so the screen stays blocked until one of the two
        // callbacks dismisses it.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        MyRetrofit.getRetrofitAPI().getCropsSchedule(new HashMap<>()).enqueue(new Callback<BaseRetroResponse<ArrayList<CropSchedule>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<CropSchedule>>> call, Response<BaseRetroResponse<ArrayList<CropSchedule>>> response) {
                // Dismissed before the activity check, so the dialog closes even when the fragment
                // has gone.
                dialog.dismiss();
                if (getActivity() == null) return;
                // A false status, a null result and an empty list all end in the same "No Crops
                // Found" toast.
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null
                        && response.body().getResult().size() > 0) {
                    cropList = response.body().getResult();
                    rvCrops.setAdapter(new CropsAdapter(getActivity(), cropList, FragmentCrops.this));
                } else {
                    Toast.makeText(getActivity(), "No Crops Found.!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<CropSchedule>>> call, Throwable t) {
                dialog.dismiss();
                if (getActivity() != null) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(int position) {
        // Positions outside cropList are ignored.
        if (position < 0 || position >= cropList.size()) return;
        CropSchedule crop = cropList.get(position);
        List<CropScheduleDetails> steps = new ArrayList<>();
        // Steps are copied so that sorting does not reorder the crop's own details list, and a
        // null details list counts as no steps. Each sequence number must parse as an integer
        // after trimming, or the sort below throws NumberFormatException.
        if (crop.getDetails() != null) steps.addAll(crop.getDetails());
        if (steps.isEmpty()) {
            Toast.makeText(getActivity(), "No Schedule Found.!", Toast.LENGTH_SHORT).show();
            return;
        }
        // fld_sequence_no is text: compared as numbers, so step 10 follows step 9.
        Collections.sort(steps, (a, b) -> Integer.compare(Integer.parseInt(a.getFldSequenceNo().trim()), Integer.parseInt(b.getFldSequenceNo().trim())));

        // Uses a full-screen light theme without a title bar; the layout supplies its own name and
        // description views.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_crop_schedule);
        ((TextView) dialog.findViewById(R.id.tvCropName)).setText(crop.getFldCropName());
        ((TextView) dialog.findViewById(R.id.tvDescription)).setText(crop.getFldDescription());
        LinearLayout llSchedule = dialog.findViewById(R.id.llSchedule);
        // Images are added in sorted order, so the vertical list reads from the first step to the
        // last.
        for (CropScheduleDetails step : steps) {
            ImageView ivStep = new ImageView(getActivity());
            ivStep.setAdjustViewBounds(true);
            // Gives screen readers the step number, since the images carry no caption.
            ivStep.setContentDescription("Step " + step.getFldSequenceNo());
            llSchedule.addView(ivStep, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Each image URL is IMAGE_URL, then "crop_schedule/", then the step's file name.
            // Picasso loads it asynchronously and shows the noimage placeholder if the load fails.
            Picasso.get().load(ClassGlobal.IMAGE_URL + "crop_schedule/" + step.getFldCropScheduleDetailImageName())
                    .error(R.mipmap.noimage).into(ivStep);
        }
        dialog.show();
    }
}
