/*
 * Worker thread that runs its own Looper with a DecodeHandler. Callers start the thread, then call
 * getHandler, which blocks on a latch until run has created the handler. When no formats are
 * given, it decodes 1D, QR and Data Matrix codes.
 */
package com.syrenia.zxing.client;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public class DecodeThread extends Thread
{
  public static final  String  BARCODE_BITMAP = "barcode_bitmap";
  private final CountDownLatch handlerInitLatch;

  private final Handler        captureHandler;
  private final Vector<BarcodeFormat> decodeFormats;
  private final String         characterSet;
  private Handler              handler;

  DecodeThread(Handler captureHandler, Vector<BarcodeFormat> decodeFormats, String characterSet)
  {
    this.captureHandler = captureHandler;
    handlerInitLatch = new CountDownLatch(1);
    // Null or empty input falls back to the 1D, QR and Data Matrix sets combined.
    if(decodeFormats == null || decodeFormats.isEmpty())
    {
      decodeFormats = new Vector<BarcodeFormat>();
      decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
      decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
      decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
    }
    this.decodeFormats = decodeFormats;
    this.characterSet = characterSet;
  }

  Handler getHandler()
  {
    try
    {
      // Blocks until run counts down; interruption ends the wait early and may return null.
      handlerInitLatch.await();
    }
    catch(InterruptedException e)
    {
    }
    return handler;
  }
  
  public void setDecode(boolean decode)
  {
	// Calls made before run has created the handler are ignored.
	if(handler != null)
	{  
	  ((DecodeHandler)handler).setDecode(decode);
	}
  }

  @Override
  public void run()
  {
    Looper.prepare();
    handler = new DecodeHandler(captureHandler, decodeFormats, characterSet);
    // Released only after the handler is assigned, so waiters in getHandler see it; loop then
    // blocks until the looper quits.
    handlerInitLatch.countDown();
    Looper.loop();
  }
}
