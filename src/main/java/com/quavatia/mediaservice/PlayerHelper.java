/*
 * Drives audio playback. It builds a MediaPlayer for the current song and prepares a second one
 * for the following song, then chains the two with setNextMediaPlayer for gapless play. Play,
 * pause and seek requests go to PlayerService as Intents. The playlist cursor lives in the
 * PlaylistHelper fetched from AlbumPlayerApplication at construction; playSong moves that cursor
 * to the requested song before sending its Intent. The listeners installed by Initialize handle
 * automatic advance: completion plays the next song, and an error marks the player invalid and
 * replays the current song from where it stopped. getPlayer rebuilds the player from saved
 * PlayerState whenever it is missing or marked invalid.
 */
package com.quavatia.mediaservice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class PlayerHelper {
	
	private MediaPlayer player = new MediaPlayer();
	private MediaPlayer nextPlayer = new MediaPlayer();
	/**
	 * False after releasePlayer or an error callback; getPlayer uses it to decide whether to
	 * rebuild.
	 */
	private boolean playerIsValid;
	private PlaylistHelper playlistHelper = null;
	public int progress;
	/**
	 * Song that nextPlayer was prepared for; createPlayer compares the requested song against it
	 * to decide whether nextPlayer can be reused.
	 */
	public SongInfo queuedSong;
	public SongInfo currentPlayingSong;
	public Hashtable<Integer, AlbumInfo> albumMap = new Hashtable<Integer, AlbumInfo>();
	private boolean initializing = false;

	public boolean isInitializing() {
		return initializing;
	}

	public PlayerHelper() {
		playlistHelper = AlbumPlayerApplication.getPlaylistHelper();		
	}
	
	/**
	 * Marks the player invalid and asks for the current song again from the last position.
	 * Returning true keeps MediaPlayer from also calling the completion listener, which would go
	 * on to the next song.
	 */
	public MediaPlayer.OnErrorListener onErrorResponder = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.i("AlbumPlayer", "PlayerHelper.OnErrorListener("+what+":"+extra+")");
			
			playerIsValid = false;
			// The position is read before playSong so the retry starts where playback broke off
			// rather than at 0.
			progress = mp.getCurrentPosition();
			playSong(playlistHelper.getCurrentSong(), progress);
			return true;
		}
	};
	
	public MediaPlayer.OnInfoListener onInfoResponder = new MediaPlayer.OnInfoListener() {
		
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.i("AlbumPlayer", "PlayerHelper.OnInfoListener("+what+":"+extra+")");
			
			// Returning true reports the info event as handled; it is only logged.
			return true;
		}
	};
	
	public MediaPlayer.OnPreparedListener onPreparedResponder = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
		}
	};
	
	public MediaPlayer.OnCompletionListener onCompletionResponder = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.i("AlbumPlayer", "PlayerHelper.OnCompletionListener() BEGIN");
			// Peeking first keeps the playlist cursor from moving when there is no next song, so
			// playback just stops after the last one.
			SongInfo song = playlistHelper.peekNextSong();
			if (song != null) {
				playSong(playlistHelper.nextSong());
				Log.i("AlbumPlayer", "PlayerHelper.OnCompletionListener() playing " + song.song + " : END" );
			} else
				Log.i("AlbumPlayer", "PlayerHelper.OnCompletionListener() No more songs : END");
		}
	}; 
	public MediaPlayer.OnCompletionListener onCompletion;

	/**
	 * Every new MediaPlayer needs these four listeners; createPlayer calls this for both the main
	 * and the queued player.
	 */
	public void Initialize(MediaPlayer mp) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		mp.setOnCompletionListener(onCompletionResponder);
		mp.setOnErrorListener(onErrorResponder);
		mp.setOnInfoListener(onInfoResponder);
		mp.setOnPreparedListener(onPreparedResponder);
	}

	@Override
	protected void finalize() throws Throwable {
		Log.i("AlbumPlayer", "PlayerHelper.finalize()");
		super.finalize();
	}

	public boolean isPlayerValid() { return playerIsValid; }
	
	/**
	 * The saved state must be loaded into the playlist before the current song, next song and last
	 * progress are read from it.
	 */
	public void createPlayer() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		PlayerState.getInstance().Load(playlistHelper);
		SongInfo song = playlistHelper.getCurrentSong();
		SongInfo nextSong = playlistHelper.peekNextSong();
		progress = playlistHelper.getLastProgress();
		createPlayer(song, progress, nextSong); 
	}
	
	/**
	 * Returns whether the old player was playing just before it was released; the old player is
	 * always released first.
	 */
	public boolean createPlayer(SongInfo song, int progress, SongInfo nextSong) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		boolean wasPlaying = false;
		if (player != null) {
			wasPlaying = player.isPlaying();
			releasePlayer();
		}
		if (nextPlayer != null && song.equals(queuedSong)) {
			// gapless playback
			player = nextPlayer;
		} else if (nextPlayer != null) {
			// queued for another song, so it is not needed
			nextPlayer.release();
			nextPlayer = null;
		}
		// After the release above, player is null here unless the queued nextPlayer was taken
		// over.
		if (player == null) {
			// no queued player available, prepare one for the song
			
			File f = new File(song.path);
			boolean canRead = f.canRead();
			// For an unreadable file a toast is shown and the method returns with player still
			// null.
			if (!canRead) {
				Toast.makeText(AlbumPlayerApplication.getAppContext(), String.format("Song %s by %s could not be read.", song.song, song.artist), Toast.LENGTH_LONG).show();
				return wasPlaying;
			}
			
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(song.path);
			player.prepare();
		}
		if (nextSong != null) {
			// queue up the next song
			File f = new File(nextSong.path);
			boolean canRead = f.canRead();
			if (canRead) {
				nextPlayer = new MediaPlayer();
				// The queued player shares the main player's audio session and is prepared
				// asynchronously, so this call does not block on it.
				nextPlayer.setAudioSessionId(player.getAudioSessionId());
				nextPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				nextPlayer.setDataSource(nextSong.path);
				nextPlayer.prepareAsync();
			} else {
				nextPlayer = null;
			}
		} else {
			nextPlayer = null;
		}
		
		// The chaining runs one second later on the calling thread's Looper and reads the player
		// fields at that moment. If either has been cleared, nothing is chained, and an
		// IllegalStateException is logged to Crashlytics rather than thrown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && nextPlayer != null) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (player != null && nextPlayer != null) {
						try {
							player.setNextMediaPlayer(nextPlayer);
						} catch (IllegalStateException ex) {
							FirebaseCrashlytics.getInstance().log(String.format("Failed set nextPlayer s=%s next=%s: %s", song.song, nextSong.song, ex.getMessage()));
						}
					}
				}
			}, 1000);

		}
		currentPlayingSong = song;
		queuedSong = nextSong;
		// A player that is already playing keeps its position; progress is applied only to one
		// that is not.
		if (!player.isPlaying())
			player.seekTo(progress);
		player.setVolume(1f, 1f);
		playerIsValid = true;
		Initialize(player);
		if (nextPlayer != null)
			Initialize(nextPlayer);
		return wasPlaying;
	}
	
	/**
	 * Expects player to be non-null; createPlayer checks before calling it.
	 */
	public void releasePlayer() {
		player.reset();
		player.release();
		player = null;
		playerIsValid = false;
	}
	
	/**
	 * Any creation exception is only printed, so this can return null, for example when the song
	 * file is unreadable.
	 */
	public MediaPlayer getPlayer() {
		if (player == null || !playerIsValid) {
			try {
				createPlayer();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return player;
	}
	
	/**
	 * Looks for PlayerService among the running services by class name; playPause treats a running
	 * service as playing.
	 */
	private boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) AlbumPlayerApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (PlayerService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Unless forced, choosing the album already playing resumes it instead of restarting at its
	 * first track.
	 */
	public void playAlbum(int index, boolean forcePlay) {
		AlbumInfo ai = playlistHelper.getAlbumAtPosition(index);
		Log.d("AlbumPlayer", String.format("playAlbum(%d,%s)", index, forcePlay));
		if (!forcePlay && ai.albumId == playlistHelper.getCurrentAlbum().albumId) {
			resume();
		} else {
			playSong(playlistHelper.setCurrentPosition(index, 0));
		}		
	}
	
	public int getSongPositionWithinAlbum(AlbumInfo album, SongInfo song) {
		Log.d("AlbumPlayer", String.format("getSongPositionWithinAlbum(%s,%s)", album.album, song.song));
		for(int i = 0; i < album.getNumTracks(); i++) {
			SongInfo songInfo = album.getSong(i);
			// Songs are matched by songId, and -1 means the song is not in this album.
			if (songInfo.songId == song.songId)
				return i;
		}
		return -1;
	}
	
	public void playPause() {
		if (isServiceRunning()) {
			Log.d("AlbumPlayer", "playPause invoking pause because service is running");
			pause();
		} else
			try {
				Log.d("AlbumPlayer", "playPause invoking resume because service is stopped");
				resume();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Does nothing for an empty playlist; otherwise it passes the saved progress and the current
	 * and next songs so the service can rebuild its players.
	 */
	public void resume() {
		Log.d("AlbumPlayer", "BEGIN resume");
		Context c = AlbumPlayerApplication.getAppContext();
		Resources res = c.getResources();
		
		if (playlistHelper.getAlbumPlayList().size() > 0) {
			Log.d("AlbumPlayer", "resume has albums to play");
			Intent i = new Intent(c, PlayerService.class);
			i.setAction(res.getString(R.string.PlaySongIntent));
			i.addCategory(res.getString(R.string.PlaySongIntent));
			i.putExtra("Play", true);
			i.putExtra("Position", playlistHelper.getLastProgress());
			i.putExtra("Song", playlistHelper.getCurrentSong());
			i.putExtra("NextSong", playlistHelper.peekNextSong());
			c.startService(i);
		}
		Log.d("AlbumPlayer", "END resume");
	}
	
	/**
	 * Unlike pause, this keeps PlayerService running and sends it a PauseAction with Play set to
	 * false.
	 */
	public void pauseTemp() {
		Log.d("AlbumPlayer", "BEGIN pauseTemp");
		Context c = AlbumPlayerApplication.getAppContext();
		Resources res = c.getResources();
		
		if (playlistHelper.getAlbumPlayList().size() > 0) {
			Log.d("AlbumPlayer", "pauseTemp has albums to play");
			Intent i = new Intent(c, PlayerService.class);
			i.setAction(res.getString(R.string.PauseAction));
			i.addCategory(res.getString(R.string.PauseAction));
			i.putExtra("Play", false);
			c.startService(i);
		}
		Log.d("AlbumPlayer", "END pauseTemp");
	}
	/**
	 * Pausing means stopping PlayerService outright; playPause then sees the service as stopped
	 * and resumes next time.
	 */
	public void pause() {
		Log.d("AlbumPlayer", "BEGIN pause");
		Context c = AlbumPlayerApplication.getAppContext();
		Intent i = new Intent(c, PlayerService.class);
		c.stopService(i);
		Log.d("AlbumPlayer", "END pause");
	}
	
	
	/**
	 * The current and next songs travel with the position so the service can rebuild its players
	 * if needed.
	 */
	public void seekTo(int progress) {
		Context c = AlbumPlayerApplication.getAppContext();
		Resources res = c.getResources();
		
		if (playlistHelper.getAlbumPlayList().size() > 0) {
			Intent i = new Intent(c, PlayerService.class);
			i.setAction(res.getString(R.string.SeekToIntent));
			i.addCategory(res.getString(R.string.SeekToIntent));
			i.putExtra("Position", progress);
			i.putExtra("Song", playlistHelper.getCurrentSong());
			i.putExtra("NextSong", playlistHelper.peekNextSong());
			c.startService(i);
		}
	}
	
	public void playSong(SongInfo song) {
		
		Log.d("AlbumPlayer", "playSong=" + song.song);
		playSong(song, 0);
	}
	
	public void playSong(SongInfo song, int progress) {
		
		Log.d("AlbumPlayer", "playSong("+song.song+" at "+progress+")");
		playSong(song, progress, true);
	}
	
	/**
	 * The cursor is moved first so that peekNextSong below is computed relative to the requested
	 * song. This happens only if that song lies in the current album; otherwise the cursor stays
	 * put. Any exception is logged and swallowed.
	 */
	public void playSong(SongInfo song, final int progress, boolean play) {
		try {
			Log.d("AlbumPlayer", "playSong("+song.song+" at "+progress + " play=" + play+")");
			int songPos = getSongPositionWithinAlbum(playlistHelper.getCurrentAlbum(), song);
			if (songPos != -1) {
				playlistHelper.setCurrentPosition(playlistHelper.getCurrentAlbumPosition(), songPos);
			}
			Context ctx = AlbumPlayerApplication.getAppContext();
			Resources res = ctx.getResources();
			Intent serviceIntent = new Intent(ctx, PlayerService.class);
			serviceIntent.addCategory(res.getString(R.string.PlaySongIntent));
			serviceIntent.putExtra("Resume", false);
			serviceIntent.putExtra("Position", progress);
			serviceIntent.putExtra("Play", play);
			serviceIntent.putExtra("Song", song);
			serviceIntent.putExtra("NextSong", playlistHelper.peekNextSong());
			ctx.startService(serviceIntent);
			
		} catch (Exception ex) {
			Log.i("AlbumPlayer", "playSong failed", ex);
		}

	}

}
