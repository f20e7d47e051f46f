/*
 * Traces the retry loop: starting SampleDownloaderService gets a refused licence, so
 * DownloaderService sets an alarm aimed at SampleAlarmReceiver, and firing that alarm runs the
 * receiver, which starts the service again.
 */
package com.downloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SampleDownloaderServiceTest {
	@Test
	public void refusedLicenceSetsAnAlarmThatStartsTheServiceAgain() {
		Application app = RuntimeEnvironment.getApplication();
		// startCommand runs onStartCommand with flags 0 and startId 1, which sets the alarm and
		// then stops the service.
		Robolectric.buildService(SampleDownloaderService.class).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(SampleAlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		alarms.fireAlarm(alarm);
		// Idling the main looper delivers the alarm's broadcast to the receiver before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SampleDownloaderService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
