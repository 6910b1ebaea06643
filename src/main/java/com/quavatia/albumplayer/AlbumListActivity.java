/*
 * Shows the album playlist as a scrolling gallery of album art, with a caption for the album
 * nearest the centre. onStart checks storage permissions, then loadAlbums shows a progress dialog
 * and starts the mLoadAlbums thread. That thread posts to mLoadHandler, which fills the gallery on
 * the main thread and closes the dialog. The popup, options and context menus all go through
 * menuItemListener, whose reshuffle, reset and rescan actions run on worker threads and then
 * reload the list or recreate the activity. Worker threads reach the live activity through the
 * static instance field, and share the static dialog and the albums list read by the adapter and
 * the caption.
 */
package com.quavatia.albumplayer;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.test.espresso.idling.CountingIdlingResource;

import com.quavatia.mediaservice.AlbumInfo;
import com.quavatia.mediaservice.AlbumPlayerApplication;
import com.quavatia.mediaservice.IProgressListener;
import com.quavatia.mediaservice.SongInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.surveymonkey.surveymonkeyandroidsdk.SurveyMonkey;

import java.util.List;

public class AlbumListActivity extends AppCompatActivity implements IOrthogonalSwipeListener, IProgressListener {
	final String TAG = "AlbumListActivity";
	private List<AlbumInfo> albums;
	private Thread loadAlbums;
    /**
     * Set in onCreate and cleared in onDestroy. Worker runnables read it to find the live
     * activity, and treat null as no activity to update.
     */
    private static AlbumListActivity instance;
	/**
	 * Created on the first request; every later call returns the same counter.
	 */
	private static CountingIdlingResource idlingResource;
    private ActivitySwipeDetector activitySwipeDetector;
    /**
     * The single progress dialog opened by loadAlbums or by Search for Media. Each show replaces
     * this reference; the load and refresh handlers and onStop dismiss it.
     */
    private static ProgressDialog dialog;
    /**
     * Most recent popup from the Menu button, kept so that a menu choice, a reload or onStop can
     * dismiss it.
     */
    private PopupMenu popup;

    /**
     * Read once per activity instance in onCreate; the adapter sizes each album image to half the
     * shorter side.
     */
    private int screenHeight = 0;
    private int screenWidth = 0;
    /**
     * Album id from the last progress update that moved the selection. It starts at 0, so the
     * first update for a non-zero album id reselects.
     */
    private int currentAlbum = 0;

	private AdView adView;

	public static AlbumListActivity getInstance() {
		return instance;
	}

	public static CountingIdlingResource getIdlingResourceInstance() {
		if(idlingResource == null) {
			idlingResource = new CountingIdlingResource("AlbumList");
		}
		return idlingResource;
	}

    private static ProgressDialog getDialog() {
        return dialog;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Log.i("AlbumPlayer", "AlbumListActivity.onCreateOptionsMenu()");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.optionsmenu, menu);

		return true;
	}
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Log.i("AlbumPlayer", "AlbumListActivity.onCreateOptionsMenu()");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.optionsmenu, menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shares the popup's handler. Items it does not know return false there, so the superclass
		// gets them.
		return menuItemListener.onMenuItemClick(item) || super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return menuItemListener.onMenuItemClick(item) || super.onContextItemSelected(item);
	}
    /**
     * Before the first load albums is null, and an empty library gives size 0. Either way the four
     * playlist-dependent items are dropped, leaving search, add-ons and preferences.
     */
    private void removeMenuOptions(Menu menu) {

        if (albums == null || albums.size() == 0) {
            menu.removeItem(R.id.nowplaying);
            menu.removeItem(R.id.shufflealbums);
            menu.removeItem(R.id.resetplaylist);
            menu.removeItem(R.id.shufflealbumsbyartist);
        }
    }
    /**
     * Runs each time the options menu is about to show, so the removed items follow the current
     * albums value.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        removeMenuOptions(menu);

        return super.onPrepareOptionsMenu(menu);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.albumlist);
		Log.i("AlbumPlayer", "AlbumListActivity.onCreate()");

        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();  // deprecated
        screenHeight = display.getHeight();  // deprecated

		instance = this;
        // Swipe handling exists only above Honeycomb. Elsewhere the detector is null, and every
        // use checks for null, so neither the gallery nor the art views get swipe listeners.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            activitySwipeDetector = new ActivitySwipeDetector(this, true, false);
        } else {
            activitySwipeDetector = null;
        }

		// Ad setup finishes asynchronously, and the view is looked up in the callback. With the
		// premium feature the banner is hidden; otherwise an ad is requested.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				Log.i("AlbumPlayer", "AlbumListActivity.onCreate() MobileAds Initialized");
				AdView adView = findViewById(R.id.adView2);
				if (AlbumPlayerApplication.getPremiumHelper().hasFeature("com.quavatia.albumplayer.premium")) {
					adView.setVisibility(View.GONE);
				} else {
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.setAdListener(new AlbumViewAdListener());
					adView.loadAd(adRequest);
				}
			}
		});

		checkForSurvey();

		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext());
		firebaseAnalytics.logEvent("ALBUMLISTACTIVITY", null);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1111 is the code passed in onStart. Index 0 is READ_EXTERNAL_STORAGE, the first
        // permission requested, and only its result decides whether to load.
        switch (requestCode) {
            case 1111: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				    loadAlbums(this);
				}
				return;
			}
		}
	}

	/**
	 * Kept in a field so FillGalleryView can remove and re-add the same listener object.
	 */
	private final ViewTreeObserver.OnScrollChangedListener scrollListener = () -> drawAlbumInfo();

	/**
	 * A new adapter makes the gallery re-read albums from scratch after a load or a removal.
	 */
	protected void FillGalleryView(Gallery gallery) {
		gallery.setAdapter(new ImageAdapter(this));
		// The caption is redrawn on every scroll. Each redraw is deferred by drawAlbumInfo. The
		// listener is added once, however often the gallery is filled.
		gallery.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		gallery.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        drawAlbumInfo();
        if (activitySwipeDetector != null) {
            gallery.setOnTouchListener(activitySwipeDetector);
        }
    }

	/**
	 * Callers include worker threads (mSortByArtist, mSortByAlbum), so the dialog and thread start
	 * are posted to the UI thread. With a null context no dialog is shown, but the load thread
	 * still starts.
	 */
	protected void loadAlbums(Context context) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (context != null) {
                    dialog = ProgressDialog.show(new ContextThemeWrapper(context, R.style.MyProgressDialog), "", "Loading album list...", true);
				}
				else {
					FirebaseCrashlytics.getInstance().log(String.format("Tried to loadAlbums when context was null."));
				}

				loadAlbums = new Thread(mLoadAlbums);
				loadAlbums.start();
			}
		});
	}
	private Runnable mLoadAlbums = new Runnable() {
		@Override
		public void run() {
			try {
				AlbumPlayerApplication.getPlaylistHelper().initializeForActivity();
                // Wait up to five seconds for the activity instance to become available
                int counter = 10;
                while (instance == null && counter > 0) {
                    Thread.sleep(500);
                    counter--;
                }
                // The message goes to the handler of whichever activity is live at this moment,
                // which may not be the one that started the load.
                if (instance != null) {
                    instance.mLoadHandler.sendEmptyMessage(0);
                }
                else {
                    // After about 5 seconds (10 waits of 500 ms) with no activity, the load is
                    // given up and its dialog closed.
                    FirebaseCrashlytics.getInstance().log(String.format("Tried to loadAlbums when AlbumListActivity was null."));
                    ProgressDialog dialog = getDialog();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * Main-thread half of a load. It re-reads the album playlist from the helper, shows either the
	 * gallery or the empty view, and selects the playlist's current album.
	 */
	private Handler mLoadHandler = new Handler() {
		public void handleMessage(Message msg) {
			AlbumPlayerApplication.getPlaylistHelper().initializeForActivity();
			albums = AlbumPlayerApplication.getPlaylistHelper().getAlbumPlayList();

			View albumArtView = findViewById(R.id.albumartview);
			View emptyView = findViewById(R.id.emptyview);
			if (albums.size() > 0) {
				albumArtView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				Gallery gallery = (Gallery) findViewById(R.id.gallery);
				FillGalleryView(gallery);
				registerForContextMenu(gallery);
				// playAlbum(position, false) records the tapped album in the playlist before the
				// Player screen opens.
				gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView parent, View v, int position, long id) {

						// Save the currently selected album in the playlist
						AlbumPlayerApplication.getPlayerHelper().playAlbum(position, false);

						// Open the player activity
						Intent myIntent = new Intent(v.getContext(), Player.class);
						AlbumListActivity.this.startActivity(myIntent);
					}
				});

				gallery.setSelection(AlbumPlayerApplication.getPlaylistHelper().getCurrentAlbumPosition());
				gallery.forceLayout();


				// The startup flag is cleared whether or not autoPlay is set. Later loads from
				// reshuffles or returning to the screen therefore never auto-start playback.
				if (AlbumPlayerApplication.isStartingUp()) {
					final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AlbumPlayerApplication.getAppContext());
					if (sharedPref.getBoolean("autoPlay", false)) {
						AlbumPlayerApplication.getPlayerHelper().playPause();
						Intent myIntent = new Intent(AlbumListActivity.getInstance(), Player.class);
						AlbumListActivity.this.startActivity(myIntent);
					}
					AlbumPlayerApplication.setStartingUp(false);
				}
			} else {
				albumArtView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
			// Its items were pruned against the old list, so any open popup is closed rather than
			// left stale.
			if (popup != null) {
                popup.dismiss();
            }
			Log.d(TAG, "Setting MenuButton onClickListener");
			// Attached only after albums is assigned, so a popup built from this button prunes
			// against the loaded list.
			findViewById(R.id.menu_button).setOnClickListener(menuListener);
			// Runs for both the empty and the non-empty case, so the loading dialog closes either
			// way.
			ProgressDialog dialog = getDialog();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};
	/**
	 * Rebuilds the song list, orders the playlist by album, then clears the stored playlist. The
	 * result is applied on the main thread through mRefreshHandler, when there is a live instance.
	 */
	private Runnable mUpdateAlbums = new Runnable() {
		@Override
		public void run() {
			try {
				AlbumPlayerApplication.getPlaylistHelper().clearAllSongs();
				AlbumPlayerApplication.getPlaylistHelper().getAllSongs();
				List<AlbumInfo> albums = AlbumPlayerApplication.getPlaylistHelper().playByAlbum();

				AlbumPlayerApplication.getPlaylistHelper().clearPlaylist();

				// An activity closed meanwhile is left alone; the next one loads the playlist.
				AlbumListActivity instance = AlbumListActivity.getInstance();
				if (instance != null) {
					// Set from the worker thread; mRefreshHandler then reads the list again from
					// the helper on the main thread.
					instance.albums = albums;
					instance.mRefreshHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Scans for new media on this worker, then chains mUpdateAlbums on another thread. Search for
	 * Media is thus a scan followed by a full reset.
	 */
	private Runnable mRefreshAlbums = new Runnable() {
		@Override
		public void run() {
			try {
				AlbumPlayerApplication.getPlaylistHelper().scanForNewMedia();
				new Thread(mUpdateAlbums).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Main-thread end of a reset or rescan. It reloads the list, tells the service, closes any
	 * dialog, then recreates the live activity. The new activity's onStart loads the albums again.
	 */
	private Handler mRefreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			AlbumPlayerApplication.getPlaylistHelper().initializeForActivity();
			albums = AlbumPlayerApplication.getPlaylistHelper().getAlbumPlayList();

			sendShuffle();

			ProgressDialog dialog = getDialog();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			AlbumListActivity.getInstance().recreate();
		}
	};
	/**
	 * Tells the browser service that the playlist changed, so that a car shows the new order.
	 */
	private static void sendShuffle() {
		Intent intent = new Intent(AlbumPlayerApplication.getAppContext(), AppMusicService.class);
		intent.setAction("SHUFFLE");
		AlbumPlayerApplication.getAppContext().startService(intent);
	}
	/**
	 * Runs on a worker thread. Playback is paused before the artist-random order is built and
	 * saved, and loadAlbums then moves back to the UI thread to redisplay it.
	 */
	private Runnable mSortByArtist = new Runnable() {
		@Override
		public void run() {
			try {
                AlbumPlayerApplication.getPlayerHelper().pause();

                albums = AlbumPlayerApplication.getPlaylistHelper().playByArtistRandom();
                AlbumPlayerApplication.getPlaylistHelper().savePlaylist(albums);
				sendShuffle();

				loadAlbums(AlbumListActivity.getInstance());

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * Same sequence as mSortByArtist, using an album-random order.
	 */
	private Runnable mSortByAlbum = new Runnable() {
		@Override
		public void run() {
			try {
                AlbumPlayerApplication.getPlayerHelper().pause();

                albums = AlbumPlayerApplication.getPlaylistHelper().playByAlbumRandom();
				AlbumPlayerApplication.getPlaylistHelper().savePlaylist(albums);
				sendShuffle();

				loadAlbums(AlbumListActivity.getInstance());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Handles the items of the Menu button's popup, the options menu and the album's context menu.
	 */
	private PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			Intent intent;
            Gallery gallery = (Gallery) findViewById(R.id.gallery);
			intent = new Intent(AlbumPlayerApplication.getAppContext(), AppMusicService.class);
			intent.setAction("SHUFFLE");

            // Dismissed before dispatch, so any choice, even one the switch does not handle,
            // closes the popup.
            if (popup != null) {
                popup.dismiss();
            }
			switch (item.getItemId()) {
				case R.id.nowplaying:
					intent = new Intent(AlbumPlayerApplication.getAppContext(), Player.class);
					AlbumListActivity.this.startActivity(intent);
					return true;

				// Shuffles run off the main thread; the reordered list appears once the runnable
				// calls loadAlbums.
				case R.id.shufflealbums:
                    new Thread(mSortByAlbum).start();
					return true;
	
				case R.id.shufflealbumsbyartist:
                    new Thread(mSortByArtist).start();
					return true;

				// No dialog is opened for a reset. mRefreshHandler still dismisses any open one
				// before it recreates the screen.
				case R.id.resetplaylist:
                    AlbumPlayerApplication.getPlayerHelper().pause();
					new Thread(mUpdateAlbums).start();
					return true;

				// The dialog opened here stays up until mRefreshHandler closes it after the scan
				// and rebuild. With no live activity the scan still runs, and only the dialog is
				// skipped.
				case R.id.searchForMedia:
                    if (AlbumListActivity.getInstance() != null) {
                        dialog = ProgressDialog.show(new ContextThemeWrapper(AlbumListActivity.getInstance(), R.style.MyProgressDialog), "", "Searching for New Media...", true);
                    }
                    else {
                        FirebaseCrashlytics.getInstance().log(String.format("Tried to 'search for media' when AlbumListActivity was null."));
                    }

                    AlbumPlayerApplication.getPlayerHelper().pause();
					new Thread(mRefreshAlbums).start();
					return true;

				case R.id.addons:
					intent = new Intent(AlbumPlayerApplication.getAppContext(), AddonsActivity.class);
					AlbumListActivity.this.startActivity(intent);
					return true;

				case R.id.preferences:
					intent = new Intent(AlbumPlayerApplication.getAppContext(), Prefs.class);
					AlbumListActivity.this.startActivity(intent);
					return true;

				default:
					return false;

			}
		}
	};

	/**
	 * Each tap builds a fresh popup from the same menu resource, prunes it with removeMenuOptions,
	 * and keeps it in popup so it can be dismissed later.
	 */
	private View.OnClickListener menuListener = new View.OnClickListener() {
		public void onClick(View v) {
			popup = new PopupMenu(getApplicationContext(), v);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.optionsmenu, popup.getMenu());
			popup.setOnMenuItemClickListener(menuItemListener);
            removeMenuOptions(popup.getMenu());
			popup.show();
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("AlbumPlayer", "AlbumListActivity.onResume()");

		// Both storage permissions must be granted. Loading on every start refreshes the list when
		// the user returns to this screen.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
			ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
		    loadAlbums(this);
		}
		else {
			// Below Marshmallow nothing is requested when permission is missing, so no load
			// happens.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1111);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The dialog and the popup are closed when the screen stops, so neither stays up after the
		// activity leaves view.
		ProgressDialog dialog = AlbumListActivity.dialog;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		PopupMenu menu = popup;
        if (menu != null) {
			menu.dismiss();
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("AlbumPlayer", "AlbumListActivity.onDestroy()");

		// Once cleared, worker runnables skip their UI updates, and mLoadAlbums waits or gives up.
		instance=null;
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Progress callbacks arrive only between onResume and onPause.
        AlbumPlayerApplication.addProgressListener(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        AlbumPlayerApplication.removeProgressListener(this);
    }

    @Override
    public void onProgressUpdate(SongInfo song, int duration, int progress, boolean isPlaying) {
        // The selection moves only when the playing song's album changes. If the gallery is
        // missing, currentAlbum is left unchanged and the next update tries again.
        if (song.getAlbumId() != currentAlbum) {
            Gallery gallery = (Gallery) findViewById(R.id.gallery);
            if (gallery != null) {
                gallery.setSelection(AlbumPlayerApplication.getPlaylistHelper().getCurrentAlbumPosition());
                gallery.forceLayout();
                currentAlbum = song.getAlbumId();
            }
            drawAlbumInfo();
        }
    }

    /**
     * Each call posts a redraw 250 ms later, so the gallery has settled before positions are read.
     * The focus is first + (last - first) / 2: with items 3 to 5 visible it is 3 + 1 = 4.
     */
    private void drawAlbumInfo() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Gallery gallery = (Gallery) findViewById(R.id.gallery);
                // Until the first load sets albums there is no caption to draw.
                if (gallery != null && albums != null) {
                    int firstItem = gallery.getFirstVisiblePosition();
                    int lastItem = gallery.getLastVisiblePosition();
                    int visibleItems = lastItem - firstItem;
                    int positionInFocus = firstItem + (visibleItems / 2);
                    int selectedPos = gallery.getSelectedItemPosition();
                    // With two items visible the formula gives the first one. A first of 1 is
                    // pulled back to 0, and with 10 albums showing 8 and 9, 8 equals size - 2 and
                    // becomes 9.
                    if (visibleItems == 1 && positionInFocus == 1) {
                        positionInFocus = 0;
                    }
                    if (visibleItems == 1 && positionInFocus == albums.size() - 2) {
                        positionInFocus = albums.size() - 1;
                    }
                    if (selectedPos == 0 || selectedPos == albums.size() - 1) {
                        // When the first or last item is selected, use the selected item, as it's more reliable than the visible positions computed above
                        positionInFocus = selectedPos;

                    }

                    TextView albumName = findViewById(R.id.album_list_album_name);
                    TextView artistName = findViewById(R.id.album_list_artist_name);
                    // A negative focus, such as the -1 position an empty gallery reports as
                    // selected, clears both captions.
                    if (positionInFocus >= 0) {
                        AlbumInfo info = albums.get(positionInFocus);

                        // A positive year is appended in parentheses straight after the name, with
                        // no space between them.
                        if (albums.get(positionInFocus).year > 0) {
                            albumName.setText(info.album + "(" + info.year + ")");
                        } else {
                            albumName.setText(info.album);
                        }
                        artistName.setText(info.artist);
                    } else {
                        albumName.setText("");
                        artistName.setText("");
                    }
                }
            }
        }, 250);
    }

    @Override
	public void onBottomToTopSwipe(View v) {
		if (v instanceof AlbumArtView) {
			boolean canRemove = false;
			AlbumArtView view = (AlbumArtView) v;
			int position = 0;
			AlbumInfo vAlbum = view.getAlbum();
			AlbumInfo currentAlbum = AlbumPlayerApplication.getPlaylistHelper().getCurrentAlbum();

			Gallery gallery = (Gallery)findViewById(R.id.gallery);
			if (gallery.getCount() > 1) {
				position = AlbumPlayerApplication.getPlaylistHelper().removeAlbum(vAlbum);
				canRemove = true;
			}

			FillGalleryView(gallery);

			if (position >= gallery.getCount()) {
                position = gallery.getCount()-1;
            }

			if (gallery.getCount() > 0) {
				gallery.setSelection(position);
			}
			gallery.forceLayout();

			// When the removed album was playing, playAlbum(position, true) moves playback to the
			// album that now sits at that position.
			if (vAlbum.albumId == currentAlbum.albumId &&
				AlbumPlayerApplication.getPlayerHelper().getPlayer() != null && AlbumPlayerApplication.getPlayerHelper().getPlayer().isPlaying()) {
				AlbumPlayerApplication.getPlayerHelper().playAlbum(position, true);
			}
			if (canRemove) {
				Toast toast = Toast.makeText(this, "Removed " + vAlbum.album + " by " + vAlbum.artist + " from the playlist", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
			}
			else {
				Toast toast = Toast.makeText(this, "Can't remove last album from the playlist", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * Sideways and downward swipes are ignored; only bottom-to-top removes an album.
	 */
	@Override
	public void onRightToLeftSwipe(View v) {

	}

	@Override
	public void onTopToBottomSwipe(View v) {

	}

	@Override
	public void onLeftToRightSwipe(View v) {

	}

	private void checkForSurvey() {
		// From Lollipop on, the survey SDK is started for this activity with the app name and its
		// survey settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			SurveyMonkey mSurvey = new SurveyMonkey();
			mSurvey.onStart(this, "Album Player", 1234, "SURVEY_HASH_PLACEHOLDER");
		}
	}

    /**
     * Reads the activity's albums field on each call, so the count and views follow whatever list
     * is current. getItem returns the position itself.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return albums.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return albums.get(position).albumId;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
			AlbumInfo album = albums.get(position);

			// The resource size is used only when no live activity exists. Otherwise the image is
			// half the shorter screen side: 1080 by 1920 gives 540.
			int imageSize = (int) getResources().getDimension(R.dimen.album_size);
			if (AlbumListActivity.getInstance() != null) {
				imageSize = (AlbumListActivity.getInstance().screenHeight < AlbumListActivity.getInstance().screenWidth) ? AlbumListActivity.getInstance().screenHeight / 2 :  AlbumListActivity.getInstance().screenWidth / 2;
			}
            // A new view is built on every call; convertView is not reused.
            AlbumArtView image = new AlbumArtView(mContext, null);
			image.setAlbum(album, (Gallery)findViewById(R.id.gallery), true, imageSize, imageSize, true);
            // Routing the art view's gestures to the detector lets a swipe report this view to
            // onBottomToTopSwipe.
            if (activitySwipeDetector != null) {
                image.addGestureEvents(activitySwipeDetector);
            }
			return image;
        }
    }

	/**
	 * Set on the banner in onCreate. Every callback is empty, so ad events change nothing on this
	 * screen.
	 */
	private class AlbumViewAdListener extends AdListener {
		@Override
		public void onAdLoaded() {
			// Code to be executed when an ad finishes loading.
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			// Code to be executed when an ad request fails.
		}

		@Override
		public void onAdOpened() {
			// Code to be executed when an ad opens an overlay that
			// covers the screen.
		}

		@Override
		public void onAdLeftApplication() {
			// Code to be executed when the user has left the app.
		}

		@Override
		public void onAdClosed() {
			// Code to be executed when the user is about to return
			// to the app after tapping on an ad.
		}

		@Override
		public void onAdClicked() {
			// Code to be executed when the user clicks on an ad.
		}
	}



}
