/*
 * Opens the Player screen by tapping an album in the album list's gallery, then checks what the
 * screen shows and how its controls, swipes, song list and seek bar change playback. openPlayer
 * starts the app, clicks the gallery item at the given position and returns whichever activity is
 * current once the system settles. playing reads the current song from the shared player helper.
 * Time moves through the test system, except in the ad check, which waits in real time.
 */
package com.quavatia.albumplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;

import com.quavatia.mediaservice.AlbumPlayerApplication;
import com.quavatia.mediaservice.PlayerService;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Job 5: the Player screen, opened by tapping an album. */
public class PlayerTest extends AppTest {
    private Player openPlayer(int album) {
        startApp();
        Gallery gallery = albumList().findViewById(R.id.gallery);
        gallery.performItemClick(gallery.getSelectedView(), album, gallery.getItemIdAtPosition(album));
        system.settle();
        return (Player) system.current();
    }

    /**
     * Formats milliseconds as minutes and zero-padded seconds, the form the elapsed and remaining
     * labels must match; 65000 gives 1:05 and 127000 gives 2:07.
     */
    private static String clock(int ms) {
        return ms / 60000 + ":" + String.format("%02d", ms / 1000 % 60);
    }

    private String playing() {
        return AlbumPlayerApplication.getPlayerHelper().currentPlayingSong.getSong();
    }

    @Test
    public void thePlayerShowsTheAlbumAndFollowsPlayback() throws Exception {
        Player player = openPlayer(0);
        assertEquals("Harbour Lights", text(player, R.id.Album));
        assertEquals("The Lanterns", text(player, R.id.Artist));
        ListView songs = player.findViewById(R.id.SongList);
        assertEquals(3, songs.getCount());
        assertEquals("1. Low Tide", songs.getItemAtPosition(0).toString());
        View ad = player.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());

        system.advance(Duration.ofSeconds(65));
        SeekBar bar = player.findViewById(R.id.SeekBar01);
        assertEquals(192000, bar.getMax());
        int position = bar.getProgress();
        // Progress must be within 1500 ms of the 65 seconds advanced. The remaining label is
        // computed from the track's 192000 ms length minus that same progress.
        assertEquals(65000, position, 1500);
        assertEquals(clock(position), text(player, R.id.ElapsedTime));
        assertEquals(clock(192000 - position), text(player, R.id.TimeRemaining));

        player.findViewById(R.id.NextTrack).performClick();
        system.advance(Duration.ofSeconds(1));
        // Rows are built fresh from the adapter, so their colours come from the adapter itself:
        // blue for the second song after Next, and transparent for the first.
        View row = songs.getAdapter().getView(1, null, songs);
        assertEquals(Color.BLUE, ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) songs.getAdapter().getView(0, null, songs).getBackground()).getColor());

        // The ad hides five seconds into playback.
        Thread.sleep(5500);
        // Settling after the sleep lets the main thread run whatever is due before the ad is
        // checked.
        system.settle();
        assertEquals(View.GONE, ad.getVisibility());
    }

    /**
     * Sends a down at (400, 400) and an up 100 ms later, moved by dx and dy, with no move events
     * in between. The assertions below expect left to go to the next album, right to the previous
     * album, up to the next song and down to the previous song.
     */
    private void swipe(View view, int dx, int dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 400 + dx, 400 + dy, 0));
        system.settle();
    }

    @Test
    public void theControlsMoveBetweenSongsAndAlbumsSeekAndPause() {
        Player player = openPlayer(0);
        player.findViewById(R.id.NextTrack).performClick();
        system.settle();
        assertEquals("Gulls", playing());
        player.findViewById(R.id.PreviousTrack).performClick();
        system.settle();
        assertEquals("Low Tide", playing());

        player.findViewById(R.id.NextAlbum).performClick();
        system.settle();
        assertEquals("First Snow", playing());
        assertEquals("Northbound", text(player, R.id.Album));
        player.findViewById(R.id.PreviousAlbum).performClick();
        system.settle();
        assertEquals("Low Tide", playing());

        View art = player.findViewById(R.id.AlbumArt);
        swipe(art, -300, 0);
        assertEquals("First Snow", playing());
        swipe(art, 300, 0);
        assertEquals("Low Tide", playing());
        swipe(art, 0, -300);
        assertEquals("Gulls", playing());
        swipe(art, 0, 300);
        assertEquals("Low Tide", playing());

        ListView songs = player.findViewById(R.id.SongList);
        // Position 2 plays the third song, Lighthouse; the view passed is the first child, so the
        // position, not the view, picks the song.
        songs.performItemClick(songs.getChildAt(0), 2, 2);
        system.settle();
        assertEquals("Lighthouse", playing());

        SeekBar bar = player.findViewById(R.id.SeekBar01);
        // The listener is read from the SeekBar's private field, so the test can call drag start
        // and drag end itself. Starting a drag is expected to stop the service, and releasing must
        // seek to at least 120000 ms.
        SeekBar.OnSeekBarChangeListener seek = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        seek.onStartTrackingTouch(bar);
        system.settle();
        assertNull(system.service(PlayerService.class));
        bar.setProgress(120000);
        seek.onStopTrackingTouch(bar);
        system.settle();
        assertTrue(AlbumPlayerApplication.getPlayerHelper().getPlayer().getCurrentPosition() >= 120000);

        player.findViewById(R.id.PlayPause).performClick();
        system.settle();
        assertNull(system.service(PlayerService.class));
        // After PlayPause has stopped the service, a tap on the album art resumes the same song.
        art.performClick();
        system.settle();
        assertTrue(AlbumPlayerApplication.getPlayerHelper().getPlayer().isPlaying());
        assertEquals("Lighthouse", playing());
    }
}
