package com.app.videostatushindioldsong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app against the stand-in server already running on this machine and prints what the
 * home screen shows. Not a test: run it with mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() throws Exception {
        HomeFragment home = StandInTest.startHome();
        for (int i = 0; i < home.lsv_latest.getAdapter().getCount(); i++) {
            System.out.println(StandInTest.row(home, i, R.id.txt_name) + " | "
                    + StandInTest.row(home, i, R.id.txt_playlist));
        }
    }
}
