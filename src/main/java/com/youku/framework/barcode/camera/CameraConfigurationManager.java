package com.youku.framework.barcode.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Picks the camera preview size that best matches the screen and applies it.
 */
public class CameraConfigurationManager {

  private final Context mContext;
  private Camera.Size mPreviewSize;

  public CameraConfigurationManager(Context context) {
    mContext = context;
  }

  /**
   * Chooses, among the supported sizes, the one whose shape is closest to the screen's, the
   * larger one on a tie. Preview sizes are landscape, so the screen's long side counts as width.
   */
  public void initFromCameraParameters(Camera camera) {
    DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
    float screenRatio = (float) Math.max(dm.widthPixels, dm.heightPixels)
        / Math.max(1, Math.min(dm.widthPixels, dm.heightPixels));
    List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
    mPreviewSize = null;
    float bestDiff = Float.MAX_VALUE;
    if (sizes != null) {
      for (Camera.Size size : sizes) {
        float diff = Math.abs((float) Math.max(size.width, size.height)
            / Math.max(1, Math.min(size.width, size.height)) - screenRatio);
        if (diff < bestDiff - 0.01f || (Math.abs(diff - bestDiff) <= 0.01f
            && size.width * size.height > mPreviewSize.width * mPreviewSize.height)) {
          bestDiff = Math.min(diff, bestDiff);
          mPreviewSize = size;
        }
      }
    }
  }

  /**
   * Applies the chosen preview size; without one the camera keeps its own.
   */
  public void setDesiredCameraParameters(Camera camera) {
    if (mPreviewSize != null) {
      Camera.Parameters parameters = camera.getParameters();
      parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
      camera.setParameters(parameters);
    }
  }
}
