/*
 * Stand-in for Firestore (firebase-firestore, not served by any registry here, its server out of
 * reach): its settings; the stand-in keeps everything in memory whatever they say.
 */
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings
{
	private final boolean mPersistenceEnabled;

	private FirebaseFirestoreSettings(boolean persistenceEnabled)
	{
		mPersistenceEnabled = persistenceEnabled;
	}

	public static final class Builder
	{
		private boolean mPersistenceEnabled = true;

		public Builder setPersistenceEnabled(boolean enabled)
		{
			mPersistenceEnabled = enabled;
			return this;
		}

		public FirebaseFirestoreSettings build()
		{
			return new FirebaseFirestoreSettings(mPersistenceEnabled);
		}
	}
}
