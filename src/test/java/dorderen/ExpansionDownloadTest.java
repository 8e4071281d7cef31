/*
 * Checks the expansion-file alarm and download service. Each alarm starts the downloader only
 * while the main expansion file is missing. A download run whose licence is refused books an alarm
 * back to the receiver and stops itself.
 */
package dorderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloadTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void alarmRestartsTheDownloadWhileTheMainFileIsMissing() throws Exception
	{
		ShadowEnvironment.addExternalDir("sdcard");
		app.sendBroadcast(new Intent(app, FunkAlarmReceiver.class));
		// The broadcast is only delivered once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(FunkDownloaderService.class.getName(), started.getComponent().getClassName());

		// With main.100600.<package>.obb present in the obb directory, the same alarm starts
		// nothing.
		File mainFile = new File(app.getObbDir(), "main.100600." + app.getPackageName() + ".obb");
		mainFile.getParentFile().mkdirs();
		assertTrue(mainFile.createNewFile());
		app.sendBroadcast(new Intent(app, FunkAlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void refusedLicenceSchedulesARetryAndStops()
	{
		// This start uses flags 0 and start id 1; under the test runner, this run is expected to
		// end with the licence refused.
		ServiceController<FunkDownloaderService> service =
				Robolectric.buildService(FunkDownloaderService.class).create().startCommand(0, 1);
		ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(FunkAlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The alarm fires a broadcast, not a service start, so the retry goes back through the
		// receiver's file check.
		assertTrue(shadowOf(alarm.operation).isBroadcast());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
