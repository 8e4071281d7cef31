/*
 * Handles an alarm broadcast by passing its context and intent to the downloader library, which
 * starts FunkDownloaderService only if downloads are still required.
 */
package dorderen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class FunkAlarmReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
        try {				
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent,FunkDownloaderService.class);} 
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
