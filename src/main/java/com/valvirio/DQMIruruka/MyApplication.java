/*
 * Declares the app's Application class; its onCreate override is empty.
 */
package com.valvirio.DQMIruruka;

import util001.notification.ErrApplication;

/**
 * 独自のApplicationクラスを作成
 */
public class MyApplication extends ErrApplication
{
	@Override
	public void onCreate()
	{
	}
}
