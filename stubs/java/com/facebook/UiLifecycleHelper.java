// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: the real SDK needs the Facebook app and a
// signed-in account. Only the members this app calls; it keeps the dialog calls it is given and
// completes them when their activity result comes back.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Object statusCallback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
		pendingCall = call;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
		FacebookDialog.PendingCall call = pendingCall;
		if (call == null || call.getRequestCode() != requestCode) return;
		pendingCall = null;
		if (resultCode == Activity.RESULT_OK)
			callback.onComplete(call, data != null ? data.getExtras() : null);
		else
			callback.onError(call, new Exception("Share cancelled"), null);
	}
}
