package com.app.videostatushindioldsong.Common;

import android.os.Handler;
import android.os.Looper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;

public class RetroConfig {
    /**
     * The app's server; by default the stand-in server of stubs/ on this machine.
     */
    public static String BASE_URL = "http://localhost:8080/";

    public interface Api {
        @GET("api/recent_videos")
        Call<ResponseBody> getRecentVideoList();
    }

    /**
     * Replies are delivered on the main thread, where the views are changed.
     */
    public static Api retrofit() {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(Api.class);
    }
}
