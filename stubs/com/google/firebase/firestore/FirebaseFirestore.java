/*
 * Stand-in for Firestore (firebase-firestore, not served by any registry here, its server out of
 * reach): collections of documents kept in memory in one instance; a listener hears each write to
 * a document that matches its query.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore
{
	private static FirebaseFirestore sInstance;

	/** Each collection's documents by id, in the order they were first written. */
	private final Map<String, Map<String, Map<String, Object>>> mCollections = new HashMap<>();
	private final List<Query.Listening> mListenings = new ArrayList<>();

	private FirebaseFirestore()
	{
	}

	public static synchronized FirebaseFirestore getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new FirebaseFirestore();
		}
		return sInstance;
	}

	/** Everything stays in memory, whatever the settings say. */
	public void setFirestoreSettings(FirebaseFirestoreSettings settings)
	{
	}

	public CollectionReference collection(String collectionPath)
	{
		return new CollectionReference(this, collectionPath);
	}

	synchronized List<DocumentChange> listen(Query.Listening listening)
	{
		mListenings.add(listening);
		List<DocumentChange> changes = new ArrayList<>();
		Map<String, Map<String, Object>> documents = mCollections.get(listening.query.mPath);
		if (documents != null)
		{
			for (Map<String, Object> data : documents.values())
			{
				if (listening.query.matches(data))
				{
					changes.add(new DocumentChange(DocumentChange.Type.ADDED, data));
				}
			}
		}
		return changes;
	}

	synchronized void unlisten(Query.Listening listening)
	{
		mListenings.remove(listening);
	}

	void write(String path, String id, Map<String, Object> data)
	{
		List<Query.Listening> hearing = new ArrayList<>();
		DocumentChange.Type type;
		synchronized (this)
		{
			Map<String, Map<String, Object>> documents = mCollections.get(path);
			if (documents == null)
			{
				documents = new LinkedHashMap<>();
				mCollections.put(path, documents);
			}
			type = documents.put(id, data) == null ? DocumentChange.Type.ADDED : DocumentChange.Type.MODIFIED;
			for (Query.Listening listening : mListenings)
			{
				if (listening.query.mPath.equals(path) && listening.query.matches(data))
				{
					hearing.add(listening);
				}
			}
		}
		for (Query.Listening listening : hearing)
		{
			listening.deliver(List.of(new DocumentChange(type, data)));
		}
	}
}
