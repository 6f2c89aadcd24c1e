/*
 * Started service that, on each start, copies the first 20 seconds of the "audiopath" file into a
 * new timestamp-named MP3 on a worker thread, then stops itself.
 */
package com.elvania.ffmpeg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.rensaro.mymusic.StaticVariableClass;

public class NewSpliteProcess extends Service{
    private String input_path, outputpath;
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        input_path = intent.getStringExtra("audiopath");
        // The current time in milliseconds in the name gives each run its own output file.
        outputpath = StaticVariableClass.getAudioPath("cuttest" + System.currentTimeMillis(), "mp3");
        spliteAudio(input_path,outputpath,"");
        return START_NOT_STICKY;
    }

    private void spliteAudio(final String input_path, final String outputpath, String s) {
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                // -t 00:00:20 keeps 20 seconds, and -c:a copy copies the audio packets without
                // re-encoding.
                boolean flag=NativeKit.getInstance().process(new String[]{ "-i" , input_path,"-t","00:00:20","-c:a","copy", "-y", outputpath});
                if(flag)
                Log.e("Splite","Sucess"); else  Log.e("Splite","fail");
                // Called from the worker thread after logging, on both success and failure.
                stopSelf();

            }
        });
        thread.start();
    }
}
