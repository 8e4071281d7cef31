/*
 * Stand-in for Firestore (firebase-firestore, not served by any registry here, its server out of
 * reach): the changes one event carries.
 */
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot
{
	private final List<DocumentChange> mChanges;

	QuerySnapshot(List<DocumentChange> changes)
	{
		mChanges = changes;
	}

	public List<DocumentChange> getDocumentChanges()
	{
		return mChanges;
	}
}
