package com.quavatia.albumplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.quavatia.device.AndroidSystem;
import com.quavatia.mediaservice.AlbumPlayerApplication;
import com.quavatia.mediaservice.PlaylistHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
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
        system.addSongs(AndroidSystem.readSongs(new File("example/songs.txt")));
        system.grantStorage();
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

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
