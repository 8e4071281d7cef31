/*
 * Launches the real AppActivity under Robolectric to check the application class, the billing
 * accessor's answers in the test environment, and clipboard copies from the main thread and from a
 * thread that has no Looper.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import billing.BillingAccessor;
import clipboard.Clipboard;

import com.valvirio.DQMIruruka.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
	private ActivityController<AppActivity> controller;

	@Before
	public void launch()
	{
		controller = Robolectric.buildActivity(AppActivity.class).setup();
	}

	@After
	public void finish()
	{
		// Walking to destroy runs BillingAccessor.destroyInstance before the next test's onCreate
		// creates billing again.
		controller.pause().stop().destroy();
	}

	@Test
	public void appStarts()
	{
		assertTrue(controller.get().getApplication() instanceof MyApplication);
		assertFalse(BillingAccessor.isErrorImplement());
	}

	@Test
	public void billingAnswersUnpaid()
	{
		// The query and the purchase flow report as finished at once, yet queryPurchases gives
		// false and nothing counts as bought.
		BillingAccessor.querySkuDetails();
		assertTrue(BillingAccessor.isQuerySkuDetailsSync());
		assertTrue(BillingAccessor.initiatePurchaseFlow("sku"));
		assertTrue(BillingAccessor.isPurchaseUpdateSync());
		assertFalse(BillingAccessor.isPurchaseCancel());
		assertFalse(BillingAccessor.queryPurchases());
		assertFalse(BillingAccessor.isPurchased("sku"));
	}

	@Test
	public void clipboardCopiesFromMainAndLooperlessThreads() throws Exception
	{
		ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
		Clipboard.copy("text");
		assertEquals("text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// A bare Thread has no Looper, and the check follows join without idling the main looper,
		// so the copy must land before the thread ends.
		Thread thread = new Thread(() -> Clipboard.copy("from a thread"));
		thread.start();
		thread.join();
		assertEquals("from a thread", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
