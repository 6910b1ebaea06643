/*
 * Shows the playing album: its title and artist, its track list, its album art with thumbnails of
 * the neighbouring albums, a seek bar with elapsed and remaining times, and a banner ad. Every
 * user action (buttons, list taps, swipes on the art, the seek bar) asks the application's
 * playlist helper for a SongInfo and hands it to PlaySong, which starts it on the player helper
 * and redraws through setSongInfo. While resumed the activity is a registered progress listener,
 * and onProgressUpdate redraws only when the song id changes. The timer field is shared by
 * setAdVisible, onResume and onPause, and it holds the one pending ad-hide.
 */
package com.quavatia.albumplayer;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.test.espresso.idling.CountingIdlingResource;

import com.quavatia.mediaservice.AlbumInfo;
import com.quavatia.mediaservice.AlbumPlayerApplication;
import com.quavatia.mediaservice.IProgressListener;
import com.quavatia.mediaservice.PlayerState;
import com.quavatia.mediaservice.SongInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Swipe callbacks come from the ActivitySwipeDetector attached to the album art in onCreate.
 * Progress callbacks arrive only between onResume and onPause.
 */
public class Player extends Activity implements IOrthogonalSwipeListener, IProgressListener
{
	ListView songList;
	TextView album;
	TextView artist;
	TextView timeElapsed;
	TextView timeRemaining;
	SeekBar bar;
	
	private ImageButton playPause;
	private ImageButton nextTrack;
	private ImageButton prevTrack;
	private LinearLayout nextAlbum;
	private LinearLayout prevAlbum;
	AlbumArtView albumArt;
	AlbumArtView nextAlbumArt;
	AlbumArtView prevAlbumArt;
	TableLayout albumContainer;
	/**
	 * Non-null only while an ad-hide is scheduled. setAdVisible refuses to schedule a second one
	 * while it is set, and the hide task, onResume and onPause each set it back to null.
	 */
	Timer timer;
	LinearLayout albumInfoText;
	/**
	 * Id of the song last drawn by setSongInfo. onProgressUpdate compares against it to skip full
	 * redraws, and it starts at 0.
	 */
	int songId;
	/**
	 * Last position in ms given to setBarAttributes. It is saved in onSaveInstanceState and put
	 * back on the bar in onResume.
	 */
	int current_progress = 0;

	LinearLayout albumInfo;
	
	private static CountingIdlingResource idlingResource = null;
	
	/**
	 * Created on the first call and then reused, so every caller counts on the same Espresso
	 * idling resource.
	 */
	public static CountingIdlingResource getIdlingResourceInstance()
	{
		if (idlingResource == null)
		{
			idlingResource = new CountingIdlingResource("Player");
		}
		return idlingResource;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Log.i("AlbumPlayer", "Player.onCreate()");
		// Prepares the shared playlist helper before the layout and the listeners below start
		// querying it.
		AlbumPlayerApplication.getPlaylistHelper().initializeForActivity();

		setContentView(R.layout.player);
		
		this.albumContainer = (TableLayout) this.findViewById(R.id.AlbumContainer);
		this.album = (TextView) this.findViewById(R.id.Album);
		this.artist = (TextView) this.findViewById(R.id.Artist);
		this.songList = (ListView)this.findViewById(R.id.SongList);
		this.timeElapsed = (TextView)this.findViewById(R.id.ElapsedTime);
		this.timeRemaining = (TextView)this.findViewById(R.id.TimeRemaining);
		this.bar = (SeekBar)this.findViewById(R.id.SeekBar01);
		this.playPause = (ImageButton) this.findViewById(R.id.PlayPause);
		this.nextTrack = (ImageButton) this.findViewById(R.id.NextTrack);
		this.prevTrack = (ImageButton) this.findViewById(R.id.PreviousTrack);
		this.nextAlbum = (LinearLayout) this.findViewById(R.id.NextAlbum);
		this.prevAlbum = (LinearLayout) this.findViewById(R.id.PreviousAlbum);
		this.albumArt = (AlbumArtView) this.findViewById(R.id.AlbumArt);
		this.prevAlbumArt = (AlbumArtView) this.findViewById(R.id.PreviousAlbumArt);
		this.nextAlbumArt = (AlbumArtView) this.findViewById(R.id.NextAlbumArt);

		this.playPause.setImageResource(android.R.drawable.ic_media_pause);
		this.prevTrack.setImageResource(android.R.drawable.ic_media_previous);
		this.nextTrack.setImageResource(android.R.drawable.ic_media_next);
		
		AdView mAdView = (AdView) this.findViewById(R.id.adView);
		mAdView.setAdListener(new PlayerAdListener());
		
		this.songList.setOnItemClickListener(this.songListListener); 
		
		// A tap on the art only toggles playback. The touch listener set next also receives the
		// gestures and sends swipes to the four swipe methods below.
		this.albumArt.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				AlbumPlayerApplication.getPlayerHelper().playPause();
			}
		});
		this.albumArt.setOnTouchListener(new ActivitySwipeDetector(this, true, true));

		this.playPause.setOnClickListener( new View.OnClickListener()
		{
			public void onClick(View v)
			{
				AlbumPlayerApplication.getPlayerHelper().playPause();
				// Unlike a tap on the art, the button also asks for the ad. setAdVisible acts on
				// that request only when the ad is currently GONE.
				setAdVisible(true);
			}
		});

		this.nextTrack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// nextSong can return null. In that case nothing is played and the screen is left
				// as it is.
				SongInfo ms = AlbumPlayerApplication.getPlaylistHelper().nextSong();
				
				if (ms != null)
				{
					PlaySong(ms);
				}
			}
		});
		
		this.prevTrack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SongInfo ms = AlbumPlayerApplication.getPlaylistHelper().previousSong();
				PlaySong(ms);
			}
		});
		
		this.nextAlbum.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SongInfo ms = AlbumPlayerApplication.getPlaylistHelper().nextAlbum();
				PlaySong(ms);
			}
		});
		
		this.prevAlbum.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SongInfo ms = AlbumPlayerApplication.getPlaylistHelper().previousAlbum();
				PlaySong(ms);
			}
		});
		
		// Dragging pauses playback when the touch starts. On release the current song restarts at
		// the bar's progress, which is in ms because setBarAttributes sets the max to the
		// duration. onProgressChanged is empty, so intermediate values don't seek.
		this.bar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
			  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			  {
			  }
			  
			  public void onStartTrackingTouch(SeekBar seekBar) {
				  AlbumPlayerApplication.getPlayerHelper().pause();
			  }
			  
			  public void onStopTrackingTouch(SeekBar seekBar) {
				SongInfo ms = AlbumPlayerApplication.getPlaylistHelper().getCurrentSong();
				AlbumPlayerApplication.getPlayerHelper().playSong(ms, seekBar.getProgress());
			  }
			} );
		
		// The ad is forced to GONE first so that setAdVisible(true) takes its GONE branch, runs
		// the premium check and loads an ad. If the ad were already VISIBLE, that call would do
		// nothing.
		mAdView.setVisibility(AdView.GONE);
		this.setAdVisible(true);
		
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext());
		mFirebaseAnalytics.logEvent("PLAYERACTIVITY", null);
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Position and bar max (the duration) are both in ms. They let onRestoreInstanceState
		// redraw the bar and both time labels before the first progress update arrives.
		outState.putInt("Position", current_progress);
		outState.putInt("Duration", this.bar.getMax());
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		int current_position = savedInstanceState.getInt("Position");
		int duration = savedInstanceState.getInt("Duration");
		
		// This also sets current_progress, so the setProgress call at the end of onResume
		// reapplies the restored position.
		setBarAttributes(duration, current_position);
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.i("AlbumPlayer", "Player.onResume()");
		// Pairs with removeProgressListener in onPause, so progress updates reach this activity
		// only while it is in the foreground.
		AlbumPlayerApplication.addProgressListener(this);

		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(AlbumPlayerApplication.getAppContext());
		// The keep-screen-on flag depends on the screenOn preference, which defaults to false.
		// onPause clears the flag again.
		if (mPreferences.getBoolean("screenOn", false))
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		SongInfo ms = AlbumPlayerApplication.getPlaylistHelper().getCurrentSong();

		// When the playlist helper has no current song, the saved PlayerState is loaded into it
		// and the current song is read again. Otherwise the in-memory playlist is used as it is.
		if (ms == null)
		{
			// Restore saved player state
			Log.i("AlbumPlayer", "Player.onResume() :: restoring player state");
			PlayerState.getInstance().Load(AlbumPlayerApplication.getPlaylistHelper());
			ms = AlbumPlayerApplication.getPlaylistHelper().getCurrentSong();
		}
		
		// Drops any pending ad-hide and clears the field, so the next playing update can schedule
		// a new one.
		if (this.timer != null)
		{
			this.timer.cancel();
			this.timer = null;
		}
		this.setSongInfo(ms);
		
		// A NoSuchMethodError is swallowed so that resuming still finishes where the platform
		// lacks registerMediaButtonEventReceiver.
		try
		{
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
			audioManager.registerMediaButtonEventReceiver(AlbumPlayerApplication.mPlayerReceiver);
		}
		catch (NoSuchMethodError no)
		{
		}
		
		// Reapplies the last known position, whether it was restored from the bundle or kept from
		// earlier updates.
		this.bar.setProgress(current_progress);
	}
	
	@Override
	protected void onPause()
	{
		Log.i("AlbumPlayer", "Player.onPause()");
		AlbumPlayerApplication.removeProgressListener(this);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// A cancelled hide is not rescheduled here. The ad keeps its current visibility until
		// playing updates resume.
		if (this.timer != null)
		{
			this.timer.cancel();
			this.timer = null;
		}
		super.onPause();
	}

	public void onDestroy()
	{
		Log.i("AlbumPlayer", "Player.onDestroy()");
		super.onDestroy();
		// Detaching the adapter and clearing every drawable under the album container drops the
		// views' references to their list items and images.
		this.songList.setAdapter(null);
		this.nullViewDrawablesRecursive(this.albumContainer);
	}
	
	private AdapterView.OnItemClickListener songListListener = new AdapterView.OnItemClickListener()  
	{  
	    public void onItemClick(AdapterView<?> a, View v, int position, long id)  
	    {  
	    	// The list was filled from this same current album by setSongInfo, so a row position
	    	// is the index that getSong expects.
	    	AlbumInfo album = AlbumPlayerApplication.getPlaylistHelper().getCurrentAlbum();
	    	SongInfo ms = album.getSong(position);
	    	PlaySong(ms);  
	    }  
	};
	  
	/**
	 * Redraws immediately instead of waiting for the next progress update. Because setSongInfo
	 * stores the song id, the next update for this song skips the redraw.
	 */
	protected void PlaySong(SongInfo ms)
	{
		AlbumPlayerApplication.getPlayerHelper().playSong(ms);
		
		setSongInfo(ms);
	}
	
	protected void fillSongTrackList(ListView songList, AlbumInfo album)
	{
		// For an album with zero tracks the adapter is not replaced, so the list keeps showing the
		// previous adapter.
		int count = album.getNumTracks();
		if (count > 0)
		{
			SongListAdapter songAdapter = new SongListAdapter(this, R.layout.songitem, album);
			songList.setAdapter(songAdapter);
		}
	}
	
	/**
	 * ms may be null. In that case the title, artist and songId stay as they were, while the art,
	 * neighbour thumbnails, track buttons and list selection are still refreshed from the playlist
	 * helper.
	 */
	protected void setSongInfo (SongInfo ms)
	{
		Log.i("AlbumPlayer", "Player.setSongInfo() : BEGIN");
		
		if (ms != null)
		{
			this.album.setText(ms.getAlbum());
			this.artist.setText(ms.getArtist());
		}
		
		AlbumInfo album = AlbumPlayerApplication.getPlaylistHelper().getCurrentAlbum();
					
		this.fillSongTrackList(this.songList, album);
		
		// Set the album art for the current album
		// The album art is drawn at a fixed dimension-resource size. The cast truncates fractional
		// pixels.
		int pixels = (int) getResources().getDimension(R.dimen.album_size);

		
		this.albumArt.setAlbum(album, this.albumInfo, false, pixels, pixels, false);
		// invalidate asks the art view to redraw with the album it was just given.
		this.albumArt.invalidate();
		
		// Both neighbour thumbnails use the smaller album_thumb_size dimension, truncated to whole
		// pixels the same way as above.
		pixels = (int) getResources().getDimension(R.dimen.album_thumb_size);
		AlbumInfo nextAlbumInfo = AlbumPlayerApplication.getPlaylistHelper().peekNextAlbum();
		if (nextAlbumInfo != null)
		{
			this.nextAlbumArt.setAlbum(nextAlbumInfo, this.nextAlbum, true, pixels, pixels, false);
			this.nextAlbum.invalidate();
			this.nextAlbum.setVisibility(LinearLayout.VISIBLE);
		}
		else
		{
			// INVISIBLE rather than GONE keeps the thumbnail's space in the layout, so the other
			// views don't shift when there is no neighbouring album.
			this.nextAlbum.setVisibility(LinearLayout.INVISIBLE);
		}
		
		AlbumInfo prevAlbumInfo = AlbumPlayerApplication.getPlaylistHelper().peekPreviousAlbum();
		if (prevAlbumInfo != null)
		{
			this.prevAlbumArt.setAlbum(prevAlbumInfo, this.prevAlbum, true, pixels, pixels, false);
			this.prevAlbum.invalidate();
			this.prevAlbum.setVisibility(LinearLayout.VISIBLE);
		}
		else
		{
			this.prevAlbum.setVisibility(LinearLayout.INVISIBLE);
		}

		// Each track button is shown only when the matching peek returns a song. INVISIBLE keeps
		// the layout fixed, as it does for the album thumbnails.
		boolean hasNextSong = AlbumPlayerApplication.getPlaylistHelper().peekNextSong() != null;
		boolean hasPrevSong = AlbumPlayerApplication.getPlaylistHelper().peekPreviousSong() != null;
		
		if (hasNextSong)
		{
			this.nextTrack.setVisibility(ImageButton.VISIBLE);
		}
		else
		{
			this.nextTrack.setVisibility(ImageButton.INVISIBLE);
		}
		
		if (hasPrevSong)
		{
			this.prevTrack.setVisibility(ImageButton.VISIBLE);
		}
		else
		{
			this.prevTrack.setVisibility(ImageButton.INVISIBLE);
		}
		
		int songPos = AlbumPlayerApplication.getPlaylistHelper().playlist.getCurrentSongPosition();
		// Selecting the current song's row also scrolls the list to it.
		this.songList.setSelection(songPos);
		
		if (ms != null)
		{
			this.songId = ms.getSongId();
		}
		Log.i("AlbumPlayer", String.format("Player.setSongInfo(): END"));
	}

	/**
	 * For false, a hide is scheduled only when the ad is VISIBLE and no timer is pending. For
	 * true, it acts only when the ad is GONE: it keeps the ad GONE for premium users and otherwise
	 * shows it and loads an ad. Every other combination does nothing.
	 */
	private void setAdVisible(boolean visible)
	{
		final AdView adView = (AdView) this.findViewById(R.id.adView);
		int vis = adView.getVisibility();
		
		if (visible == false && vis == AdView.VISIBLE)
		{
			if (this.timer != null)
			{
				// already a timer pending, don't start another one
				return;
			}
			this.timer = new Timer();
			// The task cancels the timer it was scheduled on through this captured reference, even
			// after the field has been cleared or replaced.
			final Timer hideTimer = this.timer;
			this.timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// The timer's thread ends after this, its only task.
					hideTimer.cancel();
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							Log.d("AlbumPlayer", "Player Ads setting to GONE after delay");
							adView.setVisibility(AdView.GONE);
							// Clearing the field on the UI thread lets a later setAdVisible(false)
							// schedule a new hide.
							Player.this.timer = null;
						}
					});
				}
			}, 5000); // hide the ad after 5 seconds
		}
 
		if (visible == true && vis == AdView.GONE)
		{
			if (AlbumPlayerApplication.getPremiumHelper().hasFeature("com.quavatia.albumplayer.premium") == true)
			{
				Log.d("AlbumPlayer", "Player Ads setting to GONE due to premium");
				adView.setVisibility(AdView.GONE);
			}
			else
			{
				Log.d("AlbumPlayer", "Player Ads setting to VISIBLE and fetching");
				adView.setVisibility(AdView.VISIBLE);

				// An ad is requested only after MobileAds reports that initialization is complete.
				// Each time the ad is shown, initialize is called again.
				MobileAds.initialize(this,
									 new OnInitializationCompleteListener()
				{
					@Override
					public void onInitializationComplete(InitializationStatus initializationStatus)
					{
						Log.d("AlbumPlayer", "Player Ads Initialized");
						Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
						// Logs each adapter's initialization state. This is for diagnosis only and
						// doesn't affect the request.
						for (String adapterClass : statusMap.keySet())
						{
							Log.d("AlbumPlayer", String.format("Player Ads Initialized: %s = %s", adapterClass, statusMap.get(adapterClass).getInitializationState()));
						}

					    AdRequest adRequest = new AdRequest.Builder().build();
						adView.setAdListener(new PlayerAdListener());
					    adView.loadAd(adRequest);
					}
				});

			}
		}
	}
	
	/**
	 * duration is the song length and pos_ms is the position, both in milliseconds. isPlaying ==
	 * true starts the delayed ad hide.
	 */
	public void onProgressUpdate(SongInfo ms, int duration, int pos_ms, boolean isPlaying)
	{
		// only redraw screen if song changes
		if (ms.getSongId() != this.songId)
		{
			this.setSongInfo(ms);
		}
		
		// The bar and both time labels are updated on every callback, even when the song is
		// unchanged.
		setBarAttributes(duration, pos_ms);
		
		if (isPlaying == true)
		{
			// Every playing update asks for a hide, but the pending-timer check in setAdVisible
			// keeps this to a single scheduled hide.
			this.setAdVisible(false);
		}
	}

	/**
	 * For example, duration=245000 and pos_ms=65000 show elapsed "1:05" and remaining 180000 ms as
	 * "3:00". Seconds are taken modulo 60, so minutes are not capped at 59.
	 */
	private void setBarAttributes(int duration, int pos_ms)
	{
		this.current_progress = pos_ms;
		// The maximum first, so the progress isn't clamped to the last song's length.
		this.bar.setMax(duration);
		this.bar.setProgress(pos_ms);
		
		int remaining = duration - pos_ms;
		
		// toMinutes truncates. For example, 65000 ms gives 1 minute, and toSeconds gives 65, which
		// modulo 60 is 5, so the label reads 1:05.
		String min = String.format("%d:%02d", MILLISECONDS.toMinutes(pos_ms), 
				MILLISECONDS.toSeconds(pos_ms) % 60);
		
		this.timeElapsed.setText(min);
		min = String.format("%d:%02d", MILLISECONDS.toMinutes(remaining), 
				MILLISECONDS.toSeconds(remaining) % 60);
		this.timeRemaining.setText(min);
	}
	
	
	/**
	 * Swipes mirror the buttons. Right to left goes to the next album, left to right to the
	 * previous album, top to bottom to the previous song, and bottom to top to the next song.
	 */
	public void onRightToLeftSwipe(View v)
	{
		SongInfo ms = AlbumPlayerApplication.getPlaylistHelper().nextAlbum();
		PlaySong(ms);
	}

	public void onLeftToRightSwipe(View v)
	{
		SongInfo ms = AlbumPlayerApplication.getPlaylistHelper().previousAlbum();
		PlaySong(ms);
	}

	public void onTopToBottomSwipe(View v)
	{
		SongInfo ms = AlbumPlayerApplication.getPlaylistHelper().previousSong();
		PlaySong(ms);
	}

	public void onBottomToTopSwipe(View v)
	{
		SongInfo ms = AlbumPlayerApplication.getPlaylistHelper().nextSong();
		
		// As with the next-track button, a null from nextSong leaves playback unchanged.
		if (ms != null)
		{
			PlaySong(ms);
		}
	}
	
	// Releases the drawables of a view and all of its children
	private void nullViewDrawablesRecursive(View view)
	{
		if (view != null)
		{
			try
			{
				// For a view that isn't a ViewGroup the cast throws a ClassCastException, which
				// the catch absorbs. Children are cleared before their parent.
				ViewGroup viewGroup = (ViewGroup) view;
				int childCount = viewGroup.getChildCount();
				for (int index = 0; index < childCount; index++)
				{
					this.nullViewDrawablesRecursive(viewGroup.getChildAt(index));
				}
			}
			catch (Exception e)
			{
				// not a ViewGroup
			}
			this.nullViewDrawable(view);
		}
	}
	
	private void nullViewDrawable(View view)
	{
		try
		{
			view.setBackgroundDrawable(null);
		}
		catch (Exception e)
		{
		}
		
		try
		{
			// Non-ImageViews fail this cast and are skipped. For ImageViews both the image and the
			// background are set to null.
			ImageView imageView = (ImageView) view;
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
		}
		catch (Exception e)
		{
			// not an ImageView
		}
	}
	
	/**
	 * Of the ad callbacks, only the load success and the load failure (with its error code) are
	 * logged. The rest are empty.
	 */
	private class PlayerAdListener extends AdListener
	{
		
		@Override
		public void onAdClicked()
		{
			// Code to be executed when the user clicks on an ad.
		}

		@Override
		public void onAdClosed()
		{
			// Code to be executed when the user is about to return to the app
			// after tapping on an ad.
		}

		@Override
		public void onAdFailedToLoad(int errorCode)
		{
			Log.i("AlbumPlayer", "Player: Ad load failed: " + errorCode);
			// Code to be executed when an ad request fails.
		}

		@Override
		public void onAdLeftApplication()
		{
			// Code to be executed when the user has left the app.
		}

		@Override
		public void onAdLoaded()
		{
			Log.i("AlbumPlayer", "Player: Ad loaded");
			// Code to be executed when an ad finishes loading.
		}

		@Override
		public void onAdOpened()
		{
			// Code to be executed when the ad is displayed.
		}
	}
}
