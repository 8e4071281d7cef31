/*
 * Stand-in for Firestore (firebase-firestore, not served by any registry here, its server out of
 * reach): what a snapshot listener is called with.
 */
package com.google.firebase.firestore;

public interface EventListener<T>
{
	void onEvent(T value, FirebaseFirestoreException error);
}
