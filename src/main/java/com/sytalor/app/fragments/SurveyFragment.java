/*
 * Shows the survey screen for one building item: a report text box, a row of up to three photo
 * thumbnails, and camera, microphone and done buttons whose clicks go to the host activity through
 * SurveyFragmentListener. newInstance packs the item and an index into the arguments, onCreate
 * reads them back, and onViewCreated sizes the views from the display, rebuilds the photo row from
 * the item's photos and wires the done button, which writes the photos and text back into the
 * item. The lists photos, photoLayouts, photoViews and removeViews are kept parallel, so position
 * i in each belongs to the same photo, and addPhoto and removePhoto change all four together. The
 * activity feeds results back through addPhoto, updatePhoto and setReportText, which touch views
 * and lists that exist only after onViewCreated has run.
 */
package com.sytalor.app.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sytalor.app.App;
import com.sytalor.app.R;
import com.sytalor.app.activities.BaseActivity;
import com.sytalor.app.models.BuildingItem;
import com.sytalor.app.models.Photo;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyFragment extends Fragment {

    /**
     * Dp amounts taken off the display height (report box) and width (photo row) before sizing,
     * plus the delete icon's side; calculateBaseParams and setEditTextParams turn them into pixels
     * with App.getDensity.
     */
    private final int EDIT_TEXT_UNAVAILABLE_SPACE_DP = 156;
    private final int PHOTO_LAYOUT_UNAVAILABLE_SPACE_DP = 50;
    private final int DELETE_BTN_WIDTH_DP = 32;

    private static final String BUILDING_ITEM_ARG = "BUILDING_ITEM_ARG";
    private static final String FRAGMENT_INDEX_ARG = "FRAGMENT_INDEX_ARG";

    /**
     * Pixel sizes filled in by calculateBaseParams; they stay zero until onViewCreated runs.
     */
    private int photoLayoutUnavailableSpacePx;
    private int removePhotoBtnWidthPx;
    private int removePhotoBtnHalfWidthPx;
    private int displayWidth;
    private int displayHeight;
    private int photoLayoutWidth;
    private int photoViewWidth;

    /**
     * Parallel lists: the photo at index i is shown by photoViews[i], deleted through
     * removeViews[i], and both sit inside photoLayouts[i].
     */
    private List<Photo> photos;
    private List<RelativeLayout> photoLayouts;
    private List<ImageView> photoViews;
    private List<ImageView> removeViews;

    /**
     * tempBuildingItem copies only the type, floor number and survey flag of buildingItem, and is
     * what addPhoto and removePhoto pass to showModel for logging.
     */
    private BuildingItem buildingItem, tempBuildingItem;
    private int fragmentIndex;

    private ImageView cameraBtn;
    private ImageView microphoneBtn;
    private EditText reportEt;
    private LinearLayout rootPhotoLayout;

    private SurveyFragmentListener fragmentListener;

    public SurveyFragment() {

    }

    /**
     * The index is boxed into an Integer by putSerializable, and onCreate reads it back with
     * getInt.
     */
    public static SurveyFragment newInstance(BuildingItem buildingItem, int fragmentIndex) {
        SurveyFragment fragment = new SurveyFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUILDING_ITEM_ARG, buildingItem);
        args.putSerializable(FRAGMENT_INDEX_ARG, fragmentIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here with the activity's name makes a host that lacks the listener fail when the
        // fragment attaches, not on the first button click.
        try {
            fragmentListener = (SurveyFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement SurveyFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every call to the listener checks for null, so clicks that arrive after detach do
        // nothing.
        fragmentListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onViewCreated and onResume dereference buildingItem, so the fragment must be built
            // through newInstance with a non-null item.
            buildingItem = (BuildingItem) getArguments().getSerializable(BUILDING_ITEM_ARG);
            fragmentIndex = getArguments().getInt(FRAGMENT_INDEX_ARG);

            tempBuildingItem = new BuildingItem(buildingItem.getType(), buildingItem.getFloorNumber());
            tempBuildingItem.setHaveSurveys(buildingItem.getHaveSurveys());
            showModel(buildingItem);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before setEditTextParams and the photo row sizing below, because both read
        // photoLayoutWidth.
        calculateBaseParams();

        reportEt = (EditText) view.findViewById(R.id.report_et);
        setEditTextParams();

        cameraBtn = (ImageView) view.findViewById(R.id.camera_btn);
        cameraBtn.setOnClickListener(cameraBtnClickListener);

        microphoneBtn = (ImageView) view.findViewById(R.id.microphone_btn);
        microphoneBtn.setOnClickListener(microphoneBtnClickListener);

        rootPhotoLayout = (LinearLayout) view.findViewById(R.id.photo_layout);
        // The row is one cell tall, since each cell is a square photoLayoutWidth on a side.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootPhotoLayout.getLayoutParams();
        layoutParams.height = photoLayoutWidth;
        rootPhotoLayout.setLayoutParams(layoutParams);

        // A recreated view starts from empty lists, so the photos below are not added twice and
        // the loop does not walk the list that addPhoto appends to.
        photos = new ArrayList<>();
        photoLayouts = new ArrayList<>();
        photoViews = new ArrayList<>();
        removeViews = new ArrayList<>();

        // Each saved photo goes through addPhoto, so restored photos get the same cells, listeners
        // and three-photo camera lock as new ones.
        if (buildingItem.getPhotos() != null && buildingItem.getPhotos().size() > 0) {
            for (int i = 0; i < buildingItem.getPhotos().size(); i++) {
                addPhoto(buildingItem.getPhotos().get(i));
            }
        }

        if (!TextUtils.isEmpty(buildingItem.getDescription())) {
            reportEt.setText(buildingItem.getDescription());
        }

        ImageView doneBtn = (ImageView) view.findViewById(R.id.done_btn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item gets the fragment's own photos list. Empty text sets haveSurveys to
                // false but leaves any earlier description in place: an item loaded with "crack"
                // whose box is cleared keeps "crack" with the flag false.
                if (fragmentListener != null) {
                    buildingItem.setPhotos(photos);
                    if (!TextUtils.isEmpty(reportEt.getText())) {
                        buildingItem.setDescription(reportEt.getText().toString());
                        buildingItem.setHaveSurveys(true);
                    } else {
                        buildingItem.setHaveSurveys(false);
                    }
                    showModel(buildingItem);
                    fragmentListener.onSurveyFragmentDoneClick(buildingItem, fragmentIndex);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (fragmentListener != null) {
            // Tells the host which building item type is now on screen, each time the fragment
            // resumes.
            fragmentListener.onSurveyFragmentResume(buildingItem.getType().toString());
        }
    }

    /**
     * Builds one square cell and appends it to the row. The photo is anchored bottom-left and is
     * half a delete icon smaller than the cell, so the icon at the top-right overlaps its corner.
     * The three view lists each gain one entry, which lines up with photos only when the caller
     * has just added the photo.
     */
    private void createPhotoLayout() {
        RelativeLayout photoLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams photoLayoutParams = new LinearLayout.LayoutParams(photoLayoutWidth, photoLayoutWidth);
        photoLayout.setLayoutParams(photoLayoutParams);
        photoLayout.setBackgroundColor(Color.TRANSPARENT);
        rootPhotoLayout.addView(photoLayout);

        ImageView photoIv = new ImageView(getContext());
        RelativeLayout.LayoutParams photoIvParams = new RelativeLayout.LayoutParams(photoViewWidth, photoViewWidth);
        photoIvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        photoIvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        photoIv.setLayoutParams(photoIvParams);

        photoLayout.addView(photoIv);

        ImageView removeIv = new ImageView(getContext());
        RelativeLayout.LayoutParams removeIvParams = new RelativeLayout.LayoutParams(removePhotoBtnWidthPx, removePhotoBtnWidthPx);
        removeIvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        removeIvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        removeIv.setLayoutParams(removeIvParams);
        removeIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_delete));

        photoLayout.addView(removeIv);

        photoLayouts.add(photoLayout);
        photoViews.add(photoIv);
        removeViews.add(removeIv);
    }

    /**
     * Worked example, density 2 and width 1080 px: margin 100 px, cell (1080 - 100) / 3 = 326
     * after integer division, delete icon 64 px, so the photo is 326 - 32 = 294 px.
     */
    private void calculateBaseParams() {
        photoLayoutUnavailableSpacePx = (int) (PHOTO_LAYOUT_UNAVAILABLE_SPACE_DP * App.getDensity(getActivity()));
        removePhotoBtnWidthPx = (int) (DELETE_BTN_WIDTH_DP * App.getDensity(getActivity()));
        removePhotoBtnHalfWidthPx = removePhotoBtnWidthPx / 2;

        displayWidth = App.getDisplaySize(getActivity()).x;
        displayHeight = App.getDisplaySize(getActivity()).y;

        photoLayoutWidth = (displayWidth - photoLayoutUnavailableSpacePx) / 3;
        photoViewWidth = photoLayoutWidth - removePhotoBtnHalfWidthPx;
    }

    /**
     * The report box gets whatever height is left after the photo row, toolbar, status bar and a
     * 156 dp margin. With height 1920, density 2, cell 326, toolbar 112 and status bar 48 it gets
     * 1920 - 326 - 112 - 48 - 312 = 1122 px. The host must be a BaseActivity and the box's parent
     * a RelativeLayout, or the casts throw.
     */
    private void setEditTextParams() {
        int bottomLayoutHeight = photoLayoutWidth;
        int statusBarHeight = App.getStatusBarHeight(getContext());
        int toolbarHeight = ((BaseActivity) getActivity()).getToolbarHeight();
        int editTextUnavailableSpacePx = (int) (EDIT_TEXT_UNAVAILABLE_SPACE_DP * App.getDensity(getActivity()));
        int verticalFreeSpacePx = displayHeight - bottomLayoutHeight - toolbarHeight - statusBarHeight
                - editTextUnavailableSpacePx;

        RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) reportEt.getLayoutParams();
        viewParams.height = verticalFreeSpacePx;
        reportEt.setLayoutParams(viewParams);
    }

    /**
     * Appends with a leading space, so an empty box plus "crack" becomes " crack".
     */
    public void setReportText(String report) {
        String currentReport = reportEt.getText().toString();
        reportEt.setText(currentReport + " " + report);
    }

    /**
     * The photo is added to photos before createPhotoLayout runs, so size - 1 is the new photo's
     * index in all four lists.
     */
    public void addPhoto(Photo photo) {
        photos.add(photo);
        createPhotoLayout();
        int index = photos.size() - 1;

        // The listeners look up their position with indexOf at click time rather than keeping
        // index, so they stay right after an earlier photo is removed.
        photoViews.get(index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPhotoClick((ImageView) view);
            }
        });

        removeViews.get(index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removePhoto((ImageView) view);
            }
        });

        // A local file takes priority over the URL.
        if (photo.getFile() != null) {
            Picasso.with(getContext()).load(photo.getFile()).into(photoViews.get(index));
        } else {
            Picasso.with(getContext()).load(photo.getUrl()).into(photoViews.get(index));
        }

        showModel(tempBuildingItem);

        // The camera button is unhooked and greyed as the third photo arrives; removePhoto
        // restores it.
        if (photos.size() == 3) {
            cameraBtn.setOnClickListener(null);
            cameraBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_simple_grey));
        }
    }

    /**
     * Replaces the photo at the same position, so the views stay in step. The thumbnail is
     * reloaded only when the new photo has a file. An index outside the list makes photos.remove
     * throw IndexOutOfBoundsException.
     */
    public void updatePhoto(Photo photo, int index) {
        photos.remove(index);
        photos.add(index, photo);

        if (photo.getFile() != null) {
            Picasso.with(getContext()).load(photo.getFile()).into(photoViews.get(index));
        }
    }

    private void onPhotoClick(ImageView photoIv) {
        // indexOf matches by view identity, giving the photo's current position.
        int photoIvIndex = photoViews.indexOf(photoIv);
        Log.d("PhotoTAG", "onPhotoClick ->  photoIvIndex: " + photoIvIndex);

        if (fragmentListener != null) {
            fragmentListener.onSurveyFragmentPhotoClick(photos.get(photoIvIndex), photoIvIndex);
        }
    }

    private void removePhoto(ImageView removeIv) {
        int removeIvIndex = removeViews.indexOf(removeIv);
        Log.d("PhotoTAG", "removePhoto ->  removeIvIndex: " + removeIvIndex);

        // Checked before the removal: going from three photos to two turns the camera button back
        // on with its saved listener and blue background.
        if (photos.size() == 3) {
            cameraBtn.setOnClickListener(cameraBtnClickListener);
            cameraBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_to_blue_dark_selector));
        }

        // The cell is taken off the screen first, then the same index is dropped from all four
        // lists so they stay parallel.
        rootPhotoLayout.removeView(photoLayouts.get(removeIvIndex));

        photoLayouts.remove(removeIvIndex);
        photoViews.remove(removeIvIndex);
        removeViews.remove(removeIvIndex);
        photos.remove(removeIvIndex);

        showModel(tempBuildingItem);
    }

    /**
     * Debug aid only: Gson output is parsed again so JSONObject can pretty-print it with an indent
     * of 2. A parse failure is ignored and nothing else changes.
     */
    private void showModel(BuildingItem buildingItem) {
        Gson gson = new Gson();
        String gsonString = gson.toJson(buildingItem);
        try {
            JSONObject jsonObject = new JSONObject(gsonString);
            Log.d("PhotoTAG", "showModel -> buildingItem to json:" + jsonObject.toString(2));
        } catch (JSONException ignored) {
        }
    }

    /**
     * Kept as a field so removePhoto can hook the same listener back onto the camera button.
     */
    private View.OnClickListener cameraBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (fragmentListener != null) {
                fragmentListener.onSurveyFragmentCameraClick();
            }
        }
    };

    private View.OnClickListener microphoneBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (fragmentListener != null) {
                fragmentListener.onSurveyFragmentMicrophoneClick();
            }
        }
    };

    /**
     * Callbacks the host activity must implement; onAttach casts the activity to this type.
     */
    public interface SurveyFragmentListener {
        void onSurveyFragmentCameraClick();

        void onSurveyFragmentMicrophoneClick();

        void onSurveyFragmentPhotoClick(Photo photo, int photoIndex);

        void onSurveyFragmentDoneClick(BuildingItem buildingItem, int fragmentIndex);

        void onSurveyFragmentResume(String buildingItemType);
    }
}
