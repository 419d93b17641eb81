package com.syrenia.zxing.client;

import android.os.Handler;
import android.os.Message;

import com.calvirel.geniusveg.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.syrenia.zxing.camera.CameraManager;

import java.util.Vector;

/**
 * Drives the scan on the main thread: asks the camera for frames and focus, hands frames to the
 * decode thread, and tells the listener of a decoded barcode. After a success no new frame is
 * asked for until restart_preview arrives.
 */
public final class CaptureActivityHandler extends Handler
{
  private enum State { PREVIEW, SUCCESS, DONE }

  private final CaptureActivityHandlerListener listener;
  private final DecodeThread                   decodeThread;
  private State                                state;

  public CaptureActivityHandler(CaptureActivityHandlerListener listener, Vector<BarcodeFormat> decodeFormats,
                                String characterSet)
  {
    this.listener = listener;
    decodeThread = new DecodeThread(this, decodeFormats, characterSet);
    decodeThread.start();
    CameraManager.get().startPreview();
    restartPreviewAndDecode();
  }

  @Override
  public void handleMessage(Message message)
  {
    switch(message.what)
    {
      case R.id.auto_focus:
        // Focus keeps cycling while frames are being decoded
        if(state == State.PREVIEW)
          CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
        break;
      case R.id.restart_preview:
        restartPreviewAndDecode();
        break;
      case R.id.decode_succeeded:
        state = State.SUCCESS;
        listener.handleDecode((Result)message.obj, null);
        break;
      case R.id.decode_failed:
        // No barcode in that frame: ask for the next one
        state = State.PREVIEW;
        CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        break;
    }
  }

  public void setDecode(boolean decode)
  {
    decodeThread.setDecode(decode);
  }

  public void quitSynchronously()
  {
    state = State.DONE;
    CameraManager.get().stopPreview();
    Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
    try
    {
      decodeThread.join(500L);
    }
    catch(InterruptedException e)
    {
    }
    removeMessages(R.id.decode_succeeded);
    removeMessages(R.id.decode_failed);
  }

  private void restartPreviewAndDecode()
  {
    state = State.PREVIEW;
    CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
    CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
    listener.drawViewfinder();
  }
}
