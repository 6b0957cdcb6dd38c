/* Stands in for the device camera (a device, not rebuilt): its frames are pictures it is given, namely the
 * picture file named by the system property ch.camera.picture; no frame (null) when that is unset or unreadable. */
package com.syderix.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CameraManager {
	public static final String PICTURE_PROPERTY = "ch.camera.picture";

	/** The current preview frame, or null when the camera has no picture. */
	public Bitmap getFrame() {
		String path = System.getProperty(PICTURE_PROPERTY);
		return path == null ? null : BitmapFactory.decodeFile(path);
	}
}
