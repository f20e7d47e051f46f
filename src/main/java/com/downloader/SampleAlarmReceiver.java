package com.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the expansion-file download service again when the alarm it set fires.
 */
public class SampleAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, SampleDownloaderService.class));
	}
}
