/*
 * Stand-in for Firestore (firebase-firestore, not served by any registry here, its server out of
 * reach): one document's change.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentChange
{
	public enum Type
	{
		ADDED,
		MODIFIED,
		REMOVED
	}

	private final Type mType;
	private final QueryDocumentSnapshot mDocument;

	DocumentChange(Type type, Map<String, Object> data)
	{
		mType = type;
		mDocument = new QueryDocumentSnapshot(data);
	}

	public Type getType()
	{
		return mType;
	}

	public QueryDocumentSnapshot getDocument()
	{
		return mDocument;
	}
}
