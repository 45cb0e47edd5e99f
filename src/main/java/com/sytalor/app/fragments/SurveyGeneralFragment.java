/*
 * Collects a property's general details (street address, county, postcode, building type, one to
 * four floors, and yes/no for garage, garden and outside parking) and hands a General to the host
 * activity when the start button is pressed with all three text fields filled. An optional General
 * argument fills the form in advance, and createGeneral then updates that same object instead of
 * making a new one. Selector positions map to values by index in both directions: floors are
 * position + 1, and the yes/no switches use 0 for yes and 1 for no.
 */
package com.sytalor.app.fragments;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytalor.app.R;
import com.sytalor.app.activities.BaseActivity;
import com.sytalor.app.models.BuildingType;
import com.sytalor.app.models.Floor;
import com.sytalor.app.models.General;
import com.sytalor.app.views.EditTextExtended;
import com.sytalor.app.views.SelectorView;
import com.sytalor.app.views.SwitchBoxFullView;

import java.util.ArrayList;
import java.util.List;

public class SurveyGeneralFragment extends Fragment {

    private static final String GENERAL_ARG = "GENERAL_ARG";

    private EditTextExtended streetAddressEte;
    private EditTextExtended countyEte;
    private EditTextExtended postcodeEte;

    private SelectorView buildingTypeSv;

    private SwitchBoxFullView numberOfFloorsSbfv;
    private SwitchBoxFullView includeGarageSbfv;
    private SwitchBoxFullView includeGardenSbfv;
    private SwitchBoxFullView outsideParkingAvailableSbfv;


    private General general;

    private SurveyGeneralFragmentListener fragmentListener;

    public SurveyGeneralFragment() {
    }

    /**
     * Without arguments general stays null, so the form starts blank and createGeneral creates a
     * new General.
     */
    public static SurveyGeneralFragment newInstance() {
        SurveyGeneralFragment fragment = new SurveyGeneralFragment();
        return fragment;
    }

    public static SurveyGeneralFragment newInstance(General general) {
        SurveyGeneralFragment fragment = new SurveyGeneralFragment();
        Bundle args = new Bundle();
        args.putSerializable(GENERAL_ARG, general);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener makes attach throw ClassCastException
            // naming the activity.
            fragmentListener = (SurveyGeneralFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            general = (General) getArguments().getSerializable(GENERAL_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_general, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Labels follow enum order. createGeneral maps a label back by dropping hyphens and
        // uppercasing it, so a label must equal its constant's name apart from hyphens and case:
        // "Semi-Detached" would look up SEMIDETACHED.
        String[] buildingTypeValues = new String[BuildingType.values().length];
        for (int i = 0; i < BuildingType.values().length; i++) {
            buildingTypeValues[i] = BuildingType.values()[i].toCustomString();
        }
        // Section i means i + 1 floors.
        String[] floorValues = new String[]{"1", "2", "3", "4"};
        String[] values = new String[]{"Yes", "No"};

        streetAddressEte = (EditTextExtended) view.findViewById(R.id.street_address_ete);
        countyEte = (EditTextExtended) view.findViewById(R.id.county_ete);
        postcodeEte = (EditTextExtended) view.findViewById(R.id.postcode_ete);
        // Input is uppercased, cut to 9 characters, then passed through EditTextExtended's
        // alphanumeric filter.
        postcodeEte.setFilters(new InputFilter[]{
                new InputFilter.AllCaps(), new InputFilter.LengthFilter(9), EditTextExtended.getAlphanumericFilter()
        });

        buildingTypeSv = (SelectorView) view.findViewById(R.id.building_type_sv);
        buildingTypeSv.setValues(buildingTypeValues);
        buildingTypeSv.setSelectedItem(0);

        numberOfFloorsSbfv = (SwitchBoxFullView) view.findViewById(R.id.number_of_floors_sbfv);
        numberOfFloorsSbfv.setValues(floorValues);

        includeGarageSbfv = (SwitchBoxFullView) view.findViewById(R.id.include_garage_sbfv);
        includeGarageSbfv.setValues(values);

        includeGardenSbfv = (SwitchBoxFullView) view.findViewById(R.id.include_garden_sbfv);
        includeGardenSbfv.setValues(values);

        outsideParkingAvailableSbfv = (SwitchBoxFullView) view.findViewById(R.id.outside_parking_available_sbfv);
        outsideParkingAvailableSbfv.setValues(values);


        TextView startSurveyingBtn = (TextView) view.findViewById(R.id.start_surveying_btn);
        startSurveyingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three fields are checked, with no early exit, so every empty field shows its
                // own error at once.
                boolean isFieldsFilled = true;
                if (TextUtils.isEmpty(streetAddressEte.getText())) {
                    isFieldsFilled = false;
                    streetAddressEte.setError("Type in Address");
                }
                if (TextUtils.isEmpty(countyEte.getText())) {
                    isFieldsFilled = false;
                    countyEte.setError("Type in County");
                }
                if (TextUtils.isEmpty(postcodeEte.getText())) {
                    isFieldsFilled = false;
                    postcodeEte.setError("Type in Postcode");
                }

                if (isFieldsFilled) {
                    createGeneral();
                } else {
                    ((BaseActivity) getActivity()).setNotificationError("Fill all fields to continue", null);
                }
            }
        });

        // Runs after the selectors have their values, so these positions exist. Three floors
        // select section 2; a true flag selects section 0 ("Yes").
        if (general != null) {
            streetAddressEte.setText(general.getStreetAddress());
            countyEte.setText(general.getCounty());
            postcodeEte.setText(general.getPostCode());

            buildingTypeSv.setSelectedValue(general.getBuildingType().toCustomString());
            numberOfFloorsSbfv.setSelectedSection(general.getNumberOfFloors() - 1);
            includeGarageSbfv.setSelectedSection(general.getIncludeGarage() ? 0 : 1);
            includeGardenSbfv.setSelectedSection(general.getIncludeGarden() ? 0 : 1);
            outsideParkingAvailableSbfv.setSelectedSection(general.getIsOutsideParkingAvailable() ? 0 : 1);
        }
    }

    private void createGeneral() {

        String streetAddress = streetAddressEte.getText();
        String county = countyEte.getText();
        String postCode = postcodeEte.getText();

        // valueOf throws IllegalArgumentException if the converted label matches no constant.
        BuildingType buildingType = BuildingType.valueOf(buildingTypeSv.getSelectedValue().replace("-", "")
                .toUpperCase());

        // Example: floor section 2 gives 3 floors, and section 0 on a yes/no switch gives true.
        Integer numberOfFloors = numberOfFloorsSbfv.getSelectedSection() + 1;
        Boolean includeGarage = includeGarageSbfv.getSelectedSection() == 0;
        Boolean includeGarden = includeGardenSbfv.getSelectedSection() == 0;
        Boolean isOutsideParkingAvailable = outsideParkingAvailableSbfv.getSelectedSection() == 0;

        // A General passed in through the arguments is updated in place, so the host gets back the
        // object it supplied.
        if (general == null) {
            general = new General();
        }

        general.setStreetAddress(streetAddress);
        general.setCounty(county);
        general.setPostCode(postCode);
        general.setBuildingType(buildingType);
        general.setNumberOfFloors(numberOfFloors);
        general.setIncludeGarage(includeGarage);
        general.setIncludeGarden(includeGarden);
        general.setIsOutsideParkingAvailable(isOutsideParkingAvailable);

        List<Floor> floors = new ArrayList<>();
        for (int i = 0; i < numberOfFloors; i++) {
            floors.add(new Floor(i + 1));
        }

        if (fragmentListener != null) {
            fragmentListener.onStartSurveyingBtnClick(general);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    /**
     * Callbacks the host activity must implement; onAttach casts the activity to this type.
     */
    public interface SurveyGeneralFragmentListener {

        void onStartSurveyingBtnClick(General general);

        void onSurveyGeneralFragmentResume();
    }
}
