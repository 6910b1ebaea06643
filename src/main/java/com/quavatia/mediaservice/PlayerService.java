/*
 * Handles three kinds of start intent. A pause action pauses and checkpoints the position. A seek
 * action moves the player. Any other action is a request to build a player through
 * PlayerHelper.createPlayer for the Song and Position extras, start it if Play is set, and
 * checkpoint that song. After any of these, the service goes to the foreground with PlayerHelper's
 * current song, or stops itself when there is none. The MediaPlayer lives in PlayerHelper, and
 * this service reaches it only through getValidPlayer. PlayerState holds the saved checkpoint, and
 * the application's listener list receives the progress reports.
 */
package com.quavatia.mediaservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays the songs that PlayerHelper asks for while it runs in the foreground, and reports the
 * progress to every IProgressListener about once a second. Stopping it pauses playback and saves
 * where it stopped.
 */
public class PlayerService extends Service
{
	private static final String CHANNEL_ID = "AlbumPlayer";
	private static final int NOTIFICATION_ID = 1;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Reposts itself every 1000 ms even while no valid player exists, so reports pick up once a
	 * player appears; only removeCallbacks ends the loop.
	 */
	private final Runnable progressReporter = new Runnable() {
		@Override
		public void run() {
			MediaPlayer player = getValidPlayer();
			if (player != null) {
				reportProgress(player.getDuration(), player.getCurrentPosition(), player.isPlaying());
			}
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system redelivers a sticky service with a null intent after killing its process;
		// with nothing to act on, the restart is not kept alive.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		PlayerHelper playerHelper = AlbumPlayerApplication.getPlayerHelper();
		String action = intent.getAction();
		try {
			// Actions are matched against string resources, so every sender must build its intent
			// from the same resource values.
			if (getString(R.string.PauseAction).equals(action)) {
				MediaPlayer player = getValidPlayer();
				if (player != null && player.isPlaying()) {
					player.pause();
					// A pause while nothing plays saves nothing, which keeps the last saved
					// position.
					PlayerState.getInstance().save(playerHelper.currentPlayingSong, player.getCurrentPosition());
				}
			} else if (getString(R.string.SeekToIntent).equals(action)) {
				MediaPlayer player = getValidPlayer();
				if (player != null) {
					player.seekTo(intent.getIntExtra("Position", 0));
				}
			} else {
				// Any action other than pause or seek, including none, lands here, so a plain
				// start intent always rebuilds the player.
				SongInfo song = intent.getParcelableExtra("Song");
				int position = intent.getIntExtra("Position", 0);
				playerHelper.createPlayer(song, position, intent.getParcelableExtra("NextSong"));
				// When createPlayer leaves no valid player, nothing starts and no checkpoint is
				// written.
				if (playerHelper.isPlayerValid()) {
					if (intent.getBooleanExtra("Play", false)) {
						playerHelper.getPlayer().start();
					}
					PlayerState.getInstance().save(song, position);
				}
			}
		} catch (IOException | IllegalStateException e) {
			// Failures are only logged; the code below still runs, so a start that left no current
			// song ends with stopSelf.
			FirebaseCrashlytics.getInstance().log(String.format("PlayerService failed on %s: %s", action, e.getMessage()));
		}

		// The foreground decision rests on PlayerHelper's current song, not on whether this
		// start's action succeeded.
		SongInfo song = playerHelper.currentPlayingSong;
		if (song == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		startForeground(NOTIFICATION_ID, buildNotification(this, song.song, song.artist));
		// Removing before posting keeps a single reporter loop however many start commands arrive.
		handler.removeCallbacks(progressReporter);
		handler.post(progressReporter);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.i("AlbumPlayer", "PlayerService.onDestroy()");
		// Stopped first so that no periodic report can follow the final one sent below.
		handler.removeCallbacks(progressReporter);
		MediaPlayer player = getValidPlayer();
		SongInfo song = AlbumPlayerApplication.getPlayerHelper().currentPlayingSong;
		if (player != null && song != null) {
			if (player.isPlaying()) {
				player.pause();
			}
			int position = player.getCurrentPosition();
			PlayerState.getInstance().save(song, position);
			// The last report passes isPlaying false, so listeners show the paused state at the
			// saved position.
			reportProgress(player.getDuration(), position, false);
		}
		stopForeground(true);
		super.onDestroy();
	}

	/**
	 * The player only while it is valid: PlayerHelper.getPlayer would build a new one otherwise.
	 */
	private MediaPlayer getValidPlayer() {
		PlayerHelper playerHelper = AlbumPlayerApplication.getPlayerHelper();
		return playerHelper.isPlayerValid() ? playerHelper.getPlayer() : null;
	}

	private void reportProgress(int duration, int position, boolean isPlaying) {
		SongInfo song = AlbumPlayerApplication.getPlayerHelper().currentPlayingSong;
		// A copy, since listeners add and remove listeners while they are told.
		for (IProgressListener listener : new ArrayList<>(AlbumPlayerApplication.getProgressListeners())) {
			listener.onProgressUpdate(song, duration, position, isPlaying);
		}
	}

	/**
	 * The foreground notification of the app's services; a tap opens the player activity that
	 * AlbumPlayerApplication names.
	 */
	static Notification buildNotification(Service service, String title, String text) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
			// Channels are needed from Android O; creating a channel whose id already exists does
			// not add a second one.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(title)
				.setContentText(text);
		Class activityClass = AlbumPlayerApplication.getPlayerActivityClass();
		if (activityClass != null) {
			// With no player activity registered, the notification has no tap action; a fixed
			// request code 0 and an equal intent give every call the same pending intent.
			builder.setContentIntent(PendingIntent.getActivity(service, 0, new Intent(service, activityClass), PendingIntent.FLAG_IMMUTABLE));
		}
		return builder.build();
	}
}
