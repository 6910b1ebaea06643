/*
 * Media browser service for this app: after the base service setup runs, it registers Player as
 * the application's player activity class.
 */
package com.quavatia.albumplayer;

import android.util.Log;

import com.quavatia.mediaservice.AlbumPlayerApplication;
import com.quavatia.mediaservice.AlbumPlayerMediaBrowserService;

public class AppMusicService extends AlbumPlayerMediaBrowserService {

    final String TAG = "AlbumAppMusicService";

    @Override
    public void onCreate() {
        Log.d(TAG,"BEGIN Creating AppMusicService");
        super.onCreate();
        AlbumPlayerApplication.setPlayerActivity(Player.class);
        Log.d(TAG,"END Creating AppMusicService");
    }
 }
