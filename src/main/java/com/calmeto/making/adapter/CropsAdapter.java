/*
 * Lists crop schedules in a RecyclerView. Each row shows the crop name and a 120×120 picture that
 * Picasso loads from the crop_schedule folder under ClassGlobal.IMAGE_URL. A tap on a row is
 * passed out through OnCropClickListener as the row's adapter position, so the caller decides what
 * to do with it.
 */
package com.calmeto.making.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.model.CropSchedule;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CropsAdapter extends RecyclerView.Adapter<CropsAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<CropSchedule> list;

    private OnCropClickListener listener;

    public CropsAdapter(Context context, ArrayList<CropSchedule> list, OnCropClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_crops, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        CropSchedule cropSchedule = list.get(position);


        holder.txtCropName.setText(cropSchedule.getFldCropName());


        String completeImageUrl = ClassGlobal.IMAGE_URL + "crop_schedule/" + cropSchedule.getFldAttachment();

        // The progress view is hidden in both callbacks, so it goes away whether the picture loads
        // or the error drawable is shown. resize(120, 120) scales the bitmap to that pixel size
        // before display.
        Picasso.get()
                .load(completeImageUrl)
                .resize(120, 120)
                .error(context.getResources().getDrawable(R.drawable.no_image))
                .into(holder.imgCrop, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.progressView.setVisibility(View.GONE);
                    }
                });

    }

    @Override
    public int getItemCount() {
        // Requires a non-null list, as size() is called on it directly.
        return (list.size());
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imgCrop;
        TextView txtCropName;
        ProgressBar progressView;
        LinearLayout mainItem;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgCrop = itemView.findViewById(R.id.ivImgCrop);
            txtCropName = itemView.findViewById(R.id.txtCropName);
            progressView = itemView.findViewById(R.id.progressView);
            mainItem = itemView.findViewById(R.id.mainItem);


            // The click listener is attached once per holder, not on every bind, so it reports
            // whatever position the holder has at tap time. getAdapterPosition returns
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Callback for row taps. The position indexes the same list the adapter was given.
     */
    public interface OnCropClickListener {
        void onClick(int position);
    }


}
