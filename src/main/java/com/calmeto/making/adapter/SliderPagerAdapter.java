/*
 * Builds ViewPager pages from an array of product image file names. Each page loads
 * ClassGlobal.IMAGE_URL plus "products/" plus the name through Picasso. The progress view is
 * hidden when loading ends, and a failed load shows the noimage placeholder. Tapping an image adds
 * FragmentImageDisplayZoom with that URL to the host ActHome's content_frame, on the back stack.
 */
package com.calmeto.making.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.making.activity.ActHome;
import com.calmeto.making.fragment.FragmentImageDisplayZoom;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class SliderPagerAdapter extends PagerAdapter {

    /**
     * Overwritten by every instantiateItem call; the pager also creates neighbouring pages, so it
     * holds the most recently built page's name, not necessarily the visible one.
     */
    String strImageName = "";
    Context context;
    LayoutInflater mLayoutInflater;
    private String[] list;

    public SliderPagerAdapter(Context context, String[] list) {
        this.context = context;
        this.list = list;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check works because instantiateItem returns the page view itself as the key.
        return view == (LinearLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.xml_slider_images, container, false);
        final ImageView imageView = itemView.findViewById(R.id.imageView);
        final ProgressBar progressView = itemView.findViewById(R.id.progressView);
        strImageName = list[position];

        // Example: name "p1.jpg" loads from IMAGE_URL + "products/p1.jpg".
        String imgSrc = ClassGlobal.IMAGE_URL + "products/" + strImageName;
        if (imgSrc.trim().length() > 0) {

            try {
                imageView.setVisibility(View.VISIBLE);
                // The progress view stays visible until one of these callbacks hides it.
                Picasso.get().load(imgSrc).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure the placeholder replaces the empty image before the progress
                        // view is hidden.
                        imageView.setImageResource(R.mipmap.noimage);
                        progressView.setVisibility(View.GONE);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.noimage);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // Reads list[position] rather than strImageName, since that field may have been
                // overwritten by later pages.
                data.putString("imagePath", ClassGlobal.IMAGE_URL + "products/" + list[position]);
                FragmentImageDisplayZoom displayZoom = new FragmentImageDisplayZoom();
                displayZoom.setArguments(data);
                // Requires the adapter's context to be an ActHome; any other context fails this
                // cast when the image is tapped.
                FragmentManager fragmentManager = ((ActHome) context).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // add rather than replace keeps the current content under the zoom view, and the
                // back stack entry lets Back remove just the zoom fragment.
                fragmentTransaction.add(R.id.content_frame, displayZoom);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });


        // The page must be attached to the container here before it is returned as the key.
        container.addView(itemView);
        return itemView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem attached for this position.
        container.removeView((LinearLayout) object);
    }
}
