/*
 * Stand-in for Firebase instance id (com.google.firebase:firebase-iid, not served by any registry
 * here): FirebaseInstanceId.getInstance().getToken(). The token is made once for this install and
 * kept in the application's SharedPreferences, so every call returns the same value until the app's
 * data is cleared. The application is reached through android.app.ActivityThread, as the library
 * has no Context handed to it.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final String PREFS_NAME = "com.google.firebase.iid";
	private static final String KEY_TOKEN = "token";

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	private FirebaseInstanceId() {
	}

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public synchronized String getToken() {
		SharedPreferences prefs = currentApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}

	private static Context currentApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("no application", e);
		}
	}
}
