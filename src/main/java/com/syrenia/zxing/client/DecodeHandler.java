/*
 * Runs on the looper it was built on. Each decode message carries a raw frame from the camera
 * manager's preview callback; the frame is turned, cropped, binarized and read. Every attempt
 * answers the capture handler with decode_succeeded or decode_failed, and the capture handler then
 * requests the next frame.
 */
package com.syrenia.zxing.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvirel.geniusveg.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.syrenia.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Decodes preview frames on the decode thread and reports each result to the capture handler.
 * While decoding is switched off, frames are dropped and nothing is reported.
 */
final class DecodeHandler extends Handler
{
  private final Handler           captureHandler;
  private final MultiFormatReader multiFormatReader;
  /**
   * Volatile because the main thread calls setDecode while handleMessage reads the flag on the
   * decode thread.
   */
  private volatile boolean        decode = true;

  DecodeHandler(Handler captureHandler, Vector<BarcodeFormat> decodeFormats, String characterSet)
  {
    this.captureHandler = captureHandler;
    Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    // The hints are set once here, and decodeWithState reuses them for every frame.
    hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
    if(characterSet != null)
      hints.put(DecodeHintType.CHARACTER_SET, characterSet);
    multiFormatReader = new MultiFormatReader();
    multiFormatReader.setHints(hints);
  }

  void setDecode(boolean decode)
  {
    this.decode = decode;
  }

  @Override
  public void handleMessage(Message message)
  {
    switch(message.what)
    {
      case R.id.decode:
        // A dropped frame sends no reply, so the capture loop stops until restart_preview asks for
        // a frame again.
        if(decode)
          decode((byte[])message.obj, message.arg1, message.arg2);
        break;
      case R.id.quit:
        // Ending the looper lets the decode thread finish, and quitSynchronously waits for that
        // with join.
        Looper.myLooper().quit();
        break;
    }
  }

  private void decode(byte[] data, int width, int height)
  {
    Result rawResult = null;
    // The frame is turned to the display and cropped to the framing rectangle before reading.
    PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
    try
    {
      rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
    }
    catch(ReaderException re)
    {
      // No barcode in this frame
    }
    finally
    {
      // The reader's state is cleared after every attempt, whether it succeeded or failed.
      multiFormatReader.reset();
    }

    if(rawResult != null)
      Message.obtain(captureHandler, R.id.decode_succeeded, rawResult).sendToTarget();
    else
      Message.obtain(captureHandler, R.id.decode_failed).sendToTarget();
  }
}
