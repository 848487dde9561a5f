/*
 * Fetches banner images through a Retrofit call when the view is created and shows them in a
 * vertically laid-out RecyclerView through CatalogSliderPagerAdapter. onCreateView inflates the
 * layout, init looks up the views and sets a layout manager, and then getBannerImages shows a
 * blocking dialog and queues the request. The callback replaces the banner list and installs a new
 * adapter when the result is not empty; otherwise it shows a toast. pageSwitcher starts a Timer
 * whose RemindTask moves a page counter through viewPager on the UI thread and restarts itself
 * after passing the end.
 */
package com.calmeto.making.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calmeto.R;
import com.calmeto.making.adapter.CatalogSliderPagerAdapter;
import com.calmeto.model.BannerImages;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.Gallery;
import com.calmeto.utils.MyRetrofit;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentCatlog extends Fragment {
    View rootview;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;
    RecyclerView recyclerView;
    ViewPager viewPager;
    CirclePageIndicator circlePagerIndicator;
    Timer timer;
    ArrayList<Gallery> galleryArrayList = new ArrayList<>();
    private ProgressDialog dialog;
    /**
     * Replaced by the result list on each successful response. RemindTask reads its size to decide
     * when to wrap around.
     */
    private ArrayList<BannerImages> bannerImages = new ArrayList<>();
    public CatalogSliderPagerAdapter sliderPagerAdapter;
    /**
     * The next page index that RemindTask passes to setCurrentItem; it is reset to 0 when the
     * timer restarts.
     */
    int page = 0;
   
    public FragmentCatlog() {
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_catlog, container, false);
        init();
        getBannerImages();
        return rootview;
    }

    /**
     * Must run after rootview is inflated; onCreateView calls it before getBannerImages.
     */
    public void init() {
        ivFragmentHeader = rootview.findViewById(R.id.ivFragmentHeader);
        tvHeaderText =  rootview.findViewById(R.id.tvHeaderText);
        recyclerView =  rootview.findViewById(R.id.rvCatalog);
        galleryArrayList = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(sliderPagerAdapter);
    }

    public void getBannerImages() {
       
        // This local dialog, not the field with the same name, is the one the callbacks dismiss.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        try {

            HashMap<String, String> map = new HashMap<>();
            // The request is sent with an empty parameter map. enqueue runs the call
            // asynchronously, and Retrofit on Android delivers the callbacks on the main thread.
            MyRetrofit.getRetrofitAPI().getBannerImages(map).enqueue(new Callback<BaseRetroResponse<ArrayList<BannerImages>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<BannerImages>>> call, Response<BaseRetroResponse<ArrayList<BannerImages>>> response) {
                    dialog.dismiss();
                    // Skips all view and Toast work once the fragment is detached, when
                    // getActivity would be null.
                    if (!isAdded()) return;
                    try {
                        // The old list is cleared first and then dropped when the result is
                        // assigned. If getResult returns null, size() throws, and the catch below
                        // shows the generic error.
                        bannerImages.clear();
                        // A null body or a false status both lead to the "not found" branch.
                        if (response.body() != null && response.body().getStatus()) {
                            bannerImages = response.body().getResult();
                            if (bannerImages.size() > 0) {

                                // A new adapter is built and attached for every successful,
                                // non-empty response.
                                sliderPagerAdapter = new CatalogSliderPagerAdapter(getActivity(),bannerImages);
                                recyclerView.setAdapter(sliderPagerAdapter);
                            } else {
                                Toast.makeText(getActivity(), "No Banner Images found.!", Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            // Refreshes an adapter from an earlier load after the list was cleared
                            // above.
                            if (sliderPagerAdapter != null) {
                                sliderPagerAdapter.notifyDataSetChanged();
                            }
                            Toast.makeText(getActivity(), "No Banner Images found.!", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<BannerImages>>> call, Throwable t) {
                    dialog.dismiss();
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            dialog.dismiss();
            e.printStackTrace();

            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The first run starts without delay, and later runs come every seconds * 1000 ms; for
     * example, pageSwitcher(3) fires every 3000 ms.
     */
    public void pageSwitcher(int seconds) {
        timer = new Timer(); // At this line a new Thread will be created
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000); // period in milliseconds
    }

    class RemindTask extends TimerTask {

        @Override
        public void run() {

            try {
                // TimerTask runs on the Timer's own background thread, so view changes are posted
                // to the UI thread. If getActivity returns null after detach, the exception is
                // swallowed by the empty catch.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (bannerImages.size() > 0) {
                            // Past the last page: restart the timer from the first page
                            if (page > bannerImages.size()) {
                                // The old timer is cancelled before pageSwitcher creates a new
                                // one; otherwise two timers would both advance page.
                                timer.cancel();
                                page = 0;
                                pageSwitcher(3);
                            } else {
                                viewPager.setCurrentItem(page++);
                            }
                        }
                    }
                });
            } catch (Exception e) {

            }
        }
    }

}
