/*
 * Shows a tabbed list of gallery entries (images, videos and certificates) in a RecyclerView, and
 * can play one audio file in a dialog. A tab tap sets galleryTypeSelection, recolors the tabs and
 * calls getGallerySelections. That method either reuses JSON cached in shared preferences or
 * fetches it with a Volley POST, and both paths end in ParseJSON_Gallery, which refills
 * galleryArrayList and attaches a fresh GalleryAdapter. The adapter reads that shared list by
 * position and picks an image, PDF or YouTube layout for each row. The audio path uses a static
 * MediaPlayer prepared in an AsyncTask, with a Handler-posted Runnable that keeps the time label
 * and seek bar in step.
 */
package com.calmeto.making.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.making.activity.ActYoutubeVideo;
import com.calmeto.model.Gallery;
import com.calmeto.utils.App;
import com.calmeto.utils.ClassConnectionDetector;
import com.calmeto.utils.DownloadTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gallery screen with three tabs: images, videos and certificates. Each tab's list comes from
 * getGalleryDetails and is cached as raw JSON in the "vijay" preferences.
 */
public class FragmentGallery extends Fragment {

    /**
     * Reloaded from preferences on every getGallerySelections call. Each defaults to true when its
     * key is absent, so the first visit to a tab goes to the network; a successful parse in
     * onResponse stores false.
     */
    Boolean isGetVideo,isGetGallery,isGetCertificates;
    TextView tvImages, tvVideo, tvCertificate;
    View viewImages, viewVideo, viewCertificate;
    LinearLayout llTabview;
    RecyclerView rvGallery;
    Context context;
    /**
     * Relative path that PlayAudioTask appends to IMAGE_URL + "gallery/". doInBackground replaces
     * its spaces with %20 in place, so the field itself is changed after the first run.
     */
    String gallery_path;
    GalleryAdapter galleryArrayAdapter;
    /**
     * Shared by the parser and the adapter. ParseJSON_Gallery clears and refills it, and
     * GalleryAdapter reads it by position at bind and click time, so whichever list the field
     * holds is the one shown.
     */
    ArrayList<Gallery> galleryArrayList;
    ImageView ivFragmentHeader;
    /**
     * Raw JSON for each tab, as last read from or written to the preferences under the keys
     * "certificate", "video" and "gallery".
     */
    String certificate,video,gallery;
    View rootview;
    ProgressDialog dialog;
    ClassConnectionDetector cd;
    /**
     * Static, so one player is shared across instances. inflateAlertDialog replaces it, and the
     * close button and the Back key release it.
     */
    public static MediaPlayer mediaplayer;

    TextView tvHeaderText;

    TextView tv_time;
    SeekBar seekBar_audio;
    ImageView iv_play, iv_close, iv_pause;
    /**
     * Audio duration and current position in milliseconds, formatted as minutes:seconds for
     * tv_time.
     */
    private int finalTime, startTime;

    GalleryTypeSelection galleryTypeSelection;

    /**
     * The active tab. It decides which cache keys getGallerySelections reads and onResponse
     * writes, which colors setGallerySelectionColors applies, and whether row descriptions show.
     */
    enum GalleryTypeSelection {
        GALLERY,
        VIDEO,
        CERTIFICATE
    }
    /**
     * Starts on the images tab with an empty list, so getItemCount is zero until a parse fills it.
     */
    public FragmentGallery() {
        galleryTypeSelection = GalleryTypeSelection.GALLERY;
        galleryArrayList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootview must be assigned before init runs, because init and ParseJSON_Gallery look up
        // views through it.
        rootview = inflater.inflate(R.layout.xml_gallery, container, false);
        init();
        return rootview;
    }

    /**
     * Binds the views, attaches an empty adapter, loads the images tab, and wires the three tab
     * listeners. setGallerySelectionColors is not called here, so the tabs first look as the
     * layout defines them.
     */
    public void init() {


        // Replaces the list made in the constructor. The adapter reads the field rather than
        // holding its own reference, so it sees this new list.
        galleryArrayList = new ArrayList<>();
        tvImages = rootview.findViewById(R.id.tvImages);
        tvVideo = rootview.findViewById(R.id.tvVideo);
        tvCertificate = rootview.findViewById(R.id.tvCertificate);
        viewImages = rootview.findViewById(R.id.viewImages);
        viewVideo = rootview.findViewById(R.id.viewVideo);
        viewCertificate = rootview.findViewById(R.id.viewCertificate);
        llTabview = rootview.findViewById(R.id.llTabview);
        rvGallery = rootview.findViewById(R.id.rvGallery);

        cd = new ClassConnectionDetector(getActivity());

        // Reset on every view creation, so a recreated view starts on the images tab.
        galleryTypeSelection = GalleryTypeSelection.GALLERY;
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        galleryArrayAdapter = new GalleryAdapter(getActivity());
        rvGallery.setLayoutManager(layoutManager);
        rvGallery.setAdapter(galleryArrayAdapter);

        getGallerySelections();

        tvCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three listeners run the same order. The selection is set first because both
                // the coloring and the load read it.
                galleryTypeSelection = GalleryTypeSelection.CERTIFICATE;

                setGallerySelectionColors();
                getGallerySelections();
            }
        });

        tvVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryTypeSelection = GalleryTypeSelection.VIDEO;

                setGallerySelectionColors();
                getGallerySelections();
            }
        });

        tvImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryTypeSelection = GalleryTypeSelection.GALLERY;
                setGallerySelectionColors();
                getGallerySelections();
            }
        });
    }


    /**
     * Decides between cache and network for the current tab. Example: on first launch no keys
     * exist, so isGetGallery is true and getGallery("gallery") runs. After a successful response
     * the JSON is stored with isGetGallery=false, so the next visit parses the cached string
     * without a request.
     */
    private void getGallerySelections()   {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE);
        isGetCertificates = sharedPreferences.getBoolean("isGetCertificates", true);
        isGetVideo = sharedPreferences.getBoolean("isGetVideo", true);
        isGetGallery = sharedPreferences.getBoolean("isGetGallery", true);
        if (galleryTypeSelection == GalleryTypeSelection.CERTIFICATE) {
            certificate = sharedPreferences.getString("certificate","");
            // Any one of the three conditions triggers a request. The string passed to getGallery
            // becomes the "type" POST parameter.
            if (certificate==null || certificate.equals("") || isGetCertificates){
                getGallery("certificate");
            }else {
                ParseJSON_Gallery(certificate);
            }

        } else if (galleryTypeSelection == GalleryTypeSelection.VIDEO) {
            video = sharedPreferences.getString("video","");
            if (video == null || video.equals("") || isGetVideo){
                getGallery("video");
            }else {
                ParseJSON_Gallery(video);
            }


        } else if (galleryTypeSelection == GalleryTypeSelection.GALLERY) {
            gallery = sharedPreferences.getString("gallery","");
            if (gallery==null || gallery.equals("") || isGetGallery){
                getGallery("gallery");
            }else {
                ParseJSON_Gallery(gallery);
            }

        }
    }

    /**
     * Marks the active tab with white text and a white indicator, and gives the other two
     * tabTextColor text and a tabColor indicator.
     */
    private void setGallerySelectionColors() {
        int white = ContextCompat.getColor(getActivity(), R.color.white);
        int textcolor = ContextCompat.getColor(getActivity(), R.color.tabTextColor);
        int transparent = ContextCompat.getColor(getActivity(), R.color.tabColor);
        switch (galleryTypeSelection) {
            case GALLERY:
                tvImages.setTextColor(white);
                tvVideo.setTextColor(textcolor);
                tvCertificate.setTextColor(textcolor);
                viewImages.setBackgroundColor(white);
                viewVideo.setBackgroundColor(transparent);
                viewCertificate.setBackgroundColor(transparent);
                break;

            case VIDEO:
                tvImages.setTextColor(textcolor);
                tvVideo.setTextColor(white);
                tvCertificate.setTextColor(textcolor);
                viewImages.setBackgroundColor(transparent);
                viewVideo.setBackgroundColor(white);
                viewCertificate.setBackgroundColor(transparent);
                break;

            case CERTIFICATE:
                tvImages.setTextColor(textcolor);
                tvVideo.setTextColor(textcolor);
                tvCertificate.setTextColor(white);
                viewImages.setBackgroundColor(transparent);
                viewVideo.setBackgroundColor(transparent);
                viewCertificate.setBackgroundColor(white);
                break;
        }


    }


    /**
     * POSTs the tab's type as a form parameter. The user cannot cancel the dialog, and it is
     * dismissed on both success and error.
     */
    private void getGallery(String type) {

        // Shadows the field named dialog. Each request gets its own dialog, captured by both
        // listeners.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        // The endpoint is fixed; only the "type" form parameter differs between tabs.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getGalleryDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        // The fragment may have been detached while the request was in flight, and
                        // getActivity would then be null. The dialog is dismissed before this
                        // check so it never stays on screen.
                        if (!isAdded()) return;
                        // The raw response is parsed first and then cached as-is, but only when
                        // it parsed in full.
                        if (!ParseJSON_Gallery(response)) return;
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("vijay", Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sharedPreferences.edit();
                        // The cache key is chosen from galleryTypeSelection as it stands when the
                        // response arrives.
                        if (galleryTypeSelection == GalleryTypeSelection.CERTIFICATE){
                            certificate = response;
                            ed.putString("certificate",certificate);
                            ed.putBoolean("isGetCertificates",false);
                        }else if (galleryTypeSelection == GalleryTypeSelection.VIDEO){
                            video = response;
                            ed.putString("video",video);
                            ed.putBoolean("isGetVideo",false);
                        }else if (galleryTypeSelection == GalleryTypeSelection.GALLERY){
                            gallery = response;
                            ed.putString("gallery",gallery);
                            ed.putBoolean("isGetGallery",false);
                        }

                        // commit writes synchronously, so the cached JSON and the false flag are
                        // on disk before the callback returns.
                        ed.commit();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // As on success, the dismiss comes before the attachment check.
                        dialog.dismiss();
                        if (!isAdded()) return;
                        // Shows the VolleyError's own text. Nothing is cached, so the flag stays
                        // true and the next visit to the tab requests again.
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            // Volley sends this map as the form-encoded POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", type);
                return params;
            }
        };

        // 25000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers the listener callbacks on the main thread, so they can touch views
        // directly.
        RequestQueue requestQueue = App.requestQueue(getActivity());
        requestQueue.add(stringRequest);
    }


    /**
     * Builds galleryArrayList from a JSON array of objects. The list is cleared first, so a
     * response that is not an array shows no items. Each element must carry all six fld_ fields;
     * the first element missing one ends the loop, keeping the items before it and dropping the
     * rest. Returns whether the whole response parsed.
     */
    private boolean ParseJSON_Gallery(String response){

        // Looked up on every call through rootview, which onCreateView has already set.
        TextView tvNoRecordsFound = rootview.findViewById(R.id.tvNoRecordsFound);


        boolean parsed = false;
        try {
            galleryArrayList.clear();
            JSONArray jsonArray = new JSONArray(response);
            // An empty array "[]" skips the loop but still counts as parsed. The list stays empty,
            // the "No Match Record Found" toast shows, and onResponse caches "[]" with the flag
            // set to false.
            if (jsonArray.length() > 0) {
                for (int i=0 ; i<jsonArray.length() ; i++) {
                    // getJSONObject throws when an element is not an object, and getString throws
                    // when a key is missing. Either jumps to the catch with parsed still false.
                    JSONObject object = jsonArray.getJSONObject(i);
                    Gallery gallery = new Gallery();
                    gallery.setFld_gallery_id(object.getString("fld_gallery_id"));
                    gallery.setFld_gallery_path(object.getString("fld_gallery_path"));
                    gallery.setFld_thumbnail_image(object.getString("fld_thumbnail_image"));
                    gallery.setFld_gallery_title(object.getString("fld_gallery_title"));
                    gallery.setFld_gallery_description(object.getString("fld_gallery_description"));
                    gallery.setFld_gallery_type(object.getString("fld_gallery_type"));
                    galleryArrayList.add(gallery);
                }
            }
            // Reached only once every element has been added.
            parsed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each non-empty parse attaches a new layout manager and adapter rather than only
        // notifying the adapter made in init.
        if (galleryArrayList.size() > 0) {
            tvNoRecordsFound.setVisibility(View.GONE);
            rvGallery.setVisibility(View.VISIBLE);
            rvGallery.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            galleryArrayAdapter = new GalleryAdapter(getActivity());
            rvGallery.setLayoutManager(layoutManager);
            rvGallery.setAdapter(galleryArrayAdapter);
            galleryArrayAdapter.notifyDataSetChanged();
        } else {
            // Any empty result, whether from an empty array or a parse failure on the first
            // element, hides the list and shows the empty-state text.
            tvNoRecordsFound.setVisibility(View.VISIBLE);
            rvGallery.setVisibility(View.GONE);
            Toast.makeText(getActivity(),"No Match Record Found",Toast.LENGTH_SHORT).show();
        }
        return parsed;
    }

    /**
     * Inner, non-static class. It reads the outer galleryArrayList and galleryTypeSelection
     * directly instead of keeping its own copies.
     */
    private class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {
        Context mContext;

        public GalleryAdapter(Context context) {
            this.mContext = context;
        }

        @NonNull
        @Override
        public GalleryAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gallery, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull GalleryAdapter.MyViewHolder holder, final int position) {
            // The path and thumbnail are final because the Picasso callbacks and click listeners
            // below capture them.
            final String gallery_path = galleryArrayList.get(position).getFld_gallery_path();
            final String thumbnail_image = galleryArrayList.get(position).getFld_thumbnail_image();
            String title = galleryArrayList.get(position).getFld_gallery_title();
            String description = galleryArrayList.get(position).getFld_gallery_description();
            String type = galleryArrayList.get(position).getFld_gallery_type();

            final ProgressBar progressBar = holder.progressView;


            // Recycled holders keep the visibility of whatever row they last showed, so every
            // optional section is hidden first and each branch turns on only its own.
            holder.tr_audio.setVisibility(View.GONE);
            holder.ll_video.setVisibility(View.GONE);
            holder.ll_certificate.setVisibility(View.GONE);

            // Only spaces are escaped for the URLs: "my file.jpg" becomes "my%20file.jpg". The
            // blank and ".pdf" checks below use the unescaped path.
            String galleryImagePath = gallery_path.replaceAll(" ","%20");
            String thumbnailimage = thumbnail_image.replaceAll(" ","%20");
            // Only the server types "CERTIFICATES" and "GALLERY" with a non-blank path take the
            // image or PDF branch. Other rows, such as "VIDEO", fall to the placeholder branch and
            // are filled in further down.
            if (gallery_path.trim().length() > 0 &&
               (type.equals("CERTIFICATES") || type.equals("GALLERY"))) {

                holder.ll_certificate.setVisibility(View.VISIBLE);
                final String path = ClassGlobal.IMAGE_URL+"gallery/"+galleryImagePath;

                try {
                    // A plain substring test that is case sensitive: "cert.pdf" takes the PDF
                    // branch, while "cert.PDF" is loaded as an image.
                    if (gallery_path.trim().contains(".pdf")) {
                        // The PDF preview comes from the thumbnail_images folder using
                        // fld_thumbnail_image, not from the PDF itself.
                        final String pdfThumbnail = ClassGlobal.IMAGE_URL+"thumbnail_images/"+thumbnailimage;
                        // The PDF layout replaces the certificate layout that was just shown for
                        // this row.
                        holder.ll_certificate.setVisibility(View.GONE);

                        holder.llPdf.setVisibility(View.VISIBLE);
                        holder.ivGalleryPdf.setVisibility(View.VISIBLE);
                        holder.ivGalleryImage.setVisibility(View.GONE);

                        holder.tvPdfName.setText(galleryArrayList.get(position).getFld_gallery_title());

                        progressBar.setVisibility(View.GONE);
                        try {
                            holder.ivGalleryPdf.setVisibility(View.VISIBLE);
                            holder.ivGalleryImage.setVisibility(View.GONE);
                            // fit() scales the image to the view's measured size. On failure the
                            // noimage placeholder is shown.
                            Picasso.get().load(pdfThumbnail)
                                    .fit()
                                    .into(holder.ivGalleryPdf, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            holder.ivGalleryPdf.setImageResource(R.mipmap.noimage);
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Open the PDF if already downloaded, otherwise download it
                        holder.ivGalleryPdf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Re-reads the row by the bound position when tapped, using the
                                // raw path without the %20 escaping applied at bind.
                                String gallery_path = galleryArrayList.get(position).getFld_gallery_path();
                                if (gallery_path != null && gallery_path.trim().length() > 0) {
                                    final String pdfPath = ClassGlobal.IMAGE_URL+"gallery/"+gallery_path;
                                    // The name keeps its leading slash: a path ending in
                                    // "gallery/doc.pdf" yields "/doc.pdf", which is appended to
                                    // the local folder path.
                                    String filename = pdfPath.substring(pdfPath.lastIndexOf('/'));
                                    // The app-specific external Documents folder plus
                                    // DIRECTORY_NAME. Whether the file exists there picks opening
                                    // it or starting a DownloadTask, and both branches call
                                    // AllowPermissions first.
                                    File localFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/" + ClassGlobal.DIRECTORY_NAME + "/" + filename);
                                    if (localFile.exists()) {
                                        ClassGlobal.AllowPermissions(getActivity());
                                        ClassGlobal.openPDF(filename,getActivity());
                                    }else {
                                        ClassGlobal.AllowPermissions(getActivity());
                                        new DownloadTask(getActivity(),pdfPath);
                                    }
                                }
                            }
                        });


                    } else if (path.trim().length() > 0 ) {

                        try {
                            holder.llPdf.setVisibility(View.GONE);
                            holder.ivGalleryImage.setVisibility(View.VISIBLE);
                            // Loaded without fit(), at its own size. Only a successful load hides
                            // the progress bar.
                            Picasso.get()
                                    .load(path)
                                    .into(holder.ivGalleryImage, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            holder.ivGalleryImage.setImageResource(R.mipmap.noimage);
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Placeholder for a path whose composed URL trims to empty.
                        holder.llPdf.setVisibility(View.GONE);
                        holder.ivGalleryImage.setVisibility(View.VISIBLE);
                        holder.ivGalleryImage.setImageResource(R.mipmap.noimage);
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
                }
            }else {
                // Rows that are not image or certificate rows, or that have a blank path, get the
                // placeholder with the spinner hidden; video rows then switch on ll_video below.
                progressBar.setVisibility(View.GONE);
                holder.ivGalleryImage.setImageResource(R.mipmap.noimage);
            }



            // Set on every row whatever its type. The full-screen fragment is added over
            // content_frame, not swapped in, and pushed to the back stack, so Back removes it and
            // the gallery shows again.
            holder.ivGalleryImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("imagePath", ClassGlobal.IMAGE_URL+"gallery/"+ galleryArrayList.get(position).getFld_gallery_path());
                    Fragment fragment = new FragmentFullScreenViewImage();
                    fragment.setArguments(bundle);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.content_frame,fragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });

            // The thumbnail URL is built from the "v" parameter or a youtu.be link's path. If there
            // is neither, the id is null and the URL contains the text "null".
            if (type.equals("VIDEO")) {
                // Video rows show their own layout and hide the PDF one, whatever the earlier
                // branch left.
                holder.ll_video.setVisibility(View.VISIBLE);
                holder.llPdf.setVisibility(View.GONE);
                final String videopath = galleryArrayList.get(position).getFld_gallery_path();
                holder.tvVideoTitle.setText(galleryArrayList.get(position).getFld_gallery_title());

                String strvideoid = null;
                try {
                    strvideoid = extractYoutubeId(videopath);
                    String img_url = "https://img.youtube.com/vi/"+strvideoid+"/0.jpg";
                    Picasso.get()
                            .load(img_url)
                            .into(holder.img_thumnail);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                holder.iv_play_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The id is extracted again when tapped rather than captured at bind.
                            final String videoPath = galleryArrayList.get(position).getFld_gallery_path();
                            final String videoId = extractYoutubeId(videoPath);
                            Intent intent = new Intent(getContext(), ActYoutubeVideo.class);
                            intent.putExtra("videoId",videoId);
                            // The app's own player activity is tried first; if it cannot be
                            // resolved, a youtu.be link is opened with ACTION_VIEW. The outer
                            // catch turns any other failure, including a bad URL, into a toast.
                            try {
                                getContext().startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/" + videoId)));
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity()," Unable To Open Link.....!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // Descriptions appear only on the certificates tab and only when non-empty; an empty
            // string hides the view.
            if (galleryTypeSelection == GalleryTypeSelection.CERTIFICATE &&
                    !description.equals("")) {
                holder.tvDescription.setVisibility(View.VISIBLE);
                holder.tvDescription.setText(description);
            } else {
                holder.tvDescription.setVisibility(View.GONE);
            }

            // Set for every row type.
            holder.tvTitle.setText(title);

        }

        @Override
        public int getItemCount() {
            // Returns zero when the list is null.
            return galleryArrayList != null ? galleryArrayList.size() : 0;
        }

        /**
         * Caches the row's child views once per inflated item so binding does not search for them
         * again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvDescription, tvTitle, tvAudio, tvVideoTitle,tvPdfName;
            View border;
            ImageView ivGalleryImage;
            ImageView ivGalleryPdf;
            LinearLayout ll_audio,ll_video, ll_gallery,ll_certificate,llPdf;
            ProgressBar progressView;
            ImageView iv_play, img_thumnail, iv_play_video;
            TableRow tr_audio, tr_description;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);

                tvTitle = itemView.findViewById(R.id.tvTitle);
                tvDescription = itemView.findViewById(R.id.tvDescription);
                tvAudio = itemView.findViewById(R.id.tvAudio);
                tvVideoTitle = itemView.findViewById(R.id.tvVideoTitle);
                tvPdfName = itemView.findViewById(R.id.tvPdfName);


                ivGalleryImage = itemView.findViewById(R.id.ivGalleryImage);
                ivGalleryPdf = itemView.findViewById(R.id.ivpdf);
                iv_play = itemView.findViewById(R.id.iv_play);
                img_thumnail = itemView.findViewById(R.id.img_thumnail);
                iv_play_video = itemView.findViewById(R.id.iv_play_video);
                progressView = itemView.findViewById(R.id.progressView);
                ll_gallery = itemView.findViewById(R.id.ll_gallery);
                progressView = itemView.findViewById(R.id.progressView);
                ll_certificate = itemView.findViewById(R.id.ll_certificate);
                llPdf = itemView.findViewById(R.id.llPdf);
                ll_video = itemView.findViewById(R.id.ll_video);
                tr_audio = itemView.findViewById(R.id.tr_audio);
            }
        }
    }


    // Returns the value of the "v" query parameter of the URL, else a youtu.be link's path, or null
    public String extractYoutubeId(String url) throws MalformedURLException {
        String query = new URL(url).getQuery();
        String id = null;
        if (query != null) {
            String[] pairs = query.split("&");
            for (String row : pairs) {
                String[] keyValue = row.split("=");
                // A pair "v=" splits to just ["v"], so the length test skips it and the id stays
                // null.
                if (keyValue[0].equals("v") && keyValue.length > 1) {
                    id = keyValue[1];
                }
            }
        }
        if (id == null && new URL(url).getHost().equals("youtu.be")) {
            id = new URL(url).getPath().substring(1);
        }
        return id;
    }

    /**
     * Shared by the Back key listener and the close button, which both dismiss it.
     */
    AlertDialog alertDialog = null;

    /**
     * Builds and shows the audio dialog, creates a fresh static MediaPlayer, and then starts
     * PlayAudioTask, which prepares the player and wires the controls. The player must be created
     * before the task runs, because the task uses it.
     */
    public void inflateAlertDialog() {

        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.xml_dailogue, null);
        tv_time   =  promptsView.findViewById(R.id.tv_time);
        seekBar_audio =  promptsView.findViewById(R.id.seekBar_audio);
        iv_play =  promptsView.findViewById(R.id.iv_play);
        iv_pause =  promptsView.findViewById(R.id.iv_pause);
        iv_close =  promptsView.findViewById(R.id.iv_close);


        // A new player is created on every call and replaces the static one.
        mediaplayer = new MediaPlayer();


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setView(promptsView);
        alertDialog = alertDialogBuilder.create();
        // A transparent window background lets the layout's own shape show. Clearing both flags
        // lets the dialog take input focus and the soft keyboard.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.show();
        alertDialog.setCancelable(false);



        try {
            // A newly created MediaPlayer is not playing, so this path goes on to start the task.
            if (mediaplayer.isPlaying()) {
                return;
            } else {


                PlayAudioTask playAudioTask = new PlayAudioTask(getActivity());
                playAudioTask.execute();

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Back releases the player and closes the dialog, since setCancelable(false) keeps Back
        // from closing it on its own. The listener returns false, so the key event is not consumed.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK){
                    handler.removeCallbacks(UpdateSongTime);
                    mediaplayer.release();
                    alertDialog.dismiss();

                }
                return false;
            }
        });

        // Removing the UpdateSongTime callback before release keeps it from calling isPlaying on a
        // released player, which would throw IllegalStateException.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mediaplayer != null){
                    if (mediaplayer.isPlaying()){
                        mediaplayer.stop();
                        mediaplayer.reset();
                    }

                }


                handler.removeCallbacks(UpdateSongTime);
                mediaplayer.release();
                alertDialog.dismiss();
            }
        });


    }


    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread. The blocking setDataSource and prepare therefore run off the UI thread, while
     * playback start and control wiring happen back on it.
     */
    public class PlayAudioTask extends AsyncTask<String, Void, String> {
        /**
         * Set only when the background work throws; onPostExecute checks it before the response
         * text.
         */
        private Exception exception;
        Activity mContext;
        ProgressDialog downloadDialog;
        public PlayAudioTask(Activity context) {
            mContext = context;
        }


        protected void onPreExecute() {
            super.onPreExecute();
            downloadDialog = new ProgressDialog(mContext);
            downloadDialog.setIndeterminate(false);
            downloadDialog.setCancelable(false);
            downloadDialog.setMessage("Preparing Audio...");
            downloadDialog.show();
        }

        protected String doInBackground(String... param) {
            String response = "";
            try {


                // The stream type must be set before prepare for it to apply.
                mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                if (gallery_path.contains(" ")){
                    gallery_path = gallery_path.replaceAll(" ","%20");
                }
                // Composed the same way as the image URLs in the adapter.
                String url = ClassGlobal.IMAGE_URL+"gallery/"+gallery_path;
                mediaplayer.setDataSource(url);
                // prepare blocks until the player is ready, which is why it runs in the
                // background.
                mediaplayer.prepare();
                response = "success";
            } catch (Exception e) {
                e.printStackTrace();
                this.exception = e;
                // On failure the response holds the exception text instead of "success".
                response = e.toString();
            }


            return response;
        }

        protected void onPostExecute(String response) {

            try {
                // The progress dialog is dismissed whether preparation succeeded or not.
                if (downloadDialog!=null){
                    if (downloadDialog.isShowing()){
                        downloadDialog.dismiss();
                    }
                }


                if (exception == null ) {
                    if (response.equals("success")) {


                        try {
                            // The seek bar's range is the duration in milliseconds, so its
                            // progress values can be passed straight to seekTo.
                            seekBar_audio.setMax(mediaplayer.getDuration());
                            finalTime = mediaplayer.getDuration();
                            startTime = mediaplayer.getCurrentPosition();
                            // Starts the refresh loop after 100 ms.
                            handler.postDelayed(UpdateSongTime, 100);

                            // No zero padding: 125000 ms gives 2 minutes and 125 − 120 = 5
                            // seconds, shown as "2:5".
                            String durationTime = String.format("%d:%d",
                                    TimeUnit.MILLISECONDS.toMinutes(finalTime),
                                    TimeUnit.MILLISECONDS.toSeconds(finalTime) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(finalTime)));

                            String currentTime = String.format("%d:%d",
                                    TimeUnit.MILLISECONDS.toMinutes(startTime),
                                    TimeUnit.MILLISECONDS.toSeconds(startTime) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(startTime)));

                            tv_time.setText(currentTime +" / "+ durationTime );
                            // Playback starts only after the labels and seek bar are set.
                            mediaplayer.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Play also restarts the refresh loop, because UpdateSongTime stops
                        // posting itself once the player is not playing.
                        iv_play.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mediaplayer.start();
                                handler.postDelayed(UpdateSongTime, 100);
                                iv_pause.setVisibility(View.VISIBLE);
                                iv_play.setVisibility(View.GONE);

                            }
                        });

                        // Pausing needs no callback removal; the loop ends at its next tick
                        // because isPlaying is false.
                        iv_pause.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mediaplayer.pause();
                                iv_pause.setVisibility(View.GONE);
                                iv_play.setVisibility(View.VISIBLE);
                            }
                        });

                        seekBar_audio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Seeks only for user drags while playing. The setProgress calls
                                // from UpdateSongTime pass fromUser=false and are ignored.
                                if (mediaplayer.isPlaying() && fromUser) {
                                    iv_pause.setVisibility(View.VISIBLE);
                                    iv_play.setVisibility(View.GONE);
                                    mediaplayer.seekTo(progress);
                                }
                            }
                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }
                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // The completion listener is attached only once the user has
                                // finished a seek-bar drag. When playback then ends, the bar
                                // resets to 0 and the label reads "0:0 / duration".
                                mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        seekBar_audio.setProgress(0);
                                        iv_play.setVisibility(View.VISIBLE);
                                        iv_pause.setVisibility(View.GONE);

                                        String durationTime = String.format("%d:%d",
                                                TimeUnit.MILLISECONDS.toMinutes(finalTime),
                                                TimeUnit.MILLISECONDS.toSeconds(finalTime) -
                                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(finalTime)));

                                        tv_time.setText("0:0 / "+durationTime);
                                    }
                                });

                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * UpdateSongTime runs there.
     */
    private final Handler handler = new Handler();

    // Refreshes the time label and seek bar every 100 ms while audio is playing
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            // When the player is not playing, nothing is reposted, so the loop ends until Play or
            // a new start posts it again.
            if (mediaplayer.isPlaying()) {
                startTime = mediaplayer.getCurrentPosition();
                String duration =
                        String.format("%d:%d",
                                TimeUnit.MILLISECONDS.toMinutes(finalTime),
                                TimeUnit.MILLISECONDS.toSeconds(finalTime) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(finalTime)));

                String currentTime =            String.format("%d:%d",
                        TimeUnit.MILLISECONDS.toMinutes(startTime),
                        TimeUnit.MILLISECONDS.toSeconds(startTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(startTime)));
                tv_time.setText(currentTime + " / "+ duration);

                // Progress is in milliseconds, matching the max set from getDuration.
                seekBar_audio.setProgress(startTime);
                handler.postDelayed(this, 100);

            }
        }
    };


}
