/*
 * Checks the video screen opened from the home list: its texts and banner lifecycle, playing the
 * video, sharing its link, the file name built from the video title, downloading, and sharing a
 * downloaded file. Each test reaches the screen the way a user does. open taps a home row, starts
 * the intent that the tap produced, and waits until the title lookup has filled videoFileName. In
 * two tests, Robolectric's download manager is replaced by DownloadService, so the test can set
 * size, progress and status by hand while the activity polls. Downloaded files are faked by
 * creating empty files in the public Downloads folder.
 */
package com.app.videostatushindioldsong;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.videostatushindioldsong.Player.YouTubePlayerActivity;
import com.google.android.gms.ads.AdView;

import at.huber.youtubeExtractor.YouTubeExtractor;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PlayVideoActivityTest extends StandInTest {
    /**
     * The file name expected for row 0. The shared subject and the download destination both use
     * it.
     */
    private static final String LONG_TITLE_FILE = "Lag Ja Gale Woh Kaun Thi  Lata  100 Old Hindi So.mp4";

    /**
     * The system's download service as the test plays it: the size is unknown (-1) until the test
     * gives it, and the cursor reads its columns as ints, as the platform's does.
     */
    @Implements(DownloadManager.class)
    public static class DownloadService extends ShadowDownloadManager {
        /**
         * Id of the most recently enqueued download. query reports only this one.
         */
        private long last;

        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            // Set to -1 so that a new request reads as one whose size is not yet known. The tests
            // set the real size later.
            shadowOf(request).setTotalSize(-1);
            return last = super.enqueue(request);
        }

        /**
         * The last download's row, or none once it has been removed. Like the platform's provider
         * it takes a moment, so the app's polling doesn't flood the main looper.
         */
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            LockSupport.parkNanos(5_000_000);
            MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
            // getRequest returns null once the download is removed, so the cursor comes back
            // empty. failedOrRemovedDownloadClosesTheDialogUnmarked relies on that.
            if (getRequest(last) != null) {
                ShadowRequest request = shadowOf(getRequest(last));
                // The values follow the column order given to the MatrixCursor above. They are
                // whatever status and sizes the test last set on the request.
                cursor.addRow(new Object[] {request.getStatus(), request.getTotalSize(), request.getBytesSoFar()});
            }
            return cursor;
        }
    }

    /** Opens the row's video as a tap on the home list does, and waits for its file name. */
    private ActivityController<PlayVideoActivity> open(int row) throws InterruptedException {
        HomeFragment home = startHome();
        shadowOf(home.lsv_latest).performItemClick(row);
        Intent intent = shadowOf(home.getActivity()).getNextStartedActivity();
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
        // The name is filled only after the title lookup replies on the main thread, so download
        // and share checks can't start before this.
        until(() -> !controller.get().videoFileName.isEmpty());
        return controller;
    }

    /**
     * Clicks the view and returns the intent the click started, or null if it started none.
     */
    private static Intent click(PlayVideoActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean showsDownloaded(PlayVideoActivity activity) {
        // Robolectric records which resource a drawable was created from. The download icon counts
        // as marked only when that resource is ic_downloaded.
        return shadowOf(activity.imgDownload.getDrawable()).getCreatedFromResId() == R.drawable.ic_downloaded;
    }

    private static void downloaded(String name) throws Exception {
        // An empty file is enough for these tests, because only a file of this name in Downloads
        // matters.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        file.getParentFile().mkdirs();
        // createNewFile leaves an existing file alone, so calling this twice for one name is
        // harmless.
        file.createNewFile();
    }

    @Test
    public void screenShowsTheVideoAndRunsTheAdWithIt() throws Exception {
        ActivityController<PlayVideoActivity> controller = open(1);
        PlayVideoActivity activity = controller.get();
        assertEquals("Chaudhvin Ka Chand", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        assertEquals("Mohammed Rafi", ((TextView) activity.findViewById(R.id.text1)).getText().toString());
        AdView ad = activity.findViewById(R.id.adView);
        controller.pause().stop().destroy();
        // Pause, stop and destroy must leave the banner with exactly these calls, in this order.
        // It is loaded and resumed while shown, then paused and destroyed.
        assertEquals(Arrays.asList("loadAd", "resume", "pause", "destroy"), ad.calls);
    }

    @Test
    public void thumbnailPlaysTheVideo() throws Exception {
        // Row 0's video id, LgJaGale001, travels under the extra key video_id, which
        // YouTubePlayerActivity reads.
        Intent play = click(open(0).get(), R.id.picture);
        assertEquals(YouTubePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("LgJaGale001", play.getStringExtra("video_id"));
        YouTubePlayerActivity player = Robolectric.buildActivity(YouTubePlayerActivity.class, play).setup().get();
        // The player sets its WebView as the content view, so the WebView is the only child of
        // android.R.id.content.
        WebView web = (WebView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/LgJaGale001", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void shareButtonsSendTheLinkToTheirApp() throws Exception {
        PlayVideoActivity activity = open(0).get();
        // The two arrays pair up by index: each button must send its intent to the package at the
        // same position.
        int[] buttons = {R.id.whatsapp_share, R.id.face_share, R.id.twiter_share, R.id.instagram_share, R.id.hike_share};
        String[] apps = {"com.whatsapp", "com.facebook.katana", "com.twitter.android", "com.instagram.android", "com.bsb.hike"};
        for (int i = 0; i < buttons.length; i++) {
            Intent share = click(activity, buttons[i]);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("text/plain", share.getType());
            assertEquals(apps[i], share.getPackage());
            assertEquals("https://www.youtube.com/watch?v=LgJaGale001", share.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(LONG_TITLE_FILE, share.getStringExtra(Intent.EXTRA_SUBJECT));
        }
        // From here on, startActivity throws ActivityNotFoundException for an intent that no
        // installed app handles. The test expects the app to turn that into this toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.whatsapp_share).performClick();
        assertEquals("Please make sure the shared app is installed or not?", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOtherOffersTheLinkToAnyApp() throws Exception {
        Intent chooser = click(open(0).get(), R.id.share_other);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share link!", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // With no package set, the chooser lets any app take the link.
        assertNull(share.getPackage());
        assertEquals("https://www.youtube.com/watch?v=LgJaGale001", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fileNameIsTheCutTitleWithoutForbiddenCharacters() throws Exception {
        assertEquals(LONG_TITLE_FILE, open(0).get().videoFileName);
        // The parentheses are kept, so they are not among the characters the file name drops.
        assertEquals("Ajeeb Dastan Hai Yeh (Dil Apna Aur Preet Parai).mp4", open(2).get().videoFileName);
    }

    @Test
    public void unknownVideoClosesTheScreen() throws Exception {
        // The server does not know this id and there is no VIDEO_CATNAME extra. The extractor
        // hands back nulls, and the test waits for the screen to finish.
        Intent intent = new Intent().putExtra("VIDEO_ID", "unknown0000").putExtra("VIDEO_NAME", "x");
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        until(activity::isFinishing);
    }

    @Test
    public void videoWithoutItag18KeepsTheScreenWithoutAName() throws Exception {
        MockWebServer youtube = new MockWebServer();
        // This server has no reply queued yet, so the extractor's request waits on it. That lets
        // the test decide when the reply arrives.
        YouTubeExtractor.BASE_URL = youtube.url("/").toString();
        Intent intent = new Intent().putExtra("VIDEO_ID", "NoItag18000").putExtra("VIDEO_NAME", "T");
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        // Given only now, the reply reaches the main looper after the start has idled it.
        youtube.enqueue(new MockResponse().setBody("{\"title\":\"T\",\"streams\":[{\"itag\":22,\"ext\":\"mp4\",\"url\":\"u\"}]}"));
        // Sleeps for up to ten seconds until the extractor thread's post makes the main looper
        // busy. The loop never idles the looper itself, so the posted result has not run yet.
        for (int i = 0; i < 1000 && shadowOf(getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        assertFalse(shadowOf(getMainLooper()).isIdle());
        // Runs the delivery. Streams without itag 18 give no file name and leave the screen open.
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals("", activity.videoFileName);
        youtube.shutdown();
    }

    @Test
    public void downloadOfAFileAlreadyThereMarksIt() throws Exception {
        PlayVideoActivity activity = open(0).get();
        // The file is created after open, so it appears only by the time the button is tapped.
        downloaded(LONG_TITLE_FILE);
        activity.imgDownload.performClick();
        assertTrue(showsDownloaded(activity));
    }

    @Test
    @Config(shadows = DownloadService.class)
    public void downloadEnqueuesItag18AndMarksItOnSuccess() throws Exception {
        PlayVideoActivity activity = open(0).get();
        activity.imgDownload.performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // The request may be enqueued after the click returns, so the test polls for it.
        until(() -> downloads.getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // The expected URL is the one the local server gives for itag 18 of LgJaGale001.
        assertEquals(Uri.parse(url + "youtube/LgJaGale001/18.mp4"), request.getUri());
        assertTrue(request.getTitle().toString().startsWith("Lag Ja Gale: \"Woh Kaun Thi?\""));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                LONG_TITLE_FILE).getPath(), request.getDestination().getPath());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        request.setTotalSize(100);
        request.setBytesSoFar(100);
        // 100 of 100 bytes with a success status. The activity's next poll should swap the icon
        // and close the progress dialog.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        until(() -> showsDownloaded(activity) && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(shadows = DownloadService.class)
    public void failedOrRemovedDownloadClosesTheDialogUnmarked() throws Exception {
        PlayVideoActivity activity = open(0).get();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        activity.imgDownload.performClick();
        until(() -> shadowOf(manager).getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        request.setTotalSize(0);
        // A size of zero with a failed status ends the first download.
        request.setStatus(DownloadManager.STATUS_FAILED);
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(showsDownloaded(activity));
        activity.imgDownload.performClick();
        until(() -> shadowOf(manager).getRequestCount() == 2);
        // Id 1 is the second request, since getRequest(0) above was the first. Once it is removed,
        // the query's cursor is empty.
        manager.remove(1);
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadedFileIsSharedThroughTheFileProvider() throws Exception {
        PlayVideoActivity activity = open(2).get();
        String name = activity.videoFileName;
        // As on a device, the public Downloads folder lies in the external storage directory.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        activity.set_Status_All("com.whatsapp", name);
        assertEquals("VIdeo Not Yet Downloaded", ShadowToast.getTextOfLatestToast());
        // Resetting clears the first toast, so the second assertion can't pass on the old one.
        ShadowToast.reset();
        activity.set_Share_All(name);
        assertEquals("VIdeo Not Yet Downloaded", ShadowToast.getTextOfLatestToast());

        downloaded(name);
        activity.set_Status_All("com.whatsapp", name);
        Intent one = shadowOf(activity).getNextStartedActivity();
        activity.set_Share_All(name);
        Intent any = shadowOf(activity).getNextStartedActivity();
        // Both intents must carry the video as a content URI from the app's FileProvider, not as a
        // file path.
        for (Intent share : new Intent[] {one, any}) {
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("video/*", share.getType());
            Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", uri.getScheme());
            assertEquals("com.app.videostatushindioldsong.fileprovider", uri.getAuthority());
        }
        // Only the status share names a target package. The general share leaves the app to the
        // user.
        assertEquals("com.whatsapp", one.getPackage());
        assertNull(any.getPackage());
    }
}
