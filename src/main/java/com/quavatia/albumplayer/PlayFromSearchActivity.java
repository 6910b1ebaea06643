/*
 * Handles a play-from-search request: it pauses playback, picks the album in the current playlist
 * whose artist or title best matches the query, plays it and closes. The media-focus extra decides
 * which fields are compared. Each album is scored with similarity, a 0-to-1 value built on
 * editDistance, and the highest score across both fields wins.
 */
package com.quavatia.albumplayer;

import android.app.SearchManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.quavatia.mediaservice.AlbumInfo;
import com.quavatia.mediaservice.AlbumPlayerApplication;

public class PlayFromSearchActivity extends AppCompatActivity {
    final String TAG = "AlbumPlayFromSearch";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String query = getIntent().getStringExtra(SearchManager.QUERY);
        Bundle bundle = getIntent().getExtras();
        Log.d(TAG, String.format("play from search activity '%s'", query));

        var playerHelper = AlbumPlayerApplication.getPlayerHelper();
        playerHelper.pause();

        Boolean isSearchArtist = false;
        Boolean isSearchAlbum = false;

        String topic = "";
        String artist = "";
        // An empty or missing query leaves both flags off, so the first album in the playlist is
        // played.
        if (TextUtils.isEmpty(query))
        {
            isSearchArtist = false;
            isSearchAlbum = false;
            topic = "";
        }
        else
        {
            String mediaFocus = bundle.getString(MediaStore.EXTRA_MEDIA_FOCUS);
            if (TextUtils.equals(mediaFocus, MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE))
            {
                isSearchArtist = true;
                artist = bundle.getString(MediaStore.EXTRA_MEDIA_ARTIST).toLowerCase();
            }
            else if (TextUtils.equals(mediaFocus, MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE))
            {
                isSearchAlbum = true;
                topic = bundle.getString(MediaStore.EXTRA_MEDIA_ALBUM).toLowerCase();
            }
            else
            {
                // With no recognized focus, the whole query is compared against both the artist
                // and the album title.
                isSearchAlbum = true;
                isSearchArtist = true;
                topic = query.toLowerCase();
                artist = query.toLowerCase();
            }
        }

        int playPosition = 0;
        // The artist and album checks share one maximum, so an album wins on whichever of its two
        // fields scores higher. A strict greater-than keeps the earliest album on ties, and if
        // every score is 0, position 0 is played.
        double maxsimilarity = 0;
        if (!isSearchArtist && !isSearchAlbum)
        {
            playPosition = 0;
        }
        else
        {
            var playlistHelper = AlbumPlayerApplication.getPlaylistHelper();
            var playList = playlistHelper.getAlbumPlayList();
            int position = 0;
            for (AlbumInfo albumInfo : playList)
            {
                if (isSearchArtist)
                {
                    double similarityArtist = similarity(albumInfo.artist.toLowerCase(), artist);
                    if (similarityArtist > maxsimilarity)
                    {
                        playPosition = position;
                        maxsimilarity = similarityArtist;
                    }
                }

                if (isSearchAlbum)
                {
                    double similarityAlbum = similarity(albumInfo.album.toLowerCase(), topic);
                    if (similarityAlbum > maxsimilarity)
                    {
                        playPosition = position;
                        maxsimilarity = similarityAlbum;
                    }
                }

                position++;
            }
        }
        Log.d(TAG, String.format("play from search activity: playing position %d", playPosition));
        playerHelper.playAlbum(playPosition, true);

        finish();
    }

    /**
     * Returns the longer length minus the edit distance, divided by the longer length. For "cat"
     * and "cut" the distance is 1 and the longer length is 3, giving (3 - 1) / 3, about 0.67. Two
     * empty strings count as identical.
     */
    public static double similarity(String s1, String s2) {
        String longer = s1, shorter = s2;
        if (s1.length() < s2.length()) { // longer should always have greater length
            longer = s2; shorter = s1; }
        int longerLength = longer.length();
        if (longerLength == 0) { return 1.0; /* both strings are zero length */ }
        return (longerLength - editDistance(longer, shorter)) / (double) longerLength; }

    // Levenshtein edit distance
    public static int editDistance(String s1, String s2) {
        s1 = s1.toLowerCase();
        s2 = s2.toLowerCase();

        // Keeps a single row of the Levenshtein table. Before each update, costs[j] holds the
        // previous row's value, and lastValue holds the current row's value at j - 1, so each cell
        // is built from the cells above, to the left and on the diagonal.
        int[] costs = new int[s2.length() + 1];
        for (int i = 0; i <= s1.length(); i++) {
            int lastValue = i;
            for (int j = 0; j <= s2.length(); j++) {
                if (i == 0)
                    costs[j] = j;
                else {
                    if (j > 0) {
                        int newValue = costs[j - 1];
                        if (s1.charAt(i - 1) != s2.charAt(j - 1))
                            newValue = Math.min(Math.min(newValue, lastValue),
                                    costs[j]) + 1;
                        // Writes the finished cell j - 1 of the current row only after its old
                        // value was read as the diagonal for cell j.
                        costs[j - 1] = lastValue;
                        lastValue = newValue; } } }
            if (i > 0)
                costs[s2.length()] = lastValue; }
        return costs[s2.length()]; }
}
