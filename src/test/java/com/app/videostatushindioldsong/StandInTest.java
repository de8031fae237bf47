package com.app.videostatushindioldsong;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.app.videostatushindioldsong.Common.RetroConfig;

import at.huber.youtubeExtractor.YouTubeExtractor;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Runs the app against the stand-in server of stubs/, started here on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    StandInServer standIn;
    String url;

    @Before
    public void startStandIn() throws Exception {
        standIn = new StandInServer(0);
        url = "http://localhost:" + standIn.port() + "/";
        RetroConfig.BASE_URL = url;
        YouTubeExtractor.BASE_URL = url;
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the launcher and returns the HomeFragment that it shows. */
    static HomeFragment launch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.home_fragment);
    }

    /** Starts the launcher and waits for the first reply to be shown. */
    static HomeFragment startHome() throws InterruptedException {
        HomeFragment home = launch();
        until(() -> home.lsv_latest.getAdapter() != null);
        return home;
    }

    /** The text that the row at the position shows in the view of that id. */
    static String row(HomeFragment home, int position, int textId) {
        View row = home.lsv_latest.getAdapter().getView(position, null, home.lsv_latest);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }
}
