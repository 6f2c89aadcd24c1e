/*
 * Shows the audio files returned by TrackFile.getItems for the "Mixed" category in a ListView, and
 * lets the user act on one of them. onCreateView loads the list into mix_data, and showTrimList
 * binds it through an anonymous ArrayAdapter that shares that same list object. Tapping a row
 * stores its position and path in fields, then opens a dialog whose buttons play, share, set as a
 * tone, assign to a contact, or delete the file. Deletions remove the file and its MediaStore row,
 * then edit mix_data and call notifyDataSetChanged. A contact pick returns through
 * onActivityResult with request code 22.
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

public class Mixing extends Fragment {

    @Nullable
    ArrayAdapter<TrackFile> adapter;
    /**
     * Backing list for the adapter; the adapter holds this very object, so clear or remove
     * followed by notifyDataSetChanged is what updates the screen. onCreateView swaps in the
     * loaded list before the adapter is built.
     */
    public List<TrackFile> mix_data = new ArrayList<>();
    public ListView trimlist;
    /**
     * Parsed from the tapped row's path; the share handler turns it back into a File, and
     * onActivityResult passes its string as the tone to assign.
     */
    Uri audioUri;
    ArrayList<TrackFile> trackfile;
    @NonNull
    private String extension;
    /**
     * Per-row scratch, overwritten on every getView call, so it is only meaningful inside that
     * call.
     */
    private TrackFile searchResult;
    private LayoutInflater mInflater;
    /**
     * Set on each row click together with pos; the dialog buttons read them when pressed, so they
     * always act on the most recently tapped row.
     */
    private String selecte_song_path;
    private int pos;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trimed, container, false);
        trimlist = (ListView) rootView.findViewById(R.id.trimfile_list);

        try {
            // If loading throws, the exception is swallowed and mix_data keeps whatever list it
            // held before.
            trackfile = TrackFile.getItems(getActivity(), "Mixed");

            // This clears the list mix_data referred to before the next assignment, so on a repeat
            // call it empties the previous load, not the new one.
            mix_data.clear();
            mix_data = trackfile;
            if (mix_data != null) {
                // AD_INDEX is only recomputed when there are at least five entries; otherwise it
                // keeps its initial 2.
                if (mix_data.size() >= 5) {
                    AD_INDEX = setIndex();
                }
            }
        } catch (Exception e) {
        }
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

    void showTrimList() {
        // The layout id passed here is not used to build rows, because getView does all inflation
        // itself.
        adapter = new ArrayAdapter<TrackFile>(getActivity(), R.layout.tab_songlist_adapter, mix_data) {
            @NonNull
            @Override
            public View getView(final int position, @Nullable View view, ViewGroup viewGroup) {
                // Unflagged entries are audio files drawn from the row layout; flagged entries are
                // handled in the else branch.
                if (!mix_data.get(position).getFlag()) {
                    ViewHolder2 holder;
                    // A recycled view is reused only if it is a LinearLayout carrying a holder
                    // tag. Views made in the outer else branch are never tagged, so when recycled
                    // they reach the inner else path and are inflated again.
                    if (view != null && view instanceof LinearLayout) {
                        if (view.getTag() != null) {
                            holder = (ViewHolder2) view.getTag();
                        } else {
                            holder = new ViewHolder2();
                            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            view = mInflater.inflate(R.layout.tab_songlist_adapter, viewGroup, false);
                            holder.imageview = (ImageView) view.findViewById(com.facebook.ads.R.id.icon);
                            holder.textView = (TextView) view.findViewById(R.id.videoname);
                            holder.texttype = (TextView) view.findViewById(R.id.videostype);
                            holder.textsize = (TextView) view.findViewById(R.id.videosize);
                            view.setTag(holder);
                            System.gc();
                        }
                    } else {
                        holder = new ViewHolder2();
                        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = mInflater.inflate(R.layout.tab_songlist_adapter, viewGroup, false);

                        holder.imageview = (ImageView) view.findViewById(com.facebook.ads.R.id.icon);
                        holder.textView = (TextView) view.findViewById(R.id.videoname);
                        holder.texttype = (TextView) view.findViewById(R.id.videostype);
                        holder.textsize = (TextView) view.findViewById(R.id.videosize);
                    }
                    searchResult = mix_data.get(position);

                    try {
                        // Long.valueOf throws on a non-numeric album id, which lands in the catch
                        // and shows the default icon instead. Picasso shows the same icon while
                        // loading and scales the art to 100 by 100.
                        Picasso.with(getContext()).load(UtilFunctions.getAlbumartUri(getContext(), (Long.valueOf(searchResult.getAlbumId())))).resize(100, 100).placeholder(R.drawable.list_song).into(holder.imageview);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.imageview.setImageResource(R.drawable.list_song);
                    }

                    holder.textView.setText(searchResult.getSongTitle());
                    // Takes the text after the last dot of the trimmed path, e.g.
                    // "/music/mix1.mp3" gives "mp3". With no dot, lastIndexOf is -1, the start
                    // becomes 0, and the whole path is shown.
                    extension = searchResult.getSongPath().trim().substring(searchResult.getSongPath().trim().lastIndexOf(".") + 1, searchResult.getSongPath().trim().length());
                    // The subtitle reads e.g. "AudioMix  |  <duration>  |  mp3", with the duration
                    // formatted by servicestart.getTimeForTrackFormat.
                    holder.texttype.setText("AudioMix" + "  |  " + servicestart.getTimeForTrackFormat(searchResult.getSongDuration()) + "  |  " + extension);
                    holder.id = position;
                    return view;

                } else {

                    // flagged entries carry a ready-made view of their own
                    // Both branches return the same stored object. Above API 23 a failing first
                    // attempt is retried once after a gc request.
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

    class TrackItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, @Nullable View view, final int position, long id) {
            // Position, path and Uri are stored in fields rather than locals because the nested
            // dialog handlers and onActivityResult run later and read them from there.
            pos = position;
            selecte_song_path = mix_data.get(pos).getSongPath();
            audioUri = Uri.parse(selecte_song_path);
            try {
                final Dialog dialog;
                LinearLayout share, playall, useas, delete, deleteall, contacts;
                TextView title;

                // One action dialog per tap; each button dismisses it before doing its own work.
                dialog = new Dialog(getActivity(), R.style.CustomStyle);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.trimfile_custome_dialog);
                share = (LinearLayout) dialog.findViewById(R.id.trim_dialog_share);
                useas = (LinearLayout) dialog.findViewById(R.id.trim_dialog_useas);
                delete = (LinearLayout) dialog.findViewById(R.id.trim_dialog_delete);
                playall = (LinearLayout) dialog.findViewById(R.id.trim_dialog_playall);
                deleteall = (LinearLayout) dialog.findViewById(R.id.trim_dialog_deleteall);
                contacts = (LinearLayout) dialog.findViewById(R.id.trim_dialog_contact);
                title = (TextView) dialog.findViewById(R.id.list_dialog_title);
                // If reading the title throws, a fixed fallback text is shown so the dialog still
                // opens.
                try {
                    title.setText(mix_data.get(pos).getSongTitle());
                } catch (Exception e) {
                    title.setText("Unknown Titte");
                }

                contacts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 22 is the value onActivityResult checks; the picked contact
                        // URI arrives there and is paired with audioUri.
                        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 22);
                        dialog.dismiss();

                    }
                });
                playall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Plays through whatever app handles ACTION_VIEW for audio, using a
                        // content link from UtilFunctions plus a read grant so that app can open
                        // the file.
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        File file = new File(selecte_song_path);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(UtilFunctions.contentLink(getContext(), file), "audio/*");
                        startActivity(intent);


                    }
                });
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // audioUri came from Uri.parse of the stored path, and its toString
                        // returns that same string, so this File points at the row's path.
                        File file = new File(audioUri.toString());
                        Uri uri;
                        Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("audio/*");

                        // From Android N a plain file Uri cannot be shared with other apps, so a
                        // FileProvider content Uri with a read grant is used; the authority string
                        // has to match a provider the app declares.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(getContext(), "com.rensaro.mymusic.provider", file);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(file);
                        }

                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to_text)));
                    }
                });
                useas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        final Dialog usedialog = new Dialog(getActivity(), R.style.CustomStyle);
                        usedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        usedialog.setContentView(R.layout.useas_dialog);

                        LinearLayout ringtone = (LinearLayout) usedialog.findViewById(R.id.useas_ringtone);
                        LinearLayout not_tone = (LinearLayout) usedialog.findViewById(R.id.useas_notification);
                        LinearLayout alm_tone = (LinearLayout) usedialog.findViewById(R.id.useas_alarmtone);

                        alm_tone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                usedialog.dismiss();

                                // Branches pass 1 (alarm), 3 (ringtone) and 2 (notification) to
                                // setAudioType; a toast appears only when it returns true.
                                if (StaticVariableClass.setAudioType(selecte_song_path, 1, getActivity())) {
                                    Toast.makeText(getActivity(), R.string.alarmtone_set_text, Toast.LENGTH_LONG).show();
                                }

                            }
                        });
                        ringtone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Any exception from setting the ringtone is swallowed, so failure
                                // shows no message.
                                try {
                                    usedialog.dismiss();
                                    if (StaticVariableClass.setAudioType(selecte_song_path, 3, getActivity())) {
                                        Toast.makeText(getActivity(), R.string.ringtone_set_text, Toast.LENGTH_LONG).show();

                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                        not_tone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                usedialog.dismiss();
                                if (StaticVariableClass.setAudioType(selecte_song_path, 2, getActivity())) {
                                    Toast.makeText(getActivity(), R.string.notification_tone_set_text, Toast.LENGTH_LONG).show();

                                }

                            }
                        });
                        usedialog.show();

                    }
                });
                deleteall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        final Dialog mydialog = new Dialog(getActivity(), R.style.CustomStyle);
                        mydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mydialog.setContentView(R.layout.fragment_delete_alert);
                        Button delete = (Button) mydialog.findViewById(R.id.cf_ok);
                        Button cancel = (Button) mydialog.findViewById(R.id.cf_cancel);
                        TextView txt = (TextView) mydialog.findViewById(R.id.delete_msg);
                        txt.setText(R.string.delete_all_file_text);
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Files are deleted only for unflagged entries, since flagged ones
                                // are not audio files.
                                try {
                                    int i;
                                    int k = mix_data.size();
                                    for (i = 0; i < k; i++) {

                                        if (!mix_data.get(i).getFlag()) {
                                            testDeleteFile(mix_data.get(i).getSongPath().toString());
                                        }
                                    }
                                    // Clearing drops every entry, flagged ones too, so the list is
                                    // empty after a delete-all.
                                    mix_data.clear();
                                    adapter.notifyDataSetChanged();
                                    mydialog.dismiss();

                                } catch (Exception e) {
                                    // If a delete throws partway, the list is not cleared and the
                                    // confirm dialog stays open, though files already deleted are
                                    // gone.
                                    e.printStackTrace();
                                }


                                // Runs on both the success and failure paths so the list is
                                // redrawn either way.
                                adapter.notifyDataSetChanged();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mydialog.dismiss();
                            }
                        });
                        mydialog.show();
                    }
                });
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();

                        final Dialog mydialog = new Dialog(getActivity(), R.style.CustomStyle);
                        mydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mydialog.setContentView(R.layout.fragment_delete_alert);
                        Button cancel = (Button) mydialog.findViewById(R.id.cf_cancel);
                        Button delete = (Button) mydialog.findViewById(R.id.cf_ok);

                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The path is read before remove so the entry being deleted is the
                                // one at pos, the row tapped last.
                                testDeleteFile(mix_data.get(pos).getSongPath().toString());
                                mydialog.dismiss();
                                mix_data.remove(pos);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mydialog.dismiss();
                            }
                        });
                        mydialog.show();
                    }
                });

                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    private void scanMediaCard(String file) {
        try {
            // Asks the media scanner to index a single path with no MIME hint; the completion
            // listener does nothing, and errors are ignored.
            MediaScannerConnection.scanFile(getActivity(), new String[]{file}, null, new ScanCompletedListener());

        } catch (Exception e) {
        }
    }

    /**
     * Callback for scanMediaCard; its body is empty, so scan results are not used.
     */
    class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(String path, Uri uri) {

        }
    }

    /**
     * Copies src over dst in one channel transfer of src's full size. A missing src returns
     * without touching dst, and any failure is swallowed.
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
            // Both channels are closed in finally so a failed transfer does not leave them open;
            // an IOException while closing is only printed.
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
     * Removes the file from storage and then its MediaStore row, matched by the DATA column equal
     * to the path, so it leaves media queries too. The result of File.delete is not checked.
     */
    public void testDeleteFile(@NonNull String filePath) {
        File file = new File(filePath);
        file.delete();
        getActivity().getContentResolver().delete(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{filePath});

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the contact-pick request with a successful result assigns the tone; a failure is
        // swallowed and no toast is shown.
        if (requestCode == 22) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    StaticVariableClass.setRingToneForContact(audioUri.toString(), getActivity(), data.getData());
                    Toast.makeText(getActivity(), R.string.ringtone_assing_text, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Initial value 2; replaced by setIndex only when the loaded list has at least five entries.
     */
    private int AD_INDEX = 2;

    // random index from 3 to 5 that does not exceed the list size
    public int setIndex() {
        int index;
        // nextInt(3) yields 0 to 2, so index is 3 to 5, redrawn while it exceeds the list size.
        // Callers need at least three entries or the loop keeps drawing; with five or more, as in
        // onCreateView, the first draw is accepted.
        do {
            Random generator = new Random();
            index = generator.nextInt(3) + 3;

        } while (mix_data.size() < index);
        return index;
    }

    /**
     * Multiplies by screen density and adds 0.5 so the int cast rounds to nearest: 7 at density
     * 1.5 gives 10.5 + 0.5 = 11.
     */
    private int convertToDp(int pixel) {
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        return (int) (pixel * scale + 0.5f);
    }

}
