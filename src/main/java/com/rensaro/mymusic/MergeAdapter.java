/*
 * Supplies list rows for AudioEdit_MergeActivity from a list of Track objects. getView inflates
 * merge_list_adapter rows and stores their child views in a ViewHolder3 tag, so recycled rows skip
 * findViewById. Each row shows album art loaded through Picasso, the song title, and a line
 * joining the album, the formatted duration and the file extension. The track list lives in a
 * static field, so building a new adapter replaces the list that every instance reads.
 */
package com.rensaro.mymusic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvania.ffmpeg.servicestart;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MergeAdapter extends BaseAdapter {
    /**
     * Static, so it is shared by all instances and outlives any one adapter; the constructor
     * overwrites it, and getCount and getItem read it directly.
     */
    public static ArrayList<Track> song_data;
    private LayoutInflater mInflater;
    public AudioEdit_MergeActivity list_activity;
    public boolean song_type_flagN = true;
    public boolean song_type_flagA = true;
    public boolean song_type_flagR = true;

    public MergeAdapter(AudioEdit_MergeActivity activity,
                        ArrayList<Track> songs) {
        list_activity = activity;
        song_data = songs;

        mInflater = (LayoutInflater) list_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return song_data.size();
    }

    @Override
    public Object getItem(int position) {
        return song_data.get(position);

    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so the id of a track changes if the list order
        // changes.
        return position;

    }

    @Nullable
    @Override
    public View getView(final int position, @Nullable View convertView,
                        @NonNull ViewGroup parent) {

        ViewHolder3 holder = null;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // child views are cached in a holder stored as the view's tag.
        if (convertView == null) {
            holder = new ViewHolder3();
            convertView = mInflater.inflate(R.layout.merge_list_adapter, null);
            holder.imageview = (ImageView) convertView
                    .findViewById(R.id.icon);
            holder.textView = (TextView) convertView
                    .findViewById(R.id.videoname);
            holder.texttype = (TextView) convertView
                    .findViewById(R.id.videostype);
            holder.textsize = (TextView) convertView
                    .findViewById(R.id.videosize);
            holder.up = (ImageView) convertView
                    .findViewById(R.id.up);

            convertView.setTag(holder);
            View groupParent = (View) parent
                    .getParent();
            System.gc();

        } else {
            holder = (ViewHolder3) convertView.getTag();

        }
        // Art is loaded with the static AudioEdit_MainActivity.context rather than list_activity
        // and resized to 100x100. Any exception, including a NumberFormatException from
        // Long.valueOf on the album id, is swallowed so the text fields below are still filled in.
        try {
            Picasso.with(AudioEdit_MainActivity.context)
                    .load(UtilFunctions.getAlbumartUri(AudioEdit_MainActivity.context, Long.valueOf(song_data.get(position).getAlbumId())))
                    .resize(100, 100)
                    .placeholder(R.drawable.list_song)
                    .into(holder.imageview);
        } catch (Exception ex) {
        }
        holder.textView.setText(song_data.get(position).getSongTitle());
        String time = servicestart.getTimeForTrackFormat(song_data.get(position).getSongDuration());
        String path = song_data.get(position).getSongPath().trim();
        // The extension is the text after the last dot of the trimmed path: "/sdcard/a.b.mp3"
        // gives "mp3", and a path with no dot gives the whole path, because lastIndexOf returns -1
        // and the substring starts at 0.
        holder.texttype.setText(song_data.get(position).getSongAlbum() + "  |  " + time + "  |  " + path.substring(path.lastIndexOf(".") + 1, path.length()));
        holder.textsize.setText("");
        // Records which position this recycled row currently shows.
        holder.id = position;

        return convertView;

    }

}
