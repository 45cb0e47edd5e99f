/*
 * Shows one survey as swipeable pages: four fixed component pages (structure, services, exterior,
 * environment) followed by one page per floor. A PagerTabsView is kept in step with the ViewPager.
 * The building type and floor count come in through the arguments set by newInstance and are read
 * in onCreate. The instance is retained, so currentItem still holds the last page the user chose
 * when the view is rebuilt. Tab taps move the pager, and each page selection updates both the tabs
 * and currentItem. The host must implement YourSurveyFragmentListener to receive resume and
 * finalise events.
 */
package com.sytalor.app.fragments;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytalor.app.R;
import com.sytalor.app.adapters.SurveyPagerAdapter;
import com.sytalor.app.models.BuildingComponentType;
import com.sytalor.app.models.BuildingType;
import com.sytalor.app.views.PagerTabsView;

public class YourSurveyFragment extends Fragment {

    /**
     * Argument keys, shared by newInstance when writing and onCreate when reading.
     */
    private static final String BUILDING_TYPE_AGR = "BUILDING_TYPE_AGR";
    private static final String NUMBER_OF_FLOORS_AGR = "NUMBER_OF_FLOORS_AGR";

    private BuildingType buildingType;
    private int numberOfFloors;

    private PagerTabsView pagerTabsView;
    private ViewPager surveyViewPager;
    /**
     * Starts at index 4, the first floor page, because indexes 0 to 3 are the fixed component
     * pages. When numberOfFloors is 0, only four tabs exist.
     */
    private int currentItem = 4;

    private SurveyPagerAdapter adapter;

    private YourSurveyFragmentListener fragmentListener;

    public YourSurveyFragment() {}

    public static YourSurveyFragment newInstance(BuildingType buildingType, int numberOfFloors) {
        YourSurveyFragment fragment = new YourSurveyFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUILDING_TYPE_AGR, buildingType);
        args.putInt(NUMBER_OF_FLOORS_AGR, numberOfFloors);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, buildingType stays null and numberOfFloors stays 0, which leaves only
        // the four component tabs.
        if (getArguments() != null) {
            buildingType = (BuildingType) getArguments().getSerializable(BUILDING_TYPE_AGR);
            numberOfFloors = getArguments().getInt(NUMBER_OF_FLOORS_AGR);
        }
        // Retaining the instance keeps these fields across configuration changes, so onCreate does
        // not run again. The views, the listeners and the adapter are still rebuilt in
        // onViewCreated.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            fragmentListener = (YourSurveyFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_your_survey, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Four component tabs plus one per floor. For example, numberOfFloors 2 gives 6 entries:
        // the four component names, then the FLOOR text with " 1" at index 4 and " 2" at index 5,
        // because i-3 maps index 4 to 1.
        String[] tabsValues = new String[numberOfFloors + 4];
        tabsValues[0] = BuildingComponentType.STRUCTURE.toCustomString();
        tabsValues[1] = BuildingComponentType.SERVICES.toCustomString();
        tabsValues[2] = BuildingComponentType.EXTERIOR.toCustomString();
        tabsValues[3] = BuildingComponentType.ENVIRONMENT.toCustomString();
        for (int i = 4; i < numberOfFloors + 4; i++) {
            tabsValues[i] = BuildingComponentType.FLOOR.toCustomString() + " " + (i-3);
        }
        pagerTabsView = (PagerTabsView) v.findViewById(R.id.pager_tabs_view);
        pagerTabsView.setValues(tabsValues);
        pagerTabsView.setSelectedItem(currentItem);
        // A left or right tap passes the index of the neighbouring page. A center tap is the
        // current page, so it does nothing.
        pagerTabsView.setListener(new PagerTabsView.PagerTabsViewListener() {
            @Override
            public void onLeftClick(int position) {
                // surveyViewPager is assigned further down, but taps can only arrive after
                // onViewCreated returns, so the field is set by then.
                surveyViewPager.setCurrentItem(position);
            }
            @Override public void onCenterClick(int position) {}
            @Override
            public void onRightClick(int position) {
                surveyViewPager.setCurrentItem(position);
            }
        });

        // The child fragment manager makes the page fragments belong to this fragment. A new
        // adapter is built on every view creation, sized to numberOfFloors.
        adapter = new SurveyPagerAdapter(getChildFragmentManager(), numberOfFloors);
        surveyViewPager = (ViewPager) v.findViewById(R.id.survey_view_pager);

        surveyViewPager.setAdapter(adapter);
        // Restores the retained selection. The tabs were set to the same index above, so the two
        // start in step.
        surveyViewPager.setCurrentItem(currentItem);

        surveyViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                pagerTabsView.setSelectedItem(position);
                // Recording the page here is what lets a rebuilt view reopen on it.
                currentItem = position;
            }

            @Override public void onPageScrollStateChanged(int state) {}
        });

        v.findViewById(R.id.finalise_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentListener != null) fragmentListener.onFinaliseButtonClick();
            }
        });
    }

    /**
     * Returns null until onViewCreated has run for the first time.
     */
    public SurveyPagerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onResume() {
        if (fragmentListener != null) fragmentListener.onYourSurveyFragmentResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public interface YourSurveyFragmentListener {
        void onYourSurveyFragmentResume();
        void onFinaliseButtonClick();
    }

}
