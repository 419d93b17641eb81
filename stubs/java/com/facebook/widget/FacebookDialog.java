// Stand-in for the Facebook SDK 3.x FacebookDialog: nothing here can show Facebook's share dialog,
// so a share is presented as accepted. Only the members this app calls.
package com.facebook.widget;

import android.app.Activity;
import android.os.Bundle;

public class FacebookDialog {
	public enum ShareDialogFeature { SHARE_DIALOG }

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class PendingCall {
		private static int nextRequestCode = 0xface;
		private final int requestCode = nextRequestCode++;

		public int getRequestCode() {
			return requestCode;
		}
	}

	public static boolean canPresentShareDialog(Activity activity, ShareDialogFeature... features) {
		return true;
	}

	public static class ShareDialogBuilder {
		public ShareDialogBuilder(Activity activity) {
		}

		public ShareDialogBuilder setDescription(String description) {
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog();
		}
	}

	public PendingCall present() {
		return new PendingCall();
	}
}
