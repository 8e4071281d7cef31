/*
 * Stand-in for the Play Games v2 API (not served by any registry here): one saved game, its
 * metadata and its contents.
 */
package com.google.android.gms.games.snapshot;

public class Snapshot
{
	private final SnapshotMetadata mMetadata;
	private final SnapshotContents mContents;

	public Snapshot(SnapshotMetadata metadata, SnapshotContents contents)
	{
		mMetadata = metadata;
		mContents = contents;
	}

	public SnapshotMetadata getMetadata()
	{
		return mMetadata;
	}

	public SnapshotContents getSnapshotContents()
	{
		return mContents;
	}
}
