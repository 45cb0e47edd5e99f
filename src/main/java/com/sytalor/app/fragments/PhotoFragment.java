/*
 * Shows one Photo with Picasso; the Photo comes in through the fragment arguments. Taps on the
 * image and on Done go to the host through OnPhotoFragmentListener with the current Photo, and
 * Cancel goes through without one. After a retake the host calls setPhoto with the new file. That
 * file is set on the same Photo object, and the image is redrawn if the view exists.
 */
package com.sytalor.app.fragments;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sytalor.app.R;
import com.sytalor.app.models.Photo;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows a captured or edited photo. Tapping the image retakes it, Done hands it back and Cancel
 * leaves without a result.
 */
public class PhotoFragment extends Fragment {

    private static final String PHOTO_ARG = "PHOTO_ARG";

    private Photo photo;
    private ImageView photoIv;

    private OnPhotoFragmentListener fragmentListener;

    public static PhotoFragment newInstance(Photo photo) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so onCreate can restore it when the fragment is recreated.
        args.putSerializable(PHOTO_ARG, photo);
        fragment.setArguments(args);
        return fragment;
    }

    public PhotoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener; otherwise attaching fails at once.
            fragmentListener = (OnPhotoFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnPhotoFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments photo stays null, and showPhoto reads photo.getFile(), so the
            // fragment must be made through newInstance.
            photo = (Photo) getArguments().getSerializable(PHOTO_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        photoIv = (ImageView) view.findViewById(R.id.photo_iv);
        photoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentListener != null) {
                    // Hands over the same Photo object that setPhoto later updates.
                    fragmentListener.onPhotoFragmentImageClick(photo);
                }
            }
        });

        view.findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentListener != null) {
                    fragmentListener.onPhotoFragmentDoneClick(photo);
                }
            }
        });

        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentListener != null) {
                    fragmentListener.onPhotoFragmentCancelClick();
                }
            }
        });

        // Runs after photoIv is assigned, since showPhoto loads into it.
        showPhoto();
    }

    /**
     * Takes the retaken picture. The file may have the name of the one shown before (names go by
     * the second), so Picasso's cached copy is dropped first.
     */
    public void setPhoto(File photoFile) {
        // The file is set before the view check, so Done hands back the new file even when no view
        // exists yet.
        photo.setFile(photoFile);
        if (photoFile != null) {
            Picasso.with(getContext()).invalidate(photoFile);
        }
        // Before onViewCreated, photoIv is null; onViewCreated then shows the new file itself.
        if (photoIv != null) {
            showPhoto();
        }
    }

    private void showPhoto() {
        // fit() scales to the ImageView's measured size, so Picasso waits for layout, and
        // centerInside keeps the whole image visible without cropping.
        Picasso.with(getContext()).load(photo.getFile()).fit().centerInside().into(photoIv);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    public interface OnPhotoFragmentListener {
        void onPhotoFragmentImageClick(Photo photo);
        void onPhotoFragmentDoneClick(Photo photo);
        void onPhotoFragmentCancelClick();
    }
}
