/*
 * Fragments return true from backButtonPressed to consume ABase's back press.
 */
package com.calvirel.geniusveg.controller;

import android.app.Fragment;

public abstract class FBase extends Fragment
{
  public abstract boolean backButtonPressed();
}
