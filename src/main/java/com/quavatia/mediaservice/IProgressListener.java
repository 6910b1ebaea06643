/*
 * Callback that receives a song with its duration, position and playing state.
 */
package com.quavatia.mediaservice;

public interface IProgressListener {
	void onProgressUpdate(SongInfo song, int duration, int position, boolean isPlaying);
}
