/*
 * Checks playback through PlayerHelper and PlayerService under advanced test time: progress
 * reported to a registered listener, the next song queued ahead, the move to it at the end of a
 * track, recovery from a player error, and pause and resume. The second test then starts a new
 * process to check that the shuffled album order, current album, song and last progress were
 * persisted. The recorder field stores each progress callback as an array of song, duration,
 * position and isPlaying, which the first test reads back by index.
 */
package com.quavatia.albumplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.quavatia.mediaservice.AlbumInfo;
import com.quavatia.mediaservice.AlbumPlayerApplication;
import com.quavatia.mediaservice.IProgressListener;
import com.quavatia.mediaservice.PlayerHelper;
import com.quavatia.mediaservice.PlayerService;
import com.quavatia.mediaservice.SongInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 6: PlayerHelper -> PlayerService, progress, pause, resume and the next start. */
public class PlaybackTest extends AppTest {
    private final List<Object[]> updates = new ArrayList<>();
    private final IProgressListener recorder = (song, duration, position, isPlaying) -> updates.add(new Object[] {song, duration, position, isPlaying});

    @Test
    public void playbackReportsProgressQueuesTheNextSongAndGoesOnAtTheEnd() {
        List<MediaPlayer> players = new ArrayList<>();
        // Registered before startApp, so every MediaPlayer the app creates from the start is
        // recorded for the release count below.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(mediaPlayer));
        startApp();
        AlbumPlayerApplication.addProgressListener(recorder);
        PlayerHelper player = AlbumPlayerApplication.getPlayerHelper();
        player.playAlbum(0, true);
        // Three seconds in, the first track plays and the second is already queued. The newest
        // report gives the 192000 ms duration and at least 2000 ms played, and that position must
        // equal the saved last progress.
        system.advance(Duration.ofSeconds(3));

        assertNotNull(system.service(PlayerService.class));
        assertTrue(player.getPlayer().isPlaying());
        assertEquals("Gulls", player.queuedSong.getSong());
        Object[] last = updates.get(updates.size() - 1);
        assertEquals("Low Tide", ((SongInfo) last[0]).getSong());
        assertEquals(192000, last[1]);
        assertTrue((int) last[2] >= 2000);
        assertEquals(true, last[3]);
        assertEquals(last[2], playlist().getLastProgress());

        // 192 more seconds carry playback past the end of the 192000 ms first track, so the queued
        // Gulls becomes current at song position 1.
        system.advance(Duration.ofSeconds(192));
        assertEquals("Gulls", player.currentPlayingSong.getSong());
        assertEquals(1, playlist().getCurrentSongPosition());
        assertTrue(player.getPlayer().isPlaying());
        // Only the playing and the queued players are left unreleased.
        assertEquals(2, players.stream().filter(mediaPlayer -> shadowOf(mediaPlayer).getState() != ShadowMediaPlayer.State.END).count());

        // An error restarts the song that failed, and goes on to no other.
        shadowOf(player.getPlayer()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        system.settle();
        assertEquals("Gulls", player.currentPlayingSong.getSong());
        assertTrue(player.getPlayer().isPlaying());
    }

    @Test
    public void pauseSavesWhereItStoppedResumeGoesOnAndTheNextStartRestoresIt() throws Exception {
        startApp();
        // The shuffled order is saved explicitly, so the new process below can be checked against
        // it by album id.
        List<AlbumInfo> shuffled = playlist().playByAlbumRandom();
        playlist().savePlaylist(shuffled);
        PlayerHelper player = AlbumPlayerApplication.getPlayerHelper();
        player.playAlbum(1, true);
        player.playSong(playlist().nextSong());
        system.advance(Duration.ofSeconds(5));
        SongInfo playing = playlist().getCurrentSong();

        player.playPause();
        system.settle();
        // Pausing is expected to stop the service; five seconds in, at least 4000 ms must have
        // been saved as progress.
        assertNull(system.service(PlayerService.class));
        int stoppedAt = playlist().getLastProgress();
        assertTrue(stoppedAt >= 4000);

        player.playPause();
        system.settle();
        assertTrue(player.getPlayer().isPlaying());
        assertEquals(playing, player.currentPlayingSong);
        assertTrue(player.getPlayer().getCurrentPosition() >= stoppedAt);
        player.pause();
        system.settle();
        stoppedAt = playlist().getLastProgress();

        newProcess();
        assertEquals(albumIds(shuffled), albumIds(playlist().getAlbumPlayList()));
        assertEquals(1, playlist().getCurrentAlbumPosition());
        assertEquals(playing, playlist().getCurrentSong());
        assertEquals(stoppedAt, playlist().getLastProgress());
    }

    /**
     * Maps albums to their ids, so the saved order and the reloaded order are compared by id
     * alone.
     */
    private static List<Integer> albumIds(List<AlbumInfo> albums) {
        List<Integer> ids = new ArrayList<>();
        albums.forEach(album -> ids.add(album.albumId));
        return ids;
    }
}
