/*
 * Exercises the Firestore wrapper through plain writes to the database. popReceiveData hands out
 * each message of its friend code as "id",time, and gives "" once none wait. getMatchingInfo shows
 * the latest matching for the request last listened to.
 */
package com.valvirio.sil.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirestoreTest
{
	private FirebaseFirestore db;

	@Before
	public void setUp()
	{
		Firestore.setup();
		db = FirebaseFirestore.getInstance();
	}

	/**
	 * Arguments alternate field name and value, so an odd count throws on the missing value; set
	 * replaces the whole document.
	 */
	private void write(String collection, String id, Object... fieldsAndValues)
	{
		Map<String, Object> data = new HashMap<>();
		for (int i = 0; i < fieldsAndValues.length; i += 2)
		{
			data.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		db.collection(collection).document(id).set(data);
	}

	@Test
	public void messages()
	{
		// This document is written before the wrapper exists, yet it is popped first, so documents
		// already there are delivered too.
		write("messages-3", "a", "friendCode", "123", "messageId", "m1", "time", 10L);
		Firestore firestore = new Firestore("123");
		write("messages-3", "b", "friendCode", "123", "messageId", "m2", "time", 20L);
		write("messages-3", "c", "friendCode", "456", "messageId", "m3", "time", 30L);
		// Neither this one, which lacks a time, nor c, which has another friend code, is ever
		// popped.
		write("messages-3", "d", "friendCode", "123", "messageId", "m4");
		assertEquals("\"m1\",10", firestore.popReceiveData());
		assertEquals("\"m2\",20", firestore.popReceiveData());
		assertEquals("", firestore.popReceiveData());

		// Rewriting a document that was already popped queues it again with its new time.
		write("messages-3", "a", "friendCode", "123", "messageId", "m1", "time", 40L);
		assertEquals("\"m1\",40", firestore.popReceiveData());

		firestore.destruction();
		write("messages-3", "e", "friendCode", "123", "messageId", "m5", "time", 50L);
		assertEquals("", firestore.popReceiveData());
	}

	@Test
	public void matching()
	{
		Firestore firestore = new Firestore("123");
		firestore.addMatchingListener("r1");
		assertEquals("", firestore.getMatchingInfo());
		write("matchings-3", "x", "friendCode", "123", "requestId", "r1", "matchingId", "m", "time", 5L);
		assertEquals("\"m\",5", firestore.getMatchingInfo());
		// Reading does not consume the info, so two reads give the same value.
		assertEquals("\"m\",5", firestore.getMatchingInfo());

		// A new listener clears the info and stops the old one, so the r1 rewrite below shows
		// nothing.
		firestore.addMatchingListener("r2");
		assertEquals("", firestore.getMatchingInfo());
		write("matchings-3", "x", "friendCode", "123", "requestId", "r1", "matchingId", "m", "time", 6L);
		assertEquals("", firestore.getMatchingInfo());
		write("matchings-3", "y", "friendCode", "123", "requestId", "r2", "matchingId", "n", "time", 7L);
		assertEquals("\"n\",7", firestore.getMatchingInfo());

		// After deletion, writes go unseen but the last info is kept.
		firestore.deleteMatchingListener();
		write("matchings-3", "y", "friendCode", "123", "requestId", "r2", "matchingId", "n", "time", 8L);
		assertEquals("\"n\",7", firestore.getMatchingInfo());
		assertFalse(firestore.isError());
		firestore.destruction();
	}
}
