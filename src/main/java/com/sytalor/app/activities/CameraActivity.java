/*
 * Captures or reviews one photo and returns it to the calling activity as a result. A new-photo
 * start opens CameraFragment; an edit start opens PhotoFragment with the passed photo and
 * remembers its index. A capture shows PhotoFragment; tapping the image pushes the camera onto the
 * back stack, and the next capture pops back to that PhotoFragment and hands it the new file. Done
 * returns the photo and index under the BaseActivity result keys, and cancel leaves with
 * RESULT_CANCELED.
 */
package com.sytalor.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.sytalor.app.R;
import com.sytalor.app.fragments.CameraFragment;
import com.sytalor.app.fragments.PhotoFragment;
import com.sytalor.app.models.Photo;

import java.io.File;

public class CameraActivity extends BaseActivity implements CameraFragment.OnCameraFragmentListener,
                                                            PhotoFragment.OnPhotoFragmentListener {

    private final static String IS_EDIT_ARG = "IS_EDIT_ARG";
    private final static String PHOTO_ARG = "PHOTO_ARG";
    private final static String PHOTO_INDEX_ARG = "PHOTO_INDEX_ARG";

    private boolean isEditPhoto;
    /**
     * Read from the intent only in edit mode; in new-photo mode it stays 0 and is still put in the
     * result.
     */
    private int photoIndex;

    /**
     * Null in new-photo mode until the first capture creates it.
     */
    private Photo photo;

    public static void startForResult(Activity activity) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(IS_EDIT_ARG, false);
        activity.startActivityForResult(intent, NEW_PHOTO_REQUEST_CODE);
        // Called right after starting so the camera slides up from the bottom, mirroring the
        // bottom exit in activityBackAnimation.
        activity.overridePendingTransition(R.anim.activity_start_enter_bottom, R.anim.activity_start_exit_bottom);
    }

    public static void startForResult(Activity activity, Photo photo, int photoIndex) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(IS_EDIT_ARG, true);
        intent.putExtra(PHOTO_ARG, photo);
        intent.putExtra(PHOTO_INDEX_ARG, photoIndex);
        activity.startActivityForResult(intent, UPDATE_PHOTO_REQUEST_CODE);
        activity.overridePendingTransition(R.anim.activity_start_enter_bottom, R.anim.activity_start_exit_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_layout);

        showLogoImg();

        // A missing extra defaults to false, which opens the camera rather than the photo view.
        if (getIntent() != null) {
            isEditPhoto = getIntent().getBooleanExtra(IS_EDIT_ARG, false);

            if (isEditPhoto) {
                photo = (Photo) getIntent().getSerializableExtra(PHOTO_ARG);
                photoIndex = getIntent().getIntExtra(PHOTO_INDEX_ARG, 0);
            }
        }

        if (isEditPhoto) {
            setFragment(PhotoFragment.newInstance(photo), R.id.frame_layout);
        } else {
            setFragment(CameraFragment.newInstance(), R.id.frame_layout);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //lock screen orientation to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    public void onCameraFragmentBackPressed() {
        onBackPressed();
    }

    @Override
    public void onCameraFragmentPhotoCaptured(File photoFile) {
        // A true result means a fragment lay under the camera on the back stack, as after
        // onPhotoFragmentImageClick; that PhotoFragment is kept and only gets the new file.
        boolean isPhotoFragmentFromBackStack = popBackStack();
        if (isPhotoFragmentFromBackStack) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
            if (fragment != null && fragment instanceof PhotoFragment) {
                PhotoFragment photoFragment = (PhotoFragment) fragment;
                photoFragment.setPhoto(photoFile);
            }
        } else {
            // First capture: the photo is created if absent and shown in a new PhotoFragment with
            // no back-stack entry.
            if (photo == null)
                photo = new Photo();
            photo.setFile(photoFile);
            setFragmentWithAnimation(PhotoFragment.newInstance(photo), R.id.frame_layout, false);
        }
    }

    @Override
    public void onPhotoFragmentImageClick(Photo photo) {
        // Kept so a later capture still has this photo if no PhotoFragment is restored from the
        // back stack.
        this.photo = photo;
        setFragmentWithBackAnimation(CameraFragment.newInstance(), R.id.frame_layout, true);
    }

    @Override
    public void onPhotoFragmentDoneClick(Photo photo) {
        Intent data = new Intent();
        data.putExtra(CAMERA_RESULT_PHOTO, photo);
        // The index lets the caller replace the right photo in update mode.
        data.putExtra(CAMERA_RESULT_PHOTO_INDEX, photoIndex);
        setResult(RESULT_OK, data);
        finishWithAnimation();
    }

    @Override
    public void onPhotoFragmentCancelClick() {
        // The result is set first; when the back stack is empty, onBackPressed then finishes the
        // activity with RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void activityBackAnimation() {
        overridePendingTransition(R.anim.activity_finish_enter_bottom, R.anim.activity_finish_exit_bottom);
    }
}
