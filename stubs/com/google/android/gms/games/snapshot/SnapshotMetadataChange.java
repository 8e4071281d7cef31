/*
 * Stand-in for the Play Games v2 API (not served by any registry here): the metadata that a
 * commit changes; a value left unset keeps the saved one.
 */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange
{
	private final String mDescription;
	private final Bitmap mCoverImage;

	private SnapshotMetadataChange(String description, Bitmap coverImage)
	{
		mDescription = description;
		mCoverImage = coverImage;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public Bitmap getCoverImage()
	{
		return mCoverImage;
	}

	public static final class Builder
	{
		private String mDescription;
		private Bitmap mCoverImage;

		public Builder setDescription(String description)
		{
			mDescription = description;
			return this;
		}

		public Builder setCoverImage(Bitmap coverImage)
		{
			mCoverImage = coverImage;
			return this;
		}

		public SnapshotMetadataChange build()
		{
			return new SnapshotMetadataChange(mDescription, mCoverImage);
		}
	}
}
