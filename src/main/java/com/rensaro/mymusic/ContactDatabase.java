/*
 * Creates the songdata table and clears it. The columns hold a track's album and artist ids, path,
 * title, album, artist, duration and track number. onUpgrade drops and recreates the table, which
 * discards stored rows. deleteDatabaseFile empties the table but keeps its schema.
 */
package com.rensaro.mymusic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

public class ContactDatabase extends SQLiteOpenHelper {

    public static final String DataBase_PATH = "/data/data/com.rensaro.audioediter/databases/";
    public static final String DB_NAME = "songdatabase";
    public static final String TABLE_NAME = "songdata";

    public static final String myid = "_id";
    public static final String Col0 = "albumId";
    public static final String Col1 = "artistId";
    public static final String Col2 = "path";
    public static final String Col3 = "title";
    public static final String Col4 = "album";
    public static final String Col5 = "artist";
    public static final String Col6 = "duration";
    public static final String col7 = "trackNo";

    @Nullable
    private SQLiteDatabase db = null;

    /**
     * The name argument is not used; the database is always opened as DB_NAME.
     */
    public ContactDatabase(Context context, String name,
                           SQLiteDatabase.CursorFactory factory, int version) {

        super(context, DB_NAME, factory, version);
    }

    @Override
    public void onCreate(@NonNull SQLiteDatabase db) {

        // _id is a plain number column with no key or uniqueness, so duplicate ids are accepted.
        db.execSQL("create table " + TABLE_NAME
                + " (_id number," + Col0 + " number," + Col1 + " number,"
                + Col2 + " text," + Col3 + " text," + Col4 + " text," + Col5
                + " text," + Col6 + " number," + col7 + " number)");
        // Keeps the handle so deleteDatabaseFile can reuse it.
        this.db = db;
    }

    @Override
    public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
        this.db = db;
        Log.i(" upgrade table", "upgrade sam");
    }

    public void deleteDatabaseFile() {

        // onCreate/onUpgrade only run when the schema changes, so open the database here otherwise
        if (db == null) {
            db = getWritableDatabase();
        }
        // A null where clause deletes every row, and the table itself remains.
        db.delete(TABLE_NAME, null, null);

    }

}
