/*
 * Connects a cocos2d-x activity to Google Play Games sign-in, achievements and saved-game
 * snapshots through one eagerly created static instance. init stores the activity and sign-in
 * client, and connect then tries silent sign-in, falling back to interactive sign-in. On success
 * postSignIn builds the achievement and snapshot clients, so those calls need a finished
 * connection first. Each achievement and save entry point checks isConnected, then works through
 * those clients. Results reach native code through AppActivity callbacks, and through polled
 * static state: mDownloadStatus, mIsCloseUi and mLoadGameData.
 */
package googleplay.services.game.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import googleplay.game.client.helper.GamesClientHelper;

import org.cocos2dx.cpp.AppActivity;

public class GameServicesClientHelper implements GamesClientHelper
{
	/**
	 * Set by init. The achievements and snapshots clients below stay null until postSignIn runs
	 * after a successful sign-in.
	 */
	protected GamesSignInClient	   mGameSignInClient		 = null;
	protected SnapshotsClient	   mSnapshotsClient;
	protected AchievementsClient 	mAchievementsClient;
	/**
	 * Must be an AppActivity, because every native callback at the end of the class casts it.
	 */
	protected Activity		       mActivity;
	
	/**
	 * Request code for the saved-games picker launched by showSavedGamesUI.
	 */
	public static final int        RC_SAVED_GAMES		 = 9009;
	/**
	 * Picker options: list at most one snapshot, offer no "create new" entry, and allow deletion.
	 */
	private static final int       maxNumberOfSavedGamesToShow       = 1;
	private static final boolean   allowCreate			 = false;
	private static final boolean   allowDelete			 = true;
	/**
	 * isConnectEnd turns true when an attempt finishes, whether or not it succeeded.
	 * isTryConnecting stops connect from starting a second attempt. isAuthenticated holds the
	 * outcome.
	 */
	private boolean				   isConnectEnd			 = false;
	private boolean				   isTryConnecting 	 = false;
	private boolean				   isAuthenticated 	 = false;
	/**
	 * 0 untouched, 1 when openAchievementUI launches the screen, 2 when it bails out for lack of a
	 * connection.
	 */
	private int 				   mAchivementUIStatus	 = 0;
	private static final int DOWNLOAD_STATUS_NONE = 0;
	private static final int DOWNLOAD_STATUS_SUCCESS = 1;
	private static final int DOWNLOAD_STATUS_ERROR = 2;
	private static final int DOWNLOAD_STATUS_CONNECT_FAILED = 3;
	private static final int DOWNLOAD_STATUS_CONNECTING = 5;
	/**
	 * Last downloaded bytes. They are cleared when a picker or download starts, so isLoadSaveData
	 * reflects only the current attempt.
	 */
	private static byte[]		   mLoadGameData		= null;
	/**
	 * Bytes queued by setSaveData for the next upload, cleared only after a commit succeeds.
	 */
	private static byte[]		   mSaveGameData		= null;
	private static byte[]		   mCoverImageData		= null;
    private static String          mDescription         = null;
	/**
	 * Turns true when a picker, upload or download flow ends, for callers polling isCloseSaveUI.
	 */
	private static boolean		   mIsCloseUi			= false;
	private static int			   mDownloadStatus		= DOWNLOAD_STATUS_NONE;
	private static final boolean   testSignIn        = false;
	private static final GameServicesClientHelper smGameServicesClientHelper =
			new GameServicesClientHelper();

	/**
	 * Conflicts are resolved at retryCount 0 through 10, so up to eleven resolveConflict calls
	 * run. The result of the last one throws instead of being processed.
	 */
	private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 10;

	private static String SavedGamesTag = "saved games";
	
	private static final GameServicesClientHelper getInstance()
	{
	   return smGameServicesClientHelper;
	}
	
	public static void init(Activity activity, GamesClientHelperListener listener)
	{
		// Because the fields live on the shared instance, a second init replaces the activity and
		// sign-in client for all later calls.
		getInstance().mActivity = activity;
	    getInstance().isConnectEnd = false;

		getInstance().mGameSignInClient = PlayGames.getGamesSignInClient(activity);
		Log.d("GameServicesClientHelp", "init GameSignInClient");
		PlayGamesSdk.initialize(activity);
	}
	
	/**
	 * Synchronized only around the flag checks. The sign-in tasks finish later on their own
	 * callbacks, and those reset isTryConnecting.
	 */
	public static synchronized void connect()
	{
		Log.d("GameServicesClientHelp", "call connect");
		if (isConnected())
		{
			Log.d("GameServicesClientHelp",  "isConnected");
			return;
		}
		if (isTryConnecting())
		{
			Log.d("GameServicesClientHelp",  "isTryConnecting");
			return;
		}
		Log.d("GameServicesClientHelp", "connect start");
		// Set before signInSilently so overlapping connect calls return early until a callback
		// clears it.
		getInstance().isTryConnecting = true;
		getInstance().isConnectEnd = false;
		getInstance().isAuthenticated = false;
		signInSilently();
	}

	/**
	 * Whatever the outcome, ends the attempt and reports it to native code. It counts as
	 * authenticated only when the task succeeded and the result says so.
	 */
	private static void interactiveSignIn() {
		getInstance().mGameSignInClient.signIn()
				.addOnCompleteListener(
						task -> {
							getInstance().isConnectEnd = true;
							getInstance().isTryConnecting = false;

							boolean isAuthenticated =
									(task.isSuccessful()
											&& task.getResult().isAuthenticated());
							getInstance().isAuthenticated = isAuthenticated;
							if (isAuthenticated) {
								postSignIn();
							}

							// Note that just because isSuccessful() returns true does
							// NOT mean isAuthenticated() returns true.
							else {
								Log.d("GameServicesClientHelp", "isSuccessful:"+task.isSuccessful() +"  isAuthenticated:"+(task.isSuccessful() && task.getResult().isAuthenticated()));
							}
							 onSignIn(isAuthenticated);
							Log.d("GameServicesClientHelp", "interactiveSignIn :"+isAuthenticated);

						});
	}

	/**
	 * Asks whether a session already exists. If not, it leaves the attempt flags untouched and
	 * hands off to interactiveSignIn, which clears them. A direct call bypasses connect and does
	 * not set isTryConnecting.
	 */
	public static void signInSilently() {

		getInstance().mGameSignInClient
				.isAuthenticated()
				.addOnCompleteListener(
						task -> {
							boolean isAuthenticated =
									(task.isSuccessful() && task.getResult().isAuthenticated());
							if (isAuthenticated)
							{
								getInstance().isConnectEnd = true;
								getInstance().isTryConnecting = false;

								getInstance().isAuthenticated = isAuthenticated;
								postSignIn();
								onSignIn(isAuthenticated);
							} else {
								// Not signed in yet, fall back to interactive sign-in.
								interactiveSignIn();
							}
							Log.d("GameServicesClientHelp", "nativeOnSignIn :"+isAuthenticated);
						});
	}

	/**
	 * Builds the clients every achievement and snapshot call relies on, so it must run before
	 * isConnected can report true.
	 */
	private static void postSignIn() {
		getInstance().mAchievementsClient = PlayGames.getAchievementsClient(getInstance().mActivity);
		getInstance().mSnapshotsClient = PlayGames.getSnapshotsClient(getInstance().mActivity);

	}
	
	public static boolean isConnected()
	{
		// An attempt that ended without authentication counts as disconnected.
		return (isConnectEnd() && getInstance().isAuthenticated);
	}
	/**
	 * 성공 실패 상관 없이,
	 */
	public static boolean isConnectEnd()
	{
		return getInstance().isConnectEnd;
	}
	public static boolean isTryConnecting()
	{
		return getInstance().isTryConnecting;
	}

	public static void disconnect()
	{
	}
	
	/**
	 * Marks the attempt as ended and unauthenticated. A sign-in task still running will overwrite
	 * these flags when it completes.
	 */
	public static void cancelConnect()
	{
		Log.d("GameServiceClientHelper", "call cancelConnect");
		getInstance().isConnectEnd = true;
		getInstance().isTryConnecting = false;
		getInstance().isAuthenticated = false;

	}

	/**
	 * 어핵 UI 열기 관련
	 */
	public static int getAchivementUIStatus()
	{
		return getInstance().mAchivementUIStatus;
	}

	public static void setAchivementUIStatus(int status)
	{
		getInstance().mAchivementUIStatus = status;
	}

	public static void openAchievementUI()
	{
		// Reports failure at once, with status 2, rather than starting sign-in.
		if (isConnected() == false)
		{
			getInstance().mAchivementUIStatus = 2;
			Log.d("GameServicesClientHelp", "not connected GooglePlay in openAchievementUI");
			onOpenAchievement(false);
			return;
		}
		getInstance().mAchivementUIStatus = 1;
		Log.d("GameServicesClientHelp", "open achievement UI");
		getInstance().mAchievementsClient.getAchievementsIntent()
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						// Launched only if fetching the intent succeeds, and the status stays 1
						// either way.
						getInstance().mActivity.startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
					}
				});
	}

	public static void unlockAchievement(String achievementId)
	{
		// Without a connection the unlock is dropped with only a log line. Nothing is queued for
		// later.
		if (isConnected() == false)
		{
			Log.d("GameServicesClientHelp", "not connected GooglePlay in " +
					"unlockAchievement");
			return;
		}
		Log.d("GameServicesClientHelp:", "unlock achievement "+achievementId);
		// The returned task is ignored, so unlock failures go unreported.
		getInstance().mAchievementsClient.unlock(achievementId);
	}
	
	
	/*-----------------SAVE MODULE-------------------------*/
	public static void showSavedGamesUI(String title)
	{
		// Clears the previous flow's results before the connection check, so a failed call never
		// leaves stale data readable.
		mDownloadStatus = DOWNLOAD_STATUS_NONE;
		mIsCloseUi = false;
		mLoadGameData = null;
		mCoverImageData = null;

		if (isConnected() == false)
		{
			mDownloadStatus = DOWNLOAD_STATUS_CONNECT_FAILED;
			onShowCloudSaveUI(false);
			Log.d(SavedGamesTag, "not connected GooglePlay in showSavedGamesUI");
			return;
		}else{
			// 5 marks the picker as in progress. The success path below leaves it there.
			mDownloadStatus = DOWNLOAD_STATUS_CONNECTING;
		}

		Log.d(SavedGamesTag, "showSavedGamesUI");

		// Shows the picker titled with the caller's text and the option constants above. Only a
		// failure to obtain the intent ends the flow here.
		getInstance().mSnapshotsClient.getSelectSnapshotIntent(title, allowCreate, allowDelete,
				maxNumberOfSavedGamesToShow)
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						Log.d(SavedGamesTag, "startActivityForResult");
						getInstance().mActivity.startActivityForResult(intent, RC_SAVED_GAMES);
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						mDownloadStatus = DOWNLOAD_STATUS_ERROR;
						mIsCloseUi = true;
						onShowCloudSaveUI(false);
					}
				});
	}
	
	public static void setSaveData(byte[] bytes)
	{
		// Keeps the caller's array reference. uploadSavedata reports an error if this is still
		// null.
		getInstance().mSaveGameData = bytes;
	}

	/**
	 * Optional. When present and non-empty, it is decoded into the snapshot's cover image at
	 * commit.
	 */
	public static void setCoverImageData(byte[] bytes) { getInstance().mCoverImageData = bytes; }

	public static boolean isLoadSaveData()
	{
		// True only after a successful download, until the next picker or download clears it.
		return (getInstance().mLoadGameData != null);
	}
	
	public static byte[] getSaveData()
	{
		return getInstance().mLoadGameData;
	}
	
	public static boolean isCloseSaveUI()
	{
		return mIsCloseUi;
	}
	
	public static void setDownloadStatus(int status)
	{
		mDownloadStatus = status;
	}

	/**
	 * Besides the codes listed inside, 5 means a picker, upload or download is still running.
	 */
	public static int getDownloadStatus()
	{
		// 0 : 시작
		// 1 : success
		// 2 : 실패
		// 3 : connect 이전에 실패
		return mDownloadStatus;
	}

	/**
	 * Without a conflict, this writes mSaveGameData and reports success once the commit lands. With
	 * a conflict, it resolves in favor of the later last-modified timestamp and recurses on the
	 * outcome. A failure, a failed commit included, fails the returned task for the caller to report.
	 */
	public static Task<Snapshot> processSnapshotOpenResult
	(SnapshotsClient.DataOrConflict<Snapshot> result, final int retryCount)
	{
		if (!result.isConflict())
		{
			// There was no conflict, so return the result of the source.
			Log.d(SavedGamesTag, "Start uploadSavedata. retryCount ["+retryCount+"]");

			TaskCompletionSource<Snapshot> source = new TaskCompletionSource<>();
			Snapshot snapshot = result.getData();

			SnapshotContents contents = snapshot.getSnapshotContents();
			// Replaces the snapshot contents with the queued bytes. uploadSavedata has already
			// checked they are not null.
			contents.writeBytes(getInstance().mSaveGameData);

			// The description comes from the last uploadSavedata call, held in a static field.
			SnapshotMetadataChange.Builder metaBuilder = new SnapshotMetadataChange
														.Builder().setDescription(mDescription);

			if (mCoverImageData != null && mCoverImageData.length > 0) {
				// decodeByteArray returns null for bytes it cannot decode.
				metaBuilder.setCoverImage(BitmapFactory.decodeByteArray(mCoverImageData, 0, mCoverImageData.length));
			}

			SnapshotMetadataChange metadataChange = metaBuilder.build();

			// Success is reported once the commit has landed; a failed commit keeps the save data.
			return getInstance().mSnapshotsClient.commitAndClose(snapshot, metadataChange)
					.onSuccessTask(metadata -> {
						onWriteCloudSaveData(true);
						onFinishCommon();

						// Cleared after the commit so that a later upload without a fresh
						// setSaveData is reported as an error instead of resending old bytes.
						getInstance().mSaveGameData = null;
						getInstance().mCoverImageData = null;

						mDownloadStatus = DOWNLOAD_STATUS_SUCCESS;
						mIsCloseUi = true;

						// Wraps the committed snapshot as the result of the chain that
						// uploadSavedata listens to.
						source.setResult(snapshot);
						return source.getTask();
					});
		}

		// There was conflict.
		Log.d(SavedGamesTag, "Conflict! uploadSavedata. retryCount ["+retryCount+"]");
		Log.d(SavedGamesTag, "conflict save : retryCount ["+retryCount+"]");
		// There was a conflict.  Try resolving it by selecting the newest of the conflicting
		// snapshots.
		SnapshotsClient.SnapshotConflict conflict = result.getConflict();

		Snapshot snapshot = conflict.getSnapshot();
		Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

		// Resolve between conflicts by selecting the newest of the conflicting snapshots.
		Snapshot resolvedSnapshot = snapshot;
		// The older snapshot loses. For example, timestamps 1000 and 2000 select the conflicting
		// snapshot, while equal timestamps keep conflict.getSnapshot().
		if (snapshot.getMetadata().getLastModifiedTimestamp() <
				conflictSnapshot.getMetadata().getLastModifiedTimestamp())
		{
			resolvedSnapshot = conflictSnapshot;
		}

		// If resolveConflict fails, task.getResult() in the continuation throws, which fails the
		// returned task and routes it to uploadFailed.
		return getInstance().mSnapshotsClient.resolveConflict(conflict.getConflictId(), resolvedSnapshot)
				.continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
					@Override
					public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
							throws Exception {
						// Resolving the conflict may cause another conflict, so recurse and try
						// another
						// resolution.
						if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
							// Example: a conflict seen at retryCount 10 still triggers
							// resolveConflict, but its result throws here instead of being
							// processed.
							return processSnapshotOpenResult(task.getResult(), retryCount + 1);
						} else {
							throw new Exception("Could not resolve snapshot conflicts");
						}
					}
				});
	}

	public static void uploadSavedata(String name, String description){
		// Reset first, so pollers see the flow as open until one of the exits below sets it true.
		mIsCloseUi = false;

		if(isConnected() == false){
			mDownloadStatus = DOWNLOAD_STATUS_CONNECT_FAILED;
			onWriteCloudSaveData(false);
			onFinishCommon();
			mIsCloseUi = true;
			Log.d(SavedGamesTag, "not connected GooglePlay in uploadSavedata");
			return;
		}

		// Without queued bytes there is nothing to write. This exit also keeps contents.writeBytes
		// from receiving null.
		if(mSaveGameData== null){
			mDownloadStatus = DOWNLOAD_STATUS_ERROR;
			onWriteCloudSaveData(false);
			onFinishCommon();
			mIsCloseUi = true;
			Log.d(SavedGamesTag, "Savedata is null");
			return;
		}

		mDownloadStatus = DOWNLOAD_STATUS_CONNECTING;

        // Stored statically because processSnapshotOpenResult reads it while building the metadata
        // change.
        mDescription = description;

		Log.d(SavedGamesTag, "Start uploadSavedata.");

		// Shared by a failed open and by a failure of the conflict-and-commit chain, so every
		// asynchronous failure ends the same way.
		OnFailureListener uploadFailed = new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				String message = e.getMessage();
				Log.d(SavedGamesTag, "Error uploadSavedata. "+message);
				onWriteCloudSaveData(false);
				onFinishCommon();
				mDownloadStatus = DOWNLOAD_STATUS_ERROR;
				mIsCloseUi = true;
			}
		};

		// Creates the snapshot if it does not exist yet.
		getInstance().mSnapshotsClient.open(name, true, 3)
				.addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
					@Override
					public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict) {
						// Exceptions thrown synchronously are caught here; a later failure of the
						// returned task, as of a commit, goes to uploadFailed.
						try
						{
							processSnapshotOpenResult(dataOrConflict, 0).addOnFailureListener(uploadFailed);
						} catch (Exception e)
						{
							onWriteCloudSaveData(false);
							onFinishCommon();
							mDownloadStatus = DOWNLOAD_STATUS_ERROR;
							mIsCloseUi = true;
							Log.e(SavedGamesTag, "Exception uploadSavedata.", e);
						}
					}
				})
				.addOnFailureListener(uploadFailed);
	}

	public static void downloadSavedata(String name)
	{
		mIsCloseUi = false;
		// Reports a failed read with no data, then finishes and closes the flow straight away.
		if(isConnected() == false){
			mDownloadStatus = DOWNLOAD_STATUS_CONNECT_FAILED;
			onReadCloudSaveData();
			onFinishCommon();
			mIsCloseUi = true;
			Log.d(SavedGamesTag, "not connected GooglePlay in loadFromSnapshot");
			return;
		}

		mDownloadStatus = DOWNLOAD_STATUS_CONNECTING;
		// Cleared before opening, so isLoadSaveData stays false unless this read succeeds.
		getInstance().mLoadGameData = null;

		Log.d(SavedGamesTag, "Start downloadSavedata.");
		// Opens without creating, so a missing snapshot fails the task and reaches the failure
		// listener below.
		getInstance().mSnapshotsClient.open(name, false, 3)
				.addOnFailureListener(new OnFailureListener()
				{
					@Override
					public void onFailure(Exception e)
					{
						onReadCloudSaveData();

						mDownloadStatus = DOWNLOAD_STATUS_ERROR;
						Log.e(SavedGamesTag, "Error opening Savedata.", e);
					}
				})
				.continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>()
							  {
								  @Override
								  public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception
								  {
									  // This sits outside the try. When the open fails, getResult
									  // throws here, so the continuation fails without a second
									  // failure report, and the completion listener still runs.
									  Snapshot snapshot = task.getResult().getData();
									  String globalDescription = "";
									  try
									  {
										  // readFully can throw IOException, and a conflict leaves
										  // no data to read; the failure callback then runs and the
										  // continuation returns null.
										  getInstance().mLoadGameData = snapshot.getSnapshotContents().readFully();
										  globalDescription = snapshot.getMetadata().getDescription();
										  onReadCloudSaveData(getInstance().mLoadGameData,
												  globalDescription);

										  // Set only after the native callback has received the
										  // data and description.
										  mDownloadStatus = DOWNLOAD_STATUS_SUCCESS;
										  Log.d(SavedGamesTag, "Success downloadSavedata");
										  return getInstance().mLoadGameData;
									  } catch (Exception e)
									  {
										  onReadCloudSaveData();
										  mDownloadStatus = DOWNLOAD_STATUS_ERROR;
										  Log.e(SavedGamesTag, "Error downloadSavedata.", e);
									  }
									  return null;
								  }
							  }
				).addOnCompleteListener(new OnCompleteListener<byte[]>()
        {
            @Override
            public void onComplete(Task<byte[]> task)
            {
				Log.d(SavedGamesTag, "Complete downloadSavedata.");
				// Runs whether the read succeeded or failed, so every download that reaches open
				// ends with the flow closed and onFinishCommon called.
				mIsCloseUi = true;
                onFinishCommon();
            }
        });
	}

	
	
	/**
	 * This and the helpers below are the only path to native code. Each casts mActivity, so init
	 * must receive an AppActivity or these calls throw ClassCastException.
	 */
	private static void onSignIn(boolean isSuccess)
	{	
		   ((AppActivity)getInstance().mActivity).nativeOnSignIn(isSuccess);
	} 
	
	private static void onWriteCloudSaveData(boolean isSuccess)
	{
		((AppActivity)getInstance().mActivity).nativeOnWriteCloudSaveData(isSuccess);
	}
	
	/**
	 * Success form, passing the bytes and the snapshot description. The no-argument overload below
	 * reports failure with no data.
	 */
	private static void onReadCloudSaveData(byte[] data, String desc)
	{
		((AppActivity)getInstance().mActivity).nativeOnReadCloudSaveData(true, data, desc);
	}

	private static void onReadCloudSaveData()
	{
		((AppActivity)getInstance().mActivity).nativeOnReadCloudSaveData(false, null, "");
	}

	private static void onShowCloudSaveUI(boolean isSuccess)
	{
		((AppActivity)getInstance().mActivity).nativeOnShowCloudSaveUI(isSuccess, 0, 0);
	}
	
	private static void onOpenAchievement(boolean isSuccess)
	{
		((AppActivity)getInstance().mActivity).nativeOnOpenAchievement(isSuccess, 0, 0);
	}
	
	private static void onFinishCommon()
	{
		((AppActivity)getInstance().mActivity).nativeOnFinishCommon();
	}
}
