/*
 * Shows infrastructure images and videos in two swipeable pagers, loaded from one network request.
 * onCreateView inflates the layout, init binds the views and the header toggle for the home
 * drawer, and getInfastructure then sends the request behind a progress dialog that cannot be
 * cancelled. On a successful response each non-empty list gets its own adapter and circle
 * indicator, and the image pager also starts a Timer. That timer posts to the UI thread and shares
 * the page counter and image list with the fragment, and onDestroyView cancels it.
 */
package com.calmeto.making.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calmeto.R;
import com.calmeto.making.activity.ActHome;
import com.calmeto.making.adapter.InfrastructurePagerImageAdapter;
import com.calmeto.making.adapter.InfrastructurePagerVideoAdapter;
import com.calmeto.model.BaseRetroResponse;
import com.calmeto.model.Gallery;
import com.calmeto.model.Infrastructure;
import com.calmeto.utils.MyRetrofit;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentOurInfrastructure extends Fragment {

    View rootView;
    ImageView ivFragmentHeader;

    TextView tvHeaderText;

    /**
     * Replaced by the response's list and read by the timer task on every tick to decide when to
     * wrap back to the first image.
     */
    ArrayList<Infrastructure.Image> infrastructreImageArrayList = new ArrayList<>();
    ArrayList<Infrastructure.Video> infrastructreVideoArrayList = new ArrayList<>();

    ArrayList<Gallery> galleryArrayList = new ArrayList<>();
    public InfrastructurePagerImageAdapter infrastrucutrPagerAdapter;
    public InfrastructurePagerVideoAdapter infrastrucutrPagerVideoAdapter;
    ViewPager viewPager;
    ViewPager viewPagerSliderVideo;
    CirclePageIndicator circlePagerIndicator;
    CirclePageIndicator circlePagerIndicatorVideo;

    /**
     * Holds only the latest auto-slide timer, because each wrap replaces it; onDestroyView
     * therefore cancels whichever timer is running.
     */
    Timer timer;
    /**
     * Index of the next image to show; only read or changed inside the runnable that RemindTask
     * posts to the UI thread.
     */
    int page = 0;
    private ProgressDialog dialog;
    private Handler pdCanceller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_our_infrastructure, container, false);
        // init must run first, because the response callback writes into the pagers and indicators
        // that init looks up.
        init();
        getInfastructure();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view starts its own auto-slide once its images load.
        if (timer != null) {
            timer.cancel();
        }
    }

    public void init() {
        ivFragmentHeader = rootView.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootView.findViewById(R.id.tvHeaderText);

        viewPager = rootView.findViewById(R.id.viewPagerSlider);
        viewPagerSliderVideo = rootView.findViewById(R.id.viewPagerSliderVideo);

        circlePagerIndicator = rootView.findViewById(R.id.circlePagerIndicator);
        circlePagerIndicatorVideo = rootView.findViewById(R.id.circlePagerIndicatorVideo);

        tvHeaderText.setText("Our Infrastructure");

        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header image acts as the menu button, toggling the left drawer held
                // statically by the home activity.
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT)) {
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                } else {
                    ActHome.drawer.openDrawer(Gravity.LEFT);
                }
            }
        });
        galleryArrayList=new ArrayList<>();
    }

    public void getInfastructure(){
        // A final local, so the anonymous callback can dismiss it; since it is not cancellable,
        // the user waits until onResponse or onFailure runs.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        try{
            // The request is sent with an empty parameter map.
            HashMap<String,String> hashMap = new HashMap<>();
            MyRetrofit.getRetrofitAPI().getInfastructure(hashMap).enqueue(new Callback<BaseRetroResponse<Infrastructure>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<Infrastructure>> call, Response<BaseRetroResponse<Infrastructure>> response) {
                    // Dismissed before the isAdded check, so the dialog closes even if the
                    // fragment has already been detached.
                    dialog.dismiss();
                    // Once detached, getActivity returns null, so building adapters or toasts
                    // below would fail.
                    if (!isAdded()) return;
                    try{
                        // A null body or a false status both fall through to the toast in the else
                        // branch.
                        if(response.body()!=null && response.body().getStatus()){

                            Infrastructure infrastructure = response.body().getResult();

                            // A null list from the result would throw at the size check below,
                            // inside this try, and end in the generic error toast.
                            infrastructreImageArrayList = infrastructure.getImage();
                            infrastructreVideoArrayList = infrastructure.getVideo();

                            if(infrastructreImageArrayList.size()>0){
                                infrastrucutrPagerAdapter = new InfrastructurePagerImageAdapter(getActivity(), infrastructreImageArrayList);
                                viewPager.setAdapter(infrastrucutrPagerAdapter);
                                // The indicator is attached after setAdapter because it reads the
                                // pager's adapter to draw one circle per page.
                                circlePagerIndicator.setViewPager(viewPager);

                                // Only the image pager slides automatically; the video pager
                                // changes only when swiped.
                                pageSwitcher(3);
                            }
                            // An empty video list leaves the video pager without an adapter.
                            if(infrastructreVideoArrayList.size()>0){
                                infrastrucutrPagerVideoAdapter = new InfrastructurePagerVideoAdapter(getActivity(), infrastructreVideoArrayList);
                                viewPagerSliderVideo.setAdapter(infrastrucutrPagerVideoAdapter);
                                circlePagerIndicatorVideo.setViewPager(viewPagerSliderVideo);
                            }


                        }else{
                            // The adapter only exists after an earlier successful load
                            if (infrastrucutrPagerAdapter != null) {
                                infrastrucutrPagerAdapter.notifyDataSetChanged();
                            }
                            Toast.makeText(getActivity(),"No Banner Images found.!",Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception e){
                        dialog.dismiss();
                        Toast.makeText(getActivity(),R.string.error_message,Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(Call<BaseRetroResponse<Infrastructure>> call, Throwable t) {
                    dialog.dismiss();
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(),R.string.error_message,Toast.LENGTH_SHORT).show();
                }
            });

        }catch (Exception e){
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(),R.string.error_message,Toast.LENGTH_SHORT).show();
        }
    }

    // Auto Slide Images
    public void pageSwitcher(int seconds)
    {
        // Each call creates a new Timer with its own thread, so any earlier timer must already be
        // cancelled, as RemindTask does before calling this again.
        timer = new Timer();
        // Delay 10 milliseconds, then slide to the next image every given number of seconds
        timer.scheduleAtFixedRate(new RemindTask(),10,seconds*1000);
    }

    /**
     * Runs on the Timer's background thread, so it does no view work itself and hands that work to
     * the UI thread.
     */
    class RemindTask extends TimerTask
    {
        @Override
        public void run()
        {
            try {
                // If the fragment has left its activity, getActivity returns null; the empty catch
                // below swallows the exception and that tick is skipped.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread each period. page climbs from 0 to size - 1 and the
                        // next tick restarts the cycle. With 3 images it requests items 0, 1 and 2,
                        // then at page 3 cancels the timer and starts a new one from 0.
                        if(infrastructreImageArrayList.size()>0)
                            if (page >= infrastructreImageArrayList.size())
                            {

                                // Cancelling from inside its own task lets this run finish and
                                // stops later ticks of the old timer before the replacement
                                // starts.
                                timer.cancel();
                                page = 0;
                                pageSwitcher(3);

                            }
                            else
                            {
                                // The post-increment shows the current index and then advances it,
                                // so the first tick, 10 ms after start, shows item 0.
                                viewPager.setCurrentItem(page++);
                            }
                    }
                });
            }
            catch (Exception e)
            {
            }

        }
    }
}
