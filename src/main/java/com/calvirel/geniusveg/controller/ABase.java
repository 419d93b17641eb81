/*
 * Base activity for the app's screens: it requests the action bar, loads the default layout and,
 * when a subclass asks for it, requires GVModel to initialise the user, otherwise sending the app
 * back to the introduction. Subclasses answer the abstract hooks, and onCreate reads them once to
 * decide action-bar visibility, user setup and whether to register a broadcast receiver that
 * forwards to onBroadcastReceived. Fragments are shown in one placeholder, and pushFragment uses
 * the same string as tag and back-stack name so getTopFragment and onBackPressed can find the top
 * fragment. Leaving the last fragment goes through mFinish, which either finishes the activity or
 * only sends the user to the home screen.
 */
package com.calvirel.geniusveg.controller;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.introduction.AIntroduction;
import com.calvirel.geniusveg.model.GVModel;

import java.lang.reflect.Field;

public abstract class ABase extends Activity
{
  public static final String PARAM_SHOULD_FINISH_ON_NEXT_ACTIVITY = "com.calvirel.geniusveg.param_shouldfinishonnextactivity";
  protected ActionBar        actionBar;
  protected TextView         progressTV;
  protected FrameLayout      progressFL;
  /**
   * Non-null only when onCreate registered it, which is what lets onDestroy decide whether to
   * unregister.
   */
  protected BroadcastReceiver mBroadcastReceiver;

  
  public abstract boolean shouldHideActionBarOnCreation();
  
  public abstract boolean shouldInitUser();
  public abstract boolean shouldReallyFinish();
  public abstract void addBroadcastFilters(IntentFilter intentFilter);
  public abstract boolean requiresBroadcastReceiver();
  public abstract void onBroadcastReceived(Context context, Intent intent);
  public abstract void nextActivity();
  public abstract void activityIsFinishingDueToUserAction();
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Must run before setContentView, because window features cannot be requested once content has
    // been added.
    getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

    actionBar = getActionBar();
    if(shouldHideActionBarOnCreation())
      actionBar.hide();
    else
      actionBar.show();

    setContentView(R.layout.adefault);

    // Force the overflow menu to show even on devices with a hardware menu key
    try
    {
      ViewConfiguration config = ViewConfiguration.get(this);
      // Writes false into a private ViewConfiguration field through reflection; any failure is
      // swallowed so creation carries on with the device default.
      Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
      if(menuKeyField != null)
      {
        menuKeyField.setAccessible(true);
        menuKeyField.setBoolean(config, false);
      }
    }
    catch(Exception ignored)
    {
    }
        
    // Short-circuit: initUser runs only when the subclass wants a user; if it fails, the progress
    // views and receiver are never set up and the activity hands over to the introduction.
    if(!shouldInitUser() || GVModel.sharedInstance().initUser(this))
    {
      progressFL = (FrameLayout)this.findViewById(R.id.asimIndicatorFL);
      progressFL.setOnTouchListener(new View.OnTouchListener()
      {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
          // Consuming every touch keeps the views under the progress overlay from reacting while
          // it is shown.
          return true;
        }
      });

      progressTV = (TextView)findViewById(R.id.asimProgressMessageTV);

      if(requiresBroadcastReceiver())
      {
        mBroadcastReceiver = new BroadcastReceiver()
        {
          @Override
          public void onReceive(Context context, Intent intent)
          {
            ABase.this.onBroadcastReceived(context,intent);
          }
        };
        IntentFilter intentFilter = new IntentFilter();
        addBroadcastFilters(intentFilter);
        registerReceiver(mBroadcastReceiver,intentFilter);
      }
    }
    else
    {
      Intent intent = new Intent(this,AIntroduction.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
      finish();
    }
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if(mBroadcastReceiver != null)
    {
      unregisterReceiver(mBroadcastReceiver);
    }
  }
  

  
  public FBase getFragmentNamed(String fragmentName)
  {
    FragmentManager fragmentManager = getFragmentManager();
    return (FBase)fragmentManager.findFragmentByTag(fragmentName);
  }

  /**
   * Returns null when the back stack is empty or its last entry has no name; otherwise the name is
   * also the fragment tag set in pushFragment.
   */
  public FBase getTopFragment()
  {
    FragmentManager fragmentManager = getFragmentManager();

    String fragmentTag = "";
    int backStackEntryCount = fragmentManager.getBackStackEntryCount();
    if(backStackEntryCount > 0)
    {
      fragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
      if(fragmentTag != null)
        return (FBase)fragmentManager.findFragmentByTag(fragmentTag);
    }
    return null;
  }

  public void pushFragment(FBase fragment, String newFragmentTag, boolean animate)
  {
    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.replace(R.id.default_placeholder_FL,fragment,newFragmentTag);
    // Only tagged pushes are added to the back stack, so a fragment pushed with a null tag cannot
    // be popped back to.
    if(newFragmentTag != null) transaction.addToBackStack(newFragmentTag);
    if(animate) transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    try
    {
      transaction.commit();
    }
    catch(IllegalStateException ise)
    {
      // Commit throws IllegalStateException when the activity can no longer take transactions (for
      // example after its state was saved); the fragment is then not shown and the user sees a
      // retry toast in Italian.
      Toast.makeText(this,"C'\u00e8 stato un problema, per favore riprova",Toast.LENGTH_SHORT).show();
    }
  }

  public void popFragment()
  {
    FragmentManager fragmentManager = getFragmentManager();
    int backStackEntryCount = fragmentManager.getBackStackEntryCount();
    // With one entry or none the activity leaves through mFinish, so the placeholder is never
    // emptied by a pop.
    if(backStackEntryCount <= 1)
    	mFinish();
    else
  	fragmentManager.popBackStackImmediate();
  }
  
  @Override
  public void onBackPressed()
  {
    FragmentManager fragmentManager = getFragmentManager();
    int backStackEntryCount = fragmentManager.getBackStackEntryCount();

    if(backStackEntryCount <= 0)
      super.onBackPressed();

    else
    {
      String fragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
      if(fragmentTag == null)
        super.onBackPressed();

      else
      {
        FBase baseFragment = (FBase)fragmentManager.findFragmentByTag(fragmentTag);
        // The top fragment gets the first chance and consumes the press by returning true.
        // Example: three entries and false returned, so super pops to two; with one entry, mFinish
        // runs instead.
        if(baseFragment.backButtonPressed() == false)
        {
          if(backStackEntryCount == 1)
            mFinish();
          else
            super.onBackPressed();
        }
      }
    }
  }
  
  /**
   * When shouldReallyFinish is false the activity stays alive and only the home screen is brought
   * forward.
   */
  public void mFinish()
  {
    if(shouldReallyFinish())
    {
    	activityIsFinishingDueToUserAction();
      this.finish();
    }
    else
    {
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_HOME);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    }
  }
}
