/*
 * Builds a screen that mixes two audio tracks. It previews the tracks together, lets the user pick
 * a time range and a volume for each, and then hands the mix job to the servicestart service.
 * Track paths arrive as the "s1" and "s2" intent extras, while titles and artwork come from static
 * track objects on AudioEdit_ListActivity. The range bars, preview bar, volume sliders and
 * shortest/longest options all write shared fields: range bounds in milliseconds, volume strings
 * and a mode string. seekUpdation polls those fields every 300 ms, and the save dialog copies them
 * into the service intent.
 */
package com.rensaro.mymusic;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.ffmpeg.servicestart;
import com.rensaro.rangeseekbar.MediaSeek;
import com.rensaro.rangeseekbar.WindowedSeekBar;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The two players, both paths and the context are static, so they are shared beyond one instance.
 * onDestroy releases the players and clears the context. The inner listener classes read and write
 * the instance fields below directly.
 */
public class AudioEdit_MixActivity extends AppCompatActivity {

    ImageView albume_art1, albume_art2;
    private Toolbar toolbar;
    private Button cancel_activity;
    /**
     * Upper bound of both volume sliders and the base of the log volume curve 1 - ln(100 - p) /
     * ln(100). That curve maps slider 0 to 0, 50 to about 0.15, 90 to 0.5 and 99 to 1.0.
     */
    private int MAX_VOLUME = 100;
    private EditText input;
    /**
     * Preview players for the first and second track. onCreate creates only the second one, from
     * the "s2" extra; the first is used as it stands in this static field.
     */
    public static MediaPlayer mix_midia1 = null, mix_midia2 = null;
    private ImageView mix,mix_long,mix_short;
    private  LinearLayout mix_longest,mix_shortest;
    @Nullable
    public static AudioEdit_MixActivity mixactivity_context;
    private SeekBar mix_song1_seek, mix_song2_seek,mixplayer_seekbar;
    /**
     * Static copies of the "s1" and "s2" extras; the same strings also go into path for the
     * service intent.
     */
    public static String mix1_path, mix2_path;
    private Spinner s1_useas;
    private TextView mix_song1, mix_song2,mix_player_start_time,mix_player_end_time;

    /**
     * Short fade from full to 80% opacity, used as touch feedback on the cancel and save buttons.
     */
    public AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

    private ImageButton mix_play_pause_btn;
    private TextView text_volume1, text_volume2;
    /**
     * Becomes true once "longest" is chosen and false again on "shortest". controlShortestLongest
     * reads it when deciding which radio icon to highlight first, and onCreate calls that before
     * anything sets it.
     */
    private boolean check_selected_mix_duration=false;
    @NonNull
    private String firstvalume = "50";
    private com.google.android.gms.ads.AdView mAdView;
    @NonNull
    private Handler manage_mix_preview = new Handler();
    /**
     * Result of the latest checkMemory call; both save paths read it right after calling
     * checkMemory.
     */
    private boolean isMemoryAvailable;
    /**
     * Screen width in pixels, read in onCreate before the range bars are built, because
     * viewCreation1 and viewCreation2 size the bars from it.
     */
    private int width;
    private LinearLayout video_rannge_linerlayout1,video_rannge_linerlayout2;
    /**
     * Lower bound in milliseconds of each range bar. It is 0 here, so a seek to start_time_value
     * minus floor lands on the range start itself.
     */
    private double floor1,floor2;
    private TextView start_time1,end_time1;
    private TextView start_time2,end_time2;
    /**
     * Each track's length in milliseconds, or 20000 when the player is null or getDuration throws.
     * It scales the range bar thumbs to times.
     */
    private double ceiling1, ceiling2;
    /**
     * Selected range of each track in milliseconds, boxed so every subtraction unboxes them.
     * onCreate sets them to the whole track and the range bar listeners overwrite them. Preview
     * and save both refuse to run when either range is shorter than 1000 ms.
     */
    private Double start_time_value1,end_time_value1,start_time_value2,end_time_value2;
    @NonNull
    private String mix_according_duration="shortest";
    @Nullable
    private SeekBar.OnSeekBarChangeListener mix_first_seekbar = new FirstVolumeSeekListener();

    /**
     * Play/pause button. It shows a toast and does nothing when either range is under 1000 ms.
     * Otherwise it toggles each player on its own, so a playing one pauses and a paused one
     * starts. It then calls seekUpdation to refresh the bar and post the next poll. The icon
     * follows the pair only when both players exist, showing pause if either one plays.
     */
    @Nullable
    View.OnClickListener mix_paly_pause_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Example: start 10000 and end 10800 leave 800 ms, under 1000, so only the toast
            // appears and nothing plays.
            if(end_time_value1-start_time_value1<1000) {
                Toast toast = Toast.makeText(AudioEdit_MixActivity.this, R.string.selected_duration_very_less, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            } else if(end_time_value2-start_time_value2<1000) {
                Toast toast = Toast.makeText(AudioEdit_MixActivity.this, R.string.selected_duration_very_less, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            } else {
            if (mix_midia1!= null) {
                if (mix_midia1.isPlaying())
                    mix_midia1.pause();
                else
                    mix_midia1.start();
            }
            if (mix_midia2!= null) {
                if (mix_midia2.isPlaying())
                    mix_midia2.pause();
                else
                    mix_midia2.start();
            }
            seekUpdation();
            // With only one player present, the button keeps whatever icon it had.
            if (mix_midia1 != null && mix_midia2 != null) {
                if (mix_midia1.isPlaying() || mix_midia2.isPlaying())
                    mix_play_pause_btn.setBackgroundResource(R.drawable.pause);
                else
                    mix_play_pause_btn.setBackgroundResource(R.drawable.play);
            }
          }
        }
    };

    @NonNull
    private SeekBar.OnSeekBarChangeListener mix_player_seekbar_listener = new MixPlayerSeekListener();
    @Nullable
    private SeekBar.OnSeekBarChangeListener mix_second_seekbar = new SecondVolumeSeekListener();
    /**
     * The two input paths in order, first track then second; the service receives them as one list
     * under the "path" extra.
     */
    @NonNull
    ArrayList<String> path = new ArrayList<String>();

    /**
     * Set only when a ringing call actually paused a playing player, so returning to idle restarts
     * playback only in that case.
     */
    private boolean ring_flag = false;
    // Registered in onCreate, unregistered in onDestroy.
    private CallStateListener phoneListener;

    private Button mix_set_duration_button;

    /**
     * seekUpdation posts this again at its end, so a single call keeps a 300 ms polling loop going
     * until removeCallbacks runs.
     */
    @NonNull
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };
    /**
     * Trimmed name typed in the save dialog; it is used for validation and the overwrite check.
     */
    private String songname;
    @NonNull
    private String secondvalume="50";
    @NonNull
    private List<String> use_as_list = new ArrayList<String>();
    private AdView adView1;

    /**
     * Builds the screen in a fixed order: ads, toolbar, mode options, sliders and labels, intent
     * paths, titles and artwork, the second player, the call listener, durations, preview bar
     * length, and finally the two range bars. The range bars need width and mixactivity_context
     * already set. start_time1, end_time1, start_time2 and end_time2 exist only after
     * viewCreation1 and viewCreation2 run, so their texts are set after each addView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioedit_mix);
        /**
         * Banner ad from AdMob
         */
        if(AudioEdit_Const.isActive_adMob) {
            // Any exception while building either banner is swallowed, so a failed ad does not
            // stop the screen from loading. The AdMob banner is added only when ADMOB_FETCH_IDS is
            // set, while the Audience Network banner is added whenever ads are active.
            try {
                if (AudioEdit_Const.ADMOB_FETCH_IDS) {
                    com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(getApplicationContext());
                    AdRequest adRequest = new AdRequest
                            .Builder()
                            .build();
                    adView.setAdUnitId(AudioEdit_Const.ADMOB_BANNER_AD);
                    adView.setAdSize(AdSize.BANNER);
                    adView.loadAd(adRequest);
                    ((LinearLayout) findViewById(R.id.adView)).addView(adView);
                }
        /**
         * Facebook audience network banner ads
         */

                RelativeLayout relative = (RelativeLayout) findViewById(R.id.adViewContainer);
                // The Audience Network banner uses a fixed 320x50 size inside adViewContainer.
                adView1 = new AdView(this, AudioEdit_Const.FB_BANNER_AD_PUB_ID, com.facebook.ads.AdSize.BANNER_320_50);
                relative.addView(adView1);
                adView1.loadAd();
            } catch (Exception e) {

            }
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle(R.string.app_name);
        /**
         * handle toolbar navigation back button listener
         */
        toolbar.setNavigationOnClickListener(new NavigationBackClickListener());

        // This runs before the seek bars below are looked up. Its click handlers use those bars
        // only when tapped, by which time onCreate has finished.
        controlShortestLongest();

        mix_song1_seek = (SeekBar) findViewById(R.id.mix_seekbar_song1);
        mix_song2_seek = (SeekBar) findViewById(R.id.mix_seekbar_song2);
        mixplayer_seekbar= (SeekBar) findViewById(R.id.mix_player_seekbar);
        // Both volume sliders run from 0 to MAX_VOLUME, matching the percentage labels and the log
        // curve in the volume listeners.
        mix_song1_seek.setMax(MAX_VOLUME);
        mix_song2_seek.setMax(MAX_VOLUME);
        /**
         * seekbar for player
         */

        mixplayer_seekbar.setOnSeekBarChangeListener(mix_player_seekbar_listener);


        mix_song1_seek.setOnSeekBarChangeListener(mix_first_seekbar);
        mix_song2_seek.setOnSeekBarChangeListener(mix_second_seekbar);

        albume_art1 = (ImageView) findViewById(R.id.albume_art1);
        albume_art2 = (ImageView) findViewById(R.id.albume_art2);

        text_volume1 = (TextView) findViewById(R.id.mix_song1_volume);
        text_volume2 = (TextView) findViewById(R.id.mix_song2_volume);
        // The labels start at 50% to match the default firstvalume and secondvalume strings.
        text_volume1.setText(getString(R.string.volume_text)+" : 50%");
        text_volume2.setText(getString(R.string.volume_text)+" : 50%");


        mix_song1 = (TextView) findViewById(R.id.mix_textView1);
        mix_song2 = (TextView) findViewById(R.id.mix_textView2);

        mix_player_start_time = (TextView) findViewById(R.id.mix_player_seek_start_txt);
        mix_player_end_time = (TextView) findViewById(R.id.mix_player_seek_end_txt);

        mix_play_pause_btn= (ImageButton) findViewById(R.id.mix_play_pause);

        mix_play_pause_btn.setOnClickListener(mix_paly_pause_listener);


        // Must come before viewCreation1 and viewCreation2 run, because dpToPx reads display
        // metrics through this reference.
        mixactivity_context = this;
        mix = (ImageView) findViewById(R.id.mix_done);

        cancel_activity = (Button) findViewById(R.id.mix_cancel);

        // The paths go into the list in order, so index 0 is the first track for the service.
        path.add(getIntent().getStringExtra("s1"));
        path.add(getIntent().getStringExtra("s2"));

        mix1_path = getIntent().getStringExtra("s1");

        mix2_path = getIntent().getStringExtra("s2");
        String song1_title,song2_title;

        // selected_track points to the second song, and the save dialog takes its default name
        // from it.
        AudioEdit_ListActivity.selected_track=AudioEdit_ListActivity.mixsecond_obj;
        // Spinner entries in the order the use-as index expects; index 0 is music.
        use_as_list.add(getString(R.string.music_text));
        use_as_list.add(getString(R.string.defoult_ringtone_text));
        use_as_list.add(getString(R.string.defoult_alarm_text));
        use_as_list.add(getString(R.string.defoult_notifcation_text));
        // Resets the use-as choice to index 0, music, so a value left over from an earlier screen
        // is not carried into this save.
        AudioEdit_ListActivity.selected_use_as_list=0;

        // A missing first track shows "Unknow"; a missing second track borrows the first track's
        // title.
        if(AudioEdit_ListActivity.mixfirst_obj!=null)
            song1_title=AudioEdit_ListActivity.mixfirst_obj.getSongTitle().trim();
        else
            song1_title="Unknow";

        // Titles are cut to 15 characters for the first track and 10 for the second; a
        // 20-character title shows only its first 15 characters.
        if(song1_title.length()<15)
            mix_song1.setText(song1_title);
        else
            mix_song1.setText(song1_title.substring(0,15));
        if(AudioEdit_ListActivity.mixsecond_obj!=null)
            song2_title=AudioEdit_ListActivity.mixsecond_obj.getSongTitle().trim();
        else
            song2_title=song1_title;

        if(song2_title.length()<10)
            mix_song2.setText(song2_title);
        else
            mix_song2.setText(song2_title.substring(0,10));

        // Uses the album art scaled to 200x200 when it exists. A song whose getSongCheak is "R",
        // "A" or "N" ends with the generic list_song icon in either branch. A null mixfirst_obj
        // throws here, and the exception is only logged, leaving the layout's image.
        try {
            if (Track.getAlbumart(AudioEdit_ListActivity.mixfirst_obj.getAlbumId()) != null) {
                albume_art1.setImageResource(0);
                albume_art1.setImageBitmap(Bitmap.createScaledBitmap(Track.getAlbumart(AudioEdit_ListActivity.mixfirst_obj.getAlbumId()), 200, 200, false));
                String cheak=AudioEdit_ListActivity.mixfirst_obj.getSongCheak();
                if ("R".equals(cheak))
                    albume_art1.setImageResource(R.drawable.list_song);
                else   if ("A".equals(cheak))
                    albume_art1.setImageResource(R.drawable.list_song);
                else   if ("N".equals(cheak))
                    albume_art1.setImageResource(R.drawable.list_song);

                albume_art1.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                String cheak=AudioEdit_ListActivity.mixfirst_obj.getSongCheak();
                if("R".equals(cheak))
                    albume_art1.setImageResource(R.drawable.list_song);
                else   if ("A".equals(cheak))
                    albume_art1.setImageResource(R.drawable.list_song);
                else   if ("N".equals(cheak))
                    albume_art1.setImageResource(R.drawable.list_song);
            }

        }catch (Exception e){
            e.printStackTrace();
        }


        try {
            // Same artwork rules as for the first track, applied to the second track.
            if (Track.getAlbumart(AudioEdit_ListActivity.mixsecond_obj.getAlbumId()) != null) {
                albume_art2.setImageResource(0);
                albume_art2.setImageBitmap(Bitmap.createScaledBitmap(Track.getAlbumart(AudioEdit_ListActivity.mixsecond_obj.getAlbumId()), 200, 200, false));

                String cheak=AudioEdit_ListActivity.mixsecond_obj.getSongCheak();

                if ("R".equals(cheak))
                    albume_art2.setImageResource(R.drawable.list_song);
                else   if ("A".equals(cheak))
                    albume_art2.setImageResource(R.drawable.list_song);
                else   if ("N".equals(cheak))
                    albume_art2.setImageResource(R.drawable.list_song);
                albume_art2.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                String cheak=AudioEdit_ListActivity.mixsecond_obj.getSongCheak();
                    if ("R".equals(cheak))
                    albume_art2.setImageResource(R.drawable.list_song);
                else   if ("A".equals(cheak))
                    albume_art2.setImageResource(R.drawable.list_song);
                else   if ("N".equals(cheak))
                    albume_art2.setImageResource(R.drawable.list_song);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        mix.setOnClickListener(new MixDoneClickListener());
        cancel_activity.setOnClickListener(new CancelButtonClickListener());
        try {
            // Only the second player is created here, from the "s2" extra, and it starts playing
            // at once. If create fails and returns null, setVolume throws, the catch logs it, and
            // mix_midia2 stays null.
            mix_midia2 = MediaPlayer.create(AudioEdit_MixActivity.this, Uri.parse(getIntent().getStringExtra("s2")));
            // Gain for the default slider value of 50: 1 - ln 50 / ln 100 = 1 - 0.849, about 0.15.
            final float volume = (float) (1 - (Math.log(MAX_VOLUME - 50) / Math.log(MAX_VOLUME)));
            mix_midia2.setVolume(volume, volume);
            mix_midia2.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener pauses and resumes preview around ringing calls; onDestroy unregisters it
        // with LISTEN_NONE.
        phoneListener = new CallStateListener();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // Both floors stay 0, so every range and seek below is measured from the start of the
        // track.
        floor1=0;
        floor2=0;

        // The ceilings default to 20000 ms and keep that value when a player is null or its
        // getDuration throws.
        ceiling1=20000;
        ceiling2=20000;

        if(mix_midia1!=null) {
            try {
                ceiling1 = mix_midia1.getDuration();
            }catch (Exception e){

            }

        }

        if(mix_midia2!=null){
            try {
                ceiling2 = mix_midia2.getDuration();
            }catch (Exception e){

            }

        }

        // The mode is still its initial "shortest" here, so the preview bar gets the shorter
        // length. For example, ceiling1 20000 and ceiling2 180000 give a bar max of 20000, and the
        // end label shows 20000 ms.
        if(mix_according_duration.equalsIgnoreCase("shortest")) {
            if (ceiling1 >= ceiling2) {
                mixplayer_seekbar.setMax((int) (ceiling2));
                mix_player_start_time.setText(UtilFunctions.getDuration(0L));
                mix_player_end_time.setText(UtilFunctions.getDuration((int) ceiling2));
            }
            else {
                mixplayer_seekbar.setMax((int) (ceiling1));
                mix_player_start_time.setText(UtilFunctions.getDuration(0L));
                mix_player_end_time.setText(UtilFunctions.getDuration((int) ceiling1));
            }

        }
        else{
            if (ceiling1 >= ceiling2){
                mixplayer_seekbar.setMax((int) (ceiling1));
                mix_player_start_time.setText(UtilFunctions.getDuration(0L));
                mix_player_end_time.setText(UtilFunctions.getDuration((int) ceiling1));
            }
            else {
                mixplayer_seekbar.setMax((int) (ceiling2));
                mix_player_start_time.setText(UtilFunctions.getDuration(0L));
                mix_player_end_time.setText(UtilFunctions.getDuration((int) ceiling2));
            }
        }

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full screen width in pixels; each range bar later takes this minus a 20 dp margin.
        width = dm.widthPixels;



        video_rannge_linerlayout1 =(LinearLayout) findViewById(R.id.videorange_linerlayout1);
        video_rannge_linerlayout2 =(LinearLayout) findViewById(R.id.videorange_linerlayout2);
        MediaSeek mediaSeek1 = new MediaSeek("name-", 0, 100, floor1, ceiling1);
        MediaSeek mediaSeek2 = new MediaSeek("name-", 0, 100, floor2, ceiling2);

        // The selected ranges start as whole tracks, from 0 to each ceiling.
        start_time_value1 = floor1;
        end_time_value1 = ceiling1;
        start_time_value2 = floor2;
        end_time_value2 = ceiling2;

        // viewCreation1 assigns start_time1 and end_time1, so their texts can be set only after
        // this call; the same holds for the second bar below.
        video_rannge_linerlayout1.addView(viewCreation1(AudioEdit_MixActivity.this,mediaSeek1.getLv(),mediaSeek1.getRv(),0));
        start_time1.setText(UtilFunctions.getDuration(0L));
        end_time1.setText(UtilFunctions.getDuration((int) ceiling1));
        video_rannge_linerlayout2.addView(viewCreation2(AudioEdit_MixActivity.this,mediaSeek2.getLv(),mediaSeek2.getRv(),0));
        start_time2.setText(UtilFunctions.getDuration(0L));
        end_time2.setText(UtilFunctions.getDuration((int) ceiling2));
        // Starts the 300 ms polling loop that keeps the preview bar in step with playback.
        seekUpdation();
    }

    /**
     * on start method
     */

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * called on resume method
     */

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * called when activity is pause
     */
    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * called when activity destory
     */
    @Override
    protected void onDestroy() {
        // Removes pending polls first, then releases both players, clears the static context and
        // stops call-state updates. An exception in the second block is logged, and
        // super.onDestroy still runs.
        try {
            manage_mix_preview.removeCallbacks(run);
        }catch (Exception e){

        }
        try {
            if (mix_midia1 != null) {

                mix_midia1.release();

            }
            if (mix_midia2 != null) {

                mix_midia2.release();

            }
            mixactivity_context = null;
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The toolbar back arrow only finishes the screen; onDestroy then does the cleanup.
     */
    class NavigationBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AudioEdit_MixActivity.this.finish();
        }
    }

    /**
     * Attaches the fade and finishes. setAnimation only attaches the animation, unlike the
     * startAnimation call used by MixDoneClickListener.
     */
    class CancelButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(@NonNull View v) {
            v.setAnimation(buttonClick);
            AudioEdit_MixActivity.this.finish();
        }
    }

    /**
     * Checks that both ranges span at least 1000 ms, then opens a non-cancelable save dialog with
     * a file name field and a use-as spinner. SaveDialogOkListener does the name validation and
     * starts the service.
     */
    class MixDoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(@NonNull View v) {


            // Same 1000 ms minimum as the play button, so a range too short to preview is also too
            // short to save.
            if(end_time_value1-start_time_value1<1000) {
                Toast toast = Toast.makeText(AudioEdit_MixActivity.this, R.string.selected_duration_very_less, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            } else if (end_time_value2-start_time_value2<1000){
                Toast toast = Toast.makeText(AudioEdit_MixActivity.this, R.string.selected_duration_very_less, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else{

                v.startAnimation(buttonClick);
                LayoutInflater li = getLayoutInflater();
                // The dialog layout is inflated with no parent; the AlertDialog adopts it through
                // setView.
                View promptsView = li.inflate(R.layout.trim_saveas_dialog, null);
                input = (EditText) promptsView.findViewById(R.id.merge_filename);

                // selected_track is set to the second song in onCreate, so the default output name
                // is the second song's title plus " Mix".
                if (AudioEdit_ListActivity.selected_track != null)
                    input.setText(AudioEdit_ListActivity.selected_track.getSongTitle() + " Mix");
                s1_useas = (Spinner) promptsView.findViewById(R.id.select_type);
                s1_useas.setAdapter(new CusAdapSpinerUseAs(AudioEdit_MixActivity.this,R.layout.spinner_rows,use_as_list));
                s1_useas.setOnItemSelectedListener(new UseAsItemSelectedListener());

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AudioEdit_MixActivity.this);

                alertDialogBuilder.setView(promptsView);

                // setCancelable(false) means back presses and outside taps do not close the
                // dialog; only the two buttons do.
                alertDialogBuilder.setCancelable(false).setNegativeButton("Cancel",new DialogCancelListener());
                alertDialogBuilder.setCancelable(false).setPositiveButton("Ok",new SaveDialogOkListener());

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            }

        }

        /**
         * Stores the chosen spinner position as a short in
         * AudioEdit_ListActivity.selected_use_as_list and hides two icons in the selected row.
         */
        class UseAsItemSelectedListener implements AdapterView.OnItemSelectedListener {
            @Override
            public void onItemSelected(AdapterView<?> parent, @NonNull View view, int position, long id) {
                AudioEdit_ListActivity.selected_use_as_list=(short)position;
                view.findViewById(R.id.spiner_icon).setVisibility(View.GONE);
                view.findViewById(R.id.icon).setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        }

        /**
         * Validates the typed name in order: empty, then a leading dot, then an existing file
         * under "Mixed". An existing file opens an overwrite confirmation. The service starts only
         * when checkMemory reports enough space; then both this screen and the list screen finish.
         * Otherwise memoryAlert may show and the screen stays open.
         */
        class SaveDialogOkListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                songname = input.getText().toString().trim();
                // A name made only of spaces is empty after trim and is rejected here.
                if (songname.length() <= 0) {
                    Toast.makeText(AudioEdit_MixActivity.this, R.string.filename_input_alert, Toast.LENGTH_SHORT).show();
                } else if (songname.charAt(0) == '.') {
                    Toast.makeText(AudioEdit_MixActivity.this, R.string.filename_special_char_alert, Toast.LENGTH_SHORT).show();
                } else if (AudioEdit_MainActivity.cheakFileExist("Mixed", songname)) {

                    final Dialog confirmDialog = new Dialog(AudioEdit_MixActivity.this, R.style.CustomStyle);
                    confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    confirmDialog.setContentView(R.layout.alert);
                    Button no = (Button) confirmDialog.findViewById(R.id.cf_cancel);
                    Button yes = (Button) confirmDialog.findViewById(R.id.cf_ok);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming the overwrite still requires the storage check; when
                            // space is short, the confirmation dialog stays open.
                            checkMemory();
                            if(isMemoryAvailable) {
                                // Extras passed to the service: both volume strings, the path
                                // list, and the raw text of input rather than the trimmed
                                // songname. They also include the flag "mixing", the mode, and the
                                // four range bounds as Double strings such as "12345.0".
                                Intent intent = new Intent(AudioEdit_MixActivity.this, servicestart.class);
                                intent.putExtra("firstsongvolume", firstvalume);
                                intent.putExtra("secondsongvolume", secondvalume);
                                intent.putStringArrayListExtra("path", path);
                                intent.putExtra("outputpath", input.getText() + "");
                                intent.putExtra("flag", "mixing");
                                intent.putExtra("mix_according_duration",mix_according_duration);
                                intent.putExtra("start_time1",""+String.valueOf(start_time_value1));
                                intent.putExtra("start_time2",""+String.valueOf(start_time_value2));
                                intent.putExtra("end_time1",""+String.valueOf(end_time_value1));
                                intent.putExtra("end_time2",""+String.valueOf(end_time_value2));


                                startService(intent);
                                confirmDialog.dismiss();
                                dialogInterface.dismiss();
                                // Finishes the list screen as well, so the user returns past both
                                // screens once the mix starts.
                                AudioEdit_ListActivity.list_refrence.finish();
                                AudioEdit_MixActivity.this.finish();
                            }
                        }
                    });

                    // Declining the overwrite closes only the confirmation; the save dialog's own
                    // button handling has already run.
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    });

                    confirmDialog.show();

                } else {
                    // Same extras as the overwrite path above. Here the list screen is finished
                    // only when its static reference is set.
                    checkMemory();
                    if(isMemoryAvailable) {
                        Intent intent = new Intent(AudioEdit_MixActivity.this, servicestart.class);
                        intent.putExtra("firstsongvolume", firstvalume);
                        intent.putExtra("secondsongvolume", secondvalume);
                        intent.putStringArrayListExtra("path", path);
                        intent.putExtra("outputpath", input.getText() + "");
                        intent.putExtra("flag", "mixing");
                        intent.putExtra("mix_according_duration",mix_according_duration);
                        intent.putExtra("start_time1",""+String.valueOf(start_time_value1));
                        intent.putExtra("start_time2",""+String.valueOf(start_time_value2));
                        intent.putExtra("end_time1",""+String.valueOf(end_time_value1));
                        intent.putExtra("end_time2",""+String.valueOf(end_time_value2));

                        startService(intent);
                        dialogInterface.dismiss();
                        if (AudioEdit_ListActivity.list_refrence != null)
                            AudioEdit_ListActivity.list_refrence.finish();
                        AudioEdit_MixActivity.this.finish();
                    }
                }
            }

        }

        /**
         * Closes the save dialog and leaves the screen and the ranges as they were.
         */
        class DialogCancelListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(@NonNull DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();


            }
        }
    }

    /**
     * Checks that more than about 30 MB of storage is free; shows an alert otherwise.
     */
    private void checkMemory() {
        // Starts false, so a path that cannot read storage reports no space.
        isMemoryAvailable = false;
        // On KitKat and later, or when SECONDARY_STORAGE is unset, only primary external storage
        // is measured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || System.getenv("SECONDARY_STORAGE") == null) {

            try {
                StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());

                //Number of Available Blocks
                long availableBlocks = statFs.getAvailableBlocks();

                // availableBlocks is long, so the product is computed in long. For example,
                // 4096-byte blocks times 10000 free blocks is 40960000 bytes, 39 MB after integer
                // division, which passes the test below.
                long bytesAvailable = statFs.getBlockSize() * availableBlocks;
                long megAvailable = bytesAvailable / 1048576;


                // The limit is strictly above 30 MB; exactly 30 fails and shows the alert.
                if(megAvailable > 30){
                    isMemoryAvailable = true;
                } else {
                    isMemoryAvailable = false;
                    memoryAlert();
                }
            }

            catch (Exception e) {
                // A StatFs failure reports no space but shows no alert.
                isMemoryAvailable = false;
            }
        }


        else {
            // Before KitKat, the secondary storage path from the environment is checked first. If
            // it is unset, the branch above checks the primary storage.
            String sdcard = System.getenv("SECONDARY_STORAGE");
            if (sdcard != null) {
                File externalPath = new File(sdcard + "/" + "MusicEditor" + "/" + "Mixed");
                // Here the limit is 30000000 bytes, about 28.6 MiB, compared directly against the
                // free space of the SECONDARY_STORAGE directory.
                long freeSpace = new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace();
                if (freeSpace > 30000000) {
                    isMemoryAvailable = true;
                }  else {
                    // When secondary storage has too little space, this falls back to the same
                    // primary storage check as above, which shows the alert if that fails too.
                    try {
                        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());

                        //Number of Available Blocks
                        long availableBlocks = statFs.getAvailableBlocks();

                        long bytesAvailable = statFs.getBlockSize() * availableBlocks;
                        long megAvailable = bytesAvailable / 1048576;


                        if(megAvailable > 30){
                            isMemoryAvailable = true;
                        } else {
                            isMemoryAvailable = false;
                            memoryAlert();
                        }
                    }

                    catch (Exception e) {
                        isMemoryAvailable = false;
                    }
                }
            }
        }

    }

    /**
     * Clears the static context before the default back handling finishes the screen.
     */
    @Override
    public void onBackPressed() {
        mixactivity_context = null;
        super.onBackPressed();
    }

    /**
     * Pauses both players while the phone rings and resumes them when the call state is idle again.
     */
    class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing pauses playback and idle resumes it. Offhook changes nothing, so a call
            // answered after ringing keeps playback paused until the call ends and the state
            // returns to idle.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // Only one player needs to be non-null to enter; a null one is skipped. Any
                    // other failure finishes the activity.
                    if (mix_midia1 != null || mix_midia2 != null) {

                        try {
                            if (mix_midia1 != null && mix_midia1.isPlaying()) {

                                ring_flag = true;
                                mix_midia1.pause();
                            }
                            if (mix_midia2 != null && mix_midia2.isPlaying()) {
                                ring_flag = true;
                                mix_midia2.pause();
                            }

                        } catch (Exception e) {

                            AudioEdit_MixActivity.this.finish();
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    try {
                        // This case is CALL_STATE_IDLE already, so this check always holds.
                        if (state == TelephonyManager.CALL_STATE_IDLE) {
                            // Resetting the flag first means a second idle event without a new
                            // ring starts nothing.
                            if (ring_flag) {
                                ring_flag = false;
                                // Both players restart together; a null one is skipped.
                                if (mix_midia1 != null) mix_midia1.start();
                                if (mix_midia2 != null) mix_midia2.start();

                            }
                        }

                    } catch (Exception e) {

                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Only calls super, so returning from the storage settings opened by memoryAlert with request
     * code 5 triggers nothing here; the user has to tap save again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Non-cancelable dialog that either opens the internal storage settings or just closes. In
     * both cases the save that called checkMemory does not go ahead.
     */
    public void memoryAlert(){
        final Dialog settingsDialog = new Dialog(AudioEdit_MixActivity.this);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setCancelable(false);
        final LinearLayout cancel_btn,create_btn;
        settingsDialog.setContentView(R.layout.memory_alert_dialog);
        cancel_btn= (LinearLayout) settingsDialog.findViewById(R.id.cancel_memory_aleart);
        create_btn= (LinearLayout) settingsDialog.findViewById(R.id.create_space);

        create_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                // Request code 5 marks this launch; onActivityResult passes it straight to super.
                startActivityForResult(intent,5);
                settingsDialog.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsDialog.dismiss();
            }
        });

        settingsDialog.show();
    }

    /**
     * Polls playback and keeps the preview bar and its time label in step, always ending by
     * posting run 300 ms later. In "shortest" mode the bar follows the first player, and near the
     * bar's end every playing player pauses and rewinds to its range start. In "longest" mode the
     * longer selected range drives the bar. The shorter track pauses once progress passes its own
     * range length, and both players rewind near the end.
     */
    public void  seekUpdation(){


        if(mix_according_duration.equalsIgnoreCase("shortest")) {
            try {
                // Allows 500 ms of slack before the max; with a max of 20000, progress 19500
                // already counts as the end.
                if ((mixplayer_seekbar.getProgress()) >= (mixplayer_seekbar.getMax() - 500)) {
                    if (mix_midia1 != null) {

                        if (mix_midia1.isPlaying()){
                            // Rewinding on pause lets the next play start from the selected range
                            // start instead of the stopping point.
                            mix_midia1.pause();
                            mix_midia1.seekTo((int) (start_time_value1 - floor1));
                        }

                    }
                    if (mix_midia2 != null) {
                        if (mix_midia2.isPlaying()){
                            mix_midia2.pause();
                            mix_midia2.seekTo((int) (start_time_value2 - floor2));
                        }

                    }

                    mix_play_pause_btn.setBackgroundResource(R.drawable.play);
                }
                if (mix_midia1 != null) {
                    // The bar position is relative to the range start; a player at 15000 with
                    // start 10000 shows 5000.
                    mixplayer_seekbar.setProgress((int) (mix_midia1.getCurrentPosition() - start_time_value1));
                    mix_player_start_time.setText(UtilFunctions.getDuration((long) (mix_midia1.getCurrentPosition() - start_time_value1)));
                }
            }catch (Exception exp){

                exp.printStackTrace();
            }

        }
        else {
            try {
                // Example: range 1 is 10000 to 40000 (30000 ms) and range 2 is 0 to 20000. Range 1
                // is longer, so player 2 pauses once progress reaches 20000, and both rewind at
                // 29500 on a bar whose max is 30000.
                if (end_time_value1 - start_time_value1 >= (end_time_value2 - start_time_value2)) {
                    if (mix_midia2 != null) {
                        if (mix_midia2.isPlaying()) {
                            // The shorter track stops at its own length while the longer one keeps
                            // playing alone.
                            if ((mixplayer_seekbar.getProgress()) >= (end_time_value2 - start_time_value2)) {
                                mix_midia2.pause();
                            }

                        }
                    }
                    if ((mixplayer_seekbar.getProgress()) >= (mixplayer_seekbar.getMax() - 500)) {
                        if (mix_midia1 != null) {

                            if (mix_midia1.isPlaying()) {
                                mix_midia1.pause();
                                mix_midia1.seekTo((int) (start_time_value1 - floor1));
                                mix_midia2.seekTo((int) (start_time_value2 - floor2));
                            }

                        }
                        if (mix_midia2 != null) {
                            if (mix_midia2.isPlaying()) {
                                mix_midia2.pause();
                                mix_midia2.seekTo((int) (start_time_value2 - floor2));
                                mix_midia1.seekTo((int) (start_time_value1 - floor1));
                            }

                        }

                        mix_play_pause_btn.setBackgroundResource(R.drawable.play);
                    }
                    if (mix_midia1 != null) {
                        // The longer track, player 1 here, drives the bar.
                        mixplayer_seekbar.setProgress((int) (mix_midia1.getCurrentPosition() - start_time_value1));
                        mix_player_start_time.setText(UtilFunctions.getDuration((long) (mix_midia1.getCurrentPosition() - start_time_value1)));
                    }

                } else {
                    // Mirror case: the second range is longer, so player 1 stops at its range
                    // length and player 2 drives the bar.
                    if (mix_midia1 != null) {
                        if (mix_midia1.isPlaying()) {
                            if ((mixplayer_seekbar.getProgress()) >= (end_time_value1 - start_time_value1)) {
                                mix_midia1.pause();
                            }

                        }
                    }

                    if ((mixplayer_seekbar.getProgress()) >= (mixplayer_seekbar.getMax() - 500)) {
                        if (mix_midia1 != null) {

                            if (mix_midia1.isPlaying()) {
                                mix_midia1.pause();
                                mix_midia1.seekTo((int) (start_time_value1 - floor1));
                                mix_midia2.seekTo((int) (start_time_value2 - floor2));
                            }

                        }
                        if (mix_midia2 != null) {
                            if (mix_midia2.isPlaying()) {
                                mix_midia2.pause();
                                mix_midia2.seekTo((int) (start_time_value2 - floor2));
                            }

                        }

                        mix_play_pause_btn.setBackgroundResource(R.drawable.play);
                    }
                    if (mix_midia2 != null) {
                        // Progress follows player 2 relative to start_time_value2; for example,
                        // position 25000 with start 5000 shows 20000.
                        mixplayer_seekbar.setProgress((int) (mix_midia2.getCurrentPosition() - start_time_value2));
                        mix_player_start_time.setText(UtilFunctions.getDuration((long) (mix_midia2.getCurrentPosition() - start_time_value2)));
                    }


                }
            }catch (Exception exp){

                exp.printStackTrace();
            }



        }


        // Runs after every branch, including the one whose exception was caught, so the loop
        // continues until removeCallbacks runs.
        manage_mix_preview.postDelayed(run, 300);
    }

    /**
     * Inflates a range bar for the first track, sized to the screen width less 20 dp, with thumbs
     * placed as percentages of ceiling1. It assigns start_time1 and end_time1. Its listener writes
     * start_time_value1 and end_time_value1. When the callback's last argument is 2, the listener
     * also resets the preview bar and restarts preview from the new starts. index only tags the
     * bar and its delete button.
     */
    @NonNull
    public View viewCreation1(@NonNull Context context, final double leftVal, final double rightVal, final int index) {


        LayoutInflater inflater =  LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.videorange_seekbar_view, null);
        final WindowedSeekBar windowedSeekBar =(WindowedSeekBar)rowView.findViewById(R.id.windowedseekbar);
        // Example: width 1080 px at densityDpi 480 makes 20 dp equal 60 px, so the bar is 1020 px
        // wide.
        windowedSeekBar.setViewWidth(width- (int) dpToPx(mixactivity_context,20));
        windowedSeekBar.getLayoutParams().width = windowedSeekBar.getViewWidth();
        windowedSeekBar.invalidate();
        windowedSeekBar.showWholeTrack();
        // Thumb positions are percentages; leftVal 0 gives 0, and rightVal equal to ceiling1 gives
        // 100.
        windowedSeekBar.setLeftThumb(leftVal * 100 / ceiling1);
        windowedSeekBar.setRightThumb(rightVal * 100 / ceiling1);
        start_time1 = (TextView) rowView.findViewById(R.id.videorage_leftthumb_time);
        end_time1 = (TextView) rowView.findViewById(R.id.videorage_rightthumb_time);
        Button deleteButton = (Button) rowView.findViewById(R.id.btnDeleteView);
        deleteButton.setTag(index);
        windowedSeekBar.setTag(index);

        windowedSeekBar.setSeekBarChangeListener(new WindowedSeekBar.SeekBarChangeListener() {
            double span,lowval,highval;
            @Override
            public void SeekBarValueChanged(int leftThumb, int leftThumbValue, int rightThumb, int rightThumbValue, int windowLength,int sour) {
                // Maps thumb percentages to milliseconds. With ceiling1 200000 and floor1 0, each
                // step is 2000 ms, so thumbs 25 and 75 select 50000 to 150000.
                span = ceiling1 - floor1;
                lowval = floor1 + ((span / 100) * leftThumb);
                highval = floor1 + ((span / 100) * rightThumb);
                start_time_value1=lowval;
                end_time_value1=highval;

                // Both labels update on every move, whatever the last argument is.
                start_time1.setText(UtilFunctions.getDuration((int) lowval));
                end_time1.setText(UtilFunctions.getDuration((int) highval));

                // Any thumb move pauses preview; only the case where the last argument is 2 starts
                // it again.
                if (mix_midia1!= null && mix_midia1.isPlaying()) {
                    mix_midia1.pause();
                }
                if (mix_midia2!= null && mix_midia2.isPlaying()) {
                    mix_midia2.pause();
                }

                // The preview bar max becomes the shorter or the longer of the two range lengths,
                // depending on the mode. For example, ranges of 30000 and 20000 give 20000 in
                // shortest and 30000 in longest.
                if (sour == 2){
                    if(mix_according_duration.equalsIgnoreCase("shortest")) {
                        if (end_time_value1 - start_time_value1 >= (end_time_value2 - start_time_value2)) {
                            mixplayer_seekbar.setMax((int) (end_time_value2 - start_time_value2));
                            mixplayer_seekbar.setProgress(0);
                            mix_player_start_time.setText("00:00");
                            mix_player_end_time.setText(UtilFunctions.getDuration((int) (end_time_value2-start_time_value2)));
                        } else {
                            mixplayer_seekbar.setMax((int) (end_time_value1 - start_time_value1));
                            mixplayer_seekbar.setProgress(0);
                            mix_player_start_time.setText("00:00");
                            mix_player_end_time.setText(UtilFunctions.getDuration((int) (end_time_value1-start_time_value1)));
                        }

                    }else{
                        if (end_time_value1 - start_time_value1 >= (end_time_value2 - start_time_value2)) {
                            mixplayer_seekbar.setMax((int) (end_time_value1 - start_time_value1));
                            mixplayer_seekbar.setProgress(0);
                            mix_player_start_time.setText("00:00");
                            mix_player_end_time.setText(UtilFunctions.getDuration((int) (end_time_value1-start_time_value1)));
                        } else {
                            mixplayer_seekbar.setMax((int) (end_time_value2 - start_time_value2));
                            mixplayer_seekbar.setProgress(0);
                            mix_player_start_time.setText("00:00");
                            mix_player_end_time.setText(UtilFunctions.getDuration((int) (end_time_value2-start_time_value2)));
                        }
                    }

                    // Drops any pending poll. seekUpdation below posts a fresh one when preview
                    // restarts; when a range is under 1000 ms, no poll is left running.
                    manage_mix_preview.removeCallbacks(run);

                    // Seeks go to each range start, so the restart below plays from the new
                    // selection.
                    if (mix_midia1 != null) {

                            mix_midia1.seekTo((int) (start_time_value1 - floor1));
                            mix_play_pause_btn.setBackgroundResource(R.drawable.pause);

                    }
                    if (mix_midia2 != null) {

                        mix_midia2.seekTo((int) (start_time_value2 - floor2));

                    }


                    // A range under 1000 ms leaves both players paused at their new starts and
                    // only shows the toast.
                    if(end_time_value1-start_time_value1<1000) {
                        Toast toast = Toast.makeText(AudioEdit_MixActivity.this, R.string.selected_duration_very_less, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    } else if(end_time_value2-start_time_value2<1000) {
                        Toast toast = Toast.makeText(AudioEdit_MixActivity.this, R.string.selected_duration_very_less, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    } else {
                        // Both players were paused at the top of this callback, so this toggle
                        // starts each non-null player from its new range start.
                        if (mix_midia1 != null) {
                            if (mix_midia1.isPlaying())
                                mix_midia1.pause();
                            else
                                mix_midia1.start();
                        }
                        if (mix_midia2 != null) {
                            if (mix_midia2.isPlaying())
                                mix_midia2.pause();
                            else
                                mix_midia2.start();
                        }
                        seekUpdation();
                        if (mix_midia1 != null && mix_midia2 != null) {
                            if (mix_midia1.isPlaying() || mix_midia2.isPlaying())
                                mix_play_pause_btn.setBackgroundResource(R.drawable.pause);
                            else
                                mix_play_pause_btn.setBackgroundResource(R.drawable.play);
                        }
                    }
                }
            }

            @Override
            public void SeekBarStop(int i) {
            }
        });
        return rowView;
    }


    /**
     * Same as viewCreation1, for the second track. It scales by ceiling2 and floor2, assigns
     * start_time2 and end_time2, and writes start_time_value2 and end_time_value2.
     */
    @NonNull
    public View viewCreation2(@NonNull Context context, final double leftVal, final double rightVal, final int index) {


        LayoutInflater inflater =  LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.videorange_seekbar_view, null);
        final WindowedSeekBar windowedSeekBar =(WindowedSeekBar)rowView.findViewById(R.id.windowedseekbar);
        windowedSeekBar.setViewWidth(width-(int) dpToPx(mixactivity_context,20));
        windowedSeekBar.getLayoutParams().width = windowedSeekBar.getViewWidth();
        windowedSeekBar.invalidate();
        windowedSeekBar.showWholeTrack();
        windowedSeekBar.setLeftThumb(leftVal * 100 / ceiling2);
        windowedSeekBar.setRightThumb(rightVal * 100 / ceiling2);
        start_time2 = (TextView) rowView.findViewById(R.id.videorage_leftthumb_time);
        end_time2 = (TextView) rowView.findViewById(R.id.videorage_rightthumb_time);
        Button deleteButton = (Button) rowView.findViewById(R.id.btnDeleteView);
        deleteButton.setTag(index);
        windowedSeekBar.setTag(index);

        windowedSeekBar.setSeekBarChangeListener(new WindowedSeekBar.SeekBarChangeListener() {
            double span,lowval,highval;
            @Override
            public void SeekBarValueChanged(int leftThumb, int leftThumbValue, int rightThumb, int rightThumbValue, int windowLength,int sour) {
                // Example: ceiling2 60000 gives 600 ms per step, so thumbs 10 and 50 select 6000
                // to 30000.
                span = ceiling2 - floor2;
                lowval = floor2 + ((span / 100) * leftThumb);
                highval = floor2 + ((span / 100) * rightThumb);
                start_time_value2=lowval;
                end_time_value2=highval;

                start_time2.setText(UtilFunctions.getDuration((int) lowval));
                end_time2.setText(UtilFunctions.getDuration((int) highval));

                if (mix_midia1!= null && mix_midia1.isPlaying()) {
                    mix_midia1.pause();
                }
                if (mix_midia2!= null && mix_midia2.isPlaying()) {
                    mix_midia2.pause();
                }

                // Same reset, seek and restart as the first bar, with the pause icon tied to the
                // second player being present.
                if (sour == 2){

                    if(mix_according_duration.equalsIgnoreCase("shortest")) {
                        if (end_time_value1 - start_time_value1 >= (end_time_value2-start_time_value2)) {
                            mixplayer_seekbar.setMax((int) (end_time_value2 - start_time_value2));
                            mixplayer_seekbar.setProgress(0);
                            mix_player_start_time.setText("00:00");
                            mix_player_end_time.setText(UtilFunctions.getDuration((int) (end_time_value2-start_time_value2)));
                        } else {
                            mixplayer_seekbar.setMax((int) (end_time_value1-start_time_value1));
                            mixplayer_seekbar.setProgress(0);
                            mix_player_start_time.setText("00:00");
                            mix_player_end_time.setText(UtilFunctions.getDuration((int) (end_time_value1-start_time_value1)));
                        }
                    }else{
                        if (end_time_value1 - start_time_value1 >= (end_time_value2-start_time_value2)) {
                            mixplayer_seekbar.setMax((int) (end_time_value1-start_time_value1));
                            mixplayer_seekbar.setProgress(0);
                            mix_player_start_time.setText("00:00");
                            mix_player_end_time.setText(UtilFunctions.getDuration((int) (end_time_value1-start_time_value1)));
                        } else  {
                            mixplayer_seekbar.setMax((int) (end_time_value2-start_time_value2));
                            mixplayer_seekbar.setProgress(0);
                            mix_player_start_time.setText("00:00");
                            mix_player_end_time.setText(UtilFunctions.getDuration((int) (end_time_value2-start_time_value2)));
                        }
                    }


                    manage_mix_preview.removeCallbacks(run);

                    if (mix_midia2 != null) {

                        // Seeks the second player to its new range start before the first, the
                        // reverse of the first bar; both happen before playback restarts.
                        mix_midia2.seekTo((int) (start_time_value2 - floor2));

                        mix_play_pause_btn.setBackgroundResource(R.drawable.pause);
                    }

                    if (mix_midia1 != null) {

                        mix_midia1.seekTo((int) (start_time_value1 - floor1));

                    }
                    if(end_time_value1-start_time_value1<1000) {
                        Toast toast = Toast.makeText(AudioEdit_MixActivity.this, R.string.selected_duration_very_less, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    } else if(end_time_value2-start_time_value2<1000) {
                        Toast toast = Toast.makeText(AudioEdit_MixActivity.this, R.string.selected_duration_very_less, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    } else {
                        if (mix_midia1 != null) {
                            if (mix_midia1.isPlaying())
                                mix_midia1.pause();
                            else
                                mix_midia1.start();
                        }
                        if (mix_midia2 != null) {
                            if (mix_midia2.isPlaying())
                                mix_midia2.pause();
                            else
                                mix_midia2.start();
                        }
                        seekUpdation();
                        if (mix_midia1 != null && mix_midia2 != null) {
                            if (mix_midia1.isPlaying() || mix_midia2.isPlaying())
                                mix_play_pause_btn.setBackgroundResource(R.drawable.pause);
                            else
                                mix_play_pause_btn.setBackgroundResource(R.drawable.play);
                        }
                    }
                }




            }

            @Override
            public void SeekBarStop(int i) {
            }
        });
        return rowView;
    }

    /**
     * Converts dp to pixels as dp times densityDpi / 160, the baseline density; for example, 20 dp
     * at 320 dpi is 40 px.
     */
    public float dpToPx(@NonNull Context context, int dp) {
        return ((float)dp) * (((float)context.getResources().getDisplayMetrics().densityDpi) / 160.0f);
    }

    /**
     * Sets up the shortest/longest radio options that decide the mixed output length.
     */
    void controlShortestLongest(){
        mix_longest = (LinearLayout) findViewById(R.id.mix_logest_layout);
        mix_shortest = (LinearLayout) findViewById(R.id.mix_shortest_layout);
        mix_short= (ImageView) findViewById(R.id.shortest_mix);
        mix_long= (ImageView) findViewById(R.id.logest_mix);
        // check_selected_mix_duration is false on the first call, so the shortest icon starts
        // selected; the other icon keeps its layout background.
        if(check_selected_mix_duration)
            mix_long.setBackgroundResource(R.drawable.select_redio);
        else
            mix_short.setBackgroundResource(R.drawable.select_redio);

        // Choosing longest pauses both players, rewinds them to their range starts, shows the play
        // icon and rebuilds the preview bar for the new mode. The mode is set at the top of this
        // handler, so only the longest branch below runs.
        mix_longest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mix_according_duration="longest";
                mix_long.setBackgroundResource(R.drawable.select_redio);
                mix_short.setBackgroundResource(R.drawable.unselect_redio);
                check_selected_mix_duration=true;
                if (mix_midia1 != null) {

                    if (mix_midia1.isPlaying()) {
                        mix_midia1.pause();
                    }
                    // The seek runs even when the player was already paused, so the next play
                    // starts from the range start.
                    mix_midia1.seekTo((int) (start_time_value1 - floor1));

                }
                if (mix_midia2 != null) {

                    if (mix_midia2.isPlaying()) {
                        mix_midia2.pause();
                    }
                    mix_midia2.seekTo((int) (start_time_value2 - floor2));

                }
                mix_play_pause_btn.setBackgroundResource(R.drawable.play);
                if(mix_according_duration.equalsIgnoreCase("shortest")) {
                    if (end_time_value1 - start_time_value1 >= (end_time_value2-start_time_value2)) {

                        mixplayer_seekbar.setMax((int) (end_time_value2-start_time_value2));
                        mixplayer_seekbar.setProgress(0);
                        mix_player_start_time.setText("00:00");
                        mix_player_end_time.setText(UtilFunctions.getDuration((int) (end_time_value2-start_time_value2)));

                    } else {
                        mixplayer_seekbar.setMax((int) (end_time_value1-start_time_value1));
                        mixplayer_seekbar.setProgress(0);
                        mix_player_start_time.setText("00:00");
                        mix_player_end_time.setText(UtilFunctions.getDuration((int) (end_time_value1-start_time_value1)));
                    }



                }else {
                    if (end_time_value1 - start_time_value1 >= (end_time_value2-start_time_value2)) {

                        mixplayer_seekbar.setMax((int) (end_time_value1-start_time_value1));
                        mixplayer_seekbar.setProgress(0);
                        mix_player_start_time.setText("00:00");
                        mix_player_end_time.setText(UtilFunctions.getDuration((int) (end_time_value1-start_time_value1)));
                    } else {
                        mixplayer_seekbar.setMax((int) (end_time_value2-start_time_value2));
                        mixplayer_seekbar.setProgress(0);
                        mix_player_start_time.setText("00:00");
                        mix_player_end_time.setText(UtilFunctions.getDuration((int) (end_time_value2-start_time_value2)));
                    }

                }
            }
        });
        // Mirror of the longest option. Setting shortest makes the preview bar max the smaller
        // range length, for example 20000 for ranges of 30000 and 20000.
        mix_shortest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mix_according_duration="shortest";
                mix_short.setBackgroundResource(R.drawable.select_redio);
                mix_long.setBackgroundResource(R.drawable.unselect_redio);
                check_selected_mix_duration=false;

                if (mix_midia1 != null) {

                    if (mix_midia1.isPlaying()) {
                        mix_midia1.pause();
                    }
                    mix_midia1.seekTo((int) (start_time_value1 - floor1));

                }
                if (mix_midia2 != null) {

                    if (mix_midia2.isPlaying()) {
                        mix_midia2.pause();
                    }
                    mix_midia2.seekTo((int) (start_time_value2 - floor2));

                }
                mix_play_pause_btn.setBackgroundResource(R.drawable.play);
                if(mix_according_duration.equalsIgnoreCase("shortest")) {
                    if (end_time_value1 - start_time_value1 >= (end_time_value2-start_time_value2)) {

                        mixplayer_seekbar.setMax((int) (end_time_value2-start_time_value2));
                        mixplayer_seekbar.setProgress(0);
                        mix_player_start_time.setText("00:00");
                        mix_player_end_time.setText(UtilFunctions.getDuration((int) (end_time_value2-start_time_value2)));

                    } else {
                        mixplayer_seekbar.setMax((int) (end_time_value1-start_time_value1));
                        mixplayer_seekbar.setProgress(0);
                        mix_player_start_time.setText("00:00");
                        mix_player_end_time.setText(UtilFunctions.getDuration((int) (end_time_value1-start_time_value1)));
                    }



                }else {
                    if (end_time_value1 - start_time_value1 >= (end_time_value2-start_time_value2)) {

                        mixplayer_seekbar.setMax((int) (end_time_value1-start_time_value1));
                        mixplayer_seekbar.setProgress(0);
                        mix_player_start_time.setText("00:00");
                        mix_player_end_time.setText(UtilFunctions.getDuration((int) (end_time_value1-start_time_value1)));
                    } else {
                        mixplayer_seekbar.setMax((int) (end_time_value2-start_time_value2));
                        mixplayer_seekbar.setProgress(0);
                        mix_player_start_time.setText("00:00");
                        mix_player_end_time.setText(UtilFunctions.getDuration((int) (end_time_value2-start_time_value2)));
                    }

                }

            }
        });
    }

    /**
     * Stores the slider value as firstvalume for the service and applies the log curve to the
     * first player. The label shows the raw slider value rather than the gain, so 50% plays at
     * about 0.15 gain. Exceptions are swallowed.
     */
    class FirstVolumeSeekListener implements SeekBar.OnSeekBarChangeListener{

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                firstvalume = "" + progress;
                // Example: progress 90 gives 1 - ln 10 / ln 100 = 0.5.
                final float volume = (float) (1 - (Math.log(MAX_VOLUME - progress) / Math.log(MAX_VOLUME)));
                text_volume1.setText(getString(R.string.volume_text)+" : "+""+progress+"%");
                if (mix_midia1 != null)
                    mix_midia1.setVolume(volume, volume);
            } catch (Exception e){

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
     * Same as the first slider, for secondvalume and the second player.
     */
    class SecondVolumeSeekListener implements SeekBar.OnSeekBarChangeListener{

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                secondvalume = "" + progress;
                final float volume = (float) (1 - (Math.log(MAX_VOLUME - progress) / Math.log(MAX_VOLUME)));
                text_volume2.setText(getString(R.string.volume_text) + " : " + "" + progress + "%");
                if (mix_midia2 != null) {
                    mix_midia2.setVolume(volume, volume);
                }
            } catch (Exception e){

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
     * Acts only on user drags. If either player is playing, it starts the other one when the new
     * position is still inside that track's range. It then seeks both players to their range start
     * plus the progress; for example, start 5000 and progress 2000 seek to 7000.
     */
    class MixPlayerSeekListener implements SeekBar.OnSeekBarChangeListener{

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                if (mix_midia1 != null && mix_midia2 != null) {
                    if (mix_midia1.isPlaying() || mix_midia2.isPlaying()) {
                        // Example: range 1 is 8000 ms long; dragging to 9000 leaves a paused
                        // player 1 paused, since its part has already ended.
                        if (!mix_midia1.isPlaying() && mixplayer_seekbar.getProgress() < (end_time_value1 - start_time_value1)) {
                            mix_midia1.start();
                        }
                        if (!mix_midia2.isPlaying() && mixplayer_seekbar.getProgress() < (end_time_value2 - start_time_value2)) {
                            mix_midia2.start();
                        }
                    }
                }


                // Each player seeks by its own start, so the same progress lands at different
                // absolute positions in the two tracks.
                if (mix_midia1 != null) {
                    mix_midia1.seekTo((int) ((start_time_value1 ) + progress));
                }
                if (mix_midia2 != null) {
                    mix_midia2.seekTo((int) ((start_time_value2 ) + progress));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
}
