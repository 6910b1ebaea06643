package com.quavatia.albumplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.quavatia.device.AndroidSystem;
import com.quavatia.device.MediaStoreProvider;
import com.quavatia.mediaservice.AlbumPlayerApplication;
import com.quavatia.mediaservice.PlaylistHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;

/**
 * The device for the job tests: the example songs in the media library, storage granted, and the
 * app's process state new, as at a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected AndroidSystem system;

    @Before
    public void newDevice() throws Exception {
        newProcess();
        app = RuntimeEnvironment.getApplication();
        system = new AndroidSystem();
        system.addSongs(songs());
        system.grantStorage();
    }

    /** Robolectric ends a test with onTerminate, which a device never calls: it needs initialize's AudioManager. */
    @After
    public void terminate() {
        ReflectionHelpers.setField(app, "mAudioManager", app.getSystemService(Context.AUDIO_SERVICE));
    }

    /** The media library's songs: the example list. */
    protected List<MediaStoreProvider.Song> songs() throws IOException {
        return AndroidSystem.readSongs(new File("example/songs.txt"));
    }

    /** The app's process state new, as at a fresh start; the app's files stay. */
    protected static void newProcess() throws Exception {
        // Static state outlives Robolectric's application between tests, as it would not a process.
        for (Class<?> c : new Class<?>[] {AlbumPlayerApplication.class, AlbumListActivity.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()
                        && !List.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        AlbumPlayerApplication.getProgressListeners().clear();
        AlbumPlayerApplication.setStartingUp(true);
        ReflectionHelpers.<List<?>>getStaticField(BillingClient.class, "ownedPurchases").clear();
        ReflectionHelpers.setStaticField(AlbumPlayerApplication.class, "context", RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(AlbumPlayerApplication.class, "instance", RuntimeEnvironment.getApplication());
    }

    /** Launches the app from the launcher, as the user does, through to the album list. */
    protected Activity startApp() {
        return system.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, PermissionsActivity.class));
    }

    protected PlaylistHelper playlist() {
        return AlbumPlayerApplication.getPlaylistHelper();
    }

    /** Lets the album list load and draw its captions. */
    protected AlbumListActivity albumList() {
        system.advance(Duration.ofMillis(500));
        return (AlbumListActivity) system.current();
    }

    /*
     * The media session as a car sees it. Robolectric's media_session service passes nothing on,
     * so this bridge reads what the app published to the session and calls the framework callback
     * that the app's session registered, as the system does for a controller's transport controls.
     */
    private static Object session() {
        return ReflectionHelpers.getField(AlbumPlayerApplication.getMediaSession(), "mImpl");
    }

    protected static MediaMetadataCompat metadata() {
        return ReflectionHelpers.getField(session(), "mMetadata");
    }

    protected static PlaybackStateCompat playbackState() {
        return ReflectionHelpers.getField(session(), "mPlaybackState");
    }

    protected static MediaSession.Callback transportControls() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(session(), "mCallback"), "mCallbackFwk");
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
