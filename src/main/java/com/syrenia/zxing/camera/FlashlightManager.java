/*
 * Turns off the flash of the camera held by the CameraManager singleton, and does nothing if there
 * is none.
 */
package com.syrenia.zxing.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Switches the flash of the open camera off.
 */
public final class FlashlightManager
{
  private FlashlightManager()
  {
  }

  public static void disableFlashlight()
  {
    CameraManager manager = CameraManager.get();
    if(manager == null || manager.camera == null)
      return;
    Camera.Parameters parameters = manager.camera.getParameters();
    List<String> flashModes = parameters.getSupportedFlashModes();
    // Devices without a flash return null here; the mode is set only when OFF is listed.
    if(flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF))
    {
      parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
      manager.camera.setParameters(parameters);
    }
  }
}
