/*
 * First activity of the onboarding flow. It initialises the user through the shared GVModel and
 * finishes if that fails; otherwise it hides the action bar and shows the splash fragment. The
 * splash leads to FWelcome, whose start button calls nextActivity to open the license agreement.
 */
package com.calvirel.geniusveg.controller.introduction;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.calvirel.geniusveg.controller.ABase;
import com.calvirel.geniusveg.controller.licenseagreement.ALicenseAgreement;
import com.calvirel.geniusveg.model.GVModel;

/**
 * Introduction Activity
 * 
 */
public class AIntroduction extends ABase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When initUser reports failure, the activity finishes without hiding the bar or pushing
		// any fragment.
		if (!GVModel.sharedInstance().initUser(this)) {
			finish();
		} else {

			actionBar.hide();

			// A recreated activity gets its fragments back from the fragment manager.
			if (savedInstanceState == null)
				pushFragment(FSplashScreen.newInstance(), FSplashScreen.class.getName(), true);
		}

	}

	/**
	 * Always false; FWelcome casts its host to this class and reads this value on back press.
	 */
	public boolean getShouldFinishOnNextActivity() {
		return false;
	}

	@Override
	public boolean shouldInitUser() {
		return false;
	}

	@Override
	public boolean shouldHideActionBarOnCreation() {
		return true;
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
		Intent licenseAgreementIntent = new Intent(this, ALicenseAgreement.class);
		startActivity(licenseAgreementIntent);
	}

	@Override
	public void activityIsFinishingDueToUserAction() {
	}

}
