/*
 * Drives the home screen through the real launcher and checks its list, loading dialog, swipe
 * indicator, network alerts and row taps. Some tests use the local server that StandInTest starts,
 * whose data yields the rows checked below. Others point RetroConfig.BASE_URL at a MockWebServer
 * loaded with queued replies. Every wait goes through until, which idles the main looper, because
 * each reply comes back from a background call and is posted to the main thread.
 */
package com.app.videostatushindioldsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListAdapter;

import com.app.videostatushindioldsong.Common.RetroConfig;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeFragmentTest extends StandInTest {
    /**
     * Hands out the queued replies one per request, in the order reply queued them. It is shut
     * down after every test.
     */
    private final MockWebServer api = new MockWebServer();

    @After
    public void stopApi() throws Exception {
        api.shutdown();
    }

    /**
     * Queues one recent-video reply and points the app at this server. For reply("success", "A",
     * "B") the body holds status success and a videos array of two objects, named A with id 0 and
     * B with id 1. With no names, the array is empty.
     */
    private void reply(String status, String... names) {
        StringBuilder videos = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            // The comma goes before every object except the first, so the array stays valid JSON.
            videos.append(i == 0 ? "" : ",").append("{\"id\":").append(i).append(",\"name\":\"").append(names[i])
                    .append("\",\"VideoUrl\":\"u\",\"videoId\":\"v\",\"playlistName\":\"p\"}");
        }
        api.enqueue(new MockResponse().setBody("{\"status\":\"" + status + "\",\"videos\":[" + videos + "]}"));
        // Setting this again on a second call changes nothing, because the server's URL stays the
        // same.
        RetroConfig.BASE_URL = api.url("/").toString();
    }

    /**
     * Fires the fragment's refresh listener the way a user swipe would. SwipeRefreshLayout keeps
     * the listener in a private field with no getter, so it is read by reflection. Calling
     * setRefreshing(true) first puts the indicator in the state a real swipe leaves, so the test
     * can check that the fragment turns it off.
     */
    private static void swipe(HomeFragment home) throws Exception {
        home.refresh.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.refresh)).onRefresh();
    }

    @Test
    public void launcherShowsOneRowAVideoOfTheDataFile() throws Exception {
        HomeFragment home = startHome();
        assertEquals(3, home.lsv_latest.getAdapter().getCount());
        assertEquals("Lag Ja Gale", row(home, 0, R.id.txt_name));
        assertEquals("Mohammed Rafi", row(home, 1, R.id.txt_playlist));
        assertFalse(home.mDialog.isShowing());
    }

    @Test
    public void noNetworkAlertsAndMakesNoRequest() throws Exception {
        reply("success", "A");
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, the app's network check fails. So even though a reply is queued,
        // no request should reach the server.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        assertEquals("No Network Connection!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("Internet Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(0, api.getRequestCount());
    }

    @Test
    public void swipeLoadsTheListAgainAndClearsBothIndicators() throws Exception {
        reply("success", "A", "B");
        reply("success", "C");
        HomeFragment home = startHome();
        swipe(home);
        // The first reply (two rows) serves the initial load and the second (one row) serves the
        // swipe. Waiting for both two requests and one row keeps the check from reading the list
        // before the swipe's reply is applied.
        until(() -> api.getRequestCount() == 2 && home.lsv_latest.getAdapter().getCount() == 1);
        assertEquals("C", row(home, 0, R.id.txt_name));
        assertFalse(home.mDialog.isShowing());
        assertFalse(home.refresh.isRefreshing());
    }

    @Test
    public void replyWithoutSuccessKeepsTheRowsShown() throws Exception {
        reply("success", "A", "B");
        reply("error");
        HomeFragment home = startHome();
        ListAdapter first = home.lsv_latest.getAdapter();
        swipe(home);
        // A new adapter instance shows the error reply was handled. The count of 2 then shows that
        // the new adapter still holds the earlier rows.
        until(() -> home.lsv_latest.getAdapter() != first);
        assertEquals(2, home.lsv_latest.getAdapter().getCount());
        assertEquals("B", row(home, 1, R.id.txt_name));
        assertFalse(home.refresh.isRefreshing());
    }

    @Test
    public void refusedFirstLoadClearsTheDialog() throws Exception {
        // Retrofit hands a 500 to onResponse as an unsuccessful reply, not to onFailure. So this
        // test covers a different path from failedCallClearsTheDialog.
        api.enqueue(new MockResponse().setResponseCode(500));
        RetroConfig.BASE_URL = api.url("/").toString();
        HomeFragment home = launch();
        until(() -> api.getRequestCount() == 1 && !home.mDialog.isShowing());
        assertNull(home.lsv_latest.getAdapter());
    }

    @Test
    public void failedCallClearsTheDialog() throws Exception {
        RetroConfig.BASE_URL = url;
        // The server is stopped after the app is pointed at it, so the call ends in a connection
        // failure instead of a reply.
        standIn.stop();
        HomeFragment home = launch();
        until(() -> !home.mDialog.isShowing());
        assertNull(home.lsv_latest.getAdapter());
    }

    @Test
    public void tappingARowOpensItsVideo() throws Exception {
        HomeFragment home = startHome();
        // Position 1 is the second row of the data that StandInTest's server holds. The extras
        // checked below are that row's id, name and playlist.
        shadowOf(home.lsv_latest).performItemClick(1);
        Intent intent = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Chaudhvn002", intent.getStringExtra("VIDEO_ID"));
        assertEquals("Chaudhvin Ka Chand", intent.getStringExtra("VIDEO_NAME"));
        assertEquals("Mohammed Rafi", intent.getStringExtra("VIDEO_CATNAME"));
    }
}
