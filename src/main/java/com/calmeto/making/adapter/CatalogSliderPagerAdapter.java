/*
 * Binds brochure entries into a RecyclerView and picks, per row, between an image card and a PDF
 * card from the file extension in the brochure name. Image entries are loaded with Picasso from
 * the brochure_image folder under ClassGlobal.IMAGE_URL. PDF entries show a thumbnail from
 * thumbnail_images and the file name. A tap on the PDF area opens a copy already stored in the
 * app's external documents directory, or else starts a DownloadTask for it. The tap path casts the
 * adapter's context to ActHome, so the adapter must be built with that activity.
 */
package com.calmeto.making.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.making.activity.ActHome;
import com.calmeto.model.BannerImages;
import com.calmeto.utils.DownloadTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class CatalogSliderPagerAdapter extends RecyclerView.Adapter<CatalogSliderPagerAdapter.MyViewHolder> {

    Context context;
    private ArrayList<BannerImages> list;
    LayoutInflater mLayoutInflater;

    public CatalogSliderPagerAdapter(Context context, ArrayList<BannerImages> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public CatalogSliderPagerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xml_brochers_images, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final String imgUrl = list.get(position).getFld_brochure_image();
        final String thumbnailUrl = list.get(position).getFld_thumbnail_image();
        try {
            // The extension test is a substring match, and the image check runs first, so a name
            // like "a.png.pdf" takes the image branch.
            if (imgUrl.contains(".jpg") || imgUrl.contains(".jpeg") || imgUrl.contains(".png")) {
                String completeImageUrl = ClassGlobal.IMAGE_URL + "brochure_image/" + imgUrl;

                if (completeImageUrl.trim().length() > 0) {
                    try {
                        // A recycled holder may have shown a PDF before, so both PDF views are
                        // hidden and both image views are shown explicitly.
                        holder.cvPdf.setVisibility(View.GONE);
                        holder.llpdf.setVisibility(View.GONE);
                        holder.cvImg.setVisibility(View.VISIBLE);
                        holder.imageView.setVisibility(View.VISIBLE);
                        Picasso.get().load(completeImageUrl).into(holder.imageView, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                // A failed load shows the bundled no-image picture in place of the
                                // brochure.
                                holder.imageView.setImageResource(R.mipmap.noimage);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.llpdf.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.setImageResource(R.mipmap.noimage);
                }

            } else if (imgUrl.trim().contains(".pdf")) {

                final String completeThumbnailUrl = ClassGlobal.IMAGE_URL + "thumbnail_images/" + thumbnailUrl;
                holder.cvImg.setVisibility(View.GONE);
                holder.cvPdf.setVisibility(View.VISIBLE);
                holder.llpdf.setVisibility(View.VISIBLE);
                holder.ivpdf.setVisibility(View.VISIBLE);
                // The PDF card's label is the raw stored brochure name, not the full URL.
                holder.tvPdfName.setText(list.get(position).getFld_brochure_image());
                try {
                    holder.ivpdf.setVisibility(View.VISIBLE);
                    holder.imageView.setVisibility(View.GONE);
                    Picasso.get().load(completeThumbnailUrl).fit().into(holder.ivpdf, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.ivpdf.setImageResource(R.mipmap.noimage);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener is set only in the PDF branch. It reads the list again at tap time,
                // using the position captured when the row was bound.
                holder.llpdf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String attach = list.get(position).getFld_brochure_image();
                        if (attach != null && attach.trim().length() > 0) {
                            String pdfurl = ClassGlobal.IMAGE_URL + "brochure_image/" + attach;
                            // fileName keeps the leading slash. For a URL ending in "/b.pdf" it is
                            // "/b.pdf", and that same string is appended to the directory path and
                            // passed to openPDF.
                            String fileName = pdfurl.substring(pdfurl.lastIndexOf('/'));
                            File pdfNew = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/" + ClassGlobal.DIRECTORY_NAME + "/" + fileName);
                            // A file already present under the app's documents directory is opened
                            // directly, and otherwise it is downloaded. In both cases
                            // ClassGlobal.AllowPermissions runs first.
                            if (pdfNew.exists()) {
                                ClassGlobal.AllowPermissions((ActHome) context);
                                ClassGlobal.openPDF(fileName, (ActHome) context);
                            } else {
                                ClassGlobal.AllowPermissions((ActHome) context);
                                new DownloadTask((ActHome) context, pdfurl);
                            }
                        }
                    }
                });

            }

        } catch (ActivityNotFoundException e) {
            // Only an ActivityNotFoundException thrown while binding becomes this toast. The tap
            // handler runs later, outside this try.
            Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return ((list != null) ? list.size() : 0);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, ivpdf;
        CardView cvPdf, cvImg;
        LinearLayout llpdf;
        TextView tvPdfName;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            ivpdf = itemView.findViewById(R.id.ivpdf);
            cvPdf = itemView.findViewById(R.id.cView);
            cvImg = itemView.findViewById(R.id.cvImg);
            llpdf = itemView.findViewById(R.id.llPdf);
            tvPdfName = itemView.findViewById(R.id.tvPdfName);

        }
    }

}
