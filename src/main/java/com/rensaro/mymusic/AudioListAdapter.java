/*
 * Backs a list of audio tracks, turning each Track into a row and driving the option dialog for
 * each row. getView fills a recycled row through ViewHolder2, or returns the View a flagged Track
 * already holds. The row's option icon carries its position as a tag, and the click listener reads
 * it back to find the Track. listDalogOpration labels the dialog by the activity's list_onclik
 * mode; its edit action fills mix slots, opens tag editing, starts a conversion or queues a merge.
 * Deletion goes through deleteSelectedSong, which removes the file, drops the Track from song_data
 * and refreshes the activity's adapter.
 */
package com.rensaro.mymusic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.ffmpeg.servicestart;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

@SuppressLint("NewApi")
public class AudioListAdapter extends BaseAdapter {

    private Bitmap songImage;
    private int album_art_dra;

    /**
     * Static, so every adapter instance shares it. It stays 2 until a list of more than three
     * tracks is loaded; it then holds 1 or 2 and keeps that value for later adapters with short
     * lists.
     */
    public static int AD_INDEX = 2;
    private LayoutInflater mInflater;
    ArrayList<Track> song_data;
    private AudioEdit_ListActivity list_activity;

    /**
     * Scratch value that each getView call overwrites with the current row's file extension.
     */
    @NonNull
    String extension = "";

    private byte[] art;

    @NonNull
    private MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();

    @NonNull
    private String song_path = "MusicEditor/MetadataChange";

    private String song_type = "";

    /**
     * The adapter keeps the caller's list itself, so removals in deleteSelectedSong change that
     * list too; AD_INDEX is redrawn only for lists of more than three items.
     */
    public AudioListAdapter(@NonNull AudioEdit_ListActivity c,
                            ArrayList<Track> songdata) {
        this.list_activity = c;
        this.song_data = songdata;

        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (song_data != null) {
            if (song_data.size() > 3) {
                AD_INDEX = setIndex();
            }
        }

    }

    /**
     * nextInt(3) yields 0, 1 or 2, and 0 is mapped to 1, so the result is 1 (two chances in three)
     * or 2; a draw of 0 returns 1.
     */
    public int setIndex() {
        int randomNum = new Random().nextInt(3);

        if (randomNum == 0) {
            return 1;
        }
        return randomNum;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of throwing.
        if (song_data != null)
            return song_data.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return song_data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift after a deletion.
        return position;
    }

    /**
     * Make a view to hold each row.
     */

    @SuppressLint("NewApi")
    @Nullable
    @Override
    public View getView(int position, @Nullable View cv, ViewGroup parent) {

        // The flag picks the row kind: unflagged tracks get the inflated row below, and flagged
        // tracks supply their own prebuilt View through getObj.
        if (!song_data.get(position).getFlag()) {
            @NonNull
            final ViewHolder2 holder;
            // A recycled view is reused only if it is a LinearLayout with a tag; anything else
            // gets a fresh inflation, including a non-LinearLayout view handed back from a flagged
            // row.
            if (cv == null || !(cv instanceof LinearLayout)) {

                holder = new ViewHolder2();
                cv = mInflater.inflate(R.layout.audio_list_adaptor, null);

                holder.imageview = (ImageView) cv.findViewById(R.id.icon);
                holder.list_up = (ImageView) cv.findViewById(R.id.up);

                holder.textView = (TextView) cv.findViewById(R.id.videoname);
                holder.texttype = (TextView) cv.findViewById(R.id.videostype);
                holder.textsize = (TextView) cv.findViewById(R.id.videosize);

                // The tag lets a later call with this view skip the findViewById lookups.
                cv.setTag(holder);

                // The listener is attached here, and a reused row keeps the listener it was given
                // when it was created.
                holder.list_up.setOnClickListener(new ListOptionClickListener());

            } else if (cv.getTag() != null) {

                holder = (ViewHolder2) cv.getTag();
            } else {

                // A LinearLayout without a tag cannot give back a holder, so a new row is inflated
                // in its place.
                holder = new ViewHolder2();
                cv = mInflater.inflate(R.layout.audio_list_adaptor, null);

                holder.imageview = (ImageView) cv.findViewById(R.id.icon);
                holder.list_up = (ImageView) cv.findViewById(R.id.up);

                holder.textView = (TextView) cv.findViewById(R.id.videoname);
                holder.texttype = (TextView) cv.findViewById(R.id.videostype);
                holder.textsize = (TextView) cv.findViewById(R.id.videosize);

                cv.setTag(holder);

                System.gc();
            }

            // listDalogOpration reads this tag to find the track. It is reset on every bind
            // because recycled rows move between positions.
            holder.list_up.setTag(position);
            // In "add" mode the option icon is made unclickable; the next line hides it in every
            // mode.
            if (list_activity.list_onclik.equals("add")) {
                holder.list_up.setClickable(false);
            }
            holder.list_up.setVisibility(View.GONE);
            holder.textView.setText(song_data.get(position).getSongTitle());

            // Any failure in this block is swallowed, and the type and size text then keep
            // whatever this view showed before.
            try {
                String duration = servicestart.getTimeForTrackFormat(song_data.get(position).getSongDuration());

                // Takes the text after the last dot of the trimmed path, so "/music/a.b.mp3" gives
                // "mp3". With no dot, lastIndexOf returns -1, the start becomes 0 and the whole
                // path is used.
                extension = song_data.get(position).getSongPath().trim()
                        .substring(
                                song_data.get(position).getSongPath().trim()
                                        .lastIndexOf(".") + 1,
                                song_data.get(position).getSongPath().trim()
                                        .length());

                holder.texttype.setText(song_data.get(position).getSongAlbum() + " | "
                        + song_data.get(position).getSongArtist());

                // A duration string D with extension mp3 shows as "D  |  .mp3".
                holder.textsize.setText(duration + "  |  ." + extension);

            } catch (Exception e) {
            }

            try {

                // Picasso loads the album art into the icon, scaled to 100 by 100 pixels, and
                // shows list_song until it arrives. Errors while building the request are printed,
                // and the row is still returned.
                Picasso.with(AudioEdit_MainActivity.context)
                        .load(UtilFunctions.getAlbumartUri(
                                AudioEdit_MainActivity.context,
                                Long.valueOf(song_data.get(position).getAlbumId())))
                        .resize(100, 100)
                        .placeholder(R.drawable.list_song)
                        .into(holder.imageview);

            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.id = position;
            return cv;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // Flagged rows carry their own prebuilt view.
            return (View) song_data.get(position).getObj();
        } else {
            // On releases above M, a failed cast or lookup triggers a garbage collection and one
            // more attempt. That second attempt is outside the try, so a repeated exception
            // propagates to the list.
            try {
                return (View) song_data.get(position).getObj();
            } catch (Exception e) {
                System.gc();
            }
            return (View) song_data.get(position).getObj();

        }

    }


    /**
     * Converts density-independent units to pixels, rounding to the nearest value by adding 0.5
     * before truncating: 3 at density 1.5 gives 4.5 + 0.5 = 5.
     */
    private int convertToDp(int input) {
        final float scale = list_activity.getResources().getDisplayMetrics().density;

        return (int) (input * scale + 0.5f);
    }

    /**
     * The old drawable is read before the new bitmap is set and is recycled only afterwards, so
     * the ImageView never draws a recycled bitmap. Only bitmap-backed drawables are recycled.
     */
    private static void recycleImge(@NonNull ImageView iv, Bitmap bitmap) {
        Drawable drawable = iv.getDrawable();
        iv.setImageBitmap(bitmap);
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmapDrawable.getBitmap().recycle();
        }

    }

    /**
     * Hands the clicked icon, whose tag holds the row position, to listDalogOpration.
     */
    class ListOptionClickListener implements View.OnClickListener {

        @Override
        public void onClick(@NonNull View v) {
            listDalogOpration(v);
        }

    }

    /**
     * Records the tagged row's track as the activity's selected_track and, for unflagged tracks
     * only, builds and shows the four-action option dialog. For flagged tracks only selected_track
     * changes.
     */
    void listDalogOpration(@NonNull View v) {

        final int pos = (Integer) v.getTag();
        list_activity.selected_track = song_data.get(pos);

        final String path = song_data.get(pos).getSongPath();
        // Same last-dot rule as getView; it is kept final so the edit handler can test for mp3.
        final String extension = path.trim().substring(
                path.trim().lastIndexOf(".") + 1, path.trim().length());

        if (!song_data.get(pos).getFlag()) {
            final Dialog input_dialog_option = new Dialog(list_activity,
                    R.style.CustomStyle);
            input_dialog_option.requestWindowFeature(Window.FEATURE_NO_TITLE);
            input_dialog_option.setContentView(R.layout.input_dialog_option);
            LinearLayout edit = (LinearLayout) input_dialog_option
                    .findViewById(R.id.list_dialog_edit);
            LinearLayout detail_info = (LinearLayout) input_dialog_option
                    .findViewById(R.id.list_dialog_detail_info);
            LinearLayout share = (LinearLayout) input_dialog_option
                    .findViewById(R.id.list_dialog_share);
            LinearLayout delete = (LinearLayout) input_dialog_option
                    .findViewById(R.id.list_dialog_delete);

            ImageView list_option_icon = (ImageView) input_dialog_option
                    .findViewById(R.id.list_option_icon);
            TextView list_option_name = (TextView) input_dialog_option
                    .findViewById(R.id.list_option_name);

            TextView list_option_title = (TextView) input_dialog_option
                    .findViewById(R.id.list_dialog_title);

            // Falls back to a fixed title if reading the track's title throws.
            try {
                list_option_title.setText(song_data.get(pos).getSongTitle());
            } catch (Exception e) {
                list_option_title.setText("Unknown Titte");
            }

            // The edit action's icon and label follow the current mode; an unrecognised mode keeps
            // the layout's defaults.
            if (list_activity.list_onclik.equals("trim")) {
                list_option_icon.setImageResource(R.drawable.d_trim);
                list_option_name
                        .setText(R.string.main_activity_trim_button);
            } else if (list_activity.list_onclik.equals("add")) {
                list_option_icon.setImageResource(R.drawable.d_merge);
                list_option_name.setText(R.string.add_audio_button_text);
            } else if (list_activity.list_onclik.equals("convertformate")) {
                list_option_icon.setImageResource(R.drawable.d_convert);
                list_option_name
                        .setText(R.string.main_activity_convert_button);
            } else if (list_activity.list_onclik.equals("metadata")) {
                list_option_icon.setImageResource(R.drawable.d_tag);
                list_option_name.setText(R.string.main_activity_tag_button);
            } else if (list_activity.list_onclik.equals("mixing")) {
                list_option_icon.setImageResource(R.drawable.d_mix);
                list_option_name.setText(R.string.main_activity_mix_button);
            }

            // Any exception while wiring the listeners or showing the dialog is printed, and the
            // dialog then is not shown, since show comes last.
            try {
                edit.setOnClickListener(new View.OnClickListener() {

                    @SuppressLint("ShowToast")
                    @Override
                    public void onClick(@NonNull View vs) {
                        // Each handler dismisses the dialog first, whatever its branch does next.
                        input_dialog_option.dismiss();

                        // Mixing fills two slots in order, and the first empty slot receives this
                        // track; once both are full, a toast is shown instead. Modes with no
                        // branch here, such as "trim", only dismiss the dialog.
                        if ("mixing".equals(list_activity.list_onclik)) {
                            list_activity.apply_mixing.setVisibility(View.VISIBLE);

                            if (list_activity.mixfirst_obj != null
                                    && list_activity.mixsecond_obj != null) {
                                Toast mixToast = Toast
                                        .makeText(
                                                list_activity,
                                                R.string.mix_alert_select_after_two_song,
                                                Toast.LENGTH_LONG);
                                mixToast.setGravity(Gravity.BOTTOM
                                                | Gravity.LEFT, 20, 200
                                );
                                mixToast.show();

                            } else if (list_activity.mixfirst_obj == null) {

                                list_activity.mixfirst_obj = song_data
                                        .get(pos);
                                list_activity.mix_first_name
                                        .setText(list_activity.mixfirst_obj
                                                .getSongTitle());

                            } else if (list_activity.mixsecond_obj == null) {

                                list_activity.mixsecond_obj = song_data
                                        .get(pos);

                                list_activity.mix_second_name
                                        .setText(list_activity.mixsecond_obj
                                                .getSongTitle());
                            }

                            // Checked again after the assignment, so the start button changes
                            // colour on the same click that fills the second slot.
                            if (list_activity.mixfirst_obj != null
                                    && list_activity.mixsecond_obj != null) {

                                list_activity.start_mixing
                                        .setBackgroundColor(Color
                                                .parseColor("#292929"));

                            }

                        } else if ("metadata".equals(list_activity.list_onclik)) {
                            // Only an extension of exactly "mp3" (case-sensitive) opens the tag
                            // editor; other files do nothing in this mode.
                            if (extension.equals("mp3")) {
                                Intent go_to_meta_input = new Intent(
                                        list_activity,
                                        AudioEdit_MetaInputActivity.class);
                                // The track reaches the editor through the activity's metadata_obj
                                // field, and the path goes as the "key" extra.
                                list_activity.metadata_obj = null;
                                list_activity.metadata_obj = song_data.get(pos);
                                go_to_meta_input.putExtra("key",
                                        path.toString());
                                list_activity.startActivity(go_to_meta_input);
                            }

                        } else if ("convertformate".equals(list_activity.list_onclik)) {

                            list_activity.convertAudioFormate(path);

                        } else if (list_activity.list_onclik.equals("add")) {

                            // Appends to the shared merge list, then closes this screen with
                            // result code 2.
                            StaticVariableClass.merge_song_data.add(song_data
                                    .get(pos));
                            list_activity.setResult(2, new Intent());
                            list_activity.finish();
                        }

                    }
                });

                detail_info.setOnClickListener(new View.OnClickListener() {

                    @SuppressLint("ShowToast")
                    @Override
                    public void onClick(@NonNull View vs) {
                        input_dialog_option.dismiss();

                        detailDialog(path, pos);

                    }
                });

                share.setOnClickListener(new View.OnClickListener() {

                    @SuppressLint("ShowToast")
                    @NonNull
                    @Override
                    public void onClick(View vs) {
                        input_dialog_option.dismiss();

                        // Sends the file through a content link from UtilFunctions and grants read
                        // permission so the chosen app can open it.
                        @NonNull
                        File file = new File(path.toString());
                        @NonNull
                        Intent shareIntent = new Intent(Intent.ACTION_SEND)
                                .setType("audio/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, UtilFunctions.contentLink(list_activity, file));
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        list_activity.startActivity(Intent.createChooser(
                                shareIntent, "Share to"));

                    }
                });

                delete.setOnClickListener(new View.OnClickListener() {

                    @SuppressLint("ShowToast")
                    @Override
                    public void onClick(@NonNull View vs) {
                        input_dialog_option.dismiss();

                        // In mixing mode, a file chosen for either mix slot cannot be deleted, and
                        // a toast is shown instead.
                        if (list_activity.list_onclik.equals("mixing")) {
                            if (list_activity.mixfirst_obj != null
                                    && list_activity.mixfirst_obj.getSongPath()
                                    .equals(path)) {
                                Toast.makeText(
                                        list_activity,
                                        R.string.slect_mix_after_delete_alert,
                                        Toast.LENGTH_LONG).show();

                            } else if (list_activity.mixsecond_obj != null
                                    && list_activity.mixsecond_obj
                                    .getSongPath().equals(path)) {
                                Toast.makeText(
                                        list_activity,
                                        R.string.slect_mix_after_delete_alert,
                                        Toast.LENGTH_LONG).show();

                            } else {
                                deleteSelectedSong(path, pos);
                            }

                        } else if (list_activity.list_onclik.equals("add")) {

                            // In add mode, deletion is refused if any queued merge track has the
                            // same path; the loop stops at the first match.
                            boolean flag_delete = true;

                            for (int i = 0; i < StaticVariableClass.merge_song_data
                                    .size(); i++) {

                                if (StaticVariableClass.merge_song_data.get(i)
                                        .getSongPath().equals(path)) {

                                    flag_delete = false;

                                    Toast.makeText(
                                            list_activity,
                                            R.string.slect_merge_after_delete_alert,
                                            Toast.LENGTH_LONG).show();

                                    break;
                                }
                            }
                            if (flag_delete) {
                                deleteSelectedSong(path, pos);
                            }

                        } else {
                            // Other modes go straight to the confirmation dialog.
                            deleteSelectedSong(path, pos);
                        }

                    }
                });

                input_dialog_option.show();

            } catch (Exception er) {
                er.printStackTrace();
            }
        }

    }

    /**
     * Shows title, size from StaticVariableClass.audioFileSizeInMb, extension and full path. The
     * views are looked up after show, which works because the content view is already set.
     */
    void detailDialog(@NonNull String path, int pos) {
        File file = new File(path);

        String extension = path.trim().substring(
                path.trim().lastIndexOf(".") + 1, path.trim().length());

        Dialog audio_detail = new Dialog(list_activity, R.style.CustomStyle);

        audio_detail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        audio_detail.setContentView(R.layout.dialog_detail);

        audio_detail.show();

        TextView titile = (TextView) audio_detail
                .findViewById(R.id.dialog_file_title);
        TextView type = (TextView) audio_detail
                .findViewById(R.id.dialog_file_type);
        TextView size_file = (TextView) audio_detail
                .findViewById(R.id.dialog_file_size);
        TextView path_file = (TextView) audio_detail
                .findViewById(R.id.dialog_file_path);

        titile.setText("Title: " + song_data.get(pos).getSongTitle());
        size_file.setText("Size: " + StaticVariableClass.audioFileSizeInMb(file));
        type.setText("Type: " + extension);
        path_file.setText("Path: " + path);
    }

    /**
     * Deletes the file, then removes the MediaStore row whose DATA column equals the path, so the
     * media index stops listing it.
     */
    public void testDeleteFile(@NonNull String filePath) {
        File file = new File(filePath);
        file.delete();

        list_activity
                .getContentResolver()
                .delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{filePath});

    }

    /**
     * Asks for confirmation, and only OK deletes. pos is the index captured when the dialog
     * opened, and OK removes whatever sits at that index of song_data at that moment.
     */
    void deleteSelectedSong(final String path, final int pos) {

        final Dialog cfrm_del = new Dialog(list_activity,
                R.style.CustomStyle);
        cfrm_del.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cfrm_del.setContentView(R.layout.fragment_delete_alert);

        Button cancel = (Button) cfrm_del
                .findViewById(R.id.cf_cancel);

        Button ok_del = (Button) cfrm_del.findViewById(R.id.cf_ok);

        ok_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(@NonNull View v) {

                // Deletes through StaticVariableClass.testDeleteFile, then removes the Track and
                // refreshes the activity's adapter so the row disappears.
                StaticVariableClass.testDeleteFile(list_activity, path);
                song_data.remove(pos);

                list_activity.audioAdapter.notifyDataSetChanged();

                cfrm_del.dismiss();

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(@NonNull View v) {
                cfrm_del.dismiss();
            }
        });

        cfrm_del.show();
    }
}
