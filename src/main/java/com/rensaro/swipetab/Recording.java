/*
 * Lists the audio recordings that TrackFile.getItems returns for "Recordings" and acts on a tapped
 * one. onCreateView loads the list into record_data, and showTrimList binds it through an
 * ArrayAdapter that either inflates a row or returns a View already stored in the entry. A tap
 * stores the row index, path and Uri in fields and opens an action dialog to play, share, set as a
 * tone, assign to a contact, delete one file or delete all. The contact action finishes in
 * onActivityResult, which reads the Uri saved by the last tap. The delete actions remove the file
 * and its MediaStore row, and delete all also empties the list.
 */
package com.rensaro.swipetab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

public class Recording extends Fragment
{

    /**
     * Starts at 2 and is replaced by setIndex only when at least five recordings load.
     */
    private int AD_INDEX = 2;
    private String selecte_song_path;
    /**
     * Backing list of the adapter. Both delete paths change it in place and then call
     * notifyDataSetChanged, so the list and the ListView stay in step.
     */
    public List<TrackFile> record_data = new ArrayList<>();
    public ListView trimlist;
    private LayoutInflater mInflater;
    private TrackFile searchResult;
    private String extension;
    boolean cheakplay=true;
    ArrayList<TrackFile> trackfile;
    boolean log;
    /**
     * Row index, path (selecte_song_path) and audioUri from the latest tap. The dialog handlers
     * and onActivityResult read these fields, not values captured at click time.
     */
    private int pos;
    Uri audioUri;
    MediaPlayer mediaPlayer;
    @Nullable ArrayAdapter<TrackFile> adapter;

    @NonNull
    Handler seekHandler = new Handler();


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The inflated view must exist before the list can be looked up and bound.
        View view = inflater.inflate(R.layout.trimed, container, false);
        trimlist = (ListView) view.findViewById(R.id.trimfile_list);

        try
        {
            // Any exception from loading is swallowed. If it is thrown before the assignment,
            // record_data keeps its initial empty list and the screen shows no rows.
            trackfile = TrackFile.getItems(getActivity(),"Recordings");
            record_data.clear();
            // The adapter is built on this list object, so later removals affect exactly what
            // getItems returned.
            record_data = trackfile;
            if (record_data != null && record_data.size()>=5)
            {
                // With at least five entries, setIndex always returns 3, 4 or 5 on its first pass.
                AD_INDEX = setIndex();
            }
        }
        catch (Exception e)
        {

        }


        // Set before showTrimList; getView also reloads the inflater before it inflates a row.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showTrimList();
        
        // Registered after the adapter is set. Each tap goes to TrimItemClickListener with the
        // adapter position.
        trimlist.setOnItemClickListener(new TrimItemClickListener());
        return view;
    }

    /**
     * These lifecycle overrides only pass through to Fragment.
     */
    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Replaces any existing adapter with a new one on record_data. Entries whose flag is false get
     * an inflated song row; flagged entries supply their own View through getObj.
     */
    void showTrimList()
    {

        adapter = new ArrayAdapter<TrackFile>(getActivity(),R.layout.tab_songlist_adapter,record_data)
        {

            @Override
            @NonNull
            public View getView(final int position, @Nullable View convertView, ViewGroup parent)
            {
                // The flag picks the row kind, so a TrackFile with its flag set must hold a View
                // in getObj or the cast below fails.
                if (!record_data.get(position).getFlag())
                {

                    ViewHolder2 holder = null;
                    // A recycled view that is not a LinearLayout can't be a song row, so a new one
                    // is inflated instead of reading its tag.
                    if (convertView == null || !(convertView instanceof LinearLayout))
                    {
                        holder = new ViewHolder2();
                        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);
                        holder.imageview = (ImageView) convertView.findViewById(R.id.icon);
                        holder.textView = (TextView) convertView.findViewById(R.id.videoname);
                        holder.texttype = (TextView) convertView.findViewById(R.id.videostype);
                        holder.textsize = (TextView) convertView.findViewById(R.id.videosize);
                    }
                    else
                    {
                        // The tag can be null when the recycled row came from the first branch,
                        // which builds a holder but never tags the view.
                        holder= (ViewHolder2) convertView.getTag();
                    }

                    // Recycled layout without a holder: inflate a fresh row and tag it
                    if(holder==null)
                    {
                        holder = new ViewHolder2();
                        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);
                        holder.imageview = (ImageView) convertView.findViewById(R.id.icon);
                        holder.textView = (TextView) convertView.findViewById(R.id.videoname);
                        holder.texttype = (TextView) convertView.findViewById(R.id.videostype);
                        holder.textsize = (TextView) convertView.findViewById(R.id.videosize);
                        convertView.setTag(holder);
                        System.gc();
                    }
                    // Kept in a shared field; each getView call overwrites it, so it only holds
                    // the row being bound at that moment.
                    searchResult = record_data.get(position);

                    try
                    {
                        // Loads the album art for the track's album id, scaled to 100x100, with
                        // list_song shown while it loads. If the id can't be parsed or the URI
                        // lookup throws, the catch sets the same default icon.
                        Picasso.with(getContext()).load(UtilFunctions.getAlbumartUri(getContext(), Long.valueOf(searchResult.getAlbumId()))).resize(100, 100).placeholder(R.drawable.list_song).into(holder.imageview);

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        holder.imageview.setImageResource(R.drawable.list_song);
                    }

                    holder.textView.setText(searchResult.getSongTitle());
                    // Takes the text after the last dot of the trimmed path, so
                    // "/sdcard/Recordings/memo.m4a" gives "m4a". With no dot, lastIndexOf returns
                    // -1, the start becomes 0, and the whole path is shown.
                    extension = searchResult.getSongPath().trim().substring(searchResult.getSongPath().trim().lastIndexOf(".")+1, searchResult.getSongPath().trim().length());
                    // Shows the label, the duration formatted by servicestart, and the extension,
                    // separated by bars.
                    holder.texttype.setText("Record  |  " + servicestart.getTimeForTrackFormat(searchResult.getSongDuration()) + "  |  " + extension);
                    holder.id = position;

                    return convertView;
                }
                else
                {
                    // Both branches return the stored View. On newer versions a failure first runs
                    // System.gc() and then tries once more, and a second failure is thrown to the
                    // caller.
                    if (Build.VERSION.SDK_INT<= Build.VERSION_CODES.M)
                    {
                        return (View) record_data.get(position).getObj();
                    }
                    else
                    {
                        try
                        {
                            return (View) record_data.get(position).getObj();
                        }
                        catch (Exception e)
                        {
                            System.gc();
                            return (View) record_data.get(position).getObj();
                        }
                    }

                }


            }


        };
        trimlist.setAdapter(adapter);

    }

    /**
     * Opens the per-recording action dialog. Every button closes it before it runs its action or
     * opens a follow-up dialog.
     */
    class TrimItemClickListener implements AdapterView.OnItemClickListener
    {
        public void onItemClick(AdapterView<?> parent, @Nullable View itemView, int position, long id)
        {


            // Saved before the dialog opens because the delete handler later removes record_data
            // at this index.
            pos = position;

            selecte_song_path =record_data.get(pos).getSongPath();
            // Parsed from a plain file path, so toString() later returns the same path; share and
            // the contact ringtone both use it that way.
            audioUri=Uri.parse(selecte_song_path);

            try
            {
                final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.trimfile_custome_dialog);

                LinearLayout share = (LinearLayout) dialog.findViewById(R.id.trim_dialog_share);
                LinearLayout use_as = (LinearLayout) dialog.findViewById(R.id.trim_dialog_useas);
                LinearLayout delete = (LinearLayout) dialog.findViewById(R.id.trim_dialog_delete);
                LinearLayout playall = (LinearLayout) dialog.findViewById(R.id.trim_dialog_playall);
                LinearLayout deleteall = (LinearLayout) dialog.findViewById(R.id.trim_dialog_deleteall);
                LinearLayout contact = (LinearLayout) dialog.findViewById(R.id.trim_dialog_contact);
                TextView textview = (TextView) dialog.findViewById(R.id.list_dialog_title);

                try
                {
                    textview.setText(record_data.get(pos).getSongTitle());
                }
                catch (Exception e)
                {
                    // Used when the title lookup throws.
                    textview.setText("Unknown Titte");
                }

                contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request code 22 must match the check in onActivityResult, which then
                        // assigns the recording to the picked contact.
                        startActivityForResult(new Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI), 22);

                        dialog.dismiss();
                    }
                });
                playall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (dialog != null) {
                            dialog.dismiss();  // dialog is your dialog
                        }

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // UtilFunctions.contentLink turns the file into a Uri, and the read-grant
                        // flag lets the player that handles ACTION_VIEW open it.
                        intent.setDataAndType(UtilFunctions.contentLink(getContext(), new File(selecte_song_path)), "audio/*");
                        startActivity(intent);

                    }
                });
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        if (dialog != null) {
                            dialog.dismiss();  // dialog is your dialog
                        }

                        File file = new File(audioUri.toString());
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND).setType("audio/*");
                        Uri uri;
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(Recording.this.getContext(), "com.rensaro.mymusic.provider", file);
                            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_to_text)));
                    }
                });
                use_as.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Second-level dialog. Each option passes the saved path and a type code
                        // to StaticVariableClass.setAudioType, then confirms with a toast.
                        final Dialog useas_dialog = new Dialog(getActivity(), R.style.CustomStyle);

                        useas_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        useas_dialog.setContentView(R.layout.useas_dialog);
                        LinearLayout ringtone = (LinearLayout) useas_dialog.findViewById(R.id.useas_ringtone);
                        LinearLayout notification = (LinearLayout) useas_dialog.findViewById(R.id.useas_notification);
                        LinearLayout alarmtone = (LinearLayout) useas_dialog.findViewById(R.id.useas_alarmtone);
                        // setAudioType codes: 1 = alarm, 2 = notification, 3 = ringtone
                        alarmtone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                useas_dialog.dismiss();
                                StaticVariableClass.setAudioType(selecte_song_path, 1, getActivity());
                                Toast.makeText(getActivity(), R.string.alarmtone_set_text, Toast.LENGTH_LONG).show();

                            }
                        });
                        ringtone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Only this option catches exceptions; any failure here also
                                    // skips the toast without a message.
                                    useas_dialog.dismiss();
                                    StaticVariableClass.setAudioType(selecte_song_path, 3, getActivity());
                                    Toast.makeText(getActivity(),R.string.ringtone_set_text, Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                }
                            }
                        });
                        notification.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                useas_dialog.dismiss();
                                StaticVariableClass.setAudioType(selecte_song_path, 2, getActivity());
                                Toast.makeText(getActivity(), R.string.notification_tone_set_text, Toast.LENGTH_LONG).show();
                            }
                        });
                        useas_dialog.show();
                    }
                });
                deleteall.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {

                        dialog.dismiss();
                        // Confirmation dialog; nothing is deleted until cf_ok is pressed.
                        final Dialog d = new Dialog(getActivity(), R.style.CustomStyle);
                        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        d.setContentView(R.layout.fragment_delete_alert);
                        Button cf_ok = (Button) d.findViewById(R.id.cf_ok);
                        Button cf_cancel = (Button) d.findViewById(R.id.cf_cancel);
                        TextView textview = (TextView) d.findViewById(R.id.delete_msg);
                        textview.setText(R.string.delete_all_file_text);
                        cf_ok.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                try
                                {
                                    // Size is read once before the loop; the list is not changed
                                    // during it because testDeleteFile only touches storage and
                                    // MediaStore.
                                    final int size = record_data.size();
                                    for (int i = 0; i < size; i++)
                                    {
                                        // Only entries with a false flag have a file behind them,
                                        // so flagged entries are skipped here but still dropped by
                                        // the clear below.
                                        if (!record_data.get(i).getFlag())
                                            testDeleteFile(record_data.get(i).getSongPath().toString());
                                    }

                                    record_data.clear();
                                    // If deletion throws, the dialog stays open and the notify
                                    // after the catch still refreshes the list with whatever
                                    // remains.
                                    adapter.notifyDataSetChanged();
                                    d.dismiss();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                        cf_cancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v)
                            {
                                d.dismiss();
                            }
                        });
                        d.show();
                    }
                });

                delete.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {

                        dialog.dismiss();
                        // This local dialog hides the action dialog above, so the handlers below
                        // close the confirmation.
                        final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.fragment_delete_alert);
                        Button cf_cancel = (Button) dialog.findViewById(R.id.cf_cancel);
                        Button cf_ok = (Button) dialog.findViewById(R.id.cf_ok);
                        cf_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                // Uses pos from the tap, so the file, its MediaStore row and the
                                // list entry at the same index are removed in that order.
                                testDeleteFile(record_data.get(pos).getSongPath().toString());
                                dialog.dismiss();
                                record_data.remove(pos);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        cf_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
                dialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Asks the media scanner to index one path and ignores failures; the listener below takes no
     * action when the scan finishes.
     */
    private void scanMediaCard(String path)
    {
        try
        {
            MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null, new MediaScanListener());
        }
        catch (Exception e)
        {

        }
    }

    class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener
    {
        public void onScanCompleted(String path, Uri uri)
        {

        }
    }


    /**
     * Copies a file in one channel transfer of the source's full size. A missing source returns
     * early with the destination untouched, and copy errors are swallowed.
     */
    private void copyFile(@NonNull File sourceFile, @NonNull File destFile)
    {
        FileChannel src = null;
        FileChannel dst = null;

        try
        {
            if (!sourceFile.exists())
            {
                return;
            }

            src = new FileInputStream(sourceFile).getChannel();
            dst = new FileOutputStream(destFile).getChannel();
            // Both channels are set once the two streams open, since a failed open throws and
            // jumps to the catch.
            if(dst != null && src != null)
            {
                dst.transferFrom(src, 0, src.size());
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            // dst is opened only after src, so when src is null dst is null too and nothing needs
            // closing.
            if (src != null)
            {
                try
                {
                    src.close();

                    if (dst != null)
                    {
                        dst.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes the file from storage and then the MediaStore audio row whose DATA column equals the
     * path, so other apps stop listing it. Both steps run even if the file delete fails.
     */
    public void testDeleteFile(@NonNull String path)
    {

        new File(path).delete();
        getActivity().getContentResolver().delete(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + "=?",
                new String[]{path});


    }

    /**
     * Only request code 22 with RESULT_OK is handled. data.getData() is the picked contact, and
     * audioUri is the recording tapped most recently. Errors are swallowed with no toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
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
     * Picks a random index from 3 to 5 and draws again while the list has fewer entries than that.
     * With fewer than three entries the loop would never end, which is why the only caller
     * requires at least five.
     */
    public int setIndex()
    {
        int index = 0;
        do
        {
            Random rnd = new Random();
            index = 3 + rnd.nextInt(3);

        } while (record_data.size() < index);
        return index;
    }

    /**
     * Multiplies by the display density and adds 0.5 so the int cast rounds to the nearest value;
     * 3 at density 1.5 gives 4.5 + 0.5 = 5.
     */
    private int convertToDp(int pixels)
    {
        float scale = getActivity().getResources().getDisplayMetrics().density;
        return (int) (pixels * scale + 0.5f);
    }








}
