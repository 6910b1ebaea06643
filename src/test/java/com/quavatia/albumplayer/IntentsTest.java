/*
 * Drives the two activities that other apps start with intents: LoadAlbumsActivity, checked by its
 * reply for each of three actions, and PlayFromSearchActivity, checked by which album ends up
 * playing. reply builds and runs the activity, then checks that it finished with RESULT_OK and the
 * LoadAlbums action. search launches through the shared test system and reads the playing album
 * from the player helper. Each test calls startApp first.
 */
package com.quavatia.albumplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.provider.MediaStore;

import com.quavatia.mediaservice.AlbumPlayerApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 12 and 13: LoadAlbumsActivity and PlayFromSearchActivity, as other apps start them. */
public class IntentsTest extends AppTest {
    /**
     * Takes a string resource id, not an action string, and reads the action text from resources;
     * every reply carries the LoadAlbums action, whatever was asked.
     */
    private Intent reply(int action) {
        Activity activity = Robolectric.buildActivity(LoadAlbumsActivity.class,
                new Intent(app.getString(action)).setClass(app, LoadAlbumsActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent reply = shadowOf(activity).getResultIntent();
        assertEquals(app.getString(R.string.LoadAlbums), reply.getAction());
        return reply;
    }

    @Test
    public void loadAlbumsLoadsShufflesOrResetsAndReplies() {
        startApp();
        // A plain load replies with RESET false and leaves all three library albums in the list.
        assertEquals(false, reply(R.string.LoadAlbums).getBooleanExtra("RESET", true));
        assertEquals(3, playlist().getAlbumPlayList().size());
        playlist().playByArtistRandom();
        // After an artist-random shuffle, ResetAlbums replies with RESET true and puts Harbour
        // Lights first and Circuit third again.
        assertEquals(true, reply(R.string.ResetAlbums).getBooleanExtra("RESET", false));
        assertEquals("Harbour Lights", playlist().getAlbumAtPosition(0).album);
        assertEquals("Circuit", playlist().getAlbumAtPosition(2).album);
        assertEquals(true, reply(R.string.LoadRandomAlbums).getBooleanExtra("RESET", false));
        assertEquals(3, playlist().getAlbumPlayList().size());
    }

    /**
     * field and value form an optional extra; when field is null no extra is added, as in the
     * free-text searches below.
     */
    private String search(String query, String focus, String field, String value) {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).setClass(app, PlayFromSearchActivity.class)
                .putExtra(SearchManager.QUERY, query).putExtra(MediaStore.EXTRA_MEDIA_FOCUS, focus);
        if (field != null) {
            intent.putExtra(field, value);
        }
        system.launch(intent);
        assertTrue(AlbumPlayerApplication.getPlayerHelper().getPlayer().isPlaying());
        return AlbumPlayerApplication.getPlayerHelper().currentPlayingSong.getAlbum();
    }

    @Test
    public void playFromSearchPlaysTheBestMatchingAlbum() {
        startApp();
        assertEquals("Circuit", search("volt garden", MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE, MediaStore.EXTRA_MEDIA_ARTIST, "Volt Gardn"));
        assertEquals("Northbound", search("northbound", MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE, MediaStore.EXTRA_MEDIA_ALBUM, "Nortbound"));
        // With no focus, the misspelt plural still lands on Circuit, and an empty query plays
        // Harbour Lights from song position 0.
        assertEquals("Circuit", search("circuits", null, null, null));
        assertEquals("Harbour Lights", search("", null, null, null));
        assertEquals(0, playlist().getCurrentSongPosition());
    }
}
