/*
 * Plays the audio file named by the "path" extra and lets the user choose a start and end point,
 * in milliseconds, for a part of the track to omit, then hands that range to a background service.
 * onCreate starts playback and a 500 ms handler loop that keeps the progress bar and elapsed-time
 * label in step. The prepared listener records the duration and builds two range bars: one the
 * user drags, and one disabled, invisible bar kept at the same values. The range listener and the
 * four one-second step methods all write the shared fields mintime and maxtime and keep the labels
 * and both bars in line. The done button checks the selection, then a save dialog checks the file
 * name and free storage, starts the service, and closes this screen and the list screen.
 */
package com.rensaro.mymusic.OmitAudio;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.ffmpeg.servicestart;
import com.rensaro.mymusic.AudioEdit_Const;
import com.rensaro.mymusic.AudioEdit_ListActivity;
import com.rensaro.mymusic.AudioEdit_MainActivity;
import com.rensaro.mymusic.CusAdapSpinerUseAs;
import com.rensaro.mymusic.R;
import com.rensaro.mymusic.UtilFunctions;
import com.rensaro.seekbar.RangePlaySeekBar;
import com.rensaro.seekbar.RangeSeekBar;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AudioEdit_OmitAudioActivity extends AppCompatActivity {

    private SeekBar seekBar;
    private TextView start_duration, end_duration;
    private String audio_path;
    private MediaPlayer mediaPlayer;
    private ImageView play_pause, albume_art_img;
    private TextView txtStartTime, txtMidTime, txtEndTime, omit_start_time_txt, omit_end_time_txt;
    /**
     * Bounds of the selected range in milliseconds, shared by the range listener, the step buttons
     * and the save path; the service receives them as the startTime and endTime extras.
     */
    private int mintime, maxtime;
    private Toolbar toolbar;
    private ImageView omit_done;
    /**
     * Name field of the current save dialog; it is set each time the dialog is built and read by
     * SaveClickListener.
     */
    EditText input;
    private Spinner use_as_spinner;
    /**
     * Result of the last checkMemory call; the save paths read it right after calling checkMemory.
     */
    private boolean isMemoryAvailable;
    ViewGroup layout;
    /**
     * The range bar the user drags; rbs is its disabled, invisible twin and is kept at the same
     * values. Both are null until seekLayout runs.
     */
    private RangeSeekBar<Integer> rb;
    private RangePlaySeekBar<Integer> rbs;
    /**
     * Track length in ms, set by PreparedListener; it bounds the range bars, plusOmitEndTime and
     * the done-button check.
     */
    private int MP_DURATION;
    private com.google.android.gms.ads.AdView mAdView;
    private AdView adView;
    /**
     * Posting run on this handler drives the progress loop: run calls seekUpdation, which posts
     * run again 500 ms later.
     */
    private Handler handler = new Handler();
    Runnable run = new SeekUpdateRunnable();

    /**
     * Output name; it starts as a timestamped default and is replaced by the trimmed text from the
     * save dialog.
     */
    String songname = "AudioTrim" + System.currentTimeMillis();
    /**
     * Entries for the use-as spinner in the save dialog, passed to CusAdapSpinerUseAs.
     */
    private List<String> use_as_list = new ArrayList<>();

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioedit_activity_omit_audio);


        // Ads are added only when they are enabled. The AdMob banner also needs ADMOB_FETCH_IDS,
        // while the Facebook banner is added whenever ads are on. Any exception here is swallowed,
        // so the editor still opens.
        if (AudioEdit_Const.isActive_adMob) {
            try {
                if (AudioEdit_Const.ADMOB_FETCH_IDS) {
                    com.google.android.gms.ads.AdView view = new com.google.android.gms.ads.AdView(getApplicationContext());
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    view.setAdUnitId(AudioEdit_Const.ADMOB_BANNER_AD);
                    view.setAdSize(AdSize.BANNER);
                    view.loadAd(adRequest);
                    view.setVisibility(View.VISIBLE);
                    LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView);
                    adContainer.addView(view);

                }
                RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
                adView = new AdView(this, AudioEdit_Const.FB_BANNER_AD_PUB_ID, com.facebook.ads.AdSize.BANNER_320_50);
                adContainer.addView(adView);
                adView.loadAd();
            } catch (Exception io) {
            }
        }

        play_pause = (ImageView) findViewById(R.id.play_pause);
        seekBar = (SeekBar) findViewById(R.id.player_seek);
        start_duration = (TextView) findViewById(R.id.omit_plstartime);
        end_duration = (TextView) findViewById(R.id.omit_plendtime);
        albume_art_img = (ImageView) findViewById(R.id.albume_art_img);
        txtStartTime = (TextView) findViewById(R.id.left_pointer);
        txtMidTime = (TextView) findViewById(R.id.mid_pointer);
        txtEndTime = (TextView) findViewById(R.id.right_pointer);
        omit_start_time_txt = (TextView) findViewById(R.id.omit_start_time_txt);
        omit_end_time_txt = (TextView) findViewById(R.id.omit_end_time_txt);
        omit_done = (ImageView) findViewById(R.id.omit_done);

        // prepare is synchronous, so the duration is known as soon as it returns. The bar maximum
        // and the end label can therefore be set before the update loop starts.
        audio_path = getIntent().getStringExtra("path");
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audio_path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            seekBar.setMax(mediaPlayer.getDuration());
            end_duration.setText(UtilFunctions.getDuration(mediaPlayer.getDuration()));
            seekUpdation();
            mediaPlayer.setOnPreparedListener(new PreparedListener());
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.crrupted_file_msg, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mediaPlayer.setOnCompletionListener(new CompletionListener());

        // Album art comes from the embedded picture. When there is none or decoding gives no
        // bitmap, a default drawable is shown instead. Clearing the background when art exists
        // keeps the default from showing behind it.
        if (audio_path != null) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(audio_path);
            byte[] data = mmr.getEmbeddedPicture();
            Bitmap bitmap = null;
            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            if (bitmap != null) {
                albume_art_img.setBackground(null);
                albume_art_img.setImageBitmap(bitmap);
            } else {
                albume_art_img.setBackgroundResource(R.drawable.first_image);
            }
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle("Audio Omit");
        omit_done.setOnClickListener(new DoneClickListener());

        // The toolbar's up arrow goes through NavigationClickListener, which releases the player
        // before finishing.
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
    }

    /**
     * However the screen goes, e.g. after saving, the updater stops and the player is released.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(run);
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes the activity. The player is then stopped and released
        // whether or not it is playing; any exception from stop or release is caught and printed,
        // and the update loop is removed.
        super.onBackPressed();
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                } else {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
            }
        } catch (Exception io) {
            io.printStackTrace();
        }
        handler.removeCallbacks(run);
    }

    /**
     * Moves the bar and the elapsed label to the current position and schedules run, which calls
     * back here. The loop therefore repeats every 500 ms while the position stays within the
     * duration. Because this setProgress does not come from the user, SeekBarChangeListener does
     * not seek in response.
     */
    public void seekUpdation() {

        if (mediaPlayer.getCurrentPosition() <= mediaPlayer.getDuration()) {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(run, 500);
            start_duration.setText(UtilFunctions.getDuration(mediaPlayer.getCurrentPosition()));
        }
    }

    /**
     * Toggles playback and swaps the button icon. On resume it calls seekUpdation so the bar
     * follows again. It does nothing when the player field is null.
     */
    public void playPauseSong(View view) {
        if (mediaPlayer == null) {
            return;
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                play_pause.setBackgroundResource(R.drawable.play_button);
            } else {
                mediaPlayer.start();
                play_pause.setBackgroundResource(R.drawable.two_lines);
                seekUpdation();
            }
        }
    }

    /**
     * Moves the range start back one second, clamped at zero: 500 gives -500, which becomes 0. It
     * pauses playback and moves the player and progress bar to the new start, so playing resumes
     * from there. It then updates both range bars and the start and length labels. It runs only
     * while the start is below the end.
     */
    public void minusOmitStartTime(View view) {
        if (mintime < maxtime) {
            int temp = mintime;
            temp = temp - 1000;
            mintime = mintime - 1000;
            if (temp < 0) {
                temp = 0;
                mintime = 0;
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                play_pause.setBackgroundResource(R.drawable.play_button);
            }
            seekBar.setProgress(temp);
            mediaPlayer.seekTo(temp);

            rb.setSelectedMinValue(mintime);
            txtStartTime.setText(getTimeForTrackFormat(mintime));
            txtMidTime.setText(getTimeForTrackFormat(maxtime - mintime));
            omit_start_time_txt.setText(getTimeForTrackFormat(mintime));
            rbs.setSelectedMinValue(mintime);
        }
    }

    /**
     * Moves the start forward one second, clamped at the player's duration: with a 60000 ms track,
     * 59500 becomes 60000 rather than 60500. Otherwise it follows the same steps as
     * minusOmitStartTime.
     */
    public void plusOmitStartTime(View view) {
        if (mintime <= maxtime) {
            int temp = mintime;
            temp = temp + 1000;
            mintime = mintime + 1000;
            if (temp > mediaPlayer.getDuration()) {
                temp = mediaPlayer.getDuration();
                mintime = mediaPlayer.getDuration();
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                play_pause.setBackgroundResource(R.drawable.play_button);
            }
            seekBar.setProgress(temp);
            mediaPlayer.seekTo(temp);

            rb.setSelectedMinValue(mintime);
            txtStartTime.setText(getTimeForTrackFormat(mintime));
            txtMidTime.setText(getTimeForTrackFormat(maxtime - mintime));
            omit_start_time_txt.setText(getTimeForTrackFormat(mintime));
            rbs.setSelectedMinValue(mintime);
        }
    }

    /**
     * Moves the end back one second and clamps it at zero. Unlike the start buttons, it leaves the
     * player position alone; it only pauses, then updates the bars, the end labels and the length
     * label.
     */
    public void minusOmitEndTime(View view) {
        if (maxtime >= mintime) {
            int temp = maxtime;
            temp = temp - 1000;
            maxtime = maxtime - 1000;
            if (temp < 0) {
                maxtime = 0;
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                play_pause.setBackgroundResource(R.drawable.play_button);
            }

            rb.setSelectedMaxValue(maxtime);
            omit_end_time_txt.setText(getTimeForTrackFormat(maxtime));
            txtEndTime.setText(getTimeForTrackFormat(maxtime));
            txtMidTime.setText(getTimeForTrackFormat(maxtime - mintime));
            rbs.setSelectedMaxValue(maxtime);
        }
    }

    /**
     * Moves the end forward one second, clamped at the player's duration: 59800 in a 60000 ms
     * track becomes 60000. The guard also requires that the end not exceed MP_DURATION.
     */
    public void plusOmitEndTime(View view) {
        if (maxtime >= mintime && maxtime <= MP_DURATION) {
            int temp = maxtime;
            temp = temp + 1000;
            maxtime = maxtime + 1000;
            if (temp > mediaPlayer.getDuration()) {
                mediaPlayer.getDuration();
                maxtime = mediaPlayer.getDuration();
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                play_pause.setBackgroundResource(R.drawable.play_button);
            }

            rb.setSelectedMaxValue(maxtime);
            txtEndTime.setText(getTimeForTrackFormat(maxtime));
            txtMidTime.setText(getTimeForTrackFormat(maxtime - mintime));
            omit_end_time_txt.setText(getTimeForTrackFormat(maxtime));
            rbs.setSelectedMaxValue(maxtime);
        }
    }

    /**
     * Sets the three labels to min, max and their difference, then builds fresh range bars
     * spanning 0 to MP_DURATION, so MP_DURATION must be set first. If bars were built before, the
     * old container is emptied and its references are dropped, so repeated calls don't stack bars.
     * rbs is added disabled and invisible and only mirrors values set elsewhere.
     */
    public void seekLayout(int min, int max) {
        txtStartTime.setText("" + getTimeForTrackFormat(min));
        txtEndTime.setText("" + getTimeForTrackFormat(max));
        this.txtMidTime.setText("" + getTimeForTrackFormat(max - min));
        if (layout != null) {
            layout.removeAllViews();
            layout = null;
            rb = null;
            rbs = null;
        }
        layout = (ViewGroup) findViewById(R.id.seekLayout);
        rb = new RangeSeekBar<Integer>(0, MP_DURATION, this);
        rbs = new RangePlaySeekBar<Integer>(Integer.valueOf(0), Integer.valueOf(MP_DURATION), this);

        rb.setOnRangeSeekBarChangeListener(new RangeChangedListener());

        layout.addView(rb);
        layout.addView(rbs);
        rbs.setEnabled(false);
        rbs.setVisibility(View.INVISIBLE);
    }

    /**
     * Formats milliseconds as hh:mm:ss from the whole hours and then the minutes and seconds left
     * over. For 3725000 ms that is 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, giving
     * "01:02:05"; the fraction of a second is dropped.
     */
    public static String getTimeForTrackFormat(int milliSecond) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours((long) milliSecond),
                TimeUnit.MILLISECONDS.toMinutes((long) milliSecond) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours((long) milliSecond)), TimeUnit.MILLISECONDS.toSeconds((long) milliSecond) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) milliSecond)));
    }

    /**
     * Handles drags on rb. It pauses and seeks the player to the new start, so playback begins at
     * the selection. It then refreshes the labels and both bars and stores the values in mintime
     * and maxtime, which the save path reads.
     */
    class RangeChangedListener implements RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {

        @Override
        public void onRangeSeekBarValuesChanged(final RangeSeekBar<?> bar, final Integer minValue, final Integer maxValue, boolean iosTouch) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                play_pause.setBackgroundResource(R.drawable.play_button);
            }
            mediaPlayer.seekTo(minValue);

            omit_start_time_txt.setText(getTimeForTrackFormat(minValue));
            omit_end_time_txt.setText(getTimeForTrackFormat(maxValue));
            rb.setSelectedMaxValue(maxValue);
            rb.setSelectedMinValue(minValue);
            txtStartTime.setText(getTimeForTrackFormat(minValue));
            txtEndTime.setText(getTimeForTrackFormat(maxValue));
            txtMidTime.setText(getTimeForTrackFormat(maxValue - minValue));
            rbs.setSelectedMinValue(minValue);
            rbs.setSelectedMaxValue(maxValue);
            mintime = minValue;
            maxtime = maxValue;
        }
    }

    /**
     * Body of the 500 ms loop; removing it from handler is what stops the loop.
     */
    class SeekUpdateRunnable implements Runnable {
        @Override
        public void run() {
            seekUpdation();
        }
    }

    class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek the player. Progress set by the update loop arrives with
            // fromUser false and is ignored, so a tick never causes a seek.
            if (fromUser) {
                mediaPlayer.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Up arrow: it stops and releases the player whatever its state, removes the update loop and
     * finishes. These are the same release steps as onBackPressed.
     */
    class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    } else {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                }
            } catch (Exception io) {
                io.printStackTrace();
            }

            handler.removeCallbacks(run);
            finish();
        }
    }

    class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The selection must be more than one second shorter than the whole track. With a
            // 60000 ms track, 0–60000 gives 60000 < 59000, which is false, so the toast shows. A
            // selection of 5000–20000 gives 15000 and passes.
            if ((maxtime - mintime) < (MP_DURATION - 1000)) {

                View promptsView = getLayoutInflater().inflate(R.layout.trim_saveas_dialog, null);

                input = (EditText) promptsView.findViewById(R.id.merge_filename);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AudioEdit_OmitAudioActivity.this);
                alertDialogBuilder.setView(promptsView);
                alertDialogBuilder.setCancelable(false);

                alertDialogBuilder
                        .setPositiveButton("Ok", new SaveClickListener())

                        .setNegativeButton("Cancel", new CancelClickListener());

                AlertDialog alertDialog = alertDialogBuilder.create();
                input.setOnClickListener(new InputClickListener());

                // Prefills the name with the list screen's selected track title plus " Omit" when
                // a track is set there, and with "Omit" otherwise.
                if (AudioEdit_ListActivity.selected_track != null) {
                    input.setText(AudioEdit_ListActivity.selected_track.getSongTitle() + " Omit");
                } else {
                    input.setText("Omit");
                }

                use_as_spinner = (Spinner) promptsView.findViewById(R.id.select_type);
                use_as_spinner.setAdapter(new CusAdapSpinerUseAs(AudioEdit_OmitAudioActivity.this, R.layout.spinner_rows, use_as_list));
                use_as_spinner.setOnItemSelectedListener(new UseAsItemSelectedListener());

                // A range under 100 ms is refused with a toast, and the dialog is not shown.
                if ((maxtime - mintime) < 100) {
                    Toast.makeText(AudioEdit_OmitAudioActivity.this, R.string.selected_duration_very_less, Toast.LENGTH_LONG).show();
                } else {
                    alertDialog.show();
                }

            } else {
                Toast.makeText(AudioEdit_OmitAudioActivity.this, "Plz select part of Audio.", Toast.LENGTH_LONG).show();
            }
        }

        class UseAsItemSelectedListener implements AdapterView.OnItemSelectedListener {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen position as a short in a static field of the list screen. It
                // also hides the two icons in the row view that shows the selection.
                AudioEdit_ListActivity.selected_use_as_list = (short) position;
                view.findViewById(R.id.spiner_icon).setVisibility(View.GONE);
                view.findViewById(R.id.icon).setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        }

        class InputClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // Tapping the name field asks the input method to show the keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        class CancelClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }

        class SaveClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(final DialogInterface dialogInterface, int i) {
                songname = input.getText().toString().trim();
                songname = songname.trim();

                // The name is checked in order: empty, then starting with a dot, then already
                // present under "Omited". An existing name opens a confirmation dialog before
                // going on.
                if (songname.length() <= 0) {
                    Toast.makeText(AudioEdit_OmitAudioActivity.this, R.string.filename_input_alert, Toast.LENGTH_SHORT).show();
                } else if (songname.charAt(0) == '.') {
                    Toast.makeText(AudioEdit_OmitAudioActivity.this, R.string.filename_special_char_alert, Toast.LENGTH_SHORT).show();
                } else if (AudioEdit_MainActivity.cheakFileExist("Omited", songname) == true) {
                    final Dialog dialog1 = new Dialog(AudioEdit_OmitAudioActivity.this, R.style.CustomStyle);
                    dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog1.setContentView(R.layout.alert);
                    Button no = (Button) dialog1.findViewById(R.id.cf_cancel);
                    Button yes = (Button) dialog1.findViewById(R.id.cf_ok);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirmed overwrite: this follows the same start sequence as the
                            // no-conflict branch below.
                            checkMemory();
                            if (isMemoryAvailable) {
                                // The times travel as decimal strings of milliseconds, so a
                                // mintime of 5000 becomes "5000". The "omit" flag goes with the
                                // path and the name.
                                Intent intent = new Intent(AudioEdit_OmitAudioActivity.this, servicestart.class);
                                intent.putExtra("startTime", "" + mintime);
                                intent.putExtra("endTime", "" + maxtime);
                                intent.putExtra("audioUrl", "" + audio_path);
                                intent.putExtra("song_name", songname);
                                intent.putExtra("flag", "omit");
                                try {
                                    startService(intent);
                                    dialog1.dismiss();
                                    // After the service starts, both the list screen and this
                                    // screen close. If startService throws, the error is printed
                                    // and both stay open.
                                    AudioEdit_ListActivity.list_refrence.finish();
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog1.dismiss();
                        }
                    });
                    dialog1.show();

                } else {
                    // No name conflict: storage is checked, and the service starts only when
                    // enough space is free. When space is short, checkMemory has already shown
                    // memoryAlert.
                    checkMemory();
                    if (isMemoryAvailable) {
                        Intent intent = new Intent(AudioEdit_OmitAudioActivity.this, servicestart.class);
                        intent.putExtra("startTime", "" + mintime);
                        intent.putExtra("endTime", "" + maxtime);
                        intent.putExtra("audioUrl", audio_path);
                        intent.putExtra("song_name", songname);
                        intent.putExtra("flag", "omit");
                        try {
                            startService(intent);
                            dialogInterface.dismiss();
                            AudioEdit_ListActivity.list_refrence.finish();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }

    /**
     * At the end of the track the player goes back to zero and the play icon returns, so the next
     * press plays from the start.
     */
    class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.seekTo(0);
            seekBar.setProgress(0);
            play_pause.setBackgroundResource(R.drawable.play_button);
        }
    }

    /**
     * Records the duration and resets the selection to the whole track before building the range
     * bars. seekLayout needs MP_DURATION, which is set here first.
     */
    class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            MP_DURATION = mp.getDuration();
            mintime = 0;
            maxtime = MP_DURATION;
            omit_start_time_txt.setText(getTimeForTrackFormat(mintime));
            omit_end_time_txt.setText(getTimeForTrackFormat(maxtime));
            seekLayout(0, mp.getDuration());
        }
    }

    private void checkMemory() {
        // It starts false, so the save paths go on only when a branch below sets it true.
        isMemoryAvailable = false;
        // On KitKat and later, only the primary external storage is checked, and it needs more
        // than 30 MB free, as before KitKat without a secondary volume. When StatFs throws, the
        // result is false with no alert.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || System.getenv("SECONDARY_STORAGE") == null) {
            try {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                // Free space is available blocks times block size, with both cast to long before
                // multiplying. For example, 20000 blocks of 4096 bytes is 81920000 bytes, or 78 MB
                // after dividing by 1048576, which passes.
                long bytesAvailable = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
                long megAvailable = bytesAvailable / 1048576;
                if (megAvailable > 30) {
                    isMemoryAvailable = true;
                } else {
                    isMemoryAvailable = false;
                    memoryAlert();
                }
            } catch (Exception e) {
                isMemoryAvailable = false;
            }
        } else {
            // Secondary storage is accepted with more than 30000000 bytes free. Otherwise the
            // primary volume is checked against the same 30 MB rule.
            if (System.getenv("SECONDARY_STORAGE") != null) {
                File musicDirectory = new File(System.getenv("SECONDARY_STORAGE") + "/MusicEditor/Trimmed");
                if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() > 30000000) {
                    isMemoryAvailable = true;
                } else {
                    try {
                        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                        long bytesAvailable = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
                        long megAvailable = bytesAvailable / 1048576;
                        if (megAvailable > 30) {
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
     * Shows a dialog that can't be cancelled by back or outside touches. It offers to open the
     * storage settings with request code 5 or to dismiss; either choice closes it.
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
