/*
 * Stand-in for Firestore (firebase-firestore, not served by any registry here, its server out of
 * reach): one document; set() is how the server and the other players write.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference
{
	private final FirebaseFirestore mFirestore;
	private final String mCollectionPath;
	private final String mId;

	DocumentReference(FirebaseFirestore firestore, String collectionPath, String id)
	{
		mFirestore = firestore;
		mCollectionPath = collectionPath;
		mId = id;
	}

	public Task<Void> set(Map<String, Object> data)
	{
		mFirestore.write(mCollectionPath, mId, new HashMap<>(data));
		return Tasks.forResult(null);
	}
}
