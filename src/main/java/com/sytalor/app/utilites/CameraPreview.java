/*
 * Shows a live camera preview on a SurfaceView and starts autofocus on a tap. The constructor
 * opens the default camera, falling back to the front-facing one, and sets its preview size and
 * orientation from the screen size and the picture aspect ratio. Each surface creation or change
 * starts the preview on the holder. Surface destruction stops and releases the camera, so the next
 * creation reopens it. Opening the camera locks the activity's orientation through CameraFragment,
 * and prepareCamera releases that lock whether the preview starts or fails.
 */
package com.sytalor.app.utilites;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sytalor.app.fragments.CameraFragment;
import com.sytalor.app.helpers.CameraHelper;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;

    /**
     * True only after a successful startPreview and until the next prepare or destroy; focus
     * checks it so autoFocus is never sent to a camera without a running preview.
     */
    private boolean isPrepared;

    private boolean canFocus;

    private Activity activity;

    /**
     * The view size chosen from the screen and the picture ratio, which can differ from the camera
     * preview size set on the parameters.
     */
    private int previewWidth;
    private int previewHeight;

    public CameraPreview(Activity context) {
        super(context);

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        setFocusable(true);
        setFocusableInTouchMode(true);

        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.activity = context;

        initializeCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        prepareCamera(holder);
    }

    private void prepareCamera(SurfaceHolder holder) {
        // Cleared first so a failed or skipped start leaves focusing disabled.
        isPrepared = false;

        // Needed after surfaceDestroyed has released and nulled the camera.
        if (mCamera == null) {
            initializeCamera();
        }
        // Both cameras failed to open: there is no preview to start.
        if (mCamera == null) {
            return;
        }

        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            isPrepared = true;
            focus();
            // Undoes the orientation lock taken in initializeCamera, once the preview has started.
            CameraFragment.restoreOrientationChange(activity);


        } catch (IOException e) {
            Log.e("CameraPreview", "preview display failed", e);
            // The orientation lock is released on failure too.
            CameraFragment.restoreOrientationChange(activity);
        }
    }

    public Camera getmCamera() {
        return mCamera;
    }

    private void initializeCamera() {
        CameraFragment.blockOrientationChange(activity);
        mCamera = CameraHelper.getDefaultCameraInstance();
        if(mCamera==null){
            mCamera = CameraHelper.getDefaultFrontFacingCameraInstance();
        }
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();

            List<String> focusModes = parameters.getSupportedFocusModes();

            // Tap focus is allowed when auto or macro focus is supported.
            canFocus = focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)
                    || focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO);

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            int optimalWidth;
            int optimalHeight;
            Camera.Size pictureSize = parameters.getPictureSize();
            List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            // Picture width over height, so 4000x3000 gives 1.333.
            float ratio = pictureSize.width / (float) pictureSize.height;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mCamera.setDisplayOrientation(90);
                parameters.set("orientation", "portrait");
                parameters.set("rotation", 90);
                // In portrait the view fills the screen width and is taller by the ratio, so 1080
                // wide gives 1440 high; the optimal size is asked for with height first because
                // camera sizes are listed in landscape terms.
                previewWidth = screenWidth;
                previewHeight = (int) (screenWidth * ratio);

                Camera.Size optimalSize = CameraHelper.getOptimalPreviewSize(supportedPreviewSizes, previewHeight, previewWidth);

                optimalWidth = optimalSize.width;
                optimalHeight = optimalSize.height;
            } else {
                // In landscape the view fills the screen height and is wider by the ratio, so 1080
                // high gives 1440 wide.
                previewHeight = screenHeight;
                previewWidth = (int) (screenHeight * ratio);

                Camera.Size optimalSize = CameraHelper.getOptimalPreviewSize(supportedPreviewSizes, previewWidth, previewHeight);

                optimalWidth = optimalSize.width;
                optimalHeight = optimalSize.height;
            }
            // The preview size and the rotation keys reach the camera only through setParameters
            // below.
            parameters.setPreviewSize(optimalWidth, optimalHeight);
            mCamera.setParameters(parameters);
            Log.d("onCreateView", "previewWidth " + previewWidth);
            Log.d("onCreateView", "previewHeight " + previewHeight);
            Log.d("onCreateView", "optimalWidth " + optimalWidth);
            Log.d("onCreateView", "optimalHeight " + optimalHeight);
            Log.d("onCreateView", "screenWidth " + screenWidth);
            Log.d("onCreateView", "screenHeight " + screenHeight);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            // Nulled so prepareCamera reopens the camera when the surface returns.
            mCamera = null;
        }
        isPrepared = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        prepareCamera(holder);
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            focus();

        // Every touch is consumed, but only a press starts a focus.
        return true;
    }

    public void focus() {
        focus(null);
    }

    public void focus(Camera.AutoFocusCallback autoFocusCallback) {
        if (isPrepared && canFocus) {
            mCamera.autoFocus(autoFocusCallback);
        }
    }

    public boolean canFocus() {
        return canFocus;
    }

}
