/*
 * Stand-in for the AR SDK's com.evvivo.common.permission.PermissionManager (not served by any
 * registry here). checkPermissions answers at once when every permission is granted; otherwise it
 * shows the rationale (when Android says one should be shown) or asks Android for the missing
 * permissions. As with the SDK, the activity forwards its onRequestPermissionsResult here, and the
 * callback of that request code hears the outcome.
 */
package com.evvivo.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionManager {

	public interface PermissionManagerCallback {
		void permissionsGranted(int requestCode);

		void permissionsDenied(String[] deniedPermissions);

		void showPermissionRationale(int requestCode, String[] permissions);
	}

	private static final class Request {
		final Activity activity;
		final String[] permissions;
		final PermissionManagerCallback callback;

		Request(Activity activity, String[] permissions, PermissionManagerCallback callback) {
			this.activity = activity;
			this.permissions = permissions;
			this.callback = callback;
		}
	}

	private final SparseArray<Request> requests = new SparseArray<Request>();

	public void checkPermissions(Activity activity, String[] permissions, int requestCode, PermissionManagerCallback callback) {
		List<String> missing = new ArrayList<String>();
		List<String> rationale = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
				if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
					rationale.add(permission);
				}
			}
		}
		if (missing.isEmpty()) {
			callback.permissionsGranted(requestCode);
			return;
		}
		String[] missingPermissions = missing.toArray(new String[missing.size()]);
		requests.put(requestCode, new Request(activity, missingPermissions, callback));
		if (rationale.isEmpty()) {
			ActivityCompat.requestPermissions(activity, missingPermissions, requestCode);
		} else {
			callback.showPermissionRationale(requestCode, rationale.toArray(new String[rationale.size()]));
		}
	}

	/** The user accepted the rationale: ask Android now. */
	public void positiveRationaleResult(int requestCode, String[] permissions) {
		Request request = requests.get(requestCode);
		if (request != null) {
			ActivityCompat.requestPermissions(request.activity, permissions, requestCode);
		}
	}

	/** A missing permission without a granted result (the dialog was cancelled) counts as denied. */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Request request = requests.get(requestCode);
		if (request == null) {
			return;
		}
		requests.remove(requestCode);
		List<String> results = Arrays.asList(permissions);
		List<String> denied = new ArrayList<String>();
		for (String permission : request.permissions) {
			int i = results.indexOf(permission);
			if (i < 0 || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		if (denied.isEmpty()) {
			request.callback.permissionsGranted(requestCode);
		} else {
			request.callback.permissionsDenied(denied.toArray(new String[denied.size()]));
		}
	}
}
