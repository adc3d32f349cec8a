/*
 * Request gathers its settings through chained setters. Then request() finds what is missing and
 * either reports at once, shows the rationale dialog, or asks the system. The system's answer
 * comes back through the activity's onRequestPermissionsResult, which must forward it to the
 * static onRequestPermissionsResult here. Both paths reach the activity through PermissionCallback
 * only when the activity implements it; otherwise nothing is reported.
 */
package com.ralrolio.lcgj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests. The activity implements PermissionCallback and hands its
 * onRequestPermissionsResult to {@link #onRequestPermissionsResult}:
 * {@code PermissionUtils2.with(activity).rationale(text).requestCode(code).permissions(perms).request()}.
 */
public class PermissionUtils2 {

	public interface PermissionCallback {
		void onPermissionGranted(int requestCode, List<String> perms);

		void onPermissionDenied(int requestCode, List<String> perms);
	}

	public static Request with(Activity activity) {
		return new Request(activity);
	}

	/**
	 * Reports the user's answer to the activity's PermissionCallback: granted when every permission
	 * was granted, otherwise denied with the refused ones.
	 */
	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		List<String> granted = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		// A permission without a matching entry in grantResults counts as denied.
		for (int i = 0; i < permissions.length; i++) {
			if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				granted.add(permissions[i]);
			} else {
				denied.add(permissions[i]);
			}
		}
		if (!(activity instanceof PermissionCallback)) {
			return;
		}
		PermissionCallback callback = (PermissionCallback) activity;
		// Reported as granted only when at least one was granted and none denied. An interrupted
		// request arrives with empty arrays and so reports denied with an empty list.
		if (!granted.isEmpty() && denied.isEmpty()) {
			callback.onPermissionGranted(requestCode, granted);
		} else {
			callback.onPermissionDenied(requestCode, denied);
		}
	}

	public static class Request {
		private final Activity activity;
		private String rationale;
		/**
		 * 0 unless requestCode() sets it; it is passed back unchanged to the callback.
		 */
		private int requestCode;
		/**
		 * Empty by default, so request() with no permissions reports granted with an empty list.
		 */
		private String[] permissions = new String[0];

		Request(Activity activity) {
			this.activity = activity;
		}

		/** Text shown before asking again for a permission the user refused once. */
		public Request rationale(String rationale) {
			this.rationale = rationale;
			return this;
		}

		public Request requestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public Request permissions(String[] permissions) {
			this.permissions = permissions;
			return this;
		}

		/** Asks for the permissions not yet granted; when all are granted it reports at once. */
		public void request() {
			final List<String> missing = new ArrayList<String>();
			// Becomes true if any missing permission should be explained, that is, one the user
			// has refused before.
			boolean explain = false;
			for (String p : permissions) {
				if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
					missing.add(p);
					explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
				}
			}
			if (missing.isEmpty()) {
				if (activity instanceof PermissionCallback) {
					// Reports every requested permission, not only missing ones, since none is
					// missing here.
					List<String> all = new ArrayList<String>();
					for (String p : permissions) {
						all.add(p);
					}
					((PermissionCallback) activity).onPermissionGranted(requestCode, all);
				}
				return;
			}
			final String[] ask = missing.toArray(new String[missing.size()]);
			// Without rationale text, the system is asked directly even when an explanation is
			// due.
			if (explain && rationale != null) {
				// The dialog is not cancelable, so it ends only through one of its buttons, and
				// each leads to a report. OK goes through the system's answer. Cancel reports the
				// missing permissions as denied at once, without asking the system.
				new AlertDialog.Builder(activity).setMessage(rationale)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ActivityCompat.requestPermissions(activity, ask, requestCode);
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (activity instanceof PermissionCallback) {
									((PermissionCallback) activity).onPermissionDenied(requestCode, missing);
								}
							}
						})
						.setCancelable(false)
						.show();
			} else {
				ActivityCompat.requestPermissions(activity, ask, requestCode);
			}
		}
	}
}
