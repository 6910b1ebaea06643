/*
 * Creates the SQLite schema used by AlbumPlayerDbAdapter: a Player table for the checkpoint row
 * and a Playlist table for the blob row, both keyed by the adapter's id column.
 */
package com.quavatia.mediaservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "applicationdata";
	private static final String PLAYLIST_TABLE_NAME = "Playlist";
	private static final String PLAYER_TABLE_NAME = "Player";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases when they
     * are next opened.
     */
    private static final int DATABASE_VERSION = 4;

    private static final String PLAYLIST_TABLE_CREATE =
        "CREATE TABLE " + PLAYLIST_TABLE_NAME+ " ( " +
            AlbumPlayerDbAdapter.KEY_ROWID + " integer primary key, " +
            AlbumPlayerDbAdapter.KEY_PLAYLIST + " Blob not null);";

	private static final String PLAYER_TABLE_CREATE =
		"CREATE TABLE " + PLAYER_TABLE_NAME + " ( " +
			AlbumPlayerDbAdapter.KEY_ROWID + " integer primary key, " +
			AlbumPlayerDbAdapter.KEY_ALBUMID + " integer not null, " +
			AlbumPlayerDbAdapter.KEY_SONGID + " integer not null, " +
			AlbumPlayerDbAdapter.KEY_POSITION + " integer not null);";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(PLAYER_TABLE_CREATE);
		db.execSQL(PLAYLIST_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards both tables with the saved checkpoint and playlist, then recreates
        // them empty; no data is carried across versions.
        db.execSQL("DROP TABLE IF EXISTS " + PLAYER_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + PLAYLIST_TABLE_NAME);
        onCreate(db);
    }
}
