/*
 * Reads the device's music from the MediaStore into songs and albums grouped by album id, builds a
 * PlayByAlbum playlist over all albums or over those in chosen genres, and passes navigation calls
 * to that playlist while keeping the last playback progress. initializeForActivity is the entry
 * point: on its first call with permissions granted it loads the library, restores a saved
 * playlist through PlayerState, and otherwise builds a fresh one. albums, filteredAlbums, albumMap
 * and playlist are shared by loading, filtering and navigation, and nearly every navigation method
 * dereferences playlist, so it must have been built first. scanForNewMedia separately walks
 * external storage and asks the platform media scanner to scan each audio file, blocking for a
 * bounded time until the scans report back.
 */
package com.quavatia.mediaservice;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Registered as a progress listener in the constructor, so onProgressUpdate keeps lastProgress
 * current while audio plays.
 */
public class PlaylistHelper implements IProgressListener {

    /**
     * Exists only while scanForNewMedia is waiting; it is null at all other times, so scan
     * callbacks that arrive late do not count down.
     */
    CountDownLatch latch = null;
    /**
     * Number of scanners started by the current scan; a value above zero makes scanForNewMedia
     * return at once, and each completed callback lowers it.
     */
    int count = 0;
    public IPlaylist playlist;
    private List<SongInfo> songs = new ArrayList<>();
    private List<AlbumInfo> albums = new ArrayList<>();
    /**
     * The albums the playlist is built from; it is often the same list object as albums, so
     * clearing albums also empties it.
     */
    private List<AlbumInfo> filteredAlbums = new ArrayList<>();
    private List<GenreInfo> genres = new ArrayList<>();
    private int lastProgress;
    /**
     * Keyed by the MediaStore album id as an int; filled by loadMusicFromCursor and read by
     * filterByGenre and getAlbum.
     */
    public Hashtable<Integer, AlbumInfo> albumMap = new Hashtable<>();
    public Hashtable<String, GenreInfo> genreMap = new Hashtable<>();
    /**
     * endsWith is case-sensitive, so only lower-case extensions such as "song.mp3" match, and
     * "SONG.MP3" is not scanned.
     */
    private String mp3Pattern = ".mp3";
    private String oggPattern = ".ogg";
    private String flacPattern = ".flac";

    /**
     * True only while initializeForActivity is loading and restoring; set back to false before the
     * playlist is built.
     */
    private boolean initializing = false;

    public boolean isInitializing() {
        return initializing;
    }

    /**
     * A null or empty list makes initializeForActivity build the playlist over every album. The
     * list is kept by reference, so clearAllSongs later empties the caller's list.
     */
    public void setFilterByGenres(List<GenreInfo> genres) {
        this.genres = genres;
        // The playlist is built anew from the chosen genres' albums.
        playlist = null;
        initializeForActivity();
    }

    /**
     * Restores a saved position from ids rather than indexes, so it survives a reordered playlist.
     * For albums [id 5, id 9] and a song that is the third track of album 9, the search gives
     * position (1, 2). With both ids zero, or an album id that is not found, playback starts at
     * the first album. playlist must already exist.
     */
    public void Load(int albumId, int songId, int progress) {
        int albumPosition = 0, songPosition = 0;
        if (albumId != 0 || songId != 0) {
            AlbumInfo albumInfo = null;
            albumPosition = 0;
            for (AlbumInfo info : playlist.getAlbumPlayList()) {
                if (info.albumId == albumId) {
                    albumInfo = info;
                    break;
                }
                albumPosition++;
            }

            // After an unsuccessful search albumPosition equals the list size, one past the end,
            // so it is reset along with choosing the first album.
            if (albumInfo == null) {
                albumInfo = playlist.getAlbumAtPosition(0);
                albumPosition = 0;
            }

            SongInfo songInfo = null;
            songPosition = 0;
            if (albumInfo != null) {
                for (int index = 0; index < albumInfo.getNumTracks(); index++) {
                    SongInfo info = albumInfo.getSong(index);
                    if (info.songId == songId) {
                        songInfo = info;
                        break;
                    }
                    songPosition++;
                }
            }

            // A missed song search leaves songPosition equal to the track count, which is past the
            // last track, so it falls back to the first song.
            if (songInfo == null) {
                songPosition = 0;
            }
        }

        playlist.setCurrentPosition(albumPosition, songPosition);
        // Kept so the caller can resume inside the restored song through getLastProgress.
        this.lastProgress = progress;
    }

    public int getLastProgress() {
        return lastProgress;
    }

    enum PlayMode {
        SONG,
        ALBUM
    }

    public PlaylistHelper() {
        // Set up a listener for progress updates
        AlbumPlayerApplication.addProgressListener(this);
    }

    /**
     * Both read and write storage permission must be granted; if either is denied,
     * initializeForActivity treats the library as empty.
     */
    private boolean hasPermissions() {
        return ContextCompat.checkSelfPermission(AlbumPlayerApplication.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(AlbumPlayerApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public PlayMode playMode = PlayMode.ALBUM;

    /**
     * The library is queried only when albums is empty, so repeated calls reuse what is loaded. A
     * saved playlist is restored only on the call that loaded songs, and only when it found at
     * least one album. Whenever playlist is still null afterwards (no music found, or after
     * setFilterByGenres), a BY_ALBUM playlist is built over the genre-filtered or full album list.
     * Returns that playlist's albums.
     */
    public List<AlbumInfo> initializeForActivity() {
        boolean load = false;
        initializing = true;
        if (hasPermissions()) {
            if (albums.size() == 0) {
                load = true;
                getAllSongs();
                filteredAlbums = albums;
            }
        } else {
            // Both fields point to one new empty list, so the playlist built below is empty rather
            // than null.
            filteredAlbums = albums = new ArrayList<>();
        }

        if (load && albums.size() > 0) {
            loadPlaylist();
            // Runs after loadPlaylist so that PlayerState works against the playlist just restored
            // or built.
            PlayerState.getInstance().Load(this);
        }

        initializing = false;

        if (playlist == null) {
            // genres may be null as well as empty; both fall through to the full album list.
            if (genres != null && genres.size() > 0) {
                filteredAlbums = filterByGenre(genres);
            } else {
                filteredAlbums = albums;
            }

            playlist = new PlayByAlbum(filteredAlbums, PlayByAlbum.PlayListStyle.BY_ALBUM);
        }

        return playlist.getAlbumPlayList();
    }

    protected void finalize() throws Throwable {
        Log.i("AlbumPlayer","PlayerHelper.finalize()");
        super.finalize();
    }

    /**
     * Only the progress is kept; the song, duration and playing flag are ignored.
     */
    public void onProgressUpdate(SongInfo song, int duration, int progress, boolean isPlaying) {
        lastProgress = progress;
    }

    /**
     * A saved album list from PlayerState is wrapped with the NO_CHANGE style so its stored order
     * is kept; a null or empty one leads to a new BY_ARTIST playlist over filteredAlbums instead.
     * The returned list is the saved one in the first case and the new playlist's albums in the
     * second.
     */
    public List<AlbumInfo> loadPlaylist() {
        List<AlbumInfo> albumList = PlayerState.getInstance().getPlaylist();
        if (albumList == null || albumList.size() == 0) {
            albumList = playByAlbum();
        } else {
            playlist = new PlayByAlbum(albumList, PlayByAlbum.PlayListStyle.NO_CHANGE);
        }

        return albumList;
    }

    public boolean savePlaylist(List<AlbumInfo> albumList) {
        boolean saved = PlayerState.getInstance().setPlaylist(albumList);
        return saved;
    }

    public boolean clearPlaylist() {
        return PlayerState.getInstance().clearPlaylist();
    }

    public int removeAlbum(AlbumInfo albumInfo) {
        return playlist.removeAlbum(albumInfo);
    }

    public List<AlbumInfo> getAlbumPlayList() {
        return playlist.getAlbumPlayList();
    }

    public int getCurrentAlbumPosition() {
        return playlist.getCurrentAlbumPosition();
    }

    public int getCurrentSongPosition() {
        return playlist.getCurrentSongPosition();
    }

    public SongInfo setCurrentPosition(int albumPosition, int songPosition) {
        playlist.setCurrentPosition(albumPosition, songPosition);
        return getCurrentSong();
    }

    /**
     * Albums are matched by albumId, not by object identity, and playback moves to the album's
     * first song. If no album matches, the position stays unchanged and the current song is
     * returned.
     */
    public SongInfo setCurrentPosition(AlbumInfo albumInfo) {
        for (int position = 0; position < playlist.getAlbumPlayList().size(); position++) {
            if (playlist.getAlbumAtPosition(position).albumId == albumInfo.albumId) {
                playlist.setCurrentPosition(position, 0);
                break;
            }
        }

        return getCurrentSong();
    }

    public AlbumInfo getAlbumAtPosition(int position) {
        return playlist.getAlbumAtPosition(position);
    }

    /**
     * Each of these three methods replaces the playlist with a new one over filteredAlbums in the
     * named order, so the previous position is discarded.
     */
    public List<AlbumInfo> playByAlbum() {
        playlist = new PlayByAlbum(filteredAlbums, PlayByAlbum.PlayListStyle.BY_ARTIST);
        return playlist.getAlbumPlayList();
    }

    public List<AlbumInfo> playByAlbumRandom() {
        playlist = new PlayByAlbum(filteredAlbums, PlayByAlbum.PlayListStyle.BY_ALBUM_RANDOM);
        return playlist.getAlbumPlayList();
    }

    public List<AlbumInfo> playByArtistRandom() {
        playlist = new PlayByAlbum(filteredAlbums, PlayByAlbum.PlayListStyle.BY_ARTIST_RANDOM);
        return playlist.getAlbumPlayList();
    }

    public SongInfo getCurrentSong() {
        return playlist.currentSong();
    }

    public AlbumInfo getCurrentAlbum() {
        return playlist.currentAlbum();
    }

    /**
     * Ids of zero or below return null without a lookup; an id missing from albumMap also gives
     * null.
     */
    public AlbumInfo getAlbum(int albumId) {
        AlbumInfo ret;
        if (albumId > 0) {
            ret = albumMap.get(albumId);
        } else {
            ret = null;
        }

        return ret;
    }

    /**
     * Matches by songId and returns the track index, or -1 when the song is not on the album.
     */
    public int getSongPositionWithinAlbum(AlbumInfo album, SongInfo song) {
        int position = -1;
        for (int index = 0; index < album.getNumTracks(); index++) {
            SongInfo curSong = album.getSong(index);
            if (curSong.songId == song.songId) {
                position = index;
                break;
            }
        }

        return position;
    }

    public SongInfo peekPreviousSong() {
        return playlist.peekPreviousSong();
    }

    public SongInfo peekNextSong() {
        return playlist.peekNextSong();
    }

    /**
     * Looks ahead without moving; returns null past the last album instead of wrapping to the
     * first.
     */
    public AlbumInfo peekNextAlbum() {
        AlbumInfo ret;
        int currentAlbumPosition = playlist.getCurrentAlbumPosition();
        currentAlbumPosition++;
        if (currentAlbumPosition < playlist.getAlbumPlayList().size()) {
            ret = playlist.getAlbumAtPosition(currentAlbumPosition);
        } else {
            ret = null;
        }

        return ret;
    }

    /**
     * Same as peekNextAlbum in the other direction: null when the current album is the first.
     */
    public AlbumInfo peekPreviousAlbum() {
        AlbumInfo ret;
        int currentAlbumPosition = playlist.getCurrentAlbumPosition();
        currentAlbumPosition--;
        if (currentAlbumPosition >= 0) {
            ret = playlist.getAlbumAtPosition(currentAlbumPosition);
        } else {
            ret = null;
        }

        return ret;
    }

    /**
     * Progress is reset because playback starts at the new album's first song; null means the
     * playlist gives no current album after the move.
     */
    public SongInfo nextAlbum() {
        playlist.nextAlbum();
        AlbumInfo album = playlist.currentAlbum();
        lastProgress = 0;
        if (album != null) {
            return album.getSong(0);
        } else {
            return null;
        }
    }

    public SongInfo previousAlbum() {
        playlist.previousAlbum();
        AlbumInfo album = playlist.currentAlbum();
        lastProgress = 0;
        if (album != null) {
            return album.getSong(0);
        } else {
            return null;
        }
    }

    public SongInfo nextSong() {
        SongInfo song = playlist.nextSong();
        lastProgress = 0;
        return song;
    }

    /**
     * Returns currentSong after the move rather than a value from previousSong, so the caller
     * always gets whatever the playlist now points at.
     */
    public SongInfo previousSong() {
        playlist.previousSong();
        lastProgress = 0;
        return playlist.currentSong();
    }

    /**
     * Emptying songs and albums makes the next initializeForActivity query the MediaStore again.
     * filteredAlbums is pointed back at albums so it does not keep the old filtered list.
     */
    public void clearAllSongs() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        songs.clear();
        albums.clear();
        filteredAlbums = albums;
        genres.clear();
        albumMap.clear();
        lastProgress = 0;
    }

    /**
     * Reads every genre row, and for each one whose id is among the chosen genres, reads its
     * members' album ids. Only albums already in albumMap are included, so albums whose rows were
     * skipped while loading never appear. Each album is listed once, in the order it is first met
     * across genres and members.
     */
    public List<AlbumInfo> filterByGenre(List<GenreInfo> genres) {
        Context context = AlbumPlayerApplication.getAppContext();

        List<AlbumInfo> filteredAlbums = new ArrayList<>();

        String[] proj = {MediaStore.Audio.Genres.NAME, MediaStore.Audio.Genres._ID};
        String[] aprojection = { MediaStore.Audio.Genres.Members.ALBUM_ID};
        List<Long> genreIds = getGenres(genres);

        Cursor genrecursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, proj, null, null, null);
        if (genrecursor.moveToFirst()) {
            do {
                int genreIdColumn = genrecursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
                int columnIndex = genrecursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
                // The genre id column is read as text and parsed, and then compared with the Long
                // ids from getGenres.
                long id = Long.parseLong(genrecursor.getString(genreIdColumn));
                genrecursor.getString(columnIndex);
                if (genreIds.contains(id)) {
                    Uri contentUri = Audio.Genres.Members.getContentUri("external", id);
                    Cursor membersCursor = context.getContentResolver().query(contentUri, aprojection, null, null, null);

                    if (membersCursor.moveToFirst()) {
                        do {
                            long albumId = membersCursor.getLong(membersCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.ALBUM_ID));
                            // album map is keyed by int ids
                            // an album is listed once, however many of its songs are in the genre
                            if (albumMap.containsKey((int) albumId) && !filteredAlbums.contains(albumMap.get((int) albumId))) {
                                filteredAlbums.add(albumMap.get((int) albumId));
                            }

                        } while (membersCursor.moveToNext());
                    }
                    membersCursor.close();
                }
            } while (genrecursor.moveToNext());
        }
        genrecursor.close();

        return filteredAlbums;
    }

    /**
     * Flattens the ids of all given genres without duplicates, in first-seen order: genres with
     * ids [3, 7] and [7, 9] give [3, 7, 9].
     */
    List<Long> getGenres(List<GenreInfo> genres) {
        List<Long> ids = new ArrayList<>();
        for (GenreInfo info : genres) {
            for (Long id : info.ids) {
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /**
     * Queries only rows flagged as music, and only when no songs are loaded yet. The cursor is
     * closed on both the normal and the failure path; a failure while closing is swallowed so the
     * original error is the one rethrown.
     */
    public void getAllSongs() {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Context context = AlbumPlayerApplication.getAppContext();

        if (songs == null || songs.size() == 0) {
            Cursor cursor = context.getContentResolver().query(uri, null, Audio.Media.IS_MUSIC + " != 0", null, null);
            try {
                loadMusicFromCursor(cursor);
            } catch (Throwable t) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable t1) {
                    }
                }
                throw t;
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each row is handled in its own try block, so a row that fails is logged with its contents
     * and skipped, and the loop goes on with the next row.
     */
    private void loadMusicFromCursor(Cursor mCursor) {
        if (mCursor != null && mCursor.moveToFirst()) {
            do {
                try {
                    SongInfo musicInfo = new SongInfo();
                    musicInfo.song = mCursor.getString(mCursor.getColumnIndex(Audio.AudioColumns.TITLE));
                    musicInfo.songId = mCursor.getInt(mCursor.getColumnIndex(Audio.AudioColumns._ID));
                    musicInfo.path = mCursor.getString(mCursor.getColumnIndex(Audio.Media.DATA));
                    musicInfo.album = mCursor.getString(mCursor.getColumnIndex(Audio.AudioColumns.ALBUM));
                    musicInfo.albumId = mCursor.getInt(mCursor.getColumnIndex(Audio.AudioColumns.ALBUM_ID));
                    musicInfo.artist = mCursor.getString(mCursor.getColumnIndex(Audio.AudioColumns.ARTIST));
                    musicInfo.artistId = mCursor.getInt(mCursor.getColumnIndex(Audio.AudioColumns.ARTIST_ID));
                    String trackNumber = mCursor.getString(mCursor.getColumnIndex(Audio.AudioColumns.TRACK));
                    if (trackNumber != null) {
                        try {
                            Integer track = Integer.parseInt(trackNumber);
                            if (track != null) {
                                // The number is split by thousands: 2005 gives disc 2 track 5, and
                                // 7 gives disc 0 track 7.
                                musicInfo.disc = track / 1000;
                                musicInfo.track = track % 1000;
                            }
                        } catch (NumberFormatException nfe) {
                            FirebaseCrashlytics.getInstance().log(String.format("Failed to parse trackNumber %s for %s", trackNumber, musicInfo.path));
                            // A value like "3/12" gives track 3 on disc 1. If the part before the
                            // slash is not a number either, parseInt throws out of this catch, and
                            // the row is skipped by the outer handler.
                            if (trackNumber.contains("/")) {
                                musicInfo.track = Integer.parseInt(trackNumber.split("/")[0]);
                                musicInfo.disc = 1;
                            } else {
                                // Any other non-numeric value is stored as disc 1 track 1.
                                musicInfo.disc = 1;
                                musicInfo.track = 1;
                            }
                        }
                    }

                    int albumIdColumn = mCursor.getColumnIndex(Audio.AudioColumns.ALBUM_ID);
                    int albumColumn = mCursor.getColumnIndex(Audio.AudioColumns.ALBUM);
                    int albumKeyColumn = mCursor.getColumnIndex(Audio.AudioColumns.ALBUM_KEY);
                    int yearColumn = mCursor.getColumnIndex(Audio.AudioColumns.YEAR);

                    int albumId = mCursor.getInt(albumIdColumn);
                    String albumKey = mCursor.getString(albumKeyColumn);
                    String year = mCursor.getString(yearColumn);

                    // Rows whose album, artist or title is the "<unknown>" placeholder are
                    // skipped; continue still moves to the next row through the loop condition. A
                    // null in any of these throws, and the outer catch skips that row.
                    if (musicInfo.album.equals("<unknown>") || musicInfo.artist.equals("<unknown>") || musicInfo.song.equals("<unknown>")) {
                        continue;
                    }

                    // do we know about this album?
                    AlbumInfo albumInfo;
                    if (albumMap.containsKey(albumId)) {
                        albumInfo = albumMap.get(albumId);
                        // When a second artist id turns up on the same album, the album becomes
                        // "Various" with artistId 0, and later songs keep it that way.
                        if (albumInfo.artistId != musicInfo.artistId) {
                            albumInfo.artist = "Various";
                            albumInfo.artistId = 0;
                        }
                    } else {
                        albumInfo = new AlbumInfo(); // no, so load it
                        albumInfo.albumId = albumId;
                        albumInfo.album = mCursor.getString(albumColumn);
                        albumInfo.albumKey = albumKey;
                        // The art URI is built from the album id under the media store's album-art
                        // path, so no query is made here.
                        albumInfo.art = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumInfo.albumId);
                        albumInfo.artistId = musicInfo.artistId;

                        // get the artist
                        albumInfo.artist = musicInfo.artist;

                        // get the year if we have one
                        if (year == null || year.isEmpty()) {
                            albumInfo.year = 0;
                        } else {
                            // A year that is not a number throws here, so the row is skipped
                            // before the album is stored.
                            albumInfo.year = Integer.parseInt(year);
                        }

                        // save the album info
                        albumMap.put(albumInfo.albumId, albumInfo);
                        albums.add(albumInfo);
                    }

                    // add the song to the current album
                    if (!albumInfo.getSongList().contains(musicInfo)) {
                        albumInfo.addSong(musicInfo);
                    }

                    // add the song to the main list
                    if (!songs.contains(musicInfo)) {
                        songs.add(musicInfo);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(String.format("Failed to handle current cursor row '%s' with exception '%s'", DatabaseUtils.dumpCurrentRowToString(mCursor), e.getMessage()));
                }
            } while (mCursor.moveToNext());
        }
    }

    /**
     * Blocks the calling thread for up to ten seconds while the scans finish. With no audio files
     * found, count stays zero, the latch starts at zero, and await returns at once.
     */
    public void scanForNewMedia() {
        File directory = Environment.getExternalStorageDirectory();

        if (count > 0) {
            return;
        }

        CountDownLatch start = new CountDownLatch(1);
        scanDirectory(directory, start);
        // The latch is in place before the scanners' callbacks are let go, so each counts down.
        latch = new CountDownLatch(count);
        start.countDown();
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Cleared right after the wait, so callbacks that finish after a timeout see null and do
        // not change count.
        latch = null;
        count = 0;
    }

    /**
     * Depth-first walk of every subdirectory; a directory that cannot be listed gives null and is
     * skipped.
     */
    private void scanDirectory(File directory, CountDownLatch start) {
        if (directory != null) {
            File[] listFiles = directory.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (File file : listFiles) {
                    if (file.isDirectory()) {
                        scanDirectory(file, start);
                    } else {
                        count += addSongToList(file, start);
                    }
                }
            }
        }
    }

    /**
     * Constructing the scanner starts its connection, so only the count of 1 is needed here.
     */
    private int addSongToList(File song, CountDownLatch start) {
        int result = 0;

        if (song.getName().endsWith(mp3Pattern) || song.getName().endsWith(oggPattern) || song.getName().endsWith(flacPattern)) {
            SingleMediaScanner scanner = new SingleMediaScanner(AlbumPlayerApplication.getAppContext(), song, start);

            result = 1;
        }

        return result;
    }

    /**
     * An inner class so its callback can reach the enclosing latch and count.
     */
    public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection mMs;
        private File mFile;
        private CountDownLatch mStartLatch = null;

        public SingleMediaScanner(Context context, File f, CountDownLatch start) {
            mFile = f;
            mStartLatch = start;
            mMs = new MediaScannerConnection(context, this);
            mMs.connect();
        }

        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file extension.
            mMs.scanFile(mFile.getAbsolutePath(), null);
        }

        /**
         * Waits on the start latch so that scanForNewMedia has created latch before this callback
         * checks and counts it down.
         */
        public void onScanCompleted(String path, Uri uri) {
            mMs.disconnect();
            try {
                mStartLatch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (latch != null) {
                count--;
                latch.countDown();
            }
        }

    }
}
