/*
 * Pauses playback through the shared PlayerHelper when a Bluetooth link drops, a wired headset is
 * unplugged or an A2DP connection ends. It resumes on a wired or A2DP reconnect only when the
 * matching preference is on. Each action is tested in its own if, and since the actions differ,
 * one intent runs at most one branch.
 */
package com.quavatia.mediaservice;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class DisconnectReceiver extends BroadcastReceiver
{
    final String TAG = "AlbumDisconnectReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Registering hands over the last sticky HEADSET_PLUG at once; only later changes count.
        if (isInitialStickyBroadcast()) {
            return;
        }

        // Both a finished ACL disconnect and a pending disconnect request pause at once; no ACL
        // event ever resumes playback.
        if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) || intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
            Log.d(TAG, "ACL Disconnected");
            AlbumPlayerApplication.getPlayerHelper().pause();
        }

        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            // Here 0 means unplugged and 1 plugged in; the default of 4 matches neither, so an
            // intent without a state extra does nothing.
            int state = intent.getIntExtra("state", 4);
            if (state == 0) {
                Log.d(TAG, "Headset Disconnected");
                AlbumPlayerApplication.getPlayerHelper().pause();
            } else if (state == 1) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AlbumPlayerApplication.getAppContext());
                // Resuming on wired reconnect is opt-in; if the preference was never set, the
                // default false leaves playback paused.
                boolean bResume = preferences.getBoolean("reconnectWired", false);
                Log.d(TAG, "Headset Reconnected Request " + bResume);
                if (bResume) {
                    Log.d(TAG, "Headset Reconnected");
                    AlbumPlayerApplication.getPlayerHelper().resume();
                }
            }
        }

        if (intent.getAction().equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
            // A missing state extra defaults to disconnected and so pauses; in-between states such
            // as connecting fall through both branches.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            if (state == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d(TAG, "Bluetooth Disconnected");
                AlbumPlayerApplication.getPlayerHelper().pause();
            } else if (state == BluetoothProfile.STATE_CONNECTED) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AlbumPlayerApplication.getAppContext());
                boolean bResume = preferences.getBoolean("reconnectBluetooth", false);
                Log.d(TAG, "Bluetooth Reconnected Request " + bResume);
                if (bResume) {
                    Log.d(TAG, "Bluetooth Reconnected");
                    AlbumPlayerApplication.getPlayerHelper().resume();
                }
            }
        }
    }
}
