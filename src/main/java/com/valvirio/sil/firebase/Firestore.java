/*
 * Listens to Firestore collections sharded by friend code modulo 20 and buffers what arrives so a
 * caller can poll it. setup() must run before any instance is built, because the constructor reads
 * the shared database handle. The constructor's listener queues the id and time of each message;
 * addMatchingListener keeps the latest matching id and time for one request. Callers poll
 * popReceiveData, getMatchingInfo and isError, and destruction removes both listeners. The
 * callbacks write to synchronized holders and a volatile flag that the polling methods read.
 */
package com.valvirio.sil.firebase;

import android.util.Log;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.LinkedList;
import java.util.Map;

public class Firestore {

	private static String s_log_tag = "SilFirestore";
	private static FirebaseFirestore ms_db;

	private long m_my_friend_code;
	private ListenerRegistration m_message_listener_registration;
	private ListenerRegistration m_matching_listener_registration;

	private MessageInfos m_message_infos = new MessageInfos();
	private MatchingInfo m_matching_info = new MatchingInfo();
	/**
	 * Only ever set to true here, so once either listener reports an error it stays reported.
	 */
	private volatile boolean m_is_error;

	/**
	 * Builds the handle and enables local persistence on the first call only; later calls keep the
	 * existing handle.
	 */
	public static void setup() {
		Log.d(s_log_tag, "setup()");
		if (ms_db == null) {
			Log.d(s_log_tag, "setup() first");
			ms_db = FirebaseFirestore.getInstance();
			FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
				.setPersistenceEnabled(true)
				.build();
			ms_db.setFirestoreSettings(settings);
		}
	}

	/**
	 * Nulls both registrations after removing them, so calling this twice is harmless.
	 */
	public void destruction() {
		if (m_message_listener_registration != null) {
			m_message_listener_registration.remove();
			m_message_listener_registration = null;
		}
		deleteMatchingListener();
	}

	/**
	 * friendCode must parse as a long, or Long.valueOf throws NumberFormatException. The shard is
	 * code % 20, e.g. 12345 gives messages-5.
	 */
	public Firestore(String friendCode) {
		m_my_friend_code = Long.valueOf(friendCode);
		Log.d(s_log_tag, "Firestore(): friendCode: " + m_my_friend_code + " % 20 = " + (m_my_friend_code % 20));

		m_message_listener_registration = ms_db.collection("messages-" + (m_my_friend_code % 20))
				.whereEqualTo("friendCode", friendCode)
				.addSnapshotListener(new EventListener<QuerySnapshot>() {
					@Override
					public void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException e) {
						// On error the callback logs, raises m_is_error and ignores the batch.
						if (e != null) {
							Log.d(s_log_tag, "messages listen:error", e);
							m_is_error = true;
							return;
						}

						// Only ADDED and MODIFIED changes are queued, and removals fall to the
						// empty default. A modified document is queued again, so the same id can
						// appear twice. Documents lacking messageId or time are skipped.
						for (DocumentChange dc : snapshots.getDocumentChanges()) {
							switch (dc.getType()) {
							case ADDED:
							case MODIFIED:
								{
									Map<String, Object> data = dc.getDocument().getData();
									if (data == null) {
										Log.d(s_log_tag, "dc.getDocument().getData() is null");
									} else {
										Object messageId = data.get("messageId");
										Object time = data.get("time");
										Log.d(s_log_tag, "messageId: " + (messageId == null ? "null" : (String) messageId));
										Log.d(s_log_tag, "time: " + (time == null ? "null" : (Long) time));
										if (messageId != null && time != null) {
											// The stored messageId must be a String and time a
											// Long, or the casts throw inside the callback.
											m_message_infos.push(new MessageInfo((String) messageId, (Long) time));
										}
									}
								}
								Log.d(s_log_tag, dc.getType() == DocumentChange.Type.ADDED ? "New city: " : "Modified city: " + dc.getDocument().getData());
								break;
							default:
							}
						}
					}
				});

	}

	/**
	 * Drops the previous matching listener and resets the holder first, so an older request's
	 * result is not kept once a new request starts.
	 */
	public void addMatchingListener(String requestId) {
		Log.d(s_log_tag, "addMatchingListener(): requestId: " + requestId);
		deleteMatchingListener();
		m_matching_info.reset(requestId);
		m_matching_listener_registration = ms_db.collection("matchings-" + (m_my_friend_code % 20))
				.whereEqualTo("friendCode", String.valueOf(m_my_friend_code))
				.whereEqualTo("requestId", requestId)
				.addSnapshotListener(new EventListener<QuerySnapshot>() {
					@Override
					public void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException e) {
						if (e != null) {
							Log.d(s_log_tag, "matchings listen:error", e);
							m_is_error = true;
							return;
						}

						for (DocumentChange dc : snapshots.getDocumentChanges()) {
							switch (dc.getType()) {
							case ADDED:
							case MODIFIED:
								{
									Map<String, Object> data = dc.getDocument().getData();
									if (data == null) {
										Log.d(s_log_tag, "dc.getDocument().getData() is null");
									} else {
										Object matchingId = data.get("matchingId");
										Object time = data.get("time");
										Log.d(s_log_tag, "matchingId: " + (matchingId == null ? "null" : (String) matchingId));
										Log.d(s_log_tag, "time: " + (time == null ? "null" : (Long) time));
										if (matchingId != null && time != null) {
											String currentRequestId = m_matching_info.requestId();
											// Reference comparison: the result is applied only
											// while the holder still has the exact string object
											// this listener was created with. Otherwise it is only
											// logged.
											if (currentRequestId == requestId) {
												m_matching_info.set((String) matchingId, (Long) time);
											} else {
												Log.d(s_log_tag, "previous matching: " + (currentRequestId == null ? "null" : currentRequestId) + ", " + requestId);
											}
										}
									}
								}
								Log.d(s_log_tag, (dc.getType() == DocumentChange.Type.ADDED ? "New city: " : "Modified city: ") + dc.getDocument().getData());
								break;
							default:
							}
						}
					}
				});
	}

	public void deleteMatchingListener() {
		if (m_matching_listener_registration != null) {
			m_matching_listener_registration.remove();
			m_matching_listener_registration = null;
		}
	}

	public boolean isError() {
		Log.d(s_log_tag, "isError()");
		return m_is_error;
	}

	/**
	 * Gives "id",time for the latest matching result, or an empty string until one arrives after
	 * the last reset.
	 */
	public String getMatchingInfo() {
		String ret = m_matching_info.getString();
		if (ret.length() > 0) {
			Log.d(s_log_tag, "getMatchingInfo()");
		}
		return ret;
	}

	/**
	 * Removes and formats the oldest queued message, e.g. id abc with time 42 gives "abc",42. When
	 * nothing is queued it returns an empty string, and the size check prevents pop on an empty
	 * list.
	 */
	public String popReceiveData() {
		String record = "";
		if (m_message_infos.size() > 0) {
			Log.d(s_log_tag, "popReceiveData(): " + m_message_infos.size());
			MessageInfo info = m_message_infos.pop();
			record += "\"" + info.id + "\"," + info.time;
		}
		return record;
	}

	/**
	 * The outer class touches this only through its synchronized methods. m_is_initialized records
	 * whether set() has run since the last reset().
	 */
	private class MatchingInfo {
		public boolean m_is_initialized;
		public String m_request_id;
		public String m_id;
		public long m_time;

		public synchronized String requestId() {
			return m_request_id;
		}
		public synchronized void reset(String request_id) {
			m_request_id = request_id;
			m_is_initialized = false;
		}
		public synchronized void set(String id, long time) {
			m_id = id;
			m_time = time;
			m_is_initialized = true;
		}
		public synchronized String getString() {
			return m_is_initialized ? "\"" + m_id + "\"," + m_time : "";
		}
	}

	/**
	 * FIFO queue that the message callback fills and popReceiveData drains, with each method
	 * locking the holder.
	 */
	private class MessageInfos {
		private LinkedList<MessageInfo> list = new LinkedList<MessageInfo>();
		public synchronized int size() { return list.size(); }
		public synchronized void push(MessageInfo msg) { list.addLast(msg); }
		public synchronized MessageInfo pop() { return list.removeFirst(); }
	}

	private class MessageInfo {
		public MessageInfo(String id, long time) {
			this.id = id;
			this.time = time;
		}
		public String id;
		public long time;
	}

}
