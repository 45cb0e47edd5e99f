/*
 * Upload screen whose button, status texts and progress bar are all set by the host activity. The
 * host must implement UploadFragmentListener. It gets onUploadFragmentCreate at the end of
 * onCreateView, after every view field is bound, and from then on it may call updateButton,
 * setProgress, showProgress, hideProgress and setUploadDone. Button taps are forwarded to
 * onUploadButtonClick. The fragment keeps no upload state of its own, so the screen reflects only
 * the host's latest calls.
 */
package com.sytalor.app.fragments;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalor.app.R;
import com.sytalor.app.views.HorizontalProgressBar;

public class UploadFragment extends Fragment {

    private HorizontalProgressBar uploadingProgress;
    private ImageView iconIv;
    private TextView titleTv;
    private TextView infoTv;
    private TextView info2Tv;
    private TextView info3Tv;
    private LinearLayout uploadBtn;
    private ImageView uploadBtnIv;
    private TextView uploadBtnTv;

    private UploadFragmentListener fragmentListener;

    public UploadFragment() {}

    public static UploadFragment newInstance() {
        UploadFragment fragment = new UploadFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            fragmentListener = (UploadFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement UploadFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload, container, false);

        uploadingProgress = (HorizontalProgressBar) view.findViewById(R.id.uploading_progress);
        iconIv = (ImageView) view.findViewById(R.id.icon_iv);
        titleTv = (TextView) view.findViewById(R.id.title_tv);
        infoTv = (TextView) view.findViewById(R.id.info_tv);
        info2Tv = (TextView) view.findViewById(R.id.info2_tv);
        info3Tv = (TextView) view.findViewById(R.id.info3_tv);

        uploadBtn = (LinearLayout) view.findViewById(R.id.upload_btn);
        uploadBtnIv = (ImageView) view.findViewById(R.id.upload_btn_iv);
        uploadBtnTv = (TextView) view.findViewById(R.id.upload_btn_tv);

        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap is forwarded in the same way, so the host decides from its own state
                // whether the tap starts or cancels an upload.
                fragmentListener.onUploadButtonClick();
            }
        });

        // This call comes last, after every findViewById, so the host can update the views inside
        // this callback without meeting null fields.
        fragmentListener.onUploadFragmentCreate();

        return view;
    }

    /**
     * When true, the button gets a red background and a cancel icon, and its label is hidden. When
     * false, it goes back to an orange background, an upload icon and a visible label.
     */
    public void updateButton(boolean isStartedUpload) {
        if (isStartedUpload) {
            uploadBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_red_to_red_light_selector));
            uploadBtnIv.setImageResource(R.drawable.ic_cancel_white);
            uploadBtnTv.setVisibility(View.GONE);
        } else {
            uploadBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_orange_to_orange_dark_selector));
            uploadBtnIv.setImageResource(R.drawable.ic_upload_white);
            uploadBtnTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the success state: a green button with a check icon, the success texts, the third info
     * line shown and the progress bar hidden. A later updateButton changes only the button, so the
     * success texts stay.
     */
    public void setUploadDone() {
        uploadBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_green_light_to_green_selector));
        uploadBtnIv.setImageResource(R.drawable.ic_okey_white);
        uploadBtnTv.setVisibility(View.GONE);

        titleTv.setText(getResources().getString(R.string.uploaded_successfully));
        infoTv.setText(getResources().getString(R.string.uploaded_successfully_info));
        info2Tv.setText(getResources().getString(R.string.uploaded_successfully_info2));
        info3Tv.setVisibility(View.VISIBLE);
        uploadingProgress.setVisibility(View.GONE);
    }

    /**
     * The value is passed through unchanged, so its valid range is whatever HorizontalProgressBar
     * accepts.
     */
    public void setProgress(int progress) {
        uploadingProgress.setProgress(progress);
    }

    public void showProgress() {
        uploadingProgress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        uploadingProgress.setVisibility(View.GONE);
    }

    public interface UploadFragmentListener {
        void onUploadFragmentCreate();
        void onUploadButtonClick();
    }

}
