/*
 * Stand-in for Firestore (firebase-firestore, not served by any registry here, its server out of
 * reach): the error a listener can be told of.
 */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception
{
	private static final long serialVersionUID = 1L;
}
