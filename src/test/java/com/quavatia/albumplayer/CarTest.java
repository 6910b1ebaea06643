/*
 * Plays the part of a car head unit against AppMusicService. The test launches the app, creates
 * the browser service, reads browse and search answers through ResultCatcher, and drives playback
 * through the framework session callback that AppTest's transportControls exposes. It then checks
 * the session's metadata and playback state. The first test shows the single notice given without
 * the Android Auto purchase. The second owns the purchase and runs one long sequence: browse,
 * search, transport controls, album actions, swapped buttons, seek, voice search, pause, shuffle
 * and stop. Each step starts from the song the previous step left, so reordering steps changes the
 * expected titles.
 */
package com.quavatia.albumplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.media.MediaBrowserServiceCompat;
import androidx.media.ResultCatcher;

import com.android.billingclient.api.BillingClient;
import com.quavatia.mediaservice.AlbumInfo;
import com.quavatia.mediaservice.AlbumPlayerApplication;
import com.quavatia.mediaservice.AlbumPlayerMediaBrowserService;
import com.quavatia.mediaservice.PlayerService;
import com.quavatia.mediaservice.PremiumHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Job 14: AppMusicService as a car binds and uses it. */
public class CarTest extends AppTest {
    private AppMusicService bindCar() {
        startApp();
        // The service is created only after startApp, so the playlist it serves is already loaded.
        return Robolectric.buildService(AppMusicService.class).create().get();
    }

    private static List<String> titles(List<MediaItem> items) {
        List<String> titles = new ArrayList<>();
        // Each item becomes title/subtitle, for example Circuit/Volt Garden for an album or Power
        // On/Circuit for a song.
        items.forEach(item -> titles.add(item.getDescription().getTitle() + "/" + item.getDescription().getSubtitle()));
        return titles;
    }

    private static List<MediaItem> children(AppMusicService service, String parent) {
        // Relies on onLoadChildren answering before it returns; a deferred answer would leave
        // value null.
        ResultCatcher<List<MediaItem>> result = new ResultCatcher<>();
        service.onLoadChildren(parent, result);
        return result.value;
    }

    @Test
    public void withoutTheAndroidAutoAddOnTheCarGetsOneNotice() {
        AppMusicService service = bindCar();
        MediaBrowserServiceCompat.BrowserRoot root = service.onGetRoot("car", 1, null);
        // Root id 0 is the album list, and the extras ask the car to draw browsable items as a
        // grid.
        assertEquals("0", root.getRootId());
        assertEquals(AlbumPlayerMediaBrowserService.CONTENT_STYLE_GRID_ITEM_HINT_VALUE,
                root.getExtras().getInt(AlbumPlayerMediaBrowserService.CONTENT_STYLE_BROWSABLE_HINT));
        assertEquals(List.of("Android Auto Support Is Not Active/Use 'Get Addon Features' to Add"), titles(children(service, "0")));

        MediaSessionCompat session = AlbumPlayerApplication.getMediaSession();
        service.onDestroy();
        // Destroying the service also releases the app's media session, read here through its
        // private destroyed flag.
        assertTrue(ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mImpl"), "mDestroyed"));
    }

    private void press(int keyCode) {
        // Only a key-down is sent, straight to the session callback, as the system does for a
        // car's media button.
        transportControls().onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        system.settle();
    }

    @Test
    public void withTheAddOnTheCarBrowsesSearchesAndPlays() {
        // Owned before the service is created, so the service sees the add-on from its first call.
        BillingClient.addOwnedPurchase(PremiumHelper.androidAutoProductCode);
        AppMusicService service = bindCar();
        assertEquals(Player.class, AlbumPlayerApplication.getPlayerActivityClass());
        assertEquals(List.of("Harbour Lights/The Lanterns", "Northbound/The Lanterns", "Circuit/Volt Garden"), titles(children(service, "0")));
        AlbumInfo circuit = playlist().getAlbumAtPosition(2);
        // In track order, though the library lists Resistor first and the album hasn't played.
        List<MediaItem> songs = children(service, Integer.toString(circuit.albumId));
        // Album ids are passed as media ids, so the album's children are its songs.
        assertEquals(List.of("Power On/Circuit", "Resistor/Circuit", "Short Circuit/Circuit"), titles(songs));

        ResultCatcher<List<MediaItem>> found = new ResultCatcher<>();
        // The misspelled query still finds Northbound, so search matches approximately.
        service.onSearch("northbund", null, found);
        assertEquals(List.of("Northbound/The Lanterns"), titles(found.value));

        // On a fresh device, play starts the first song of the first album, Low Tide.
        transportControls().onPlay();
        system.settle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState().getState());
        assertEquals("Low Tide", AlbumPlayerApplication.getPlayerHelper().currentPlayingSong.getSong());
        transportControls().onSkipToNext();
        system.settle();
        assertEquals("Gulls", metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Low Tide", AlbumPlayerApplication.getPlayerHelper().currentPlayingSong.getSong());
        // The first play/pause pauses and lets PlayerService stop; the second starts playback
        // again.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertNull(system.service(PlayerService.class));
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(AlbumPlayerApplication.getPlayerHelper().getPlayer().isPlaying());

        // NextAlbum jumps to Northbound's first song, and PreviousAlbum returns to Harbour Lights'
        // first.
        transportControls().onCustomAction("NextAlbum", null);
        system.settle();
        assertEquals("First Snow", AlbumPlayerApplication.getPlayerHelper().currentPlayingSong.getSong());
        transportControls().onCustomAction("PreviousAlbum", null);
        system.settle();
        assertEquals("Low Tide", AlbumPlayerApplication.getPlayerHelper().currentPlayingSong.getSong());

        // With swapButtons on, skip-to-next moves by album and NextAlbum moves by song: from Low
        // Tide, skip reaches First Snow, then NextAlbum reaches Long Road.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("swapButtons", true).commit();
        transportControls().onSkipToNext();
        system.settle();
        assertEquals("First Snow", AlbumPlayerApplication.getPlayerHelper().currentPlayingSong.getSong());
        transportControls().onCustomAction("NextAlbum", null);
        system.settle();
        assertEquals("Long Road", AlbumPlayerApplication.getPlayerHelper().currentPlayingSong.getSong());

        transportControls().onSeekTo(90000);
        system.settle();
        // At least 90 s, because playback keeps going after the seek.
        assertTrue(AlbumPlayerApplication.getPlayerHelper().getPlayer().getCurrentPosition() >= 90000);

        // An album id as media id plays that album from its first track, Power On.
        transportControls().onPlayFromMediaId(Integer.toString(circuit.albumId), null);
        system.settle();
        assertEquals("Power On", AlbumPlayerApplication.getPlayerHelper().currentPlayingSong.getSong());
        // Swapped buttons: NextAlbum is the next song, in the album chosen.
        transportControls().onCustomAction("NextAlbum", null);
        system.settle();
        assertEquals("Resistor", AlbumPlayerApplication.getPlayerHelper().currentPlayingSong.getSong());

        Bundle extras = new Bundle();
        extras.putString(MediaStore.EXTRA_MEDIA_FOCUS, "vnd.android.cursor.item/album");
        extras.putString(MediaStore.EXTRA_MEDIA_ALBUM, "Harbor Lights");
        // An album-focused voice search with the other spelling still reaches Harbour Lights and
        // starts playing.
        transportControls().onPlayFromSearch("harbor lights", extras);
        system.settle();
        assertEquals("Harbour Lights", metadata().getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState().getState());
        // A search without extras still matches the album Circuit by its name.
        transportControls().onPlayFromSearch("circuit", null);
        system.settle();
        assertEquals("Circuit", metadata().getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        // The stop key ends PlayerService.
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        assertNull(system.service(PlayerService.class));

        // songs.get(2) is Short Circuit; playing it by media id also makes Circuit the current
        // album.
        transportControls().onPlayFromMediaId(songs.get(2).getDescription().getMediaId(), null);
        system.settle();
        assertEquals("Short Circuit", AlbumPlayerApplication.getPlayerHelper().currentPlayingSong.getSong());
        assertEquals(circuit, playlist().getCurrentAlbum());

        transportControls().onPause();
        system.settle();
        assertNull(system.service(PlayerService.class));
        assertEquals(PlaybackStateCompat.STATE_PAUSED, playbackState().getState());

        // Shuffle reorders the albums but keeps all three.
        transportControls().onCustomAction("Shuffle", null);
        assertEquals(3, playlist().getAlbumPlayList().size());
        transportControls().onStop();
        system.settle();
        assertNull(system.service(PlayerService.class));
    }
}
