/*
 * Hosts the diet-choice screen and holds the chosen diet for its FDiet fragment, which reads and
 * writes it through getUserDiet and setUserDiet. Launch options are read from the intent on
 * creation and again on each new intent. onNewIntent reads the settings before resetting the
 * fragment, so the fragment redraws from the new diet. nextActivity stores the diet on the shared
 * model's user and persists it. Only when that succeeds does it either finish or open the scan
 * screen as a new task.
 */
package com.calvirel.geniusveg.controller.diet;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.ABase;
import com.calvirel.geniusveg.controller.FBase;
import com.calvirel.geniusveg.controller.scan.AScan;
import com.calvirel.geniusveg.model.GVModel;
import com.calvirel.geniusveg.model.allergies.GVAllergy;

public class ADiet extends ABase
{
	// PUBLIC intent extra keys
	public static final String PARAM_USER_DIET = "com.calvirel.geniusveg.param_userdiet";
	
	// PRIVATE
	private GVAllergy selectedDiet;
	private boolean shouldFinishOnNextActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		actionBar.setTitle(R.string.title_diet);
		
		// The settings are read before the fragment is pushed, so the fragment can read the diet
		// when it builds its view.
		initActivitySettings(getIntent());
		
		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null)
			pushFragment(FDiet.newInstance(), FDiet.class.getName(), true);
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        initActivitySettings(intent);
        
        FBase topFragment = getTopFragment();
        
        if (topFragment != null)
        {
	        // This cast holds because FDiet is the only fragment this activity pushes.
	        FDiet currentFragment = (FDiet) topFragment;
	        
	        currentFragment.reset();
        }
    }

	public void initActivitySettings(Intent anIntent)
	{
		Bundle extras = anIntent.getExtras();
		
		if (extras != null)
		{
			// A missing boolean key reads as false, so by default the scan screen is opened.
			shouldFinishOnNextActivity = extras.getBoolean(ABase.PARAM_SHOULD_FINISH_ON_NEXT_ACTIVITY);
			selectedDiet = GVAllergy.fromInt(extras.getInt(ADiet.PARAM_USER_DIET, 0));
		}
		else
		{
			// With no extras at all the screen starts with no diet and moves on rather than
			// finishing.
			shouldFinishOnNextActivity = false;
			selectedDiet = GVAllergy.NONE;
		}
	}
	
	public GVAllergy getUserDiet()
	{
		return (selectedDiet);
	}

	public void setUserDiet(GVAllergy aDiet)
	{
		selectedDiet = aDiet;
	}

	@Override
	public boolean shouldInitUser()
	{
		return (true);
	}

	@Override
	public boolean shouldHideActionBarOnCreation()
	{
		return (false);
	}

	@Override
	public boolean shouldReallyFinish()
	{
		return (true);
	}

	@Override
	public boolean requiresBroadcastReceiver()
	{
		return(false);
	}

	@Override
	public void onBroadcastReceived(Context context, Intent intent)
	{
	}
	
	@Override
	public void addBroadcastFilters(IntentFilter anIntentFilter)
	{
	}

	@Override
	public void nextActivity()
	{
		(GVModel.sharedInstance().getUser()).setDiet(selectedDiet);

		// On failure the user stays on this screen with the choice intact and can press go-on
		// again.
		if (GVModel.sharedInstance().persist(this))
		{
			if (shouldFinishOnNextActivity)
			{
				finish();
			}
			else
			{
				Intent intent = new Intent(this, AScan.class);
				// CLEAR_TASK together with NEW_TASK empties the current task, so the scan screen
				// becomes its root and back cannot return here.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				
				startActivity(intent);
			}
		}
		else
		{
			Toast.makeText(this, "Unable to save preference", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void activityIsFinishingDueToUserAction()
	{
		// no-op
	}
}
