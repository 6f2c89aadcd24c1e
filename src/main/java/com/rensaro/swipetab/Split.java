/*
 * Lists the audio clips that TrackFile.getItems returns for "Splitted" and offers actions on each
 * one: play, share, set as an alarm, notification or contact ringtone, delete one, or delete all.
 * onCreateView loads the list into mix_data and then showTrimList binds an adapter to that same
 * list, so the list must be loaded first. Deletions change mix_data in place and then notify the
 * adapter. A tap stores the chosen position, path and Uri in fields. The dialog handlers and
 * onActivityResult read those fields later, so they always act on the most recently tapped row.
 */
package com.rensaro.swipetab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.ffmpeg.servicestart;
import com.rensaro.mymusic.R;
import com.rensaro.mymusic.StaticVariableClass;
import com.rensaro.mymusic.TrackFile;
import com.rensaro.mymusic.UtilFunctions;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Split extends Fragment {
    /**
     * Backs the adapter row for row; entries whose getFlag is true hold a ready-made View instead
     * of a clip.
     */
    public List<TrackFile> mix_data = new ArrayList<TrackFile>();
    public ListView trimlist;
    ArrayList<TrackFile> trackfile;
    /**
     * Stays null until showTrimList runs; the delete handlers call notifyDataSetChanged on it and
     * rely on it being set by then.
     */
    @Nullable
    ArrayAdapter<TrackFile> adapter;
    Uri audioUri;
    /**
     * Replaced by setIndex only when the loaded list has at least five entries; otherwise it keeps
     * 2.
     */
    private int AD_INDEX = 2;
    private LayoutInflater mInflater;
    /**
     * Path of the last tapped clip, set in onItemClick and read by play, use-as and contact
     * handlers.
     */
    private String selecte_song_path;
    private int pos;
    /**
     * Overwritten by getView for every clip row it draws, so it only holds the extension of the
     * last row drawn.
     */
    @NonNull
    private String extension;
    /**
     * Also rewritten by each getView call, so it is valid only within the call that set it.
     */
    private TrackFile searchResult;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trimed, container, false);
        trimlist = (ListView) view.findViewById(R.id.trimfile_list);

        try{
            // Any exception here is swallowed. mix_data then keeps its initial empty list, so the
            // fragment shows no rows instead of failing.
            trackfile = TrackFile.getItems(getActivity(), "Splitted");
            // Clears the old list before the reference is replaced; the adapter is bound to
            // whatever mix_data points at when showTrimList runs.
            mix_data.clear();
            mix_data = trackfile;
            if (mix_data !=null && mix_data.size() >= 5) {

                // The size check guarantees setIndex can find a value of 3 to 5 that fits, so its
                // loop ends on the first draw.
                AD_INDEX = setIndex();

            }
        }catch (Exception e){

        }
        mInflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        showTrimList();
        trimlist.setOnItemClickListener(new ItemClickListener());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    void showTrimList() {

        // The anonymous adapter picks one of two row kinds per position from the item's flag,
        // rather than from getItemViewType.
        adapter = new ArrayAdapter<TrackFile>(getActivity(), R.layout.tab_songlist_adapter, mix_data) {

            @NonNull
            @Override
            public View getView(final int position, @Nullable View convertView, ViewGroup parent) {

                // Clip rows are built here; flagged rows skip straight to their stored View below.
                if (!mix_data.get(position).getFlag()) {
                    final View view;
                    ViewHolder2 holder;
                    // A recycled view is reused only if it is a LinearLayout carrying a holder
                    // tag. Flagged rows hand back their own stored views, so a recycled view may
                    // not be a clip row.
                    if (convertView != null && (convertView instanceof LinearLayout)) {

                        if(convertView.getTag()!=null) {
                        view = convertView;
                        holder = (ViewHolder2) view.getTag();
                        }
                        else{
                        holder = new ViewHolder2();
                        Split.this.mInflater = (LayoutInflater) getActivity().getSystemService
                                (Context.LAYOUT_INFLATER_SERVICE);
                        view = Split.this.mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);
                        // The icon id comes from the com.facebook.ads R class, not the app's own
                        // R.
                        holder.imageview = view.findViewById(com.facebook.ads.R.id.icon);
                        holder.textView = view.findViewById(R.id.videoname);
                        holder.texttype = view.findViewById(R.id.videostype);
                        holder.textsize = view.findViewById(R.id.videosize);
                        view.setTag(holder);
                        System.gc();
                        }

                    } else {

                        // A fresh row built in this branch gets no tag, so a later recycle of it
                        // goes through the tagless branch above and is inflated again.
                        holder = new ViewHolder2();
                        Split.this.mInflater = (LayoutInflater) getActivity().getSystemService
                                (Context.LAYOUT_INFLATER_SERVICE);
                        view = Split.this.mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);
                        holder.imageview = view.findViewById(com.facebook.ads.R.id.icon);
                        holder.textView = view.findViewById(R.id.videoname);
                        holder.texttype = view.findViewById(R.id.videostype);
                        holder.textsize = view.findViewById(R.id.videosize);
                    }

                    searchResult = mix_data.get(position);

                    try {
                        // The album art Uri is built from the numeric album id. If Long.valueOf
                        // cannot parse the id, the catch sets the default song icon instead.
                        Picasso.with(getContext())
                                .load(UtilFunctions.getAlbumartUri(getContext(),Long.valueOf(searchResult.getAlbumId())))
                                .resize(100, 100).placeholder(R.drawable.list_song).into(holder.imageview);
                    } catch (Exception e) {
                        e.printStackTrace();

                        holder.imageview.setImageResource(R.drawable.list_song);
                    }

                    holder.textView.setText(searchResult.getSongTitle());

                    // Takes the text after the last dot of the trimmed path. For "/music/clip.mp3"
                    // lastIndexOf gives 11, so the result is "mp3". A path with no dot gives -1 +
                    // 1 = 0, and the whole path is shown.
                    extension = searchResult.getSongPath().trim().substring(searchResult.getSongPath().trim().lastIndexOf(".") + 1, searchResult.getSongPath().trim().length());

                    // Shows a fixed label, the duration formatted by
                    // servicestart.getTimeForTrackFormat, and the extension.
                    holder.texttype.setText("AudioSplite" + "  |  " + servicestart.getTimeForTrackFormat((searchResult.getSongDuration())) + "  |  " + extension);

                    holder.id = position;
                    return view;

                } else {

                    // Both branches return the item's stored View. On versions above M a first
                    // failure triggers System.gc and one more attempt; a second failure propagates
                    // out of getView.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        return (View) mix_data.get(position).getObj();

                    } else {
                        try {
                            return (View) mix_data.get(position).getObj();
                        } catch (Exception e) {
                            System.gc();
                            return (View) mix_data.get(position).getObj();
                        }
                    }

                }
            }

        };
        trimlist.setAdapter(adapter);
    }

    class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, @Nullable View view, int position, long id) {
            // Kept in fields because the dialog callbacks run later and have no access to this
            // call's arguments.
            pos = position;
            selecte_song_path = mix_data.get(pos).getSongPath();
            // Parsed from a plain file path, so audioUri.toString() gives back the same path in
            // the share and contact handlers.
            audioUri = Uri.parse(selecte_song_path);
            try {
                final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.trimfile_custome_dialog);
                LinearLayout share = dialog.findViewById(R.id.trim_dialog_share);
                LinearLayout useas = dialog.findViewById(R.id.trim_dialog_useas);
                LinearLayout delete = dialog.findViewById(R.id.trim_dialog_delete);
                LinearLayout playall = dialog.findViewById(R.id.trim_dialog_playall);
                LinearLayout deleteall = dialog.findViewById(R.id.trim_dialog_deleteall);
                LinearLayout setConatct =  dialog.findViewById(R.id.trim_dialog_contact);
                TextView titles = dialog.findViewById(R.id.list_dialog_title);

                // A title lookup failure falls back to a fixed text so the dialog still opens.
                try {
                    titles.setText(mix_data.get(pos).getSongTitle());
                } catch (Exception e) {
                    titles.setText("Unknown Titte");
                }
                setConatct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request code 22 is the value onActivityResult checks to apply the picked
                        // contact's ringtone.
                        startActivityForResult(new Intent (Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI), 22);
                        dialog.dismiss();
                    }
                });
                playall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null)
                            dialog.dismiss();
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // UtilFunctions.contentLink turns the file into a Uri for the viewer. The
                        // read-grant flag lets the receiving app open it.
                        intent.setDataAndType(UtilFunctions.contentLink(getContext(), new File(selecte_song_path)), "audio/*");
                        intent.setAction(Intent.ACTION_VIEW);
                        startActivity(intent);
                    }
                });

                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null)
                            dialog.dismiss();
                        Uri uri = null;
                        File file = new File(audioUri.toString());
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND).setType("audio/*");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(getContext(), "com.rensaro.mymusic.provider", file);
                            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_to_text)));
                    }
                });

                useas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        final Dialog useasdialog = new Dialog(getActivity(), R.style.CustomStyle);
                        useasdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        useasdialog.setContentView(R.layout.useas_dialog);

                        LinearLayout ringtone = useasdialog.findViewById(R.id.useas_ringtone);
                        LinearLayout notification = useasdialog.findViewById(R.id.useas_notification);
                        LinearLayout alarmtone = useasdialog.findViewById(R.id.useas_alarmtone);

                        alarmtone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                useasdialog.dismiss();
                                // Code 1 goes with the alarm tone message. The toast shows only
                                // when setAudioType returns true.
                                if (StaticVariableClass.setAudioType(selecte_song_path, 1, getActivity())) {
                                    Toast.makeText(getActivity(), R.string.alarmtone_set_text, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        ringtone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                try {
                                    useasdialog.dismiss();
                                    // Code 3 goes with the ringtone message; any exception from
                                    // setting it is silently dropped.
                                    if (StaticVariableClass.setAudioType(selecte_song_path, 3, getActivity())) {
                                        Toast.makeText(getActivity(), R.string.ringtone_set_text, Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {

                                }

                            }
                        });

                        notification.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                useasdialog.dismiss();
                                // Code 2 goes with the notification tone message.
                                if (StaticVariableClass.setAudioType(selecte_song_path, 2, getActivity())) {
                                    Toast.makeText(getActivity(), R.string.notification_tone_set_text, Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        useasdialog.show();

                    }
                });

                deleteall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        // Shadows the outer dialog, which was dismissed just above; the buttons
                        // below close this confirmation dialog.
                        final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.fragment_delete_alert);
                        Button ok = dialog.findViewById(R.id.cf_ok);
                        Button cancel = dialog.findViewById(R.id.cf_cancel);
                        TextView tv = dialog.findViewById(R.id.delete_msg);
                        tv.setText(R.string.delete_all_file_text);

                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Files are deleted only for clip rows, but clear() then also
                                    // drops the flagged rows from the list.
                                    int size = mix_data.size();
                                    for (int i = 0; i < size; i++) {
                                        if (!mix_data.get(i).getFlag())
                                            testDeleteFile(mix_data.get(i).getSongPath().toString());
                                    }

                                    mix_data.clear();
                                    adapter.notifyDataSetChanged();
                                    dialog.dismiss();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs even when the loop threw part-way, so the list refreshes to
                                // match whatever was removed.
                                adapter.notifyDataSetChanged();
                            }
                        });

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();

                    }
                });

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        // Shadows the action dialog, which was already dismissed, like the
                        // delete-all branch.
                        final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.fragment_delete_alert);

                        Button cancel = dialog.findViewById(R.id.cf_cancel);
                        Button ok = dialog.findViewById(R.id.cf_ok);

                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uses the pos field, so it deletes the row tapped last. The file
                                // is deleted before the entry is removed from the list and the
                                // adapter refreshed.
                                testDeleteFile(mix_data.get(pos).getSongPath().toString());
                                dialog.dismiss();
                                mix_data.remove(pos);
                                adapter.notifyDataSetChanged();

                            }
                        });


                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                            }
                        });

                        dialog.show();

                    }

                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    //================= media scan ===========================================

    private void scanMediaCard(String path) {
        try {
            // Asks the media scanner to index one path. The completion listener ignores the
            // result, and any exception is swallowed.
            MediaScannerConnection.scanFile(getActivity(),
                    new String[]{path}, null,
                    new ScanCompletedListener());
        } catch (Exception e) {
        }
    }

    /**
     * The callback is empty, so nothing waits on or reacts to a finished scan.
     */
    class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(String path, Uri uri) {

        }

    }


    //============== copy file method ========================================

    private void copyFile(@NonNull File src, @NonNull File dst) {
        // Copies src to dst through file channels in one transferFrom call; errors during the copy
        // are swallowed.
        FileChannel in = null, out = null;
        try {
            // A missing source makes the copy a no-op, and dst is not created.
            if (!src.exists())
                return;
            in = new FileInputStream(src).getChannel();
            out = new FileOutputStream(dst).getChannel();
            if (out != null && in != null)
                out.transferFrom(in, 0, in.size());
        } catch (Exception e) {

        } finally {
            try {
                // out is opened after in, so it can only be open when in is; that is why out is
                // closed inside the in check.
                if (in != null) {
                    in.close();
                    if (out != null)
                        out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the file from storage and then deletes MediaStore audio rows whose DATA column
     * equals the path, so the media library stops listing it. Deleting an absent file still clears
     * any matching rows.
     */
    public void testDeleteFile(@NonNull String filepath) {
        File file = new File(filepath);
        file.delete();

        getActivity().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA
                + "=?", new String[]{filepath});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only answers the contact pick started with code 22. The picked contact Uri from
        // data.getData() receives the last tapped clip as its ringtone.
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            try {
                StaticVariableClass.setRingToneForContact(audioUri.toString(), getActivity(), data.getData());
                Toast.makeText(getActivity(),R.string.ringtone_assing_text,Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Draws 3, 4 or 5 and redraws until the value is no larger than mix_data's size. For example,
     * with 4 items a draw of 5 is rejected and 3 or 4 is returned.
     */
    public int setIndex() {
        Random rand = new Random();
        int size;
        do {
            size = 3 + rand.nextInt(3);
        } while (mix_data.size() < size);
        return size;

    }

    //========= convert to DP ========
    private int convertToDp(int valuetoconvert) {
        // Multiplies by the screen density and adds 0.5 before truncating, rounding to the nearest
        // pixel. For example, 3 at density 1.5 gives 4.5 + 0.5 = 5.
        Resources r = getActivity().getResources();
        return (int) (valuetoconvert * r.getDisplayMetrics().density + 0.5f);

    }

}
