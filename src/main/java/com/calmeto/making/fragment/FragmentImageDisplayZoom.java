/*
 * Shows one image from the imagePath argument over the whole screen by inflating the same layout
 * as FragmentFullScreenViewImage and calling its showImage. Both screens therefore load the image,
 * hide the progress bar and fall back to the placeholder in the same way.
 */
package com.calmeto.making.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calmeto.R;

/** Shows one product image (argument "imagePath", a full URL) over the whole screen. */
public class FragmentImageDisplayZoom extends Fragment {

    public FragmentImageDisplayZoom() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.xml_full_screen_image, container, false);
        FragmentFullScreenViewImage.showImage(rootView, getArguments() != null ? getArguments().getString("imagePath") : null);
        return rootView;
    }
}
