/*
 * Binds a list of Scheme records to rows showing a remark, the outlet the scheme applies to and an
 * image. The image is loaded by Picasso from ClassGlobal.IMAGE_URL plus "Scheme/" plus the
 * record's file name. A progress bar shows until Picasso reports success or failure. A blank file
 * name or a failed load shows the noimage placeholder.
 */
package com.calmeto.making.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.model.Scheme;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SchemeAdapter extends RecyclerView.Adapter<SchemeAdapter.MyViewHolder> {

    private ArrayList<Scheme> list;
    private Context context;

    public SchemeAdapter(ArrayList<Scheme> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_schemes, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Scheme model = list.get(position);
        String strPath = model.getFldImage();
        holder.tvDescription.setText(model.getFldRemark());
        String outlet = model.getFldOutletName();
        // A null or empty outlet name shows "All".
        if (outlet != null && outlet.length() > 0){
            holder.tvSchemeFor.setText(outlet);
        }else {
            holder.tvSchemeFor.setText("All");
        }



        // Trimming treats a whitespace-only file name like an empty one, so "  " goes to the
        // placeholder branch.
        if (strPath.trim().length() > 0) {
            // Example: file name "offer.png" loads from IMAGE_URL + "Scheme/offer.png".
            String imgSrc = ClassGlobal.IMAGE_URL + "Scheme/" + strPath;
            try {
                // The progress bar is shown before loading starts; each Picasso callback hides it
                // again.
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.imgScheme.setVisibility(View.VISIBLE);
                Picasso.get().load(imgSrc).into(holder.imgScheme, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.progressBar.setVisibility(View.GONE);
                        // A failed download leaves the placeholder image instead of an empty view.
                        holder.imgScheme.setImageResource(R.mipmap.noimage);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Visibility is set in this branch too because a recycled holder may still have state
            // from an earlier binding.
            holder.imgScheme.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.imgScheme.setImageResource(R.mipmap.noimage);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return list != null ? list.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        private TextView tvSchemeName, tvDescription, tvSchemeFor;
        private ImageView imgScheme;
        private ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            imgScheme = view.findViewById(R.id.imgSchemes);
            tvSchemeName = view.findViewById(R.id.tvSchemeName);
            tvDescription = view.findViewById(R.id.tvDescription);
            tvSchemeFor = view.findViewById(R.id.tvSchemeFor);
            progressBar = view.findViewById(R.id.progressView);
        }
    }
}
