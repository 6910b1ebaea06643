/*
 * Registers one DisconnectReceiver in onCreate for four broadcasts: wired headset plug, Bluetooth
 * ACL disconnect and disconnect-requested, and A2DP connection state. It unregisters that same
 * receiver in onDestroy, so the registration lasts exactly as long as the service does.
 * START_STICKY asks the system to recreate the service after a kill, and the service offers no
 * binding.
 */
package com.quavatia.mediaservice;

import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

/**
 * Keeps DisconnectReceiver registered for headset and Bluetooth changes while the app runs.
 */
public class DisconnectService extends Service
{
	/**
	 * Differs from PlayerService's id 1, so each service keeps its own foreground notification.
	 */
	private static final int NOTIFICATION_ID = 2;
	private final DisconnectReceiver receiver = new DisconnectReceiver();

	@Override
	public void onCreate() {
		super.onCreate();
		// AlbumPlayerApplication.initialize starts this with startForegroundService from Android O.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// A service started with startForegroundService must call startForeground soon, or the
			// system stops the app.
			startForeground(NOTIFICATION_ID, PlayerService.buildNotification(this, getString(R.string.app_name), getString(R.string.disconnect_watch)));
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// The field is final, so this always removes the instance that onCreate registered.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
