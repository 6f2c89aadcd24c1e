/*
 * Shows a scan screen that hands each song in the shared StaticVariableClass.origanal_data_main
 * list to the Android media scanner and reports progress until every entry is accounted for.
 * onCreate takes the list size once as len, finds the views and then starts the background task.
 * The task walks the list and submits each unflagged path, while flagged entries count straight
 * away. Each completion, whether a scanner callback or a direct tick, is posted to the UI thread,
 * which updates the shared counter, the progress bar and the percent text. Once the counter
 * reaches len, the Back key and the OK button are unlocked.
 */
package com.rensaro.mymusic;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AudioEdit_TransparentActivity extends Activity {
    /* =============FB AD============ */
    private LinearLayout nativeAdContainer;
    private LinearLayout scan_facebookad;
    /* ==============================*/
    @Nullable
    private TextView scan_per;
    @Nullable
    private TextView scanning_textview;
    @Nullable
    private ProgressBar scan_progress;
    /**
     * Once scanning is done it gets a new background colour, and its click then closes the screen.
     */
    private Button scan_ok;
    @NonNull
    private View.OnClickListener scan_ok_event = new ScanOkClickListener();
    /**
     * Set only when the count reaches len or a progress update throws; it gates both Back and OK.
     */
    private boolean allow_backpress_flag = false;
    /**
     * Changed only inside ScanProgressRunnable on the UI thread, so concurrent scanner callbacks
     * cannot lose increments.
     */
    private int scan_song_file_count = 0;
    boolean scanFlag = false;
    /**
     * A snapshot of the list size taken in onCreate, used as the loop bound, the progress maximum
     * and the percent divisor.
     */
    private int len = 0;

    // Starts itself on construction and hands every unflagged song to the media scanner
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        /**
         * Because the constructor calls execute(), creating the object is what starts the scan,
         * and this happens on the UI thread from onCreate.
         */
        public AsyncTaskRunner() {
            execute();
        }
        @Override
        @NonNull
        protected String doInBackground(String... params) {
            // The loop is bounded by the len snapshot, not by the list's current size.
            for (int i = 0; i < AudioEdit_TransparentActivity.this.len; i++) {
                if (!StaticVariableClass.origanal_data_main.get(i).getFlag()) {
                    AudioEdit_TransparentActivity.this.scanMediaCard(StaticVariableClass.origanal_data_main.get(i).getSongPath());
                } else {
                    // A flagged entry is not scanned but still counts towards completion.
                    new ScanCompletedListener().onScanCompleted(null, null);
                }
            }
            // onPostExecute does not use this result.
            return "";
        }
        @Override
        protected void onPostExecute(String result) {
            // An empty list gives no callback, so one tick ends the scan state (see below).
            if (len == 0) {
                new ScanCompletedListener().onScanCompleted(null, null);
            }
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onProgressUpdate(String... values) {
        }
    }

    class ScanOkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Until scanning finishes, taps do nothing, matching onBackPressed.
            if(allow_backpress_flag)
                finish();
        }
    }

    // Back is blocked until scanning has finished
    @Override
    public void onBackPressed() {
        if(allow_backpress_flag) {
            super.onBackPressed();
        }
    }

    class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Callbacks arrive off the UI thread, from the scanner or from doInBackground, so the
            // counter and view updates are moved onto it.
            runOnUiThread(new ScanProgressRunnable());
        }

        class ScanProgressRunnable implements Runnable {
            @Override
            public void run() {
                try {
                    scan_song_file_count++;
                    // The bar's maximum is len, so each completion advances it by one step.
                    scan_progress.setProgress(scan_song_file_count);
                    // Integer percent, e.g. 3 of 8 scanned gives 300/8 = 37%. A zero len throws
                    // here and the catch below ends the scan state.
                    scan_per.setText((scan_song_file_count*100/len)+"%");
                    // Done once completions reach len: each scanned song gives one callback and
                    // each flagged entry one tick.
                    if (scan_song_file_count >= len) {
                        allow_backpress_flag = true;
                        scan_ok.setBackgroundColor(Color.parseColor("#ff8bc615"));
                        scan_per.setText("100%");
                        scanning_textview.setText(getString(R.string.scanning_done_text));
                    }
                } catch (Exception e) {
                    // Any failure, such as a zero len, still unlocks the screen, but the OK button
                    // keeps its original colour.
                    allow_backpress_flag = true;
                    scan_per.setText("100%");
                    scanning_textview.setText(getString(R.string.scanning_done_text));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transparent);
        try {
            // Fields are reset first, so if reading the list size throws, len stays 0 and the scan
            // finishes on the first tick.
            scan_progress = null;
            scan_per = null;
            scan_song_file_count = 0;
            len = StaticVariableClass.origanal_data_main.size();
        } catch(Exception e) {
        }
        try {
            scan_facebookad = (LinearLayout)findViewById(R.id.scan_facebookad);
            scan_progress = (ProgressBar) findViewById(R.id.progressBar);
            scan_per = (TextView) findViewById(R.id.scan_percent);
            // The maximum is set before the task starts, so the first update already uses the
            // right scale.
            scan_progress.setMax(len);
            scan_ok = (Button) findViewById(R.id.scan_ok_cancel);
            if(scan_ok!=null)
                scan_ok.setOnClickListener(scan_ok_event);
            scanning_textview = (TextView) findViewById(R.id.scanning_textview);
        } catch(Exception e) {
        }
        try {
            // The task starts only after the views are looked up, so progress updates find them
            // assigned.
            new AsyncTaskRunner();
        } catch(Exception e) {
        }
    }

    private void scanMediaCard(String file) {
        try {
            // Each file gets its own listener, so each completed scan adds exactly one count;
            // passing null MIME types lets the scanner infer the type from the file extension.
            MediaScannerConnection.scanFile(this, new String[]{file}, null, new ScanCompletedListener());
        } catch(Exception e) {
        }
    }
}
