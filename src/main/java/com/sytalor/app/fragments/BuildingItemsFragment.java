/*
 * Shows one page of building items as a vertical list of tappable rows and reports taps, confirmed
 * removals and "add rooms" taps to the host activity through BuildingItemsFragmentListener.
 * newInstance stores the component type and page index as arguments, which onCreate reads back.
 * onViewCreated finds the row container before telling the host the view exists, so the host can
 * then fill the page with setData or updateBuildingItems. Each row is a SurveyFieldView whose
 * right button is green or red depending on whether the item has surveys. Rows on pages with an
 * index above 3 can also be removed through a long-press confirmation dialog.
 */
package com.sytalor.app.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sytalor.app.App;
import com.sytalor.app.R;
import com.sytalor.app.helpers.DialogHelper;
import com.sytalor.app.models.BuildingComponentType;
import com.sytalor.app.models.BuildingItem;
import com.sytalor.app.views.SurveyFieldView;

import java.util.List;

/**
 * BuildingItemsFragment represent building items, like floors, levels, rooms
 */
public class BuildingItemsFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String BUILDING_TYPE_ARG = "BUILDING_TYPE_ARG";
    private static final String FRAGMENT_INDEX_ARG = "FRAGMENT_INDEX_ARG";

    /**
     * Vertical list that holds one SurveyFieldView per building item; it is set in onViewCreated,
     * so the data methods need the view to exist first.
     */
    private LinearLayout container;
    private SurveyFieldView addRoomSfv;

    /**
     * Page position passed to newInstance. Row clicks echo it back to the host, the add-rooms
     * floor number is derived from it, and it decides whether rows get a long-click handler.
     */
    private int fragmentIndex;
    private BuildingComponentType buildingComponentType;

    /**
     * Host activity cast in onAttach and cleared in onDetach; every callback checks it for null,
     * so clicks after detach are ignored.
     */
    private BuildingItemsFragmentListener fragmentListener;

    /**
     * Arguments go into a Bundle rather than constructor fields so that the values survive when
     * the system recreates the fragment through the empty constructor.
     */
    public static BuildingItemsFragment newInstance(BuildingComponentType buildingComponentType, int position) {
        BuildingItemsFragment fragment = new BuildingItemsFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUILDING_TYPE_ARG, buildingComponentType);
        args.putInt(FRAGMENT_INDEX_ARG, position);
        fragment.setArguments(args);
        return fragment;
    }

    public BuildingItemsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented the callback interface. If not, it throws an exception
        try {
            // A host that does not implement the interface fails here with a ClassCastException,
            // at attach time rather than on the first click.
            fragmentListener = (BuildingItemsFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnFloorFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no index argument the page falls back to 0, which gives a floor number of -3
            // and no long-click removal.
            fragmentIndex = getArguments().getInt(FRAGMENT_INDEX_ARG, 0);
            buildingComponentType = (BuildingComponentType ) getArguments().getSerializable(BUILDING_TYPE_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_biulding_items, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be assigned before the callback below: a host that loads items in response would
        // otherwise reach a null container.
        container = (LinearLayout) view.findViewById(R.id.container);

        if (fragmentListener != null) {
            fragmentListener.onBuildingItemFragmentViewCreated(fragmentIndex);
        }

        addRoomSfv = (SurveyFieldView) view.findViewById(R.id.add_room_sfv);
        addRoomSfv.setSurveyFieldViewListener(new SurveyFieldView.SurveyFieldViewListener() {
            @Override
            public void onRightButtonClick(SurveyFieldView surveyFieldView) {

            }

            @Override
            public void onTextClick(SurveyFieldView surveyFieldView) {
                if(fragmentListener != null) {
                    // The floor number is the page index minus 3; for example, page 5 reports
                    // floor 2. The text and the left button report the same value.
                    int floorNumber = fragmentIndex - 3;
                    fragmentListener.onAddRoomsClick(floorNumber);
                }
            }

            @Override
            public void onLeftButtonClick(SurveyFieldView surveyFieldView) {
                if(fragmentListener != null) {
                    int floorNumber = fragmentIndex - 3;
                    fragmentListener.onAddRoomsClick(floorNumber);
                }
            }
        });

        // The add-rooms row is made visible only for FLOOR and LEVEL pages; for any other type it
        // keeps the visibility the layout gives it.
        if(buildingComponentType == BuildingComponentType.FLOOR || buildingComponentType == BuildingComponentType.LEVEL) {
            addRoomSfv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends one row per item in list order without clearing the existing rows; use
     * updateBuildingItems to replace the whole list.
     */
    public void setData(List<BuildingItem> buildingItems) {
        for(BuildingItem buildingItem: buildingItems) {
            buildingItem.setHaveSurveys(buildingItem.getHaveSurveys());
            addSurveyItem(buildingItem);
        }
    }

    public void updateBuildingItems(List<BuildingItem> buildingItems) {
        // Clears every existing row first, so repeated updates do not stack duplicate rows.
        container.removeAllViews();
        setData(buildingItems);
    }

    public void addSurveyItem(BuildingItem buildingItem) {
        container.addView(createSurveyItem(buildingItem));
    }


    /**
     * Builds a row with transparent text background, a hidden left button and a visible right
     * button. Items with surveys get a green background and OK icon, others get red and cancel,
     * and the row has a 20dp bottom margin.
     */
    private SurveyFieldView createSurveyItem(BuildingItem buildingItem) {
        final int textBackgroundColor = Color.TRANSPARENT;
        int textColor = getResources().getColor(R.color.app_text_color_2);
        Drawable textBgDrawable = getResources().getDrawable(R.drawable.bg_grey_light_to_grey_selector);

        Drawable rightButtonBackground = null;
        Drawable rightButtonIcon = null;
        boolean haveSurvey = buildingItem.getHaveSurveys();
        if(haveSurvey) {
            rightButtonBackground = getResources().getDrawable(R.drawable.bg_simple_green_light);
            rightButtonIcon = getResources().getDrawable(R.drawable.ic_okey_white);
        } else {
            rightButtonBackground = getResources().getDrawable(R.drawable.bg_simple_red_dark);
            rightButtonIcon = getResources().getDrawable(R.drawable.ic_cancel_white);
        }
        boolean showLeftButton = false;
        boolean showRightButton = true;
        SurveyFieldView surveyFieldView = new SurveyFieldView(getActivity(), buildingItem.getText(),
                textColor, textBackgroundColor, textBgDrawable, showLeftButton,
                showRightButton, null, null, rightButtonBackground, rightButtonIcon);

        surveyFieldView.setSurveyFieldViewListener(createSurveyFieldViewClickListener(buildingItem));
        // Only pages with an index of 4 or more allow long-press removal; on pages 0 to 3 a long
        // press does nothing.
        if(fragmentIndex > 3) {
            surveyFieldView.setSurveyFieldViewLongClickListener(createSurveyFieldViewLongClickListener(buildingItem));
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = (int) App.convertDpToPixel(20, getContext());
        surveyFieldView.setLayoutParams(layoutParams);

        surveyFieldView.setTextLeftGravityWithPadding();

        return surveyFieldView;
    }

    private SurveyFieldView.SurveyFieldViewListener createSurveyFieldViewClickListener(final BuildingItem buildingItem) {
        SurveyFieldView.SurveyFieldViewListener listener = new SurveyFieldView.SurveyFieldViewListener() {
            @Override
            public void onRightButtonClick(SurveyFieldView surveyFieldView) {

            }

            @Override
            public void onTextClick(SurveyFieldView surveyFieldView) {
                if(fragmentListener != null) {
                    // The item captured when the row was built is passed back together with this
                    // page's index.
                    fragmentListener.onBuildingItemClick(buildingItem, fragmentIndex);
                }
            }

            @Override
            public void onLeftButtonClick(SurveyFieldView surveyFieldView) {

            }
        };

        return listener;
    }

    private SurveyFieldView.SurveyFieldViewLongClickListener createSurveyFieldViewLongClickListener(
            final BuildingItem buildingItem) {
        SurveyFieldView.SurveyFieldViewLongClickListener listener = new SurveyFieldView.SurveyFieldViewLongClickListener() {
            @Override
            public void onRightButtonLongClick(SurveyFieldView surveyFieldView) {

            }

            @Override
            public void onTextLongClick(final SurveyFieldView surveyFieldView) {
                DialogHelper.showDialog(getActivity(), getResources().getDrawable(R.drawable.ic_trash_large_dark_grey),
                        getResources().getString(R.string.remove_this_room), getResources().getString(R.string.remove_this_room_info),
                        getResources().getString(R.string.yes), getResources().getString(R.string.no),
                        false, false, true,
                        new DialogHelper.DialogListener() {
                            @Override
                            public void onPositiveButtonClick(String inputText) {
                                if(fragmentListener != null) {
                                    // The host is told first and then the row leaves the list;
                                    // with no host attached the row stays, so the view never
                                    // disappears without being reported.
                                    fragmentListener.onBuildingItemLongClick(buildingItem, fragmentIndex);
                                    container.removeView(surveyFieldView);
                                }
                            }

                            @Override
                            public void onNegativeButtonClick() {

                            }
                        });

            }

            @Override
            public void onLeftButtonLongClick(SurveyFieldView surveyFieldView) {

            }
        };

        return listener;
    }

    /**
     * Callbacks the host activity must implement; onAttach enforces this.
     */
    public interface BuildingItemsFragmentListener {
        void onBuildingItemClick(BuildingItem buildingItem, int fragmentIndex);
        void onBuildingItemLongClick(BuildingItem buildingItem, int fragmentIndex);
        void onBuildingItemFragmentViewCreated(int fragmentIndex);
        void onAddRoomsClick(int floorNumber);
    }
}
