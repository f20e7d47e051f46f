/*
 * Records screen power and unlock state from system broadcasts in static flags, which static
 * getters expose, and notifies one connected listener after each update. Both flags start true
 * until the first broadcast arrives.
 */
package com.dorririx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver {

	private IScreenReceiver	connected;
	private static boolean	wasScreenOn			= true;
	private static boolean	wasScreenOnUnlocked	= true;

	public ScreenReceiver() {
		connected = null;
	}

	public static boolean isScreenOn() {
		return wasScreenOn;
	}

	public static boolean isScreenOnUnlocked() {
		return wasScreenOnUnlocked;
	}

	public void connect(IScreenReceiver to_connect) {
		connected = to_connect;
	}

	/**
	 * Clears only when the given listener is the current one, so an older listener cannot
	 * disconnect a newer one.
	 */
	public void disconnect(IScreenReceiver to_disconnect) {
		if (connected == to_disconnect)
			connected = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			wasScreenOn = false;
			wasScreenOnUnlocked = false;
			if (connected != null)
				connected.onScreenStateChanged();
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			wasScreenOn = true;
			if (connected != null)
				connected.onScreenStateChanged();
		} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			// An unlock counts only after screen-on; a user-present broadcast while the screen
			// flag is false leaves the unlocked flag false.
			if (wasScreenOn) {
				wasScreenOnUnlocked = true;
			}
			if (connected != null)
				connected.onScreenStateChanged();
		}
	};
}
