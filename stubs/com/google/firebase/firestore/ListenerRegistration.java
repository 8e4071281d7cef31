/*
 * Stand-in for Firestore (firebase-firestore, not served by any registry here, its server out of
 * reach): stops a snapshot listener.
 */
package com.google.firebase.firestore;

public interface ListenerRegistration
{
	void remove();
}
