// Stand-in for the device's media library (MediaStore, authority "media"), registered by the start
// and the tests, never by the app's manifest. It holds the songs it is given in an in-memory
// SQLite database and answers the app's queries from them: audio media, genres and genre members.
package com.quavatia.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Answers only three media library paths (audio media, genres and one genre's members) from an
 * in-memory SQLite database. It gives null for any other path and for every MIME type, and it
 * throws on insert, delete and update. The platform's media provider instead answers many more
 * paths, gives MIME types and can accept writes.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int MEDIA = 1, GENRES = 2, MEMBERS = 3;
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final Map<String, Integer> ids = new HashMap<>();
    private SQLiteDatabase db;

    /** A song as the user's list gives it: the file must exist, since the app reads it. */
    public static class Song {
        public final String path, title, artist, album, track, year, genre;
        public final int durationMs;

        public Song(String path, String title, String artist, String album, String track, String year, String genre, int durationMs) {
            this.path = path;
            this.title = title;
            this.artist = artist;
            this.album = album;
            this.track = track;
            this.year = year;
            this.genre = genre;
            this.durationMs = durationMs;
        }
    }

    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        matcher.addURI(MediaStore.AUTHORITY, "external/audio/media", MEDIA);
        matcher.addURI(MediaStore.AUTHORITY, "external/audio/genres", GENRES);
        matcher.addURI(MediaStore.AUTHORITY, "external/audio/genres/#/members", MEMBERS);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT, artist_id INTEGER,"
                + " album TEXT, album_id INTEGER, album_key TEXT, track TEXT, year TEXT, is_music INTEGER, duration INTEGER, genre_id INTEGER)");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)");
        return true;
    }

    /** Ids are numbered per distinct value, from 1, as the media scanner numbers albums, artists and genres. */
    private int idOf(String kind, String value) {
        Integer id = ids.get(kind + ":" + value);
        if (id == null) {
            id = (int) ids.keySet().stream().filter(k -> k.startsWith(kind + ":")).count() + 1;
            ids.put(kind + ":" + value, id);
        }
        return id;
    }

    public void add(Song song) {
        ContentValues values = new ContentValues();
        values.put("_data", song.path);
        values.put("title", song.title);
        values.put("artist", song.artist);
        values.put("artist_id", idOf("artist", song.artist));
        values.put("album", song.album);
        values.put("album_id", idOf("album", song.album));
        // This album key is just the album name in lowercase, unlike the platform, which derives
        // album keys with MediaStore.Audio.keyFor.
        values.put("album_key", song.album.toLowerCase());
        values.put("track", song.track);
        values.put("year", song.year);
        values.put("is_music", 1);
        values.put("duration", song.durationMs);
        if (song.genre != null && !song.genre.isEmpty()) {
            int genreId = idOf("genre", song.genre);
            values.put("genre_id", genreId);
            ContentValues genre = new ContentValues();
            genre.put("_id", genreId);
            genre.put("name", song.genre);
            db.insertWithOnConflict("genres", null, genre, SQLiteDatabase.CONFLICT_IGNORE);
        }
        db.insert("audio", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (matcher.match(uri)) {
            case MEDIA:
                return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
            case GENRES:
                return db.query("genres", projection, selection, selectionArgs, null, null, sortOrder);
            case MEMBERS:
                String[] args = Stream.concat(Stream.of(uri.getPathSegments().get(3)),
                        selectionArgs == null ? Stream.empty() : Arrays.stream(selectionArgs)).toArray(String[]::new);
                return db.query("audio", projection, selection == null ? "genre_id = ?" : "genre_id = ? AND (" + selection + ")",
                        args, null, null, sortOrder);
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only media library");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media library");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media library");
    }
}
