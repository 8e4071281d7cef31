/*
 * Stand-in for the APK expansion downloader library (not served by any registry here). When
 * started, it asks the licence server for the expansion files; Google Play's licensing server
 * can't be had, and its stand-in here always refuses, so nothing is downloaded: the service
 * schedules a retry alarm for getAlarmReceiverClassName() and stops.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service
{
	/** How long after a refusal the download is tried again. */
	public static final long RETRY_DELAY_MILLIS = 30 * 60 * 1000L;

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (!isLicensed(getPublicKey(), getSALT()))
		{
			Intent retry = new Intent().setClassName(this, getAlarmReceiverClassName());
			PendingIntent operation = PendingIntent.getBroadcast(this, 0, retry,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + RETRY_DELAY_MILLIS, operation);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/** The licence server's stand-in: it refuses every key and salt. */
	private static boolean isLicensed(String publicKey, byte[] salt)
	{
		return false;
	}
}
