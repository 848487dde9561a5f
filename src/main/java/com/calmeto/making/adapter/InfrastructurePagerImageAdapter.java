/*
 * Supplies ViewPager pages, one per infrastructure image, each inflated from xml_slider_images.
 * Each page shows a progress bar until Picasso finishes loading the picture from the
 * infrastructure folder under ClassGlobal.IMAGE_URL. instantiateItem adds the page to the
 * container and returns the view itself as the page key. isViewFromObject compares that key by
 * identity, and destroyItem removes it.
 */
package com.calmeto.making.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.model.Infrastructure;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class InfrastructurePagerImageAdapter extends PagerAdapter {

    Context context;
    private ArrayList<Infrastructure.Image> list;
    LayoutInflater mLayoutInflater;

    public InfrastructurePagerImageAdapter(Context context, ArrayList<Infrastructure.Image> list) {
        this.context = context;
        this.list = list;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the page layout's root to be a LinearLayout, matching the object that
        // instantiateItem returns.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = mLayoutInflater.inflate(R.layout.xml_slider_images, container, false);
        ImageView imageView;
        ProgressBar progressView;

        imageView = itemView.findViewById(R.id.imageView);
        progressView = itemView.findViewById(R.id.progressView);


        String  completeUrl = ClassGlobal.IMAGE_URL + "infrastructure/" + list.get(position).getFldInfrastructurePath();
        if (completeUrl.trim().length() > 0) {
            try {
                progressView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);

                Picasso.get().load(completeUrl).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure the spinner is hidden and the no-image picture is shown in
                        // place of the photo.
                        progressView.setVisibility(View.GONE);
                        imageView.setImageResource(R.mipmap.noimage);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.noimage);
        }

        // The page must be added to the container here, because the pager only keeps the returned
        // object.
        container.addView(itemView);

        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view added in instantiateItem, again assuming a LinearLayout root.
        container.removeView((LinearLayout) object);
    }
}
