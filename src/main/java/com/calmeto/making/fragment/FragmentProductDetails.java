/*
 * Shows one product's detail screen: the background colour and image come from the shared list
 * entry chosen by the "position" argument. If the device is online, it then fetches the product's
 * language versions by "productId" through Retrofit. The language versions fill a horizontal list
 * whose taps call onClick, and each tap swaps the name and the HTML description in the WebView.
 * The list and the arguments must be set before onCreateView, because init reads both straight
 * away. Both network callbacks return early when the fragment is no longer attached.
 */
package com.calmeto.making.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.making.adapter.LanguageAdapter;
import com.calmeto.making.adapter.SliderPagerAdapter;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.ProductDetails;
import com.calmeto.model.ProductLanguage;
import com.calmeto.utils.ClassConnectionDetector;
import com.calmeto.utils.MyRetrofit;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Response;

public class FragmentProductDetails extends Fragment implements LanguageAdapter.onLanguageClickListener {
    View rootView;
    ClassConnectionDetector cd;
    /**
     * Static and shared across instances; init overwrites it each time.
     */
    public static String PACKAGE_NAME;
    public SliderPagerAdapter sliderPagerAdapter;
    String img_path, productName, productContent, productImage;
    Context context;
    int page = 0;
    Timer timer;
    String strProductId = "";
    ProgressBar detailsImgProgressBar;
    TextView tvProductName;
    /**
     * Null until a successful response. Only onResponse assigns it, and the adapter that calls
     * onClick exists only after that.
     */
    private ArrayList<ProductLanguage> listProductLanguage;
    FrameLayout flProductDetails;
    int selectedAdapterPosition;
    ImageView ivProductImg;
    ViewPager viewPagerImages;
    CirclePageIndicator circlePagerIndicator;
    ArrayList<ProductDetails> MyArrList_product_details = new ArrayList<>();
    WebView webProductDescription;
    RecyclerView rvLanguage;
    LanguageAdapter languageAdapter;

    /**
     * Call this before onCreateView. init indexes it with the "position" argument, so that index
     * must be inside the list.
     */
    public void setMyArrList_product_details(ArrayList<ProductDetails> MyArrList_product_details) {
        this.MyArrList_product_details = MyArrList_product_details;
    }

    public FragmentProductDetails() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_product_details, container, false);
        init();
        return rootView;
    }

    private void init() {
        getActivity().setTitle("PRODUCTS DETAIL");
        Bundle bundle = getArguments();
        if (bundle != null) strProductId = bundle.getString("productId");
        // getInt returns 0 for a missing key, so with no "position" argument the first product is
        // shown.
        selectedAdapterPosition = bundle != null ? bundle.getInt("position") : 0;
        cd = new ClassConnectionDetector(getActivity());
        webProductDescription = rootView.findViewById(R.id.webProductDescription);
        rvLanguage = rootView.findViewById(R.id.rvLanguage);
        tvProductName = rootView.findViewById(R.id.tvProductName);
        ivProductImg = rootView.findViewById(R.id.ivProductImg);
        flProductDetails = rootView.findViewById(R.id.flProductDetails);
        detailsImgProgressBar = rootView.findViewById(R.id.detailsImgProgressBar);

        // The image path comes from the list entry, so the list and the index must agree with the
        // tapped row.
        productImage = MyArrList_product_details.get(selectedAdapterPosition).getFld_product_path();
        MyArrList_product_details.get(selectedAdapterPosition).getFld_product_path();
        PACKAGE_NAME = getActivity().getPackageName();
        // Same colour rule as the rows in FragmentProduct: only the "com.calmeto" package uses
        // the product's own colour.
        if (PACKAGE_NAME.equals("com.calmeto")) {
            if (MyArrList_product_details.get(selectedAdapterPosition).getFld_for_list_color() != null) {
                String strProductColor = "#298CCC";
                // An empty or "0" colour means the default blue; otherwise the stored text goes to
                // Color.parseColor, and text it cannot parse is caught below, leaving the layout's
                // own background.
                strProductColor = MyArrList_product_details.get(selectedAdapterPosition).getFld_for_list_color().equals("") || MyArrList_product_details.get(selectedAdapterPosition).getFld_for_list_color().equals("0") ?
                        "#298CCC" : MyArrList_product_details.get(selectedAdapterPosition).getFld_for_list_color();

                try {
                    if (strProductColor != null) {
                        flProductDetails.setBackgroundColor(Color.parseColor(strProductColor.trim()));
                    } else {
                        flProductDetails.setBackgroundColor(Color.parseColor("#079457"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                flProductDetails.setBackgroundColor(Color.parseColor("#298CCC"));
            }
        } else {
            flProductDetails.setBackgroundColor(Color.parseColor("#079457"));
        }

        // Encodes spaces for the URL, for example "a b.jpg" becomes "a%20b.jpg".
        productImage = productImage.replaceAll(" ", "%20");
        // When offline, no request is made, so the name and description keep the layout's defaults
        // while the colour and image still load.
        if (cd.isConnectingToInternet()) {
            getProductDetailsByProductId();
        }

        String product_img_path = ClassGlobal.IMAGE_URL + "products/" + productImage;
        if (product_img_path.trim().length() > 0) {
            try {
                ivProductImg.setVisibility(View.VISIBLE);
                // The image load runs regardless of the network check above. Picasso's onError
                // then swaps in the placeholder and hides the spinner.
                Picasso.get().load(product_img_path).into(ivProductImg, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        detailsImgProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        ivProductImg.setImageResource(R.mipmap.noimage);
                        detailsImgProgressBar.setVisibility(View.GONE);

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ivProductImg.setVisibility(View.VISIBLE);
            ivProductImg.setImageResource(R.mipmap.noimage);
        }
    }

    public void pageSwitcher(int seconds) {
        timer = new Timer(); // At this line a new Thread will be created
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    private void getProductDetailsByProductId() {
        // A non-cancelable dialog blocks input until the request ends. Each exit path below
        // dismisses it first.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("productId", strProductId);
        try {
            MyRetrofit.getRetrofitAPI().getProductDetailsByProductId(params).enqueue(new retrofit2.Callback<BaseRetroResponse<ArrayList<ProductLanguage>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<ProductLanguage>>> call, Response<BaseRetroResponse<ArrayList<ProductLanguage>>> response) {
                    dialog.dismiss();
                    // Once the user has left, getActivity() can be null, so nothing on the screen
                    // is touched after detach.
                    if (!isAdded()) return;
                    // Only HTTP 200 is read. Any other code shows the HTTP status message, and the
                    // user stays on this screen.
                    if (response.code() == 200) {
                        BaseRetroResponse<ArrayList<ProductLanguage>> baseRetroResponse = response.body();
                        if (baseRetroResponse.getStatus()) {
                            listProductLanguage = baseRetroResponse.getResult();

                            // A null or empty language list closes the screen, because there is no
                            // name or description to show.
                            if (listProductLanguage != null && listProductLanguage.size() > 0) {
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                                        LinearLayoutManager.HORIZONTAL, false);
                                rvLanguage.setLayoutManager(layoutManager);
                                // Passing this fragment as the listener routes language taps to
                                // onClick with the tapped index.
                                languageAdapter = new LanguageAdapter(getActivity(), listProductLanguage, FragmentProductDetails.this);
                                rvLanguage.setAdapter(languageAdapter);
                                languageAdapter.notifyDataSetChanged();
                                // The first language version is shown by default until the user
                                // picks another.
                                tvProductName.setText(listProductLanguage.get(0).getProductName());
                                productContent = listProductLanguage.get(0).getProductDescription();
                                if (productContent != null && !productContent.isEmpty()) {
                                    // Base64 content passed to loadData with "base64" encoding
                                    // avoids having to percent-escape characters such as '#' and
                                    // '%' in the HTML.
                                    String encodedHtml = Base64.encodeToString(productContent.getBytes(),
                                            Base64.NO_PADDING);
                                    webProductDescription.loadData(encodedHtml, "text/html", "base64");

                                }
                            } else {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Toast.makeText(getActivity(), "No Records Found", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // A false status closes the screen and shows the server's own message
                            // text.
                            getActivity().getSupportFragmentManager().popBackStack();
                            Toast.makeText(getActivity(), baseRetroResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            Log.i("ERROR:", baseRetroResponse.getMessage());

                        }

                    } else {
                        Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                        Log.i("ERROR:", response.message());
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<ProductLanguage>>> call, Throwable t) {
                    dialog.dismiss();
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building or queuing the call, before any callback
            // can run.
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(int position) {
        tvProductName.setText(listProductLanguage.get(position).getProductName());
        productContent = listProductLanguage.get(position).getProductDescription();
        if (productContent != null && !productContent.isEmpty()) {
            String encodedHtml = Base64.encodeToString(productContent.getBytes(),
                    Base64.NO_PADDING);
            webProductDescription.loadData(encodedHtml, "text/html", "base64");

        }
    }
}
