/*
 * An activity that lets the user browse folders and pick an audio file, returning its absolute
 * path under EXTRA_FILE_PATH with RESULT_OK. Directory is the folder being shown, and
 * refreshFilesList rebuilds Files from it; Files1 and the list adapter refer to that same list.
 * Tapping a folder moves Directory into it and saves the path through File_Share. Tapping a file
 * first probes it as audio, then returns it according to the mode string
 * AudioEdit_ListActivity.list_onclik. Each file row also has a button that opens an options dialog
 * for edit, details, share and delete.
 */
package com.rensaro.mymusic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FilePicker extends Activity {
	/**
	 * Intent extra keys: the start folder on the way in and the picked file on the way out; a list
	 * of extensions; a flag for hidden files.
	 */
	public static final String EXTRA_FILE_PATH = "file_path";
	public static final String EXTRA_SHOW_HIDDEN_FILES = "show_hidden_files";
	public static final String EXTRA_ACCEPTED_FILE_EXTENSIONS = "accepted_file_extensions";

	/**
	 * Static, so a value changed in onCreate outlives this instance and is seen by later pickers
	 * in the same process.
	 */
	private static String DEFAULT_INITIAL_DIRECTORY = "/";

	@Nullable
	protected File Directory;
	/**
	 * Backing list of the adapter; it is filled in place by refreshFilesList and never replaced.
	 */
	protected ArrayList<File> Files;
	protected FilePickerListAdapter Adapter;
	protected boolean ShowHiddenFiles=false;
	protected String[] acceptedFileExtensions;
	private ListView file_listview;
	private Button back_from_file;
	private Button scan_file;
	private int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	/**
	 * Always points at the same list as Files after the first refresh; click handlers read rows by
	 * position through it.
	 */
	protected ArrayList<File> Files1;
	private File_Share file_share;
	private TextView file_dir;
	private TextView no_file;
	private View line_up;
	private View line_down;
	public  HashMap<String, Integer> parent_path_map = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audioedit_file_list_activity);
		file_listview = findViewById(R.id.file_listview);
		back_from_file = findViewById(R.id.back_from_file);
		scan_file = findViewById(R.id.scan_file);
		file_share = File_Share.getFile_ShareObject(FilePicker.this);
		file_dir = findViewById(R.id.show_dir);
		no_file = findViewById(R.id.show_nofile);
		line_up = findViewById(R.id.line_up);
		line_down = findViewById(R.id.line_down);

		// On Android N and later the start folder becomes /storage. Because
		// DEFAULT_INITIAL_DIRECTORY is static, this block runs at most once per process, while it
		// still holds "/".
		if (currentapiVersion >= Build.VERSION_CODES.N) {

			if (DEFAULT_INITIAL_DIRECTORY.equals("/")) {
				DEFAULT_INITIAL_DIRECTORY = "/storage";

				if (AudioEdit_ListActivity.list_onclik.equals("trim")) {
					acceptedFileExtensions = new String[] { "mp3", "m4a", "aac", "3gp", "amr", "3gpp", "wav" };
				} else {
					acceptedFileExtensions = new String[] { "mp3", "m4a", "aac", "3gp", "amr", "3gpp", "wav" };
				}

				// Hides the path label at the start; it is shown again only when the user moves
				// into a folder.
				file_dir.setVisibility(View.GONE);
			}

		}

		// The adapter is bound to the empty list first; the intent extras below may then replace
		// the start folder, the hidden-file flag and the extension list before onResume fills the
		// list.
		Directory = new File(DEFAULT_INITIAL_DIRECTORY);
		Files = new ArrayList<File>();
		Adapter = new FilePickerListAdapter(FilePicker.this, Files);
		file_listview.setAdapter(Adapter);

		if (getIntent().hasExtra(EXTRA_FILE_PATH)) {
			Directory = new File(getIntent().getStringExtra(EXTRA_FILE_PATH));
		}
		if (getIntent().hasExtra(EXTRA_SHOW_HIDDEN_FILES)) {
			ShowHiddenFiles = getIntent().getBooleanExtra(EXTRA_SHOW_HIDDEN_FILES, false);
		}
		if (getIntent().hasExtra(EXTRA_ACCEPTED_FILE_EXTENSIONS)) {
			ArrayList<String> collection = getIntent().getStringArrayListExtra(EXTRA_ACCEPTED_FILE_EXTENSIONS);
			// An extension list from the intent replaces any default set above.
			acceptedFileExtensions = collection.toArray(new String[collection.size()]);
		}

		file_listview.setOnItemClickListener(new FileItemClickListener());
		back_from_file.setOnClickListener(new BackButtonClickListener());
		scan_file.setOnClickListener(new ScanButtonClickListener());
	}

	@Override
	protected void onResume() {

		// The list is rebuilt on every resume, after onCreate has applied the intent extras, so
		// files changed while away show up.
		refreshFilesList();

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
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
	protected void onDestroy() {
		super.onDestroy();
	}

	class ScanButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Rescans the current folder without moving.
			refreshFilesList();

		}
	};

	class BackButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// A folder with no parent, such as "/", closes the picker without a result.
			if (Directory.getParentFile() == null)
				finish();
			else {

				if (currentapiVersion >= Build.VERSION_CODES.N) {

					// On N and later, going up to "/" ends the picker and saves /storage as the
					// remembered folder. Going up to /storage/emulated skips straight to /storage,
					// e.g. back from /storage/emulated/0 shows /storage.
					Directory = Directory.getParentFile();

					if (Directory.toString().equals("/")) {
						file_share.saveFileDir("/storage");
						finish();
					} else if (Directory.toString().equals("/storage/emulated")) {
						Directory = new File("/storage");
						refreshFilesList();
						file_share.saveFileDir(Directory.toString());

						if (Directory.toString().equals("/")) {
							file_dir.setVisibility(View.GONE);
						} else {
							file_dir.setVisibility(View.VISIBLE);
							file_dir.setText(Directory.toString());
						}

					} else {
						refreshFilesList();
						file_share.saveFileDir(Directory.toString());

						// The path label is hidden at "/" and shows the full path anywhere else;
						// the same rule is repeated in every branch that changes Directory.
						if (Directory.toString().equals("/")) {
							file_dir.setVisibility(View.GONE);

						} else {
							file_dir.setVisibility(View.VISIBLE);

							file_dir.setText(Directory.toString());
						}

					}
				} else {

					// Before N, back simply climbs one level and remembers that folder.
					Directory = Directory.getParentFile();
					refreshFilesList();
					file_share.saveFileDir(Directory.toString());

					if (Directory.toString().equals("/")) {
						file_dir.setVisibility(View.GONE);
					} else {
						file_dir.setVisibility(View.VISIBLE);

						file_dir.setText(Directory.toString());
					}
				}

			}
		}
	};

	class FileItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes Files1, which is the adapter's list, so it matches the tapped row
			// as long as nothing refreshed in between.
			String picked_path = Files1.get(position).toString();
			File file = null;

			if (currentapiVersion < Build.VERSION_CODES.N) {
				file = Files1.get(position);
			} else {
				// On N and later, the /storage/emulated entry is swapped for
				// Environment.getExternalStorageDirectory(), so tapping it opens the primary
				// external storage folder instead.
				if (picked_path.equals("/storage/emulated")) {
					file = Environment.getExternalStorageDirectory();
				} else {
					file = Files1.get(position);
				}
			}

			if (file.isFile()) {
				Intent intent = new Intent();
				MediaPlayer mp = null;
				MediaMetadataRetriever metaRetriever = null;
				try {
					String file_path=file.getAbsolutePath();
					 // Probe: the file is played muted just long enough to read its duration in
					 // milliseconds, then stopped and released. If MediaPlayer.create fails it
					 // returns null, and the next call throws into the catch below.
					 mp = MediaPlayer.create(FilePicker.this, Uri.parse(file_path));
					mp.setVolume(0, 0);
					 mp.start();
					long duration=mp.getDuration();
					mp.stop();
					mp.release();


					metaRetriever = new MediaMetadataRetriever();
					metaRetriever.setDataSource(file.toString());
					// The file also counts as audio only if its MIME type contains "audio". A
					// missing MIME type throws and falls into the catch, which shows the same
					// corrupted-file message.
					boolean audio=metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE).toString().contains("audio");
					metaRetriever.release();

					// A duration of 500 ms or less, e.g. 400, is treated as corrupted, as is
					// non-audio content.
					if (duration<=500||!audio)
					{
						Toast.makeText(FilePicker.this,R.string.crrupted_file_msg,Toast.LENGTH_LONG).show();
					}
					else {


						// Only trim re-checks the extension. The other modes return the path as is.
						if (AudioEdit_ListActivity.list_onclik.equals("trim")) {

							// The extension is the text after the last dot, e.g. "/sdcard/a.b.mp3"
							// gives "mp3". The check is case-sensitive, so "song.MP3" gets the
							// unsupported-format message.
							String extension = file_path.trim().substring(file_path.trim().lastIndexOf(".") + 1, file_path.trim().length());
							if (extension.equals("3gpp") || extension.equals("3gp") || extension.equals("mp3") || extension.equals("aac") || extension.equals("amr") || extension.equals("m4a") || extension.equals("wav")) {
								intent.putExtra(EXTRA_FILE_PATH, file.getAbsolutePath());
								setResult(RESULT_OK, intent);
								finish();
							} else {
								Toast.makeText(FilePicker.this, R.string.msg_when_audioformat_not_support, Toast.LENGTH_SHORT).show();
							}

						} else if (AudioEdit_ListActivity.list_onclik.equals("add")) {

							// The add, convertformate, metadata, mixing, split and omit modes all
							// return the path the same way; any other mode leaves the picker open
							// with nothing returned.
							intent.putExtra(EXTRA_FILE_PATH, file.getAbsolutePath());
							setResult(RESULT_OK, intent);
							finish();
						} else if (AudioEdit_ListActivity.list_onclik.equals("convertformate")) {

							intent.putExtra(EXTRA_FILE_PATH, file.getAbsolutePath());
							setResult(RESULT_OK, intent);
							finish();

						} else if (AudioEdit_ListActivity.list_onclik.equals("metadata")) {

							intent.putExtra(EXTRA_FILE_PATH, file.getAbsolutePath());
							setResult(RESULT_OK, intent);
							finish();

						} else if (AudioEdit_ListActivity.list_onclik.equals("mixing") || AudioEdit_ListActivity.list_onclik.equals("split") || AudioEdit_ListActivity.list_onclik.equals("omit")) {

							intent.putExtra(EXTRA_FILE_PATH, file.getAbsolutePath());
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(FilePicker.this,R.string.crrupted_file_msg,Toast.LENGTH_LONG).show();
				}

			} else {

				// A folder was tapped: move into it, remember it through File_Share, update the
				// label and relist.
				Directory = file;
				file_share.saveFileDir(Directory.toString());

				if (Directory.toString().equals("/")) {
					file_dir.setVisibility(View.GONE);
				} else {
					file_dir.setVisibility(View.VISIBLE);
					file_dir.setText(Directory.toString());
				}

				refreshFilesList();
			}

		}
	};

	protected void refreshFilesList() {
		// Cleared in place rather than replaced, because the adapter and Files1 hold this same
		// list object.
		Files.clear();

		// listFiles returns null when Directory cannot be listed; the list then stays empty and
		// the empty-folder views are shown.
		File[] files = Directory.listFiles(new ExtensionFilenameFilter(acceptedFileExtensions));

		if (files != null && files.length > 0) {
			for (File f : files) {
				// Hidden entries are skipped unless the EXTRA_SHOW_HIDDEN_FILES flag was set.
				if (f.isHidden() && !ShowHiddenFiles) {
					continue;
				}

				Files.add(f);
			}

			Collections.sort(Files, new FileComparator());
		}
		// Assigning the same object keeps Files1 and the adapter in step with the rebuilt list.
		Files1 = Files;

		// line_up is hidden in both cases; no_file and line_down appear only for an empty folder.
		if (Files.size() > 0) {
			no_file.setVisibility(View.GONE);
			line_down.setVisibility(View.GONE);
			line_up.setVisibility(View.GONE);
		} else {
			no_file.setVisibility(View.VISIBLE);
			line_down.setVisibility(View.VISIBLE);
			line_up.setVisibility(View.GONE);

		}

		// Needed because the list was changed directly rather than through the adapter's own
		// methods.
		Adapter.notifyDataSetChanged();
	}

	/**
	 * Lets through every folder and every file whose name ends with one of the extensions, with no
	 * dot required before it. A null or empty extension list lets every file through.
	 */
	private class ExtensionFilenameFilter implements FilenameFilter {
		private String[] Extensions;

		public ExtensionFilenameFilter(String[] extensions) {
			super();
			Extensions = extensions;
		}

		public boolean accept(File dir, String name) {
			if (new File(dir, name).isDirectory()) {
				// Accept all directory names.
				return true;
			}
			if (Extensions != null && Extensions.length > 0) {
				for (String extension : Extensions) {
					if (name.endsWith(extension)) {
						// The filename ends with the extension.
						return true;
					}
				}
				// The filename did not match any of the extensions.
				return false;
			}
			// No extensions has been set. Accept all file extensions.
			return true;
		}
	};

	/**
	 * Orders folders before files, then by name ignoring case, e.g. "Music" folder, then "a.mp3",
	 * then "B.wav".
	 */
	private class FileComparator implements Comparator<File> {
		public int compare(File f1, File f2) {
			if (f1 == f2) {
				return 0;
			}
			if (f1.isDirectory() && f2.isFile()) {
				// Show directories above files
				return -1;
			}
			if (f1.isFile() && f2.isDirectory()) {
				// Show files below directories
				return 1;
			}
			// Sort by name, ignoring case
			return f1.getName().compareToIgnoreCase(f2.getName());
		}
	};

	/**
	 * Shows a folder or file icon and the name for each entry of Files, reusing row views through
	 * a FileHolder kept as the view's tag.
	 */
	private class FilePickerListAdapter extends ArrayAdapter<File> {
		private List<File> mObjects;

		public FilePickerListAdapter(@NonNull Context context, @NonNull List<File> objects) {
			super(context, R.layout.file_list_item, android.R.id.text1, objects);

			mObjects = objects;
		}

		@NonNull
		@Override
		public View getView(int position, @Nullable View convertView,ViewGroup parent) {
			FileHolder holder;

			// A new row gets its holder and one click listener on the option button; recycled rows
			// reuse both.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.file_list_item, parent, false);

				holder = new FileHolder();
				convertView.setTag(holder);
				holder.file_picker_up = convertView.findViewById(R.id.up);
				holder.file_picker_image = convertView.findViewById(R.id.file_picker_image);
				holder.file_picker_text = convertView.findViewById(R.id.file_picker_text);

				holder.file_picker_up.setOnClickListener(new UpButtonClickListener());

			} else {
				holder = (FileHolder) convertView.getTag();
			}
			// The position is re-tagged on every bind, so a recycled button always reports the row
			// it is showing now.
			holder.file_picker_up.setTag(position);

			File file = mObjects.get(position);

			holder.file_picker_text.setSingleLine(true);
			holder.file_picker_text.setText(file.getName());

			// Only files get the option button; folders hide it.
			if (file.isFile()) {
				holder.file_picker_image.setImageResource(R.drawable.song_file);
				if (holder.file_picker_up != null) {
					holder.file_picker_up.setVisibility(View.VISIBLE);
				}
			} else {
				holder.file_picker_image.setImageResource(R.drawable.song_folder);
				if (holder.file_picker_up != null) {
					holder.file_picker_up.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		class UpButtonClickListener implements View.OnClickListener {
			public void onClick(@NonNull View v) {
				listDalogOpration(v);
			}

		}
	}

	/**
	 * Opens the options dialog for the file in the row whose button was clicked. The row is found
	 * from the position tag set in getView, and the title comes from the file's metadata.
	 */
	void listDalogOpration(@NonNull View v) {

		final int pos =(Integer)v.getTag();
		final String path= Files1.get(pos).getAbsolutePath();

		final Dialog input_dialog_option = new Dialog(FilePicker.this, R.style.CustomStyle);
		input_dialog_option.requestWindowFeature(Window.FEATURE_NO_TITLE);
		input_dialog_option.setContentView(R.layout.input_dialog_option);

		LinearLayout edit = (LinearLayout) input_dialog_option.findViewById(R.id.list_dialog_edit);
		LinearLayout file_detail = (LinearLayout) input_dialog_option.findViewById(R.id.list_dialog_detail_info);
		LinearLayout share = (LinearLayout) input_dialog_option.findViewById(R.id.list_dialog_share);
		LinearLayout delete = (LinearLayout) input_dialog_option.findViewById(R.id.list_dialog_delete);
		ImageView list_onclik_icon = (ImageView) input_dialog_option.findViewById(R.id.list_option_icon);
		TextView list_onclik_name = (TextView) input_dialog_option.findViewById(R.id.list_option_name);

		TextView list_dialog_song_name = (TextView) input_dialog_option.findViewById(R.id.list_dialog_title);

		MediaMetadataRetriever metaRetriever = null;
		try {
			metaRetriever = new MediaMetadataRetriever();
			metaRetriever.setDataSource(path);
			String song_name = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			metaRetriever.release();
			if (song_name != null) {
				list_dialog_song_name.setText(song_name + "");
			} else {
				list_dialog_song_name.setText("Unknown Titte");
			}
		} catch (Exception e) {
			list_dialog_song_name.setText("Unknown Titte");
		}

		// The header icon and text follow the current mode; in the split and omit modes the
		// layout's own header stays.
		if (AudioEdit_ListActivity.list_onclik.equals("trim")) {
			list_onclik_icon.setImageResource(R.drawable.d_trim);
			list_onclik_name.setText(R.string.main_activity_trim_button);
		} else if (AudioEdit_ListActivity.list_onclik.equals("add")) {
			list_onclik_icon.setImageResource(R.drawable.d_merge);
			list_onclik_name.setText(R.string.add_audio_button_text);
		} else if (AudioEdit_ListActivity.list_onclik.equals("convertformate")) {
			list_onclik_icon.setImageResource(R.drawable.d_convert);
			list_onclik_name.setText(R.string.main_activity_convert_button);
		} else if (AudioEdit_ListActivity.list_onclik.equals("metadata")) {
			list_onclik_icon.setImageResource(R.drawable.d_tag);
			list_onclik_name.setText(R.string.main_activity_tag_button);
		} else if (AudioEdit_ListActivity.list_onclik.equals("mixing")) {
			list_onclik_icon.setImageResource(R.drawable.d_mix);
			list_onclik_name.setText(R.string.main_activity_mix_button);
		}

		try {

			edit.setOnClickListener(new View.OnClickListener() {

				// Edit returns the path exactly as a normal pick does, but without the audio
				// probe.
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra(EXTRA_FILE_PATH, path);
					setResult(RESULT_OK, intent);
					finish();

				}
			});

			file_detail.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					input_dialog_option.dismiss();
					detailDialog(path,pos);

				}
			});

			share.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					input_dialog_option.dismiss();

					File file = new File(path.toString());
					Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("audio/*");
					shareIntent.putExtra(Intent.EXTRA_STREAM, UtilFunctions.contentLink(FilePicker.this, file));
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(Intent.createChooser(shareIntent, "Share to"));

				}
			});

			delete.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					input_dialog_option.dismiss();

					if (AudioEdit_ListActivity.list_onclik.equals("mixing")) {
						String f_path = path;
						boolean alert = false;
						// Strips a known storage root so the same song matches however its path
						// was written, e.g. "/storage/emulated/0/Music/a.mp3" becomes
						// "/Music/a.mp3".
						String[] storage_roots = { "/storage/emulated/legacy/", "/storage/emulated/0/", "/storage/sdcard0/", "/sdcard/" };

						for (int count = 0; count < storage_roots.length; count++) {

							if (path.contains(storage_roots[count])) {
								f_path = f_path.replace(storage_roots[count], "/");
							}

						}

						// A song currently chosen as either mix input is not deleted; the user is
						// warned instead.
						if (AudioEdit_ListActivity.mixfirst_obj != null) {
							if (AudioEdit_ListActivity.mixfirst_obj.getSongPath().contains(f_path)) {

								alert = true;
							}
						}

						if (AudioEdit_ListActivity.mixsecond_obj != null) {
							if (AudioEdit_ListActivity.mixsecond_obj.getSongPath().contains(f_path)) {

								alert = true;
							}
						}

						if (alert) {
							Toast.makeText(FilePicker.this, R.string.slect_mix_after_delete_alert, Toast.LENGTH_LONG).show();
						} else {
							deleteSelectedSong(path);
						}

					} else if (AudioEdit_ListActivity.list_onclik.equals("add")) {
						String f_path = path;
						boolean alert = false;
						String[] storage_roots = { "/storage/emulated/legacy/", "/storage/emulated/0/", "/storage/sdcard0/", "/sdcard/" };

						for (int count = 0; count < storage_roots.length; count++) {

							if (path.contains(storage_roots[count])) {
								f_path = f_path.replace(storage_roots[count], "/");
							}

						}

						// The same rule applies in add mode: a song already in the merge list
						// blocks the delete, and the first match is enough.
						for (int count = 0; count < StaticVariableClass.merge_song_data.size(); count++) {

							if (StaticVariableClass.merge_song_data.get(count).getSongPath().contains(f_path)) {

								alert = true;
								Toast.makeText(FilePicker.this, R.string.slect_merge_after_delete_alert, Toast.LENGTH_LONG).show();
								break;
							}
						}

						if (alert == false) {
							deleteSelectedSong(path);
						}

					} else {
						// Every other mode goes straight to the delete confirmation.
						deleteSelectedSong(path);
					}
				}
			});

			input_dialog_option.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the title, type, size and full path of one file. The type is the text after the last
	 * dot; a path with no dot yields the whole path, because lastIndexOf gives -1 and the
	 * substring starts at 0.
	 */
	void detailDialog(@NonNull String absololutePath, int position) {
		File filePath = new File(absololutePath);

		final Dialog dialog = new Dialog(FilePicker.this, R.style.CustomStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_detail);
		dialog.show();

		TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_file_title);
		TextView dialog_type = (TextView) dialog.findViewById(R.id.dialog_file_type);
		TextView dialog_size = (TextView) dialog.findViewById(R.id.dialog_file_size);
		TextView dialog_path = (TextView) dialog.findViewById(R.id.dialog_file_path);

		String trimmed_path = absololutePath.trim();
		String result_format = trimmed_path.substring(trimmed_path.lastIndexOf(".") + 1, trimmed_path.length());
		MediaMetadataRetriever metaRetriever = null;

		try {
			metaRetriever = new MediaMetadataRetriever();
			metaRetriever.setDataSource(absololutePath);
			String song_name = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			metaRetriever.release();
			if (song_name != null) {
				dialog_title.setText("Title: " + song_name + "");
			} else {
				dialog_title.setText("Title: " + "Unknown Titte");
			}
		} catch (Exception e) {
			dialog_title.setText("Title: " + "Unknown Titte");
		}
		dialog_size.setText("Size: " + StaticVariableClass.audioFileSizeInMb(filePath));
		dialog_type.setText("Type: " + result_format);
		dialog_path.setText("Path: " + absololutePath);

	}

	/**
	 * Asks for confirmation. On yes the file is deleted through StaticVariableClass, the folder is
	 * relisted so the row disappears, and the dialog is closed.
	 */
	void deleteSelectedSong(final String path) {

		final Dialog dialog = new Dialog(FilePicker.this, R.style.CustomStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_delete_alert);
		Button no = (Button) dialog.findViewById(R.id.cf_cancel);
		Button yes = (Button) dialog.findViewById(R.id.cf_ok);
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				StaticVariableClass.testDeleteFile(FilePicker.this, path);
				refreshFilesList();
				dialog.dismiss();

			}
		});

		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();

	}

	@Override
	public void onBackPressed() {
		// Finishing without setResult gives the caller RESULT_CANCELED.
		finish();
		super.onBackPressed();
	}
}
