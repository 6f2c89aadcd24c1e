/*
 * Runs as a foreground service that takes one audio-editing request, picks the job from the "flag"
 * extra, builds an output path under a MusicEditor folder on external storage and passes the work
 * to a separate worker service while opening a progress screen. Each job then gets a monitor
 * thread that keeps reading a shared hidden progress text file, stores the newest out_time_ms
 * value in the static outTimeMs for progresscal, and empties the file after each read. Completion
 * and cancellation are signalled through the integer flag held by Settings. A value of 2 triggers
 * media scanning, a reload of the track list and stopSelf. A value of 3 kills the worker's
 * process, found by a substring of its process name, and then sets 2 so the completion path runs
 * on the next pass. The static extension field must be set before most path builders run, because
 * they append it to the file name.
 */
package com.elvania.ffmpeg;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.rensaro.mymusic.AudioEdit_MainActivity;
import com.rensaro.mymusic.AudioEdit_MergeActivity;
import com.rensaro.mymusic.OmitAudio.OmitProcess;
import com.rensaro.mymusic.R;
import com.rensaro.mymusic.StaticVariableClass;
import com.rensaro.mymusic.Track;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

public class servicestart extends Service {
    private String CHANNEL_ID;
    /**
     * Built in onCreate; used as the foreground notification only below API 26, where
     * startForeground is called with ID 200.
     */
    Notification myNotification;
    NotificationManager notificationManager;
    String song_url;
    String songname;
    /**
     * Process ID of the running worker, found by whichever monitor thread is active and passed to
     * killProcess on completion or cancel; all monitors share it.
     */
    int id;
    /**
     * For omit, a raw millisecond count such as "125000"; for trim, the segment length from
     * getTimeFormate, such as "00:01:00.500".
     */
    @Nullable
    String endt;
    /**
     * Start point in the same two forms: raw milliseconds for omit, getTimeFormate text for trim.
     */
    @Nullable
    String startt;
    /**
     * Parsed end time in milliseconds; the trim branch overwrites it with end minus start, so
     * afterwards it holds the segment length.
     */
    long endtime;
    long starttime;
    /**
     * Static and read by every path builder that appends it to the file name, so onStartCommand
     * assigns it before calling getOmitAudioPath, getAudioPath, getMixedPath, getMergeAudioPath or
     * getConvertFormatePath; the cancel paths reset it to "mp3".
     */
    @Nullable
    static String extension = "mp3";
    int mStartMode;
    @Nullable
    String outputpath;
    /**
     * Number of passes the active monitor has made; the worker pid lookup starts only on the
     * second pass, and completion or cancel resets it to 0.
     */
    int counter = 0;
    /**
     * Set only by the merge branch and forwarded to the merge worker under the same extra name.
     */
    String filepath = "";

    /**
     * Cleared at each start command and set by readFile once the last line it read contains
     * "progress=end".
     */
    public static boolean flag_complete;
    /**
     * Holds the success flag that drives the monitors: 2 means done and 3 means cancel requested.
     * onStartCommand writes 23 and then 1, and the completion path restores 1.
     */
    Settings settings;
    /**
     * Last out_time_ms value parsed by readFile and returned by Progressing; reset to "00" on each
     * start command so progresscal begins from 0 and not from the previous job's value.
     */
    static String outTimeMs = "00";
    /**
     * Input paths for the mixing job, taken from the "path" extra.
     */
    List<String> list;
    String firstsongvolume;
    String secondsongvolume;
    String audiopath;
    String imageurl;
    String title;
    String artistname;
    String albumname;
    String genere;
    String tracknumber;
    String disknumber;
    String year;
    /**
     * Job selector from the "flag" extra: omit, trim, merge, changemetadata, convertformate,
     * mixing or dmerge; any other value starts no worker and no monitor.
     */
    String flag = "";
    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        super.onCreate();

        // Tapping the notification opens the progress screen; this PendingIntent is attached only
        // to myNotification, not to the API 26+ notification.
        Intent intent = new Intent(this, AudioEdit_ProgressShowActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 5000000);

        // setColor is applied only from API 21 up; apart from that, the two builders are
        // identical.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            myNotification = new NotificationCompat.Builder(this)
                    .setContentTitle("Audio Editor")
                    .setContentText(getString(R.string.audio_genration_text))
                    .setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pIntent)
                    .setColor(getResources().getColor(R.color.black_color))
                    .setSmallIcon(R.drawable.ic_launcher)

                    .build();
        }else{
            myNotification = new NotificationCompat.Builder(this)
                    .setContentTitle("Audio Editor")
                    .setContentText(getString(R.string.audio_genration_text))
                    .setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pIntent)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .build();
        }

        // From API 26 a foreground notification needs a channel, so that case goes through
        // startMyOwnForeground; earlier versions post myNotification directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(200, myNotification);
        }

    }

    /**
     * Registers the notification channel and puts the service in the foreground with a separate
     * ongoing notification under ID 2. Creating a channel whose ID already exists does not fail,
     * so this can run on every onCreate.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground() {

        String NOTIFICATION_CHANNEL_ID = "com.rensaro.mymusic";
        String channelName = "Audio Editor";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("App is running in background")
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(2, notification);

    }
    @NonNull
    List<Track> tempp=new ArrayList<Track>();

    /**
     * Handles one request. It resets progress state, makes sure the progress file and MusicEditor
     * folder exist, then runs at most one branch chosen by the "flag" extra. Each branch reads its
     * extras, sets extension when the output name needs it, builds outputpath and calls a launcher
     * that starts the worker service, the progress screen and a monitor thread. The "flag" extra
     * must be present, since equals is called on it directly.
     */
    @Override
    public int onStartCommand( @NonNull Intent intent, int flags, int startId) {
        // Resets shared static state before the new job, so flag_complete and outTimeMs do not
        // carry the previous job's values into readFile and progresscal.
        flag_complete=false;
        settings= Settings.getSettings(this);
        // 23 is written before the job starts and 1 after it; the monitors react only to 2 and 3,
        // so both values count as still running.
        settings.SetSuccessFlagVideo(23);
        outTimeMs="00";
        // createfile only makes the progress file when it is absent; if it throws,
        // CreateAudioDirectory is skipped, though getAudioProgressfromTextFile has already created
        // the folder by then.
        try {
            createfile();
            CreateAudioDirectory();

        } catch (IOException e) {
            e.printStackTrace();
        }


        flag = intent.getStringExtra("flag");
        if(flag.equals("omit")){
            song_url = intent.getStringExtra("audioUrl");
            songname = intent.getStringExtra("song_name");
            // Times may arrive as whole or decimal strings; a decimal such as "65000.7" fails
            // parseLong, is parsed as a double and cast, which truncates it to 65000.
            try{
                starttime = Long.parseLong(intent.getStringExtra("startTime"));
            }catch (NumberFormatException n){
                starttime=(long)Double.parseDouble(intent.getStringExtra("startTime"));
            }
            try{
                endtime = Long.parseLong(intent.getStringExtra("endTime"));
            }catch (NumberFormatException n){
                endtime=(long)Double.parseDouble(intent.getStringExtra("endTime"));
            }
            // Omit passes raw milliseconds as text, so starttime 65000 becomes "65000", unlike the
            // formatted strings of the trim branch.
            startt = ""+starttime;
            endt = ""+endtime;
            // Takes the text after the last dot, so "/music/clip.3gpp" gives "3gpp"; a path
            // without a dot makes lastIndexOf return -1, and the whole trimmed path becomes the
            // extension.
            extension=song_url.trim().substring(song_url.trim().lastIndexOf(".")+1,song_url.trim().length());
            // The "3gpp" suffix is stored as "3gp", so the output file name uses that form.
            if(extension.equals("3gpp")){
                extension=null;
                extension="3gp";
            }
            // Must follow the extension assignment, because getOmitAudioPath appends the static
            // extension to the name.
            outputpath = getOmitAudioPath(songname);
            startOmiting(startt,endt,song_url,songname);
        }else if(flag.equals("trim")){
            song_url = intent.getStringExtra("audioUrl");
            songname = intent.getStringExtra("song_name");
            try{
                starttime = Long.parseLong(intent.getStringExtra("startTime"));
            }catch (NumberFormatException n){
                starttime=(long)Double.parseDouble(intent.getStringExtra("startTime"));
            }
            try{
                endtime = Long.parseLong(intent.getStringExtra("endTime"));
            }catch (NumberFormatException n){
                endtime=(long)Double.parseDouble(intent.getStringExtra("endTime"));
            }

            // Trim sends a start point and a length. With start 65000 and end 125500, endtime
            // becomes 60500, formatted as "00:01:00.500" beside a start of "00:01:05.000".
            endtime = endtime - starttime;
            startt = getTimeFormate(starttime);
            endt = getTimeFormate(endtime);
            extension=song_url.trim().substring(song_url.trim().lastIndexOf(".")+1,song_url.trim().length());
            if(extension.equals("3gpp")){
                extension=null;
                extension="3gp";
            }
            // The output goes to the Trimmed folder and keeps the source file's extension.
            outputpath = getAudioPath(songname);
            startTriming(startt,endt,song_url,songname);
        }else if(flag.equals("merge")){
            songname=intent.getStringExtra("song_name");
            filepath=intent.getStringExtra("filepath");
            // Merge takes its output extension from the "mext" extra, not from a source path.
            extension=intent.getStringExtra("mext");
            if(extension.equals("3gpp")){
                extension=null;
                extension="3gp";
            }
            // Built after extension is set, for the same reason as in the omit branch.
            outputpath=getMergeAudioPath(songname);
            ArrayList<String> data = intent.getStringArrayListExtra("audiolist");
            mergeAudioFile(filepath,songname,data);

        }else if(flag.equals("changemetadata")){
            // Any exception while reading these extras is printed and swallowed, and fields
            // assigned after the failing line keep the values they held before. extension is set
            // to "mp3" first, so it still has a value if audiopath is missing.
            try{
                albumname=intent.getStringExtra("albumname");
                title=intent.getStringExtra("title");
                artistname=intent.getStringExtra("artistname");
                audiopath=intent.getStringExtra("audiopath");
                extension="mp3";
                extension=audiopath.trim().substring(audiopath.trim().lastIndexOf(".")+1,audiopath.trim().length());
                outputpath=getConvertFormatePath(title);
                imageurl=intent.getStringExtra("imageurl");
                genere=intent.getStringExtra("genere");
                year=intent.getStringExtra("year");
                tracknumber=intent.getStringExtra("track");
                disknumber=intent.getStringExtra("disk");

            }catch (Exception e){
                e.printStackTrace();
            }
            // The metadata worker is started only when both extension and imageurl are non-null;
            // otherwise this branch starts nothing and no monitor runs.
            if(extension!=null) {
                if (imageurl != null) {
                    changeMetadata(audiopath, imageurl, title, artistname, albumname, outputpath,genere,intent.getStringExtra("composer"),year,tracknumber,disknumber);
                }
            }
        } else if(flag.equals("convertformate")){
            // Format conversion names its output with the "formate" extra through
            // getConvertedPath, which does not read the static extension.
            audiopath=intent.getStringExtra("audiopath");
            String formate=intent.getStringExtra("formate");
            title=intent.getStringExtra("title");
            outputpath=getConvertedPath(title,formate);
            convertFormate(audiopath,outputpath,title);
        }else if(flag.equals("mixing")){
            // Mixed output is always an mp3, set before getMixedPath builds this.outputpath.
            extension="mp3";
           list = intent.getStringArrayListExtra("path");
            firstsongvolume=intent.getStringExtra("firstsongvolume");
            secondsongvolume=intent.getStringExtra("secondsongvolume");
            // This local shadows the field and keeps the raw "outputpath" extra, which MixAudio
            // forwards as the song title, while this.outputpath holds the full file path in the
            // Mixed folder.
            String outputpath=intent.getStringExtra("outputpath");
            String duration=intent.getStringExtra("mix_according_duration");
            String start1=intent.getStringExtra("start_time1");
            String start2=intent.getStringExtra("start_time2");
            String end1=intent.getStringExtra("end_time1");
            String end2=intent.getStringExtra("end_time2");
            this.outputpath=getMixedPath(intent.getStringExtra("outputpath"));
            MixAudio(list,firstsongvolume,secondsongvolume,this.outputpath,outputpath,duration,start1,start2,end1,end2);

        }else if(flag.equals("dmerge")){
            // A merge of files with different codecs always produces an mp3 in the Merged folder.
            // As in mixing, the raw "outputpath" extra becomes the title and this.outputpath the
            // full path.
            ArrayList<String> data = intent.getStringArrayListExtra("audiolist");
            extension="mp3";
            String transition =intent.getStringExtra("transition");
            this.outputpath=getMergeAudioPath(intent.getStringExtra("outputpath"));
            String outputpath=intent.getStringExtra("outputpath");
            startDefMerge(data,transition,outputpath);
        }

        // Runs right after the launcher returns, while the monitor thread is already polling; 1 is
        // not one of the values the monitors act on.
        settings.SetSuccessFlagVideo(1);
        // START_NOT_STICKY tells the system not to recreate the service after it is killed, unless
        // new start requests are pending.
        return Service.START_NOT_STICKY;

    }

    /**
     * Starts the format conversion worker with the source path, title and output path, opens the
     * progress screen, publishes the input and output paths in MyResources and starts
     * ConvertFormateMonitor. The progress activity needs FLAG_ACTIVITY_NEW_TASK because a service
     * context has no task to place it in.
     */
    public void convertFormate(String inputPath,String outputpath,String title){
        Intent intent = new Intent(this, convertAudioFormat.class);
        intent.putExtra("audiopath",inputPath);
        intent.putExtra("song_title",title);
        intent.putExtra("outputpath",outputpath);

        startService(intent);
        Intent screen_intent = new Intent(this, AudioEdit_ProgressShowActivity.class);
        screen_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(screen_intent);
        MyResources.strVidPath = inputPath;
        MyResources.strname = this.outputpath;


        new Thread(new ConvertFormateMonitor()).start();

    }


    /**
     * Forwards the mixing request to the MixAudioWithVolume worker. outputpath is the full
     * destination file and path is the raw name sent as "song_title". The time extras are joined
     * with "", so a null becomes the text "null".
     */
    public void MixAudio(List<String> list, String firtsongvolume, String secondsongvolume, String outputpath,String path,String duration,String start_time1,String start_time2,String end_time1,String end_time2)
    {
        Intent intent = new Intent(this, MixAudioWithVolume.class);
        intent.putExtra("firstsongvolume",firtsongvolume);
        intent.putExtra("secondsongvolume",secondsongvolume);
        intent.putExtra("song_title",path);
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException here.
        intent.putStringArrayListExtra("path",(ArrayList<String>)list);
        intent.putExtra("outputpath",outputpath);
        intent.putExtra("mix_according_duration",duration);
        intent.putExtra("start_time1",start_time1+"");
        intent.putExtra("start_time2",start_time2+"");
        intent.putExtra("end_time1",end_time1+"");
        intent.putExtra("end_time2",end_time2+"");
        startService(intent);
        Intent screen_intent = new Intent(this, AudioEdit_ProgressShowActivity.class);
        screen_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(screen_intent);
        MyResources.strVidPath = audiopath;
        MyResources.strname = this.outputpath;
        new Thread(new MixAudioMonitor()).start();

    }

    /**
     * Sends the same-codec merge job to mergeAudiosamecodec. The destination goes in the
     * "audiopath" extra and comes from the field outputpath, which onStartCommand has already
     * built. It then shows progress and starts MergeMonitor.
     */
    public void mergeAudioFile(String filepath,String songname,ArrayList<String> data){
        Intent intent = new Intent(this,mergeAudiosamecodec.class);
        intent.putExtra("filepath",filepath);
        intent.putExtra("audiopath",outputpath);
        intent.putExtra("song_title",songname);
        intent.putStringArrayListExtra("audiolist",data);

        startService(intent);
        Intent screen_intent = new Intent(this, AudioEdit_ProgressShowActivity.class);
        screen_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(screen_intent);
        MyResources.strVidPath = audiopath;
        MyResources.strname = outputpath;


        new Thread(new MergeMonitor()).start();
    }
    /**
     * Passes every tag value and the cover image reference to the ChangeAudioMetaData worker,
     * under the same extra names that onStartCommand read them from, then shows progress and
     * starts MetadataMonitor.
     */
    public void changeMetadata(String audiopath, String imageurl, String title, String artistname, String albumname, String outputpath, String genere,String composer,String year,String tracknumber,String diskNumber){
        Intent intent = new Intent(this,ChangeAudioMetaData.class);
        intent.putExtra("albumname",albumname);
        intent.putExtra("title",title);
        intent.putExtra("artistname",artistname);
        intent.putExtra("genere", genere);
        intent.putExtra("composer", composer);
        intent.putExtra("year", year);
        intent.putExtra("track", tracknumber);
        intent.putExtra("disk",diskNumber);
        intent.putExtra("audiopath", audiopath);
        intent.putExtra("imageurl",imageurl);
        intent.putExtra("outputpath",outputpath);
        startService(intent);
        Intent screen_intent = new Intent(this, AudioEdit_ProgressShowActivity.class);
        screen_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(screen_intent);
        MyResources.strVidPath = this.audiopath;
        MyResources.strname = this.outputpath;




        new Thread(new MetadataMonitor()).start();
    }

    /**
     * Starts the OmitProcess worker. The extras are read from the fields startt, endt and
     * song_url, which onStartCommand set to the same values it passes as arguments; the
     * destination goes in the "outputpath" extra.
     */
    public void startOmiting(String startt, String endt, String path, String song_name) {
        Intent intent = new Intent(this,OmitProcess.class);
        intent.putExtra("mintime",this.startt);
        intent.putExtra("maxtime",this.endt);
        // Joining with "" turns a null song_url into the text "null".
        intent.putExtra("audiopath",""+this.song_url);
        intent.putExtra("outputpath",outputpath);
        intent.putExtra("song_name",song_name);

        startService(intent);
        Intent screen_intent = new Intent(this, AudioEdit_ProgressShowActivity.class);
        screen_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(screen_intent);
        MyResources.strVidPath = audiopath;
        MyResources.strname = outputpath;



        new Thread(new OmitMonitor()).start();
    }

    /**
     * Starts the TrimSegments worker in the same way as startOmiting, except that the destination
     * path goes in the "audioname" extra and the times are getTimeFormate strings (start point and
     * length), not raw milliseconds.
     */
    public void startTriming(String startt, String endt, String path, String song_name) {
        Intent intent = new Intent(this,TrimSegments.class);
        intent.putExtra("mintime",this.startt);
        intent.putExtra("maxtime",this.endt);
        intent.putExtra("audiopath",""+this.song_url);
        intent.putExtra("audioname",outputpath);
        intent.putExtra("song_name",song_name);

        startService(intent);
        Intent screen_intent = new Intent(this, AudioEdit_ProgressShowActivity.class);
        screen_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(screen_intent);
        MyResources.strVidPath = audiopath;
        MyResources.strname = outputpath;




        new Thread(new TrimMonitor()).start();
    }

    /**
     * Starts MergeAudioWithDiffrentCodec with the input list, the transition value and the
     * destination from the outputpath field; song_name is the raw name sent as "title". The list
     * must be an ArrayList for the cast to succeed.
     */
    public void startDefMerge(List<String> data,String trans_data,String song_name)
    {
        Intent intent = new Intent(this,MergeAudioWithDiffrentCodec.class);
        intent.putStringArrayListExtra("audiolist",(ArrayList<String>)data);
        intent.putExtra("transition",trans_data);
        intent.putExtra("outputpath",outputpath);
        intent.putExtra("title",song_name);
        startService(intent);
        Intent screen_intent = new Intent(this, AudioEdit_ProgressShowActivity.class);
        screen_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(screen_intent);
        MyResources.strVidPath = audiopath;
        MyResources.strname = outputpath;




        new Thread(new DefMergeMonitor()).start();

    }


    // Polls the progress file; on completion (flag 2) scans the output, on cancel (flag 3) kills the worker process.
    class   OmitMonitor implements Runnable {

        @Override
        public void run() {

            // Loops until the completion branch breaks out. The cancel branch does not break; it
            // sets the flag to 2 so that the next pass finishes through the completion branch.
            while (true) {

                try {
                    // Each pass folds any new progress lines into outTimeMs and empties the file;
                    // a failed read is ignored and tried again on the next pass.
                    readFile(getAudioProgressfromTextFile());

                } catch (Exception e) {
                }

                if (settings.getSuccessFlagVideo() == 2) {

                    // id is the pid found by the lookup below; killing it ends the worker process
                    // before the output is scanned.
                    android.os.Process.killProcess(id);
                    counter = 0;
                    try {
                        scanMediaCard(outputpath);
                        // Reloads the shared track list so the new file appears; scan and reload
                        // errors are ignored, so cleanup still runs.
                        StaticVariableClass.origanal_data_main = Track.getItems(AudioEdit_MainActivity.context);
                    } catch (Exception e) {}
                    // Empties the progress file and resets the progress bar value and the flag, so
                    // the next job starts from a clean state.
                    freeFile();
                    AudioEdit_ProgressShowActivity.mProgressStatus=0;
                    settings.SetSuccessFlagVideo(1);
                    outputpath=null;
                    stopSelf();
                    break;
                }
                try {
                    counter++;

                    // The pid lookup starts on the second pass. Running services are scanned for a
                    // process name containing "audio_omit_process", and if several match, the last
                    // one wins.
                    if (counter > 1) {
                        ActivityManager am = (ActivityManager) servicestart.this.getSystemService(Activity.ACTIVITY_SERVICE);

                        // getRunningServices returns at most the requested 1000 entries.
                        List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(1000);


                        for (int i = 0; i < rs.size(); i++) {

                            if (rs.get(i).process.contains(
                                    "audio_omit_process"))
                            {
                                id = rs.get(i).pid;
                            }
                        }}
                    // Waits 100 ms between passes.
                    Thread.sleep(100);
                    if (settings.getSuccessFlagVideo() == 3) {

                        // Cancel kills the worker, resets extension for the next job and sets the
                        // flag to 2, so the following pass runs the completion branch and breaks.
                        android.os.Process.killProcess(id);
                        counter = 0;

                        extension="mp3";
                        settings.SetSuccessFlagVideo(2);

                        // The progress screen is closed through its static context, which must be
                        // an Activity; a null or non-Activity context throws here, and the catch
                        // below ignores it.
                        Activity a = (Activity) AudioEdit_ProgressShowActivity.context;
                        a.finish();
                        stopSelf();
                    }


                } catch (Exception e) {
                }


            }

        }
    }
    /**
     * Same polling loop as OmitMonitor, for format conversion. It matches worker processes whose
     * name contains "service4", sleeps 700 ms per pass, and on completion runs the media scan four
     * times before reloading the track list once.
     */
    class ConvertFormateMonitor implements Runnable {

        @Override
        public void run() {

            while (true) {

                try {
                    readFile(getAudioProgressfromTextFile());

                } catch (Exception e) {
                }

                if (settings.getSuccessFlagVideo() == 2) {

                    android.os.Process.killProcess(id);
                    counter = 0;
                    // Each scanFile call is queued on its own, so this loop issues four scan
                    // requests for the same path.
                    for(int i=0;i<4;i++){
                        try {
                            scanMediaCard(outputpath);
                        } catch (Exception e) {
                        }
                    }
                    StaticVariableClass.origanal_data_main = Track.getItems(AudioEdit_MainActivity.context);
                    freeFile();
                    AudioEdit_ProgressShowActivity.mProgressStatus=0;
                    settings.SetSuccessFlagVideo(1);
                    outputpath=null;
                    stopSelf();
                    break;
                }
                try {
                    counter++;

                    if (counter > 1) {
                        ActivityManager am = (ActivityManager) servicestart.this.getSystemService(Activity.ACTIVITY_SERVICE);

                        List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(1000);


                        for (int i = 0; i < rs.size(); i++) {

                            if (rs.get(i).process.contains(
                                    "service4"))
                            {
                                id = rs.get(i).pid;

                            }
                        }}
                    Thread.sleep(700);
                    if (settings.getSuccessFlagVideo() == 3) {

                        android.os.Process.killProcess(id);
                        counter = 0;

                        extension="mp3";
                        // As in the other monitors, setting 2 after a cancel lets the next pass
                        // run the cleanup and leave the loop.
                        settings.SetSuccessFlagVideo(2);

                        Activity a = (Activity) AudioEdit_ProgressShowActivity.context;
                        a.finish();
                        stopSelf();
                    }


                } catch (Exception e) {
                }


            }

        }
    }
    /**
     * Polling loop for the mixing job. It matches process names containing "service5", sleeps 700
     * ms per pass, and scans the mixed file twice on completion before reloading the track list.
     */
    class MixAudioMonitor implements Runnable {

        @Override
        public void run() {

            while (true) {

                try {
                    readFile(getAudioProgressfromTextFile());

                } catch (Exception e) {
                }

                if (settings.getSuccessFlagVideo() == 2) {

                    android.os.Process.killProcess(id);
                    counter = 0;
                    for(int i=0;i<2;i++){
                        try {
                            scanMediaCard(outputpath);
                        } catch (Exception e) {
                        }
                    }
                    StaticVariableClass.origanal_data_main = Track.getItems(AudioEdit_MainActivity.context);
                    freeFile();
                    AudioEdit_ProgressShowActivity.mProgressStatus=0;
                    settings.SetSuccessFlagVideo(1);
                    outputpath=null;
                    stopSelf();
                    break;
                }
                try {
                    counter++;
                    if (counter > 1) {
                        ActivityManager am = (ActivityManager) servicestart.this.getSystemService(Activity.ACTIVITY_SERVICE);

                        List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(1000);


                        for (int i = 0; i < rs.size(); i++) {

                            if (rs.get(i).process.contains(
                                    "service5"))
                            {
                                id = rs.get(i).pid;

                            }
                        }}
                    Thread.sleep(700);
                    if (settings.getSuccessFlagVideo() == 3) {

                        android.os.Process.killProcess(id);
                        counter = 0;

                        extension="mp3";
                        settings.SetSuccessFlagVideo(2);

                        Activity a = (Activity) AudioEdit_ProgressShowActivity.context;
                        a.finish();
                        stopSelf();
                    }


                } catch (Exception e) {
                }


            }

        }
    }


    /**
     * Polling loop for trimming. It matches "service1", sleeps 100 ms per pass, and on completion
     * scans the output once and reloads the track list inside a single try, so any exception from
     * either is ignored.
     */
    class TrimMonitor implements Runnable {

        @Override
        public void run() {

            while (true) {

                try {
                    readFile(getAudioProgressfromTextFile());

                } catch (Exception e) {
                }

                if (settings.getSuccessFlagVideo() == 2) {

                    android.os.Process.killProcess(id);
                    counter = 0;
                    try {
                        scanMediaCard(outputpath);
                        StaticVariableClass.origanal_data_main = Track.getItems(AudioEdit_MainActivity.context);
                    } catch (Exception e) {
                    }
                    freeFile();
                    AudioEdit_ProgressShowActivity.mProgressStatus=0;
                    settings.SetSuccessFlagVideo(1);
                    outputpath=null;
                    stopSelf();
                    break;
                }
                try {
                    counter++;

                    if (counter > 1) {
                        ActivityManager am = (ActivityManager) servicestart.this.getSystemService(Activity.ACTIVITY_SERVICE);

                        List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(1000);


                        for (int i = 0; i < rs.size(); i++) {

                            if (rs.get(i).process.contains(
                                    "service1"))
                            {
                                id = rs.get(i).pid;

                            }
                        }}
                    Thread.sleep(100);
                    if (settings.getSuccessFlagVideo() == 3) {

                        android.os.Process.killProcess(id);
                        counter = 0;

                        extension="mp3";
                        settings.SetSuccessFlagVideo(2);

                        Activity a = (Activity) AudioEdit_ProgressShowActivity.context;
                        a.finish();
                        stopSelf();
                    }


                } catch (Exception e) {
                }


            }

        }
    }
    /**
     * Polling loop for video-to-audio extraction. It matches process names containing
     * "video_to_mp3_process", sleeps 700 ms per pass and scans the output twice on completion.
     */
    class VideoToMp3Monitor implements Runnable {

        @Override
        public void run() {

            while (true) {

                try {
                    readFile(getAudioProgressfromTextFile());

                } catch (Exception e) {
                }

                if (settings.getSuccessFlagVideo() == 2) {

                    android.os.Process.killProcess(id);
                    counter = 0;
                    for(int i=0;i<2;i++){
                        try {
                            scanMediaCard(outputpath);
                        } catch (Exception e) {
                        }
                    }
                    StaticVariableClass.origanal_data_main = Track.getItems(AudioEdit_MainActivity.context);
                    freeFile();
                    AudioEdit_ProgressShowActivity.mProgressStatus=0;
                    settings.SetSuccessFlagVideo(1);
                    outputpath=null;
                    stopSelf();
                    break;
                }
                try {
                    counter++;

                    if (counter > 1) {
                        ActivityManager am = (ActivityManager) servicestart.this.getSystemService(Activity.ACTIVITY_SERVICE);

                        List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(1000);


                        for (int i = 0; i < rs.size(); i++) {

                            if (rs.get(i).process.contains(
                                    "video_to_mp3_process"))
                            {
                                id = rs.get(i).pid;

                            }
                        }}
                    Thread.sleep(700);
                    if (settings.getSuccessFlagVideo() == 3) {

                        android.os.Process.killProcess(id);
                        counter = 0;

                        extension="mp3";
                        settings.SetSuccessFlagVideo(2);

                        Activity a = (Activity) AudioEdit_ProgressShowActivity.context;
                        a.finish();
                        stopSelf();
                    }


                } catch (Exception e) {
                }


            }

        }
    }

    /**
     * Polling loop for metadata changes. It matches "service3" and sleeps 100 ms per pass. On
     * completion it scans and reloads the track list four times inside the try, then reloads once
     * more outside it.
     */
    class MetadataMonitor implements Runnable {

        @Override
        public void run() {

            while (true) {

                try {
                    readFile(getAudioProgressfromTextFile());

                } catch (Exception e) {
                }

                if (settings.getSuccessFlagVideo() == 2) {

                    android.os.Process.killProcess(id);
                    counter = 0;
                    for(int i=0;i<4;i++){
                        try {
                            scanMediaCard(outputpath);
                            StaticVariableClass.origanal_data_main = Track.getItems(AudioEdit_MainActivity.context);
                        } catch (Exception e) {}
                    }
                    StaticVariableClass.origanal_data_main = Track.getItems(AudioEdit_MainActivity.context);
                    freeFile();
                    AudioEdit_ProgressShowActivity.mProgressStatus=0;
                    settings.SetSuccessFlagVideo(1);
                    outputpath=null;
                    stopSelf();
                    break;
                }
                try {
                    counter++;

                    if (counter > 1) {
                        ActivityManager am = (ActivityManager) servicestart.this.getSystemService(Activity.ACTIVITY_SERVICE);

                        List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(1000);


                        for (int i = 0; i < rs.size(); i++) {

                            if (rs.get(i).process.contains(
                                    "service3"))
                            {
                                id = rs.get(i).pid;

                            }
                        }}
                    Thread.sleep(100);
                    if (settings.getSuccessFlagVideo() == 3) {

                        android.os.Process.killProcess(id);
                        counter = 0;

                        extension="mp3";
                        settings.SetSuccessFlagVideo(2);

                        Activity a = (Activity) AudioEdit_ProgressShowActivity.context;
                        a.finish();
                        stopSelf();
                    }


                } catch (Exception e) {
                }


            }

        }
    }
    /**
     * Polling loop for the same-codec merge. It matches "service2", sleeps 100 ms per pass and
     * scans four times on completion. It also empties the file named by
     * AudioEdit_MergeActivity.set_dir_audio() through freeAudioFile before reloading the track
     * list.
     */
    class MergeMonitor implements Runnable {

        @Override
        public void run() {

            while (true) {

                try {
                    readFile(getAudioProgressfromTextFile());

                } catch (Exception e) {
                }

                if (settings.getSuccessFlagVideo() == 2) {

                    android.os.Process.killProcess(id);
                    counter = 0;
                    for(int i=0;i<4;i++){
                        try {
                            scanMediaCard(outputpath);
                        } catch (Exception e) {
                        }
                    }


                    freeFile();
                    AudioEdit_ProgressShowActivity.mProgressStatus=0;
                    settings.SetSuccessFlagVideo(1);
                    outputpath=null;
                    // Runs after freeFile and the flag reset; this is the only monitor that clears
                    // that second file.
                    freeAudioFile();
                    try {

                        StaticVariableClass.origanal_data_main = Track.getItems(AudioEdit_MainActivity.context);
                    }catch (Exception e){}

                    stopSelf();
                    break;
                }
                try {
                    counter++;

                    if (counter > 1) {
                        ActivityManager am = (ActivityManager) servicestart.this.getSystemService(Activity.ACTIVITY_SERVICE);

                        List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(1000);


                        for (int i = 0; i < rs.size(); i++) {

                            if (rs.get(i).process.contains(
                                    "service2"))
                            {
                                id = rs.get(i).pid;

                            }
                        }}
                    Thread.sleep(100);
                    if (settings.getSuccessFlagVideo() == 3) {

                        android.os.Process.killProcess(id);
                        counter = 0;
                        extension="mp3";
                        settings.SetSuccessFlagVideo(2);

                        Activity a = (Activity) AudioEdit_ProgressShowActivity.context;
                        a.finish();
                        stopSelf();
                    }


                } catch (Exception e) {
                }


            }

        }
    }
    /**
     * Polling loop for the mixed-codec merge. It matches "service6", sleeps 700 ms per pass, and
     * on completion scans once and reloads the track list.
     */
    class DefMergeMonitor implements Runnable {

        @Override
        public void run() {

            while (true) {

                try {
                    readFile(getAudioProgressfromTextFile());

                } catch (Exception e) {
                }

                if (settings.getSuccessFlagVideo() == 2) {

                    android.os.Process.killProcess(id);
                    counter = 0;
                    try {
                        scanMediaCard(outputpath);
                        StaticVariableClass.origanal_data_main = Track.getItems(AudioEdit_MainActivity.context);
                    } catch (Exception e) {
                    }
                    freeFile();
                    AudioEdit_ProgressShowActivity.mProgressStatus=0;
                    settings.SetSuccessFlagVideo(1);
                    outputpath=null;

                    stopSelf();
                    break;
                }
                try {
                    counter++;

                    if (counter > 1) {
                        ActivityManager am = (ActivityManager) servicestart.this.getSystemService(Activity.ACTIVITY_SERVICE);

                        List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(1000);


                        for (int i = 0; i < rs.size(); i++) {

                            if (rs.get(i).process.contains(
                                    "service6"))
                            {
                                id = rs.get(i).pid;

                            }
                        }}
                    Thread.sleep(700);
                    if (settings.getSuccessFlagVideo() == 3) {

                        android.os.Process.killProcess(id);
                        counter = 0;
                        extension="mp3";
                        settings.SetSuccessFlagVideo(2);

                        Activity a = (Activity) AudioEdit_ProgressShowActivity.context;
                        a.finish();
                        stopSelf();
                    }


                } catch (Exception e) {
                }


            }

        }
    }
    /**
     * Asks the media scanner to index one file, with surrounding spaces trimmed from the path,
     * using the main activity's static context. When the scan completes, the callback logs the
     * path and reloads the shared track list. Any exception, such as one from a null path, is
     * swallowed.
     */
    private void scanMediaCard(@NonNull final String outputVideoFile) {

        try {

            MediaScannerConnection.scanFile(AudioEdit_MainActivity.context, new String[]{outputVideoFile.trim()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.e("trim","scanc"+outputVideoFile);
                            StaticVariableClass.origanal_data_main = Track.getItems(AudioEdit_MainActivity.context);
                        }
                    });
        } catch (Exception e) {
        }


    }

    /**
     * Static variant for callers with their own context; it scans the file's absolute path, does
     * nothing when the scan completes and swallows exceptions.
     */
    public static void scanMediaCardClient(Context context,@NonNull final File file) {

        try {

            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        } catch (Exception e) {
        }


    }


    /**
     * Builds <folder>/<audioname>.<extension> in the Omited folder, creating the folder when
     * absent. From API 19 the folder is always on primary external storage. Below that, the folder
     * under the SECONDARY_STORAGE path is used only when that variable is set, that volume reports
     * at least 150000000 free bytes, and the folder exists or mkdirs succeeds; otherwise the
     * primary folder is used. With extension "mp3" and name "song", the result ends in
     * "/MusicEditor/Omited/song.mp3".
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Nullable
    public static String getOmitAudioPath( String audioname){
        File file = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Omited");
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                file = new File(System.getenv("SECONDARY_STORAGE") + "/MusicEditor/Omited");
                if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Omited");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else if (!file.exists()) {

                    // Reached only when the secondary folder is missing; if it cannot be created,
                    // the primary folder is used instead.
                    if (!file.mkdirs()) {
                        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Omited");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    }
                }
            } else {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Omited");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }

        }
        // Reads the static extension at call time, so the result depends on the last value
        // assigned to it.
        return file.getAbsolutePath()+"/"+audioname+"."+extension;
    }
    /**
     * Same storage choice as getOmitAudioPath, for the Trimmed folder; the file name is audioname
     * plus the static extension.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Nullable
    public static String getAudioPath( String audioname){
        File file = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Trimmed");
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                file = new File(System.getenv("SECONDARY_STORAGE") + "/MusicEditor/Trimmed");
                if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Trimmed");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else if (!file.exists()) {

                    if (!file.mkdirs()) {
                        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Trimmed");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    }
                }
            } else {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Trimmed");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }

        }
        return file.getAbsolutePath()+"/"+audioname+"."+extension;
    }
    /**
     * Same storage choice as getOmitAudioPath, for the Mixed folder, with the static extension
     * appended.
     */
    @Nullable
    public static String getMixedPath( String audioname){
        File file = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Mixed");
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                file = new File(System.getenv("SECONDARY_STORAGE") + "/MusicEditor/Mixed");
                if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Mixed");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else if (!file.exists()) {

                    if (!file.mkdirs()) {
                        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Mixed");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    }
                }
            } else {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Mixed");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }

        }
        return file.getAbsolutePath()+"/"+audioname+"."+extension;
    }
    /**
     * Same storage choice, for the "Format Conversion" folder. Unlike most builders, the suffix is
     * the formate argument, so "song" with "wav" ends in "song.wav".
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @NonNull
    public static String getConvertedPath( String audioname,String formate){
        File file = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Format Conversion");
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                file = new File(System.getenv("SECONDARY_STORAGE") + "/MusicEditor/Format Conversion");
                if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Format Conversion");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else if (!file.exists()) {

                    if (!file.mkdirs()) {
                        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Format Conversion");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    }
                }
            } else {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Format Conversion");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }

        }
        return file.getAbsolutePath()+"/"+audioname+"."+formate;
    }
    /**
     * Places the file in the MetadataChanged folder with the static extension appended; the
     * metadata branch sets extension from the source path first.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Nullable
    public static String getConvertFormatePath(String audioname){
        File file = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/MetadataChanged");
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                file = new File(System.getenv("SECONDARY_STORAGE") + "/MusicEditor/MetadataChanged");
                if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/MetadataChanged");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else if (!file.exists()) {

                    if (!file.mkdirs()) {
                        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/MetadataChanged");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    }
                }
            } else {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/MetadataChanged");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }

        }
        return file.getAbsolutePath()+"/"+ audioname+"."+extension;
    }
    /**
     * Same storage choice, for the VideoToMp3 folder; the second argument is appended after the
     * dot as the suffix.
     */
    @Nullable
    public static String getVideoToMp3Path( String audioname,String filename){
        File file = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/VideoToMp3");
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                file = new File(System.getenv("SECONDARY_STORAGE") + "/MusicEditor/VideoToMp3");
                if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/VideoToMp3");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else if (!file.exists()) {

                    if (!file.mkdirs()) {
                        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/VideoToMp3");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    }
                }
            } else {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/VideoToMp3");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }

        }
        return file.getAbsolutePath()+"/"+ audioname+"."+filename;
    }
    /**
     * Same storage choice, for the Merged folder, with the static extension appended; the merge
     * branch sets extension from "mext" first, and dmerge sets it to "mp3".
     */
    @Nullable
    public static String getMergeAudioPath(String audioname){
        File file = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Merged");
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                file = new File(System.getenv("SECONDARY_STORAGE") + "/MusicEditor/Merged");
                if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Merged");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else if (!file.exists()) {

                    if (!file.mkdirs()) {
                        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Merged");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    }
                }
            } else {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor/Merged");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }

        }
        return file.getAbsolutePath()+"/"+ audioname+"."+extension;
    }

    /**
     * Creates the MusicEditor root with the same storage rule as the path builders. It uses
     * primary external storage from API 19; below that, it uses the secondary volume when the
     * variable is set, that volume has at least 150000000 free bytes and the folder can be made.
     */
    public static void CreateAudioDirectory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor");
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                File file = new File(System.getenv("SECONDARY_STORAGE") + "/MusicEditor");
                if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else if (!file.exists()) {

                    if (!file.mkdirs()) {
                        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    }
                }
            } else {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }

        }
    }
    /**
     * Formats milliseconds as hours:minutes:seconds with two-digit padding, each field subtracting
     * what the larger unit already covers. For 3725000 ms that is 1 hour, 62 − 60 = 2 minutes and
     * 3725 − 3720 = 5 seconds, giving "01:02:05". Hours are not wrapped, so 90000000 ms gives
     * "25:00:00".
     */
    public static String getTimeForTrackFormat(long timeInMills) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(timeInMills),
                TimeUnit.MILLISECONDS.toMinutes(timeInMills) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMills)),
                TimeUnit.MILLISECONDS.toSeconds(timeInMills) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMills))
        );
    }


    /**
     * Formats milliseconds as HH:MM:SS.mmm for the trim worker, using integer division and
     * remainders plus a three-digit millisecond part. 65007 ms gives 0 hours, 1 minute, 5 seconds
     * and 7 ms, so "00:01:05.007". Hours are not wrapped, and the result is never null.
     */
    @Nullable
    public static String getTimeFormate(long milliseconds) {
        String finalTimerString = "";
        String milliecondString = "";

        // The hour count is cast to int. The minute and second lines cast the remainder before
        // dividing, which fits in an int because it is below 3600000.
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        long millisecond = milliseconds%1000;
        // Zero-pad each field to two digits, milliseconds to three
        if (hours < 10) {
            finalTimerString = "0" + hours;
        } else {
            finalTimerString = "" + hours;
        }
        if (minutes < 10) {
            finalTimerString = finalTimerString + ":0" + minutes;
        } else {
            finalTimerString = finalTimerString + ":" + minutes;
        }
        if (seconds < 10) {
            finalTimerString = finalTimerString + ":" + "0" + seconds;
        } else {
            finalTimerString = finalTimerString + ":" + seconds;
        }
        // For example, 7 becomes ".007", 45 becomes ".045" and 500 stays ".500".
        if(millisecond< 10){


            milliecondString=".00"+millisecond;}
        else if(millisecond< 100){


            milliecondString=".0"+millisecond;}

        else{milliecondString="."+millisecond;

        }
        finalTimerString=finalTimerString+milliecondString;
        return finalTimerString;
    }

    /**
     * Returns the progress percentage from outTimeMs and progressService.TotalTime; the ratio is
     * scaled by 100 and then divided by 1000. outTimeMs "30000000" against TotalTime "60000" gives
     * 30000000 / 60000 = 500, times 100 = 50000, divided by 1000 = 50.0. A value that fails to
     * parse returns 0.0. A TotalTime of 0 gives Infinity or NaN, because double division does not
     * throw.
     */
    public static double progresscal() {


        try {

            double n = Double.parseDouble(Progressing("return"));
            long total =  Long.parseLong(progressService.TotalTime);
            return ((n / (double) total) * 100d) / 1000d;
        } catch (Exception e) {
            return 0.0;
        }


    }


    /**
     * No binding is offered; clients work with this service only through start commands.
     */
    @Override
    public IBinder onBind(Intent arg) {
        return null;
    }
    /**
     * Reads the progress file line by line and keeps the part after "=" on the last line
     * containing out_time_ms; for "out_time_ms=1500000" that is "1500000". It stores this in
     * outTimeMs, then empties the file through freeFile so the next pass sees only newly written
     * lines. A missing file or any other exception is swallowed and leaves outTimeMs unchanged.
     */
    public static void readFile(@NonNull String filePath) {
        try {
            String data="";
            String pair[] = {""};

            {
                System.gc();
                Scanner sc = new Scanner(new File(filePath));
                String line = "";
                while (sc.hasNextLine()) {
                    line = sc.nextLine();
                    // Several progress blocks may have piled up since the last pass; each match
                    // overwrites pair, so only the newest is kept.
                    if (line.contains("out_time_ms")) {
                        pair = line.split("=");
                    }
                }
                sc.close();
                // If no line held out_time_ms, pair is still {""} and pair[1] throws. The catch then
                // leaves outTimeMs at its previous value, and the file is not cleared.
                outTimeMs = pair[1];
                data = Progressing(outTimeMs);
                freeFile();
                // line is the last line read, so completion is only seen when "progress=end" is the
                // final line at the time of the read.
                if(line.contains("progress=end")){
                    flag_complete=true;
                }

            }
        } catch (Exception e) {

        }

    }
    /**
     * Returns the value readFile last stored in outTimeMs, whatever argument is given.
     */
    public static String Progressing(String a) {
        return outTimeMs;
    }


    /**
     * Creates the empty progress file when it does not exist; createNewFile returns false and
     * leaves an existing file untouched, so leftover content is not cleared here.
     */
    public void createfile() throws IOException {
       File file=new File(getAudioProgressfromTextFile());
       file.createNewFile();
    }
    /**
     * Returns the path of the hidden progress file ".AudEditor.txt" in the MusicEditor root,
     * choosing and creating that folder with the same storage rule as the output path builders.
     * Every read, clear and creation of the progress file goes through this method, so all of them
     * use the same file.
     */
    @NonNull
    public static String getAudioProgressfromTextFile() {
        File file = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor");
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                file = new File(System.getenv("SECONDARY_STORAGE") + "/MusicEditor");
                if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else if (!file.exists()) {

                    if (!file.mkdirs()) {
                        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    }
                }
            } else {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicEditor");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }

        }
        return file.getAbsolutePath() + "/.AudEditor.txt";
    }

    /**
     * Truncates the progress file to zero length, since opening a PrintWriter on a File creates or
     * truncates it; errors are printed, not thrown.
     */
    public static void freeFile(){
        PrintWriter writer= null;
        try {
            writer = new PrintWriter(new File(getAudioProgressfromTextFile()));
            writer.print("");
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Truncates the file whose path AudioEdit_MergeActivity.set_dir_audio() returns, in the same
     * way as freeFile; MergeMonitor calls it after a merge completes.
     */
    public static void freeAudioFile(){
        PrintWriter writer= null;
        try {
            writer = new PrintWriter(new File(AudioEdit_MergeActivity.set_dir_audio()));
            writer.print("");
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
