/*
 * Stand-in for Firestore (firebase-firestore, not served by any registry here, its server out of
 * reach): a document as a query sees it.
 */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class QueryDocumentSnapshot
{
	private final Map<String, Object> mData;

	QueryDocumentSnapshot(Map<String, Object> data)
	{
		mData = data;
	}

	public Map<String, Object> getData()
	{
		return new HashMap<>(mData);
	}
}
