/*
 * Exposes a camera resolution as a Point plus a display rotation value.
 */
package com.syrenia.zxing.camera;

import android.graphics.Point;

public interface CameraConfigurationManager
{
	public Point getCameraResolution();
	public int getCameraDisplayRotation();
}
