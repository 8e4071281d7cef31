/*
 * Stand-in for Firestore (firebase-firestore, not served by any registry here, its server out of
 * reach): a query over one collection, narrowed by equality filters.
 */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query
{
	final FirebaseFirestore mFirestore;
	final String mPath;
	private final Map<String, Object> mFilters;

	Query(FirebaseFirestore firestore, String path, Map<String, Object> filters)
	{
		mFirestore = firestore;
		mPath = path;
		mFilters = filters;
	}

	public Query whereEqualTo(String field, Object value)
	{
		Map<String, Object> filters = new HashMap<>(mFilters);
		filters.put(field, value);
		return new Query(mFirestore, mPath, filters);
	}

	boolean matches(Map<String, Object> data)
	{
		for (Map.Entry<String, Object> filter : mFilters.entrySet())
		{
			if (!Objects.equals(data.get(filter.getKey()), filter.getValue()))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * The listener first hears every matching document as ADDED, then each later matching write.
	 */
	public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener)
	{
		Listening listening = new Listening(this, listener);
		listening.deliver(mFirestore.listen(listening));
		return listening;
	}

	static final class Listening implements ListenerRegistration
	{
		final Query query;
		private final EventListener<QuerySnapshot> mListener;
		private volatile boolean mRemoved = false;

		Listening(Query query, EventListener<QuerySnapshot> listener)
		{
			this.query = query;
			mListener = listener;
		}

		void deliver(List<DocumentChange> changes)
		{
			if (!mRemoved)
			{
				mListener.onEvent(new QuerySnapshot(changes), null);
			}
		}

		@Override
		public void remove()
		{
			mRemoved = true;
			query.mFirestore.unlisten(this);
		}
	}
}
