/*
 * Plays the audio file named by the "path" extra and lets the user choose one split point on a
 * second seek bar, then sends the file, that point and the full duration to the SplitProcess
 * service. A Handler reposts SeekUpdateTask every 500 ms so the playback bar and elapsed time
 * follow the MediaPlayer. The seek bars, the plus and minus steps and playPauseSong all act on one
 * shared MediaPlayer, and moving the split point pauses playback and jumps to it. A broadcast on
 * the action the receiver registers for is handled by MySplitRecever, which closes the shared
 * progress dialog, rescans both outputs and offers a way to the studio screen.
 */
package com.rensaro.mymusic.SplitAudio;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rensaro.mymusic.AudioEdit_Const;
import com.rensaro.mymusic.AudioEdit_ListActivity;
import com.rensaro.mymusic.AudioEdit_MainActivity;
import com.rensaro.mymusic.R;
import com.rensaro.mymusic.StaticVariableClass;
import com.rensaro.mymusic.Track;
import com.rensaro.mymusic.UtilFunctions;
import com.rensaro.swipetab.AudioEdit_SwapMainActivity;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.IOException;

public class AudioEdit_SpliteAudioActivity extends AppCompatActivity
{
    private Toolbar toolbar;
    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    /**
     * Built while the activity is constructed on the main thread, so the posted Runnable runs
     * there and may touch views.
     */
    private Handler handler = new Handler();
    private TextView start_duration;
    private TextView end_duration;
    private ImageView play_pause;
    private SeekBar set_splite_point_seek;
    private TextView splite_time_txt;
    private String audio_path;
    private RelativeLayout player_cont_rel;
    private ImageView albume_art_img;
    /**
     * The same instance is always posted and removed, which is what lets removeCallbacks(run) stop
     * the polling loop.
     */
    Runnable run = new SeekUpdateTask();
    private ImageView splite_done;
    /**
     * Stays null until the first Done tap that passes the split-point check.
     */
    MySplitRecever receiver;
    private AdView adView;
    private com.google.android.gms.ads.AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioedit_activity_remove_audio);

        // Both banners load only when isActive_adMob is set. The AdMob banner also needs
        // ADMOB_FETCH_IDS, while the other banner is added whenever the outer flag holds.
        if (AudioEdit_Const.isActive_adMob)
        {
            if (AudioEdit_Const.ADMOB_FETCH_IDS)
            {
                com.google.android.gms.ads.AdView ad = new com.google.android.gms.ads.AdView(getApplicationContext());
                final AdRequest request = new AdRequest.Builder().build();
                ad.setAdUnitId(AudioEdit_Const.ADMOB_BANNER_AD);
                ad.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                ad.loadAd(request);
                ((LinearLayout) this.findViewById(R.id.adView)).addView(ad);
            }

            RelativeLayout adContainer = (RelativeLayout) this.findViewById(R.id.adViewContainer);
            adView = new AdView(this, AudioEdit_Const.FB_BANNER_AD_PUB_ID, com.facebook.ads.AdSize.BANNER_320_50);
            adContainer.addView(adView);
            adView.loadAd();
        }
        play_pause=(ImageView)findViewById(R.id.play_pause);
        seekBar=(SeekBar)findViewById(R.id.player_seek);
        start_duration=(TextView)findViewById(R.id.splite_plstartime);
        end_duration=(TextView)findViewById(R.id.splite_plendtime);
        set_splite_point_seek=(SeekBar)findViewById(R.id.set_splite_durstion);
        splite_time_txt=(TextView)findViewById(R.id.splite_time_txt);
        player_cont_rel=(RelativeLayout)findViewById(R.id.player_cont_rel);
        albume_art_img=(ImageView)findViewById(R.id.albume_art_img);
        splite_done=(ImageView)findViewById(R.id.splite_done);

        // The same path feeds playback and the embedded-art lookup, and is forwarded to the
        // service as "audiopath".
        audio_path=getIntent().getStringExtra("path");

        mediaPlayer=new MediaPlayer();
        try
        {
            mediaPlayer.setDataSource(audio_path);
            // prepare() is synchronous, so getDuration() below is already valid. Both seek bars
            // use the duration in ms as their max, so a progress value equals a playback position
            // in ms.
            mediaPlayer.prepare();
            mediaPlayer.start();
            seekBar.setMax(mediaPlayer.getDuration());
            end_duration.setText(UtilFunctions.getDuration(mediaPlayer.getDuration()));
            set_splite_point_seek.setMax(mediaPlayer.getDuration());
            // The split point starts halfway, e.g. a 180000 ms track puts it at 90000 ms and shows
            // that formatted value.
            set_splite_point_seek.setProgress(mediaPlayer.getDuration()/2);
            splite_time_txt.setText(UtilFunctions.getDuration(set_splite_point_seek.getProgress()));
            seekUpdation();
        }
        catch (IOException e)
        {
            // On an IOException the seek bars keep their default max and the polling loop is never
            // started.
            e.printStackTrace();
        }
        mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener());
        if(audio_path!=null)
        {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();

            mmr.setDataSource(audio_path);// path is a file location

            // The retriever reads the picture stored inside the same file. A null result, or bytes
            // that BitmapFactory cannot decode, both fall through to the placeholder drawable.
            byte[] data = mmr.getEmbeddedPicture();
            Bitmap album_bm=null;

            if(data!=null) {
                album_bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            if(album_bm!=null)
            {
                // The background is cleared so only the decoded art shows in the view.
                albume_art_img.setBackground(null);
                albume_art_img.setImageBitmap(album_bm);
            }else
            {
                albume_art_img.setBackgroundResource(R.drawable.first_image);
            }
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle("Audio Split");
        toolbar.setNavigationOnClickListener(new ToolbarNavigationClickListener());
        splite_done.setOnClickListener(new SpliteDoneClickListener());
        set_splite_point_seek.setOnSeekBarChangeListener(new SplitPointSeekListener());
        seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener());
    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    @Override
    protected void onPause()
    {
        super.onPause();

    }

    @Override
    protected void onStop()
    {
        super.onStop();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Also when the screen goes without back or the toolbar, e.g. on rotation.
        handler.removeCallbacks(run);
        // Releases whatever player is still held when the activity is torn down.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        try
        {
            // The call sits in a try because Android throws for a receiver that was never
            // registered, as when Done never passed its check. Here that exception is only logged.
            if (receiver != null)
            {
                unregisterReceiver(receiver);
            } else {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void onBackPressed()
    {
        // super finishes the activity first, and only then is the player stopped and released and
        // the polling stopped. All of this happens on the main thread, so no posted update can run
        // in between.
        super.onBackPressed();
        try
        {
            if (mediaPlayer != null)
            {
                if (mediaPlayer.isPlaying())
                {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                } else
                {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        handler.removeCallbacks(run);
    }

    /**
     * Reads the current position, moves the playback bar and elapsed text to it, and posts itself
     * again after 500 ms. The loop keeps running while playback is paused, and stops only when the
     * position exceeds the duration or when run is removed.
     */
    public void seekUpdation()
    {
        if(mediaPlayer.getCurrentPosition()<=mediaPlayer.getDuration())
        {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(run,500);
            start_duration.setText(UtilFunctions.getDuration(mediaPlayer.getCurrentPosition()));
        }
    }
    class SeekUpdateTask implements Runnable
    {
        @Override
        public void run()
        {
            seekUpdation();
        }
    }

    public void playPauseSong(View v)
    {
        // Toggles playback. The play_button icon is shown while paused and two_lines while
        // playing. seekUpdation is called again on resume so the bar catches up at once.
        if(mediaPlayer==null)
            return;
        if(mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
            play_pause.setBackgroundResource(R.drawable.play_button);
        }else
        {
            mediaPlayer.start();
            play_pause.setBackgroundResource(R.drawable.two_lines);
            seekUpdation();
        }
    }

    class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user seek the player. The setProgress calls from seekUpdation
            // report fromUser false, so they do not feed back into seekTo.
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

    class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Rewinds to 0 and resets the bar and icon, so the next playPauseSong tap plays from
            // the start.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.seekTo(0);
            seekBar.setProgress(0);
            play_pause.setBackgroundResource(R.drawable.play_button);
        }
    }
    class SplitPointSeekListener implements SeekBar.OnSeekBarChangeListener
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A user drag pauses playback and moves the player to the chosen point. The seekBar
            // parameter shadows the field, so the setProgress below acts on the split-point bar
            // that was passed in.
            if (fromUser) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    play_pause.setBackgroundResource(R.drawable.play_button);
                }
                mediaPlayer.seekTo(progress);
                seekBar.setProgress(progress);
                splite_time_txt.setText(UtilFunctions.getDuration(progress));
                // The elapsed time is set at once instead of waiting for the next 500 ms poll.
                start_duration.setText(UtilFunctions.getDuration(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
    public void plusSpliteTime(View v)
    {
        // Steps the split point forward by 1000 ms, clamped to the duration. For example, with a
        // 200000 ms track, 199500 becomes 200500 and is clamped to 200000. A programmatic
        // setProgress reports fromUser false, so this method seeks and updates the text itself.
        int split_time=set_splite_point_seek.getProgress()+1000;
        if(split_time>=mediaPlayer.getDuration())
        {
            split_time=mediaPlayer.getDuration();
        }
        if(mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
            play_pause.setBackgroundResource(R.drawable.play_button);
        }

        set_splite_point_seek.setProgress(split_time);
        mediaPlayer.seekTo(split_time);
        splite_time_txt.setText(UtilFunctions.getDuration(split_time));
    }
    public void minusSpliteTime(View v)
    {
        // Steps back 1000 ms, clamped at 0. For example, 500 becomes -500 and is then set to 0.
        int split_time=set_splite_point_seek.getProgress()-1000;
        if(split_time<0)
        {
            split_time=0;
        }
        if(mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
            play_pause.setBackgroundResource(R.drawable.play_button);
        }

        set_splite_point_seek.setProgress(split_time);
        mediaPlayer.seekTo(split_time);
        splite_time_txt.setText(UtilFunctions.getDuration(split_time));
    }
    private class ToolbarNavigationClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            // Stops and releases the player and stops polling before finishing. Both branches do
            // the same, whatever the play state.
            try
            {
                if (mediaPlayer != null)
                {
                    if (mediaPlayer.isPlaying())
                    {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    } else
                    {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            handler.removeCallbacks(run);
            AudioEdit_SpliteAudioActivity.this.finish();
        }
    }
    class SpliteDoneClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            // Accepts only a split point more than 100 ms from both ends. For a 200000 ms track
            // that is 101 through 199899 ms; any other value just shows the toast.
            if(set_splite_point_seek.getProgress()>100&&set_splite_point_seek.getProgress()<(mediaPlayer.getDuration()-100))
            {
                // One receiver serves every Done of this screen; onDestroy unregisters it.
                if (receiver == null) {
                    receiver=new MySplitRecever();
                    registerReceiver(receiver,new IntentFilter("com.rensaro.commonbroadcast"));
                }
                if(mediaPlayer!=null)
                {
                    if(mediaPlayer.isPlaying())
                    {
                        mediaPlayer.pause();
                        play_pause.setBackgroundResource(R.drawable.play_button);
                    }
                }
                // The times travel as decimal strings in ms: start_time is the split point and
                // end_time is the full duration. The song name is read from the static
                // selected_track of the list activity, so that must be set before this screen
                // opens.
                Intent i = new Intent(AudioEdit_SpliteAudioActivity.this,SplitProcess.class);
                i.putExtra("audiopath",audio_path);
                i.putExtra("start_time",set_splite_point_seek.getProgress()+"");
                i.putExtra("end_time",mediaPlayer.getDuration()+"");
                i.putExtra("songname",AudioEdit_ListActivity.selected_track.getSongTitle());
                try
                {
                    startService(i);
                    // The dialog is kept in a shared static so that the receiver can dismiss it.
                    // It is not cancelable, so the screen stays blocked until a broadcast arrives.
                    StaticVariableClass.progressDialog=new ProgressDialog(AudioEdit_SpliteAudioActivity.this);
                    StaticVariableClass.progressDialog.show();
                    StaticVariableClass.progressDialog.setCancelable(false);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }else
            {
                Toast.makeText(AudioEdit_SpliteAudioActivity.this,"Splite time should be Greater than zero and less than Audio duration.",Toast.LENGTH_LONG).show();
            }
        }
    }
    private class MySplitRecever extends BroadcastReceiver
    {
        /**
         * count goes from 0 to 1 on the first broadcast, so this receiver instance acts only once
         * in its lifetime.
         */
        public int count=0;
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(count==0)
            {
                count++;
                String flag = intent.getStringExtra("flag");
                String status = intent.getStringExtra("status");
                String output1 = intent.getStringExtra("output1");
                String output2 = intent.getStringExtra("output2");

                // A status other than "success" (compared ignoring case) closes the dialog and
                // shows the error string. A success whose flag is not "splite" takes no action
                // here.
                if (!status.equalsIgnoreCase("success"))
                {
                    StaticVariableClass.progressDialog.dismiss();
                    Toast.makeText(context,context.getString(R.string.ffmpeg_error_msg),Toast.LENGTH_LONG).show();
                } else if (flag.equalsIgnoreCase("splite"))
                {
                    try
                    {
                        if (StaticVariableClass.progressDialog != null)
                        {
                            StaticVariableClass.progressDialog.dismiss();
                        }
                        // The dialog is built with the receiver's context.
                        createAlertDialog(context);
                        // Both output paths are scanned, and the shared track list is then
                        // reloaded through the main activity's static context.
                        StaticVariableClass.scanMediaCard(output1);
                        StaticVariableClass.scanMediaCard(output2);
                        StaticVariableClass.origanal_data_main= Track.getItems(AudioEdit_MainActivity.context);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

            }
        }
    }
    void createAlertDialog(Context this_activity)
    {
        // Not cancelable, so the user must pick either the studio button or cancel.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this_activity);
        alertDialog.setTitle("MusicEditor");
        alertDialog.setMessage("Your audio splitted into two parts.Please check in My Studio.");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.main_activity_studio_button, new SplitDoneDialogListener());
        alertDialog.setNegativeButton("cancel", new CancelDialogListener());
        alertDialog.show();
    }
    class SplitDoneDialogListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog,int which)
        {
            // The tab value is stored in the shared static before the studio screen is started.
            // The list activity is finished too when its static reference is set.
            StaticVariableClass.STUDIO_TAB_POSION=7;
            startActivity(new Intent(AudioEdit_SpliteAudioActivity.this,AudioEdit_SwapMainActivity.class));
            AudioEdit_SpliteAudioActivity.this.finish();
            if(AudioEdit_ListActivity.list_refrence!=null)
                AudioEdit_ListActivity.list_refrence.finish();
            // The player is released after finish() is called, because finishing does not destroy
            // the activity right away. Releasing here stops playback at once.
            try
            {
                if (mediaPlayer != null)
                {
                    if (mediaPlayer.isPlaying())
                    {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    } else
                    {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                }
                handler.removeCallbacks(run);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    class CancelDialogListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog,int which)
        {
            // Only closes the dialog, leaving the user on this screen with the player still
            // loaded.
            dialog.dismiss();
        }
    }
}
