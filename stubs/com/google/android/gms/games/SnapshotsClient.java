/*
 * Stand-in for the Play Games v2 API (not served by any registry here): keeps the saved games in
 * memory. A commit of a snapshot that was opened before another commit of the same name landed
 * (as from another device) keeps both, and the next open of that name reports the conflict until
 * resolveConflict keeps one of them. A commit of more than MAX_DATA_SIZE bytes fails, as the
 * service's does.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class SnapshotsClient
{
	public static final String ACTION_SELECT_SNAPSHOT = "com.google.android.gms.games.SELECT_SNAPSHOT";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_ALLOW_ADD_BUTTON = "allow_add_button";
	public static final String EXTRA_ALLOW_DELETE = "allow_delete";
	public static final String EXTRA_MAX_SNAPSHOTS = "max_snapshots";

	/** A saved game as the server keeps it; its snapshots are never handed out themselves. */
	private static final class Saved
	{
		Snapshot current;
		Snapshot conflicting;
		String conflictId;
		int revision;
	}

	/** The most data one saved game holds: 3 MiB. */
	public static final int MAX_DATA_SIZE = 3 * 1024 * 1024;

	private static final Map<String, Saved> sSaved = new HashMap<>();
	/** The revision of its saved game that each handed-out snapshot was opened at. */
	private static final Map<Snapshot, Integer> sOpenedAt = new WeakHashMap<>();
	private static long sLastModified = 0;

	/**
	 * conflictPolicy is ignored here, so a conflict is reported whatever policy is passed, whereas
	 * the real client hands conflicts back only under the manual policy and resolves them itself
	 * under the others.
	 */
	public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy)
	{
		synchronized (sSaved)
		{
			Saved saved = sSaved.get(name);
			if (saved == null)
			{
				if (!createIfNotFound)
				{
					return Tasks.forException(new IOException("No saved game named " + name));
				}
				saved = new Saved();
				saved.current = new Snapshot(new SnapshotMetadata(name, "", null, 0),
						new SnapshotContents(new byte[0]));
				sSaved.put(name, saved);
			}
			if (saved.conflictId != null)
			{
				return Tasks.forResult(new DataOrConflict<>(null, new SnapshotConflict(saved.conflictId,
						handOut(saved.current, saved.revision), handOut(saved.conflicting, saved.revision))));
			}
			return Tasks.forResult(new DataOrConflict<>(handOut(saved.current, saved.revision), null));
		}
	}

	/**
	 * Every task here is already complete when returned, unlike the real client's, which finish
	 * only when the service answers.
	 */
	public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange)
	{
		synchronized (sSaved)
		{
			Integer openedAt = sOpenedAt.remove(snapshot);
			if (openedAt == null)
			{
				return Tasks.forException(new IllegalStateException("The snapshot is not open"));
			}
			byte[] data = read(snapshot);
			if (data.length > MAX_DATA_SIZE)
			{
				return Tasks.forException(new IllegalArgumentException("The data is over " + MAX_DATA_SIZE + " bytes"));
			}
			SnapshotMetadata old = snapshot.getMetadata();
			String description = metadataChange.getDescription() != null
					? metadataChange.getDescription() : old.getDescription();
			Bitmap coverImage = metadataChange.getCoverImage() != null
					? metadataChange.getCoverImage() : old.getCoverImage();
			sLastModified = Math.max(System.currentTimeMillis(), sLastModified + 1);
			SnapshotMetadata metadata = new SnapshotMetadata(old.getUniqueName(), description,
					coverImage, sLastModified);
			Snapshot committed = new Snapshot(metadata, new SnapshotContents(data));
			snapshot.getSnapshotContents().close();

			Saved saved = sSaved.get(old.getUniqueName());
			if (openedAt == saved.revision)
			{
				saved.current = committed;
				saved.revision++;
			}
			else
			{
				saved.conflicting = committed;
				saved.conflictId = UUID.randomUUID().toString();
			}
			return Tasks.forResult(metadata);
		}
	}

	public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot)
	{
		synchronized (sSaved)
		{
			for (Saved saved : sSaved.values())
			{
				if (conflictId.equals(saved.conflictId))
				{
					sOpenedAt.remove(snapshot);
					saved.current = new Snapshot(snapshot.getMetadata(), new SnapshotContents(read(snapshot)));
					saved.conflicting = null;
					saved.conflictId = null;
					saved.revision++;
					return Tasks.forResult(new DataOrConflict<>(handOut(saved.current, saved.revision), null));
				}
			}
			return Tasks.forException(new IllegalArgumentException("No conflict " + conflictId));
		}
	}

	public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete,
			int maxSnapshots)
	{
		return Tasks.forResult(new Intent(ACTION_SELECT_SNAPSHOT)
				.putExtra(EXTRA_TITLE, title)
				.putExtra(EXTRA_ALLOW_ADD_BUTTON, allowAddButton)
				.putExtra(EXTRA_ALLOW_DELETE, allowDelete)
				.putExtra(EXTRA_MAX_SNAPSHOTS, maxSnapshots));
	}

	/** An open copy of a kept snapshot, remembered as opened at that revision. */
	private static Snapshot handOut(Snapshot kept, int revision)
	{
		Snapshot open = new Snapshot(kept.getMetadata(), new SnapshotContents(read(kept)));
		sOpenedAt.put(open, revision);
		return open;
	}

	private static byte[] read(Snapshot snapshot)
	{
		try
		{
			return snapshot.getSnapshotContents().readFully();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static class DataOrConflict<T>
	{
		private final T mData;
		private final SnapshotConflict mConflict;

		DataOrConflict(T data, SnapshotConflict conflict)
		{
			mData = data;
			mConflict = conflict;
		}

		public boolean isConflict()
		{
			return mConflict != null;
		}

		public T getData()
		{
			return mData;
		}

		public SnapshotConflict getConflict()
		{
			return mConflict;
		}
	}

	public static class SnapshotConflict
	{
		private final String mConflictId;
		private final Snapshot mSnapshot;
		private final Snapshot mConflictingSnapshot;

		SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot)
		{
			mConflictId = conflictId;
			mSnapshot = snapshot;
			mConflictingSnapshot = conflictingSnapshot;
		}

		public String getConflictId()
		{
			return mConflictId;
		}

		public Snapshot getSnapshot()
		{
			return mSnapshot;
		}

		public Snapshot getConflictingSnapshot()
		{
			return mConflictingSnapshot;
		}
	}
}
