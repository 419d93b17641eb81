/*
 * Abstract camera access with one process-wide instance, created by init and returned by get; get
 * returns null until init has run. The subclass is chosen by SDK level and implements opening the
 * driver, stopping preview, frame and autofocus requests, framing rectangles and luminance
 * sources. The base class holds the shared camera and rectangle state, and it releases the camera
 * and starts preview behind null and flag checks.
 */
package com.syrenia.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;

import com.syrenia.zxing.camera.impl.CameraManagerFixed;
import com.syrenia.zxing.camera.impl.CameraManagerRotating;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

public abstract class CameraManager
{
  public static final int     SDK_INT;
  static
  {
    // If reading the SDK level throws, 10000 is kept, so the device is treated as new and gets the
    // rotating manager.
    int sdkInt = 10000;
    try
    {
      sdkInt = Build.VERSION.SDK_INT;
    }
    catch(NumberFormatException nfe)
    {
    }
    SDK_INT = sdkInt;
  }

  protected static final int  MIN_FRAME_WIDTH  = 240;
  protected static final int  MIN_FRAME_HEIGHT = 240;
  protected static final int  MAX_FRAME_WIDTH  = 480;
  protected static final int  MAX_FRAME_HEIGHT = 360;

  protected boolean           initialized;
  protected boolean           previewing;

  protected Camera            camera;
  protected Rect              framingRect;
  protected Rect              framingRectInPreview;
  protected boolean           reverseImage;

  protected static CameraManager cameraManager;

  public static void init(Context context)
  {
    // Only the first call creates the instance; later calls, even with another context, keep it.
    if(cameraManager == null)
    {
      // Level 9 or higher gets CameraManagerRotating, anything below gets CameraManagerFixed.
      if(SDK_INT >= 9)
      {
    	cameraManager = new CameraManagerRotating(context);
      }
      else
      {
        cameraManager = new CameraManagerFixed(context);
      }
    }
  }

  public static CameraManager get()
  {
    return cameraManager;
  }


  public abstract void openDriver(SurfaceHolder holder) throws IOException;
  public abstract void openDriver(SurfaceHolder holder, View previewView) throws IOException;
  
  public void closeDriver()
  {
    // Does nothing without an open camera; clearing the rectangles makes them be worked out again
    // after the next open.
    if(camera != null)
    {
      FlashlightManager.disableFlashlight();
      camera.release();
      camera = null;
      framingRect = null;
      framingRectInPreview = null;
    }
  }

  public void startPreview()
  {
    // Guarded by the previewing flag so a second call does not restart a running preview.
    if(camera != null && !previewing)
    {
      camera.startPreview();
      previewing = true;
    }
  }

  public abstract void stopPreview();

  abstract public void requestPreviewFrame(Handler handler, int message);

  abstract public void requestAutoFocus(Handler handler, int message);

  abstract public Rect getFramingRect();

  abstract public Rect getFramingRectInPreview();

  abstract public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height);
}
