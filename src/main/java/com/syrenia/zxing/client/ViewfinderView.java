/*
 * Each draw reads the framing rectangle from CameraManager, so nothing is drawn until the camera
 * is open. drawViewfinder only requests that redraw.
 */
package com.syrenia.zxing.client;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.calvirel.geniusveg.R;
import com.syrenia.zxing.camera.CameraManager;

/**
 * Drawn over the camera preview: masks it outside the framing rectangle, outlines the rectangle
 * and marks its middle line.
 */
public final class ViewfinderView extends View
{
  private final Paint paint = new Paint();

  public ViewfinderView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  public void onDraw(Canvas canvas)
  {
    // get() is null before init, and getFramingRect is null before a camera is open.
    Rect frame = (CameraManager.get() != null) ? CameraManager.get().getFramingRect() : null;
    if(frame == null)
      return;
    int width = getWidth();
    int height = getHeight();

    paint.setStyle(Paint.Style.FILL);
    paint.setColor(getResources().getColor(R.color.viewfinder_mask));
    // Four bands, above, left, right and below, cover everything except the frame itself.
    canvas.drawRect(0, 0, width, frame.top, paint);
    canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
    canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
    canvas.drawRect(0, frame.bottom, width, height, paint);

    paint.setColor(getResources().getColor(R.color.viewfinder_laser));
    int middle = frame.top + frame.height() / 2;
    // A 2-pixel line at the frame's middle. A frame at top 240 with height 1440 gives middle 960,
    // drawn from 959 to 961.
    canvas.drawRect(frame.left, middle - 1, frame.right, middle + 1, paint);

    // The outline is drawn last so that it sits over the mask edges and the line. The shared
    // paint's style is reset on each draw.
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(getResources().getColor(R.color.viewfinder_frame));
    canvas.drawRect(frame, paint);
  }

  public void drawViewfinder()
  {
    invalidate();
  }
}
