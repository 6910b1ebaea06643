/*
 * Builds a tappable list of music genres from the device's media store and shows each genre with
 * how many albums it would list. A tap opens the album list filtered to that genre. onCreate calls
 * getGenres, which queries the genres table, splits combined entries, merges repeated names into
 * one GenreInfo holding every matching id, counts albums through the shared playlist helper and
 * sorts the result before GenreInfoAdapter displays it. A tap stores a one-genre filter on that
 * same helper before starting AlbumListActivity.
 */
package com.quavatia.albumplayer;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.quavatia.mediaservice.AlbumPlayerApplication;
import com.quavatia.mediaservice.GenreInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GenreFilterActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        List<GenreInfo> genres = getGenres();

        setListAdapter(new GenreInfoAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, genres, inflater));
    }

    public List<GenreInfo> getGenres()
    {
        final String[] GENRE_COLUMNS = {MediaStore.Audio.Genres.NAME, MediaStore.Audio.Genres._ID};

        Context ctx = AlbumPlayerApplication.getAppContext();
        var genres = new ArrayList<GenreInfo>();
        // Maps a trimmed genre name to its GenreInfo, so a name seen in several rows or entries
        // ends up as one list item; the genres list keeps first-seen order until the sort.
        var genreLookup = new HashMap<String, GenreInfo>();

        Cursor genreCursor = ctx.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, GENRE_COLUMNS, null, null, null);
        if (genreCursor.moveToFirst())
        {
            do
            {
                int idColumn = genreCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
                int nameColumn = genreCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
                // The id is read as a string and parsed, so a non-numeric value throws
                // NumberFormatException.
                long id = Long.parseLong(genreCursor.getString(idColumn));
                String name = genreCursor.getString(nameColumn);

                // A genre entry may hold several genres separated by ';'
                var splitName = name.split(";");
                // For example, row id 5 named "Rock; Pop" adds id 5 to both Rock and Pop, and a
                // later row id 9 named "Rock" adds 9 to the existing Rock entry, giving it ids 5
                // and 9.
                for (var genre : splitName)
                {
                    genre = genre.trim();
                    if (!genreLookup.containsKey(genre))
                    {
                        var genreInfo = new GenreInfo();
                        genreInfo.getIds().add(id);
                        genreInfo.setName(genre);
                        genres.add(genreInfo);
                        genreLookup.put(genre, genreInfo);
                    }
                    else
                    {
                        var info = genreLookup.get(genre);
                        info.getIds().add(id);
                    }
                }
            } while (genreCursor.moveToNext());
        }
        genreCursor.close();

        // numAlbums is the number of albums that choosing the genre would list.
        for (var genre : genres)
        {
            // Counting runs only after the cursor is drained, so each genre is filtered with all
            // of its merged ids rather than just the first row's.
            genre.setNumAlbums(AlbumPlayerApplication.getPlaylistHelper().filterByGenre(List.of(genre)).size());
        }

        Collections.sort(genres, new GenreInfo.GenreInfoComparatorNatural());

        return genres;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        GenreInfo genreInfo = (GenreInfo) l.getItemAtPosition(position);
        var playlistHelper = AlbumPlayerApplication.getPlaylistHelper();
        var genres = new ArrayList<GenreInfo>();
        genres.add(genreInfo);
        // The intent below carries no genre, so the helper must hold the filter before
        // AlbumListActivity starts.
        playlistHelper.setFilterByGenres(genres);
        startActivity(new Intent(v.getContext(), AlbumListActivity.class));
    }
}
