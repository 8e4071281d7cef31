/*
 * Bridges Android to the native game: billing follows create, resume and destroy, the
 * game-services helper starts once on create, and the results of the achievements and saved-games
 * screens reach the native callbacks by request code, while other results go to the base class.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import billing.BillingAccessor;
import googleplay.game.client.helper.GamesClientHelper;
import googleplay.services.game.helper.GameServicesClientHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The start of the app. The native methods are implemented by the C++ game.
 */
public class AppActivity extends Cocos2dxActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		BillingAccessor.createInstance(this);
		GameServicesClientHelper.init(this, null);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		BillingAccessor.resumeInstance();
	}

	@Override
	protected void onDestroy()
	{
		// Billing is torn down before super.onDestroy, the reverse of onCreate, where it is
		// created after the base class.
		BillingAccessor.destroyInstance();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Either screen's result is passed on as a success whatever resultCode is, and the code
		// itself goes to the game, so a cancelled saved-games screen arrives as true with result
		// code 0.
		if (requestCode == GamesClientHelper.REQUEST_ACHIEVEMENTS)
		{
			nativeOnOpenAchievement(true, requestCode, resultCode);
		}
		else if (requestCode == GameServicesClientHelper.RC_SAVED_GAMES)
		{
			nativeOnShowCloudSaveUI(true, requestCode, resultCode);
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public native void nativeOnSignIn(boolean isSuccess);

	public native void nativeOnWriteCloudSaveData(boolean isSuccess);

	public native void nativeOnReadCloudSaveData(boolean isSuccess, byte[] data, String description);

	public native void nativeOnShowCloudSaveUI(boolean isSuccess, int requestCode, int resultCode);

	public native void nativeOnOpenAchievement(boolean isSuccess, int requestCode, int resultCode);

	public native void nativeOnFinishCommon();
}
