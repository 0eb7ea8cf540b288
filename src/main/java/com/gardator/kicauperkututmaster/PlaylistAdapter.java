/*
 * Adapts a Playlist to a list view. Each row is inflated from the given layout, or reused, and
 * filled with its track's title and description. The row is then highlighted when it is the
 * playlist's current track. setPlaylist swaps the list and asks the view to redraw. With no
 * playlist the count is zero.
 */
package com.gardator.kicauperkututmaster;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** Shows the tracks of a playlist, one row each, with the current track highlighted. */
public final class PlaylistAdapter extends BaseAdapter {

    /**
     * Alpha 0x40 of 0xFF, so the tint lets what is behind the row show through.
     */
    private static final int CURRENT_ROW_COLOR = 0x4033B5E5;

    private final LayoutInflater inflater;
    private final int rowLayoutResId;
    private Playlist playlist;

    PlaylistAdapter(Audio127069 activity, Playlist playlist, int rowLayoutResId) {
        this.inflater = LayoutInflater.from(activity);
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (playlist != null) ? playlist.size() : 0;
    }

    /** The AudioItem at position. */
    @Override
    public Object getItem(int position) {
        return (playlist != null) ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is only the row's position, so after setPlaylist the same id can name a different
        // track.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = (convertView != null) ? convertView : inflater.inflate(rowLayoutResId, parent, false);
        AudioItem item = playlist.getItem(position);
        ((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
        // Selection and background are set on every call, so a reused row drops a highlight left
        // from its earlier position.
        boolean current = playlist.isCurrentIndex(position);
        row.setSelected(current);
        row.setBackgroundColor(current ? CURRENT_ROW_COLOR : Color.TRANSPARENT);
        return row;
    }
}
