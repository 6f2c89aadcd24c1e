/*
 * Loads the tracks that TrackFile.getItems returns for the "Omited" category into mix_data and
 * shows them in a ListView through an anonymous ArrayAdapter. The adapter builds a song row for
 * items whose flag is false and returns the item's stored object as the row for flagged items.
 * Tapping a row stores its index, path and Uri in pos, selecte_song_path and audioUri, then opens
 * an action dialog: play, share, use as tone, assign to a contact, delete one, or delete all. The
 * contact action finishes in onActivityResult, which reads audioUri from the last tap. Both delete
 * actions remove the file and its MediaStore row, change mix_data in place and refresh the
 * adapter.
 */
package com.rensaro.swipetab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

/**
 * Fragment holding the list of saved audio files and the per-item action dialogs; all state lives
 * in fields shared by the adapter, the click listener and onActivityResult.
 */
public class Omit extends Fragment {

    /**
     * Index of the most recently tapped row; the single-delete confirm handler reads it when
     * pressed, not when the dialog opened.
     */
    private int pos;
    /**
     * Built with Uri.parse on a plain file path, so toString() gives back that same path; share
     * and the contact ringtone step both depend on this.
     */
    Uri audioUri;
    /**
     * Scratch value rewritten for every bound row; it holds only the text after the last dot of
     * that row's path.
     */
    @NonNull
    private String extension;
    private LayoutInflater mInflater;
    /**
     * After onCreateView succeeds this refers to the same list object as mix_data, so changes
     * through either name are seen by both.
     */
    ArrayList<TrackFile> trackfile;
    /**
     * Stays null until showTrimList runs; the delete handlers call notifyDataSetChanged on it.
     */
    @Nullable
    ArrayAdapter<TrackFile> adapter;
    /**
     * Scratch reference to the item currently being bound in getView; it is not tied to the tapped
     * item.
     */
    private TrackFile searchResult;
    /**
     * Path of the tapped item; the play, use-as and share steps read it or audioUri, which come
     * from the same tap.
     */
    private String selecte_song_path;
    public ListView trimlist;
    /**
     * Keeps its default of 2 unless the list has at least five items, in which case setIndex picks
     * a value from 3 to 5.
     */
    private int AD_INDEX=2;
    /**
     * Backing list of the adapter; deletions change it directly and then notify the adapter.
     */
    public List<TrackFile> mix_data = new ArrayList<>();

    /**
     * Inflates the layout, loads the items and attaches the adapter and click listener. If
     * getItems throws, the exception is swallowed and mix_data stays the empty list it was created
     * with, so an empty list is shown.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trimed, container, false);
        trimlist = (ListView) rootView.findViewById(R.id.trimfile_list);

        try {
            trackfile = TrackFile.getItems(getActivity(), "Omited");
            // clear() empties the field's previous list before the reference is replaced, so the
            // freshly loaded list is not affected.
            mix_data.clear();
            mix_data=trackfile;
            // Example: with 4 items AD_INDEX stays 2; with 7 items setIndex returns 3, 4 or 5.
            if (mix_data != null && mix_data.size() >= 5) {
                AD_INDEX=setIndex();
            }
        } catch (Exception exception) {
        }

        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showTrimList();
        // The listener is attached after the adapter so that taps always index into the same
        // mix_data the adapter shows.
        trimlist.setOnItemClickListener(new Omit.TrimItemClickListener());
        return rootView;
    }

    /**
     * These lifecycle overrides only forward to the superclass and add no behaviour.
     */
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
     * Creates the adapter over the mix_data list object itself, so a later remove() or clear()
     * shows up as soon as notifyDataSetChanged is called.
     */
    void showTrimList() {
        adapter = new ArrayAdapter<TrackFile>(getActivity(), R.layout.tab_songlist_adapter, mix_data)
        {
            @Override
            @NonNull
            public View getView(int position,@Nullable View convertView, ViewGroup parent) {
                View rowView;
                ViewHolder2 holder;

                // Flag false means a normal song row built here; flag true means the item already
                // carries a ready-made View that is returned instead.
                if (!mix_data.get(position).getFlag()) {

                    // A recycled view is only reused when it is a LinearLayout. A row built in
                    // this branch gets no tag, so if it comes back as convertView the tag check
                    // below inflates a new row rather than reusing it.
                    if (convertView == null || !(convertView instanceof LinearLayout)) {
                        holder = new ViewHolder2();
                        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        rowView = mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);

                        holder.imageview=(ImageView)rowView.findViewById(com.facebook.ads.R.id.icon);
                        holder.textView = (TextView) rowView.findViewById(R.id.videoname);
                        holder.texttype = (TextView) rowView.findViewById(R.id.videostype);
                        holder.textsize = (TextView) rowView.findViewById(R.id.videosize);
                        convertView = rowView;
                    } else {

                        // Tagged views already hold their ViewHolder2, so their child lookups are
                        // skipped.
                        if (convertView.getTag() != null) {
                            holder = (ViewHolder2) convertView.getTag();
                            rowView = convertView;
                        } else {
                            holder = new ViewHolder2();
                            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            rowView = mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);

                            holder.imageview=(ImageView)rowView.findViewById(com.facebook.ads.R.id.icon);
                            holder.textView = (TextView) rowView.findViewById(R.id.videoname);
                            holder.texttype = (TextView) rowView.findViewById(R.id.videostype);
                            holder.textsize = (TextView) rowView.findViewById(R.id.videosize);
                            rowView.setTag(holder);
                            System.gc();
                        }
                        convertView = rowView;
                    }
                    searchResult = mix_data.get(position);
                    // Loads album art scaled to 100x100 with a placeholder. If Long.valueOf cannot
                    // parse the album id, the catch block sets the default song icon.
                    try {
                        Picasso.with(getContext()).load(UtilFunctions.getAlbumartUri(getContext(),Long.valueOf(searchResult.getAlbumId()))).resize(100, 100).placeholder(R.drawable.list_song).into(holder.imageview);
                    }
                    catch (Exception ex){ex.printStackTrace();
                        holder.imageview.setImageResource(R.drawable.list_song);
                    }

                    holder.textView.setText(searchResult.getSongTitle());

                    // Example: "/music/a.b.mp3" gives "mp3". With no dot, lastIndexOf returns -1,
                    // so substring starts at 0 and the whole trimmed path is used.
                    extension = searchResult.getSongPath().trim().substring(searchResult.getSongPath().trim().lastIndexOf(".") + 1,searchResult.getSongPath().trim().length());

                    // Subtitle reads "AudioOmit | <duration> | <extension>", with the duration
                    // formatted by servicestart.getTimeForTrackFormat.
                    holder.texttype.setText("AudioOmit  |  "+servicestart.getTimeForTrackFormat(searchResult.getSongDuration()) + "  |  " + extension);
                    holder.id = position;

                    return convertView;

                } else
                {
                    // Both branches return the same cast. On API levels above M a failure triggers
                    // one gc and one retry, and a second exception propagates to the ListView.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        return (View) mix_data.get(position).getObj();
                    } else {
                        try {
                            return (View) mix_data.get(position).getObj();
                        } catch (Exception ex) {
                            System.gc();
                            return (View) mix_data.get(position).getObj();
                        }
                    }
                }
            }
        };
        trimlist.setAdapter(adapter);
    }

    /**
     * Asks the system media scanner to index one file; the completion callback does nothing, and
     * any exception raised while starting the scan is swallowed.
     */
    private void scanMediaCard(String filename) {
        try{
            MediaScannerConnection.scanFile(getActivity(), new String[]{filename}, null, new Omit.MediaScanCompletedListener());
        }
        catch (Exception ex){}
    }

    class MediaScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String s, Uri uri) {
        }
    }

    /**
     * On each tap, records the item, builds the action dialog and wires one handler per action. An
     * exception while building is printed and no dialog is shown.
     */
    class TrimItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, @Nullable View view, int position, long id) {
            pos = position;
            selecte_song_path = mix_data.get(pos).getSongPath();
            audioUri = Uri.parse(selecte_song_path);
            try {
                final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.trimfile_custome_dialog);

                final LinearLayout shareLayout=(LinearLayout)dialog.findViewById(R.id.trim_dialog_share);
                final LinearLayout useasLayout=(LinearLayout)dialog.findViewById(R.id.trim_dialog_useas);
                final LinearLayout deleteLayout=(LinearLayout)dialog.findViewById(R.id.trim_dialog_delete);
                final LinearLayout playall=(LinearLayout)dialog.findViewById(R.id.trim_dialog_playall);
                final LinearLayout deleteall=(LinearLayout)dialog.findViewById(R.id.trim_dialog_deleteall);
                final LinearLayout contactAdd=(LinearLayout)dialog.findViewById(R.id.trim_dialog_contact);

                TextView titleview=(TextView)dialog.findViewById(R.id.list_dialog_title);

                // Falls back to a fixed title if reading the song title throws.
                try{
                    titleview.setText(mix_data.get(pos).getSongTitle());}
                catch (Exception ex){
                    titleview.setText("Unknown Titte");
                }

                contactAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {



                        // Opens the system contact picker with request code 22; the fragment's
                        // startActivityForResult routes the result back to onActivityResult here.
                        Intent pickContactIntent = new Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI);

                        startActivityForResult(pickContactIntent, 22);
                        dialog.dismiss();
                    }
                });
                playall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(dialog!=null){
                            dialog.dismiss();
                        }


                        // Plays the file in an external audio viewer, using the Uri from
                        // UtilFunctions.contentLink together with a read-permission grant.
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        File file = new File(selecte_song_path);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(UtilFunctions.contentLink(getContext(), file), "audio/*");
                        startActivity(intent);
                    }
                });
                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(dialog!=null){
                            dialog.dismiss();
                        }

                        File file = new File(audioUri.toString());
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("audio/*");
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(getContext(),"com.rensaro.mymusic.provider",file);
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        else {
                            uri = Uri.fromFile(file);
                        }
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(share, getString(R.string.share_to_text)));
                    }
                });
                useasLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        // Replaces the action dialog with a second dialog for choosing alarm,
                        // notification or ringtone; the toast shows only when setAudioType returns
                        // true.
                        final Dialog useas_dialog = new Dialog(getActivity(), R.style.CustomStyle);
                        useas_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        useas_dialog.setContentView(R.layout.useas_dialog);

                        LinearLayout ringtone = (LinearLayout) useas_dialog.findViewById(R.id.useas_ringtone);
                        LinearLayout sms = (LinearLayout) useas_dialog.findViewById(R.id.useas_notification);
                        LinearLayout alarm = (LinearLayout) useas_dialog.findViewById(R.id.useas_alarmtone);

                        // audio type codes of StaticVariableClass.setAudioType: 1 alarm, 2 notification, 3 ringtone
                        alarm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                useas_dialog.dismiss();
                                boolean isset =StaticVariableClass.setAudioType(selecte_song_path, 1, getActivity());
                                if (isset) {
                                    Toast.makeText(getActivity(), R.string.alarmtone_set_text, Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        ringtone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the ringtone handler swallows exceptions from setAudioType;
                                // in the other two, an exception propagates out of onClick.
                                try{
                                    useas_dialog.dismiss();
                                    boolean isset =StaticVariableClass.setAudioType(selecte_song_path, 3, getActivity());
                                    if (isset) {
                                        Toast.makeText(getActivity(), R.string.ringtone_set_text, Toast.LENGTH_LONG).show();
                                    }
                                }
                                catch (Exception ex)
                                {}

                            }
                        });

                        sms.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                useas_dialog.dismiss();
                                boolean isset =StaticVariableClass.setAudioType(selecte_song_path, 2, getActivity());
                                if (isset) {
                                    Toast.makeText(getActivity(), R.string.notification_tone_set_text, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        useas_dialog.show();
                    }
                });
                deleteall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        final Dialog deleteall_dialog = new Dialog(getActivity(), R.style.CustomStyle);
                        deleteall_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        deleteall_dialog.setContentView(R.layout.fragment_delete_alert);
                        final Button ok = (Button) deleteall_dialog.findViewById(R.id.cf_ok);
                        final Button cnl = (Button) deleteall_dialog.findViewById(R.id.cf_cancel);
                        final TextView titlename = (TextView) deleteall_dialog.findViewById(R.id.delete_msg);
                        titlename.setText(R.string.delete_all_file_text);

                        // Deletes files only for unflagged items, then clears the whole list,
                        // flagged entries included. If any step throws, the stack trace is
                        // printed, the dialog stays open and the adapter is still notified at the
                        // end.
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The size is read once before the loop; nothing removes items
                                    // inside the loop, so every index stays valid.
                                    int size=mix_data.size();
                                    for (int i = 0; i < size; i++) {
                                        if(!mix_data.get(i).getFlag()){
                                        testDeleteFile(mix_data.get(i).getSongPath().toString());

                                        }
                                    }
                                    mix_data.clear();
                                    adapter.notifyDataSetChanged();
                                    deleteall_dialog.dismiss();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                        cnl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteall_dialog.dismiss();
                            }
                        });
                        deleteall_dialog.show();
                    }
                });

                // Confirmation dialog for deleting the single tapped item; it reuses the
                // delete-alert layout without changing its message.
                deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        final Dialog delete_dialog = new Dialog(getActivity(), R.style.CustomStyle);
                        delete_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        delete_dialog.setContentView(R.layout.fragment_delete_alert);
                        final Button ok = (Button) delete_dialog.findViewById(R.id.cf_ok);
                        final Button cnl = (Button) delete_dialog.findViewById(R.id.cf_cancel);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The file is deleted before the item is removed. remove(pos)
                                // shifts every later item down one index before the adapter
                                // refreshes.
                                testDeleteFile(mix_data.get(pos).getSongPath().toString());

                                delete_dialog.dismiss();

                                mix_data.remove(pos);

                                adapter.notifyDataSetChanged();
                            }
                        });
                        cnl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                delete_dialog.dismiss();
                            }
                        });
                        delete_dialog.show();
                    }
                });

                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Copies the whole source into dest through file channels and returns without doing anything
     * if the source does not exist. Errors during the copy are swallowed, and dest's channel is
     * closed only when the source channel was opened.
     */
    private void copyFile(@NonNull File source, @NonNull File dest) {
        FileChannel sourceChannel = null;
        FileChannel destChannel = null;
        if (!source.exists())
            return;
        try {
            sourceChannel = new FileInputStream(source).getChannel();
            destChannel = new FileOutputStream(dest).getChannel();
            if (destChannel != null && sourceChannel != null) {
                destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
            }
        } catch (Exception ex) {
        } finally {
            if (sourceChannel != null) {
                try {
                    sourceChannel.close();
                    if (destChannel != null)
                        destChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The boolean from File.delete is ignored, and the MediaStore row whose DATA column equals the
     * path is removed either way.
     */
    public void testDeleteFile(@NonNull String fileName) {
        File file = new File(fileName);
        file.delete();
        getActivity().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,MediaStore.MediaColumns.DATA + "=?",new String[]{fileName});
    }

    /**
     * Handles the contact picker: on request 22 with RESULT_OK, assigns the last tapped file as
     * that contact's ringtone. audioUri.toString() supplies the path and data.getData() supplies
     * the picked contact; any exception is swallowed and no toast is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 22 && resultCode == Activity.RESULT_OK)
        {
            try {
                StaticVariableClass.setRingToneForContact(audioUri.toString(),  getActivity(), data.getData());
                Toast.makeText(getActivity(), R.string.ringtone_assing_text, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
            }
        }
    }
    /**
     * nextInt(3)+3 draws a value from 3 to 5 and redraws while it exceeds the list size. It is
     * called only when the list has at least 5 items, so the first draw is always accepted.
     */
    public int setIndex()
    {
        int index;
        do {
            index = new Random().nextInt(3) + 3;
        } while (mix_data.size() < index);
        return index;
    }

    /**
     * Converts dp to pixels with rounding; for example, 10 dp at density 2.0 gives 20.5, which is
     * truncated to 20.
     */
    private int convertToDp(int dps) {
        return (int) (dps * getActivity().getResources().getDisplayMetrics().density + 0.5f);
    }
}
