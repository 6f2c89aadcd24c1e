/*
 * Lists audio tracks loaded under the "MetadataChanged" key and gives each one a popup of actions:
 * play, share, set as ringtone, alarm or notification tone, assign to a contact, delete it, or
 * delete all. onCreateView loads the list into tag_data, and showTrimList binds it to the
 * ListView. Tapping a row runs TrackItemClickListener, which stores the row's index, path and Uri
 * in fields. The dialog callbacks and onActivityResult read those fields later. A list item is
 * either a normal track row or, when its flag is set, a ready-made View that is shown as it is.
 */
package com.rensaro.swipetab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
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
import com.rensaro.mymusic.AudioEdit_MainActivity;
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

public class TagEditor extends Fragment {
    boolean log;
    MediaPlayer mediaPlayer;
    public ListView trimlist;
    /**
     * Same list object that tag_data points to after onCreateView, so removing or clearing through
     * either name changes both.
     */
    ArrayList<TrackFile> trackfile;
    private int pos;
    Uri audioUri;
    private String selecte_song_path;
    private TrackFile searchResult;
    private LayoutInflater mInflater;
    /**
     * Nothing in this class reads or writes this flag after it is initialised.
     */
    boolean cheakplay = true;
    @Nullable
    ArrayAdapter<TrackFile> adapter;
    private MediaMetadataRetriever metaRetriver;
    /**
     * Starts at 2 and is only re-rolled by setIndex when the loaded list has four or more items.
     */
    private int AD_INDEX = 2;
    @NonNull
    Handler seekHandler = new Handler();
    public List<TrackFile> tag_data = new ArrayList<>();
    private byte[] art;
    private Bitmap songImage;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created once for each view inflation; it is kept in a field rather than used inside this
        // method.
        metaRetriver = new MediaMetadataRetriever();
        View view = inflater.inflate(R.layout.trimed, container, false);
        trimlist = (ListView) view.findViewById(R.id.trimfile_list);
        try {
            // If getItems throws, the assignment is skipped, so tag_data stays the empty list it
            // was initialised with.
            trackfile = TrackFile.getItems(getActivity(), "MetadataChanged");
            // This clears the field's starting empty list, not the loaded one, because the
            // reassignment on the next line replaces the reference entirely.
            tag_data.clear();
            tag_data = trackfile;
            if (tag_data != null && tag_data.size() >= 4) {
                // Example: a list of 3 keeps AD_INDEX at 2, while a list of 5 gets 1 or 2 from
                // setIndex.
                AD_INDEX = setIndex();
            }
        } catch (Exception e) {
        }
        // Stored before showTrimList runs, although getView fetches the inflater again whenever it
        // inflates a row.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showTrimList();
        // Attached after the adapter exists, so every tap reads from the same tag_data the adapter
        // is showing.
        trimlist.setOnItemClickListener(new TrackItemClickListener());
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

    /**
     * Builds an anonymous ArrayAdapter over tag_data, and each later removal from tag_data only
     * shows up after notifyDataSetChanged is called.
     */
    void showTrimList() {
        adapter = new ArrayAdapter<TrackFile>(getActivity(), R.layout.tab_songlist_adapter, tag_data) {
            @Override
            @NonNull
            public View getView(int position, @Nullable View convertView, ViewGroup parent) {
                // Items whose flag is false are real tracks and get the inflated track-row layout.
                // Flagged items skip to the else branch and return their stored View.
                if (!tag_data.get(position).getFlag()) {
                    ViewHolder2 holder = null;
                    // A recycled view is reused only when it is a LinearLayout. Anything else,
                    // such as a flagged item's custom View passed back for recycling, is replaced
                    // by a fresh inflation.
                    if (convertView == null || !(convertView instanceof LinearLayout)) {
                        holder = new ViewHolder2();
                        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);
                        holder.imageview = (ImageView) convertView.findViewById(com.facebook.ads.R.id.icon);
                        holder.textView = (TextView) convertView.findViewById(R.id.videoname);
                        holder.texttype = (TextView) convertView.findViewById(R.id.videostype);
                        holder.textsize = (TextView) convertView.findViewById(R.id.videosize);
                    } else {
                        // A recycled LinearLayout with no tag has no holder to reuse, so a new row
                        // is inflated and tagged here.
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
                    }

                    // Field shared across calls and overwritten for each row drawn, so it only
                    // holds the current row while this method runs.
                    searchResult = tag_data.get(position);
                    // Loads the album art for the album id, scaled to 100x100, and shows the
                    // list_song drawable until the image arrives.
                    Picasso.with(AudioEdit_MainActivity.context).
                            load(UtilFunctions.getAlbumartUri(AudioEdit_MainActivity.context, Long.valueOf(searchResult.getAlbumId()))).resize(100, 100).placeholder(R.drawable.list_song).into(holder.imageview);

                    holder.textView.setText(searchResult.getSongTitle());
                    String duration = servicestart.getTimeForTrackFormat(searchResult.getSongDuration());
                    // The part after the last dot of the trimmed path gives the format. For
                    // "/music/a.mp3" this shows "album  |  duration  |  mp3". With no dot in the
                    // path, lastIndexOf gives -1, the substring starts at 0, and the whole path is
                    // shown.
                    holder.texttype.setText(searchResult.getSongAlbum() + "  |  " + duration + "  |  " + searchResult.getSongPath().trim().substring(searchResult.getSongPath().trim().lastIndexOf(".") + 1, searchResult.getSongPath().trim().length()));
                    // Records the list position on the holder, so the holder can be matched back
                    // to its row in tag_data.
                    holder.id = position;
                    return convertView;
                } else {

                    // Up to Marshmallow the stored object is cast and returned directly. Newer
                    // versions get one retry after a garbage-collection request if the first
                    // attempt throws.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        return (View) tag_data.get(position).getObj();
                    } else {
                        try {
                            return (View) tag_data.get(position).getObj();
                        } catch (Exception e2) {
                            System.gc();
                            // This retry is not guarded, so a second failure propagates out of
                            // getView.
                            return (View) tag_data.get(position).getObj();
                        }

                    }


                }

            }

        };
        trimlist.setAdapter(adapter);
    }



    /*
        Scans a file into the media store.
     */
    private void scanMediaCard(String path) {
        try {
            // Passing null for the MIME types lets the scanner infer the type from the file. Any
            // exception from starting the scan is swallowed.
            MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null, new MediaScanListener());
        } catch (Exception e) {

        }
    }

    /**
     * Receives scan completion but takes no action, so nothing waits on or reacts to the scan
     * finishing.
     */
    class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    }

    /**
     * Copies source into dest through NIO channels and overwrites dest. It returns without
     * touching dest when the source does not exist, and reports no failure to the caller.
     */
    private void copyFile(@NonNull File source, @NonNull File dest) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            if (!source.exists()) {
                return;
            }
            inChannel = new FileInputStream(source).getChannel();
            outChannel = new FileOutputStream(dest).getChannel();
            // transferFrom writes inChannel.size() bytes starting at position 0 of dest, so the
            // copy begins at the start of the file.
            if (outChannel != null && inChannel != null)
                outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (Exception e) {
        } finally {
            try {
                // The output channel is closed only inside the check on the input channel. If
                // opening the input fails, both stay null and nothing is closed.
                if (inChannel != null) {
                    inChannel.close();
                    if (outChannel != null)
                        outChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes a track in two steps: the file on disk, then every MediaStore audio row whose DATA
     * column equals this exact path string.
     */
    public void testDeleteFile(@NonNull String songPath) {
        File file = new File(songPath);
        // The boolean result is ignored, so the MediaStore rows are deleted even when the file
        // could not be removed.
        file.delete();
        getActivity().
                getContentResolver().
                delete(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{songPath}
                );

    }

    /**
     * Builds and shows the action dialog for the tapped row. Its nested listeners read pos,
     * selecte_song_path and audioUri from the fragment, so a later tap changes what any still-open
     * dialog acts on.
     */
    class TrackItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, @Nullable View view,
                                int position, long id) {
            pos = position;
            selecte_song_path = tag_data.get(pos).getSongPath();
            // Parsing a plain path yields a Uri whose toString returns that same path. The share
            // action and onActivityResult rely on this to turn it back into a file path.
            audioUri = Uri.parse(selecte_song_path);
            try {
                final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.trimfile_custome_dialog);
                LinearLayout customDialog_share = (LinearLayout) dialog.findViewById(R.id.trim_dialog_share);
                LinearLayout customDialog_useas = (LinearLayout) dialog.findViewById(R.id.trim_dialog_useas);
                LinearLayout customDialog_delete = (LinearLayout) dialog.findViewById(R.id.trim_dialog_delete);
                LinearLayout customDialog_play = (LinearLayout) dialog.findViewById(R.id.trim_dialog_playall);
                LinearLayout customDialog_deleteall = (LinearLayout) dialog.findViewById(R.id.trim_dialog_deleteall);
                LinearLayout customDialog_contact = (LinearLayout) dialog.findViewById(R.id.trim_dialog_contact);
                TextView title = (TextView) dialog.findViewById(R.id.list_dialog_title);
                try {
                    title.setText(tag_data.get(pos).getSongTitle());
                } catch (Exception e) {
                    title.setText("Unknown Titte");
                }

                /*
                    Set As Contact Listener   And  dismiss the Dialog
                 */
                customDialog_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK,

                                ContactsContract.Contacts.CONTENT_URI);
                        // Request code 22 is the value onActivityResult checks to recognise the
                        // contact pick.
                        startActivityForResult(intent, 22);
                        dialog.dismiss();
                    }
                });


                /*
                    Play the selected file Listener
                 */
                customDialog_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // The read-permission flag lets the receiving player open the content link
                        // built for the file rather than needing storage access itself.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(UtilFunctions.contentLink(getContext(), new File(selecte_song_path)), "audio/*");
                        startActivity(intent);
                    }
                });

                /*
                    Share the file Listener
                 */
                customDialog_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Rebuilds the File from audioUri, which is the same path string stored
                        // when the row was tapped.
                        File f = new File(audioUri.toString());

                        Intent share = new Intent(Intent.ACTION_SEND)
                                .setType("audio/*");

                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(getContext(),
                                    "com.rensaro.mymusic.provider",
                                    f);
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(f);
                        }

                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(share, getString(R.string.share_to_text)));
                    }
                });

                /*
                    Use AS Listener
                 */
                customDialog_useas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        final Dialog useas_dialog = new Dialog(getActivity(), R.style.CustomStyle);
                        useas_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        useas_dialog.setContentView(R.layout.useas_dialog);
                        LinearLayout customDialog_Ringtone = (LinearLayout) useas_dialog.findViewById(R.id.useas_ringtone);
                        LinearLayout customDialog_notification = (LinearLayout) useas_dialog.findViewById(R.id.useas_notification);
                        LinearLayout customDialog_alarm = (LinearLayout) useas_dialog.findViewById(R.id.useas_alarmtone);
                        /*
                           Alarm tone  Listener
                         */
                        customDialog_alarm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                useas_dialog.dismiss();
                                // Passes 1 for the alarm tone, 3 for the ringtone and 2 for the
                                // notification tone, matching the toast each choice shows on
                                // success. Only the ringtone path catches exceptions.
                                final boolean isSet = StaticVariableClass.setAudioType(selecte_song_path,
                                        1, getActivity());
                                if (isSet) {
                                    Toast.makeText(getActivity(), R.string.alarmtone_set_text, Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        /*
                            Ringtone Listener
                         */
                        customDialog_Ringtone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    useas_dialog.dismiss();
                                    final boolean isSet = StaticVariableClass.setAudioType(selecte_song_path,
                                            3, getActivity());
                                    if (isSet) {
                                        Toast.makeText(getActivity(), R.string.ringtone_set_text, Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                        /*
                            Notification Tone Litener
                         */
                        customDialog_notification.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                useas_dialog.dismiss();
                                final boolean isSet = StaticVariableClass.setAudioType(selecte_song_path,
                                        2, getActivity());
                                if (isSet) {
                                    Toast.makeText(getActivity(), R.string.notification_tone_set_text, Toast.LENGTH_LONG).show();
                                }

                            }
                        });

                        useas_dialog.show();
                    }
                });

                /*
                    Delete All File Listener
                 */
                customDialog_deleteall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        final Dialog dialog_delete_alert = new Dialog(getActivity(), R.style.CustomStyle);
                        dialog_delete_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog_delete_alert.setContentView(R.layout.fragment_delete_alert);
                        Button cf_ok = (Button) dialog_delete_alert.findViewById(R.id.cf_ok);
                        Button cf_cancel = (Button) dialog_delete_alert.findViewById(R.id.cf_cancel);
                        TextView delete_msg = (TextView) dialog_delete_alert.findViewById(R.id.delete_msg);
                        delete_msg.setText(R.string.delete_all_file_text);
                        // Deletes the files behind every unflagged row, then clears the whole
                        // list, flagged custom views included, so the ListView ends up empty.
                        cf_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    int size = tag_data.size();
                                    for (int k = 0; k < size; k++) {
                                        if (!tag_data.get(k).getFlag()) {
                                            // Flagged items hold a View rather than a real file
                                            // path, so they are skipped when deleting files.
                                            testDeleteFile(tag_data.get(k).getSongPath().toString());
                                        }
                                    }
                                    tag_data.clear();
                                    adapter.notifyDataSetChanged();
                                    dialog_delete_alert.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs even if the loop above threw, so the list is redrawn after
                                // a partial deletion. In that case the dialog stays open, because
                                // the dismiss call was skipped.
                                adapter.notifyDataSetChanged();
                            }
                        });

                        cf_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_delete_alert.dismiss();
                            }
                        });


                        dialog_delete_alert.show();
                    }
                });


                /*
                    Delete UI Listener and Delete One File
                 */
                customDialog_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        final Dialog dialog_delete_alert = new Dialog(getActivity(), R.style.CustomStyle);
                        dialog_delete_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog_delete_alert.setContentView(R.layout.fragment_delete_alert);

                        Button cf_cancel = (Button) dialog_delete_alert.findViewById(R.id.cf_cancel);
                        Button cf_ok = (Button) dialog_delete_alert.findViewById(R.id.cf_ok);
                        cf_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uses the pos saved at tap time, which is still the dialog's row
                                // because nothing else in the list changes while this popup is
                                // open.
                                testDeleteFile(tag_data.get(pos).getSongPath().toString());
                                dialog_delete_alert.dismiss();
                                // The row is removed from tag_data after its file is deleted, and
                                // notifyDataSetChanged then drops it from the ListView.
                                tag_data.remove(pos);
                                adapter.notifyDataSetChanged();
                            }
                        });

                        cf_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_delete_alert.dismiss();
                            }
                        });


                        dialog_delete_alert.show();
                    }
                });





                dialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // the picked contact gets the selected file as its ringtone
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            try {
                // Assigns the file behind audioUri, the last row tapped, as the ringtone of the
                // contact whose Uri came back from the picker. Any failure is swallowed, and then
                // no toast appears.
                StaticVariableClass.setRingToneForContact(audioUri.toString(), getActivity(), data.getData());
                Toast.makeText(getActivity(), R.string.ringtone_assing_text, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }

    }

    /**
     * nextInt(3) returns 0, 1 or 2, and 0 is changed to 1. The result is 1 for two of the three
     * draws and 2 for the third, and never 0.
     */
    public int setIndex() {
        Random random = new Random();
        int index = random.nextInt(3);
        if (index == 0) {
            index = 1;
        }
        return index;
    }


    /**
     * Multiplies by the screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel. Example: 10 at density 2.75 gives 27.5 + 0.5 = 28.0, so the result is 28.
     */
    private int convertToDp(int i) {
        return (int) ((i * getActivity().getResources().getDisplayMetrics().density) + 0.5f);
    }

}
