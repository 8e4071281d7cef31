/*
 * Stand-in for the Play Games v2 API (not served by any registry here): what is kept beside a
 * saved game's bytes.
 */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadata
{
	private final String mUniqueName;
	private final String mDescription;
	private final Bitmap mCoverImage;
	private final long mLastModifiedTimestamp;

	public SnapshotMetadata(String uniqueName, String description, Bitmap coverImage,
			long lastModifiedTimestamp)
	{
		mUniqueName = uniqueName;
		mDescription = description;
		mCoverImage = coverImage;
		mLastModifiedTimestamp = lastModifiedTimestamp;
	}

	public String getUniqueName()
	{
		return mUniqueName;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public Bitmap getCoverImage()
	{
		return mCoverImage;
	}

	public long getLastModifiedTimestamp()
	{
		return mLastModifiedTimestamp;
	}
}
