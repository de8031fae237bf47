// Replacement for the YouTube extractor library: asks the YouTube stand-in of stubs/standin for a
// video's title and streams and hands them, keyed by itag, to onExtractionComplete on the main
// thread; both are null when the video is unknown or the server can't be reached.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

public abstract class YouTubeExtractor {
    /** The YouTube stand-in; by default the stand-in server on this machine. */
    public static String BASE_URL = "http://localhost:8080/";

    public YouTubeExtractor(Context context) {
    }

    public void extract(final String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SparseArray<YtFile> files = new SparseArray<>();
                VideoMeta meta;
                try {
                    String id = Uri.parse(youtubeLink).getQueryParameter("v");
                    String reply;
                    try (Scanner in = new Scanner(new URL(BASE_URL + "youtube/" + id).openStream(), "UTF-8")) {
                        reply = in.useDelimiter("\\A").next();
                    }
                    JSONObject video = new JSONObject(reply);
                    JSONArray streams = video.getJSONArray("streams");
                    for (int i = 0; i < streams.length(); i++) {
                        JSONObject stream = streams.getJSONObject(i);
                        files.put(stream.getInt("itag"),
                                new YtFile(new Format(stream.getString("ext")), stream.getString("url")));
                    }
                    meta = new VideoMeta(video.getString("title"));
                } catch (Exception e) {
                    files = null;
                    meta = null;
                }
                deliver(files, meta);
            }
        }).start();
    }

    private void deliver(final SparseArray<YtFile> files, final VideoMeta meta) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onExtractionComplete(files, meta);
            }
        });
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);
}
