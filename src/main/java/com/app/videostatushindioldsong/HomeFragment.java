/*
 * Shows a list of recent videos fetched from a remote service and opens a detail screen for the
 * tapped one. onCreateView wires the views, starts the first load when a network is available, and
 * registers the swipe-to-refresh and item-click handlers. getVideos sends the request
 * asynchronously through Retrofit, parses the JSON reply into Videos objects and installs a new
 * LatestGridAdapter over videoNewList. The click handler reads videoNewList by position, so that
 * list must match what the adapter shows. The pos argument of getVideos tells the callback which
 * busy indicator to clear: the arc dialog for the first load, or the swipe spinner for a refresh.
 */
package com.app.videostatushindioldsong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.app.videostatushindioldsong.Adapter.LatestGridAdapter;
import com.app.videostatushindioldsong.Common.AlertDialogManager;
import com.app.videostatushindioldsong.Common.JsonUtils;
import com.app.videostatushindioldsong.Common.RetroConfig;
import com.app.videostatushindioldsong.Loader.SimpleArcDialog;
import com.app.videostatushindioldsong.Model.Videos;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {


    private Videos objAllBean;
    /**
     * Parsed videos backing the list. A successful reply rebuilds this list in place, and the
     * click handler indexes into it.
     */
    List<Videos> videoNewList;

    int columnWidth;
    SwipeRefreshLayout refresh;
    ListView lsv_latest;
    JsonUtils util;

    /**
     * Arc progress dialog that covers the first load; the callback dismisses it when pos is 0.
     */
    SimpleArcDialog mDialog;
    AlertDialogManager alert = new AlertDialogManager();
    int txtLength = 0;

    /**
     * Per-field string copies of videoNewList. The response callback appends to these lists, and
     * the array fields below hold toArray snapshots of them.
     */
    ArrayList<String> allListVideo, allListVideoCatName, allListVideoId, allListVideoUrl, allListVideoName;

    /**
     * These start as zero-length arrays. Each toArray call below is passed the previous array and
     * gets back a new one whenever the list has outgrown it.
     */
    String[] allArrayVideo, allArrayVideoCatName, allArrayVideoId, allArrayVideourl, allArrayVideoName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment machinery; the container is used
        // only for layout parameters.
        View rootView = inflater.inflate(R.layout.fragment_recent_videos, container, false);

        lsv_latest = rootView.findViewById(R.id.lsv_latest);
        refresh = rootView.findViewById(R.id.chats_refresh_layout);
        mDialog = new SimpleArcDialog(getActivity());

        // The lists are created before the arrays because each array is sized from its list, which
        // is 0 here.
        allListVideo = new ArrayList<>();
        allListVideoCatName = new ArrayList<>();
        allListVideoId = new ArrayList<>();
        allListVideoName = new ArrayList<>();
        allListVideoUrl = new ArrayList<>();

        allArrayVideo = new String[allListVideo.size()];
        allArrayVideoCatName = new String[allListVideoCatName.size()];
        allArrayVideoId = new String[allListVideoId.size()];
        allArrayVideourl = new String[allListVideoUrl.size()];
        allArrayVideoName = new String[allListVideoName.size()];

        util = new JsonUtils(getActivity());
        videoNewList = new ArrayList<>();

        // Without connectivity no request is sent, so the list stays empty until a swipe refresh
        // calls getVideos.
        if (JsonUtils.isNetworkAvailable(getActivity())) {
            mDialog.show();
            getVideos(0);
        } else {
            showToast("No Network Connection!!!");
            alert.showAlertDialog(getActivity(), "Internet Connection Error",
                    "Please connect to working Internet connection", false);
        }

        refresh.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorAccent, R.color.colorPrimary);

        // A swipe calls getVideos with 1, so the callback clears the swipe spinner rather than the
        // dialog.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mDialog.show();
                getVideos(1);
            }
        });

        lsv_latest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // The adapter is built directly on videoNewList, so the clicked row's position is
                // also its index in that list.
                Videos objSelBean = videoNewList.get(position);
                int pos_id = objSelBean.getId();
                Intent playVideo = new Intent(getActivity(), PlayVideoActivity.class);
                // PlayVideoActivity reads VIDEO_ID, VIDEO_NAME and VIDEO_CATNAME from these extras
                // to fill its screen and build its links.
                playVideo.putExtra("POSITION", pos_id);
                playVideo.putExtra("VIDEO_ID", objSelBean.getVideoId());
                playVideo.putExtra("VIDEO_CATNAME", objSelBean.getPlaylistName());
                playVideo.putExtra("VIDEO_CATID", objSelBean.getName());
                playVideo.putExtra("VIDEO_URL", objSelBean.getVideoUrl());
                playVideo.putExtra("VIDEO_NAME", objSelBean.getName());
                playVideo.putExtra("VIDEO_CID", objSelBean.getId());
                playVideo.putExtra("VIDEO_DURATION", objSelBean.getName());
                playVideo.putExtra("VIDEO_DISCRIPTION", objSelBean.getName());
                playVideo.putExtra("VIDEO_IMAGE_URL", objSelBean.getVideoUrl());
                startActivity(playVideo);
            }
        });
        return rootView;
    }

    /**
     * Fetches the recent-video list. pos 0 marks the first load and any other value marks a swipe
     * refresh. The same pos is captured by both callbacks, so each callback can end the indicator
     * that this load started.
     */
    private void getVideos(final int pos) {
        if (pos != 0) {
            // The swipe spinner, which the callback clears, is this load's indicator.
            mDialog.dismiss();
        }
        // enqueue runs the call off the main thread, and Retrofit on Android delivers onResponse
        // and onFailure on the main thread, which is why the callbacks can touch views directly.
        RetroConfig.retrofit()
                .getRecentVideoList()
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Dismiss whichever indicator this load started with, whatever the reply.
                        if (pos == 0) {
                            mDialog.dismiss();
                        } else {
                            refresh.setRefreshing(false);
                        }
                        // Retrofit gives a null body for non-2xx replies. In that case the list
                        // and the adapter are left as they were.
                        if (response.body() != null) {
                            JSONObject mainJson;
                            try {
                                // string() reads the whole body and closes it, so the body can be
                                // read only once.
                                mainJson = new JSONObject(response.body().string());
                                // A missing "status" key throws, and the catch below handles it.
                                // Any status other than "success" skips the clear, so the previous
                                // entries stay and are shown again.
                                if (mainJson.getString("status").equals("success")) {
                                    videoNewList.clear();

                                    // Every listed key must be present in each entry. getInt and
                                    // getString throw on a missing key, which ends parsing at that
                                    // entry and keeps the entries added before it.
                                    JSONArray jsonArray = mainJson.getJSONArray("videos");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        Videos objItem = new Videos();
                                        int id = jsonObject.getInt("id");
                                        String name = jsonObject.getString("name");
                                        String videoUrl = jsonObject.getString("VideoUrl");
                                        String videoId = jsonObject.getString("videoId");
                                        String playlistName = jsonObject.getString("playlistName");
                                        objItem.setId(id);
                                        objItem.setName(name);
                                        objItem.setVideoUrl(videoUrl);
                                        objItem.setVideoId(videoId);
                                        objItem.setPlaylistName(playlistName);

                                        videoNewList.add(objItem);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // This runs even after a parse error and copies whatever videoNewList
                            // holds into the string mirrors.
                            for (int ii = 0; ii < videoNewList.size(); ii++) {
                                objAllBean = videoNewList.get(ii);
                                allListVideo.add(objAllBean.getVideoId());
                                allArrayVideo = allListVideo.toArray(allArrayVideo);
                                allListVideoCatName.add(objAllBean.getPlaylistName());
                                allArrayVideoCatName = allListVideoCatName.toArray(allArrayVideoCatName);
                                allListVideoId.add(String.valueOf(objAllBean.getId()));
                                allArrayVideoId = allListVideoId.toArray(allArrayVideoId);
                                allListVideoUrl.add(String.valueOf(objAllBean.getVideoUrl()));
                                allArrayVideourl = allListVideoUrl.toArray(allArrayVideourl);
                                allListVideoName.add(String.valueOf(objAllBean.getName()));
                                allArrayVideoName = allListVideoName.toArray(allArrayVideoName);
                            }
                            // A new adapter is set on each reply with a body, including when
                            // parsing stopped early.
                            lsv_latest.setAdapter(new LatestGridAdapter(getActivity(), R.layout.lsv_item_recent_video,
                                    videoNewList, columnWidth));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network or conversion failures end only the busy indicator; the current
                        // list stays on screen.
                        if (pos == 0) {
                            mDialog.dismiss();
                        } else {
                            refresh.setRefreshing(false);
                        }
                    }
                });
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }
}
