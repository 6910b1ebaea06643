package com.quavatia.mediaservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Media buttons of a headset or car, registered by AlbumPlayerApplication.initialize: they act
 * as the Player screen's buttons do.
 */
public class PlayerReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		KeyEvent ke = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// One press sends a down and an up event; only the down acts.
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) || ke == null || ke.getAction() != KeyEvent.ACTION_DOWN) {
			return;
		}
		PlayerHelper playerHelper = AlbumPlayerApplication.getPlayerHelper();
		SongInfo song = null;
		switch (ke.getKeyCode()) {
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_HEADSETHOOK:
				playerHelper.playPause();
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				playerHelper.resume();
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				playerHelper.pause();
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				song = AlbumPlayerApplication.getPlaylistHelper().nextSong();
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				song = AlbumPlayerApplication.getPlaylistHelper().previousSong();
				break;
		}
		if (song != null) {
			playerHelper.playSong(song);
		}
	}
}
