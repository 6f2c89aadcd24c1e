/*
 * Shows the progress of an audio editing task that runs in background services, then offers play,
 * share and list actions once the task ends. onCreate sets up ads, holds a dim-screen wake lock
 * and calls watchTask. watchTask starts a worker thread that polls every 100 ms and posts a
 * ProgressUpdater to the main thread, which refreshes the bar from servicestart.progresscal().
 * When polling stops, the worker deletes temporary files and posts CompletionNotifier if the
 * output at MyResources.strname exists. It then sets backpressafter, which decides how the share,
 * list, back and toolbar actions behave. Cancelling through exitDialog stops the services, sets
 * success flag 2 and finishes the screen.
 */
package com.elvania.ffmpeg;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensaro.mymusic.AudioEdit_Const;
import com.rensaro.mymusic.AudioEdit_ListActivity;
import com.rensaro.mymusic.AudioEdit_MainActivity;
import com.rensaro.mymusic.AudioEdit_MergeActivity;
import com.rensaro.mymusic.R;
import com.rensaro.mymusic.StaticVariableClass;
import com.rensaro.mymusic.UtilFunctions;
import com.rensaro.swipetab.AudioEdit_SwapMainActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class AudioEdit_ProgressShowActivity extends AppCompatActivity {

	private Toolbar toolbar;
	private TextView text;



	
	/**
	 * Copy of the progress bar's value after each ProgressUpdater pass; ConfirmCancelListener
	 * resets it to 0.
	 */
	public  static int mProgressStatus = 0;

	/**
	 * Assigned to this activity in onCreate; the play paths pass it to UtilFunctions.contentLink
	 * to build the content URI of the output file.
	 */
	public  static Context context;
	PowerManager.WakeLock wakeLock;
	/**
	 * Process ids that ConfirmCancelListener fills in when a running service's process name
	 * contains service2 to service6; any not matched keeps its previous value, 0 at first.
	 */
	int servicePid2, servicePid3, servicePid4, servicePid5, servicePid6, id;
	int spareServicePid;
	/**
	 * Set to 1 by the play button and 2 by the list button before an interstitial is shown, so
	 * onAdClosed knows which action to carry on with.
	 */
	int adAction;
	/**
	 * Reused by the worker for each temporary file it deletes after polling ends.
	 */
	private File file_temp;
	/**
	 * Static and public; assigned in onCreate and updated only from ProgressUpdater on the main
	 * thread.
	 */
	public static ProgressBar progBar;
	RelativeLayout progresLayout;
	LinearLayout listBtn, play_liner_btn, progress_upper_layout;
	Settings settings;

	/**
	 * backpressafter stays false while the task runs and turns true only at the end of
	 * CleanupWorker.run, after the temporary files are removed.
	 */
	boolean backpressafter, firstTime = false;

	private InterstitialAd mInterstitialAd;

	private AdView mAdView;

	private LinearLayout adView;

	private boolean cheak_click_cancel = false;

	private NativeAd nativeAd;
	private LinearLayout nativeAdContainer;

	// shares the created audio once processing is done
	@NonNull
	View.OnClickListener share_event = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sharing is allowed only after the worker has finished; before that the user gets a
			// toast. The read grant lets the receiving app open the content URI built from
			// MyResources.strname.
			if (backpressafter) {
				File file = new File(MyResources.strname.toString());
				Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("audio/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, UtilFunctions.contentLink(AudioEdit_ProgressShowActivity.this, file));
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to_text)));
				return;
			}
			Toast.makeText(AudioEdit_ProgressShowActivity.this, "Please wait audio is processing...", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Starts loading the next interstitial into mInterstitialAd; the play and list listeners show
	 * it only once isLoaded() reports true.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
		mInterstitialAd.loadAd(adRequest);
	}
	/**
	 * Requests a native ad for the bottom container. On error it adds a standard banner to the
	 * same container instead, and on success it calls inflateAd, but only for the ad this activity
	 * currently holds.
	 */
	private void loadNativeAd() {
		nativeAd = new NativeAd(AudioEdit_ProgressShowActivity.this, AudioEdit_Const.FB_NATIVE_AD_PUB_ID);
		nativeAd.setAdListener(new NativeAdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				LinearLayout nativeAdContainer = (LinearLayout)AudioEdit_ProgressShowActivity.this.findViewById(R.id.native_ad_container);
				AdView adView = new AdView(AudioEdit_ProgressShowActivity.this.getApplicationContext());
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(AudioEdit_Const.ADMOB_BANNER_AD);

				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
				nativeAdContainer.addView(adView,new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Drops callbacks for any ad object other than the current nativeAd field, such as
				// one from an earlier request.
				if (AudioEdit_ProgressShowActivity.this.nativeAd == null || AudioEdit_ProgressShowActivity.this.nativeAd != ad) {
					return;
				}
				inflateAd(nativeAd);



			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}

			@Override
			public void onMediaDownloaded(Ad ad) {
				// Native ad finished downloading all assets
			}
		});

		nativeAd.loadAd();


	}
	/**
	 * Unregisters the ad's earlier views, inflates fb_ad_unit into native_ad_container, and puts
	 * the AdChoices view at index 0 of that container. It then fills the title, body, social
	 * context, call-to-action and sponsored label from the ad. Only the title and the
	 * call-to-action button are registered as clickable.
	 */
	private void inflateAd(NativeAd nativeAd) {
		nativeAd.unregisterView();

		this.nativeAdContainer = (LinearLayout)findViewById(R.id.native_ad_container);

		LayoutInflater inflater = LayoutInflater.from(this);

		this.adView = (LinearLayout)inflater.inflate(R.layout.fb_ad_unit, this.nativeAdContainer, false);
		this.nativeAdContainer.addView(this.adView);

		LinearLayout adChoicesContainer = (LinearLayout)findViewById(R.id.native_ad_container);
		AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
		adChoicesContainer.addView(adChoicesView, 0);

		AdIconView nativeAdIcon = (AdIconView)findViewById(R.id.native_ad_icon);
		TextView nativeAdTitle = (TextView)findViewById(R.id.native_ad_title);
		MediaView nativeAdMedia = (MediaView)findViewById(R.id.native_ad_media);
		TextView nativeAdSocialContext = (TextView)findViewById(R.id.native_ad_social_context);
		TextView nativeAdBody = (TextView)findViewById(R.id.native_ad_body);
		TextView sponsoredLabel = (TextView)findViewById(R.id.native_ad_sponsored_label);
		Button nativeAdCallToAction = (Button)findViewById(R.id.native_ad_call_to_action);

		nativeAdTitle.setText(nativeAd.getAdvertiserName());
		nativeAdBody.setText(nativeAd.getAdBodyText());
		nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
		// INVISIBLE rather than GONE, so the button keeps its space in the layout when the ad has
		// no call to action.
		nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction()? View.VISIBLE: View.INVISIBLE);

		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

		List<View> clickableViews = new ArrayList<View>();
		clickableViews.add(nativeAdTitle);

		clickableViews.add(nativeAdCallToAction);

		nativeAd.registerViewForInteraction(this.adView, nativeAdMedia, nativeAdIcon, clickableViews);
	}
	/**
	 * Builds the screen, loads ads when isActive_adMob is set, wires the toolbar and the play and
	 * list buttons, takes the wake lock and then starts watching the task. watchTask runs last, so
	 * progBar, text, settings and the layouts it touches are already assigned.
	 */
	@SuppressLint("InvalidWakeLockTag")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audioedit_progress_activity);

		// Created whatever the ad flags are, so the play and list listeners always find a non-null
		// object; it is only given an ad unit and loaded when ADMOB_FETCH_IDS is also true.
		mInterstitialAd = new InterstitialAd(this);
		if(AudioEdit_Const.isActive_adMob) {
			// Any exception during ad setup is swallowed, so the toolbar, buttons, wake lock and
			// watcher below are still set up.
			try {
				loadNativeAd();
				if (AudioEdit_Const.ADMOB_FETCH_IDS) {

					AdView adView = new AdView(getApplicationContext());
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.setAdUnitId(AudioEdit_Const.ADMOB_BANNER_AD);
					adView.setAdSize(AdSize.BANNER);
					adView.loadAd(adRequest);
					LinearLayout layout = (LinearLayout) findViewById(R.id.adView);
					layout.addView(adView);
					mInterstitialAd.setAdUnitId(AudioEdit_Const.ADMOB_INTER_AD);


					mInterstitialAd.setAdListener(new AdListener() {

						@Override
						public void onAdLoaded() {
						}

						@Override
						public void onAdClosed() {

							// adAction records which button opened the interstitial: 1 for play and 2
							// for list. Closing the ad then carries on with that action. A new
							// interstitial is requested afterwards because a shown one cannot be
							// shown again.
							if (adAction == 1) {

								try {

									Intent intent = new Intent();
									intent.setAction(android.content.Intent.ACTION_VIEW);

									File file = new File(MyResources.strname);
                                    Uri contentUri = UtilFunctions.contentLink(AudioEdit_ProgressShowActivity.context, file);
									intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									intent.setDataAndType(contentUri, "audio/*");
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
								requestNewInterstitial();
							}

							if (adAction == 2) {

								if (backpressafter) {


									// Maps the editing mode in list_onclik to the tab shown on the
									// next screen: trim 0, mixing 1, add 2, metadata 3,
									// convertformate 4, omit and videotomp3 5, split 7, and any
									// other value 0. For example "split" gives 7.
									if (AudioEdit_ListActivity.list_onclik
											.equals("trim")) {
										StaticVariableClass.STUDIO_TAB_POSION = 0;
									} else if (AudioEdit_ListActivity.list_onclik
											.equals("add")) {
										StaticVariableClass.STUDIO_TAB_POSION = 2;
									} else if (AudioEdit_ListActivity.list_onclik
											.equals("convertformate")) {
										StaticVariableClass.STUDIO_TAB_POSION = 4;
									} else if (AudioEdit_ListActivity.list_onclik
											.equals("metadata")) {
										StaticVariableClass.STUDIO_TAB_POSION = 3;
									} else if (AudioEdit_ListActivity.list_onclik
											.equals("mixing")) {
										StaticVariableClass.STUDIO_TAB_POSION = 1;
									} else if (AudioEdit_ListActivity.list_onclik
											.equals("split")) {
										StaticVariableClass.STUDIO_TAB_POSION = 7;
									} else if (AudioEdit_ListActivity.list_onclik
											.equals("omit")) {
										StaticVariableClass.STUDIO_TAB_POSION = 5;
									} else if (AudioEdit_ListActivity.list_onclik
											.equals("videotomp3")) {
										StaticVariableClass.STUDIO_TAB_POSION = 5;
									} else {
										StaticVariableClass.STUDIO_TAB_POSION = 0;
									}
									startActivity(new Intent(
											AudioEdit_ProgressShowActivity.this,
											AudioEdit_SwapMainActivity.class));

									// finish removes this screen, so going back from the tab
									// screen does not return to the completed progress page.
									finish();

									requestNewInterstitial();

								} else {
									Toast.makeText(
											AudioEdit_ProgressShowActivity.this,
											"Please wait audio is processing...",
											Toast.LENGTH_LONG).show();
									requestNewInterstitial();
								}
							}

						}
					});

					requestNewInterstitial();
				}
			}catch (Exception e){

			}
		}
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		// The up arrow finishes at once when the task is done and otherwise asks for confirmation,
		// like the back key.
		toolbar.setNavigationOnClickListener(new ToolbarNavigationListener());

		context = AudioEdit_ProgressShowActivity.this;
		// settings supplies the success flag that both the worker loop and ProgressUpdater read.
		settings = Settings.getSettings(AudioEdit_ProgressShowActivity.this);
		progBar = (ProgressBar) findViewById(R.id.progressBar);
		text = (TextView) findViewById(R.id.textView1);

		listBtn = (LinearLayout) findViewById(R.id.ListBtn);

		play_liner_btn = (LinearLayout) findViewById(R.id.play_liner);
		play_liner_btn.setOnClickListener(new PlayButtonListener());
		progress_upper_layout = (LinearLayout) findViewById(R.id.progress_upper_layout);

		// setting wake lock
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// Created on every onCreate; the isHeld check below avoids taking it twice on the same
		// object.
		wakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "MusicEditor");

		// Keeps the screen on, dimmed, while the task runs. onDestroy releases it.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}

		listBtn.setOnClickListener(new ListButtonListener());

		progresLayout = (RelativeLayout) findViewById(R.id.progress_rel);






		// start watching the running task
		watchTask();
	}

	/**
	 * Created during field initialisation on the main thread, so each ProgressUpdater posted from
	 * the worker runs on the UI thread.
	 */
	@NonNull
	private Handler mHandler = new Handler();

    // dots appended while the task is running
    @NonNull
    String notifyDots = "";

    /**
     * Last value read from servicestart.progresscal(), cut down to an int.
     */
    int progressPercent = 0;

    /**
     * Counts the updates; its remainder modulo 4 sets how many dots notifyDots gets.
     */
    int reverseDot = 0;

    // page confirm dialog
    public void exitDialog() {

        // Cancelable confirmation: Yes runs ConfirmCancelListener, which stops the task; No only
        // closes the dialog.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Confirm");
        adb.setMessage("Are you sure you want to cancel current operation?");
        adb.setCancelable(true);

        adb.setPositiveButton("Yes", new ConfirmCancelListener());

        adb.setNegativeButton("No", new DismissCancelListener());

        adb.create().show();

	
    }

	/**
	 * Asks the media scanner to rescan a path after a file there was deleted, so the media library
	 * entry follows the file. Failures are ignored.
	 */
	private void scanMediaCard(String path)
    {
		try{
		    MediaScannerConnection.scanFile(this, new String[] { path }, null,
			new MediaScanListener());
		}catch (Exception e) {	
		}
	   }

	class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
		@Override
		public void onScanCompleted(String path, Uri uri) {
		         
		}
	}
	// Tracks the running task on a background thread
	public void watchTask(){

	// Polling happens on its own thread because the loop sleeps between checks and would otherwise
	// block the UI.
	new Thread(new CleanupWorker()).start();
	}

	/**
	 * Second main-thread handler, used only to post CompletionNotifier from the worker.
	 */
	@NonNull
	private Handler progressHanler = new Handler();

	// Polls the progress until the task ends, then removes temporary files
	class CleanupWorker implements Runnable {

		@SuppressWarnings("deprecation")
		@Override
		public void run() {

			// Polls every 100 ms until the task reports success flag 2 (also set by a user cancel),
			// servicestart.flag_complete turns true or the screen is finishing (flag 3). Each pass
			// posts one ProgressUpdater to the main thread, so the UI refreshes about ten times a
			// second.
			while (settings.getSuccessFlagVideo() != 2
					&& servicestart.flag_complete == false && !isFinishing()) {

				
					mHandler.post(new ProgressUpdater());
				
				try {
					// sleep for 100 millisecond
					Thread.sleep(100);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			    


			try {
				
				 // After polling stops, removes the file named by
				 // AudioEdit_MainActivity.getpnpath(), deletes its row from the MediaStore images
				 // table by _data path, and rescans it. Any failure is ignored so the remaining
				 // cleanup still runs.
				 File input = new File(AudioEdit_MainActivity.getpnpath());
				 
				 input.delete();
			
				 context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{input.toString()});

				 scanMediaCard(input.getAbsolutePath());
			}catch (Exception e) {
				
			}
			

		

			try {

				// Removes the file at the path from AudioEdit_MergeActivity.set_dir_audio() and
				// rescans it.
				file_temp = new File(AudioEdit_MergeActivity.set_dir_audio());
				file_temp.delete();
				scanMediaCard(file_temp.getAbsolutePath());

			}catch (Exception e) {
			}

			try{

				// Removes the progress file and the AudEditor.txt next to it. For example, a
				// progress file at /a/b/p.txt gives /a/b/AudEditor.txt. A path with no parent
				// throws, and the catch skips this step.
				file_temp = new File(servicestart.getAudioProgressfromTextFile());

				File file = new File(file_temp.getParent().toString() + "/AudEditor.txt");

				if (file_temp.exists()){
					file_temp.delete();
					scanMediaCard(file_temp.getAbsolutePath());
				}

				if (file.exists()){
					file.delete();
					scanMediaCard(file.getAbsolutePath());
				}

				
			}catch (Exception e) {
			}

	try{
		
		// The completion notice is posted only when the output file exists. After a cancel,
		// ConfirmCancelListener has already deleted it, so no notice appears.
		if (new File(MyResources.strname).exists()) {
		    progressHanler.post(new CompletionNotifier());
		}
	}catch (Exception e) {
		
	}

			// Set after cleanup whether the task succeeded or was cancelled; from then on share,
			// list, back and toolbar act on the finished result.
			backpressafter = true;
			System.gc();

		    
		}
		

		class CompletionNotifier implements Runnable {

			@Override
			public void run() {
				// Posts notification id 1, then posts it again with the same id after adding
				// auto-cancel and a tap intent to AudioEdit_SwapMainActivity. The second post
				// replaces the first. It then swaps the progress block for the result controls and
				// enables the list button.
				NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
						AudioEdit_ProgressShowActivity.this)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle("Audio Editor")
						.setContentText(
								getString(R.string.audio_created_text));

				Intent resultIntent = new Intent(
						AudioEdit_ProgressShowActivity.this,
						AudioEdit_SwapMainActivity.class);

				NotificationManager mNotificationManager = (NotificationManager) AudioEdit_ProgressShowActivity.this
						.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(1, mNotifyBuilder.build());

				// With max 0 and progress 0, no progress bar is shown in the notification.
				mNotifyBuilder.setProgress(0, 0, false);
				mNotifyBuilder.setAutoCancel(true);
				// The stack builder object will contain an artificial
				// back stack for the started Activity.
				TaskStackBuilder stackBuilder = TaskStackBuilder
						.create(AudioEdit_ProgressShowActivity.this);

				// Adds the back stack for the Intent (but not the Intent
				// itself)

				stackBuilder
						.addParentStack(AudioEdit_ProgressShowActivity.class);

				// Adds the Intent that starts the Activity to the
				// top of the stack
				stackBuilder.addNextIntent(resultIntent);

				// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
				// updates its extras.
				PendingIntent resultPendingIntent = stackBuilder
						.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

				mNotifyBuilder.setContentIntent(resultPendingIntent);

				mNotificationManager.notify(1, mNotifyBuilder.build());
				// Runs on the main thread through progressHanler, so touching views here is
				// allowed.
				progresLayout.setVisibility(View.GONE);
				progress_upper_layout.setVisibility(View.VISIBLE);
				listBtn.setClickable(true);
				listBtn.setFocusable(true);
				listBtn.setAlpha(1f);

			}
		}
		class ProgressUpdater implements Runnable {
			@Override
			public void run() {


			   // Success flag 3 stops every editing service class and finishes the screen.
			   // Finishing also ends the worker loop through its isFinishing check.
			   if (settings.getSuccessFlagVideo() == 3) {

			    stopService(new Intent(AudioEdit_ProgressShowActivity.this,servicestart.class));
			    stopService(new Intent(AudioEdit_ProgressShowActivity.this,ChangeAudioMetaData.class));
				stopService(new Intent(AudioEdit_ProgressShowActivity.this,convertAudioFormat.class));
				stopService(new Intent(AudioEdit_ProgressShowActivity.this,mergeAudiosamecodec.class));
				stopService(new Intent(AudioEdit_ProgressShowActivity.this,MergeAudioWithDiffrentCodec.class));
				stopService(new Intent(AudioEdit_ProgressShowActivity.this,MixAudioWithVolume.class));
				stopService(new Intent(AudioEdit_ProgressShowActivity.this,TrimSegments.class));
			    finish();
			   }
			    notifyDots = "";

			   // The pre-increment runs before the modulo. For example, reverseDot going from 4 to
			   // 5 gives 5 % 4 = 1, so one dot; the count cycles 1, 2, 3, 0.
			   for (int reverseDotTemp = (++reverseDot) % 4; reverseDotTemp > 0; reverseDotTemp--)
			   notifyDots += ".";


			    // The cast cuts off the fraction, for example 42.9 becomes 42.
			    progressPercent = (int) servicestart.progresscal();

			    progBar.setProgress(progressPercent);

			    mProgressStatus = progBar.getProgress();
			    // Shows the bar's own value rather than progressPercent, so the text matches what
			    // ProgressBar kept after clamping to its range.
			    text.setText(progBar.getProgress() + "%");

			   }

		}
	}

	/**
	 * Lists the MergedVideos folder. On KitKat and above it always uses primary external storage
	 * and creates the folder if needed. Below KitKat it uses SECONDARY_STORAGE when that variable
	 * is set and its free space is over 10 bytes, without creating the folder. listFiles returns
	 * null when the folder is missing or is not a directory.
	 */
	public static File[] scanvideo() {

	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
		File outdir;
		outdir = new File(
			Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/MergedVideos");
		
		if (!outdir.exists()) {
			outdir.mkdirs();
		}
		
		return outdir.listFiles();
		
	    }else{

		File outdir;
		if (System.getenv("SECONDARY_STORAGE") != null) {
			long freememory = new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace();

			if (freememory > 10) {
				
				return  new File(System.getenv("SECONDARY_STORAGE") + "/MergedVideos").listFiles();

			} else {
				outdir = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/MergedVideos");

				if (!outdir.exists()) {
					outdir.mkdirs();
				}

				return outdir.listFiles();

			}
		} else {
			outdir = new File(
					Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/MergedVideos");
			
			if (!outdir.exists()) {
				outdir.mkdirs();
			}
			
			return outdir.listFiles();
		}
	   }
	}

    /**
     * Static form of scanMediaCard for callers that supply their own Context; exceptions are
     * ignored.
     */
    public static void scanMediaCardClient(Context context, @NonNull File filepath)
    {
    	try{
		    MediaScannerConnection.scanFile(context, new String[] { filepath.getAbsolutePath() }, null,
			new StaticMediaScanListener());
		}catch (Exception e) {	
		}
    	
    	
    }

    static  class StaticMediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
		@Override
		public void onScanCompleted(String path, Uri uri) {
		         
		}
	}

	/**
	 * True only when there is an active network and it reports connected; no active network gives
	 * false.
	 */
	private boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	// convert dp to pixel
		public int convertToDp(int dp) {
		// Multiplies by the screen density and adds 0.5 so the int cast rounds. For example, 3 dp
		// at density 1.5 is 4.5 + 0.5 = 5 px.
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
       // on back press the confirm dialog is displayed while the task is running
		@Override
		public void onBackPressed() {
			// While the task runs, back only opens the confirmation. After it ends, back deletes
			// the progress file and AudEditor.txt, rescans both paths, then does the default back
			// action.
			if (backpressafter == false) {
				exitDialog();

			} else {
				if (backpressafter == true) {
					try {
						File audioFile = new File(
								servicestart.getAudioProgressfromTextFile());

						File textFile = new File(audioFile.getParent()
								.toString() + "/AudEditor.txt");

						if (audioFile.exists()) {
							audioFile.delete();
							scanMediaCard(audioFile.getAbsolutePath());
						}
						if (textFile.exists()) {
							textFile.delete();
							scanMediaCard(textFile.getAbsolutePath());
						}

					} catch (Exception e) {
					}
					super.onBackPressed();

				}

			}
		}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onDestroy() {

		// Clears the ad container's views and releases the wake lock taken in onCreate, if it is
		// still held, before the activity is destroyed.
		if(nativeAdContainer != null){
			nativeAdContainer.removeAllViews();
		}
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}

		super.onDestroy();
	}

	// effect on button touch;
	public static void buttonEffect(@NonNull View button) {
		// Replaces any touch listener already on the view with ButtonTouchEffect.
		button.setOnTouchListener(new ButtonTouchEffect());

	}

   static class ButtonTouchEffect implements View.OnTouchListener {

		@Override
		public boolean onTouch(@NonNull View view, @NonNull MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Tints the background with a fixed colour filter on press and clears it on
				// release. Both calls assume the view has a background.
				view.getBackground().setColorFilter(Color.parseColor("#880f0f10"),
						PorterDuff.Mode.SRC_ATOP);
				view.invalidate();
				break;
			}

			case MotionEvent.ACTION_UP: {

				view.getBackground().clearColorFilter();
				view.invalidate();
				break;
			}

			}

			// Returning false leaves the event unconsumed, so the view's click handling still
			// runs.
			return false;
		}
	}

	public void testDeleteFile(@NonNull String fileName)
	{
		// Deletes the file, then the MediaStore audio row whose _data column equals the same path
		// string.
		new File(fileName).delete();
		
		getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{fileName});


	}

	/**
	 * Converts the EXIF orientation tag to degrees: 90, 180 or 270 for the matching rotate values.
	 * An unreadable file, a missing tag or any other value gives 0.
	 */
	public static int getExifOrientation(String src) {
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(src);
		} catch (IOException ignored) {
		}
		if (exif == null)
			return 0;

		final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,

				-1);
		if (orientation == -1)
			return 0;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * This method is copy file From sorce to given directory
	 * 
	 * @param sourceFile
	 *            is sorce file
	 * @param destinationFile
	 *            new file location
	 */

	private void copyFile(@NonNull File sourceFile, @NonNull File destinationFile) {

		// Copies the whole source into the destination in one channel transfer, overwriting the
		// destination. A missing source returns before either file is opened, and errors are only
		// printed.
		FileChannel source = null;
		FileChannel destination = null;

		try {
			if (!sourceFile.exists()) {
				return;
			}
			 source = new FileInputStream(sourceFile).getChannel();
			 destination = new FileOutputStream(destinationFile).getChannel();
			if (destination != null && source != null) {
				destination.transferFrom(source, 0, source.size());
			}

		} catch (Exception e) {

			e.printStackTrace();

		} finally {

			// When the source never opened, nothing is closed. Otherwise both channels are closed,
			// the destination only if it was opened.
			if (source == null) {
				return;
			}
			try {
				source.close();
				if (destination != null) {
					destination.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

	}


	/**
	 * Opens the app's store page in the store app, and falls back to the web page when no app
	 * handles the market URI.
	 */
	public void onRateUs(View view) {
		Uri uri = Uri.parse("market://details?id=com.rensaro.mymusic");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=com.rensaro.mymusic")));
		}
	}

	/**
	 * Opens a chooser of mail apps with the subject preset to Feedback.
	 */
	public void onFeedBack(View view) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
		intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
		startActivity(Intent.createChooser(intent, "Send Feedback:"));
	}

	/**
	 * Confirmed cancel. It deletes the output file and its audio MediaStore row, clears
	 * Myoutputpath, then checks up to 1000 running services. Each process name containing service1
	 * to service6 has its pid recorded; the service1 pid goes into the which parameter. It kills
	 * those pids, stops the seven editing service classes, sets success flag 2 and resets
	 * mProgressStatus.
	 */
	class ConfirmCancelListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {

				testDeleteFile(MyResources.strname);
				MyResources.Myoutputpath = "";

				ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

				List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(1000);
				for (int indx = 0; indx < runningServices.size(); ++indx) {

					if (runningServices.get(indx).process.contains("service1")) {

						which = runningServices.get(indx).pid;
					}
					if (runningServices.get(indx).process.contains("service2")) {

						servicePid2 = runningServices.get(indx).pid;
					}
					if (runningServices.get(indx).process.contains("service3")) {

						servicePid3 = runningServices.get(indx).pid;
					}
					if (runningServices.get(indx).process.contains("service4")) {

						servicePid4 = runningServices.get(indx).pid;
					}
					if (runningServices.get(indx).process.contains("service5")) {

						servicePid5 = runningServices.get(indx).pid;
					}
					if (runningServices.get(indx).process.contains("service6")) {

						servicePid6 = runningServices.get(indx).pid;
					}
				}

				android.os.Process.killProcess(which);
				android.os.Process.killProcess(servicePid2);
				android.os.Process.killProcess(servicePid3);
				android.os.Process.killProcess(servicePid4);
				android.os.Process.killProcess(servicePid5);
				android.os.Process.killProcess(servicePid6);

				stopService(new Intent(AudioEdit_ProgressShowActivity.this, servicestart.class));
				stopService(new Intent(AudioEdit_ProgressShowActivity.this, MixAudioWithVolume.class));
				stopService(new Intent(AudioEdit_ProgressShowActivity.this, MergeAudioWithDiffrentCodec.class));
				stopService(new Intent(AudioEdit_ProgressShowActivity.this, mergeAudiosamecodec.class));
				stopService(new Intent(AudioEdit_ProgressShowActivity.this, convertAudioFormat.class));
				stopService(new Intent(AudioEdit_ProgressShowActivity.this, TrimSegments.class));
				stopService(new Intent(AudioEdit_ProgressShowActivity.this, ChangeAudioMetaData.class));

				mHandler.removeCallbacks(null);

				// Flag 2 is the worker loop's exit condition, so setting it makes CleanupWorker
				// run its cleanup and set backpressafter.
				settings.SetSuccessFlagVideo(2);
				mProgressStatus = 0;
				finish();

			} catch (Exception e) {

			}

			// Called again outside the try, so the screen closes even when a step above throws.
			finish();
			dialog.cancel();
		}
	}
	class DismissCancelListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}
	class ToolbarNavigationListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (backpressafter == true)
				finish();

			else {
				exitDialog();
			}
		}
	}

	class PlayButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			String strname = MyResources.strname;
			adAction = 1;
			if (AudioEdit_Const.ADMOB_FETCH_IDS) {
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				} else {
					try {

						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);

						File file = new File(MyResources.strname);
                        Uri contentUri = UtilFunctions.contentLink(AudioEdit_ProgressShowActivity.context, file);
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setDataAndType(contentUri, "audio/*");
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				try {

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);

					File file = new File(MyResources.strname);
                    Uri contentUri = UtilFunctions.contentLink(AudioEdit_ProgressShowActivity.context, file);
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.setDataAndType(contentUri, "audio/*");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Marks adAction 2, then shows a loaded interstitial so onAdClosed can carry on. Without one,
	 * it opens the tab screen picked from list_onclik once the task has ended, or shows a wait
	 * toast while it is still running.
	 */
	class ListButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
				adAction = 2;

				if (AudioEdit_Const.ADMOB_FETCH_IDS) {
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					} else {
						if (backpressafter) {


							if (AudioEdit_ListActivity.list_onclik
									.equals("trim")) {
								StaticVariableClass.STUDIO_TAB_POSION = 0;
							} else if (AudioEdit_ListActivity.list_onclik
									.equals("add")) {
								StaticVariableClass.STUDIO_TAB_POSION = 2;
							} else if (AudioEdit_ListActivity.list_onclik
									.equals("convertformate")) {
								StaticVariableClass.STUDIO_TAB_POSION = 4;
							} else if (AudioEdit_ListActivity.list_onclik
									.equals("metadata")) {
								StaticVariableClass.STUDIO_TAB_POSION = 3;
							} else if (AudioEdit_ListActivity.list_onclik
									.equals("mixing")) {
								StaticVariableClass.STUDIO_TAB_POSION = 1;
							} else if (AudioEdit_ListActivity.list_onclik
									.equals("split")) {
								StaticVariableClass.STUDIO_TAB_POSION = 7;
							} else if (AudioEdit_ListActivity.list_onclik
									.equals("omit")) {
								StaticVariableClass.STUDIO_TAB_POSION = 5;
							} else if (AudioEdit_ListActivity.list_onclik
									.equals("videotomp3")) {
								StaticVariableClass.STUDIO_TAB_POSION = 5;
							} else {
								StaticVariableClass.STUDIO_TAB_POSION = 0;
							}
							startActivity(new Intent(AudioEdit_ProgressShowActivity.this, AudioEdit_SwapMainActivity.class));
							finish();
						} else {
							Toast.makeText(AudioEdit_ProgressShowActivity.this, "Please wait audio is processing...", Toast.LENGTH_LONG).show();
						}
					}
				} else {
					if (backpressafter) {


						if (AudioEdit_ListActivity.list_onclik
								.equals("trim")) {
							StaticVariableClass.STUDIO_TAB_POSION = 0;
						} else if (AudioEdit_ListActivity.list_onclik
								.equals("add")) {
							StaticVariableClass.STUDIO_TAB_POSION = 2;
						} else if (AudioEdit_ListActivity.list_onclik
								.equals("convertformate")) {
							StaticVariableClass.STUDIO_TAB_POSION = 4;
						} else if (AudioEdit_ListActivity.list_onclik
								.equals("metadata")) {
							StaticVariableClass.STUDIO_TAB_POSION = 3;
						} else if (AudioEdit_ListActivity.list_onclik
								.equals("mixing")) {
							StaticVariableClass.STUDIO_TAB_POSION = 1;
						} else if (AudioEdit_ListActivity.list_onclik
								.equals("split")) {
							StaticVariableClass.STUDIO_TAB_POSION = 7;
						} else if (AudioEdit_ListActivity.list_onclik
								.equals("omit")) {
							StaticVariableClass.STUDIO_TAB_POSION = 5;
						} else if (AudioEdit_ListActivity.list_onclik
								.equals("videotomp3")) {
							StaticVariableClass.STUDIO_TAB_POSION = 5;
						} else {
							StaticVariableClass.STUDIO_TAB_POSION = 0;
						}
						startActivity(new Intent(AudioEdit_ProgressShowActivity.this, AudioEdit_SwapMainActivity.class));
						finish();
					} else {
						Toast.makeText(AudioEdit_ProgressShowActivity.this, "Please wait audio is processing...", Toast.LENGTH_LONG).show();
					}
				}

			}
	}
}
