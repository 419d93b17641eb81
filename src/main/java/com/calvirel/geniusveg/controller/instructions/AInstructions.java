/*
 * Hosts the instruction pages shown by FInstructions and decides where the flow goes after the
 * last page. onCreate and onNewIntent both read the finish flag from the launching intent into
 * shouldFinishOnNextActivity. onNewIntent also rewinds the top fragment to the first page. When
 * FInstructions runs past its last page it calls nextActivity, which either closes this activity
 * or opens the diet activity.
 */
package com.calvirel.geniusveg.controller.instructions;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.ABase;
import com.calvirel.geniusveg.controller.FBase;
import com.calvirel.geniusveg.controller.diet.ADiet;

/**
 * Instructions Activity
 * 
 */
public class AInstructions extends ABase {

	/**
	 * Set from the current intent's extras; false when the intent has no extras or lacks the key.
	 */
	private boolean shouldFinishOnNextActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar.setTitle(R.string.title_instructions);

		initActivitySettings(getIntent());

		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null)
			pushFragment(FInstructions.newInstance(), FInstructions.class.getName(), true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		initActivitySettings(intent);

		// The cast below relies on onCreate pushing only FInstructions in this activity.
		FBase topFragment = getTopFragment();
		if (topFragment != null) {
			((FInstructions) topFragment).updateUI(0);
		}
	}

	private void initActivitySettings(Intent anIntent) {
		Bundle extras = anIntent.getExtras();
		if (extras != null) {
			// Bundle.getBoolean yields false when the key is missing, matching the no-extras
			// branch.
			shouldFinishOnNextActivity = extras.getBoolean(ABase.PARAM_SHOULD_FINISH_ON_NEXT_ACTIVITY);
		} else {
			shouldFinishOnNextActivity = false;
		}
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
		// When the flag is true, this activity closes instead of opening ADiet on top of itself.
		if (shouldFinishOnNextActivity) {
			finish();
		} else {
			Intent dietIntent = new Intent(this, ADiet.class);
			startActivity(dietIntent);
		}
	}

	@Override
	public void activityIsFinishingDueToUserAction() {
	}

}
