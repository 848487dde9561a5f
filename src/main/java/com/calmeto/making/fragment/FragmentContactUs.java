/*
 * Reads the contact page HTML held by SharedPreferencesGlobal and renders it in a WebView; when
 * nothing is stored, the page stays blank.
 */
package com.calmeto.making.fragment;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.calmeto.R;
import com.calmeto.utils.SharedPreferencesGlobal;

/** Shows the organization's page that getOrganizationDetails saved. */
public class FragmentContactUs extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.xml_web_page, container, false);
        WebView wvPage = rootView.findViewById(R.id.wvPage);
        String page = SharedPreferencesGlobal.getInstance(getActivity()).getContactUsData();
        if (page != null) {
            // Encoding the HTML as Base64 and passing "base64" keeps loadData from treating
            // characters such as # or % as URL syntax.
            wvPage.loadData(Base64.encodeToString(page.getBytes(), Base64.NO_PADDING), "text/html", "base64");
        }
        return rootView;
    }
}
