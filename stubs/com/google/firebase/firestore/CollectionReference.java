/*
 * Stand-in for Firestore (firebase-firestore, not served by any registry here, its server out of
 * reach): a collection, a query with no filter, whose documents are written by id.
 */
package com.google.firebase.firestore;

import java.util.HashMap;

public class CollectionReference extends Query
{
	CollectionReference(FirebaseFirestore firestore, String path)
	{
		super(firestore, path, new HashMap<>());
	}

	public DocumentReference document(String documentPath)
	{
		return new DocumentReference(mFirestore, mPath, documentPath);
	}
}
