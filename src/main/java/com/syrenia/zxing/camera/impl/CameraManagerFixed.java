package com.syrenia.zxing.camera.impl;

import android.content.Context;

/**
 * Camera manager for devices before API 9, which can't turn the preview: frames are decoded as
 * the camera gives them.
 */
public class CameraManagerFixed extends CameraManagerRotating
{
  public CameraManagerFixed(Context context)
  {
    super(context);
  }

  @Override
  protected boolean rotatesDisplay()
  {
    return false;
  }
}
