/*
 * Shows one image full screen from the imagePath argument. onCreateView inflates the full-screen
 * layout and hands it to the package-level showImage, which FragmentImageDisplayZoom also calls
 * with the same layout.
 */
package com.calmeto.making.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.calmeto.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/** Shows one gallery image (argument "imagePath", a full URL) over the whole screen. */
public class FragmentFullScreenViewImage extends Fragment {

    /**
     * The empty public constructor lets the framework recreate the fragment; the path comes only
     * from the arguments.
     */
    public FragmentFullScreenViewImage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.xml_full_screen_image, container, false);
        showImage(rootView, getArguments() != null ? getArguments().getString("imagePath") : null);
        return rootView;
    }

    /** Loads the URL into the screen's image view, the placeholder when it fails. */
    static void showImage(View rootView, String imagePath) {
        ImageView imageView = rootView.findViewById(R.id.ivFullScreenImage);
        ProgressBar progressBar = rootView.findViewById(R.id.pbFullScreenImage);
        // A null, empty or blank path skips Picasso, hides the progress bar and shows the noimage
        // placeholder at once.
        if (imagePath == null || imagePath.trim().isEmpty()) {
            progressBar.setVisibility(View.GONE);
            imageView.setImageResource(R.mipmap.noimage);
            return;
        }
        // Spaces become %20 so that a path containing them still loads; no other character is
        // encoded. The progress bar hides on both outcomes, and a failed load falls back to the
        // placeholder.
        Picasso.get().load(imagePath.replace(" ", "%20")).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                progressBar.setVisibility(View.GONE);
                imageView.setImageResource(R.mipmap.noimage);
            }
        });
    }
}
