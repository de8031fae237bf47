/*
 * Fills the screen with a WebView that loads YouTube's embed page for the id passed in the intent.
 */
package com.app.videostatushindioldsong.Player;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Plays the video of the extra "video_id" in YouTube's embed page.
 */
public class YouTubePlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView player = new WebView(this);
        // The embed page relies on JavaScript, which a WebView leaves off by default.
        player.getSettings().setJavaScriptEnabled(true);
        setContentView(player);
        player.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("video_id"));
    }
}
