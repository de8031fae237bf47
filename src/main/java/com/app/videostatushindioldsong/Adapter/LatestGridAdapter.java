/*
 * Binds a list of Videos to rows of the given layout. Each row shows the item's name in txt_name
 * and its playlist name in txt_playlist. A recycled row is kept as it is, and only its two texts
 * are replaced.
 */
package com.app.videostatushindioldsong.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.videostatushindioldsong.Model.Videos;
import com.app.videostatushindioldsong.R;

import java.util.List;

/**
 * One row a video: its name and its playlist name.
 */
public class LatestGridAdapter extends ArrayAdapter<Videos> {
    /**
     * Layout id for new rows. It is kept here because getView inflates rows itself instead of
     * leaving that to ArrayAdapter.
     */
    private final int resource;

    public LatestGridAdapter(Context context, int resource, List<Videos> videos, int columnWidth) {
        super(context, resource, videos);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds both text views, so the layout is inflated only when the
        // list has no row to reuse. Passing false for attachToRoot leaves adding the row to the
        // ListView.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Videos video = getItem(position);
        ((TextView) convertView.findViewById(R.id.txt_name)).setText(video.getName());
        ((TextView) convertView.findViewById(R.id.txt_playlist)).setText(video.getPlaylistName());
        return convertView;
    }
}
