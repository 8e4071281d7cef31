/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity, which is not part of this project: an
 * Activity that makes itself the context that getContext() hands to the Java side.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity
{
	private static Context sContext = null;

	public static Context getContext()
	{
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sContext = this;
	}
}
