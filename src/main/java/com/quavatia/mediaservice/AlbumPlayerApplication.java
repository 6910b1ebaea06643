/*
 * Holds process-wide state in static fields so any class can reach the application context, the
 * lazily created player, playlist and premium helpers, the media session and the progress
 * listeners. onCreate stores the context and instance first, so getAppContext returns null before
 * it runs and after onTerminate. initialize prepares the playlist, registers the media button
 * receiver and starts DisconnectService. onTerminate undoes these steps and clears the cached
 * helpers.
 */
package com.quavatia.mediaservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/**
 * Singleton class which contains the global information for the application.
 */
public class AlbumPlayerApplication extends MultiDexApplication
{
	private static PlayerHelper mPlayerHelper;
	private static PlaylistHelper mPlaylistHelper;
	private static Context context;
	private static Class playerActivityClass;
	private AudioManager mAudioManager;
	public static ComponentName mPlayerReceiver;
	private static PremiumHelper mPremiumHelper;
	private static MediaSessionCompat mediaSession;
	private static AlbumPlayerApplication instance;
	/**
	 * Shared, ordered list of listeners; addProgressListener skips one already present by equals,
	 * and getProgressListeners hands out this same list rather than a copy.
	 */
	static ArrayList<IProgressListener> listeners = new ArrayList<>();

	/**
	 * Stays true until setStartingUp(false) is called; nothing in this class clears it.
	 */
	private static boolean startingUp = true;

	@Override
	public void onCreate() {
		super.onCreate();

		Log.i("AlbumPlayer", "AlbumPlayerApplication.onCreate()");

		AlbumPlayerApplication.context = getApplicationContext();
		instance = this;
	}

	public static AlbumPlayerApplication getInstance() {
		return instance;
	}

	public static void setPlayerActivity(Class activityClass) {
		AlbumPlayerApplication.playerActivityClass = activityClass;
	}

	public static Class getPlayerActivityClass() { return AlbumPlayerApplication.playerActivityClass; }

	public void initialize() {
		// getPlaylistHelper already calls initializeForActivity when it first creates the helper,
		// so on that first call the method runs twice.
		getPlaylistHelper().initializeForActivity();

		mPlayerReceiver = new ComponentName(getPackageName(), PlayerReceiver.class.getName());
		// Catching NoSuchMethodError lets initialize carry on if the runtime lacks this method.
		try {
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.registerMediaButtonEventReceiver(mPlayerReceiver);
		} catch (NoSuchMethodError ex) {
			// ignore
		}

		try
		{
			// From API 26 a background app must use startForegroundService, which in turn obliges
			// the started service to call startForeground soon after starting.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(new Intent(this, DisconnectService.class));
			} else {
				startService(new Intent(this, DisconnectService.class));
			}
		} catch (IllegalStateException e) {
			// A refused start is only logged to Crashlytics, so initialize returns normally
			// without DisconnectService running.
			FirebaseCrashlytics.getInstance().log(String.format("Failed to start DisconnectService: %s", e.getMessage()));
		}
	}

	@Override
	public void onTerminate() {
		Log.i("AlbumPlayer", "AlbumPlayerApplication.onTerminate()");

		FirebaseCrashlytics.getInstance().log(String.format("Calling Terminate for AlbumPlayerApplication"));

		try
		{
			mAudioManager.unregisterMediaButtonEventReceiver(mPlayerReceiver);
		} catch (NoSuchMethodError ex) {
			// ignore
		}

		stopService(new Intent(this, PlayerService.class));
		stopService(new Intent(this, DisconnectService.class));

		// Clearing these lets the lazy getters rebuild the helpers, but getAppContext returns null
		// until onCreate runs again; instance and the premium helper are left as they are.
		context = null;
		mPlaylistHelper = null;
		mPlayerHelper = null;
		mPlayerReceiver = null;

		super.onTerminate();
	}

	/**
	 * Returns the application context, an object which can be used to interface with the overall application.
	 *
	 * @return The application context.
	 */
	public static Context getAppContext() {
		return AlbumPlayerApplication.context;
	}

	/**
	 * Returns the player helper.
	 *
	 * @return The player helper.
	 */
	public static PlayerHelper getPlayerHelper() {
		if (null == mPlayerHelper) {
			mPlayerHelper = new PlayerHelper();
		}
		return mPlayerHelper;
	}

	/**
	 * Returns the playlist helper, creating it and loading the saved player state on first use.
	 *
	 * @return The playlist helper.
	 */
	public static PlaylistHelper getPlaylistHelper() {
		if (null == mPlaylistHelper) {
			// Load runs only when the helper is first created, after initializeForActivity, so
			// saved state is applied once to each new helper.
			PlayerState playerState = PlayerState.getInstance();
			mPlaylistHelper = new PlaylistHelper();
			mPlaylistHelper.initializeForActivity();
			playerState.Load(mPlaylistHelper);
		}
		return mPlaylistHelper;
	}

	public static void setMediaSession(MediaSessionCompat mediaSession) {
		AlbumPlayerApplication.mediaSession = mediaSession;
	}

	public static MediaSessionCompat getMediaSession() {
		return AlbumPlayerApplication.mediaSession;
	}

	public static PremiumHelper getPremiumHelper() {
		if (null == mPremiumHelper) {
			mPremiumHelper = new PremiumHelper(getAppContext());
		}
		return mPremiumHelper;
	}

	public static ArrayList<IProgressListener> getProgressListeners() { return listeners; }

	public static void addProgressListener(IProgressListener listener) {
		if (listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
	}

	public static void removeProgressListener(IProgressListener listener) {
		listeners.remove(listener);
	}

	public static boolean isStartingUp() { return startingUp; }

	public static void setStartingUp(boolean startingUp) { AlbumPlayerApplication.startingUp = startingUp; }
}
