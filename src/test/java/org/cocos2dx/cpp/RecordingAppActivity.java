/*
 * Each override appends one line of its name and arguments to calls, in call order, and tests
 * compare these lines as whole lists.
 */
package org.cocos2dx.cpp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the C++ game: records what its native callbacks would receive.
 */
public class RecordingAppActivity extends AppActivity
{
	/**
	 * Tests clear this list themselves; nothing here resets it.
	 */
	public final List<String> calls = new ArrayList<>();
	public byte[] readData;

	@Override
	public void nativeOnSignIn(boolean isSuccess)
	{
		calls.add("signIn " + isSuccess);
	}

	@Override
	public void nativeOnWriteCloudSaveData(boolean isSuccess)
	{
		calls.add("write " + isSuccess);
	}

	@Override
	public void nativeOnReadCloudSaveData(boolean isSuccess, byte[] data, String description)
	{
		// Only the last read's bytes are kept, and a null description is recorded as the text
		// null.
		readData = data;
		calls.add("read " + isSuccess + " " + description);
	}

	@Override
	public void nativeOnShowCloudSaveUI(boolean isSuccess, int requestCode, int resultCode)
	{
		calls.add("saveUI " + isSuccess + " " + requestCode + " " + resultCode);
	}

	@Override
	public void nativeOnOpenAchievement(boolean isSuccess, int requestCode, int resultCode)
	{
		calls.add("achievement " + isSuccess + " " + requestCode + " " + resultCode);
	}

	@Override
	public void nativeOnFinishCommon()
	{
		calls.add("finish");
	}
}
