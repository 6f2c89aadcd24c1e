/*
 * Part of the Robolectric device stand-in (stubs/device): the phone's MediaStore (authority
 * "media") for audio. It lists the audio files of the emulated external storage as they are at
 * each query (hidden folders and files left out, as the phone's scanner does), with tags and
 * durations read by ffprobe, and answers the app's projections, selections, sort orders and
 * deletes through SQLite. Other tables (images, album art) are empty.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MediaStoreProvider extends ContentProvider {
    private static final String AUDIO = "/external/audio/media";
    private SQLiteDatabase db;
    /** Ids stay with their path, as the phone keeps a row's id. */
    private final Map<String, Long> ids = new HashMap<>();
    /** Rows deleted while their file stayed: hidden until the file is scanned again. */
    private final Set<String> deleted = new HashSet<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " title TEXT, album TEXT, artist TEXT, album_id INTEGER, artist_id INTEGER,"
                + " duration INTEGER, track INTEGER, _size INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, mime_type TEXT, is_music INTEGER)");
        return true;
    }

    /** Called by the media scanner stand-in: the file is (again) in the index; its row's uri. */
    synchronized Uri scanned(String path) {
        deleted.remove(path);
        refresh();
        Cursor c = db.rawQuery("SELECT _id FROM audio WHERE _data = ?", new String[]{path});
        try {
            return c.moveToFirst() ? ContentUris.withAppendedId(Uri.parse("content://media" + AUDIO), c.getLong(0)) : null;
        } finally {
            c.close();
        }
    }

    private void refresh() {
        db.delete("audio", null, null);
        File root = Environment.getExternalStorageDirectory();
        if (root != null) {
            add(root);
        }
    }

    private void add(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                add(f);
            } else if (!deleted.contains(f.getAbsolutePath()) && Probe.durationMs(f.getAbsolutePath()) >= 0) {
                insertRow(f);
            }
        }
    }

    private void insertRow(File f) {
        String path = f.getAbsolutePath();
        Long id = ids.get(path);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(path, id);
        }
        String name = f.getName();
        String title = Probe.tag(path, "title");
        String album = Probe.tag(path, "album");
        String artist = Probe.tag(path, "artist");
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("_data", path);
        v.put("_display_name", name);
        v.put("title", title != null ? title : name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        v.put("album", album != null ? album : f.getParentFile().getName());
        v.put("artist", artist != null ? artist : "<unknown>");
        v.put("album_id", Math.abs((long) String.valueOf(album).hashCode()) % 100000);
        v.put("artist_id", Math.abs((long) String.valueOf(artist).hashCode()) % 100000);
        v.put("duration", Probe.durationMs(path));
        v.put("track", 0);
        v.put("_size", f.length());
        v.put("date_added", f.lastModified() / 1000);
        v.put("date_modified", f.lastModified() / 1000);
        v.put("mime_type", "audio/" + name.substring(name.lastIndexOf('.') + 1));
        v.put("is_music", 1);
        db.insert("audio", null, v);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (!uri.getPath().startsWith(AUDIO)) {
            return new MatrixCursor(projection != null ? projection : new String[]{"_id", "_data"});
        }
        refresh();
        if (uri.getPath().length() > AUDIO.length()) {
            selection = "_id = " + ContentUris.parseId(uri) + (selection != null ? " AND (" + selection + ")" : "");
        }
        Cursor c = db.query("audio", projection, selection, args, null, null, sortOrder);
        c.getCount();
        return c;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        if (!uri.getPath().startsWith(AUDIO)) {
            return 0;
        }
        refresh();
        Cursor c = db.query("audio", new String[]{"_data"}, selection, args, null, null, null);
        int n = 0;
        while (c.moveToNext()) {
            deleted.add(c.getString(0));
            n++;
        }
        c.close();
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
