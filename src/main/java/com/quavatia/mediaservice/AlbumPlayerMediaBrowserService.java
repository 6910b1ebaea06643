/*
 * Exposes the app's album playlist to media browsers and controllers through a media session.
 * onCreate builds a session, stores it on the application and installs a callback. The callback
 * turns transport controls, media buttons, searches and custom actions into calls on the
 * application's playlist and player helpers. After such changes the service publishes metadata and
 * a playback state through initMediaMetaData and toggleMediaPlaybackState, which also run from
 * onGetRoot, the SHUFFLE start command and player progress updates. Browsing lists albums at the
 * root and songs under an album, gated by a premium feature, and both search paths rank albums by
 * an edit-distance similarity score.
 */
package com.quavatia.mediaservice;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.media.MediaBrowserServiceCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as a progress listener in onCreate and removed in onDestroy, so onProgressUpdate only
 * reaches the service while it is alive.
 */
public class AlbumPlayerMediaBrowserService extends MediaBrowserServiceCompat implements IProgressListener {
	// Custom action: skip to the next album
	private static String CUSTOM_ACTION_NEXT_ALBUM = "NextAlbum";

	// Custom action: skip to the previous album
	private static String CUSTOM_ACTION_PREV_ALBUM = "PreviousAlbum";

	// Custom action: shuffle the album playlist
	private static String CUSTOM_ACTION_SHUFFLE = "Shuffle";

	final String TAG = "AlbumMediaBrowserSvc";
	/**
	 * Last song ID and playing flag seen by onProgressUpdate. They start at 0 and false, so the
	 * first update with a different song or a playing player republishes. isPlaying also decides
	 * what the play/pause and headset keys do.
	 */
	int songId = 0;
	private boolean isPlaying = false;
	/**
	 * The only parent ID that loadChildren treats as the album list; every other parent ID is
	 * parsed as an albumId.
	 */
	private static String MY_MEDIA_ROOT_ID = "0";

	// Root hint key: the browser supports content style hints
	public static final String CONTENT_STYLE_SUPPORTED = "android.media.browse.CONTENT_STYLE_SUPPORTED";

	// The style of a media item when the media item is playable
	public static final String CONTENT_STYLE_PLAYABLE_HINT = "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT";

	// The style of a media item when the media item is browsable
	public static final String CONTENT_STYLE_BROWSABLE_HINT = "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT";

	// Content style value: list item
	public static final int CONTENT_STYLE_LIST_ITEM_HINT_VALUE = 1;

	// Content style value: grid item
	public static final int CONTENT_STYLE_GRID_ITEM_HINT_VALUE = 2;

	// Content style value: category list item
	public static final int CONTENT_STYLE_CATEGORY_LIST_ITEM_HINT_VALUE = 3;

	// Content style value: category grid item
	public static final int CONTENT_STYLE_CATEGORY_GRID_ITEM_HINT_VALUE = 4;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "BEGIN Creating AlbumPlayerMediaBrowserService");

		// The session is stored on the application first because every following line, and every
		// publishing helper, reads it back through getMediaSession.
		AlbumPlayerApplication.setMediaSession(new MediaSessionCompat(this, "album player session"));

		setSessionToken(AlbumPlayerApplication.getMediaSession().getSessionToken());
		// These flags route media buttons and transport controls to the callback that is attached
		// at the end of onCreate.
		AlbumPlayerApplication.getMediaSession().setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
		AlbumPlayerApplication.getMediaSession().setRatingType(RatingCompat.RATING_NONE);

		AlbumPlayerApplication.addProgressListener(this);

		FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("MEDIABROWSERSERVICE", null);

		// Backend callbacks
		MediaSessionCompat.Callback msCallback =
				new MediaSessionCompat.Callback() {

					@Override
					public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
						KeyEvent ke = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

						// Only key-down events act, so the key-up of the same press falls through
						// to the return without triggering a second action.
						if (ke.getAction() == KeyEvent.ACTION_DOWN) {
							Log.d(TAG, String.format("Got media button intent: %s(%d)", ke.toString(), ke.getKeyCode()));
							switch (ke.getKeyCode()) {
								case KeyEvent.KEYCODE_MEDIA_NEXT:
									onSkipToNext();
									break;

								case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
									onSkipToPrevious();
									break;

								case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
								case KeyEvent.KEYCODE_HEADSETHOOK:
									// The toggle relies on the isPlaying field, which
									// onProgressUpdate keeps, rather than asking the player.
									if (isPlaying) {
										onPause();
									} else {
										onPlay();
									}
									break;

								case KeyEvent.KEYCODE_MEDIA_PLAY:
									onPlay();
									break;

								case KeyEvent.KEYCODE_MEDIA_PAUSE:
									onPause();
									break;

								case KeyEvent.KEYCODE_MEDIA_STOP:
									onStop();
									break;
							}
						}

						FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("MEDIASESSION_MEDIABUTTON", null);
						// Returning true consumes every media button: the transport keys are
						// handled above, and others get no default handling here.
						return true;
					}

					@Override
					public void onPlayFromMediaId(String mediaId, Bundle extras) {
						Log.d(TAG, String.format("Play media ID: %s", mediaId));

						// An album's ID is its albumId and a song's is "albumId/songId". A media ID
						// whose album doesn't parse as an integer falls back to album 0.
						int albumIndex = 0;

						try {
							// Example: "7/42" and "7" both give album 7. "abc" throws inside
							// parseInt, the exception is swallowed, and album 0 is used.
							albumIndex = Integer.parseInt(mediaId.split("/")[0]);
						} catch (Exception e) {
						}

						AlbumInfo album = AlbumPlayerApplication.getPlaylistHelper().getAlbum(albumIndex);

						if (album != null) {
							// The playlist moves to the chosen album, and playback starts at its first
							// song or at the chosen one.
							SongInfo song = AlbumPlayerApplication.getPlaylistHelper().setCurrentPosition(album);
							// An album-level ID such as "7" matches no song, so the song returned
							// by setCurrentPosition is kept. If several songs matched, the last
							// one would win.
							for (SongInfo albumSong : album.getSongList()) {
								if (mediaId.equals(songMediaId(album, albumSong))) {
									song = albumSong;
								}
							}
							AlbumPlayerApplication.getPlayerHelper().playSong(song);
							initMediaMetaData(album, song);
							toggleMediaPlaybackState(true, AlbumPlayerApplication.getPlaylistHelper().peekPreviousAlbum(),
									AlbumPlayerApplication.getPlaylistHelper().peekNextAlbum());
						}

						FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("MEDIASESSION_PLAYFROMMEDIAID", null);
					}

					@Override
					public void onPrepareFromSearch(String query, Bundle extras) {
						super.onPrepareFromSearch(query, extras);
					}

					@Override
					public void onPlayFromSearch(String query, Bundle extras) {
						boolean searchArtist = false;
						boolean searchAlbum = false;
						boolean searchGeneric = false;

						String searchArtistString = "", searchAlbumString = "";

						Log.d(TAG, String.format("Play from search: %s", query));
						// Playback is paused before scoring, and it stays paused only when no
						// album is found.
						AlbumPlayerApplication.getPlayerHelper().pause();

						// With an empty query no flag is set, so no album is scored and best stays
						// 0, which plays the first album in the playlist.
						if (TextUtils.isEmpty(query)) {
							searchArtist = searchAlbum = searchGeneric = false;
						} else {
							// Artist focus scores only artist names, album focus scores only album
							// titles, and any other focus, including none, scores both against the
							// whole query.
							String focus = extras == null ? null : extras.getString(MediaStore.EXTRA_MEDIA_FOCUS);

							if (TextUtils.equals(focus, MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE)) {
								searchArtist = true;
								searchArtistString = extras.getString(MediaStore.EXTRA_MEDIA_ARTIST).toLowerCase();
								Log.d(TAG, String.format("Play from search with artist focus: %s", searchArtistString));
							} else if (TextUtils.equals(focus, MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE)) {
								searchAlbum = true;
								searchAlbumString = extras.getString(MediaStore.EXTRA_MEDIA_ALBUM).toLowerCase();
								Log.d(TAG, String.format("Play from search with album focus: %s", searchAlbumString));
							} else {
								searchGeneric = searchAlbum = searchArtist = true;

								searchArtistString = searchAlbumString = query.toLowerCase();
								Log.d(TAG, String.format("Play from search with generic query: %s", searchAlbumString));
							}
						}

						// Artist and album scores share one confidence, and the test is strictly
						// greater, so ties keep the earlier album. Example: for the query "blue",
						// artist "blur" scores 0.75 and album "blue" scores 1.0, so the album
						// match wins.
						double confidence = 0.0;
						int best = 0;

						if (searchAlbum || searchArtist || searchGeneric) {
							int i = 0;
							for (AlbumInfo album : AlbumPlayerApplication.getPlaylistHelper().getAlbumPlayList()) {
								if (searchArtist) {
									double ac = similarity(album.artist.toLowerCase(), searchArtistString);

									if (ac > confidence) {
										confidence = ac;
										best = i;
									}
								}

								if (searchAlbum) {
									double ac = similarity(album.album.toLowerCase(), searchAlbumString);

									if (ac > confidence) {
										confidence = ac;
										best = i;
									}
								}

								i++;
							}
						}

						// best is a playlist position, not an albumId. When nothing comes back at
						// that position, the error state is published instead.
						AlbumInfo album = AlbumPlayerApplication.getPlaylistHelper().getAlbumAtPosition(best);

						if (album != null) {
							AlbumPlayerApplication.getPlayerHelper().playAlbum(best, true);

							// Metadata is read back from the playlist helper because playAlbum
							// moves its current album and song.
							initMediaMetaData(AlbumPlayerApplication.getPlaylistHelper().getCurrentAlbum(),
									AlbumPlayerApplication.getPlaylistHelper().getCurrentSong());
							toggleMediaPlaybackState(true, AlbumPlayerApplication.getPlaylistHelper().peekPreviousAlbum(),
									AlbumPlayerApplication.getPlaylistHelper().peekNextAlbum());
						} else {
							setErrorState();
						}

						FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("MEDIASESSION_PLAYFROMSEARCH", null);
					}

					@Override
					public void onPlayFromUri(Uri uri, Bundle extras) {
						super.onPlayFromUri(uri, extras);
					}

					@Override
					public void onSkipToQueueItem(long id) {
						super.onSkipToQueueItem(id);
						Log.d(TAG, "Got Transport: Skip to Queue item " + id);
						FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("MEDIASESSION_SKIPTOQUEUEITEM", null);
					}

					@Override
					public void onPause() {
						Log.d(TAG, "Got Transport: pause");
						// The paused state is published before the player is paused.
						toggleMediaPlaybackState(false, AlbumPlayerApplication.getPlaylistHelper().peekPreviousAlbum(),
								AlbumPlayerApplication.getPlaylistHelper().peekNextAlbum());
						AlbumPlayerApplication.getPlayerHelper().pause();
						FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("MEDIASESSION_PAUSE", null);
					}

					@Override
					public void onPlay() {
						Log.d(TAG, "Got Transport: play");
						toggleMediaPlaybackState(true, AlbumPlayerApplication.getPlaylistHelper().peekPreviousAlbum(),
								AlbumPlayerApplication.getPlaylistHelper().peekNextAlbum());
						AlbumPlayerApplication.getPlayerHelper().resume();
						FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("MEDIASESSION_PLAY", null);
					}

					@Override
					public void onStop() {
						Log.d(TAG, "Got Transport: stop");
						// Stop only pauses the player, and the session is left in the paused
						// state.
						toggleMediaPlaybackState(false, AlbumPlayerApplication.getPlaylistHelper().peekPreviousAlbum(),
								AlbumPlayerApplication.getPlaylistHelper().peekNextAlbum());
						AlbumPlayerApplication.getPlayerHelper().pause();
						toggleMediaPlaybackState(false, AlbumPlayerApplication.getPlaylistHelper().peekPreviousAlbum(),
								AlbumPlayerApplication.getPlaylistHelper().peekNextAlbum());
						FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("MEDIASESSION_STOP", null);
					}

					@Override
					public void onSeekTo(long position) {
						Log.d(TAG, "Got Transport: Seek to " + position);

						// A seek restarts the current song from the given position, cast to int
						// for the player helper. With no current song the request is ignored.
						if (AlbumPlayerApplication.getPlaylistHelper().getCurrentSong() != null) {
							AlbumPlayerApplication.getPlayerHelper().playSong(AlbumPlayerApplication.getPlaylistHelper().getCurrentSong(),
									(int) position);
						}

						FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("MEDIASESSION_SEEK", null);
					}

					@Override
					public void onSkipToPrevious() {
						Log.d(TAG, "Got Transport: skipToPrevious");

						SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AlbumPlayerApplication.getAppContext());
						// When swapButtons is true the previous transport moves by album, and the
						// Previous Album custom action moves by song instead.
						final Boolean reverseActions = sharedPref.getBoolean("swapButtons", false);

						SongInfo song = null;

						if (reverseActions) {
							song = AlbumPlayerApplication.getPlaylistHelper().previousAlbum();
						} else {
							song = AlbumPlayerApplication.getPlaylistHelper().previousSong();
						}

						// A null song plays nothing and publishes nothing. Otherwise the service's
						// playSong publishes metadata and state as well as playing.
						if (song != null) {
							playSong(song);
						}

						FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("MEDIASESSION_SKIP_PREV", null);
					}

					@Override
					public void onFastForward() {
						super.onFastForward();
						Log.d(TAG, "Got Transport: Fast forward");
						FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("MEDIASESSION_FFWD", null);
					}

					@Override
					public void onRewind() {
						super.onRewind();
						Log.d(TAG, "Got Transport: Rewind");
						FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("MEDIASESSION_REWIND", null);
					}

					@Override
					public void onSkipToNext() {
						Log.d(TAG, "Got Transport: skipToNext");

						SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AlbumPlayerApplication.getAppContext());
						final Boolean reverseActions = sharedPref.getBoolean("swapButtons", false);

						SongInfo song = null;

						if (reverseActions) {
							song = AlbumPlayerApplication.getPlaylistHelper().nextAlbum();
						} else {
							song = AlbumPlayerApplication.getPlaylistHelper().nextSong();
						}

						if (song != null) {
							playSong(song);
						}

						FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("MEDIASESSION_SKIP_NEXT", null);
					}

					@Override
					public void onCustomAction(String action, Bundle extras) {
						Log.d(TAG, "Got Transport: customAction=" + action);

						SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AlbumPlayerApplication.getAppContext());
						final Boolean reverseActions = sharedPref.getBoolean("swapButtons", false);

						// The custom actions take the opposite role from the skip transports, so
						// swapButtons exchanges song and album steps between them.
						if (CUSTOM_ACTION_NEXT_ALBUM != null && CUSTOM_ACTION_NEXT_ALBUM.equals(action)) {
							SongInfo song = null;

							if (reverseActions) {
								song = AlbumPlayerApplication.getPlaylistHelper().nextSong();
							} else {
								song = AlbumPlayerApplication.getPlaylistHelper().nextAlbum();
							}

							if (song != null) {
								// This calls the player helper directly rather than the service's
								// playSong, so no metadata or state is published in this handler.
								AlbumPlayerApplication.getPlayerHelper().playSong(song);
							}
						} else if (CUSTOM_ACTION_PREV_ALBUM != null && CUSTOM_ACTION_PREV_ALBUM.equals(action)) {
							SongInfo song = null;

							if (reverseActions) {
								song = AlbumPlayerApplication.getPlaylistHelper().previousSong();
							} else {
								song = AlbumPlayerApplication.getPlaylistHelper().previousAlbum();
							}

							if (song != null) {
								AlbumPlayerApplication.getPlayerHelper().playSong(song);
							}
						} else if (CUSTOM_ACTION_SHUFFLE != null && CUSTOM_ACTION_SHUFFLE.equals(action)) {
							// Shuffle reorders the album playlist and saves it. Nothing is played
							// or published here.
							List<AlbumInfo> playlist = AlbumPlayerApplication.getPlaylistHelper().playByAlbumRandom();
							AlbumPlayerApplication.getPlaylistHelper().savePlaylist(playlist);
						}

						FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("MEDIASESSION_CUSTOM", null);
					}
				};

		AlbumPlayerApplication.getMediaSession().setCallback(msCallback);

		Log.d(TAG, "END Creating AlbumPlayerMediaBrowserService");
	}

	/**
	 * Publishes STATE_ERROR at position 0 and speed 1 with an app-error message. It is used when a
	 * search finds no album or onGetRoot finds no current album.
	 */
	private void setErrorState() {
		PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();

		stateBuilder.setState(PlaybackStateCompat.STATE_ERROR, 0, 1);
		stateBuilder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_APP_ERROR, "No albums found");

		MediaSessionCompat ms = AlbumPlayerApplication.getMediaSession();

		if (ms != null) {
			ms.setPlaybackState(stateBuilder.build());
		}

		FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("MEDIASESSION_ERROR", null);
	}

	/**
	 * The song must be non-null because its title is logged. Metadata comes from the playlist
	 * helper's current album and song rather than from the argument, so the helper must already be
	 * positioned on this song, as the skip methods that supply it do.
	 */
	private void playSong(SongInfo song) {
		Log.d(TAG, String.format("MediaService playSong(%s)", song.song));
		AlbumPlayerApplication.getPlayerHelper().playSong(song);
		initMediaMetaData(AlbumPlayerApplication.getPlaylistHelper().getCurrentAlbum(), AlbumPlayerApplication.getPlaylistHelper().getCurrentSong());
		toggleMediaPlaybackState(true, AlbumPlayerApplication.getPlaylistHelper().peekPreviousAlbum(),
				AlbumPlayerApplication.getPlaylistHelper().peekNextAlbum());
		FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("MEDIASESSION_PLAYSONG", null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only an intent with the SHUFFLE action does anything here; every intent then reaches the
		// superclass.
		if (intent != null && "SHUFFLE".equals(intent.getAction())) {
			this.loadChildren(MY_MEDIA_ROOT_ID);

			if (AlbumPlayerApplication.getMediaSession() != null) {
				// Notifying the root ID makes connected browsers reload the album list.
				this.notifyChildrenChanged(MY_MEDIA_ROOT_ID);

				PlaylistHelper playlistHelper = AlbumPlayerApplication.getPlaylistHelper();
				AlbumInfo album = playlistHelper.getAlbumAtPosition(0);

				// With an empty playlist this returns START_NOT_STICKY early and skips the
				// superclass call.
				if (album == null) return Service.START_NOT_STICKY;

				this.initMediaMetaData(album, album.getSong(0));

				// This local shadows the field and reads the live MediaPlayer; with no player the
				// state is published as paused.
				boolean isPlaying = false;
				MediaPlayer mp = AlbumPlayerApplication.getPlayerHelper().getPlayer();

				if (mp != null) {
					isPlaying = mp.isPlaying();
				}

				this.toggleMediaPlaybackState(isPlaying, AlbumPlayerApplication.getPlaylistHelper().peekPreviousAlbum(),
						AlbumPlayerApplication.getPlaylistHelper().peekNextAlbum());
				FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("MEDIASESSION_SHUFFLE", null);
			}

		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The session is static on the application; clearing it is why the publishing helpers
		// check for null before use. onCreate makes a new one.
		AlbumPlayerApplication.removeProgressListener(this);
		AlbumPlayerApplication.getMediaSession().release();
		AlbumPlayerApplication.setMediaSession(null);
	}

	/**
	 * Empty title, artist and album strings are left out of the metadata, while art requested at
	 * 1000 by 1000 is always put. Both arguments must be non-null. Without a session the metadata
	 * is built but not published.
	 */
	private void initMediaMetaData(AlbumInfo album, SongInfo song) {
		MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder();

		if (!TextUtils.isEmpty(song.song)) {
			metadata.putText(MediaMetadataCompat.METADATA_KEY_TITLE, song.song);
		}

		if (!TextUtils.isEmpty(song.artist)) {
			metadata.putText(MediaMetadataCompat.METADATA_KEY_ARTIST, song.artist);
		}

		if (!TextUtils.isEmpty(song.album)) {
			metadata.putText(MediaMetadataCompat.METADATA_KEY_ALBUM, song.album);
		}

		metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, album.getAlbumArt(1000, 1000));

		MediaSessionCompat ms = AlbumPlayerApplication.getMediaSession();

		if (ms != null) {
			ms.setMetadata(metadata.build());
		}
	}

	/**
	 * Builds the whole playback state on each call: a previous slot, the allowed transport
	 * actions, a next slot, and playing or paused.
	 */
	private void toggleMediaPlaybackState(boolean isPlaying, AlbumInfo previousAlbum, AlbumInfo nextAlbum) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AlbumPlayerApplication.getAppContext());
		final Boolean reverseActions = sharedPref.getBoolean("swapButtons", false);

		// With swapButtons on, the album custom actions step by song, so they get plain arrow
		// icons instead of the album skip icons.
		int nextIcon = R.drawable.ic_album_skip_next;
		int previousIcon = R.drawable.ic_album_skip_previous;
		if (reverseActions) {
			nextIcon = R.drawable.ic_forward_arrow;
			previousIcon = R.drawable.ic_back_arrow;
		}

		PlaybackStateCompat.CustomAction customNextAction = new PlaybackStateCompat.CustomAction.Builder(CUSTOM_ACTION_NEXT_ALBUM,
				"Next Album", nextIcon).build();

		PlaybackStateCompat.CustomAction customPreviousAction = new PlaybackStateCompat.CustomAction.Builder(
				CUSTOM_ACTION_PREV_ALBUM, "Previous Album", previousIcon).build();

		// A placeholder that keeps a slot filled when there is no neighbouring album.
		// onCustomAction has no branch for "NoAction", so pressing it only logs and records the
		// analytics event.
		PlaybackStateCompat.CustomAction customNoAction = new PlaybackStateCompat.CustomAction.Builder("NoAction", "NOP",
				R.drawable.ic_no_access)
				.build();

		PlaybackStateCompat.CustomAction customShuffle = new PlaybackStateCompat.CustomAction.Builder(CUSTOM_ACTION_SHUFFLE, "Shuffle",
				android.R.drawable.ic_menu_sort_by_size).build();

		PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();

		// The previous slot is added before the actions and the next slot after them, so the
		// custom actions always appear in the order previous, next.
		if (previousAlbum != null) {
			stateBuilder.addCustomAction(customPreviousAction);
		} else {
			stateBuilder.addCustomAction(customNoAction);
		}

		long playbackActions = PlaybackStateCompat.ACTION_PLAY_PAUSE;

		// Skip to next is advertised only when the playlist has a next song; otherwise the
		// ACTION_SET_RATING bit is set in its place, and the same holds for previous.
		if (AlbumPlayerApplication.getPlaylistHelper().peekNextSong() != null) {
			playbackActions = playbackActions | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
		} else {
			playbackActions = playbackActions | PlaybackStateCompat.ACTION_SET_RATING;
		}

		if (AlbumPlayerApplication.getPlaylistHelper().peekPreviousSong() != null) {
			playbackActions = playbackActions | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
		} else {
			playbackActions = playbackActions | PlaybackStateCompat.ACTION_SET_RATING;
		}

		// Play, play from search and play/pause are always advertised, whatever the playlist
		// holds.
		stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | playbackActions);

		if (nextAlbum != null) {
			stateBuilder.addCustomAction(customNextAction);
		} else {
			stateBuilder.addCustomAction(customNoAction);
		}

		// The position is always published as 0 with speed 1, whatever point the song has reached.
		if (isPlaying) {
			stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, 0, 1);
		} else {
			stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, 0, 1);
		}

		PlaybackStateCompat state = stateBuilder.build();

		MediaSessionCompat ms = AlbumPlayerApplication.getMediaSession();

		if (ms != null) {
			ms.setPlaybackState(state);
		}
	}

	@Override
	public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String s, int i, Bundle bundle) {
		// Content style hints for browsable and playable items
		Bundle rootHints = new Bundle();
		// Albums are hinted as grid items and songs as list items.
		rootHints.putBoolean(CONTENT_STYLE_SUPPORTED, true);
		rootHints.putInt(CONTENT_STYLE_BROWSABLE_HINT, CONTENT_STYLE_GRID_ITEM_HINT_VALUE);
		rootHints.putInt(CONTENT_STYLE_PLAYABLE_HINT, CONTENT_STYLE_LIST_ITEM_HINT_VALUE);

		AlbumInfo current = AlbumPlayerApplication.getPlaylistHelper().getCurrentAlbum();

		// Without a current album the root is still returned so browsing can proceed, but with no
		// style hints and with the error state published.
		if (current == null) {
			setErrorState();
			return new MediaBrowserServiceCompat.BrowserRoot(MY_MEDIA_ROOT_ID, null);
		}

		initMediaMetaData(current, AlbumPlayerApplication.getPlaylistHelper().getCurrentSong());
		// A client that connects sees the current song as paused, whatever the player is doing.
		toggleMediaPlaybackState(false, AlbumPlayerApplication.getPlaylistHelper().peekPreviousAlbum(),
				AlbumPlayerApplication.getPlaylistHelper().peekNextAlbum());

		FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("MEDIASESSION_GETROOT", null);
		return new MediaBrowserServiceCompat.BrowserRoot(MY_MEDIA_ROOT_ID, rootHints);
	}

	/**
	 * A song item's media ID, which names its album and the song.
	 */
	private static String songMediaId(AlbumInfo album, SongInfo song) {
		return album.albumId + "/" + song.songId;
	}

	/**
	 * The root ID "0" lists every album as browsable and playable, keyed by albumId. Any other ID
	 * is parsed as an albumId and lists that album's songs in track order, keyed by
	 * "albumId/songId".
	 */
	private List<MediaBrowserCompat.MediaItem> loadChildren(String parentMediaId) {
		List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<MediaBrowserCompat.MediaItem>();

		// Each album is both browsable, opening its songs, and playable, reaching
		// onPlayFromMediaId with its albumId.
		if (MY_MEDIA_ROOT_ID.equals(parentMediaId)) {
			for (AlbumInfo album : AlbumPlayerApplication.getPlaylistHelper().getAlbumPlayList()) {
				mediaItems.add(new MediaBrowserCompat.MediaItem(
						new MediaDescriptionCompat.Builder()
								.setMediaId(Integer.toString(album.albumId))
								.setTitle(album.album)
								.setIconUri(album.getAlbumArtUri())
								.setIconBitmap(album.getAlbumArt(100, 100))
								.setSubtitle(album.artist)
								.build(),
						MediaBrowserCompat.MediaItem.FLAG_BROWSABLE | MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
				));
			}
		} else {
			// The parent ID must parse as an integer albumId; it comes from an album item built in
			// the branch above.
			AlbumInfo album = AlbumPlayerApplication.getPlaylistHelper().getAlbum(Integer.parseInt(parentMediaId));

			album.SortIfNeeded();
			for (SongInfo song : album.getSongList()) {
				mediaItems.add(new MediaBrowserCompat.MediaItem(
						new MediaDescriptionCompat.Builder()
								.setMediaId(songMediaId(album, song))
								.setTitle(song.song)
								.setIconBitmap(album.getAlbumArt(100, 100))
								.setIconUri(album.getAlbumArtUri())
								.setSubtitle(song.album)
								.build(),
						MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
				));
			}
		}

		return mediaItems;
	}

	@Override
	public void onLoadChildren(String parentMediaId, Result<List<MediaBrowserCompat.MediaItem>> result) {
		// Only with the Android Auto feature are real items sent; otherwise a single placeholder
		// item takes their place for every parent ID.
		if (AlbumPlayerApplication.getPremiumHelper().hasFeature("com.quavatia.albumplayer.androidauto")) {
			result.sendResult(loadChildren(parentMediaId));
			FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("LOADCHILDREN", null);
		} else {
			List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<MediaBrowserCompat.MediaItem>();

			// Browsing into this placeholder calls onLoadChildren again, which returns the same
			// placeholder while the feature is missing.
			mediaItems.add(new MediaBrowserCompat.MediaItem(
					new MediaDescriptionCompat.Builder()
							.setMediaId(Integer.toString(0x00FFFFFF))
							.setTitle("Android Auto Support Is Not Active")
							.setIconBitmap(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.ic_action_stop))
							.setSubtitle("Use 'Get Addon Features' to Add")
							.build(),
					MediaBrowserCompat.MediaItem.FLAG_BROWSABLE | MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
			));

			result.sendResult(mediaItems);

			FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("LOADCHILDREN_NOPURCHASE", null);
		}
	}

	@Override
	public void onSearch(String query, Bundle extras, Result<List<MediaBrowserCompat.MediaItem>> result) {
		List<MediaBrowserCompat.MediaItem> searchItems = new ArrayList<MediaBrowserCompat.MediaItem>();

		boolean searchArtist = false;
		boolean searchAlbum = false;
		boolean searchGeneric = false;

		String searchArtistString = "", searchAlbumString = "";

		Log.d(TAG, "Got Search from media browser: " + query);
		// Playback is paused even though a browser search only returns a result and plays nothing.
		AlbumPlayerApplication.getPlayerHelper().pause();

		FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("MEDIASESSION_SEARCH", null);

		if (TextUtils.isEmpty(query)) {
			searchAlbum = searchArtist = searchGeneric = false;
		} else {
			// With no extras, or a focus other than artist or album, neither flag is set here and
			// the search falls back to generic below.
			if (extras != null) {
				String focus = extras.getString(MediaStore.EXTRA_MEDIA_FOCUS);

				if (TextUtils.equals(focus, MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE)) {
					searchArtist = true;
					searchArtistString = extras.getString(MediaStore.EXTRA_MEDIA_ARTIST).toLowerCase();
				} else if (TextUtils.equals(focus, MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE)) {
					searchAlbum = true;
					searchAlbumString = extras.getString(MediaStore.EXTRA_MEDIA_ALBUM).toLowerCase();
				}
			}

			if (!searchAlbum && !searchArtist) {
				searchGeneric = searchAlbum = searchArtist = true;

				searchArtistString = searchAlbumString = query.toLowerCase();
			}
		}

		// out starts as the current album, which is what is returned when the query is empty or
		// nothing scores above 0.0. Ties keep the earlier album. With no albums it stays null.
		double confidence = 0.0;
		AlbumInfo out = AlbumPlayerApplication.getPlaylistHelper().getCurrentAlbum();

		if (searchAlbum || searchArtist || searchGeneric) {

			// Strictly greater scores replace out, so the first album holding the highest score is
			// returned.
			for (AlbumInfo album : AlbumPlayerApplication.getPlaylistHelper().getAlbumPlayList()) {
				if (searchArtist) {
					double ac = AlbumPlayerMediaBrowserService.similarity(album.artist.toLowerCase(), searchArtistString);

					if (ac > confidence) {
						confidence = ac;
						out = album;
					}
				}

				if (searchAlbum) {
					double ac = AlbumPlayerMediaBrowserService.similarity(album.album.toLowerCase(), searchAlbumString);

					if (ac > confidence) {
						confidence = ac;
						out = album;
					}
				}
			}
		}

		// Exactly one result is returned, the best match or the current album, unless there is no
		// album at all.
		if (out != null) {
			searchItems.add(new MediaBrowserCompat.MediaItem(
					new MediaDescriptionCompat.Builder()
							.setMediaId(Integer.toString(out.albumId))
							.setTitle(out.album)
							.setIconBitmap(out.getAlbumArt(100, 100))
							.setSubtitle(out.artist)
							.build(),
					MediaBrowserCompat.MediaItem.FLAG_BROWSABLE | MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
			));
		}

		result.sendResult(searchItems);
	}

	@Override
	public void onProgressUpdate(SongInfo song, int songLength, int songProgress, boolean isPlaying) {
		// Republishing happens only when the song or the playing flag changes, so repeated
		// progress ticks for the same song don't rebuild metadata and art.
		if (song.songId != this.songId || isPlaying != this.isPlaying) {
			this.songId = song.songId;
			this.isPlaying = isPlaying;

			// The album is looked up by the song's albumId, while the neighbouring albums come
			// from the playlist's current position.
			initMediaMetaData(AlbumPlayerApplication.getPlaylistHelper().getAlbum(song.albumId), song);
			toggleMediaPlaybackState(isPlaying, AlbumPlayerApplication.getPlaylistHelper().peekPreviousAlbum(),
					AlbumPlayerApplication.getPlaylistHelper().peekNextAlbum());
		}
	}

	/**
	 * Returns 1 minus the edit distance divided by the longer length, in the range 0 to 1.
	 * Example: "cat" and "cut" have distance 1 and length 3, giving 2/3, about 0.667.
	 */
	public static double similarity(String s1, String s2) {
		String longer = s1, shorter = s2;

		if (s1.length() < s2.length()) { // longer should always have greater length
			longer = s2;
			shorter = s1;
		}

		int longerLength = longer.length();
		// Two empty strings would divide by zero, so they count as an exact match.
		if (longerLength == 0) {
			return 1.0; /* both strings are zero length */
		}

		return (longerLength - editDistance(longer, shorter)) / (double) longerLength;
	}

	/**
	 * Levenshtein distance kept in one row of length b.length() + 1 instead of a full table. Both
	 * strings are lowercased, so case never adds to the distance.
	 */
	public static int editDistance(String a, String b) {
		a = a.toLowerCase();
		b = b.toLowerCase();
		// i == 0
		int[] costs = new int[b.length() + 1];
		// Row zero: turning an empty prefix of a into the first j characters of b takes j
		// insertions.
		for (int j = 0; j < costs.length; j++) {
			costs[j] = j;
		}
		for (int i = 1; i <= a.length(); i++) {
			// j == 0; nw = lev(i - 1, j)
			costs[0] = i;
			int nw = i - 1;
			for (int j = 1; j <= b.length(); j++) {
				// costs[j] still holds the previous row, a deletion, costs[j - 1] already holds
				// this row, an insertion, and nw is the diagonal, which costs nothing more when
				// the characters match and one substitution otherwise.
				int cj = Math.min(1 + Math.min(costs[j], costs[j - 1]), a.charAt(i - 1) == b.charAt(j - 1) ? nw : nw + 1);
				// The old costs[j] becomes the diagonal for the next column before it is
				// overwritten.
				nw = costs[j];
				costs[j] = cj;
			}
		}
		// After the last row this cell is the distance for the full strings; for "cat" and "cut"
		// it is 1.
		return costs[b.length()];
	}
}
