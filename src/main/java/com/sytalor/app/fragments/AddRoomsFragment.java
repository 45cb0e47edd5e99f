/*
 * Shows one counter per room type for a single floor and collects the rooms the user picks into
 * one list. Each counter's left and right buttons, wired through a listener made per room type,
 * remove or add a BuildingItem in that shared list. The counter's text and colours are then
 * recomputed from the list. The floor number comes from the fragment arguments, is stamped on
 * every added room, is shown to the host activity as the page title on resume, and is handed back
 * with the list when the done button is tapped.
 */
package com.sytalor.app.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sytalor.app.R;
import com.sytalor.app.models.BuildingItem;
import com.sytalor.app.models.BuildingItemType;
import com.sytalor.app.views.SurveyFieldView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets you add Rooms to the Building, separated in floors
 */
public class AddRoomsFragment extends Fragment {

    /**
     * Bundle key for the floor number; newInstance writes it and onCreate reads it back.
     */
    private static final String FLOOR_NUMBER_ARG = "FLOOR_NUMBER_ARG";

    /**
     * The host activity, set in onAttach and cleared in onDetach; every call through it is
     * null-checked, so clicks after detaching do nothing.
     */
    private AddRoomsFragmentListener fragmentListener;
    private SurveyFieldView bedroomsSfv;
    private SurveyFieldView ensuiteBathroomSfv;
    private SurveyFieldView bathroomSfv;
    private SurveyFieldView kitchenSfv;
    private SurveyFieldView kitchenetteSfv;
    private SurveyFieldView livingRoomSfv;
    private SurveyFieldView drawingRoomSfv;
    private SurveyFieldView utilityRoomSfv;
    private SurveyFieldView hallwayRoomSfv;
    /**
     * Floor for this page; it stays 0 when the fragment was created without arguments.
     */
    private int floorNumber;

    /**
     * All rooms picked on this floor, of every type, in the order they were added; per-type counts
     * are derived from it by filtering rather than kept separately.
     */
    private List<BuildingItem> selectedRooms;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param floorNumber The floor the added rooms belong to.
     * @return A new instance of fragment AddRoomsFragment.
     */
    public static AddRoomsFragment newInstance(int floorNumber) {
        AddRoomsFragment fragment = new AddRoomsFragment();
        Bundle args = new Bundle();
        // The int is boxed and stored as a Serializable; onCreate reads it back under the same key
        // with getInt.
        args.putSerializable(FLOOR_NUMBER_ARG, floorNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public AddRoomsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            floorNumber = getArguments().getInt(FLOOR_NUMBER_ARG);
        }

        // Created fresh on every onCreate, and nothing saves it to the state bundle, so picks are
        // not kept across a recreation of the fragment.
        selectedRooms = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_rooms, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ImageView doneBtn = (ImageView) view.findViewById(R.id.done_btn);
        doneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the fragment's own selectedRooms list, not a copy, together with the
                // floor number.
                if (fragmentListener != null) {
                    fragmentListener.onAddRoomsFragmentDoneClick(selectedRooms, floorNumber);
                }
            }
        });

        // Each id must be present in fragment_add_rooms; a missing one leaves a null that fails
        // when its listener is set below.
        bedroomsSfv = (SurveyFieldView) view.findViewById(R.id.bedroom_sfv);
        ensuiteBathroomSfv = (SurveyFieldView) view.findViewById(R.id.ensuite_bathroom_sfv);
        bathroomSfv = (SurveyFieldView) view.findViewById(R.id.bathroom_sfv);
        kitchenSfv = (SurveyFieldView) view.findViewById(R.id.kitchen_sfv);
        kitchenetteSfv = (SurveyFieldView) view.findViewById(R.id.kitchenette_sfv);
        livingRoomSfv = (SurveyFieldView) view.findViewById(R.id.living_room_sfv);
        drawingRoomSfv = (SurveyFieldView) view.findViewById(R.id.drawing_room_sfv);
        utilityRoomSfv = (SurveyFieldView) view.findViewById(R.id.utility_room_sfv);
        hallwayRoomSfv = (SurveyFieldView) view.findViewById(R.id.hallway_room_sfv);
        // The study counter is only needed here to attach its listener, so it is kept as a local.
        SurveyFieldView studyRoomSfv = (SurveyFieldView) view.findViewById(R.id.study_room_sfv);

        // Each of the ten counters gets its own listener bound to one room type, so the same add
        // and remove logic serves them all.
        bedroomsSfv.setSurveyFieldViewListener(createSurveyFieldViewListener(BuildingItemType.BEDROOM));
        ensuiteBathroomSfv.setSurveyFieldViewListener(createSurveyFieldViewListener(BuildingItemType.ENSUITE_BATHROOM));
        bathroomSfv.setSurveyFieldViewListener(createSurveyFieldViewListener(BuildingItemType.BATHROOM));
        kitchenSfv.setSurveyFieldViewListener(createSurveyFieldViewListener(BuildingItemType.KITCHEN));
        kitchenetteSfv.setSurveyFieldViewListener(createSurveyFieldViewListener(BuildingItemType.KITCHENETTE));
        livingRoomSfv.setSurveyFieldViewListener(createSurveyFieldViewListener(BuildingItemType.LIVING_ROOM));
        drawingRoomSfv.setSurveyFieldViewListener(createSurveyFieldViewListener(BuildingItemType.DRAWING_ROOM));
        utilityRoomSfv.setSurveyFieldViewListener(createSurveyFieldViewListener(BuildingItemType.UTILITY_ROOM));
        hallwayRoomSfv.setSurveyFieldViewListener(createSurveyFieldViewListener(BuildingItemType.HALLWAY));
        studyRoomSfv.setSurveyFieldViewListener(createSurveyFieldViewListener(BuildingItemType.STUDY));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the title for this page; for example, floor 2 gives "Floor 2".
        if (fragmentListener != null) {
            fragmentListener.onAddRoomsFragmentResume("Floor " + floorNumber);
        }
    }

    /**
     * Builds the listener for one counter: the left button removes one room of the given type and
     * the right button adds one. Both recount and restyle the counter afterwards, and a tap on the
     * text is ignored.
     */
    private SurveyFieldView.SurveyFieldViewListener createSurveyFieldViewListener(final BuildingItemType buildingItemType) {
        return new SurveyFieldView.SurveyFieldViewListener() {
            @Override
            public void onLeftButtonClick(SurveyFieldView view) {
                // rooms is a filtered copy taken before the change, so its size is the count
                // before removal.
                List<BuildingItem> rooms = getRooms(buildingItemType);
                Log.d("SytaLorApp", "onRightButtonClick -> before removing rooms.size(): " + rooms.size());
                if (rooms.size() > 0) {
                    // Removes the most recently added room of this type with List.remove(Object).
                    // With no rooms of the type, nothing changes and the counter is left as it is.
                    selectedRooms.remove(rooms.get(rooms.size() - 1));
                    updateSurveyFieldView(view, buildingItemType);
                }
                Log.d("SytaLorApp", "onRightButtonClick -> after removing rooms.size(): " + rooms.size());
            }

            @Override
            public void onRightButtonClick(SurveyFieldView view) {
                List<BuildingItem> rooms = getRooms(buildingItemType);
                Log.d("SytaLorApp", "onRightButtonClick -> before adding rooms.size(): " + rooms.size());
                // The check runs on the count before adding, so adds go through at counts 0 to 10.
                // At 10 the test passes and an 11th room is added; at 11 it fails.
                if (rooms.size() <= 10) {
                    // Each new room is tagged with this page's floor number.
                    selectedRooms.add(new BuildingItem(buildingItemType, floorNumber));
                    updateSurveyFieldView(view, buildingItemType);
                }
            }

            @Override
            public void onTextClick(SurveyFieldView view) {
                // do nothing
            }
        };
    }

    /**
     * Scans the whole selection and returns a new list of the rooms with this type, in insertion
     * order; changing the returned list does not touch selectedRooms.
     */
    private List<BuildingItem> getRooms(BuildingItemType buildingItemType) {
        List<BuildingItem> currentBuildingItems = new ArrayList<BuildingItem>();
        for (BuildingItem buildingItem : selectedRooms) {
            if (buildingItem.getType() == buildingItemType) {
                currentBuildingItems.add(buildingItem);
            }
        }

        return currentBuildingItems;
    }

    private int getRoomsCount(BuildingItemType buildingItemType) {
        return getRooms(buildingItemType).size();
    }

    /**
     * Sets the counter text and style from the current count. With zero rooms it shows only the
     * type's toString, in the unselected style. With, say, 3 rooms it shows "3 " followed by the
     * type's toString and "(s)", in the selected style.
     */
    private void updateSurveyFieldView(SurveyFieldView view, BuildingItemType buildingItemType) {
        int roomsCount = getRoomsCount(buildingItemType);
        if (roomsCount == 0) {
            view.setText(buildingItemType.toString());
            setSurveyFieldViewBackground(view, false);
        } else {
            view.setText(roomsCount + " " + buildingItemType.toString() + "(s)");
            setSurveyFieldViewBackground(view, true);
        }
    }

    /**
     * A counter with rooms gets white text on light yellow with the yellow button selector. An
     * empty one gets the app's second text colour on light grey with the grey selector. The one
     * drawable is passed for both the left and right buttons.
     */
    private void setSurveyFieldViewBackground(SurveyFieldView view, boolean isSelected) {
        int textColor;
        int textBackgroundColor;
        Drawable buttonBackground;
        if (isSelected) {
            textColor = Color.WHITE;
            textBackgroundColor = getResources().getColor(R.color.app_light_yellow);
            buttonBackground = getResources().getDrawable(R.drawable.bg_yellow_to_yellow_light_selector);
        } else {
            textColor = getResources().getColor(R.color.app_text_color_2);
            textBackgroundColor = getResources().getColor(R.color.app_light_grey);
            buttonBackground = getResources().getDrawable(R.drawable.bg_grey_to_grey_light_selector);
        }
        view.setViewBackgrounds(textColor, textBackgroundColor, buttonBackground, buttonBackground);
    }

    /////////////////////////////////
    // Fragment callbacks
    /////////////////////////////////
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener is taken from the hosting activity rather than the context argument; a
            // host that does not implement the interface fails here with a ClassCastException
            // naming its class.
            fragmentListener = (AddRoomsFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getName()
                    + " must implement OnAddRoomsFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps clicks that arrive after detaching from reaching the old
        // activity.
        fragmentListener = null;
    }

    /////////////////////////////////
    // AddRoomsFragmentListener Interface
    /////////////////////////////////
    public interface AddRoomsFragmentListener {
        /**
         * Called from the done button with the fragment's live selection and its floor number.
         */
        void onAddRoomsFragmentDoneClick(List<BuildingItem> selectedBuildingItems, int floorNumber);

        /**
         * Called on each resume with the page title in the form "Floor N".
         */
        void onAddRoomsFragmentResume(String floorText);
    }

}
