/*
 * Stand-in for the Play Games v2 API (not served by any registry here): the bytes of an open
 * saved game; once it is committed and closed they can no longer be read or written.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents
{
	private byte[] mData;
	private boolean mClosed = false;

	public SnapshotContents(byte[] data)
	{
		mData = data;
	}

	public boolean writeBytes(byte[] content)
	{
		if (mClosed)
		{
			return false;
		}
		mData = content.clone();
		return true;
	}

	public byte[] readFully() throws IOException
	{
		if (mClosed)
		{
			throw new IOException("The snapshot has been committed and closed");
		}
		return mData.clone();
	}

	public void close()
	{
		mClosed = true;
	}
}
