package com.syrenia.zxing.camera.impl;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.syrenia.zxing.camera.CameraConfigurationManager;

/**
 * Sets the preview size closest to the preview view's size and, when asked to, turns the preview
 * to the display's orientation (the back camera's sensor lies at 90 degrees).
 */
class CameraConfiguration implements CameraConfigurationManager
{
  private final Point viewResolution;
  private final Point cameraResolution;
  private final int   displayRotation;

  CameraConfiguration(Context context, Camera camera, View previewView, boolean rotate)
  {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    viewResolution = (previewView != null && previewView.getWidth() > 0 && previewView.getHeight() > 0) ?
        new Point(previewView.getWidth(), previewView.getHeight()) :
        new Point(metrics.widthPixels, metrics.heightPixels);

    int displayDegrees = 90 * ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay().getRotation();
    displayRotation = rotate ? (450 - displayDegrees) % 360 : 0;

    Camera.Parameters parameters = camera.getParameters();
    int viewArea = viewResolution.x * viewResolution.y;
    Camera.Size best = parameters.getPreviewSize();
    for(Camera.Size size : parameters.getSupportedPreviewSizes())
    {
      if(Math.abs(size.width * size.height - viewArea) < Math.abs(best.width * best.height - viewArea))
        best = size;
    }
    cameraResolution = new Point(best.width, best.height);
    parameters.setPreviewSize(best.width, best.height);
    camera.setParameters(parameters);
    if(rotate)
      camera.setDisplayOrientation(displayRotation);
  }

  Point getViewResolution()
  {
    return viewResolution;
  }

  /**
   * The preview size as the display shows it, width and height swapped when it is turned.
   */
  Point getDisplayedPreviewResolution()
  {
    return (displayRotation % 180 == 0) ? cameraResolution : new Point(cameraResolution.y, cameraResolution.x);
  }

  @Override
  public Point getCameraResolution()
  {
    return cameraResolution;
  }

  @Override
  public int getCameraDisplayRotation()
  {
    return displayRotation;
  }
}
