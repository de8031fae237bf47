/*
 * Plain data holder for one video: an int id and four strings. Each has a getter and setter with
 * no checks, so the strings stay null and the id stays 0 until they are set.
 */
package com.app.videostatushindioldsong.Model;

/**
 * One video of the recent-video reply.
 */
public class Videos {
    private int id;
    private String name, videoUrl, videoId, playlistName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }
}
