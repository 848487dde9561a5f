/*
 * Builds ViewPager pages for a list of video links. Each page shows a thumbnail taken from
 * img.youtube.com for the link's ID and a play button. Both the thumbnail and the play action get
 * that ID from extractYoutubeId. A click opens ActYoutubeVideo with the ID under the "videoId"
 * extra. If no activity handles that intent, it opens a youtu.be link with ACTION_VIEW instead,
 * and any other failure shows a toast.
 */
package com.calmeto.making.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.calmeto.R;
import com.calmeto.making.activity.ActYoutubeVideo;
import com.calmeto.model.Infrastructure;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class InfrastructurePagerVideoAdapter extends PagerAdapter {

    Context context;
    LayoutInflater mLayoutInflater;
    /**
     * Backs every page: getCount gives its size and instantiateItem indexes it by page position.
     */
    private ArrayList<Infrastructure.Video> list;

    public InfrastructurePagerVideoAdapter(Context context, ArrayList<Infrastructure.Video> list) {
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
        // The key object that instantiateItem returns is the inflated page view itself, so
        // matching a view to its page is an identity check.
        return view == (LinearLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.xml_slider_video, container, false);
        final ImageView ivPlayVideo = itemView.findViewById(R.id.iv_play_video);
        ImageView imgThumnail = itemView.findViewById(R.id.img_thumnail);
        TextView tvVideoTitle = itemView.findViewById(R.id.tvVideoTitle);
        final String strVideoLink = list.get(position).getFldInfrastructurePath();

        String img_url = "";

        try {
            img_url = "https://img.youtube.com/vi/" + extractYoutubeId(strVideoLink) + "/0.jpg";
            Picasso.get().load(img_url).into(imgThumnail);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        ivPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The link is read from the list again at click time rather than reusing
                    // strVideoLink from page creation.
                    String strVideoURL = list.get(position).getFldInfrastructurePath();
                    String videoId = extractYoutubeId(strVideoURL);
                    Intent intent = new Intent(context, ActYoutubeVideo.class);
                    intent.putExtra("videoId", videoId);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // This fallback runs only when ActYoutubeVideo cannot be resolved; it
                        // hands the short link to whatever app handles it.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/" + videoId)));
                    }
                } catch (Exception ex) {
                    // This outer catch also covers a failure of the fallback startActivity, so any
                    // error ends in this toast.
                    Toast.makeText(context, " Unable To Open Link.....!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The pager expects instantiateItem to attach the page to the container itself before
        // returning it.
        container.addView(itemView);
        return itemView;

    }

    /**
     * Returns the value of the "v" query parameter, with the last "v" winning if repeated. Without
     * a "v", a "youtu.be/ID" link gives ID and any other link null. Throws MalformedURLException for
     * strings URL rejects.
     */
    public String extractYoutubeId(String url) throws MalformedURLException {
        String query = new URL(url).getQuery();
        String result = null;
        if (query != null) {
            String[] param = query.split("&");
            for (String row : param) {
                // Example: the query "v=abc&t=10" splits into "v=abc" and "t=10", and the first
                // gives "abc"; a bare "v=" splits into just "v", so its length check skips it.
                String[] nameValue = row.split("=");
                if (nameValue[0].equals("v") && nameValue.length > 1) {
                    result = nameValue[1];
                }
            }
        }
        if (result == null && new URL(url).getHost().equals("youtu.be")) {
            result = new URL(url).getPath().substring(1);
        }
        return result;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added, using the same object as the key.
        container.removeView((LinearLayout) object);
    }
}
