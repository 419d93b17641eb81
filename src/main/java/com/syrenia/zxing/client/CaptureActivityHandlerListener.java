/*
 * Callbacks a capture host provides: the viewfinder, decoded ZXing results with bitmaps, and the
 * capture result Intent.
 */
package com.syrenia.zxing.client;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface CaptureActivityHandlerListener
{
  public ViewfinderView getViewfinderView();
  public void handleDecode(Result obj, Bitmap bitmap);
  public void setCaptureResult(Intent intent);
  public void drawViewfinder();
}
