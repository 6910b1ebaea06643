// Stand-in for the Android system's part under Robolectric, the app's host here: the media library
// and media decoding the device would give, and what the system does with the activities and
// services that the app starts and stops (Robolectric only records those), so that the app goes
// on by itself.
package com.quavatia.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AndroidSystem {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    public final MediaStoreProvider mediaStore = MediaStoreProvider.register();

    /**
     * Reads a songs list: one song a line, "file | title | artist | album | track | year | genre |
     * m:ss", the file relative to the list; blank lines and lines starting with # are skipped.
     */
    public static List<MediaStoreProvider.Song> readSongs(File list) throws IOException {
        List<MediaStoreProvider.Song> songs = new ArrayList<>();
        for (String line : Files.readAllLines(list.toPath())) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f.length != 8) {
                throw new IOException("expected 8 fields separated by | in: " + line);
            }
            File file = new File(list.getAbsoluteFile().getParentFile(), f[0].trim());
            if (!file.canRead()) {
                throw new IOException("cannot read " + file);
            }
            String[] time = f[7].trim().split(":");
            int durationMs = (Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1])) * 1000;
            songs.add(new MediaStoreProvider.Song(file.getCanonicalPath(), f[1].trim(), f[2].trim(), f[3].trim(),
                    f[4].trim(), f[5].trim(), f[6].trim(), durationMs));
        }
        return songs;
    }

    /** Puts the songs in the media library and gives the media player each file's duration. */
    public void addSongs(List<MediaStoreProvider.Song> songs) {
        for (MediaStoreProvider.Song song : songs) {
            mediaStore.add(song);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.path), new ShadowMediaPlayer.MediaInfo(song.durationMs, 0));
        }
    }

    public void grantStorage() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts an activity as the launcher or another app would, then lets the app go on. */
    public Activity launch(Intent intent) {
        startActivity(intent);
        settle();
        return current();
    }

    public Activity current() {
        return activities.isEmpty() ? null : activities.peek().get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = services.get(serviceClass.getName());
        return controller == null ? null : (T) controller.get();
    }

    /** Lets the app go on, lets the clock run on by the given time, then lets the app go on. */
    public void advance(Duration duration) {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /**
     * Runs what the app asked of the system until it asks nothing more: the main looper's due
     * work, started and finished activities, started, stopped and self-stopped services. The app's
     * worker threads (unnamed, so "Thread-N") are waited for, up to 10 s, then 200 ms of quiet.
     */
    public void settle() {
        long deadline = System.currentTimeMillis() + 10_000;
        for (int quiet = 0; quiet < 20; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (step()) {
                quiet = 0;
                continue;
            }
            quiet = workerThreadsRunning() && System.currentTimeMillis() < deadline ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean workerThreadsRunning() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.isAlive() && t.getName().startsWith("Thread-"));
    }

    private boolean step() {
        Intent intent;
        if ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            startActivity(intent);
            return true;
        }
        // Robolectric keeps stops and starts apart, losing their order; the app stops its player
        // before it starts another song, so stops go first.
        if ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stopService(intent.getComponent().getClassName());
            return true;
        }
        if ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
            return true;
        }
        for (Map.Entry<String, ServiceController<? extends Service>> entry : services.entrySet()) {
            if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                stopService(entry.getKey());
                return true;
            }
        }
        ActivityController<? extends Activity> top = activities.peek();
        if (top != null && top.get().isFinishing()) {
            activities.pop();
            top.pause();
            if (!activities.isEmpty()) {
                activities.peek().restart().resume();
            }
            top.stop().destroy();
            return true;
        }
        return false;
    }

    private Class<?> componentClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        ActivityController<? extends Activity> below = activities.peek();
        if (below != null) {
            below.pause();
        }
        activities.push(Robolectric.buildActivity((Class<? extends Activity>) componentClass(intent), intent).setup());
        if (below != null) {
            below.stop();
            if (below.get().isFinishing()) {
                below.destroy();
                activities.remove(below);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService((Class<? extends Service>) componentClass(intent), intent).create();
            services.put(name, controller);
            updateRunningServices();
        }
        controller.withIntent(intent).startCommand(0, 1);
    }

    private void stopService(String name) {
        ServiceController<? extends Service> controller = services.remove(name);
        if (controller != null) {
            controller.destroy();
            updateRunningServices();
        }
    }

    /** What ActivityManager.getRunningServices gives on a device: the app's own running services. */
    private void updateRunningServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }
}
