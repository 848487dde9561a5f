/*
 * Fetches farmer testimonials and lists each one's name, village and text. onCreateView gives the
 * RecyclerView a vertical layout and calls getFarmerTestimonial, which shows a progress dialog and
 * enqueues a request that takes no parameters. A successful, non-empty reply gets a
 * TestimonialAdapter; any other outcome shows a toast. The nested adapter inflates one list item
 * per row and binds it through a Holder that looks up its three views once.
 */
package com.calmeto.making.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.R;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.Testimonial;
import com.calmeto.utils.MyRetrofit;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** What farmers say (getFarmerTestimonial): name, village and their words. */
public class FragmentTestimonial extends Fragment {

    private RecyclerView rvTestimonial;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.xml_testimonial, container, false);
        rvTestimonial = rootView.findViewById(R.id.rvTestimonial);
        rvTestimonial.setLayoutManager(new LinearLayoutManager(getActivity()));
        getFarmerTestimonial();
        return rootView;
    }

    private void getFarmerTestimonial() {
        // The user cannot cancel the dialog, so it stays until one of the two callbacks dismisses
        // it.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        MyRetrofit.getRetrofitAPI().getFarmerTestimonial().enqueue(new Callback<BaseRetroResponse<ArrayList<Testimonial>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<Testimonial>>> call, Response<BaseRetroResponse<ArrayList<Testimonial>>> response) {
                dialog.dismiss();
                // After the dialog is closed, a reply that arrives once the fragment has no
                // activity is dropped, because the adapter and toast both need a context.
                if (getActivity() == null) return;
                // A null body, a false status, or a null or empty list all show the "No
                // Testimonials Found" toast instead of an empty list.
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null
                        && response.body().getResult().size() > 0) {
                    // The adapter holds no reference to the fragment because it is static. It
                    // keeps the list it is given and never copies or changes it.
                    rvTestimonial.setAdapter(new TestimonialAdapter(response.body().getResult()));
                } else {
                    Toast.makeText(getActivity(), "No Testimonials Found.!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<Testimonial>>> call, Throwable t) {
                dialog.dismiss();
                if (getActivity() != null) Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    static class TestimonialAdapter extends RecyclerView.Adapter<TestimonialAdapter.Holder> {
        private final ArrayList<Testimonial> list;

        TestimonialAdapter(ArrayList<Testimonial> list) {
            this.list = list;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The third argument, attachToRoot, is false because the RecyclerView adds the item
            // view itself.
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_testimonial, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // position runs from 0 to getItemCount() - 1, so it always indexes a valid element of
            // list.
            Testimonial testimonial = list.get(position);
            holder.tvFarmerName.setText(testimonial.getFldFarmerName());
            holder.tvVillage.setText(testimonial.getFldVillage());
            holder.tvTestimonial.setText(testimonial.getFldTestimonial());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            final TextView tvFarmerName, tvVillage, tvTestimonial;

            /**
             * The three views are found once per holder and reused each time the row is recycled
             * and bound again.
             */
            Holder(View view) {
                super(view);
                tvFarmerName = view.findViewById(R.id.tvFarmerName);
                tvVillage = view.findViewById(R.id.tvVillage);
                tvTestimonial = view.findViewById(R.id.tvTestimonial);
            }
        }
    }
}
