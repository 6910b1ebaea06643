/*
 * Sends media button and connection broadcasts to the app as the system would, then checks whether
 * the player is playing. Here, playing means PlayerService is running and PlayerHelper's player
 * reports isPlaying. press sends a key-down and then a key-up to PlayerReceiver's component, so
 * any key that acted on both would be caught. The second test switches the reconnectWired and
 * reconnectBluetooth preferences between broadcasts. It shows that a disconnect pauses whatever
 * those preferences say, while a reconnect resumes only when its own preference is on.
 */
package com.quavatia.albumplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.quavatia.mediaservice.AlbumPlayerApplication;
import com.quavatia.mediaservice.DisconnectService;
import com.quavatia.mediaservice.PlayerService;

import org.junit.Test;

/** Job 7, media buttons through PlayerReceiver, and job 8, disconnects through DisconnectService. */
public class ConnectionsTest extends AppTest {
    private void press(int keyCode) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(AlbumPlayerApplication.mPlayerReceiver)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        }
        system.settle();
    }

    private boolean playing() {
        return system.service(PlayerService.class) != null && AlbumPlayerApplication.getPlayerHelper().getPlayer().isPlaying();
    }

    @Test
    public void mediaButtonsPlayPauseAndSkip() {
        startApp();
        // The first play/pause on a fresh start plays the first song, Low Tide.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(true, playing());
        assertEquals("Low Tide", AlbumPlayerApplication.getPlayerHelper().currentPlayingSong.getSong());

        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Gulls", AlbumPlayerApplication.getPlayerHelper().currentPlayingSong.getSong());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        // Next reaches the third song, and previous comes back to Gulls, which is zero-based
        // position 1.
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Gulls", AlbumPlayerApplication.getPlayerHelper().currentPlayingSong.getSong());
        assertEquals(1, playlist().getCurrentSongPosition());

        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // Play/pause while playing pauses, and PlayerService stops.
        assertNull(system.service(PlayerService.class));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        system.settle();
    }

    @Test
    public void headsetAndBluetoothDisconnectsPauseAndReconnectsResumeOnlyWhenSet() {
        Intent headset = new Intent(Intent.ACTION_HEADSET_PLUG);
        // A headset already in when the app starts resumes nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("reconnectWired", true).commit();
        // A sticky broadcast reaches DisconnectService's receiver as soon as it registers, so a
        // headset already plugged in must not start playback even with reconnectWired on.
        app.sendStickyBroadcast(new Intent(headset).putExtra("state", 1));
        startApp();
        assertNotNull(system.service(DisconnectService.class));
        assertEquals(false, playing());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("reconnectWired", false).commit();
        // This string is the value of BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, which
        // DisconnectService listens for.
        Intent a2dp = new Intent("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        AlbumPlayerApplication.getPlayerHelper().resume();
        system.settle();

        // Headset state 0 means unplugged and 1 means plugged in.
        broadcast(new Intent(headset).putExtra("state", 0));
        assertEquals(false, playing());
        broadcast(new Intent(headset).putExtra("state", 1));
        // Plugging in again does nothing while reconnectWired is off.
        assertEquals(false, playing());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("reconnectWired", true).commit();
        broadcast(new Intent(headset).putExtra("state", 1));
        assertEquals(true, playing());

        // A Bluetooth disconnect pauses regardless of reconnectBluetooth; the reconnect resumes
        // only after it is set.
        broadcast(new Intent(a2dp).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        assertEquals(false, playing());
        broadcast(new Intent(a2dp).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        assertEquals(false, playing());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("reconnectBluetooth", true).commit();
        broadcast(new Intent(a2dp).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        assertEquals(true, playing());
    }
}
