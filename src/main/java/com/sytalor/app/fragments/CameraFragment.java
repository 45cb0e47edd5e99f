/*
 * Runs a capture screen: it places a camera preview, takes a photo and hands the saved JPEG file
 * to the host activity through OnCameraFragmentListener. The preview cannot be created until the
 * first layout pass reports the container size. A one-shot global layout listener creates
 * CameraPreview, shrinks it to fit and then calls initViews to wire the capture, flash and back
 * buttons. Capture autofocuses when possible and then calls takePicture, whose pictureCallback
 * shows a progress dialog and runs an AsyncTask. The task decodes and re-encodes the image, writes
 * it to the public Pictures folder and reports the file, or null, back on the main thread.
 */
package com.sytalor.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalor.app.R;
import com.sytalor.app.helpers.ImageHelper;
import com.sytalor.app.utilites.CameraPreview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera fragment
 */

public class CameraFragment extends Fragment {

    /**
     * Bounds in pixels for decoding the captured JPEG in portrait; in landscape the two values are
     * swapped, so the bounds become 1280 by 720.
     */
    public static final int IMAGE_WIDTH_PORTRAIT = 720;
    public static final int IMAGE_HEIGHT_PORTRAIT = 1280;

    /**
     * Created lazily inside the layout listener, so it is null until the first layout pass
     * completes; initViews and the button handlers rely on that ordering.
     */
    private CameraPreview mCameraPreview;
    private ViewGroup previewLayout;
    private ImageView captureButton, flashLightBtn, backBtn;
    /**
     * Set as soon as a capture starts so that repeated taps on the capture button cannot start a
     * second capture while one is running.
     */
    private boolean pictureIsTaking;
    private OnCameraFragmentListener fragmentListener;
    private ProgressDialog progressDialog;
    /**
     * Tracks the torch state the flash button last set, and decides both the next flash mode and
     * the icon to show.
     */
    private boolean isFlashOn;

    public static CameraFragment newInstance() {
        CameraFragment fragment = new CameraFragment();
        return fragment;
    }

    public CameraFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            fragmentListener = (OnCameraFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnCameraFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_camera, container, false);

        captureButton = (ImageView) rootView.findViewById(R.id.capture_btn);
        flashLightBtn = (ImageView) rootView.findViewById(R.id.flash_light_btn);
        backBtn = (ImageView) rootView.findViewById(R.id.back_btn);
        previewLayout = (ViewGroup) rootView.findViewById(R.id.camera_preview_layout);

        ViewTreeObserver viewTreeObserver = previewLayout.getViewTreeObserver();
        // The preview size can only be fitted once previewLayout has real dimensions, which are
        // zero before its first layout pass.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver observer = previewLayout.getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself at once so the preview is created and added only
                    // once, even though global layout fires many times. Older APIs use the
                    // deprecated method name.
                    observer.removeOnGlobalLayoutListener(this);
                } else {
                    observer.removeGlobalOnLayoutListener(this);
                }

                // layout size is known here; fit the preview into it
                mCameraPreview = new CameraPreview(getActivity());
                int previewWidth = mCameraPreview.getPreviewWidth();
                int previewHeight = mCameraPreview.getPreviewHeight();

                // The same overshoot is subtracted from both sides. For example, a 1280x720
                // preview in a 1080x1700 layout overshoots the width by 200, which gives 1080x520;
                // the height then fits, so no second cut is made. This does not keep the aspect
                // ratio exactly.
                int widthDiff = previewWidth - previewLayout.getWidth();
                if(widthDiff > 0) {
                    previewWidth = previewWidth - widthDiff;
                    previewHeight = previewHeight - widthDiff;
                }

                int heightDiff = previewHeight - previewLayout.getHeight();
                if(heightDiff > 0) {
                    previewWidth = previewWidth - heightDiff;
                    previewHeight = previewHeight - heightDiff;
                }

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        previewWidth, previewHeight);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mCameraPreview.setLayoutParams(layoutParams);
                // Index 0 puts the preview first among the children, so it is drawn beneath the
                // buttons declared in the layout.
                previewLayout.addView(mCameraPreview, 0);

                // Called only after mCameraPreview exists, because the capture and flash handlers
                // read its camera.
                initViews();
            }
        });

        return rootView;
    }

    private void initViews() {
        // Without the camera feature, the else branch shows a centred message in place of the
        // preview and hides the capture and flash buttons; the back button is wired either way.
        boolean isCameraAvailable = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if(isCameraAvailable) {
            if (mCameraPreview.getmCamera() == null) {
                getActivity().finish();
            }

            // Add a listener to the Capture button
            captureButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Camera camera = mCameraPreview.getmCamera();
                            if (camera != null && !pictureIsTaking) {
                                pictureIsTaking = true;
                                // When the camera can focus, the picture is taken from the
                                // autofocus callback whether or not focus succeeded; otherwise it
                                // is taken at once.
                                if (mCameraPreview.canFocus()) {
                                    Log.d("SytaLorApp", "mCameraPreview.canFocus()=true...");
                                    mCameraPreview.focus(new Camera.AutoFocusCallback() {
                                        @Override
                                        public void onAutoFocus(boolean success, Camera camera) {
                                            Log.d("SytaLorApp", "onAutoFocus -> takePicture...");
                                            takePicture(camera);
                                        }
                                    });
                                } else {
                                    Log.d("SytaLorApp", "mCameraPreview.canFocus()=false, takePicture...");
                                    takePicture(camera);
                                }
                            }
                        }
                    });

            boolean hasFlash = getContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH);

            if (hasFlash) {
                // The flash button gets a handler only on devices that report a flash.
                flashLightBtn.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Camera camera = mCameraPreview.getmCamera();
                                Camera.Parameters p = camera.getParameters();
                                if (!isFlashOn) {
                                    // Torch mode keeps the light on continuously rather than
                                    // firing only at capture.
                                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                    flashLightBtn.setImageDrawable(getResources().getDrawable(R.drawable.camera_flash_pressed));
                                } else {
                                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                    flashLightBtn.setImageDrawable(getResources().getDrawable(R.drawable.camera_flash));
                                }
                                camera.setParameters(p);
                                // Preview is restarted after the parameters are applied; the state
                                // flag flips only after the camera has taken the new mode.
                                camera.startPreview();
                                isFlashOn = !isFlashOn;
                            }
                        }
                );
            }
        } else {
            // show message that camera not available
            TextView textView = new TextView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            textView.setText(getString(R.string.camera_not_available));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            previewLayout.addView(textView, 0);
            captureButton.setVisibility(View.GONE);
            flashLightBtn.setVisibility(View.GONE);
        }

        backBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(fragmentListener != null) {
                            fragmentListener.onCameraFragmentBackPressed();
                        }
                    }
                }
        );
    }

    private void takePicture(Camera camera) {
        // Only the shutter callback and the JPEG callback are supplied; the raw-data slot is null,
        // so the image arrives as compressed bytes in pictureCallback.
        camera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                Log.d("SytaLorApp", "onShutter");
            }
        }, null, pictureCallback);
    }

    /**
     * PictureCallback is invoked once the picture is taken. It processes the
     * bitmap image generated from the picture taken and converts it to a
     * jpeg file, which is stored in the public pictures directory.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, final Camera camera) {
            // The dialog is shown on the main thread before the background save starts and is
            // dismissed in onPostExecute.
            progressDialog = ProgressDialog.show(getActivity(), null, "loading");
            new AsyncTask<Void, Void, File>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // lock orientation while the photo is being saved
                    blockOrientationChange(getActivity());
                }

                @Override
                protected File doInBackground(Void... args) {
                    // Returns null when the folder cannot be created or the file cannot be
                    // written; the host then receives a null photo.
                    File pictureFile = getOutputMediaFile(getContext());
                    if (pictureFile == null) {
                        return null;
                    } else {
                        int renderWidth = IMAGE_WIDTH_PORTRAIT;
                        int renderHeight = IMAGE_HEIGHT_PORTRAIT;
                        // The current screen orientation picks the decode bounds, so a landscape
                        // capture is decoded against 1280x720 rather than 720x1280.
                        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            renderWidth = IMAGE_HEIGHT_PORTRAIT;
                            renderHeight = IMAGE_WIDTH_PORTRAIT;
                        }

                        Bitmap image = ImageHelper.decodeSampledBitmapResource(data, renderWidth, renderHeight);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        if (image != null) {
                            // The decoded bitmap is re-encoded as JPEG at quality 85 into memory
                            // and then written to the file in one write.
                            image.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                            byte[] byteArray = stream.toByteArray();
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(pictureFile);
                                fos.write(byteArray);
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // a missing or partial file is no photo
                                pictureFile.delete();
                                pictureFile = null;
                            } finally {
                                if (fos != null) {
                                    try {
                                        // The stream is closed again in finally so that it is also
                                        // released when write throws before the close in the try
                                        // block.
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    return pictureFile;
                }

                @Override
                protected void onPostExecute(File photo) {
                    // Runs on the main thread; after dismissing the dialog and releasing the
                    // orientation lock, the host receives the file, which may be null.
                    progressDialog.dismiss();
                    restoreOrientationChange(getActivity());
                    if(fragmentListener != null) {
                        fragmentListener.onCameraFragmentPhotoCaptured(photo);
                    }
                }
            }.execute();
        }
    };


    /**
     * Returns a path under the public Pictures directory in a folder named by the photo_folder
     * string, creating the folder if needed. It returns null only when mkdirs fails. The file
     * itself is not created here.
     */
    private static File getOutputMediaFile(Context context) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), context.getString(R.string.photo_folder));

        // Create storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("SytaLorApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");

        return mediaFile;
    }

    private static void addImageToGallery(File imageFile, Context context) {
        // Broadcasts a media-scan request for the file so that the system media index picks up the
        // image.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Fixes the requested orientation to whichever of portrait or landscape is current; any
     * non-portrait value, including undefined, locks to landscape.
     */
    public static void blockOrientationChange(Activity activity) {
        int currentOrientation = activity.getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public static void restoreOrientationChange(Activity activity) {
        // Sensor orientation lets the device rotation decide the orientation again after the lock.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Must be implemented by the host activity; onAttach throws if it is not.
     */
    public interface OnCameraFragmentListener {

        void onCameraFragmentBackPressed();

        void onCameraFragmentPhotoCaptured(File photo);
    }
}
