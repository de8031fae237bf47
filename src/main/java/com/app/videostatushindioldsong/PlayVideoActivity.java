/*
 * Detail screen for one video chosen in the list. It shows the title, the playlist name and a
 * thumbnail built from the VIDEO_ID extra, opens a player when the thumbnail is tapped, and offers
 * link sharing plus a download. During creation, getFileName runs a YouTubeExtractor to compute
 * videoFileName from the video title and the extension of the stream keyed 18. The share buttons
 * and the download button all read that shared field, so until extraction finishes they see its
 * empty default. The download handler checks the Downloads folder for that name; if the file is
 * absent it extracts again to get a stream URL. It then hands the URL to DownloadManager and polls
 * progress on a worker thread, which posts updates to a HUD on the UI thread.
 */
package com.app.videostatushindioldsong;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.app.videostatushindioldsong.Common.ImageLoader;
import com.app.videostatushindioldsong.Player.YouTubePlayerActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PlayVideoActivity extends AppCompatActivity {
    Toolbar toolbar;
    public ImageLoader imageLoader;
    LinearLayout video_slider;
    ImageView imgDownload, imgWhatsApp, face_share, twiter_share, instagram_share, hike_share,
            share_other;
    LinearLayout llDownloadProgress;
    /**
     * videoFileName is written by the extractor callbacks at some later point. videoPath is the
     * watch link sent as the share text.
     */
    String videoFileName = "", videoPath = "";
    AdView mAdView;
    InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        toolbar = findViewById(R.id.toolbar);
        ImageView picture = findViewById(R.id.picture);
        ImageView hikeShareIcon = findViewById(R.id.hike_share);
        TextView text = findViewById(R.id.text);
        TextView text1 = findViewById(R.id.text1);
        TextView second = findViewById(R.id.second);
        TextView text_category = findViewById(R.id.text_category);
        video_slider = findViewById(R.id.video_slider);
        imgDownload = findViewById(R.id.imgDownload);
        // The download button starts hidden, but its click handler below is still registered.
        imgDownload.setVisibility(View.GONE);
        imgWhatsApp = findViewById(R.id.whatsapp_share);
        face_share = findViewById(R.id.face_share);
        twiter_share = findViewById(R.id.twiter_share);
        instagram_share = findViewById(R.id.instagram_share);
        hike_share = findViewById(R.id.hike_share);
        share_other = findViewById(R.id.share_other);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("819CA8CA06CBA9ED72404F8C5F04D41C")
                .build();
        mAdView.loadAd(adRequest);

        imageLoader = new ImageLoader(getApplicationContext());
        // Precondition: the starting intent must carry extras, because bundle is dereferenced here
        // without a check.
        final Bundle bundle = getIntent().getExtras();
        text.setText(bundle.getString("VIDEO_NAME"));
        text1.setText(bundle.getString("VIDEO_CATNAME"));
        // The thumbnail comes from the image host's standard path for the given video id.
        String urlPic = "https://i.ytimg.com/vi/" + bundle.getString("VIDEO_ID") + "/hqdefault.jpg";
        Picasso.with(this)
                .load(urlPic)
                .into(picture);

        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PlayVideoActivity.this, YouTubePlayerActivity.class);
                intent.putExtra("video_id", bundle.getString("VIDEO_ID"));
                // CLEAR_TOP reuses a player already in the task by finishing any activities above
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        videoPath = "https://www.youtube.com/watch?v=" + bundle.getString("VIDEO_ID");

        // The name is computed now, so it is usually ready before the user taps share or download.
        getFileName("https://www.youtube.com/watch?v=" + bundle.getString("VIDEO_ID"));

        imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).toString()
                        + "/" + videoFileName);
                // An existing file only switches the icon to the downloaded state; no new download
                // is started.
                if (file.exists()) {
                    imgDownload.setImageResource(R.drawable.ic_downloaded);
                } else {
                    getYoutubeDownloadUrl("https://www.youtube.com/watch?v=" + bundle.getString("VIDEO_ID"));
                }
            }
        });

        imgWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each social button sends the same watch link, restricted to one app package
                // through shareTextUrl.
                shareTextUrl("com.whatsapp", videoFileName);
            }
        });
        face_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTextUrl("com.facebook.katana", videoFileName);
            }
        });
        twiter_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTextUrl("com.twitter.android", videoFileName);
            }
        });


        instagram_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTextUrl("com.instagram.android", videoFileName);
            }
        });

        hike_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTextUrl("com.bsb.hike", videoFileName);
            }
        });

        share_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTextUrlAll(videoFileName);
            }
        });
    }

    /**
     * setPackage limits the send to app_name. When that app is not installed, startActivity throws
     * and the catch shows a toast instead. filename goes in the subject, and the watch link in the
     * text.
     */
    private void shareTextUrl(String app_name, String filename) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.setPackage(app_name);
        share.putExtra(Intent.EXTRA_SUBJECT, filename);
        share.putExtra(Intent.EXTRA_TEXT, videoPath);

        try {
            startActivity(share);
        } catch (Exception e) {
            Toast.makeText(this, "Please make sure the shared app is installed or not?", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same payload as shareTextUrl but with no package. The system chooser always resolves, so no
     * try/catch is used here.
     */
    private void shareTextUrlAll(String filename) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, filename);
        share.putExtra(Intent.EXTRA_TEXT, videoPath);

        startActivity(Intent.createChooser(share, "Share link!"));
    }

    /**
     * Extracts the video's streams and metadata in the background and sets videoFileName. No
     * download is started.
     */
    private void getFileName(final String youtubeLink) {
        YouTubeExtractor extractor = new YouTubeExtractor(PlayVideoActivity.this) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
                // A null map means extraction failed, and the activity closes itself.
                if (ytFiles == null) {
                    finish();
                    return;
                }
                String videoName = videoMeta.getTitle();
                YtFile ytFile = ytFiles.get(18);
                // Without that format there is neither an extension nor a download, so no name.
                if (ytFile == null) {
                    return;
                }
                String filename;
                // Titles longer than 55 characters are cut before the extension is added. For
                // example, a 70-character title becomes its first 55 characters plus ".ext".
                if (videoName.length() > 55) {
                    filename = videoName.substring(0, 55) + "." + ytFile.getFormat().getExt();
                } else {
                    filename = videoName + "." + ytFile.getFormat().getExt();
                }
                // Removes the characters \ > < " | * ? % : # / from the name. For example, "Song:
                // Old/Classic.mp4" becomes "Song OldClassic.mp4". Because removal happens after
                // truncation, the result can be shorter than 55 characters plus the extension.
                filename = filename.replaceAll("\\\\|>|<|\"|\\||\\*|\\?|%|:|#|/", "");
                videoFileName = filename;
            }
        };
        extractor.extract(youtubeLink, true, false);
    }

    /**
     * Repeats the naming rule of getFileName, then downloads the same stream that the name was
     * based on. The raw title, not the cleaned name, becomes the download's title.
     */
    private void getYoutubeDownloadUrl(final String youtubeLink) {
        YouTubeExtractor extractor = new YouTubeExtractor(PlayVideoActivity.this) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
                if (ytFiles == null) {
                    finish();
                    return;
                }
                String videoName = videoMeta.getTitle();
                YtFile ytFile = ytFiles.get(18);
                if (ytFile == null) {
                    return;
                }
                String filename;
                if (videoName.length() > 55) {
                    filename = videoName.substring(0, 55) + "." + ytFile.getFormat().getExt();
                } else {
                    filename = videoName + "." + ytFile.getFormat().getExt();
                }
                filename = filename.replaceAll("\\\\|>|<|\"|\\||\\*|\\?|%|:|#|/", "");
                // The shared name is written again here, so shares and later existence checks use
                // it even if the first extraction had not finished.
                videoFileName = filename;
                downloadFromUrl(ytFile.getUrl(), videoName, filename);
            }
        };
        extractor.extract(youtubeLink, true, false);
    }

    /**
     * Queues the download into the public Downloads folder under videoFileName. It then shows a
     * determinate HUD, and a worker thread polls DownloadManager for that id.
     */
    private void downloadFromUrl(String youtubeDlUrl, String fileName, String videoFileName) {
        Uri uri = Uri.parse(youtubeDlUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(fileName);
        // After the download, the media scanner indexes the file so gallery apps can see it.
        request.allowScanningByMediaScanner();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, videoFileName);
        final DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // The returned id is the only key used below to find this download's row.
        final long downloadId = manager.enqueue(request);
        // A maximum of 100 matches the percentage computed in the polling loop.
        final KProgressHUD hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100)
                .show();

        // Poll the download manager until the download succeeds or fails, updating the progress HUD
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloading = true;

                // Each pass re-queries the row for this id. The loop ends on success, on failure,
                // or when the row is gone.
                while (downloading) {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);
                    Cursor cursor = manager.query(q);
                    // A download removed from the system list has no row left to poll.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hud.dismiss();
                            }
                        });
                        return;
                    }
                    int bytes_downloaded = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    final int DownloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Pending, running and paused states keep the loop going.
                    final boolean ended = DownloadStatus == DownloadManager.STATUS_SUCCESSFUL || DownloadStatus == DownloadManager.STATUS_FAILED;
                    if (ended) {
                        downloading = false;
                    }
                    // Multiplying by a long first avoids int overflow on large files; 2,500,000 of
                    // 10,000,000 bytes gives 25. A size not yet known (0 or -1) shows 0.
                    final int dl_progress = bytes_total > 0 ? (int) ((bytes_downloaded * 100L) / bytes_total) : 0;
                    // The HUD and the icon are views, so they are updated on the UI thread rather
                    // than from this worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hud.setProgress(dl_progress);
                            // Only a successful finish switches the icon. A failure just closes
                            // the HUD.
                            if (DownloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                                imgDownload.setImageResource(R.drawable.ic_downloaded);
                            }
                            if (ended) {
                                hud.dismiss();
                            }
                        }
                    });
                    // The cursor is closed on every pass, so each query gets a fresh one.
                    cursor.close();
                }
            }
        }).start();
    }

    @Override
    protected void onPause() {
        // The ad view follows the activity lifecycle: it is paused here, resumed in onResume and
        // destroyed in onDestroy.
        mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAdView.resume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }

    /**
     * Shares the downloaded file, not the link, with the app package App. Name must be the file
     * name inside Downloads. If the file is missing, a toast is shown instead.
     */
    public void set_Status_All(String App, String Name) {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).toString()
                + "/" + Name);
        if (file.exists()) {
            imgDownload.setImageResource(R.drawable.ic_downloaded);
            Uri uri = null;
            // Above Lollipop (API 22 and up) a content URI from FileProvider is used. Its
            // authority, package name plus ".fileprovider", must match a provider declared for the
            // app. Older releases use a plain file URI.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                uri = FileProvider.getUriForFile(getApplicationContext(),
                        getPackageName() + ".fileprovider",
                        file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage(App);
            shareIntent.putExtra(Intent.EXTRA_TEXT, Name);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("video/*");
            // The read grant lets the receiving app open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(shareIntent);
            } catch (Exception e) {
                Toast.makeText(this, "Please make sure the shared app is installed or not?", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "VIdeo Not Yet Downloaded", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as set_Status_All without a target package. The system resolves the send itself, and
     * the catch shows a toast when no app accepts it.
     */
    public void set_Share_All(String Name) {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).toString()
                + "/" + Name);
        if (file.exists()) {
            imgDownload.setImageResource(R.drawable.ic_downloaded);
            Uri uri = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                uri = FileProvider.getUriForFile(getApplicationContext(),
                        getPackageName() + ".fileprovider",
                        file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, Name);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("video/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(shareIntent);
            } catch (Exception e) {
                Toast.makeText(this, "Please make sure the shared app is installed or not?", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "VIdeo Not Yet Downloaded", Toast.LENGTH_LONG).show();
        }
    }
}
