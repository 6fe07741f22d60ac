/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not served by any
 * registry here): RemoteMessage, a push as FirebaseMessagingService receives it. Like the library it
 * reads the push from a Bundle (the extras of the delivering intent): "from" is the sender, the
 * notification part is "gcm.notification.title" / "gcm.notification.body" (no notification when both
 * are absent), and every other String value whose key does not start with "google." or "gcm." is data.
 * A push host builds one with new RemoteMessage(bundle).
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

	private static final String KEY_FROM = "from";
	private static final String KEY_TITLE = "gcm.notification.title";
	private static final String KEY_BODY = "gcm.notification.body";

	private final Bundle bundle;
	private Map<String, String> data;

	public RemoteMessage(Bundle bundle) {
		this.bundle = bundle;
	}

	public String getFrom() {
		return bundle.getString(KEY_FROM);
	}

	/** The same map on every call, so what a receiver puts in it stays. */
	public Map<String, String> getData() {
		if (data == null) {
			data = new HashMap<String, String>();
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				if (value instanceof String && !key.equals(KEY_FROM) && !key.startsWith("google.") && !key.startsWith("gcm.")) {
					data.put(key, (String) value);
				}
			}
		}
		return data;
	}

	public Notification getNotification() {
		if (!bundle.containsKey(KEY_TITLE) && !bundle.containsKey(KEY_BODY)) {
			return null;
		}
		return new Notification(bundle.getString(KEY_TITLE), bundle.getString(KEY_BODY));
	}

	public static class Notification {

		private final String title;
		private final String body;

		Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}
}
