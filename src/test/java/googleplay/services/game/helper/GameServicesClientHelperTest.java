/*
 * Drives the static game-services helper against RecordingAppActivity and the in-memory Play Games
 * classes. Each test connects or not, calls one helper operation and idles the main looper so
 * queued work runs. It then checks the status value, the recorded native callbacks in order, and
 * what the in-memory saved-games store now holds. Helper and store state is static, so the save
 * data is cleared before each test, and every test writes its own slot names.
 */
package googleplay.services.game.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import googleplay.game.client.helper.GamesClientHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.cocos2dx.cpp.RecordingAppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GameServicesClientHelperTest
{
	private RecordingAppActivity activity;

	@Before
	public void launch()
	{
		activity = Robolectric.buildActivity(RecordingAppActivity.class).setup().get();
		// Save data left by an earlier test would otherwise still be set, which would change the
		// no-data upload case.
		GameServicesClientHelper.setSaveData(null);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void connect()
	{
		GameServicesClientHelper.connect();
		idle();
		// Dropping the sign-in callback leaves the later assertions to see only the operation
		// under test.
		activity.calls.clear();
	}

	private Snapshot stored(String name) throws Exception
	{
		// This opens without creating, so a missing slot fails rather than giving an empty
		// snapshot; the in-memory client ignores the policy argument.
		return PlayGames.getSnapshotsClient(activity).open(name, false, 3).getResult().getData();
	}

	@Test
	public void signIn()
	{
		GameServicesClientHelper.connect();
		// A second connect before idling still yields one sign-in callback.
		GameServicesClientHelper.connect();
		idle();
		assertTrue(GameServicesClientHelper.isConnected());
		assertEquals(List.of("signIn true"), activity.calls);

		GameServicesClientHelper.cancelConnect();
		assertTrue(GameServicesClientHelper.isConnectEnd());
		assertFalse(GameServicesClientHelper.isConnected());
	}

	@Test
	public void achievements()
	{
		// Without a connection, the call fails at once with no idle needed, giving status 2 and a
		// false callback with both codes 0.
		GameServicesClientHelper.openAchievementUI();
		assertEquals(2, GameServicesClientHelper.getAchivementUIStatus());
		assertEquals(List.of("achievement false 0 0"), activity.calls);

		connect();
		GameServicesClientHelper.unlockAchievement("first_monster");
		GameServicesClientHelper.openAchievementUI();
		idle();
		assertEquals(1, GameServicesClientHelper.getAchivementUIStatus());
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GamesClientHelper.REQUEST_ACHIEVEMENTS, started.requestCode);
		assertTrue(started.intent.getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED_IDS)
				.contains("first_monster"));

		// The result goes through AppActivity.onActivityResult, which matches REQUEST_ACHIEVEMENTS
		// (10003) and reports true with RESULT_OK, which is -1.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(List.of("achievement true 10003 -1"), activity.calls);
	}

	@Test
	public void uploadSavedata() throws Exception
	{
		// Without a connection, the upload fails synchronously with status 3. When connected but
		// with no save data set, it fails with status 2. Both cases record write false, then
		// finish.
		GameServicesClientHelper.uploadSavedata("slot-upload", "no connection");
		assertEquals(3, GameServicesClientHelper.getDownloadStatus());
		assertEquals(List.of("write false", "finish"), activity.calls);

		connect();
		GameServicesClientHelper.uploadSavedata("slot-upload", "no data");
		assertEquals(2, GameServicesClientHelper.getDownloadStatus());
		assertEquals(List.of("write false", "finish"), activity.calls);

		activity.calls.clear();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		GameServicesClientHelper.setSaveData(new byte[] { 1, 2, 3 });
		GameServicesClientHelper.setCoverImageData(png.toByteArray());
		GameServicesClientHelper.uploadSavedata("slot-upload", "Lv 12");
		idle();
		assertEquals(1, GameServicesClientHelper.getDownloadStatus());
		assertTrue(GameServicesClientHelper.isCloseSaveUI());
		assertEquals(List.of("write true", "finish"), activity.calls);
		Snapshot stored = stored("slot-upload");
		assertArrayEquals(new byte[] { 1, 2, 3 }, stored.getSnapshotContents().readFully());
		assertEquals("Lv 12", stored.getMetadata().getDescription());
		assertNotNull(stored.getMetadata().getCoverImage());

		// A save over the service's size limit fails its commit, and that failure is reported.
		activity.calls.clear();
		GameServicesClientHelper.setSaveData(new byte[SnapshotsClient.MAX_DATA_SIZE + 1]);
		GameServicesClientHelper.uploadSavedata("slot-upload", "too large");
		idle();
		assertEquals(2, GameServicesClientHelper.getDownloadStatus());
		assertEquals(List.of("write false", "finish"), activity.calls);
		// The failed commit leaves the earlier bytes {1, 2, 3} in place.
		assertArrayEquals(new byte[] { 1, 2, 3 }, stored("slot-upload").getSnapshotContents().readFully());
	}

	/** Two commits from another device, the second of a snapshot opened before the first landed. */
	private void conflict(String name) throws Exception
	{
		// Both snapshots are opened at the same revision, which is 0 for a new name. Committing
		// late moves the slot to revision 1, so the early commit, opened at 0, is kept as the
		// conflicting version, and the next open reports a conflict.
		SnapshotsClient otherDevice = PlayGames.getSnapshotsClient(activity);
		Snapshot early = otherDevice.open(name, true, 3).getResult().getData();
		Snapshot late = otherDevice.open(name, true, 3).getResult().getData();
		late.getSnapshotContents().writeBytes(new byte[] { 9 });
		otherDevice.commitAndClose(late, new SnapshotMetadataChange.Builder().build());
		early.getSnapshotContents().writeBytes(new byte[] { 8 });
		otherDevice.commitAndClose(early, new SnapshotMetadataChange.Builder().build());
	}

	@Test
	public void uploadSavedataResolvesAConflict() throws Exception
	{
		conflict("slot-conflict");
		connect();
		GameServicesClientHelper.setSaveData(new byte[] { 4, 5 });
		// stored below can only return data once no conflict remains, so getting {4, 5} shows that
		// the helper resolved the conflict and wrote the new bytes.
		GameServicesClientHelper.uploadSavedata("slot-conflict", "resolved");
		idle();
		assertEquals(List.of("write true", "finish"), activity.calls);
		assertEquals(1, GameServicesClientHelper.getDownloadStatus());
		assertArrayEquals(new byte[] { 4, 5 }, stored("slot-conflict").getSnapshotContents().readFully());
	}

	@Test
	public void downloadSavedata() throws Exception
	{
		connect();
		GameServicesClientHelper.setSaveData(new byte[] { 7, 7 });
		GameServicesClientHelper.uploadSavedata("slot-download", "Lv 3");
		idle();
		activity.calls.clear();

		GameServicesClientHelper.downloadSavedata("slot-download");
		idle();
		// The downloaded bytes land both in the helper's save data and in the native read
		// callback, together with the description from the upload.
		assertArrayEquals(new byte[] { 7, 7 }, GameServicesClientHelper.getSaveData());
		assertArrayEquals(new byte[] { 7, 7 }, activity.readData);
		assertEquals(List.of("read true Lv 3", "finish"), activity.calls);
		assertEquals(1, GameServicesClientHelper.getDownloadStatus());
		assertTrue(GameServicesClientHelper.isCloseSaveUI());

		activity.calls.clear();
		GameServicesClientHelper.downloadSavedata("never-saved");
		idle();
		// The empty text after false is an empty description. The missing slot also leaves
		// isLoadSaveData false, while the save UI still counts as closed.
		assertEquals(List.of("read false ", "finish"), activity.calls);
		assertEquals(2, GameServicesClientHelper.getDownloadStatus());
		assertFalse(GameServicesClientHelper.isLoadSaveData());
		assertTrue(GameServicesClientHelper.isCloseSaveUI());

		conflict("slot-download-conflict");
		activity.calls.clear();
		// Unlike upload, download does not resolve a conflict: it reports failure with status 2.
		GameServicesClientHelper.downloadSavedata("slot-download-conflict");
		idle();
		assertEquals(List.of("read false ", "finish"), activity.calls);
		assertEquals(2, GameServicesClientHelper.getDownloadStatus());
	}

	@Test
	public void savedGamesUI()
	{
		GameServicesClientHelper.showSavedGamesUI("Saves");
		assertEquals(3, GameServicesClientHelper.getDownloadStatus());
		assertEquals(List.of("saveUI false 0 0"), activity.calls);

		connect();
		GameServicesClientHelper.showSavedGamesUI("Saves");
		idle();
		assertEquals(5, GameServicesClientHelper.getDownloadStatus());
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// 9009 is the request code that AppActivity routes to the saved-games callback; any other
		// code would reach no native call.
		assertEquals(9009, started.requestCode);
		assertEquals("Saves", started.intent.getStringExtra(SnapshotsClient.EXTRA_TITLE));

		// A cancelled screen still reports true, with result code 0.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("saveUI true 9009 0"), activity.calls);
	}
}
