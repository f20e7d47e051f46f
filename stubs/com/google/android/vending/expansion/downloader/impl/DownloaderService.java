/*
 * Stand-in for the APK expansion downloader library's DownloaderService, which no registry here
 * serves. It asks the licence server's stand-in, which always refuses, so nothing is downloaded;
 * it then sets an alarm for the subclass's alarm receiver to try again later, and stops.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {
	private static final long RETRY_DELAY_MS = 60 * 1000;

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!requestLicence(getPublicKey(), getSALT()))
			scheduleAlarm();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/** The licence server's stand-in: it always refuses. */
	private boolean requestLicence(String publicKey, byte[] salt) {
		return false;
	}

	private void scheduleAlarm() {
		Intent alarm = new Intent().setClassName(this, getAlarmReceiverClassName());
		PendingIntent operation = PendingIntent.getBroadcast(this, 0, alarm,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RETRY_DELAY_MS, operation);
	}
}
