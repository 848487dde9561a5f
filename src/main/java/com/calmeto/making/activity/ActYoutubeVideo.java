/*
 * Loads the YouTube embed page for the given id and lets the WebView run its player.
 */
package com.calmeto.making.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.calmeto.R;

/** Plays a YouTube video (extra "videoId") in a WebView showing the video's embed page. */
public class ActYoutubeVideo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xml_youtube_video);
        WebView webView = findViewById(R.id.webYoutubeVideo);
        // The embedded player needs JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps link navigation inside this WebView instead of handing it to a browser.
        webView.setWebViewClient(new WebViewClient());
        // A missing extra appends the text "null" to the URL.
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("videoId"));
    }
}
