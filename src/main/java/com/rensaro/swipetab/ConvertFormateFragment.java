/*
 * Shows the tracks that TrackFile.getItems returns for the label "Format Conversion" in a ListView
 * through an anonymous ArrayAdapter. Entries whose flag is set carry a ready-made View that is
 * returned as the row itself. Tapping a row stores its position, path and Uri in fields and opens
 * a dialog to play, share, set as a tone, assign to a contact, delete that file or delete all
 * files. The contact choice comes back through onActivityResult, which reads the stored audioUri.
 * Deletions remove the file and its MediaStore row, then edit convert_data, the same list the
 * adapter wraps, and refresh the list.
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

public class ConvertFormateFragment extends Fragment {

    /**
     * Holds the list loaded in onCreateView; once loaded, convert_data refers to this same list
     * object.
     */
    ArrayList<TrackFile> trackfile;
    /**
     * The adapter is built over this list, so it must point at the loaded tracks before
     * showTrimList runs. Removals made in the dialogs show up after notifyDataSetChanged.
     */
    public List<TrackFile> convert_data = new ArrayList<>();
    @Nullable
    ArrayAdapter<TrackFile> adapter;

    private LayoutInflater mInflater;
    public ListView trimlist;
    private int pos;
    private TrackFile searchResult;
    @NonNull
    private String extension;
    private String selecte_song_path;
    /**
     * Starts at 2 and is replaced by a random value from setIndex when at least five tracks are
     * loaded.
     */
    private int AD_INDEX = 2;
    Uri audioUri;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.trimed, container, false);
        trimlist = (ListView) view.findViewById(R.id.trimfile_list);

        try {
            // If getItems throws, convert_data stays the empty list it started with and the screen
            // shows no rows.
            trackfile = TrackFile.getItems(getActivity(), "Format Conversion");
            convert_data.clear();
            // Replaces the reference instead of copying, so convert_data and trackfile are the
            // same list from here on.
            convert_data = trackfile;
            // With five or more items, every value setIndex can draw (3 to 5) fits, so its loop
            // ends on the first pass.
            if ((convert_data != null && convert_data.size() >= 5))
                AD_INDEX = setIndex();

        } catch (Exception e) {

        }

        // The inflater is stored in a field because the adapter's getView uses it again when it
        // builds rows.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showTrimList();
        trimlist.setOnItemClickListener(new TrackItemClickListener());
        return view;

    }

    public ConvertFormateFragment() {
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
     * Wraps convert_data directly, so changes to that list are what the adapter shows.
     */
    void showTrimList() {

        adapter = new ArrayAdapter<TrackFile>(getActivity(), R.layout.tab_songlist_adapter, convert_data) {

            @Override
            @NonNull
            public View getView(int position, @Nullable View convertView, ViewGroup parent) {
                // Unflagged items are ordinary tracks drawn from the row layout; flagged items
                // already hold a View, which is returned as it is.
                if (!convert_data.get(position).getFlag()) {
                    View v = convertView;
                    ViewHolder2 holder = null;

                    // A recycled view is reused only when it is a LinearLayout that already
                    // carries a holder tag. A LinearLayout without a tag is thrown away and a new
                    // row is inflated.
                    if (convertView != null && (convertView instanceof LinearLayout)) {
                        if (null != v.getTag()) {
                            holder = (ViewHolder2) v.getTag();
                        } else {
                            holder = new ViewHolder2();
                            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            v = mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);

                            holder.imageview = (ImageView) v.findViewById(R.id.icon);
                            holder.textView = (TextView) v.findViewById(R.id.videoname);
                            holder.texttype = (TextView) v.findViewById(R.id.videostype);
                            holder.textsize = (TextView) v.findViewById(R.id.videosize);
                            v.setTag(holder);
                            System.gc();
                        }

                    } else {
                        holder = new ViewHolder2();
                        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);
                        holder.imageview = (ImageView) v.findViewById(R.id.icon);
                        holder.textView = (TextView) v.findViewById(R.id.videoname);
                        holder.texttype = (TextView) v.findViewById(R.id.videostype);
                        holder.textsize = (TextView) v.findViewById(R.id.videosize);
                    }


                    // Overwritten for every row drawn, so after a redraw this field holds the last
                    // row rendered, not the tapped one.
                    searchResult = convert_data.get(position);

                    try {
                        // Loads album art at 100x100 with a placeholder. If the album id fails to
                        // parse as a long, the catch sets the default song icon instead.
                        Picasso.with(getContext()).load(UtilFunctions.getAlbumartUri(getContext(), Long.valueOf(searchResult.getAlbumId())))
                                .resize(100, 100)
                                .placeholder(R.drawable.list_song)
                                .into(holder.imageview);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                        holder.imageview.setImageResource(R.drawable.list_song);
                    }
                    holder.textView.setText(searchResult.getSongTitle());
                    // Takes the text after the last dot of the trimmed path. For example,
                    // "/music/a.mp3" gives "mp3". A path with no dot gives lastIndexOf of -1, so
                    // the substring starts at 0 and returns the whole path.
                    extension = searchResult.getSongPath().trim().substring((searchResult.getSongPath().trim().lastIndexOf(".") + 1)
                            , (searchResult.getSongPath().trim().length()));

                    // The subtitle reads, for example, "AudioConvert  |  3:05  |  mp3", with the
                    // middle part formatted by servicestart from the track duration.
                    holder.texttype.setText("AudioConvert" + "  |  " + servicestart.getTimeForTrackFormat(searchResult.getSongDuration()) + "  |  " + extension);
                    holder.id = position;

                    return v;
                } else
                {
                    // Both branches return the stored View; the try only adds one retry after a
                    // garbage-collection request if the cast throws.
                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
                    {
                        return(View)convert_data.get(position).getObj();
                    }
                    try {
                        return (View) convert_data.get(position).getObj();
                    } catch (Exception exp) {
                        System.gc();
                        return (View) convert_data.get(position).getObj();
                    }

                }

            }


        };
        trimlist.setAdapter(adapter);
    }





    // scanning audios
    private void scanMediaCard(String path) {
        try {
            MediaScannerConnection.scanFile(getActivity(),
                    new String[]{path}, null,
                    new EmptyScanCompletedListener());
        } catch (Exception ignored) {
        }
    }

    class EmptyScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {

        }
    }




    /**
     * Copies the whole of src into dst with a single channel transfer; opening dst with
     * FileOutputStream truncates any existing file first. A missing source returns without
     * creating dst, and copy errors are swallowed.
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
     * Deletes the file on disk, then deletes the MediaStore audio row whose DATA column equals the
     * same path, so the media library no longer lists it.
     */
    public void testDeleteFile(@NonNull String path) {
        File file = new File(path);
        file.delete();
        getActivity().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }

    class TrackItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, @Nullable View view, int position, long id) {

            // These three fields are read later by the dialog callbacks and onActivityResult, so
            // they always describe the most recently tapped row.
            pos = position;
            selecte_song_path = convert_data.get(pos).getSongPath();
            audioUri = Uri.parse(selecte_song_path);
            try {
                final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.trimfile_custome_dialog);
                LinearLayout dialog_share = dialog.findViewById(R.id.trim_dialog_share);
                LinearLayout dialog_useas = dialog.findViewById(R.id.trim_dialog_useas);
                LinearLayout dialog_delete = dialog.findViewById(R.id.trim_dialog_delete);
                LinearLayout dialog_playall = dialog.findViewById(R.id.trim_dialog_playall);
                LinearLayout dialog_deleteall = dialog.findViewById(R.id.trim_dialog_deleteall);
                LinearLayout dialog_contact = dialog.findViewById(R.id.trim_dialog_contact);
                TextView title_tv = dialog.findViewById(R.id.list_dialog_title);

                try {
                    title_tv.setText(convert_data.get(pos).getSongTitle());
                } catch (Exception exp) {
                    // Falls back to a fixed title if reading the track title throws.
                    title_tv.setText("Unknown Titte");

                }

                dialog_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request code 22 is the value onActivityResult checks to recognise the
                        // contact picker's answer.
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, 22);
                        dialog.dismiss();
                    }
                });

                dialog_playall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(UtilFunctions.contentLink(getContext(), new File(selecte_song_path)), "audio/*");
                        startActivity(intent);
                    }
                });

                dialog_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // audioUri was parsed from a plain path, so its string form is used as a
                        // file path here.
                        File newFile = new File(audioUri.toString());
                        Uri outputFileUri;
                        Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("audio/*");

                        // From Android N onward, the file is shared through FileProvider with a
                        // read grant; on older versions, a file Uri is used instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            outputFileUri = FileProvider.getUriForFile(
                                    getContext(), "com.rensaro.mymusic.provider", newFile);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            outputFileUri = Uri.fromFile(newFile);
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, outputFileUri);
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to_text)));
                    }
                });

                dialog_useas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        final Dialog useas_dialog = new Dialog(getActivity(), R.style.CustomStyle);
                        useas_dialog.requestWindowFeature(useas_dialog.getWindow().FEATURE_NO_TITLE);
                        useas_dialog.setContentView(R.layout.useas_dialog);

                        LinearLayout useas_ringtone = useas_dialog.findViewById(R.id.useas_ringtone);
                        LinearLayout useas_notification = useas_dialog.findViewById(R.id.useas_notification);
                        LinearLayout useas_alarmtone = useas_dialog.findViewById(R.id.useas_alarmtone);

                        useas_alarmtone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                useas_dialog.dismiss();
                                // Passes type code 1, which this branch pairs with the alarm tone
                                // message; the toast shows only when setAudioType returns true.
                                if (StaticVariableClass.setAudioType(selecte_song_path, 1, getActivity())) {
                                    Toast.makeText(getActivity(), R.string.alarmtone_set_text, Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        useas_ringtone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    useas_dialog.dismiss();
                                    // Type code 3 is paired with the ringtone message; any
                                    // exception thrown here is swallowed.
                                    if (StaticVariableClass.setAudioType(selecte_song_path, 3, getActivity())) {
                                        Toast.makeText(getActivity(), R.string.ringtone_set_text, Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception exp) {

                                }
                            }
                        });

                        useas_notification.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                useas_dialog.dismiss();
                                // Type code 2 is paired with the notification tone message.
                                if (StaticVariableClass.setAudioType(selecte_song_path, 2, getActivity())) {
                                    Toast.makeText(getActivity(), R.string.notification_tone_set_text, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        useas_dialog.show();
                    }
                });

                dialog_deleteall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        final Dialog delete_dialog = new Dialog(getActivity(), R.style.CustomStyle);
                        delete_dialog.requestWindowFeature(delete_dialog.getWindow().FEATURE_NO_TITLE);
                        delete_dialog.setContentView(R.layout.fragment_delete_alert);
                        Button cf_ok = (Button) delete_dialog.findViewById(R.id.cf_ok);
                        Button cf_cancel = (Button) delete_dialog.findViewById(R.id.cf_cancel);
                        TextView tx = (TextView) delete_dialog.findViewById(R.id.delete_msg);
                        tx.setText(R.string.delete_all_file_text);

                        cf_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Only unflagged entries have files to delete. The list is
                                    // then cleared completely, including any flagged View entries,
                                    // and the adapter is refreshed.
                                    int size = convert_data.size();
                                    for (int i = 0; i < size; i++) {
                                        if (convert_data.get(i).getFlag() == false) {
                                            testDeleteFile(convert_data.get(i).getSongPath().toString());
                                        }
                                    }
                                    convert_data.clear();
                                    adapter.notifyDataSetChanged();
                                    delete_dialog.dismiss();
                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });

                        cf_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                delete_dialog.dismiss();
                            }
                        });
                        delete_dialog.show();
                    }
                });


                dialog_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        final Dialog delete_dialog = new Dialog(getActivity(), R.style.CustomStyle);
                        delete_dialog.requestWindowFeature(delete_dialog.getWindow().FEATURE_NO_TITLE);
                        delete_dialog.setContentView(R.layout.fragment_delete_alert);
                        Button cf_cancel = (Button) delete_dialog.findViewById(R.id.cf_cancel);
                        Button cf_ok = (Button) delete_dialog.findViewById(R.id.cf_ok);
                        cf_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Uses the stored pos, deletes the file and its media row, removes
                                // the entry from the shared list and then refreshes the adapter.
                                testDeleteFile(convert_data.get(pos).getSongPath().toString());
                                delete_dialog.dismiss();
                                convert_data.remove(pos);
                                adapter.notifyDataSetChanged();
                            }
                        });

                        cf_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                delete_dialog.dismiss();
                            }
                        });
                        delete_dialog.show();
                    }
                });
                dialog.show();

            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for the contact picker's request code with an OK result. data.getData() is the
        // chosen contact, and the stored audioUri string is the path of the track to assign.
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            try {
                StaticVariableClass.setRingToneForContact(audioUri.toString(), getActivity(), data.getData());
                Toast.makeText(getActivity(), R.string.ringtone_assing_text, Toast.LENGTH_SHORT).show();
            } catch (Exception exp) {
            }
        }
    }
    /**
     * nextInt(3) returns 0, 1 or 2, so index is 3, 4 or 5. The loop draws again while the list has
     * fewer items than index.
     */
    public int setIndex() {
        int index;
            do {
                Random random = new Random();
                index = random.nextInt(3) + 3;

            } while (convert_data.size() < index);
            return index;
    }
    /**
     * Converts dp to whole pixels with rounding. For example, 15 dp at density 1.5 gives 22.5 plus
     * 0.5, which is 23.0, cast to 23.
     */
    private int convertToDp(int sizeInDp) {
        float scale = getActivity().getResources().getDisplayMetrics().density;
        return (int) (sizeInDp * scale + 0.5f);
    }
}
