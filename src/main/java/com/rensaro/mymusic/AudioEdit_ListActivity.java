/*
 * Lists audio tracks and hands the one the user picks to an editing step, such as split, omit,
 * format conversion, metadata editing, merging or two-track mixing. The intent's "key" extra sets
 * the title and which list is shown at start. The static list_onclik decides what a click, a
 * search or a file-picker result does. A search box runs AsyncTaskSearch, which filters by a
 * case-insensitive prefix and swaps in a new adapter. Picked files come back with request code 11
 * and are matched to the shared track list by rewriting storage-root prefixes. When an
 * interstitial ad is loaded, it is shown before the file-picker or start-mixing action, and the
 * admob field records which action onAdClosed must resume.
 */
package com.rensaro.mymusic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.ffmpeg.servicestart;
import com.rensaro.NewFilePicker.NewFilePicker;
import com.rensaro.mymusic.OmitAudio.AudioEdit_OmitAudioActivity;
import com.rensaro.mymusic.SplitAudio.AudioEdit_SpliteAudioActivity;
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

/**
 * Selection state is kept in static fields so other classes can reach it without a reference to
 * the activity. onCreate clears both mixing slots each time it runs, so a new instance starts with
 * no songs chosen for mixing.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AudioEdit_ListActivity extends AppCompatActivity implements
		OnClickListener, OnSeekBarChangeListener {

	/**
	 * Mode string compared in onActivityResult, in the item click listener, in the search task and
	 * in onBackPressed. This class only reads it, so its value must already be one of the compared
	 * strings, such as "split", "omit", "convertformate", "metadata", "add" or "mixing", when the
	 * user acts.
	 */
	@NonNull
	public static String list_onclik = "";
	Spinner s1_useas;
	Button play;
	TextView action_text;
	private ImageView delete_first, delete_second;
	/**
	 * Index of the last clicked row in the adapter's current list, or -1 before any click. The
	 * item click listener uses it with metadata.get(pos) and origanal_data.get(pos), so those
	 * lists must be the ones the adapter is showing.
	 */
	static int pos = -1;
	/**
	 * Set to the newest instance in onCreate. convertToDp, getDimension, the search task's
	 * adapters and the conversion dialog's toasts all go through it, so they depend on onCreate
	 * having run first.
	 */
	public static AudioEdit_ListActivity list_refrence;
	@Nullable
	public static Track mixfirst_obj = null, mixsecond_obj = null, selected_track = null, metadata_obj;
	String audioformate = "";
	String samplerate = "";
	static int count_ckeak;
	public LinearLayout apply_mixing;
	SeekBar trimseekbar;
	/**
	 * Full list for metadata mode, loaded once in onCreate. The search filters it and brings it
	 * back when the query is empty.
	 */
	private static ArrayList<Track> search_metadata;
	/**
	 * Position chosen in the conversion dialog's "use as" spinner. onCreate resets it to 0, the
	 * first entry of use_as_list.
	 */
	public static short selected_use_as_list;

	/**
	 * Positions chosen in the format and sample-rate spinners. Each is an index into formate_list
	 * or sample_rate_list.
	 */
	short selected_formate_list, selected_sample_rate_list;

	@NonNull
	List<String> formate_list = new ArrayList<>();
	@NonNull
	List<String> sample_rate_list = new ArrayList<>();
	@NonNull
	List<String> use_as_list = new ArrayList<>();

	/**
	 * Created for every instance, but it only gets an ad unit and listener when both ad flags are
	 * on. The click listeners test ADMOB_FETCH_IDS and isLoaded() before calling show().
	 */
	private InterstitialAd mInterstitialAd;
	private LinearLayout merge_play_view;
	private AdView mAdView;

	private String extension;
	public static boolean loadImageFlag = true;

	/**
	 * Loads the next interstitial so a later click can show one. It is called once during setup
	 * and again after an ad shown for the file-picker action closes.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	TextView dialog_songname_time, dialog_current_time;

	ImageView imageview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listsong);

		// Built before the ad-flag check so the click listeners can call isLoaded() on it even
		// when ads are turned off.
		mInterstitialAd = new InterstitialAd(this);

		if (AudioEdit_Const.isActive_adMob) {
			try {
				// The banner and the interstitial are wired only when ADMOB_FETCH_IDS is set. Any
				// exception during ad setup is swallowed, so the list still opens without ads.
				if (AudioEdit_Const.ADMOB_FETCH_IDS) {
					AdView adView = new AdView(getApplicationContext());

					AdRequest adRequest = new AdRequest.Builder().build();
					adView.setAdUnitId(AudioEdit_Const.ADMOB_BANNER_AD);

					adView.setAdSize(AdSize.BANNER);
					adView.loadAd(adRequest);

					LinearLayout adlayout = (LinearLayout) findViewById(R.id.adView);
					adlayout.addView(adView);

					mInterstitialAd.setAdUnitId(AudioEdit_Const.ADMOB_INTER_AD);

					mInterstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
						}

						// Resumes the action that showing the ad postponed. admob is 1 when
						// FileBrowserClickListener showed the ad, which means open the file
						// picker. It is 2 when StartMixingClickListener showed it, which means
						// open the mix screen.
						@Override
						public void onAdClosed() {
							if (admob == 1) {
								// In mixing mode with both slots already full, the picker is not
								// opened and a centred toast is shown instead, the same rule the
								// other picker buttons follow.
								if (!list_onclik.equals("mixing")) {
									startActivityForResult(
											new Intent(
													AudioEdit_ListActivity.this,
													NewFilePicker.class), 11);
								} else {
									if (mixfirst_obj != null
											&& mixsecond_obj != null) {
										Toast t = Toast
												.makeText(
														AudioEdit_ListActivity.this,
														R.string.mix_alert_select_after_two_song,
														Toast.LENGTH_LONG);
										t.setGravity(Gravity.CENTER, 0, 0);
										t.show();
									} else {
										startActivityForResult(
												new Intent(
														AudioEdit_ListActivity.this,
														NewFilePicker.class), 11);
									}
								}
								requestNewInterstitial();
							}
							if (admob == 2) {
								try {
									// Repeats StartMixingClickListener's work: with two songs
									// chosen it starts the mix screen, and with fewer it shows a
									// toast.
									if (mixfirst_obj != null
											&& mixsecond_obj != null) {
										Intent in = new Intent(
												AudioEdit_ListActivity.this,
												AudioEdit_MixActivity.class);
										String fpath, spath;
										fpath = mixfirst_obj.getSongPath();
										spath = mixsecond_obj.getSongPath();
										in.putExtra("s1", fpath);
										in.putExtra("s2", spath);
										try {
											// The first song starts playing through the mix
											// screen's static player before that screen opens. A
											// failure here is only printed, and the screen still
											// opens.
											AudioEdit_MixActivity.mix_midia1 = MediaPlayer
													.create(AudioEdit_ListActivity.this,
															Uri.parse(fpath));
											AudioEdit_MixActivity.mix_midia1
													.start();
											// log(50)/log(100) is about 0.849, so both channels
											// are set to a volume of about 0.15.
											float log2 = (float) (Math
													.log(50) / Math.log(100));
											AudioEdit_MixActivity.mix_midia1
													.setVolume(1 - log2,
															1 - log2);
										} catch (Exception e) {
											e.printStackTrace();
										}
										startActivity(in);
									} else {
										Toast t = Toast
												.makeText(
														AudioEdit_ListActivity.this,
														R.string.mix_button_toast_alert_when_one_song_selected,
														Toast.LENGTH_LONG);
										t.setGravity(Gravity.CENTER, 0, 0);
										t.show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
					requestNewInterstitial();
				}
			} catch (Exception e) {
			}
		}
		// The toolbar's navigation button finishes the activity through NavigationClickListener.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		btnFileBrowser = (ImageView) findViewById(R.id.btn_file_browser);
		toolbar.setNavigationOnClickListener(new NavigationClickListener());
		// The mixing slots are static, so without this reset a new instance would show songs
		// chosen in an earlier session.
		count_ckeak = 0;
		mixfirst_obj = null;
		mixsecond_obj = null;

		formate_list.add("mp3");
		formate_list.add("wav");
		formate_list.add("aac");
		formate_list.add("m4a");

		sample_rate_list.add("32k");
		sample_rate_list.add("64k");
		sample_rate_list.add("128k");
		sample_rate_list.add("192k");

		// Labels come from resources. Index 0, the music label, matches the reset of
		// selected_use_as_list just below.
		use_as_list.add(getString(R.string.music_text));
		use_as_list.add(getString(R.string.defoult_ringtone_text));
		use_as_list.add(getString(R.string.defoult_alarm_text));
		use_as_list.add(getString(R.string.defoult_notifcation_text));
		selected_use_as_list = 0;

		audioList = (ListView) findViewById(R.id.galleryListview);
		inputsearch = (EditText) findViewById(R.id.search_song);
		inputsearch.addTextChangedListener(searchTextWatcher);
		file_browse = (Button) findViewById(R.id.browse_file);
		mix_first_name = (TextView) findViewById(R.id.first_song_name);
		mix_second_name = (TextView) findViewById(R.id.second_song_name);
		delete_first = (ImageView) findViewById(R.id.delete_first_song);
		delete_second = (ImageView) findViewById(R.id.delete_second_song);
		delete_first.setOnClickListener(delete_mix_song_first);
		delete_second.setOnClickListener(delete_mix_song_second);
		apply_mixing = (LinearLayout) findViewById(R.id.mixing_layout);
		start_mixing = (Button) findViewById(R.id.start_mixing);

		scan_all_file = (Button) findViewById(R.id.scan_all_song);
		scan_all_file.setOnClickListener(scan_file_event);

		file_browse.setOnClickListener(browse_file_event);

		// Keeps the keyboard hidden when the screen opens. Tapping the search box shows it through
		// SearchClickListener.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		inputsearch.setOnClickListener(new SearchClickListener());
		btnFileBrowser.setOnClickListener(new FileBrowserClickListener());
		// origanal_data starts as a reference to the shared list itself. The search later points
		// it at a filtered list or back at the shared one.
		origanal_data = StaticVariableClass.origanal_data_main;
		list_refrence = this;
		// Only metadata mode loads its own list here; the other keys only set the toolbar title.
		// The mixing panel is hidden in every case and becomes visible only once a mixing slot is
		// filled.
		if ("metadata".equals(getIntent().getStringExtra("key"))) {
			apply_mixing.setVisibility(View.GONE);
			getSupportActionBar().setTitle(R.string.main_activity_tag_button);
			try {
				// If loading fails, search_metadata keeps whatever it held before, and the adapter
				// is built from that.
				search_metadata = TrackSong.getItems(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			metadata = search_metadata;
			audioAdapter = new AudioListAdapter(this, metadata);
			audioList.setAdapter(audioAdapter);
		} else if ("mixing".equals(getIntent().getStringExtra("key"))) {
			apply_mixing.setVisibility(View.GONE);
			getSupportActionBar().setTitle(R.string.main_activity_mix_button);
		} else {
			apply_mixing.setVisibility(View.GONE);

			if ("add".equals(getIntent().getStringExtra("key"))) {
				getSupportActionBar().setTitle(R.string.main_activity_merge_button);
			} else if ("convertformate".equals(getIntent().getStringExtra("key"))) {
				getSupportActionBar().setTitle(R.string.main_activity_convert_button);
			} else if ("trim".equals(getIntent().getStringExtra("key"))) {
				getSupportActionBar().setTitle(R.string.main_activity_trim_button);
			} else if ("omit".equals(getIntent().getStringExtra("key"))) {
				getSupportActionBar().setTitle("Audio Omit");
			} else if ("split".equals(getIntent().getStringExtra("key"))) {
				getSupportActionBar().setTitle("Audio Split");
			}
		}

		// Every mode except metadata shows the shared track list.
		if (!"metadata".equals(getIntent().getStringExtra("key"))) {
			audioAdapter = new AudioListAdapter(this, origanal_data);
			audioList.setAdapter(audioAdapter);
		}
		// Pauses the preview player when a call rings and resumes it when the call ends; see
		// CallStateListener.
		CallStateListener phoneStateListener = new CallStateListener();
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}
		start_mixing.setOnClickListener(new StartMixingClickListener());

		audioList.setOnItemClickListener(new SongItemClickListener());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// In "add" mode the merge screen is started before the default back handling closes this
		// one. In other modes, cheak_activity is set and finish() is called, and
		// super.onBackPressed() still runs afterwards.
		if ("add".equals(list_onclik)) {
			Intent backtomerge = new Intent(this, AudioEdit_MergeActivity.class);
			startActivity(backtomerge);
		} else {
			cheak_activity = true;
			finish();
		}
		super.onBackPressed();
	}

	boolean cheak_activity = false;
	/**
	 * PlaySong sets this to false when the player was already playing before start() and to true
	 * otherwise.
	 */
	boolean cheakplay = true;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cheak_activity = true;
		// Releases the preview player only if PlaySong created one.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	/**
	 * Creates one preview player on first use and reuses it for later songs. Errors from reset,
	 * setDataSource or prepare are printed, and start() is still attempted.
	 */
	public void PlaySong(@NonNull String path) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener());
		}

		try {
			// A reused player must be reset before it takes another song.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path.toString());
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After reset() the player is idle and not playing, so the else branch is the usual one
		// and cheakplay ends true.
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				cheakplay = false;
			} else {
				mediaPlayer.start();
				cheakplay = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the preview reaches its end, this sets the play button's background to the pause
	 * drawable.
	 */
	class PlaybackCompletionListener implements OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			play.setBackgroundResource(R.drawable.pause);
		}
	}

	/**
	 * Copies all of s into t through file channels. If s does not exist, it returns before t is
	 * opened. Errors during the copy are swallowed.
	 */
	private void copyFile(@NonNull File s, @NonNull File t) {
		FileChannel in = null, out = null;
		try {
			if (!s.exists())
				return;

			in = new FileInputStream(s).getChannel();
			out = new FileOutputStream(t).getChannel();

			// transferFrom writes in.size() bytes starting at position 0 of the target, so the
			// whole source lands at the start of t.
			if (in != null && out != null)
				out.transferFrom(in, 0, in.size());

		} catch (Exception e) {

		} finally {
			// the output channel is only closed when the input channel was opened
			if (in != null) {
				try {
					in.close();
					if (out != null)
						out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Moves trimseekbar to the playback position and schedules itself again 500 ms later through
	 * seekHandler and run. One call therefore starts a loop that lasts as long as the position is
	 * not past the duration.
	 */
	public void seekUpdation() {
		if (mediaPlayer.getCurrentPosition() <= mediaPlayer.getDuration()) {
			trimseekbar.setProgress(mediaPlayer.getCurrentPosition());
			seekHandler.postDelayed(run, 500);

			dialog_current_time.setText(UtilFunctions.getDuration(mediaPlayer
					.getCurrentPosition()));
		}
	}

	/**
	 * Only user drags seek the player. The setProgress calls in seekUpdation arrive with fromUser
	 * false, so they move the bar without seeking back. Any exception here is swallowed.
	 */
	@Override
	public void onProgressChanged(@NonNull SeekBar seekBar, int progress,
							boolean fromUser) {
		try {
			if (mediaPlayer.isPlaying() || mediaPlayer != null) {
				if (fromUser) {
					mediaPlayer.seekTo(progress);
				}
			} else {
				if (mediaPlayer == null) {
					seekBar.setProgress(0);
				}
			}
		} catch (Exception e) {

		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * The shared instance, run, is what seekUpdation posts, so each tick queues the next one.
	 */
	class SeekUpdateRunnable implements Runnable {
		@Override
		public void run() {
			seekUpdation();
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Only afterTextChanged does any work. The other two callbacks are required by the interface
	 * and are empty.
	 */
	@NonNull
	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		class StartSearchRunnable implements Runnable {
			@Override
			public void run() {
				// The flag is cleared before the search and set again in onPostExecute, so only
				// one search runs at a time. Text typed in the meantime only updates search_text,
				// which onPostExecute then searches.
				search_ready_flag = false;
				/* Search Start */
				new AsyncTaskSearch(search_text);
			}
		}

		@Override
		public void afterTextChanged(@NonNull Editable s) {
			// The latest text is stored even while a search is running, so onPostExecute can see
			// it changed and search again.
			search_text = s.toString();
			// A search starts only when none is running. Posting to searchhandler runs the start
			// on the main thread, where the AsyncTask is created and executed.
			if (search_ready_flag) {
				searchhandler.post(new StartSearchRunnable());
			}
		}
	};
	@NonNull
	ArrayList<Track> search_data = new ArrayList<Track>();
	private boolean search_ready_flag = true;
	@NonNull
	private String search_text = "";
	@NonNull
	Handler searchhandler = new Handler();

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Filters the list off the main thread and puts the result on screen in onPostExecute. The
	 * constructor calls execute() itself, so creating an instance starts the search.
	 */
	private class AsyncTaskSearch extends AsyncTask<String, String, String> {

		/**
		 * The query this run searches for. onPostExecute compares it with the current search_text
		 * to decide whether another search must follow.
		 */
		private String searchQuery = "";

		public AsyncTaskSearch(String searchQuery) {
			this.searchQuery = searchQuery;
			this.execute();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		@NonNull
		protected String doInBackground(@NonNull String... params) {
			try {

				/* Meta Data Code For Search */
				if ("metadata".equals(list_onclik)) {
					if (searchQuery.toString().length() > 0) {
						String search = searchQuery.toString();
						// Each search fills a new list, as the adapter may still show the last one,
						// and the result list then points at it.
						search_data = new ArrayList<Track>();
						for (int i = 0; i < search_metadata.size(); i++) {
							Track temp_obj = search_metadata.get(i);
							if (!temp_obj.getFlag()) {
								try {
									// regionMatches(true, 0, search, 0, length) is a
									// case-insensitive prefix test. For example, "bea" matches the
									// title "Beat It" but not "The Beat". A track whose getters
									// throw, for example on a null title, is skipped even if a
									// later field would match, and flagged tracks are never
									// matched.
									if (temp_obj.getSongTitle().regionMatches(true, 0, search, 0, search.length())
											|| temp_obj.getSongAlbum().regionMatches(true, 0, search, 0, search.length())
											|| temp_obj.getSongArtist().regionMatches(true, 0, search, 0, search.length())) {
										search_data.add(temp_obj);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						metadata = search_data;
					} else {
						// An empty query brings back the full metadata list.
						metadata = search_metadata;
					}
					return "";
				} else {

					/*--- Search Data From List ---*/
					if (searchQuery.toString().length() > 0) {

						String search = searchQuery.toString();
						search_data = new ArrayList<Track>();
						for (int i = 0; i < StaticVariableClass.origanal_data_main.size(); i++) {
							Track temp_obj = StaticVariableClass.origanal_data_main.get(i);
							if (!temp_obj.getFlag()) {
								try {
									if (temp_obj.getSongTitle().regionMatches(true, 0, search, 0, search.length())
											|| temp_obj.getSongAlbum().regionMatches(true, 0, search, 0, search.length())
											|| temp_obj.getSongArtist().regionMatches(true, 0, search, 0, search.length())) {
										search_data.add(temp_obj);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// origanal_data now points at the filtered list, so origanal_data.get(pos)
						// in the click listener's "add" branch lines up with the rows on screen.
						origanal_data = search_data;

					} else {
						try {
							// An empty query points origanal_data back at the shared list.
							// onPostExecute builds the adapter again anyway.
							origanal_data = StaticVariableClass.origanal_data_main;
							audioAdapter = new AudioListAdapter(list_refrence, origanal_data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return "";
				}
			} catch (Exception e) {
				// A failed search returns null. onPostExecute ignores the result and still
				// refreshes the list and clears the flag.
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if ("metadata".equals(list_onclik)) {
					audioAdapter = new AudioListAdapter(list_refrence, metadata);
				} else {
					audioAdapter = new AudioListAdapter(list_refrence,
							origanal_data);
				}
				audioList.setAdapter(audioAdapter);
				search_ready_flag = true;
				// Text typed while this search ran is searched now.
				if (!searchQuery.equals(search_text)) {
					search_ready_flag = false;
					new AsyncTaskSearch(search_text);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Opens FilePicker with request code 11, and onActivityResult handles the returned path. In
	 * mixing mode with both slots full, a toast is shown instead.
	 */
	@Nullable
	private OnClickListener browse_file_event = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (!list_onclik.equals("mixing")) {
				startActivityForResult(new Intent(
						AudioEdit_ListActivity.this, FilePicker.class), 11);
			} else {

				if (mixfirst_obj != null && mixsecond_obj != null) {
					Toast t = Toast
							.makeText(AudioEdit_ListActivity.this,
									R.string.mix_alert_select_after_two_song,
									Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				} else {
					startActivityForResult(new Intent(
							AudioEdit_ListActivity.this, FilePicker.class), 11);
				}
			}
		}
	};

	/**
	 * Clears the first mixing slot and restores the start button's idle color. The panel is hidden
	 * only when the second slot is empty too.
	 */
	@NonNull
	private OnClickListener delete_mix_song_first = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mix_first_name.setText("");
			mixfirst_obj = null;
			start_mixing.setBackgroundColor(Color.parseColor("#373737"));
			if (mixfirst_obj == null && mixsecond_obj == null) {
				apply_mixing.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Same as the first-slot handler, but for the second slot.
	 */
	@NonNull
	private OnClickListener delete_mix_song_second = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mix_second_name.setText("");
			mixsecond_obj = null;
			start_mixing.setBackgroundColor(Color.parseColor("#373737"));
			if (mixfirst_obj == null && mixsecond_obj == null) {
				apply_mixing.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									@Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handles a path returned by either file picker in the "file_path" extra. Nothing happens
		// for any mode while the shared list is empty, and any exception in the handling is
		// swallowed.
		if (requestCode == 11 && data != null) {
			try {
				if (StaticVariableClass.origanal_data_main.size() > 0 && StaticVariableClass.origanal_data_main != null) {
					int count = StaticVariableClass.origanal_data_main.size();
					String browse_path = data.getStringExtra("file_path");
					song_found_flag = false;

					// seachFromList resolves selected_track from the picked path before the split
					// screen opens with the raw path.
					if ("split".equals(list_onclik)) {
						Intent inn = new Intent(AudioEdit_ListActivity.this,
								AudioEdit_SpliteAudioActivity.class);
						inn.putExtra("path", browse_path);
						seachFromList(browse_path);
						startActivity(inn);
					} else if ("omit".equals(list_onclik)) {
						Intent inn = new Intent(AudioEdit_ListActivity.this,
								AudioEdit_OmitAudioActivity.class);
						inn.putExtra("path", browse_path);
						startActivity(inn);
					} else if ("convertformate".equals(list_onclik)) {
						selected_track = null;
						seachFromList(browse_path);
						convertAudioFormate(browse_path);

					} else if ("metadata".equals(list_onclik)) {

						// The same file can be reached under several storage roots. Before
						// comparing, the picked path's root is rewritten to the root the list
						// entry uses.
						String[] path_array = {
								"/storage/emulated/legacy/",
								"/storage/emulated/0/",
								"/storage/sdcard0/",
								"/sdcard/"
						};

						String list_path_index = "";
						String user_selected_path_index = "";
						// No break here, so if the picked path contains more than one root, the
						// last one in the array wins. For example,
						// "/storage/emulated/0/Music/a.mp3" yields "/storage/emulated/0/".
						for (int j = 0; j < path_array.length; j++) {
							if (browse_path.contains(path_array[j])) {
								user_selected_path_index = path_array[j];
							}
						}
						String locaion1 = browse_path;

						for (int i = 0; i < count; i++) {
							try {
								if (!StaticVariableClass.origanal_data_main.get(i).getFlag()) {
									String list_path = StaticVariableClass.origanal_data_main.get(i).getSongPath();
									for (int j = 0; j < path_array.length; j++) {
										if (list_path.contains(path_array[j])) {
											list_path_index = path_array[j];
											break;
										}
									}
									// Example: picked "/sdcard/Music/a.mp3" against list path
									// "/storage/emulated/0/Music/a.mp3". The roots differ, so
									// locaion1 becomes "/storage/emulated/0/Music/a.mp3" and
									// matches. The user root is then updated so later rows rewrite
									// from the new prefix.
									if (!user_selected_path_index.equals(list_path_index)
											&& user_selected_path_index != ""
											&& list_path_index != "") {
										locaion1 = locaion1.replace(user_selected_path_index, list_path_index);
										user_selected_path_index = list_path_index;
									}
									// A row matches on the rewritten path or on the raw picked
									// path. The first match opens the metadata screen with that
									// row as metadata_obj and stops the scan.
									if (locaion1.equals(list_path)) {
										Intent reidrectmetain = new Intent(AudioEdit_ListActivity.this,
												AudioEdit_MetaInputActivity.class);
										metadata_obj = null;
										metadata_obj = StaticVariableClass.origanal_data_main.get(i);
										song_found_flag = true;
										reidrectmetain.putExtra("key", locaion1.toString());
										startActivity(reidrectmetain);
										break;
									} else if (browse_path.equals(list_path)) {
										Intent reidrectmetain = new Intent(AudioEdit_ListActivity.this,
												AudioEdit_MetaInputActivity.class);
										metadata_obj = null;
										metadata_obj = StaticVariableClass.origanal_data_main.get(i);
										song_found_flag = true;
										reidrectmetain.putExtra("key", browse_path.toString());
										startActivity(reidrectmetain);
										break;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								song_found_flag = false;
							}
						}
						// With no match in the list, a track is built from the path alone, so
						// files outside the list can still be edited.
						if (song_found_flag == false) {
							song_found_flag = false;
							metadata_obj = StaticVariableClass
									.getTrackObjFromPath(browse_path);
							Intent reidrectmetain = new Intent(
									AudioEdit_ListActivity.this,
									AudioEdit_MetaInputActivity.class);
							reidrectmetain.putExtra("key", browse_path.toString());
							startActivity(reidrectmetain);
						}

					} else if (list_onclik.equals("add")) {

						String[] path_array = {
								"/storage/emulated/legacy/",
								"/storage/emulated/0/",
								"/storage/sdcard0/",
								"/sdcard/"
						};

						String list_path_index = "";
						String user_selected_path_index = "";
						for (int j = 0; j < path_array.length; j++) {
							if (browse_path.contains(path_array[j])) {
								user_selected_path_index = path_array[j];
							}
						}
						String locaion1 = browse_path;

						for (int i = 0; i < count; i++) {
							if (!StaticVariableClass.origanal_data_main.get(i).getFlag()) {
								String list_path = StaticVariableClass.origanal_data_main.get(i).getSongPath();
								for (int j = 0; j < path_array.length; j++) {
									if (list_path.contains(path_array[j])) {
										list_path_index = path_array[j];
										break;
									}
								}
								if (!user_selected_path_index.equals(list_path_index)
										&& user_selected_path_index != ""
										&& list_path_index != "") {
									locaion1 = locaion1.replace(user_selected_path_index, list_path_index);
									user_selected_path_index = list_path_index;
								}
								if (locaion1.equals(list_path)) {
									StaticVariableClass.merge_song_data.add(StaticVariableClass.origanal_data_main.get(i));
									song_found_flag = true;
									setResult(2, new Intent());
									finish();
									break;
								} else {
									try {
										if (browse_path.equals(list_path)) {
											song_found_flag = true;
											StaticVariableClass.merge_song_data.add(StaticVariableClass.origanal_data_main.get(i));
											setResult(2, new Intent());
											finish();
											break;
										}
									} catch (Exception e) {
										e.printStackTrace();
										song_found_flag = false;
									}
								}
							}

						}
						// An unmatched pick is still appended to the merge list, as a track built
						// from its path.
						if (song_found_flag == false) {
							song_found_flag = false;
							StaticVariableClass.merge_song_data.add(StaticVariableClass
									.getTrackObjFromPath(browse_path));
							setResult(2, new Intent());
							finish();
						}

					} else if (list_onclik.equals("mixing")) {

						String[] path_array = {
								"/storage/emulated/legacy/",
								"/storage/emulated/0/",
								"/storage/sdcard0/",
								"/sdcard/"
						};

						String list_path_index = "";
						String user_selected_path_index = "";
						for (int j = 0; j < path_array.length; j++) {
							if (browse_path.contains(path_array[j])) {
								user_selected_path_index = path_array[j];
							}
						}
						String locaion1 = browse_path;

						for (int i = 0; i < count; i++) {
							if (!StaticVariableClass.origanal_data_main.get(i).getFlag()) {
								String list_path = StaticVariableClass.origanal_data_main.get(i).getSongPath();
								for (int j = 0; j < path_array.length; j++) {
									if (list_path.contains(path_array[j])) {
										list_path_index = path_array[j];
										break;
									}
								}
								if (!user_selected_path_index.equals(list_path_index)
										&& user_selected_path_index != ""
										&& list_path_index != "") {
									locaion1 = locaion1.replace(user_selected_path_index, list_path_index);
									user_selected_path_index = list_path_index;
								}
								if (locaion1.equals(list_path)) {
									// The panel becomes visible once a slot is filled, and the
									// start button changes color when both slots are set.
									apply_mixing.setVisibility(View.VISIBLE);
									song_found_flag = true;
									if (mixfirst_obj == null) {
										mixfirst_obj = StaticVariableClass.origanal_data_main.get(i);
										mix_first_name.setText(mixfirst_obj.getSongTitle());
									} else if (mixsecond_obj == null) {
										mixsecond_obj = StaticVariableClass.origanal_data_main.get(i);
										mix_second_name.setText(mixsecond_obj.getSongTitle());
									}
									if (mixfirst_obj != null && mixsecond_obj != null) {
										start_mixing.setBackgroundColor(Color.parseColor("#292929"));
									}
								} else {
									try {
										if (browse_path.equals(list_path)) {
											song_found_flag = true;
											apply_mixing.setVisibility(View.VISIBLE);
											if (mixfirst_obj == null) {
												mixfirst_obj = StaticVariableClass.origanal_data_main.get(i);
												mix_first_name.setText(mixfirst_obj.getSongTitle());
											} else if (mixsecond_obj == null) {
												mixsecond_obj = StaticVariableClass.origanal_data_main.get(i);
												mix_second_name.setText(mixsecond_obj.getSongTitle());
											}
											if (mixfirst_obj != null && mixsecond_obj != null) {
												start_mixing.setBackgroundColor(Color.parseColor("#292929"));
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
										song_found_flag = false;
									}
								}
							}

						}
						// An unmatched pick goes into the first empty slot as a track built from
						// its path.
						if (song_found_flag == false) {
							song_found_flag = false;
							apply_mixing.setVisibility(View.VISIBLE);
							if (mixfirst_obj == null) {
								mixfirst_obj = StaticVariableClass
										.getTrackObjFromPath(browse_path);
								mix_first_name.setText(mixfirst_obj.getSongTitle());
							} else if (mixsecond_obj == null) {
								mixsecond_obj = StaticVariableClass
										.getTrackObjFromPath(browse_path);
								mix_second_name.setText(mixsecond_obj.getSongTitle());
							}
							if (mixfirst_obj != null && mixsecond_obj != null) {
								start_mixing.setBackgroundColor(Color.parseColor("#292929"));
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.list_more_menu, menu);
		return true;
	}

	/**
	 * Multiplies by the display density and rounds by adding 0.5 before truncating. For example, 3
	 * at density 1.5 gives 4.5 + 0.5 = 5.
	 */
	public static int convertToDp(int pix) {
		return (int) (pix * list_refrence.getResources().getDisplayMetrics().density + 0.5f);
	}

	@SuppressLint("NewApi")
	private static int getDimension() {
		Display display = list_refrence.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		return (width > height) ? height : width;
	}

	private boolean song_found_flag = false;
	private int admob;

	@Nullable
	public static String convertDuration(long duration) {
		try {
			long hour = (duration / 3600000);
			long minute = (duration - hour * 3600000) / 60000;
			String strMinuteSatus = String.valueOf(minute);
			if (strMinuteSatus.equals("0")) {
				strMinuteSatus = "00";
			}
			long second = (duration - hour * 3600000 - minute * 60000) / 1000;
			String strS = (second < 10 ? "0" : "") + second;
			String stringDuration = "";
			if (strS.length() < 2) {
				strS = "00";
			} else {
				strS = strS.substring(0, 2);
			}
			if (hour > 0) {
				stringDuration = hour + ":" + strMinuteSatus + ":" + strS;
			} else {
				stringDuration = strMinuteSatus + ":" + strS;
			}
			return stringDuration;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressLint("NewApi")
	public static void listEffect(@NonNull View indexList) {
		/* Animation For List On Click */

		TransitionDrawable transitiond;
		transitiond = new TransitionDrawable(new ColorDrawable[]{
				new ColorDrawable(Color.parseColor("#1c1c1c")),
				new ColorDrawable(Color.parseColor("#3d3d3d"))});
		indexList.setBackground(transitiond);
		transitiond.startTransition(100);

		transitiond = new TransitionDrawable(new ColorDrawable[]{
				new ColorDrawable(Color.parseColor("#3d3d3d")),
				new ColorDrawable(Color.parseColor("#1c1c1c"))});
		indexList.setBackground(transitiond);
		transitiond.startTransition(50);
	}

	/**
	 * Result of the last checkMemory() call. The conversion dialog reads it right after calling
	 * checkMemory().
	 */
	private boolean isMemoryAvailable = false;

	/* Memory is available when more than 30 MB are free */
	private void checkMemory() {
		isMemoryAvailable = false;
		// Below API 19 with no SECONDARY_STORAGE variable, the primary storage is checked as on
		// API 19 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || System.getenv("SECONDARY_STORAGE") == null) {
			try {
				StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
				// Free blocks times block size, divided by 1048576, gives free MiB, and more than
				// 30 counts as enough. For example, 10000 blocks of 4096 bytes is about 39 MiB.
				// The cast to long comes before the multiply, so large block counts do not
				// overflow int.
				if ((long) stat.getAvailableBlocks() * stat.getBlockSize() / 1048576L > 30L) {
					isMemoryAvailable = true;
					return;
				}
				isMemoryAvailable = false;
				// The alert appears only when the measured space is too small. An exception leaves
				// isMemoryAvailable false without showing it.
				memoryAlert();
			} catch (Exception e) {
				isMemoryAvailable = false;
			}
		} else if (System.getenv("SECONDARY_STORAGE") != null) {
			new File(System.getenv("SECONDARY_STORAGE") + "/MusicEditor/Format Conversion");
			// Secondary storage passes with more than 30,000,000 free bytes. Otherwise the primary
			// storage is checked as in the first branch.
			if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() > 30000000L) {
				isMemoryAvailable = true;
				return;
			}
			try {
				StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
				if ((long) stat.getAvailableBlocks() * stat.getBlockSize() / 1048576L > 30L) {
					isMemoryAvailable = true;
					return;
				}
				isMemoryAvailable = false;
				memoryAlert();
			} catch (Exception e) {
				isMemoryAvailable = false;
			}
		}
	}

	/**
	 * A dialog that cannot be cancelled. Its create-space button opens the internal storage
	 * settings with request code 5, which onActivityResult does not act on.
	 */
	public void memoryAlert() {
		final Dialog settingsDialog = new Dialog(this);
		settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		settingsDialog.setCancelable(false);
		settingsDialog.setContentView(R.layout.memory_alert_dialog);
		LinearLayout cancel = (LinearLayout) settingsDialog.findViewById(R.id.cancel_memory_aleart);
		LinearLayout createSpace = (LinearLayout) settingsDialog.findViewById(R.id.create_space);
		createSpace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent("android.settings.INTERNAL_STORAGE_SETTINGS"), 5);
				settingsDialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				settingsDialog.dismiss();
			}
		});
		settingsDialog.show();
	}

	/**
	 * The title comes from the adapter's current list at pos, and the type is the text after the
	 * last dot. For example, "/x/song.mp3" gives "mp3", and a path with no dot shows the whole
	 * trimmed path.
	 */
	void detailDialog(@NonNull String path, int pos) {
		File file = new File(path);
		Dialog songDialog = new Dialog(this, R.style.CustomStyle);
		songDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		songDialog.setContentView(R.layout.dialog_detail);
		songDialog.show();

		TextView title = (TextView) songDialog.findViewById(R.id.dialog_file_title);
		TextView type = (TextView) songDialog.findViewById(R.id.dialog_file_type);
		TextView size = (TextView) songDialog.findViewById(R.id.dialog_file_size);
		TextView pathText = (TextView) songDialog.findViewById(R.id.dialog_file_path);
		String file_type = path
				.trim()
				.substring(path.trim().lastIndexOf(".") + 1,
						path.trim().length());

		title.setText("Title: " + audioAdapter.song_data.get(pos).getSongTitle());
		size.setText("Size: " + StaticVariableClass.audioFileSizeInMb(file));
		type.setText("Type: " + file_type);
		pathText.setText("Path: " + path);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		int id = item.getItemId();
		// Works like FileBrowserClickListener but never shows an ad. It opens NewFilePicker with
		// request code 11, unless mixing mode already has both slots full.
		if (id == R.id.file_menu) {
			if (!list_onclik.equals("mixing")) {
				startActivityForResult(new Intent(AudioEdit_ListActivity.this,
						NewFilePicker.class), 11);
			} else {
				if (mixfirst_obj != null && mixsecond_obj != null) {
					Toast t = Toast.makeText(AudioEdit_ListActivity.this,
							R.string.mix_alert_select_after_two_song,
							Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				} else {
					startActivityForResult(new Intent(
							AudioEdit_ListActivity.this, NewFilePicker.class),
							11);
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private boolean isPanelShown;
	/**
	 * The trimmed file name entered in the conversion dialog, sent to the service as "title".
	 */
	@NonNull
	String output_name = "";
	@Nullable
	Intent intent = null;
	private Button file_browse, scan_all_file;
	ImageView btnFileBrowser;

	TextView mix_first_name, mix_second_name;

	private Toolbar toolbar;

	public ListView audioList;

	EditText inputsearch;

	public AudioListAdapter audioAdapter;

	Button start_mixing;

	Uri audioUri;

	ArrayList<Track> metadata;

	@NonNull
	private OnClickListener scan_file_event = new OnClickListener() {

		@Override
		public void onClick(View view) {
			try {
				startActivity(new Intent(AudioEdit_ListActivity.this,
						AudioEdit_TransparentActivity.class));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	@NonNull
	Handler seekHandler = new Handler();
	@NonNull
	Runnable run = new SeekUpdateRunnable();
	/**
	 * Created on first use in PlaySong; CallStateListener pauses and resumes it around calls.
	 */
	@Nullable
	MediaPlayer mediaPlayer;
	/**
	 * Reference to the list the adapter shows in modes other than metadata, either the shared list
	 * or the last search result.
	 */
	ArrayList<Track> origanal_data;

	/**
	 * Set only when a ringing call paused playback, so the idle state resumes just that case. A
	 * call that comes in while playback is already paused does not start it.
	 */
	private boolean ring_flag = false;

	class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				try {
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							ring_flag = true;
							mediaPlayer.pause();
						}
					}
				} catch (Exception e) {

				}

			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				try {
					if (ring_flag) {
						ring_flag = false;
						// Resumes the preview that the ringing state paused, and clears the flag
						// first so the resume happens only once.
						mediaPlayer.start();
					}
				} catch (Exception e) {

				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	class NavigationClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			finish();
		}
	}

	class SearchClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(inputsearch, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	class FileBrowserClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			// admob must be set before show() so onAdClosed knows to open the file picker once the
			// ad is dismissed.
			admob = 1;
			if (AudioEdit_Const.ADMOB_FETCH_IDS && mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			} else if (!list_onclik.equals("mixing")) {
				startActivityForResult(new Intent(AudioEdit_ListActivity.this,
						NewFilePicker.class), 11);
			} else if (mixfirst_obj != null && mixsecond_obj != null) {
				Toast t = Toast.makeText(AudioEdit_ListActivity.this,
						R.string.mix_alert_select_after_two_song,
						Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			} else {
				startActivityForResult(new Intent(AudioEdit_ListActivity.this,
						NewFilePicker.class), 11);
			}
		}
	}

	class StartMixingClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			// Set before show() so onAdClosed opens the mix screen once the ad is dismissed.
			admob = 2;
			if (AudioEdit_Const.ADMOB_FETCH_IDS && mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			} else {
				try {
					if (mixfirst_obj != null && mixsecond_obj != null) {
						Intent in = new Intent(AudioEdit_ListActivity.this,
								AudioEdit_MixActivity.class);
						String fpath, spath;
						fpath = mixfirst_obj.getSongPath();
						spath = mixsecond_obj.getSongPath();
						in.putExtra("s1", fpath);
						in.putExtra("s2", spath);
						try {
							AudioEdit_MixActivity.mix_midia1 = MediaPlayer
									.create(AudioEdit_ListActivity.this,
											Uri.parse(fpath));
							AudioEdit_MixActivity.mix_midia1.start();
							float log2 = (float) (Math.log(50) / Math.log(100));
							AudioEdit_MixActivity.mix_midia1.setVolume(1 - log2,
									1 - log2);
						} catch (Exception e) {
							e.printStackTrace();
						}
						startActivity(in);
					} else {
						Toast t = Toast.makeText(AudioEdit_ListActivity.this,
								R.string.mix_button_toast_alert_when_one_song_selected,
								Toast.LENGTH_LONG);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The row is read from the adapter's current list, so a position in filtered search results
	 * maps to the track actually shown. Flagged rows do nothing.
	 */
	class SongItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, @Nullable View view,
								int position, long id) {
			Track track = audioAdapter.song_data.get(position);
			if (track != null && !track.getFlag()) {
				pos = position;
				// selected_track is the track later used for the default conversion file name.
				selected_track = null;
				selected_track = track;
				selecte_song_path = track.getSongPath();
				audioUri = Uri.parse(selecte_song_path);
				try {
					// Split and omit open their screens here. The next if chain then runs too, but
					// none of its modes match.
					if ("split".equals(list_onclik)) {
						Intent inn = new Intent(AudioEdit_ListActivity.this,
								AudioEdit_SpliteAudioActivity.class);
						inn.putExtra("path", selecte_song_path);
						startActivity(inn);
					} else if ("omit".equals(list_onclik)) {
						Intent inn = new Intent(AudioEdit_ListActivity.this,
								AudioEdit_OmitAudioActivity.class);
						inn.putExtra("path", selecte_song_path);
						startActivity(inn);
					}
					if ("mixing".equals(list_onclik)) {
						apply_mixing.setVisibility(View.VISIBLE);
						if (mixfirst_obj != null && mixsecond_obj != null) {
							Toast t = Toast.makeText(AudioEdit_ListActivity.this,
									R.string.mix_alert_select_after_two_song,
									Toast.LENGTH_LONG);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.show();
						} else if (mixfirst_obj == null) {
							mixfirst_obj = track;
							mix_first_name.setText(mixfirst_obj.getSongTitle());
						} else if (mixsecond_obj == null) {
							mixsecond_obj = track;
							mix_second_name.setText(mixsecond_obj.getSongTitle());
						}
						if (mixfirst_obj != null && mixsecond_obj != null) {
							start_mixing.setBackgroundColor(Color.parseColor("#464646"));
						}
					} else if ("metadata".equals(list_onclik)) {
						extension = "";
						// Only an exact, case-sensitive "mp3" extension opens the metadata screen.
						// "a.MP3" or "a.wav" do nothing.
						if (selecte_song_path.trim()
								.substring(selecte_song_path.trim().lastIndexOf(".") + 1,
										selecte_song_path.trim().length())
								.equals("mp3")) {
							Intent reidrectmetain = new Intent(AudioEdit_ListActivity.this,
									AudioEdit_MetaInputActivity.class);
							metadata_obj = null;
							// metadata.get(pos) matches the clicked row because the search leaves
							// metadata pointing at the list the adapter shows.
							metadata_obj = metadata.get(pos);
							reidrectmetain.putExtra("key", audioUri.toString());
							startActivity(reidrectmetain);
						}
					} else if ("add".equals(list_onclik)) {
						// Appends the clicked track, then removes flagged entries from
						// origanal_data. Without an active search, origanal_data is the shared
						// list itself, so the removal changes
						// StaticVariableClass.origanal_data_main.
						StaticVariableClass.merge_song_data.add(origanal_data.get(pos));
						for (int i = 0; i < origanal_data.size(); i++) {
							if (origanal_data.get(i).getFlag()) {
								origanal_data.remove(i);
							}
						}
						setResult(2, new Intent());
						finish();
					} else if ("convertformate".equals(list_onclik)) {
						// Any exception in these branches shows the corrupted-file toast.
						convertAudioFormate(selecte_song_path);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(AudioEdit_ListActivity.this,
							R.string.crrupted_file_msg, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Nullable
	static String selecte_song_path;

	/**
	 * Builds and shows the conversion dialog. On OK it validates the name, checks free space,
	 * starts servicestart with flag, path, title and format, and finishes this activity.
	 */
	public void convertAudioFormate(@NonNull final String path) {

		View dialog = getLayoutInflater().inflate(R.layout.convert_formate_dialog, null);
		final EditText filename = (EditText) dialog.findViewById(R.id.cf_filename);
		TextView extension = (TextView) dialog.findViewById(R.id.current_ext);
		try {
			String file_type = path
					.trim()
					.substring(path.trim().lastIndexOf(".") + 1,
							path.trim().length());
			// A short extension is shown with its label; for example, "mp3" shows the
			// current-format text followed by "mp3". An extension of five or more characters, such
			// as a whole path with no dot, shows only its first three characters and no label.
			if (file_type.length() < 5) {
				extension.setText(getString(R.string.current_audio_formate_text) + " " + file_type);
			} else {
				extension.setText(file_type.substring(0, 3));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final Spinner formate_spinner = (Spinner) dialog.findViewById(R.id.spinner1);
		final Spinner sample_rate_spinner = (Spinner) dialog.findViewById(R.id.spinner2);
		CusAdapSpinerFormateList formate_adapter = new CusAdapSpinerFormateList(
				AudioEdit_ListActivity.this, R.layout.spinner_formate_list,
				formate_list);
		CusAdapSpinerSampleList sample_rate_adapter = new CusAdapSpinerSampleList(
				AudioEdit_ListActivity.this, R.layout.spinner_sample_list,
				sample_rate_list);
		formate_spinner.setAdapter(formate_adapter);
		sample_rate_spinner.setAdapter(sample_rate_adapter);
		s1_useas = (Spinner) dialog.findViewById(R.id.select_type);
		CusAdapSpinerUseAs use_as_adapter = new CusAdapSpinerUseAs(
				AudioEdit_ListActivity.this, R.layout.spinner_rows, use_as_list);
		s1_useas.setAdapter(use_as_adapter);
		formate_spinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
											   @NonNull View view, int position, long id) {
						// Records the chosen position and hides the icon on the selected row's
						// view.
						selected_formate_list = (short) position;
						view.findViewById(R.id.spiner_icon)
								.setVisibility(View.GONE);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		sample_rate_spinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
											   @NonNull View view, int position, long id) {
						selected_sample_rate_list = (short) position;
						view.findViewById(R.id.spiner_icon)
								.setVisibility(View.GONE);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		s1_useas.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
									   @NonNull View view, int position, long id) {
				// Records the "use as" choice and hides both icons on the selected row's view.
				selected_use_as_list = (short) position;
				view.findViewById(R.id.spiner_icon).setVisibility(
						View.GONE);
				view.findViewById(R.id.icon).setVisibility(View.GONE);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		filename.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(filename, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		// The default name comes from selected_track, the last selected or resolved track. With
		// none, the field starts empty.
		if (selected_track != null) {
			filename.setText(selected_track.getSongTitle() + " FormateConversion");
		}

		AlertDialog.Builder altdial = new AlertDialog.Builder(this);
		altdial.setView(dialog);
		altdial.setCancelable(false);
		altdial.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		altdial.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dlog, int which) {
				output_name = filename.getText().toString();
				output_name = output_name.trim();
				// Checks run in this order: an empty name gets a toast, a leading '.' gets a
				// toast, and a name already present under "Format Conversion" opens a confirmation
				// dialog whose OK does the same work as the last branch.
				if (output_name.length() <= 0) {
					Toast.makeText(list_refrence,
							R.string.filename_input_alert, Toast.LENGTH_SHORT)
							.show();
				} else if (output_name.charAt(0) == '.') {
					Toast.makeText(AudioEdit_ListActivity.this, R.string.filename_special_char_alert, Toast.LENGTH_SHORT)
							.show();
				} else if (AudioEdit_MainActivity.cheakFileExist("Format Conversion", output_name)) {
					final Dialog aleart = new Dialog(
							AudioEdit_ListActivity.this, R.style.CustomStyle);
					aleart.requestWindowFeature(Window.FEATURE_NO_TITLE);
					aleart.setContentView(R.layout.alert);
					Button cancel = (Button) aleart.findViewById(R.id.cf_cancel);
					Button ok = (Button) aleart.findViewById(R.id.cf_ok);
					ok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The free-space check runs before the conversion starts. With too
							// little space, memoryAlert is shown and both dialogs stay open.
							checkMemory();
							if (isMemoryAvailable) {
								audioformate = formate_spinner.getSelectedItem().toString();
								samplerate = sample_rate_spinner.getSelectedItem().toString();
								Intent inn = new Intent(list_refrence,
										servicestart.class);
								inn.putExtra("flag", "convertformate");
								inn.putExtra("audiopath", path);
								inn.putExtra("title", output_name);
								inn.putExtra("formate", audioformate);
								startService(inn);


								finish();
								aleart.dismiss();
								dlog.dismiss();
							}
						}
					});
					cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							aleart.dismiss();
						}
					});
					aleart.show();
				} else {
					// The same free-space check and service start as the overwrite confirmation.
					// With too little space, the dialog stays open.
					checkMemory();
					if (isMemoryAvailable) {
						audioformate = formate_spinner.getSelectedItem()
								.toString();
						samplerate = sample_rate_spinner.getSelectedItem()
								.toString();
						Intent inn = new Intent(AudioEdit_ListActivity.this,
								servicestart.class);
						inn.putExtra("flag", "convertformate");
						inn.putExtra("audiopath", path);
						inn.putExtra("title", output_name);
						inn.putExtra("formate", audioformate);
						startService(inn);

						dlog.dismiss();
						finish();
					}
				}

			}
		});
		altdial.create().show();

	}

	/**
	 * Resolves selected_track for a picked path, using the same prefix rewriting as
	 * onActivityResult.
	 */
	void seachFromList(String location) {
		// The flag is cleared so a match left over from an earlier call cannot skip the fallback
		// below.
		song_found_flag = false;
		String[] path_array = {
				"/storage/emulated/legacy/",
				"/storage/emulated/0/",
				"/storage/sdcard0/",
				"/sdcard/"
		};

		String user_selected_path_index = "";
		for (int j = 0; j < path_array.length; j++) {
			if (location.contains(path_array[j])) {
				user_selected_path_index = path_array[j];
			}
		}
		try {
			int count = StaticVariableClass.origanal_data_main.size();
			String locaion1 = location;
			String list_path_index = "";
			for (int i = 0; i < count; i++) {
				if (!StaticVariableClass.origanal_data_main.get(i).getFlag()) {
					String list_path = StaticVariableClass.origanal_data_main.get(i).getSongPath();
					for (int j = 0; j < path_array.length; j++) {
						if (list_path.contains(path_array[j])) {
							list_path_index = path_array[j];
							break;
						}
					}
					// Same root rewriting as in onActivityResult. After a rewrite,
					// user_selected_path_index follows the list's root so later rows rewrite from
					// there.
					if (!user_selected_path_index.equals(list_path_index)
							&& user_selected_path_index != ""
							&& list_path_index != "") {
						locaion1 = locaion1.replace(user_selected_path_index, list_path_index);
						user_selected_path_index = list_path_index;
					}
					if (locaion1.equals(list_path)) {
						selected_track = StaticVariableClass.origanal_data_main.get(i);
						song_found_flag = true;

						break;
					}
					// The raw path is also compared, so a list entry stored under the picked root
					// still matches after locaion1 has been rewritten to another root.
					if (location.equals(list_path)) {
						selected_track = StaticVariableClass.origanal_data_main.get(i);
						song_found_flag = true;

						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no match, selected_track is built from the path, so the conversion dialog still
		// gets a default name.
		if (song_found_flag == false) {
			selected_track = StaticVariableClass.getTrackObjFromPath(location);
			song_found_flag = false;
		}
	}
}
