/*
 * Checks the rules under the app's features: moving through a PlayByAlbum playlist and its
 * wrap-around, removing and restoring albums around the current position, saving and loading the
 * playlist in the database, the shared similarity and edit-distance scores, disc and track parsing
 * from tags, and the alphanumeric comparator. album builds in-memory AlbumInfo fixtures, and at
 * renders the position as album index and song name, which most playlist assertions compare
 * against.
 */
package com.quavatia.mediaservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavatia.albumplayer.AppTest;
import com.quavatia.albumplayer.PlayFromSearchActivity;
import com.quavatia.device.MediaStoreProvider.Song;
import com.quavatia.mediaservice.utils.AlphanumericSorting;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The rules the jobs rest on. */
public class RulesTest extends AppTest {
    /**
     * Each track's song name is the title plus its number, such as B1 and B2, and the assertions
     * use these names.
     */
    private static AlbumInfo album(int id, String title, String artist, int year, int tracks) {
        AlbumInfo album = new AlbumInfo();
        album.albumId = id;
        album.album = title;
        album.artist = artist;
        album.year = year;
        for (int t = 1; t <= tracks; t++) {
            album.addSong(new SongInfo(id, 0, id * 100 + t, title, artist, title + t, 1, t, "/" + title + t));
        }
        return album;
    }

    /**
     * Gives "album index:song name", with null when there is no current song; for example 1:B1.
     */
    private static String at(IPlaylist playlist) {
        SongInfo song = playlist.currentSong();
        return playlist.getCurrentAlbumPosition() + ":" + (song == null ? null : song.song);
    }

    @Test
    public void playByAlbumMovesThroughSongsAndAlbumsAndWrapsAround() {
        AlbumInfo a = album(1, "A", "Zed", 2000, 3), b = album(2, "B", "Ann", 2010, 2), c = album(3, "C", "Ann", 2001, 1);
        // BY_ALBUM must turn the given order C, A, B into A, B, C by title. BY_ARTIST is expected
        // to put Ann's albums first, C from 2001 before B from 2010, and then Zed's A.
        PlayByAlbum playlist = new PlayByAlbum(List.of(c, a, b), PlayByAlbum.PlayListStyle.BY_ALBUM);
        assertEquals(List.of(a, b, c), playlist.getAlbumPlayList());
        assertEquals(List.of(c, b, a), new PlayByAlbum(List.of(a, b, c), PlayByAlbum.PlayListStyle.BY_ARTIST).getAlbumPlayList());

        assertNull(playlist.peekPreviousSong());
        // On A's third and last track, the next song is the first track of the following album,
        // B1, and stepping back from B1 gives A3.
        playlist.setCurrentPosition(0, 2);
        assertEquals("B1", playlist.peekNextSong().song);
        playlist.nextSong();
        assertEquals("1:B1", at(playlist));
        assertEquals("A3", playlist.peekPreviousSong().song);
        playlist.nextSong();
        playlist.nextSong();
        assertEquals("2:C1", at(playlist));
        // On the last album's only track there is nothing to peek, yet nextSong still wraps round
        // to 0:A1.
        assertNull(playlist.peekNextSong());
        playlist.nextSong();
        assertEquals("0:A1", at(playlist));

        // Back from the first album wraps to the last one's last track, and counts its tracks.
        playlist.previousSong();
        assertEquals("2:C1", at(playlist));
        // From A's second track, previousAlbum wraps round to C. The next song from C's single
        // track wraps to A again, and two steps back land on B, whose two tracks then count for
        // nextSong.
        playlist.setCurrentPosition(0, 1);
        playlist.previousAlbum();
        assertEquals("2:C1", at(playlist));
        playlist.nextSong();
        assertEquals("0:A1", at(playlist));
        playlist.previousAlbum();
        playlist.previousAlbum();
        assertEquals("1:B1", at(playlist));
        playlist.nextSong();
        assertEquals("1:B2", at(playlist));
    }

    @Test
    public void removingAndRestoringAlbumsKeepsThePositionOnTheSameAlbum() {
        List<AlbumInfo> albums = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            albums.add(album(i, "Album" + i, "X", 2000, 1));
        }
        // NO_CHANGE keeps the given order, so each position equals the list index.
        PlayByAlbum playlist = new PlayByAlbum(albums, PlayByAlbum.PlayListStyle.NO_CHANGE);
        playlist.setCurrentPosition(5, 0);
        AlbumInfo removed = albums.get(3);
        // While Album6 is playing, removing Album4 moves the current index from 5 to 4, and
        // restoring it moves the index back to 5, so the position stays on Album6. The returned 2,
        // 2 and 0 are the values these calls are expected to give.
        assertEquals(2, playlist.removeAlbum(removed));
        assertEquals(4, playlist.getCurrentAlbumPosition());
        assertEquals("Album6", playlist.currentAlbum().album);
        assertEquals(2, playlist.restoreAlbum(removed, 2));
        assertEquals(5, playlist.getCurrentAlbumPosition());
        assertEquals("Album6", playlist.currentAlbum().album);
        assertEquals(0, playlist.removeAlbum(albums.get(0)));

        // Removing the playing album counts the new one's tracks; restoring before it keeps it.
        AlbumInfo a = album(1, "A", "X", 2000, 3), b = album(2, "B", "X", 2000, 1), c = album(3, "C", "X", 2000, 2);
        PlayByAlbum three = new PlayByAlbum(List.of(a, b, c), PlayByAlbum.PlayListStyle.NO_CHANGE);
        three.setCurrentPosition(2, 0);
        // After C, the playing album, is removed, nextSong moves to A1. Restoring C with 0 places
        // it ahead of A, which shifts A to index 1.
        three.removeAlbum(c);
        three.nextSong();
        assertEquals("0:A1", at(three));
        three.restoreAlbum(c, 0);
        assertEquals("1:A1", at(three));
    }

    @Test
    public void theSavedPlaylistRoundTripsAndDropsAlbumsNoLongerInTheLibrary() {
        PlaylistHelper helper = playlist();
        List<AlbumInfo> order = new ArrayList<>(helper.getAlbumPlayList());
        java.util.Collections.reverse(order);
        AlbumPlayerDbAdapter db = new AlbumPlayerDbAdapter(app).open();
        assertTrue(db.savePlaylist(order));
        assertEquals(order, db.loadPlaylist());

        // Album 999 is not in the library: it is saved, but it is dropped on load, so the loaded
        // list equals the order without it.
        order.add(1, album(999, "Gone", "X", 2000, 1));
        assertTrue(db.savePlaylist(order));
        order.remove(1);
        assertEquals(order, db.loadPlaylist());

        assertTrue(db.clearPlaylist());
        // After clearing, loading yields null rather than an empty list.
        assertNull(db.loadPlaylist());
    }

    @Test
    public void similarityAndEditDistanceIgnoreCaseAndScoreFromZeroToOne() {
        // Each pair is scored by both AlbumPlayerMediaBrowserService and PlayFromSearchActivity,
        // which must agree; case is ignored, as the distance of 0 for the last pair shows.
        String[][] pairs = {{"kitten", "sitting"}, {"Northbound", "northbund"}, {"abc", ""}, {"", ""}, {"volt garden", "VOLT GARDEN"}};
        int[] distances = {3, 1, 3, 0, 0};
        for (int i = 0; i < pairs.length; i++) {
            assertEquals(distances[i], AlbumPlayerMediaBrowserService.editDistance(pairs[i][0], pairs[i][1]));
            assertEquals(distances[i], PlayFromSearchActivity.editDistance(pairs[i][0], pairs[i][1]));
            assertEquals(AlbumPlayerMediaBrowserService.similarity(pairs[i][0], pairs[i][1]),
                    PlayFromSearchActivity.similarity(pairs[i][0], pairs[i][1]), 1e-9);
        }
        // The values fit 1 minus distance over the longer length: kitten to sitting is 1 - 3/7 =
        // 4/7, abc to empty is 1 - 3/3 = 0, and two empty strings score 1.
        assertEquals(4 / 7.0, AlbumPlayerMediaBrowserService.similarity("kitten", "sitting"), 1e-9);
        assertEquals(0.0, AlbumPlayerMediaBrowserService.similarity("abc", ""), 1e-9);
        assertEquals(1.0, PlayFromSearchActivity.similarity("", ""), 1e-9);
    }

    @Test
    public void trackNumbersGiveDiscAndTrackAndUnknownTagsAreSkipped() throws Exception {
        File file = File.createTempFile("song", ".mp3");
        String path = file.getPath();
        // Five songs share one temporary file and one album, and their track tags set disc and
        // track. 3/12 gives disc 1 track 3, 2003 gives disc 2 track 3, an unreadable x falls back
        // to 1-1, and a plain 7 gives disc 0.
        system.addSongs(List.of(
                new Song(path, "Third", "Band", "Tracks", "3/12", "", "", 1000),
                new Song(path, "Disc Two", "Band", "Tracks", "2003", "", "", 1000),
                new Song(path, "Plain", "Guest", "Tracks", "7", "", "", 1000),
                new Song(path, "Odd", "Band", "Tracks", "x", "", "", 1000),
                new Song(path, "Untagged", "<unknown>", "Tracks", "1", "", "", 1000)));
        AlbumInfo tracks = null;
        for (AlbumInfo album : playlist().getAlbumPlayList()) {
            if (album.album.equals("Tracks")) {
                tracks = album;
            }
        }
        List<String> found = new ArrayList<>();
        for (int i = 0; i < tracks.getNumTracks(); i++) {
            SongInfo song = tracks.getSong(i);
            found.add(song.disc + "-" + song.track + " " + song.song);
        }
        // Songs are sorted by disc and then track, and the song with the <unknown> artist is left
        // out. The mix of Band and Guest gives the album artist Various, and the empty year tags
        // give year 0.
        assertEquals(List.of("0-7 Plain", "1-1 Odd", "1-3 Third", "2-3 Disc Two"), found);
        assertEquals("Various", tracks.artist);
        assertEquals(0, tracks.year);
    }

    @Test
    public void alphanumericSortingComparesDigitRunsByValue() {
        AlphanumericSorting sorting = new AlphanumericSorting();
        // Digit runs compare by value, so 9 sorts before 10. A string that is a prefix of another
        // sorts first, and a null argument compares as equal.
        assertEquals(-1, sorting.compare("track9", "track10"));
        assertEquals(1, sorting.compare("track10", "track9"));
        assertEquals(0, sorting.compare("a1", "a1"));
        assertEquals(-1, sorting.compare("a1", "a1b"));
        assertEquals(1, sorting.compare("a1b", "a1"));
        assertEquals(1, sorting.compare("b", "a"));
        // Eleven nines exceed the int range, yet the longer string still sorts after its prefix.
        assertEquals(-1, sorting.compare("disc99999999999", "disc99999999999x"));
        assertEquals(0, sorting.compare(null, "a"));
    }
}
