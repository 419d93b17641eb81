/*
 * openDriver opens the camera once, binds the surface and builds a CameraConfiguration from
 * rotatesDisplay(). The request methods store a handler and a message id, then arm a one-shot
 * camera callback that posts that message once and clears the handler. The framing rectangle is
 * cached in view pixels, and a second copy is scaled to the turned frame. buildLuminanceSource
 * turns each frame the same way before cropping it to that copy.
 */
package com.syrenia.zxing.camera.impl;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.syrenia.zxing.camera.CameraManager;

import java.io.IOException;

/**
 * Camera manager for API 9 and later: the preview is turned to the display's orientation, and so
 * is each frame before it is decoded.
 */
public class CameraManagerRotating extends CameraManager
{
  private final Context       context;
  private CameraConfiguration configManager;
  private Handler             previewHandler;
  private int                 previewMessage;
  private Handler             autoFocusHandler;
  private int                 autoFocusMessage;

  private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback()
  {
    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
      Point resolution = configManager.getCameraResolution();
      // The handler is cleared after posting, so each request yields one message, and a frame
      // arriving after stopPreview is dropped.
      if(previewHandler != null)
      {
        // arg1 and arg2 carry the camera's width and height, which DecodeHandler reads as the raw
        // frame's size.
        previewHandler.obtainMessage(previewMessage, resolution.x, resolution.y, data).sendToTarget();
        previewHandler = null;
      }
    }
  };

  private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
  {
    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
      if(autoFocusHandler != null)
      {
        // The 1.5 s delay sets the pace of the focus cycle that CaptureActivityHandler keeps
        // re-requesting.
        autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success), 1500L);
        autoFocusHandler = null;
      }
    }
  };

  public CameraManagerRotating(Context context)
  {
    this.context = context;
  }

  /**
   * CameraManagerFixed returns false, which leaves the preview and frames unturned.
   */
  protected boolean rotatesDisplay()
  {
    return true;
  }

  @Override
  public void openDriver(SurfaceHolder holder) throws IOException
  {
    openDriver(holder, null);
  }

  @Override
  public void openDriver(SurfaceHolder holder, View previewView) throws IOException
  {
    // A second call while the camera is open changes nothing, and the first configuration stays.
    if(camera == null)
    {
      camera = Camera.open();
      if(camera == null)
        throw new IOException("No camera");
      camera.setPreviewDisplay(holder);
      // Built after the surface is bound, and needed by every method below that reads
      // configManager.
      configManager = new CameraConfiguration(context, camera, previewView, rotatesDisplay());
      initialized = true;
    }
  }

  @Override
  public void stopPreview()
  {
    // Requests and stops are ignored unless the preview is running.
    if(camera != null && previewing)
    {
      camera.stopPreview();
      // Dropping the handlers discards any frame or focus callback still in flight.
      previewHandler = null;
      autoFocusHandler = null;
      previewing = false;
    }
  }

  @Override
  public void requestPreviewFrame(Handler handler, int message)
  {
    if(camera != null && previewing)
    {
      previewHandler = handler;
      previewMessage = message;
      camera.setOneShotPreviewCallback(previewCallback);
    }
  }

  @Override
  public void requestAutoFocus(Handler handler, int message)
  {
    if(camera != null && previewing)
    {
      autoFocusHandler = handler;
      autoFocusMessage = message;
      camera.autoFocus(autoFocusCallback);
    }
  }

  /**
   * A rectangle centred in the preview view, three quarters of its size within the frame limits.
   */
  @Override
  public Rect getFramingRect()
  {
    // Computed once and cached. Only an open camera has a configManager.
    if(framingRect == null && camera != null)
    {
      Point view = configManager.getViewResolution();
      // The outer min keeps the minimum frame size from exceeding the view. If the limits don't
      // bind, a 1080x1920 view gives 810x1440 at left 135 and top 240.
      int width = Math.min(view.x, Math.max(MIN_FRAME_WIDTH, Math.min(MAX_FRAME_WIDTH, view.x * 3 / 4)));
      int height = Math.min(view.y, Math.max(MIN_FRAME_HEIGHT, Math.min(MAX_FRAME_HEIGHT, view.y * 3 / 4)));
      int left = (view.x - width) / 2;
      int top = (view.y - height) / 2;
      framingRect = new Rect(left, top, left + width, top + height);
    }
    return framingRect;
  }

  /**
   * The framing rectangle in the coordinates of a frame turned to the display.
   */
  @Override
  public Rect getFramingRectInPreview()
  {
    if(framingRectInPreview == null && getFramingRect() != null)
    {
      Rect rect = new Rect(framingRect);
      Point preview = configManager.getDisplayedPreviewResolution();
      Point view = configManager.getViewResolution();
      // Multiplying before dividing keeps integer precision. For example, with a 1080-wide view
      // and a 720-wide turned preview, left 135 becomes 135*720/1080 = 90.
      rect.left = rect.left * preview.x / view.x;
      rect.right = rect.right * preview.x / view.x;
      rect.top = rect.top * preview.y / view.y;
      rect.bottom = rect.bottom * preview.y / view.y;
      framingRectInPreview = rect;
    }
    return framingRectInPreview;
  }

  @Override
  public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height)
  {
    // Turn the luminance plane clockwise, a quarter at a time, to the display's orientation
    for(int turn = 0; turn < configManager.getCameraDisplayRotation() / 90; turn++)
    {
      // Only the luminance plane is copied, which is all PlanarYUVLuminanceSource reads.
      byte[] turned = new byte[width * height];
      for(int y = 0; y < height; y++)
        for(int x = 0; x < width; x++)
          turned[x * height + height - 1 - y] = data[y * width + x];
      data = turned;
      int swap = width;
      width = height;
      height = swap;
    }
    // The rectangle is in the coordinates of the turned frame, which matches the swapped width and
    // height.
    Rect rect = getFramingRectInPreview();
    return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(),
        reverseImage);
  }
}
