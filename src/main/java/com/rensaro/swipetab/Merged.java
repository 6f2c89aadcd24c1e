/*
 * Lists the audio entries that TrackFile.getItems returns for the "Merged" category in a ListView,
 * and opens an action dialog when a row is tapped. The actions are open in a player, share, set as
 * alarm, ring or notification tone, assign to a contact, delete one, and delete all. onCreateView
 * loads merge_data, picks AD_INDEX, builds the adapter through showTrimList and registers
 * TrackItemClickListener. The tap handler stores pos, selecte_song_path and audioUri in fields,
 * and the dialog callbacks and onActivityResult read them later, so they always act on the most
 * recently tapped row. Entries whose getFlag() is true are not files: getView returns their
 * getObj() as the row view, and delete-all skips their paths.
 */
package com.rensaro.swipetab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageView;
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

public class Merged extends Fragment {

    public ListView trimlist;
    /**
     * Created in showTrimList over merge_data; both delete handlers call notifyDataSetChanged on
     * it after changing that list.
     */
    @Nullable
    ArrayAdapter<TrackFile> adapter;
    /**
     * Index of the last tapped row; the single-delete confirmation reads it when pressed, not when
     * the dialog was opened.
     */
    private int pos;

    /**
     * Path of the tapped entry, used by the play action and all three tone-setting options.
     */
    private String selecte_song_path;
    /**
     * Parsed from selecte_song_path, so its string form is that same path; share and the contact
     * ringtone result both turn it back into a path.
     */
    Uri audioUri;
    /**
     * Scratch value overwritten for every row bound in getView.
     */
    private String extension;

    /**
     * Row currently being bound; shared by every getView call, so it only holds meaning during a
     * single call.
     */
    private TrackFile searchResult;
    private LayoutInflater mInflater;

    /**
     * After onCreateView, merge_data refers to this same list object, so adapter changes and
     * deletions act on it too.
     */
    ArrayList<TrackFile> trackfile;
    public List<TrackFile> merge_data = new ArrayList<>();
    /**
     * Stays 2 unless the list has at least five entries, in which case setIndex picks a value from
     * 3 to 5.
     */
    private int AD_INDEX = 2;

    boolean log;
    MediaPlayer mediaPlayer;
    boolean cheakplay = true;
    @NonNull
    Handler seekHandler = new Handler();


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trimed, container, false);

        trimlist = (ListView) rootView.findViewById(R.id.trimfile_list);

        try {
            // Any exception here is swallowed, leaving merge_data as the empty list it was
            // initialised with.
            trackfile = TrackFile.getItems(getActivity(), "Merged");
            // Empties the previous list before the field is pointed at the freshly loaded one.
            merge_data.clear();
            merge_data = trackfile;

            if (merge_data != null) {

                // With five or more entries, every value setIndex can draw (3, 4 or 5) already
                // satisfies its loop, so it returns on the first try.
                if (merge_data.size() >= 5) {
                    AD_INDEX = setIndex();
                }

            }

        } catch (Exception e) {

        }

        // Fetched before showTrimList because getView inflates rows with this field.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showTrimList();
        trimlist.setOnItemClickListener(new TrackItemClickListener());


        return rootView;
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

    /**
     * Builds an ArrayAdapter backed directly by merge_data, so removing or clearing entries and
     * then calling notifyDataSetChanged updates the list without rebuilding the adapter.
     */
    void showTrimList() {

        adapter = new ArrayAdapter<TrackFile>(getActivity(), R.layout.tab_songlist_adapter, merge_data) {

            @Override
            @NonNull
            public View getView(int position, @Nullable View convertView, ViewGroup parent) {

                ViewHolder2 holder = null;

                // Unflagged entries are files and are bound through a ViewHolder2; flagged entries
                // take the else branch and supply their own view.
                if (!merge_data.get(position).getFlag()) {

                    // A recycled view is reused only when it is a LinearLayout; anything else is
                    // replaced by a freshly inflated row.
                    if (convertView != null && convertView instanceof LinearLayout) {

                        // A tagged view already carries its holder; an untagged LinearLayout is
                        // discarded and a new row is inflated and tagged so later recycling can
                        // reuse it.
                        if (convertView.getTag() != null) {

                            holder = (ViewHolder2) convertView.getTag();
                        } else {
                            holder = new ViewHolder2();
                            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            convertView = mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);
                            holder.imageview = (ImageView) convertView.findViewById(com.facebook.ads.R.id.icon);
                            holder.textView = (TextView) convertView.findViewById(R.id.videoname);
                            holder.texttype = (TextView) convertView.findViewById(R.id.videostype);
                            holder.textsize = (TextView) convertView.findViewById(R.id.videosize);
                            convertView.setTag(holder);
                            System.gc();

                        }

                    } else {

                        // A view inflated here is not tagged, so when it comes back as convertView
                        // it takes the untagged path and is inflated again.
                        holder = new ViewHolder2();
                        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);
                        holder.imageview = (ImageView) convertView.findViewById(com.facebook.ads.R.id.icon);
                        holder.textView = (TextView) convertView.findViewById(R.id.videoname);
                        holder.texttype = (TextView) convertView.findViewById(R.id.videostype);
                        holder.textsize = (TextView) convertView.findViewById(R.id.videosize);

                    }

                    searchResult = merge_data.get(position);
                    try {
                        // Loads the album art for the entry's album id at 100x100, showing
                        // list_song while loading; if the id is not a valid number, Long.valueOf
                        // throws and the catch sets list_song directly.
                        Picasso.with(getContext())
                                .load(UtilFunctions.getAlbumartUri(getContext(), Long.valueOf(searchResult.getAlbumId())))
                                .resize(100, 100)
                                .placeholder(R.drawable.list_song)
                                .into(holder.imageview);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.imageview.setImageResource(R.drawable.list_song);

                    }


                    holder.textView.setText(searchResult.getSongTitle());

                    // Takes the text after the last dot of the trimmed path: "/music/a.mp3" gives
                    // "mp3". With no dot, lastIndexOf returns -1, the start becomes 0, and the
                    // whole path is used.
                    extension = searchResult.getSongPath().trim().substring(searchResult.getSongPath().trim().lastIndexOf(".") + 1, (searchResult.getSongPath().trim()).length());
                    // The second line reads "AudioMerge  |  <formatted duration>  |  <extension>".
                    holder.texttype.setText("AudioMerge  |  " + servicestart.getTimeForTrackFormat(searchResult.getSongDuration()) + "  |  " + extension);
                    holder.id = position;


                } else {

                    // Flagged entries carry their own prebuilt view
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        // Flagged rows return the stored object cast to View, bypassing
                        // convertView and the holder entirely.
                        return (View) merge_data.get(position).getObj();
                    } else {
                        try {
                            return (View) merge_data.get(position).getObj();
                        } catch (Exception e) {
                            // On newer SDKs a failed cast is followed by a garbage collection and
                            // the same cast again, so a second failure propagates out of getView.
                            System.gc();
                            return (View) merge_data.get(position).getObj();
                        }

                    }


                }
                return convertView;
            }


        };


        // Setting the adapter is what makes the ListView request rows through getView above.
        trimlist.setAdapter(adapter);

    }


    /**
     * Asks the system media scanner to index one path; any exception is ignored, and the
     * completion callback does nothing.
     */
    private void scanMediaCard(String file) {

        try {
            MediaScannerConnection.scanFile(getActivity(), new String[]{file}, null, new ScanCompletedListener());
        } catch (Exception ex) {

        }

    }

    class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

        public void onScanCompleted(String s, Uri uri) {

        }
    }


    class TrackItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Records the tapped row in the shared fields first, because every action below and
         * onActivityResult read those fields rather than the position argument.
         */
        public void onItemClick(AdapterView<?> parent, @Nullable View view, int position, long id) {
            pos = position;
            selecte_song_path = merge_data.get(pos).getSongPath();
            audioUri = Uri.parse(selecte_song_path);

            try {
                final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.trimfile_custome_dialog);


                LinearLayout trim_dialog_share = (LinearLayout) dialog.findViewById(R.id.trim_dialog_share);
                LinearLayout trim_dialog_useas = (LinearLayout) dialog.findViewById(R.id.trim_dialog_useas);
                LinearLayout trim_dialog_delete = (LinearLayout) dialog.findViewById(R.id.trim_dialog_delete);
                LinearLayout trim_dialog_playall = (LinearLayout) dialog.findViewById(R.id.trim_dialog_playall);
                LinearLayout trim_dialog_deleteall = (LinearLayout) dialog.findViewById(R.id.trim_dialog_deleteall);
                LinearLayout trim_dialog_contact = (LinearLayout) dialog.findViewById(R.id.trim_dialog_contact);

                TextView title = (TextView) dialog.findViewById(R.id.list_dialog_title);

                // Falls back to a fixed title if reading the entry's title throws.
                try {
                    title.setText(merge_data.get(pos).getSongTitle());

                } catch (Exception e) {
                    title.setText("Unknown Titte");
                }


                trim_dialog_contact.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Request code 22 is matched in onActivityResult, which assigns audioUri
                        // as the picked contact's ringtone.
                        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 22);
                        dialog.dismiss();
                    }
                });


                trim_dialog_playall.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (dialog != null){
                            dialog.dismiss();
                        }
                        try {
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            File file = new File(selecte_song_path);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(UtilFunctions.contentLink(getContext(), file), "audio/*");
                            startActivity(intent); } catch (Exception ex) {
                            ex.printStackTrace();
                        }}});


                trim_dialog_share.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (dialog != null){
                            dialog.dismiss();
                        }

                        // audioUri was parsed from a path, so its string is that path again and
                        // the File points at the tapped entry.
                        File file = new File(audioUri.toString());
                        Intent intent = new Intent(Intent.ACTION_SEND).setType("audio/*");
                        Uri fileUri;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(getContext(), "com.rensaro.mymusic.provider", file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        } else {

                            fileUri = Uri.fromFile(file);
                        }

                        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        startActivity(Intent.createChooser(intent, getString(R.string.share_to_text)));

                    }


                });

                // Replaces the action dialog with a second dialog offering three tone types, each
                // passing a different type code to StaticVariableClass.setAudioType.
                trim_dialog_useas.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        final Dialog useas_dialog = new Dialog(getActivity(), R.style.CustomStyle);
                        useas_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        useas_dialog.setContentView(R.layout.useas_dialog);
                        LinearLayout useas_ringtone = (LinearLayout) useas_dialog.findViewById(R.id.useas_ringtone);
                        LinearLayout useas_alarmtone = (LinearLayout) useas_dialog.findViewById(R.id.useas_alarmtone);
                        LinearLayout useas_notication = (LinearLayout) useas_dialog.findViewById(R.id.useas_notification);

                        useas_alarmtone.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                useas_dialog.dismiss();
                                // The confirmation toast appears only when setAudioType reports
                                // success.
                                if (StaticVariableClass.setAudioType(selecte_song_path,1,getActivity())){
                                    Toast.makeText(getActivity(), R.string.alarmtone_set_text, Toast.LENGTH_LONG).show();
                                }

                            }
                        });

                        useas_ringtone.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                try{
                                    useas_dialog.dismiss();
                                    // Unlike the other two options, exceptions here are caught and
                                    // ignored.
                                    if (StaticVariableClass.setAudioType(selecte_song_path,3,getActivity())){
                                        Toast.makeText(getActivity(), R.string.ringtone_set_text, Toast.LENGTH_LONG).show();
                                    }

                                }catch (Exception e){

                                }
                            }
                        });

                        useas_notication.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                useas_dialog.dismiss();
                                // Notification uses RingtoneManager.TYPE_NOTIFICATION, while the
                                // other two options pass literal codes.
                                if (StaticVariableClass.setAudioType(selecte_song_path,RingtoneManager.TYPE_NOTIFICATION,getActivity())){
                                    Toast.makeText(getActivity(),R.string.notification_tone_set_text, Toast.LENGTH_LONG).show();
                                }


                            }
                        });
                        useas_dialog.show();


                    }
                });


                // Delete-all asks for confirmation in a second dialog that reuses the delete alert
                // layout with the delete-all message.
                trim_dialog_deleteall.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        final Dialog delete_dialog = new Dialog(getActivity(), R.style.CustomStyle);
                        delete_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        delete_dialog.setContentView(R.layout.fragment_delete_alert);
                        Button cf_ok = (Button) delete_dialog.findViewById(R.id.cf_ok);
                        Button cf_cancel = (Button) delete_dialog.findViewById(R.id.cf_cancel);
                        TextView delete_msg = (TextView) delete_dialog.findViewById(R.id.delete_msg);
                        delete_msg.setText(R.string.delete_all_file_text);

                        cf_ok.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                try{
                                    // Deletes the file of every unflagged entry, then clears the
                                    // whole list, so flagged entries disappear from the list as
                                    // well.
                                    int len = merge_data.size();
                                    for (int count = 0; count < len; count++) {
                                        if(!merge_data.get(count).getFlag()){
                                            testDeleteFile(merge_data.get(count).getSongPath().toString());
                                        }

                                    }

                                    merge_data.clear();
                                    adapter.notifyDataSetChanged();
                                    delete_dialog.dismiss();

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // Runs even when the loop throws, so the list shows whatever state
                                // merge_data was left in.
                                adapter.notifyDataSetChanged();
                            }
                        });
                        cf_cancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                delete_dialog.dismiss();
                            }
                        });
                        delete_dialog.show();

                    }
                });
                // Single delete confirms in the same alert layout but keeps the layout's own
                // message.
                trim_dialog_delete.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        dialog.dismiss();
                        final Dialog delete_dialog = new Dialog(getActivity(), R.style.CustomStyle);
                        delete_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        delete_dialog.setContentView(R.layout.fragment_delete_alert);
                        Button cf_cancel = (Button) delete_dialog.findViewById(R.id.cf_cancel);
                        Button cf_ok = (Button) delete_dialog.findViewById(R.id.cf_ok);
                        cf_ok.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Removes the file and its media store row first, then drops the
                                // entry at pos so the row disappears.
                                testDeleteFile(merge_data.get(pos).getSongPath().toString());
                                delete_dialog.dismiss();
                                merge_data.remove(pos);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        cf_cancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                delete_dialog.dismiss();
                            }
                        });
                        delete_dialog.show();


                    }
                });

                dialog.show();

            } catch (Exception e) {

                e.printStackTrace();

            }


        }
    }


    /**
     * Copies src into dst in one FileChannel transfer of src's full size. A missing source returns
     * without creating dst. Exceptions during opening or copying are ignored, and the finally
     * block closes whichever channels were opened.
     */
    private void copyFile(@NonNull File src, @NonNull File dst) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            if (!src.exists()) {
                return;
            }
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            if (outChannel != null && inChannel != null) {
                outChannel.transferFrom(inChannel, 0, inChannel.size());
            }
        } catch (Exception e) {

        } finally {
            // The output channel is only opened after the input channel, so nesting its close
            // inside the input check still closes both whenever both exist.
            if (inChannel != null) {
                try {
                    inChannel.close();
                    if (outChannel != null) {
                        outChannel.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Deletes the file from storage and then removes every MediaStore audio row whose DATA column
     * equals the path, so the media library stops listing it.
     */
    public void testDeleteFile(@NonNull String path) {
        new File(path).delete();
        getActivity().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the contact pick started with code 22 and completed with RESULT_OK is handled; the
        // picked contact's URI comes from the result intent's data.
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {

            try {
                // Uses audioUri from the last tap, so the ringtone is the entry that was tapped
                // before the contact picker opened; failures are silently ignored.
                StaticVariableClass.setRingToneForContact(audioUri.toString(),getActivity(),intent.getData());
                Toast.makeText(getActivity(), R.string.ringtone_assing_text, Toast.LENGTH_SHORT).show();

            } catch (Exception e) {

            }


        }
    }

    /**
     * Draws a random value in 3..5 until it does not exceed the list size. With 4 entries, a draw
     * of 5 is retried and 3 or 4 is returned. With fewer than 3 entries the loop would never end,
     * which is why onCreateView only calls this with five or more.
     */
    public int setIndex() {
        int ind;
        do {
            ind = new Random().nextInt(3) + 3;
        } while (merge_data.size() < ind);

        return ind;

    }


    /**
     * Converts a dp value to pixels by multiplying by the screen density and adding 0.5 before
     * truncating, so the result is rounded: 3 at density 1.5 gives 4.5 + 0.5 = 5.
     */
    private int convertToDp(int value) {

        return (int) ((value * getActivity().getResources().getDisplayMetrics().density) + 0.5F);
    }


}
