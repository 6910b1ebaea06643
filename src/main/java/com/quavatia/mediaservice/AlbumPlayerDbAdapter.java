package com.quavatia.mediaservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple albumplayer database access helper class.
 */
public class AlbumPlayerDbAdapter
{
	/**
	 * These column names are also used by DBHelper's CREATE TABLE statements, so a rename changes
	 * the schema.
	 */
	public static final String KEY_ROWID = "id";
	public static final String KEY_PLAYLIST = "playlist";
	public static final String KEY_ALBUMID = "albumId";
	public static final String KEY_SONGID = "songId";
	public static final String KEY_POSITION = "position";

	private static final String PLAYLIST_TABLE = "Playlist";
	private static final String PLAYER_TABLE = "Player";

	private DBHelper dbHelper;
	private Context context;

	public AlbumPlayerDbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Open the database connect for reading/writing.
	 *
	 * @return This object.
	 * @throws SQLException
	 */
	public AlbumPlayerDbAdapter open() throws SQLException {
		// Only the helper is created here; each method opens and closes its own database. Call
		// this before any other method, or dbHelper is null.
		dbHelper = new DBHelper(context);
		return this;
	}

	/**
	 * Close the database connection.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Create the checkpoint in the database.
	 *
	 * @param albumId The current album.
	 * @param songId The current song.
	 * @param position The current progress in the current song.
	 * @return The new location of the record in the database.
	 */
	public long createCheckpoint(int albumId, int songId, int position) {
		ContentValues initialValues = new ContentValues();
		// The Player table holds a single checkpoint row with id 1. Because id is the primary key,
		// a second insert fails and returns -1.
		initialValues.put(KEY_ROWID, 1);
		initialValues.put(KEY_ALBUMID, albumId);
		initialValues.put(KEY_SONGID, songId);
		initialValues.put(KEY_POSITION, position);

		SQLiteDatabase db =  dbHelper.getWritableDatabase();
		long result = db.insert(PLAYER_TABLE, null, initialValues);
		db.close();

		return result;
	}

	/**
	 * Update the player checkpoint in the database.
	 *
	 * @param albumId The current album.
	 * @param songId The current song.
	 * @param position The current progress in the current song.
	 * @return True, if the update was successful.
	 */
	public boolean updateCheckpoint(int albumId, int songId, int position) {
		ContentValues args = new ContentValues();
		args.put(KEY_ALBUMID, albumId);
		args.put(KEY_SONGID, songId);
		args.put(KEY_POSITION, position);

		SQLiteDatabase db =  dbHelper.getWritableDatabase();
		// Returns false when no row with id 1 exists yet.
		boolean result = (db.update(PLAYER_TABLE, args, KEY_ROWID + "=1", null) > 0);
		db.close();

		return result;
	}

	/**
	 * Deletes the player checkpoint from the database.
	 *
	 * @return True, if the delete was successful.
	 */
	public boolean deleteCheckpoint() {
		SQLiteDatabase db =  dbHelper.getWritableDatabase();
		boolean result = (db.delete(PLAYER_TABLE, KEY_ROWID + "=1", null) > 0);
		db.close();

		return result;
	}

	/**
	 * Fetch the checkpoint information from the database.
	 *
	 * @return True, if a checkpoint was found and copied into the saved state.
	 * @throws SQLException
	 */
	public boolean fetchCheckpoint(long albumId, PlayerState.SavedPlayerState savedState) throws SQLException {
		boolean result = false;
		try
		{
			String[] projection = {
					KEY_ROWID,
					AlbumPlayerDbAdapter.KEY_ALBUMID,
					AlbumPlayerDbAdapter.KEY_SONGID,
					AlbumPlayerDbAdapter.KEY_POSITION
			};

			SQLiteDatabase db =  dbHelper.getReadableDatabase();
			Cursor c = db.query(true, PLAYER_TABLE, projection, KEY_ROWID + "=1", null, null, null, null, null);
			// Only the first row is read; the id=1 filter allows at most one.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				savedState.albumId = c.getInt(c.getColumnIndex(KEY_ALBUMID));
				savedState.songId = c.getInt(c.getColumnIndex(KEY_SONGID));
				savedState.progress = c.getInt(c.getColumnIndex(KEY_POSITION));

				result = true;
			}
			c.close();
			db.close();
		} catch (IllegalStateException ex) {
			// ignore
		}

		return result;
	}

	/**
	 * Deletes the saved playlist from the database.
	 *
	 * @return True, if the operation was successful.
	 */
	public boolean clearPlaylist() {
		SQLiteDatabase db =  dbHelper.getWritableDatabase();
		boolean result = (db.delete(PLAYLIST_TABLE, KEY_ROWID + "=1", null) > 0);
		db.close();

		return result;
	}

	/**
	 * Loads the saved playlist from the database.
	 *
	 * @return The playlist of albums.
	 */
	public List<AlbumInfo> loadPlaylist() {
		// Stays null when no saved row exists; a blob holding only the terminator gives an empty
		// list.
		List<AlbumInfo> playlist = null;

		SQLiteDatabase db =  dbHelper.getReadableDatabase();
		Cursor c = db.query(true, PLAYLIST_TABLE, new String[]
				{
						KEY_ROWID,
						KEY_PLAYLIST
				}, KEY_ROWID + "=1", null, null,null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();

			// Read the data back as a byte array and convert back to an archive
			byte[] playlistBlob = c.getBlob(c.getColumnIndex(KEY_PLAYLIST));
			ByteArrayInputStream byteStream = new ByteArrayInputStream(playlistBlob);
			DataInputStream dataInputStream = new DataInputStream(byteStream);

			try
			{
				playlist = new ArrayList<AlbumInfo>();

				// Step through the data stream and pull the album id of each album from the database
				AlbumInfo albumInfo;
				int albumId;
				// The blob is a series of 4-byte big-endian album ids ending with 0. For example,
				// albums 12 and 40 take 12 bytes. An album id of 0 ends the list early. A blob
				// without the terminator raises EOFException, and the albums read so far are kept.
				while ((albumId = dataInputStream.readInt()) != 0) {
					// Albums that the playlist helper no longer returns are dropped without
					// notice.
					albumInfo = AlbumPlayerApplication.getPlaylistHelper().getAlbum(albumId);
					if (albumInfo != null) {
						playlist.add(albumInfo);
					}
				}

				byteStream.close();
				dataInputStream.close();
			} catch (StreamCorruptedException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		c.close();
		db.close();

		return playlist;
	}

	/**
	 * Saves the playlist to the database.
	 *
	 * @param playlist The playlist of albums.
	 * @return True, if the save was successful.
	 */
	public boolean savePlaylist(List<AlbumInfo> playlist) {
		boolean result = false;

		try
		{
			ByteArrayOutputStream byteStream  = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteStream);

			// Write all albums to the byte file
			for (AlbumInfo albumInfo : playlist) {
				dataOutputStream.writeInt(albumInfo.albumId);
			}

			// Write a final 0 to indicate the end of the list
			dataOutputStream.writeInt(0);
			dataOutputStream.flush();
			byte[] bytes = byteStream.toByteArray();

			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_ROWID, 1);
			initialValues.put(KEY_PLAYLIST,  bytes);

			SQLiteDatabase db =  dbHelper.getWritableDatabase();
			// replace inserts row 1 or overwrites it, and returns -1 on failure.
			long res = db.replace(PLAYLIST_TABLE, null, initialValues);
			result = (res > 0);
			db.close();

			dataOutputStream.close();
			byteStream.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return result;
	}
}
