/*
 * Entry activity that routes the user: if GVModel cannot initialise the user, or the user is not
 * set, it opens the introduction, otherwise the scanner. It finishes itself in every branch, so it
 * never stays on the back stack.
 */
package com.calvirel.geniusveg.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calvirel.geniusveg.controller.introduction.AIntroduction;
import com.calvirel.geniusveg.controller.scan.AScan;
import com.calvirel.geniusveg.model.GVModel;

public class GeniusVeg extends Activity
{
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    if(!GVModel.sharedInstance().initUser(this))
    {
      startActivity(new Intent(this,AIntroduction.class));
      finish();
    }
    else if(!(GVModel.sharedInstance().getUser()).isSet())
    {
      startActivity(new Intent(this,AIntroduction.class));
      finish();
    }
    else
    {
      startActivity(new Intent(this,AScan.class));
      finish();
    }
  }
}
