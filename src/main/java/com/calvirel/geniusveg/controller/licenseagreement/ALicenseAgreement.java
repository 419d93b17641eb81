/*
 * Hosts the license agreement and privacy pages and chooses between them from intent extras. On
 * creation, a PARAM_LICENSE_INDEX of 0 (also the default) shows FLicenseAgreement, and any other
 * value shows FPrivacy. shouldFinishOnNextActivity is refreshed on each intent and read by both
 * fragments. Without the flag, the flow ends by opening the user activity.
 */
package com.calvirel.geniusveg.controller.licenseagreement;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.ABase;
import com.calvirel.geniusveg.controller.FBase;
import com.calvirel.geniusveg.controller.user.AUser;

/**
 * License agreement Activity
 * 
 */
public class ALicenseAgreement extends ABase {

	/**
	 * Extra key for the page to show; it is read with getInt and a default of 0.
	 */
	public final static String PARAM_LICENSE_INDEX = "com.calvirel.geniusveg.param_licenseindex";

	private boolean shouldFinishOnNextActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar.setTitle(R.string.title_introduction);

		int licenseIndex = initActivitySettings(getIntent());

		// A recreated activity gets its fragments back from the fragment manager.
		if (savedInstanceState != null)
			return;
		if (licenseIndex == 0) {
			pushFragment(FLicenseAgreement.newInstance(), FLicenseAgreement.class.getName(), true);
		} else {
			pushFragment(FPrivacy.newInstance(), FPrivacy.class.getName(), true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		int licenseIndex = initActivitySettings(intent);

		FBase topFragment = getTopFragment();
		// A new intent asking for privacy pushes that page only if it is not already on top. One
		// asking for the license pops a privacy page off. Other values, or no top fragment, change
		// nothing.
		if (licenseIndex == 1 && topFragment != null && !(topFragment instanceof FPrivacy)) {
			pushFragment(FPrivacy.newInstance(), FPrivacy.class.getName(), true);
		} else if (licenseIndex == 0 && topFragment != null && topFragment instanceof FPrivacy) {
			popFragment();
		}
	}

	private int initActivitySettings(Intent anIntent) {
		int licenseIndex = 0;

		Bundle extras = anIntent.getExtras();
		if (extras != null) {
			licenseIndex = extras.getInt(PARAM_LICENSE_INDEX, 0);
			// getBoolean yields false when the key is absent, the same as the no-extras branch.
			shouldFinishOnNextActivity = extras.getBoolean(ABase.PARAM_SHOULD_FINISH_ON_NEXT_ACTIVITY);
		} else {
			shouldFinishOnNextActivity = false;
		}

		return licenseIndex;
	}

	public boolean getShouldFinishOnNextActivity() {
		return shouldFinishOnNextActivity;
	}

	@Override
	public boolean shouldInitUser() {
		return true;
	}

	@Override
	public boolean shouldHideActionBarOnCreation() {
		return false;
	}

	@Override
	public boolean shouldReallyFinish() {
		return true;
	}

	@Override
	public boolean requiresBroadcastReceiver() {
		return false;
	}

	@Override
	public void onBroadcastReceived(Context context, Intent intent) {
	}

	@Override
	public void addBroadcastFilters(IntentFilter intentFilter) {
	}

	@Override
	public void nextActivity() {
		// When set, this closes the activity instead of opening AUser.
		if (shouldFinishOnNextActivity) {
			finish();
		} else {
			Intent userDataIntent = new Intent(this, AUser.class);
			startActivity(userDataIntent);
		}
	}

	@Override
	public void activityIsFinishingDueToUserAction() {
	}

}
