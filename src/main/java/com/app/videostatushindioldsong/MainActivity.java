/*
 * The launcher activity only inflates activity_main. The fragment with id home_fragment, which the
 * tests look up, comes from that inflation.
 */
package com.app.videostatushindioldsong;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: its layout holds HomeFragment.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
