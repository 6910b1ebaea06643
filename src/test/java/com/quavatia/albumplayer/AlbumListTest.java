/*
 * Drives AlbumListActivity on the AndroidSystem device that AppTest prepares. Each test launches
 * the app and waits for the gallery through albumList. It then acts through real views, the popup
 * menu shadow or synthetic touch events. It compares what the gallery shows with PlaylistHelper,
 * the playlist saved through PlayerState and the media session metadata. The helpers shown and
 * titles reduce the gallery and AlbumInfo lists to album titles, so orders can be compared as
 * plain lists. system.settle follows every action so that queued work, screen changes and service
 * starts finish before the asserts. The expected titles come from example/songs.txt.
 */
package com.quavatia.albumplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.PopupMenu;

import com.quavatia.mediaservice.AlbumInfo;
import com.quavatia.mediaservice.AlbumPlayerApplication;
import com.quavatia.mediaservice.PlayerService;
import com.quavatia.mediaservice.PlayerState;
import com.quavatia.mediaservice.SongInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 2, 3 and 4: the album list, its menu, and removing an album. */
public class AlbumListTest extends AppTest {
    private static List<String> titles(List<AlbumInfo> albums) {
        List<String> titles = new ArrayList<>();
        albums.forEach(album -> titles.add(album.album));
        return titles;
    }

    private List<String> shown(AlbumListActivity activity) {
        Gallery gallery = activity.findViewById(R.id.gallery);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < gallery.getCount(); i++) {
            // The gallery's item id is handed to PlaylistHelper.getAlbum, so the result is the
            // adapter's order mapped back to titles.
            titles.add(playlist().getAlbum((int) gallery.getItemIdAtPosition(i)).album);
        }
        return titles;
    }

    @Test
    public void theAlbumListShowsTheLibraryAndTappingAnAlbumPlaysIt() {
        startApp();
        AlbumListActivity activity = albumList();
        assertEquals(List.of("Harbour Lights", "Northbound", "Circuit"), shown(activity));
        // The caption joins the album name and the year in parentheses with no space between them.
        assertEquals("Harbour Lights(2003)", text(activity, R.id.album_list_album_name));
        assertEquals("The Lanterns", text(activity, R.id.album_list_artist_name));
        // With a non-empty library the empty view stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.emptyview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView2).getVisibility());

        Gallery gallery = activity.findViewById(R.id.gallery);
        // Position 1 is the second album shown, Northbound, so playback should start at its first
        // song, First Snow.
        gallery.performItemClick(gallery.getSelectedView(), 1, gallery.getItemIdAtPosition(1));
        system.settle();
        assertTrue(system.current() instanceof Player);
        assertEquals("First Snow", AlbumPlayerApplication.getPlayerHelper().currentPlayingSong.getSong());
        assertTrue(AlbumPlayerApplication.getPlayerHelper().getPlayer().isPlaying());
    }

    @Test
    public void autoPlayPlaysOnTheFirstLoadOnly() {
        // commit writes synchronously, so the preference is stored before startApp reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoPlay", true).commit();
        startApp();
        assertTrue(system.current() instanceof Player);
        assertTrue(system.service(PlayerService.class) != null);
        // Pausing first lets PlayerService stop once the player screen is left.
        AlbumPlayerApplication.getPlayerHelper().pause();
        system.current().finish();
        system.settle();
        assertTrue(system.current() instanceof AlbumListActivity);
        // Coming back to the list is a second load; no PlayerService means auto-play did not fire
        // again.
        assertNull(system.service(PlayerService.class));
    }

    /**
     * Opens the popup from the menu button and calls its click listener with the chosen item, then
     * settles so the resulting shuffle or screen change completes.
     */
    private void menu(AlbumListActivity activity, int itemId) {
        activity.findViewById(R.id.menu_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        system.settle();
    }

    @Test
    public void theMenuShufflesResetsAndOpensTheOtherScreens() {
        startApp();
        AlbumListActivity activity = albumList();
        activity.findViewById(R.id.menu_button).performClick();
        // The popup holds seven items; index 6 in the long-press dialog below is the last of them.
        assertEquals(7, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());

        menu(activity, R.id.shufflealbumsbyartist);
        // albumList after each menu action waits for the reshuffled gallery to redraw before it is
        // read.
        activity = albumList();
        List<String> byArtist = shown(activity);
        // Harbour Lights and Northbound share the artist The Lanterns, so grouping by artist must
        // place them next to each other in that order.
        assertEquals(byArtist.indexOf("Harbour Lights") + 1, byArtist.indexOf("Northbound"));
        assertEquals(byArtist, titles(PlayerState.getInstance().getPlaylist()));
        // The browser service heard of it and shows the new first album.
        assertEquals(byArtist.get(0), metadata().getString(MediaMetadataCompat.METADATA_KEY_ALBUM));

        menu(activity, R.id.shufflealbums);
        activity = albumList();
        assertEquals(shown(activity), titles(PlayerState.getInstance().getPlaylist()));
        assertEquals(shown(activity), titles(playlist().getAlbumPlayList()));

        menu(activity, R.id.resetplaylist);
        activity = albumList();
        assertEquals(List.of("Harbour Lights", "Northbound", "Circuit"), shown(activity));
        // Reset restores the library order and leaves no saved playlist, so getPlaylist returns
        // null.
        assertNull(PlayerState.getInstance().getPlaylist());

        menu(activity, R.id.searchForMedia);
        activity = albumList();
        // Searching for media again keeps the same three albums.
        assertEquals(3, shown(activity).size());

        menu(activity, R.id.nowplaying);
        // Now playing opens Player; closeScreen reports it and finishes it, returning to the album
        // list for the next step.
        assertEquals(Player.class, closeScreen());
        // The action bar's overflow and an album's long press run the popup's items.
        shadowOf(activity).clickMenuItem(R.id.addons);
        assertEquals(AddonsActivity.class, closeScreen());
        ((Gallery) activity.findViewById(R.id.gallery)).getSelectedView().performLongClick();
        AlertDialog contextMenu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Preferences", contextMenu.getListView().getAdapter().getItem(6).toString());
        shadowOf(contextMenu).clickOnItem(6);
        assertEquals(Prefs.class, closeScreen());
    }

    /**
     * Settles, records the class of the screen on top, then finishes it and settles again so the
     * caller is back on the previous screen.
     */
    private Class<?> closeScreen() {
        system.settle();
        Class<?> screen = system.current().getClass();
        system.current().finish();
        system.settle();
        return screen;
    }

    /**
     * A down at y 500 and an up at y 100 one tenth of a second later, at the same x, form a fast
     * 400-pixel upward fling; both share one down time, as one gesture.
     */
    private void swipeUp(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        system.settle();
    }

    @Test
    public void swipingAnAlbumUpRemovesItButTheLastStays() {
        startApp();
        AlbumListActivity activity = albumList();
        Gallery gallery = activity.findViewById(R.id.gallery);
        swipeUp(gallery.getSelectedView());
        // The first swipe removes the selected album, the first in the list.
        assertEquals("Removed Harbour Lights by The Lanterns from the playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Northbound", "Circuit"), shown(activity));
        swipeUp(gallery.getSelectedView());
        assertEquals(List.of("Circuit"), shown(activity));
        swipeUp(gallery.getSelectedView());
        // With one album left the swipe is refused with a toast, and the list does not change.
        assertEquals("Can't remove last album from the playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Circuit"), shown(activity));
        // Only the album views on show follow playback.
        assertEquals(gallery.getChildCount(), AlbumPlayerApplication.getProgressListeners().stream().filter(listener -> listener instanceof AlbumArtView).count());
    }

    @Test
    public void progressBeforeTheAlbumsLoadLeavesTheCaptionsAlone() {
        // Without storage permission the albums never load, so the progress callback below arrives
        // with no album to caption.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The activity asks for storage and waits; the request goes nowhere here.
        AlbumListActivity activity = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        // A progress report for a song that is not in the library.
        activity.onProgressUpdate(new SongInfo(1, 1, 1, "Album", "Artist", "Song", 1, 1, "/song.mp3"), 1000, 0, true);
        // Runs the main looper for 300 ms so any posted caption update would have run; the caption
        // must still be empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("", text(activity, R.id.album_list_album_name));
    }
}
