/*
 * Builds the rows of the song list for one folder from a list of Track objects. A track whose flag
 * is false gets an inflated song row filled with its title, album and artist, duration and file
 * extension, plus album art loaded by Picasso. A track whose flag is true supplies its own
 * ready-made view through getObj, which is returned as the row. The shared holder field is
 * reassigned on every getView call and only refers to the row being built.
 */
package com.rensaro.NewFilePicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvania.ffmpeg.servicestart;
import com.rensaro.mymusic.R;
import com.rensaro.mymusic.Track;
import com.rensaro.mymusic.UtilFunctions;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Random;

public class FilePickerSecondLevelAdapter extends BaseAdapter {
    /**
     * this adapter class to show file list of selected folder
     */

    LayoutInflater mInflater;
    List<Track> songData;
    Context context;
    private String extension;
    ViewHolder2 holder;
    private MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
    private Bitmap songImage;
    private byte[] art;
    public static int AD_INDEX = 2;
    private String song_path_tag = "AudioEditorCutter/MetadataChange";

    public FilePickerSecondLevelAdapter(Context context, List<Track> songData) {
        this.songData = songData;
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (this.songData != null) {
            return songData.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return songData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (!songData.get(position).getFlag()) {
            // A recycled view is reused only if it is a LinearLayout that carries a tag; a
            // LinearLayout without a tag, or any other view type, is replaced by a freshly
            // inflated row.
            if (convertView != null && convertView instanceof LinearLayout) {
                if (convertView.getTag() != null) {
                    holder = (ViewHolder2) convertView.getTag();
                } else {
                    holder = new ViewHolder2();
                    convertView = mInflater.inflate(R.layout.audio_list_adaptor, null);
                    holder.imageview = (ImageView) convertView.findViewById(R.id.icon);
                    holder.list_up = (ImageView) convertView.findViewById(R.id.up);
                    holder.textView = (TextView) convertView.findViewById(R.id.videoname);
                    holder.texttype = (TextView) convertView.findViewById(R.id.videostype);
                    holder.textsize = (TextView) convertView.findViewById(R.id.videosize);

                    convertView.setTag(holder);

                    System.gc();
                }
            } else {
                holder = new ViewHolder2();
                convertView = mInflater.inflate(R.layout.audio_list_adaptor, null);
                holder.imageview = (ImageView) convertView.findViewById(R.id.icon);
                holder.list_up = (ImageView) convertView.findViewById(R.id.up);
                holder.textView = (TextView) convertView.findViewById(R.id.videoname);
                holder.texttype = (TextView) convertView.findViewById(R.id.videostype);
                holder.textsize = (TextView) convertView.findViewById(R.id.videosize);

                convertView.setTag(holder);
            }
            holder.textView.setText(songData.get(position).getSongTitle());
            holder.list_up.setVisibility(View.GONE);
            // Failures while formatting the duration or reading the path are caught, so the row
            // still shows its title and album art.
            try {
                String timeAudio = servicestart.getTimeForTrackFormat(songData.get(position)
                        .getSongDuration());
                String path = songData.get(position).getSongPath().trim();
                // The extension is the text after the last dot, so /music/a.song.mp3 gives mp3; a
                // path with no dot gives lastIndexOf -1, start index 0, and the whole path.
                extension = path.substring(path
                        .lastIndexOf(".") + 1, path.length());

                holder.texttype.setText(songData.get(position).getSongAlbum() + " | " + songData.get(position).getSongArtist());
                holder.textsize.setText(timeAudio + "  |  " + extension);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Art is looked up from the track's album id and scaled to 100 by 100 pixels, with the
            // placeholder drawable shown while it loads.
            Picasso.with(context)
                    .load(UtilFunctions.getAlbumartUri(context, Long.valueOf(songData.get(position).getAlbumId())))
                    .resize(100, 100)
                    .placeholder(R.drawable.list_song).into(holder.imageview);
            holder.id = position;
            return convertView;
        } else {
            // Both branches return the track's stored view; above API level M, an exception in
            // that lookup leads to a garbage collection and one more attempt, and a second failure
            // reaches the caller.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                return (View) songData.get(position).getObj();
            } else {
                try {
                    return (View) songData.get(position).getObj();
                } catch (Exception e) {
                    System.gc();
                    return (View) songData.get(position).getObj();
                }
            }

        }
    }

    /** Returns a random index of 1 or 2.
     *
     * @return
     */
    public int setIndex() {
        // nextInt(3) yields 0, 1 or 2 with equal chance, and 0 is mapped to 1, so 1 comes back two
        // times in three and 2 one time in three.
        Random random = new Random();
        int ad_index = random.nextInt(3);
        if (ad_index == 0)
            return 1;
        return ad_index;
    }
}
