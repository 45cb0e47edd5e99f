package com.sytalor.app.helpers;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

public class CameraHelper {

    /**
     * For a 16:9 target (1.78), sizes with ratios from 1.68 to 1.88 count as matching.
     */
    private static final double ASPECT_TOLERANCE = 0.1;

    /**
     * The back camera, or null when there is none or it cannot be opened.
     */
    public static Camera getDefaultCameraInstance() {
        return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * The front camera, or null when there is none or it cannot be opened.
     */
    public static Camera getDefaultFrontFacingCameraInstance() {
        return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private static Camera getDefaultCamera(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                try {
                    // Only the first camera facing that way is tried. If it fails to open, the
                    // result is null even when another camera faces the same way.
                    return Camera.open(i);
                } catch (RuntimeException e) {
                    Log.d("SytaLorApp", "Camera " + i + " is not available: " + e.getMessage());
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Of the sizes with the aspect ratio of w:h, the one whose height is closest to h; when no size
     * has that ratio, the one whose height is closest to h. Null for a null list.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        if (sizes == null) {
            return null;
        }

        double targetRatio = (double) w / h;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        for (Camera.Size size : sizes) {
            // For example, 1280x720 gives 1.78 and 640x480 gives 1.33.
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            // The comparison is strict, so on a tie the earlier size in the list wins.
            if (Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }

        // Reached when no size is within the tolerance. Only the height is compared then.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }
}
