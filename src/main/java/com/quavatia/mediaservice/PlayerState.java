package com.quavatia.mediaservice;

import java.util.List;

/**
 * Singleton which keeps the player's checkpoint (album, song and progress) and the album playlist
 * in the database, so that the next start goes on where playback stopped.
 */
public class PlayerState
{
	private static PlayerState instance;

	/**
	 * The checkpoint as AlbumPlayerDbAdapter.fetchCheckpoint reads it.
	 */
	public static class SavedPlayerState
	{
		public int albumId;
		public int songId;
		public int progress;
	}

	public static PlayerState getInstance() {
		if (null == instance) {
			instance = new PlayerState();
		}
		return instance;
	}

	private AlbumPlayerDbAdapter openDb() {
		return new AlbumPlayerDbAdapter(AlbumPlayerApplication.getAppContext()).open();
	}

	/**
	 * Moves the playlist helper to the saved album, song and progress; without a checkpoint it is
	 * left as it is.
	 */
	public void Load(PlaylistHelper playlistHelper) {
		SavedPlayerState savedState = new SavedPlayerState();
		AlbumPlayerDbAdapter db = openDb();
		boolean found = db.fetchCheckpoint(0, savedState);
		db.close();
		if (found) {
			playlistHelper.Load(savedState.albumId, savedState.songId, savedState.progress);
		}
	}

	/**
	 * Saves where playback is: the song and the progress within it in milliseconds.
	 */
	public void save(SongInfo song, int progress) {
		AlbumPlayerDbAdapter db = openDb();
		if (!db.updateCheckpoint(song.albumId, song.songId, progress)) {
			db.createCheckpoint(song.albumId, song.songId, progress);
		}
		db.close();
	}

	public List<AlbumInfo> getPlaylist() {
		AlbumPlayerDbAdapter db = openDb();
		List<AlbumInfo> playlist = db.loadPlaylist();
		db.close();
		return playlist;
	}

	public boolean setPlaylist(List<AlbumInfo> playlist) {
		AlbumPlayerDbAdapter db = openDb();
		boolean saved = db.savePlaylist(playlist);
		db.close();
		return saved;
	}

	public boolean clearPlaylist() {
		AlbumPlayerDbAdapter db = openDb();
		boolean cleared = db.clearPlaylist();
		db.close();
		return cleared;
	}
}
