package com.rensaro.mymusic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.ffmpeg.servicestart;
import com.rensaro.NewFilePicker.NewFilePicker;
import com.rensaro.seekbar.RangeSeekBar;

/**
 * The trim screen. The main screen opens it with list_onclik "trim" and no extras, so it first asks
 * NewFilePicker for the song (in trim mode the picker only returns formats the trim can copy). The
 * range bar then picks the part to keep, and the save dialog names the result before servicestart
 * runs the "trim" job into MusicEditor/Trimmed.
 */
public class AudioEdit_SelectActivity extends AppCompatActivity {

    private String audio_path;
    /**
     * The part to keep, in milliseconds; servicestart turns the end into the length to copy.
     */
    private int mintime, maxtime;
    private TextView trim_start_time_txt, trim_end_time_txt;
    EditText input;
    String songname = "AudioTrim" + System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioedit_activity_trim);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle(R.string.main_activity_trim_button);
        toolbar.setNavigationOnClickListener(new NavigationClickListener());

        trim_start_time_txt = (TextView) findViewById(R.id.trim_start_time_txt);
        trim_end_time_txt = (TextView) findViewById(R.id.trim_end_time_txt);
        findViewById(R.id.trim_done).setOnClickListener(new DoneClickListener());

        // The picker answers with request code 11 and the path under "file_path", as it does for
        // the list screen. It is asked once; a recreated screen keeps its song.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, NewFilePicker.class), 11);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            // Without a song there is nothing to trim, so a cancelled choice closes the screen.
            if (resultCode != RESULT_OK || data == null) {
                finish();
                return;
            }
            audio_path = data.getStringExtra(NewFilePicker.EXTRA_FILE_PATH);
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(audio_path);
            // The whole song is selected at first.
            mintime = 0;
            maxtime = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            RangeSeekBar<Integer> rb = new RangeSeekBar<Integer>(0, maxtime, this);
            rb.setOnRangeSeekBarChangeListener(new RangeChangedListener());
            ViewGroup layout = (ViewGroup) findViewById(R.id.seekLayout);
            layout.removeAllViews();
            layout.addView(rb);
            showRange();
        }
    }

    private void showRange() {
        trim_start_time_txt.setText(UtilFunctions.getDuration(mintime));
        trim_end_time_txt.setText(UtilFunctions.getDuration(maxtime));
    }

    class RangeChangedListener implements RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue, boolean iosTouch) {
            mintime = minValue;
            maxtime = maxValue;
            showRange();
        }
    }

    class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if ((maxtime - mintime) < 100) {
                Toast.makeText(AudioEdit_SelectActivity.this, R.string.selected_duration_very_less, Toast.LENGTH_LONG).show();
                return;
            }
            View promptsView = getLayoutInflater().inflate(R.layout.trim_saveas_dialog, null);
            input = (EditText) promptsView.findViewById(R.id.merge_filename);
            input.setText(songname);
            promptsView.findViewById(R.id.select_type).setVisibility(View.GONE); // the "use as" choice is not used for trim

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AudioEdit_SelectActivity.this);
            alertDialogBuilder.setView(promptsView);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder
                    .setPositiveButton("Ok", new SaveClickListener())
                    .setNegativeButton("Cancel", new CancelClickListener());
            alertDialogBuilder.create().show();
        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

    /** The name is trimmed and then checked against "Trimmed" before the job starts. */
    class SaveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            songname = input.getText().toString().trim();
            UtilFunctions.saveUnderName(AudioEdit_SelectActivity.this, "Trimmed", songname, new Runnable() {
                @Override
                public void run() {
                    startTrim();
                }
            });
        }
    }

    /**
     * servicestart takes the times as decimal strings in milliseconds, cuts with TrimSegments and
     * opens the progress screen.
     */
    private void startTrim() {
        if (checkMemory()) {
            Intent intent = new Intent(AudioEdit_SelectActivity.this, servicestart.class);
            intent.putExtra("startTime", "" + mintime);
            intent.putExtra("endTime", "" + maxtime);
            intent.putExtra("audioUrl", audio_path);
            intent.putExtra("song_name", songname);
            intent.putExtra("flag", "trim");
            startService(intent);
            finish();
        }
    }

    /**
     * More than 30 MB must be free on the primary external storage, as for the other editors.
     * When StatFs throws, the answer is false with no alert.
     */
    private boolean checkMemory() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long megAvailable = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize() / 1048576;
            if (megAvailable > 30) {
                return true;
            }
            memoryAlert();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The dialog cannot be cancelled from outside. "Create space" opens the storage settings.
     */
    public void memoryAlert() {
        final Dialog settingsDialog = new Dialog(this);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setCancelable(false);
        settingsDialog.setContentView(R.layout.memory_alert_dialog);
        LinearLayout cancel = (LinearLayout) settingsDialog.findViewById(R.id.cancel_memory_aleart);
        LinearLayout create_space = (LinearLayout) settingsDialog.findViewById(R.id.create_space);
        create_space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS), 5);
                settingsDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsDialog.dismiss();
            }
        });
        settingsDialog.show();
    }
}
