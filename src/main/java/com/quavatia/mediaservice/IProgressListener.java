package com.quavatia.mediaservice;

public interface IProgressListener {
	/**
	 * Listeners register through AlbumPlayerApplication.addProgressListener, which ignores
	 * duplicates.
	 */
	void onProgressUpdate(SongInfo song, int progress, int total, boolean isPlaying);
}
