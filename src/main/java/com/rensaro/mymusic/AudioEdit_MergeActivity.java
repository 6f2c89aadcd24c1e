/*
 * Builds and launches audio merges from a list of tracks held in the shared
 * StaticVariableClass.merge_song_data list, which is shown through MergeAdapter, grown by
 * AudioEdit_ListActivity and shrunk by tapping a row. The merge button needs at least two tracks
 * and opens a dialog for the output name, a fade transition and a "use as" choice. On confirm the
 * code checks free space and reads each track's extension and sample rate. If every track matches
 * the first and no transition is chosen, it writes a concat list file and starts servicestart with
 * flag "merge"; otherwise it starts the service with flag "dmerge" and the raw path list. Optional
 * banner and interstitial ads sit in front of the track picker.
 */
package com.rensaro.mymusic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.elvania.ffmpeg.servicestart;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioEdit_MergeActivity extends AppCompatActivity {


    private Toolbar toolbar;
    private ListView merge_audiolist;
    private RelativeLayout addsong,merge,clear;
    /**
     * Recreated by mergeShow on every onResume over the shared static list; the other handlers
     * only call notifyDataSetChanged on it after changing that list.
     */
    MergeAdapter mergeadapter;
    private Spinner use_as_spinner;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    /**
     * Starts true and only checkSameFormat clears it; together with sample_check and fedin_fedout
     * it chooses between the "merge" and "dmerge" service calls.
     */
    private boolean ext_cheak=true;
    @NonNull
    private List<String> extension_list=new ArrayList<>();
    private EditText file_name_input;
    @NonNull
    private String fedin_fedout="0";

    @Nullable
    private String finalaudiopath="";
    /**
     * Stays false within this class, so onActivityResult finishes the activity for every result
     * except request 2 with result 2.
     */
    private boolean fnish_flag = false;
    /**
     * Set by checkMemory and read right after each call to decide whether the merge may start.
     */
    private boolean isMemoryAvailable = false;

    @NonNull
    private List<String> path_list=new ArrayList<>();
    private boolean sample_check=true;
    @NonNull
    private List<Integer> sample_rate=new ArrayList<>();
    @NonNull
    private List<String> use_as_list=new ArrayList<>();
    private String songname = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merge_activity);

        // The interstitial is created even when ads are off, so the add-song handler, which tests
        // only ADMOB_FETCH_IDS, always has an object to query. Any error in ad setup is swallowed,
        // so the screen still loads without ads.
        mInterstitialAd = new InterstitialAd(AudioEdit_MergeActivity.this); if (AudioEdit_Const.isActive_adMob) {
            try {
                if (AudioEdit_Const.ADMOB_FETCH_IDS) {
                    AdView adView = new AdView(getApplicationContext());
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.setAdUnitId(AudioEdit_Const.ADMOB_BANNER_AD);
                    adView.setAdSize(AdSize.BANNER);
                    adView.loadAd(adRequest);
                    // The banner is placed inside the LinearLayout with id adView in
                    // merge_activity.
                    LinearLayout linear = (LinearLayout) findViewById(R.id.adView);
                    linear.addView(adView);


                            mInterstitialAd.setAdUnitId(AudioEdit_Const.ADMOB_INTER_AD);
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {

                            }
                            @Override
                            public void onAdClosed() {
                                AudioEdit_ListActivity.list_onclik = "add";
                                Intent i = new Intent(AudioEdit_MergeActivity.this, AudioEdit_ListActivity.class);
                                i.putExtra("key", "add");
                                AudioEdit_ListActivity.list_onclik = "add";
                                startActivityForResult(i, 2);
                                requestNewInterstitial();
                            }
                        });

                    requestNewInterstitial();

                }
            } catch (Exception e) {
            }
        }
         // The toolbar's up arrow goes to NavigationClickListener, which finishes without clearing
         // the shared track list.
         toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle(R.string.app_name);
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
        merge_audiolist=(ListView)findViewById(R.id.merge_list_view);
        addsong = (RelativeLayout)findViewById(R.id.add_button);
        merge = (RelativeLayout)findViewById(R.id.merge_button);
        clear = (RelativeLayout)findViewById(R.id.clear_button);
        // Position 0 is the music label and is the default, since selected_use_as_list is reset to
        // 0 just below.
        use_as_list.add(getString(R.string.music_text));
        use_as_list.add(getString(R.string.defoult_ringtone_text));
        use_as_list.add(getString(R.string.defoult_alarm_text));
        use_as_list.add(getString(R.string.defoult_notifcation_text));
        AudioEdit_ListActivity.selected_use_as_list=0;
       // The list is bound before the click listeners are set, so the adapter exists before any
       // handler calls notifyDataSetChanged.
       mergeShow();
        addsong.setOnClickListener(new AddSongClickListener());
        clear.setOnClickListener(new ClearClickListener());
        merge.setOnClickListener(new MergeClickListener());
        merge_audiolist.setOnItemClickListener(new MergeListItemClickListener());
    }

    /**
     * Loads an interstitial; AdListener callbacks report when it is ready and when it has been
     * closed.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")

                .build();


        mInterstitialAd.loadAd(adRequest);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }
    @Override
    protected void onStop() {
        super.onStop();

    }
    @Override
    protected void onPause() {

        super.onPause();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding here picks up tracks that the picker added to the shared list while this
        // screen was hidden.
        mergeShow();
    }
    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 2 is the track picker, and result 2 means it changed the shared list. Any other
        // pair, including a cancelled picker or a return from storage settings (request 5),
        // finishes this screen.
        if(requestCode==2 && resultCode==2){

            mergeadapter.notifyDataSetChanged();
        }else if (!fnish_flag){
            finish();
            fnish_flag =false;
        }
    }
    @Override
    public void onBackPressed() {
        // Backing out empties the shared list, so the next visit starts with no tracks; the
        // toolbar arrow does not do this.
        super.onBackPressed();
        StaticVariableClass.merge_song_data.clear();
        finish();
    }

    class NavigationClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            finish();
        }
    }
    class ClearClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The shared list is emptied in place, so the adapter, which holds the same list, only
            // needs a refresh.
            StaticVariableClass.merge_song_data.clear();
            mergeadapter.notifyDataSetChanged();
        }
    }
    class AddSongClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

                // When the interstitial is loaded it is shown, and the picker opens from
                // onAdClosed instead of from here. In every other case the picker opens at once
                // with request code 2.
                if (AudioEdit_Const.ADMOB_FETCH_IDS) {

                    if (mInterstitialAd.isLoaded()) {

                        mInterstitialAd.show();

                    }else {

                        // The picker learns its mode both from the static list_onclik field and
                        // from the "key" extra; both are set to "add".
                        AudioEdit_ListActivity.list_onclik = "add";
                        Intent i = new Intent(AudioEdit_MergeActivity.this, AudioEdit_ListActivity.class);
                        i.putExtra("key", "add");
                        AudioEdit_ListActivity.list_onclik = "add";
                        startActivityForResult(i, 2);
                    }
                }else {

                    AudioEdit_ListActivity.list_onclik = "add";
                    Intent i = new Intent(AudioEdit_MergeActivity.this, AudioEdit_ListActivity.class);
                    i.putExtra("key", "add");
                    AudioEdit_ListActivity.list_onclik = "add";
                    startActivityForResult(i, 2);
                }
        }
    }
    class MergeClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Fewer than two tracks shows a centered toast, and no dialog opens.
            if(StaticVariableClass.merge_song_data.size()>=2) {
                // Clearing here keeps extensions from an earlier cancelled or rejected attempt out
                // of checkSameFormat.
                extension_list.clear();
                fedin_fedout="0";
                View dialogLayout = getLayoutInflater().inflate(R.layout.merge_dialog_layout, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(AudioEdit_MergeActivity.this);
                builder.setView(dialogLayout);
                // The dialog cannot be cancelled, so only Cancel or Ok closes it.
                builder.setCancelable(false);
                builder.setNegativeButton("Cancel",new CancelDialogListener());
                builder.setPositiveButton("Ok",new MergeConfirmListener());
                builder.create().show();
                final ImageView cheak_fedin_fedout = (ImageView) dialogLayout.findViewById(R.id.merge_transition_cheak);
                LinearLayout fedin_fedout_layout = (LinearLayout) dialogLayout.findViewById(R.id.merge_transition_layout);
                file_name_input = (EditText) dialogLayout.findViewById(R.id.merge_filename);
                // The default name is "Merge". When a track was selected in the picker, its title
                // followed by " Merge" replaces it.
                file_name_input.setText("Merge");
                // Works as a toggle. When off, a confirm dialog opens and its OK sets "1" and
                // shows the check icon. When on, a tap clears it back to "0" at once, with no
                // dialog.
                fedin_fedout_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = new Dialog(AudioEdit_MergeActivity.this, R.style.CustomStyle);
                        dialog.requestWindowFeature(getWindow().FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.fedinalertdialog);
                        Button ok = (Button) dialog.findViewById(R.id.fed_ok);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fedin_fedout = "1";
                                cheak_fedin_fedout.setImageResource(R.drawable.cheak);
                                dialog.dismiss();
                            }
                        });
                        if (fedin_fedout.equals("0")) {
                            dialog.show();
                        } else {
                            cheak_fedin_fedout.setImageResource(R.drawable.uncheak);
                            fedin_fedout = "0";
                        }
                    }
                });
                file_name_input.setOnClickListener(new FileNameClickListener());
                if(AudioEdit_ListActivity.selected_track!=null) {
                    file_name_input.setText(AudioEdit_ListActivity.selected_track.getSongTitle()+ " Merge");
                }
                // If the spinner setup fails, the use-as choice keeps the 0 set in onCreate or the
                // last value picked.
                try {
                    use_as_spinner =(Spinner) dialogLayout.findViewById(R.id.select_type);
                    use_as_spinner.setAdapter(new CusAdapSpinerUseAs(AudioEdit_MergeActivity.this, R.layout.spinner_rows, use_as_list));
                    use_as_spinner.setOnItemSelectedListener(new UseAsSelectedListener());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                Toast toast = Toast.makeText(AudioEdit_MergeActivity.this, R.string.merge_button_alert_when_click_without_selected, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        class FileNameClickListener implements View.OnClickListener{
            @Override
            public void onClick(View v) {
               InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(file_name_input, InputMethodManager.SHOW_IMPLICIT);
              }
        }
        class UseAsSelectedListener implements AdapterView.OnItemSelectedListener {
            @Override
            public void onItemSelected(AdapterView<?> parent, @NonNull View view, int position, long id) {
                // The position is stored as a short for other screens to read. The icons inside
                // the selected row view are hidden.
                AudioEdit_ListActivity.selected_use_as_list =(short) position;
                view.findViewById(R.id.spiner_icon).setVisibility(View.GONE);
                view.findViewById(R.id.icon).setVisibility(View.GONE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        }
        class CancelDialogListener implements DialogInterface.OnClickListener{

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }
        class MergeConfirmListener implements DialogInterface.OnClickListener{

            @Override
            public void onClick(final DialogInterface dialog, int which) {

                // An empty name or a name starting with '.' only shows a toast. The AlertDialog's
                // button still closes the dialog, so the user has to reopen it to try again.
                songname=file_name_input.getText().toString().trim();

                if(songname.length()<=0){
                    Toast.makeText(AudioEdit_MergeActivity.this, R.string.filename_input_alert, Toast.LENGTH_LONG).show();
                }
                else {
                    if (songname.charAt(0) == '.') {
                        Toast.makeText(AudioEdit_MergeActivity.this, R.string.filename_special_char_alert, Toast.LENGTH_SHORT).show();
                    }
                    else if (AudioEdit_MainActivity.cheakFileExist("Merged",songname)) {
                        final Dialog alertDialog = new Dialog(AudioEdit_MergeActivity.this, R.style.CustomStyle);
                        alertDialog.requestWindowFeature(getWindow().FEATURE_NO_TITLE);
                        alertDialog.setContentView(R.layout.alert);

                        Button cancel = (Button)alertDialog.findViewById(R.id.cf_cancel);

                        Button ok = (Button)alertDialog.findViewById(R.id.cf_ok);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @SuppressWarnings("deprecation")
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            @SuppressLint("NewApi")
                            @Override
                            public void onClick(View v) {
                                // When too little space is free, checkMemory shows the memory
                                // alert and nothing below runs; the confirm dialog stays open.
                                checkMemory();
                                if(isMemoryAvailable) {
                                    String mext = "";
                                    int sample = 0;
                                    for (int i = 0; i < StaticVariableClass.merge_song_data.size(); i++) {
                                        String song_path = StaticVariableClass.merge_song_data.get(i).getSongPath();
                                        // The extension is the text after the last dot, so
                                        // "/sdcard/a.b/song.mp3" gives "mp3". A path with no dot
                                        // gives lastIndexOf -1, and the whole trimmed path becomes
                                        // the extension.
                                        String extension = song_path.trim().substring(song_path.trim().lastIndexOf(".") + 1, song_path.trim().length());
                                        extension_list.add(extension);
                                        path_list.add(song_path);
                                        if (i == 0) {
                                            mext = extension;
                                        }
                                        // On API 16 and later, the rate is taken from the
                                        // container's first track. A file that cannot be opened,
                                        // or that has no sample-rate key, adds no rate, and the
                                        // error is only logged.
                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            MediaExtractor extractor = new MediaExtractor();
                                            try {
                                                extractor.setDataSource(song_path);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                MediaFormat format = extractor.getTrackFormat(0);
                                                int SR = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                                                sample_rate.add(SR);
                                                if (i == 0) {
                                                    sample = SR;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            extractor.release();
                                        }
                                    }
                                    // Compares every track with the first track's extension and
                                    // rate and sets ext_cheak and sample_check.
                                    checkSameFormat(mext, sample);
                                    // The concat list path needs the same extension and rate on
                                    // every track and no transition; any mismatch or a chosen fade
                                    // sends all paths to the service for "dmerge" processing.
                                    if ((ext_cheak) && (fedin_fedout.equals("0")) && (sample_check)) {
                                        for (int i = 0; i < StaticVariableClass.merge_song_data.size(); i++) {
                                            String path=StaticVariableClass.merge_song_data.get(i).getSongPath();
                                            if(path.contains("'")){
                                                Toast.makeText(getApplicationContext(),"contain",Toast.LENGTH_LONG).show();
                                            }
                                            // A quote would close the quoted entry, so it is written as
                                            // '\'' (close, escaped quote, reopen).
                                            finalaudiopath = finalaudiopath + "file " + "'" + path.replace("'", "'\\''") + "'" + "\n";
                                            // The file is rewritten with the growing text on each
                                            // pass, so after the loop it holds one line per track,
                                            // such as two lines for two tracks: file '/a.mp3' and
                                            // file '/b.mp3'.
                                            write_file_audio(finalaudiopath);
                                        }
                                        // The service gets the list file path, the output name,
                                        // the "merge" flag and the first track's extension as
                                        // "mext"; path_list goes along as "audiolist".
                                        Intent i = new Intent(AudioEdit_MergeActivity.this, servicestart.class);
                                        i.putExtra("filepath", "" + set_dir_audio());
                                        i.putExtra("song_name", songname);
                                        i.putExtra("flag", "merge");
                                                        i.putExtra("mext", mext);
                                                        i.putStringArrayListExtra("audiolist", (ArrayList<String>) path_list);
                                                        startService(i);
                                                        // The shared tracks and per-merge lists are cleared
                                                        // only after startService, because the intent
                                                        // already carries path_list's contents.
                                                        path_list.clear();
                                                        StaticVariableClass.merge_song_data.clear();
                                                        finalaudiopath = null;
                                                        finish();
                                                    }

                                    else{
                                            // For "dmerge" the output name goes in "outputpath"
                                            // and the transition flag in "transition", with no
                                            // list file.
                                            Intent i = new Intent(AudioEdit_MergeActivity.this, servicestart.class);
                                            i.putStringArrayListExtra("audiolist", (ArrayList<String>) path_list);
                                            i.putExtra("transition", fedin_fedout);
                                            i.putExtra("outputpath", songname);
                                            i.putExtra("flag", "dmerge");
                                            startService(i);
                                            path_list.clear();
                                            StaticVariableClass.merge_song_data.clear();
                                            finalaudiopath = null;
                                            finish();
                                        }
                                        // This dismisses the merge dialog passed to the outer
                                        // onClick, not the overwrite confirm dialog; finish() has
                                        // already been requested above.
                                        dialog.dismiss();
                                    }
                                }

                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }else {
                        // The same steps as the overwrite branch, with two differences. In the
                        // concat branch, a path containing a quote is copied to a file whose
                        // quotes become "1", and the copy goes into the list: "/m/it's.mp3"
                        // becomes "/m/it1s.mp3". The dmerge branch also clears sample_rate.
                        checkMemory();
                        if(isMemoryAvailable) {
                            String mext = "";
                            int sample = 0;
                            for (int i = 0; i < StaticVariableClass.merge_song_data.size(); i++) {
                                String song_path = StaticVariableClass.merge_song_data.get(i).getSongPath();
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    MediaExtractor extractor = new MediaExtractor();
                                    try {
                                        extractor.setDataSource(song_path);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        MediaFormat format = extractor.getTrackFormat(0);
                                        int SR = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                                        sample_rate.add(SR);
                                        if (i == 0) {
                                            sample = SR;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    extractor.release();
                                }
                                String extension = song_path.trim().substring(song_path.trim().lastIndexOf(".") + 1, song_path.trim().length());
                                extension_list.add(extension);
                                // path_list keeps the original path even when the concat list
                                // below uses a quote-free copy.
                                path_list.add(song_path);
                                if (i == 0) {
                                    mext = extension;
                                }
                            }
                            checkSameFormat(mext, sample);
                            if ((ext_cheak) && (fedin_fedout.equals("0")) && (sample_check)) {

                                for (int i = 0; i < StaticVariableClass.merge_song_data.size(); i++) {
                                    try {
                                        String path = StaticVariableClass.merge_song_data.get(i).getSongPath();
                                        if (path.contains("'")) {
                                                AudioEdit_MainActivity.context.copyFile(new File(path), new File(path.replace("'", "1")));
                                                path = path.replace("'", "1");
                                        }
                                        finalaudiopath = finalaudiopath + "file " + "'" + path + "'" + "\n";
                                        write_file_audio(finalaudiopath);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                Intent i = new Intent(AudioEdit_MergeActivity.this, servicestart.class);
                                i.putExtra("filepath", "" + set_dir_audio());
                                i.putExtra("song_name", songname);
                                i.putExtra("flag", "merge");
                                i.putExtra("mext", mext);
                                i.putStringArrayListExtra("audiolist", (ArrayList<String>) path_list);
                                startService(i);
                                path_list.clear();
                                StaticVariableClass.merge_song_data.clear();
                                finalaudiopath = null;
                                finish();
                            } else {
                                Intent i = new Intent(AudioEdit_MergeActivity.this, servicestart.class);
                                i.putStringArrayListExtra("audiolist", (ArrayList<String>) path_list);
                                i.putExtra("transition", fedin_fedout);
                                i.putExtra("outputpath", songname);
                                i.putExtra("flag", "dmerge");
                                startService(i);
                                path_list.clear();
                                StaticVariableClass.merge_song_data.clear();
                                finalaudiopath = null;
                                sample_rate.clear();
                                finish();
                            }

                            dialog.dismiss();

                        }
                    }
                    }
            }
        }
    }

    /**
     * The adapter wraps the shared list itself, so changes made through StaticVariableClass appear
     * after notifyDataSetChanged. Errors are only logged.
     */
    void mergeShow(){
        try {
            mergeadapter = new MergeAdapter(AudioEdit_MergeActivity.this, StaticVariableClass.merge_song_data);
            merge_audiolist.setAdapter(mergeadapter);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Stops at the first mismatch with the first file: an extension difference clears ext_cheak
     * and is checked before the sample rate, which clears sample_check. Rates are compared only on
     * API 16 and later, where MediaExtractor was used.
     */
    private void checkSameFormat(String mext, int sample) {
        // Example: extensions [mp3, mp3, wav] with mext "mp3" clear ext_cheak at i = 2. A missing
        // rate at index i throws inside the try, which is caught, and that index is treated as
        // matching.
        for (int i = 0; i < extension_list.size(); i++) {
            if (!extension_list.get(i).equals(mext)) {
                ext_cheak = false;
                break;
            } else {
                try {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        if (sample != sample_rate.get(i)) {
                            sample_check = false;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    class MergeListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping a row removes that track from the merge list at once, with no confirmation.
            mergeSongSelectionDialog(position);

        }
    }
    /**
     * Replaces the list file's whole content with text, because FileOutputStream truncates when it
     * opens. The createNewFile call after opening has no effect, since the stream has already
     * created the file. Errors are only logged, and the stream is closed in finally.
     */
    public static void write_file_audio(String text) {
        Log.e("hiiiii","hiiiiii");
        Log.d("str=","file="+text);
        FileOutputStream fos=null;
        {
            try {
                Log.e("write","try block111");
                File myfile = new File(set_dir_audio());
                fos = new FileOutputStream(myfile);
                myfile.createNewFile();
                fos.write(text.getBytes());
                fos.flush();
            } catch (Exception e) {
                Log.e("write","catch block111");
                e.printStackTrace();
            }
            finally {
                Log.e("write","finally block111");
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }@NonNull
    public static String set_dir_audio() {
        // The list file sits at the root of primary external storage; the same path goes to the
        // service as "filepath".
        return (Environment.getExternalStorageDirectory()+"/mAudio.txt");
    }
    /**
     * Primary storage needs more than 50 MiB free, counted in whole MiB: 13000 blocks of 4096
     * bytes is 53,248,000 bytes, which gives 50 after integer division. That is not more than 50,
     * so the memory alert is shown.
     */
    private void checkMemory() {
        isMemoryAvailable = false;
        // isMemoryAvailable stays false on any exception. Without a secondary volume, the primary
        // storage is checked on any version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || System.getenv("SECONDARY_STORAGE") == null) {
            try {
                //SdCard Path
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                long freeMemory = (availableBlocks * blockSize) / (1024 * 1024);
                if (freeMemory > 50) {
                    isMemoryAvailable = true;
                } else {
                    isMemoryAvailable = false;
                    memoryAlert();
                }
            } catch (Exception e) {
                isMemoryAvailable = false;
            }
        } else {
            //getting SD Card Path below KitKat
            if (System.getenv("SECONDARY_STORAGE") != null) {
                String p = System.getenv("SECONDARY_STORAGE");
                String pathf = p + "/MusicEditor/Merged";
                File newf = new File(pathf);
                // File.getFreeSpace returns 0 when the path names no partition. In that case the
                // check falls back to primary storage with the 50 MiB rule. The secondary volume
                // needs more than 50,000,000 bytes.
                long availableSpace = new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace();
                if ((availableSpace ) > 50000000) {
                    isMemoryAvailable = true;
                } else {
                    try {
                        //SdCard Path
                        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                        long blockSize = stat.getBlockSize();
                        long availableBlocks = stat.getAvailableBlocks();
                        long freeMemory = (availableBlocks * blockSize) / (1024 * 1024);
                        if (freeMemory > 50) {
                            isMemoryAvailable = true;
                        } else {
                            isMemoryAvailable = false;
                            memoryAlert();
                        }
                    } catch (Exception e) {
                        isMemoryAvailable = false;
                    }
                }
            }
        }
    }
    /**
     * This alert cannot be cancelled. "Create space" opens the internal storage settings with
     * request 5, and on return onActivityResult finishes this screen because the pair is not 2 and
     * 2.
     */
    public void memoryAlert() {
        final Dialog dialog = new Dialog(AudioEdit_MergeActivity.this);
        dialog.requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.memory_alert_dialog);

        LinearLayout cancel  = (LinearLayout) dialog.findViewById(R.id.cancel_memory_aleart);
        LinearLayout button = (LinearLayout) dialog.findViewById(R.id.create_space);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS), 5);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Removes the track at the tapped position from the shared list. An out-of-range index throws,
     * which is caught and only logged.
     */
    void mergeSongSelectionDialog(int pos){

       try {
           StaticVariableClass.merge_song_data.remove(pos);
           mergeadapter.notifyDataSetChanged();
       }catch (Exception e){
           e.printStackTrace();
       }
    }
}
