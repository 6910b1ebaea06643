/*
 * Runs one playlist action chosen by the incoming intent's action string, then closes at once and
 * reports back to its caller. LoadAlbums initializes the shared playlist helper, while
 * LoadRandomAlbums and ResetAlbums call playByAlbumRandom or playByAlbum and set the RESET flag.
 */
package com.quavatia.albumplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavatia.mediaservice.AlbumPlayerApplication;

public class LoadAlbumsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_albums);

        Intent callingIntent = getIntent();
        boolean reset = false;
        if (callingIntent.getAction().equals(getString(R.string.LoadAlbums)))
        {
            var playlistHelper = AlbumPlayerApplication.getPlaylistHelper();
            playlistHelper.initializeForActivity();
            reset = false;
        }
        else if (callingIntent.getAction().equals(getString(R.string.LoadRandomAlbums)))
        {
            var playlistHelper = AlbumPlayerApplication.getPlaylistHelper();
            reset = true;
            playlistHelper.playByAlbumRandom();
        }
        else if (callingIntent.getAction().equals(getString(R.string.ResetAlbums)))
        {
            var playlistHelper = AlbumPlayerApplication.getPlaylistHelper();
            reset = true;
            playlistHelper.playByAlbum();
        }

        // The reply always carries the LoadAlbums action and a RESET extra, even when the action
        // matched none of the three; in that case RESET stays false and the helper is not touched.
        var returnIntent = new Intent();
        returnIntent.setAction(getString(R.string.LoadAlbums));
        returnIntent.putExtra("RESET", reset);
        setResult(Activity.RESULT_OK, returnIntent
        );
        finish();
    }
}
