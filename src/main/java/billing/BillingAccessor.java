/*
 * Keeps in-app billing state in one static instance that every stateful static method reads or
 * writes, so createInstance must run before those calls, and destroyInstance makes them throw
 * NullPointerException. The purchase flow moves through boolean flags: initiatePurchaseFlow clears
 * the cancel flag and raises the purchase-update flag, queryPurchases raises that flag only when
 * it is down, and offPurchaseUpdateSync lowers it. The SKU and purchase lookups, the error queries
 * other than the implement error, and acknowledge and consume return fixed values without reading
 * their arguments. The debugSet methods store a debug purchase type that only isDebugPurchaseTest
 * reads.
 */
package billing;

import android.app.Activity;
import android.util.Log;

/**
 * InApp課金のユーティリティクラス
 */
public class BillingAccessor {

	private static final String		TAG					= "BillingAccessor";
	/**
	 * Shared by every static accessor; null until createInstance runs, and null again after
	 * destroyInstance.
	 */
	private static BillingAccessor	sInstance			= null;
	/**
	 * Holds an ImplementError id; isErrorImplement compares it with None's id, so ListZero (1)
	 * reports an error.
	 */
	private int						mLastImplementError	= ImplementError.None.id;

	/**
	 * Set by onPurchaseCancel, and cleared by offPurchaseCancel and at the start of every
	 * initiatePurchaseFlow.
	 */
	private boolean					mIsPurchaseCancel	= false;
	/**
	 * Raised by querySkuDetails and lowered by no method here, so after the first query every
	 * later querySkuDetails call only logs and returns.
	 */
	private boolean					mQuerySkuDetailsSync = false;

	/**
	 * Raised by initiatePurchaseFlow, onPurchaseUpdateSync and queryPurchases; only
	 * offPurchaseUpdateSync lowers it.
	 */
	private boolean					mPurchaseUpdateSync	= false;
	private boolean					mAcknowledgeSync	= false;
	private boolean					mConsumeSync		= false;

	/**
	 * Holds a DebugPurchaseType id and starts as Normal (0).
	 */
	private int						mDebugPurchaseType				= DebugPurchaseType.Normal.id;

	/**
	 * The activity argument is not stored.
	 */
	public	BillingAccessor(Activity activity)
	{

	}

	public static void createInstance(Activity activity) {
		// A second call while an instance exists keeps the existing instance and its flag values.
		if (sInstance == null) {
			sInstance = new BillingAccessor(activity);
		}
	}

	public static void destroyInstance() {
		if (sInstance != null) {
			// Until createInstance runs again, every accessor that dereferences sInstance throws
			// NullPointerException; the next instance starts with all flags cleared.
			sInstance = null;
		}
	}

	public static void resumeInstance() {

	}

	public static void clearErrorSystemCode() {

	}

	public static boolean isErrorImplement() {
		return (sInstance.mLastImplementError != ImplementError.None.id) ? true : false;
	}

	public static boolean isErrorInitialize() {
		return false;
	}

	public static boolean isErrorSystem() {
		return false;
	}

	public static int getErrorImplementCode() {
		return sInstance.mLastImplementError;
	}

	public static int	getErrorInitializeCode() {
		return 0;
	}

	public static int	getErrorSystemCode() {
		return 0;
	}


	public static void clearErrorImplementCode() {
		sInstance.mLastImplementError = ImplementError.None.id;
	}

	public static void setErrorSystemCode(int code) {

	}


	//------------------------------------------------------------------------------------

	public static int getSkuDetailsNum() {

		return 0;
	}

	public static boolean isQuerySkuDetailsSync() {
		return sInstance.mQuerySkuDetailsSync;
	}

	public static boolean isValidSkuDetails(int index) {
		return false;
	}

	public static boolean isValidSkuDetails(String skuId) {
		return false;
	}

	public static String getSkuId(int index) {

		return "";
	}

	public static String getSkuId(String skuId) {

		return "";
	}

	public static void clearSkuId() {

	}

	public static void putInAppSkuId(String skuId) {

	}

	public static void putSubscriptionSkuId(String skuId) {

	}

	public static String getSkuTitle(int index) {

		return "";
	}

	public static String getSkuTitle(String skuId) {

		return "";
	}

	public static String getSkuDescription(int index) {

		return "";
	}

	public static String getSkuDescription(String skuId) {

		return "";
	}

	public static String getSkuPrice(int index) {

		return "";
	}

	public static String getSkuPrice(String skuId) {

		return "";
	}


	public static boolean isSkuInApp(int index) {
		return false;
	}

	public static boolean isSkuInApp(String skuId) {
		return false;
	}

	public static boolean isSkuSubscription(int index) {
		return false;
	}

	public static boolean isSkuSubscription(String skuId) {
		return false;
	}

	/**
	 * 購入情報の更新の有効化
	 */
	public static boolean isPurchaseUpdateSync() {
		return sInstance.mPurchaseUpdateSync;
	}

	public static void onPurchaseUpdateSync() {
		sInstance.mPurchaseUpdateSync = true;
	}

	public static void offPurchaseUpdateSync() {
		sInstance.mPurchaseUpdateSync = false;
	}

	/**
	 * 利用可能アイテムの一覧を取得
	 */
	public static void querySkuDetails() {
		// Re-entry guard: while the flag is up, the call only logs and leaves the state unchanged.
		if (sInstance.mQuerySkuDetailsSync) {
			Log.d(TAG, "querySkuDetailsの稼働中です。");
			return;
		}
		sInstance.mQuerySkuDetailsSync = true;
		Log.d(TAG, "querySkuDetails()");
	}

	/**
	 * 購入フロー進行
	 */
	public static boolean isPurchaseCancel() {
		return sInstance.mIsPurchaseCancel;
	}

	public static void onPurchaseCancel() {
		sInstance.mIsPurchaseCancel = true;
	}

	public static void offPurchaseCancel() {
		sInstance.mIsPurchaseCancel = false;
	}

	/**
	 * skuId is not read and ret is always true, so every call resets the cancel flag and raises
	 * the update flag; for example, after onPurchaseCancel, isPurchaseCancel returns false again
	 * once this runs.
	 */
	public static boolean initiatePurchaseFlow(String skuId) {
		// trueの場合、非同期コールバック待ちとなります。異なる場合、引数が不正で処理を実行していないので、状態遷移しません。
		boolean ret = true;
		if (ret) {
			offPurchaseCancel();
			onPurchaseUpdateSync();
		}
		return ret;
	}

	/**
	 * 購入情報を取得
	 */
	public static int getPurchasedNum(){
		return 0;
	}


	public static String getPurchasedSkuId(String purchaseToken) {

		return "";
	}

	public static String getPurchasedSkuId(int index) {

		return "";
	}

	public static String getPurchasedToken(String purchaseToken) {

		return "";
	}

	public static String getPurchasedToken(int index) {

		return "";
	}

	public static long getPurchasedEpochTime(String purchaseToken) {

		return 0;
	}

	public static long getPurchasedEpochTime(int index) {

		return 0;
	}

	public static String getPurchasedDeveloperPayload(String purchaseToken) {

		return "";
	}

	public static String getPurchasedDeveloperPayload(int index) {

		return "";
	}

	public static boolean isAcknowledged(String purchaseToken) {

		return false;
	}

	public static boolean isAcknowledged(int index) {

		return false;
	}

	public static boolean isPurchased(String skuId) {

		return false;
	}

	public static boolean isPurchased(int index) {

		return false;
	}

	/**
	 * 購入を正常かどうか確認
	 */
	public static boolean acknowledgePurchase(String purchaseToken) {
		// trueの場合、非同期コールバック待ちとなります。異なる場合、引数が不正で処理を実行していないので、状態遷移しません。
		boolean ret = false;
		// ret is fixed at false, so every call lowers mAcknowledgeSync and reports that no
		// callback is pending.
		sInstance.mAcknowledgeSync = ret;
		return ret;
	}

	/**
	 * Reads the flag that acknowledgePurchase writes, which is false after any acknowledgePurchase
	 * call.
	 */
	public static boolean isApproveSync() {
		return sInstance.mAcknowledgeSync;
	}

	// Consume支払いを消費
	public static boolean initiateConsumeFlow(String purchaseToken) {
		// trueの場合、非同期コールバック待ちとなります。異なる場合、引数が不正で処理を実行していないので、状態遷移しません。
		boolean ret = false;
		// As with acknowledgePurchase, ret is always false, so the consume flag ends up down.
		sInstance.mConsumeSync = ret;
		return ret;
	}

	public static boolean isConsumeSync() {
		return sInstance.mConsumeSync;
	}


	public static boolean queryPurchases() {
		// Works as a test-and-set: with the flag down it raises it and returns true, and a second
		// call returns false until offPurchaseUpdateSync lowers the flag.
		if (!BillingAccessor.isPurchaseUpdateSync()) {
			BillingAccessor.onPurchaseUpdateSync();
			return true;
		}
		return false;
	}

	public static void debugSetPurchaseNormal() {
		sInstance.mDebugPurchaseType = DebugPurchaseType.Normal.id;
	}

	public static void debugSetPurchaseTest() {
		sInstance.mDebugPurchaseType = DebugPurchaseType.TestPurchased.id;
	}

	public static boolean isDebugPurchaseTest() {
		// Only TestPurchased counts; the ids stored by the cancel and item-unavailable setters
		// also make this false.
		return (sInstance.mDebugPurchaseType == DebugPurchaseType.TestPurchased.id) ? true : false;
	}

	public static void debugSetPurchaseCancel() {
		sInstance.mDebugPurchaseType = DebugPurchaseType.TestCanceled.id;
	}

	public static void debugSetPurchaseItemUnavailable() {
		sInstance.mDebugPurchaseType = DebugPurchaseType.TestItemUnavailable.id;
	}

	/**
	 * Each id equals the constant's ordinal, and the class stores only the id, not the constant.
	 */
	private enum DebugPurchaseType
	{
		Normal(0),
		TestPurchased(1),
		TestCanceled(2),
		TestItemUnavailable(3);

		private int id;

		private DebugPurchaseType(int i)
		{
			this.id = i;
		}
	}

	/**
	 * None (0) means no error, and isErrorImplement treats any other id as an error.
	 */
	private enum ImplementError
	{
		None(0),
		ListZero(1);

		private int id;

		private ImplementError(int i)
		{
			this.id = i;
		}
	}
}
