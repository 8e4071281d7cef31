/*
 * Stand-in for the APK expansion downloader library (not served by any registry here): starts the
 * download service while the app's main expansion file is not in its OBB folder.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 1;

	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException
	{
		String packageName = context.getPackageName();
		PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
		File mainFile = new File(context.getObbDir(),
				"main." + info.getLongVersionCode() + "." + packageName + ".obb");
		if (mainFile.isFile())
		{
			return NO_DOWNLOAD_REQUIRED;
		}
		context.startService(new Intent(notificationClient).setClass(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}
}
