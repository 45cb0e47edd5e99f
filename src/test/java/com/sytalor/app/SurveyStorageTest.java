/*
 * Checks that a survey saved through DAO loads back whole, that survey progress only moves
 * forward, and that removing a room in CreateSurveyActivity and saving deletes the room and its
 * photo from the database. savedSurvey builds and saves one fixed survey, and ViewSurveysTest also
 * uses it. Each test starts with BillingStandIn marked as subscribed.
 */
package com.sytalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sytalor.app.activities.CreateSurveyActivity;
import com.sytalor.app.dao.DAO;
import com.sytalor.app.models.BuildingItem;
import com.sytalor.app.models.BuildingItemType;
import com.sytalor.app.models.BuildingType;
import com.sytalor.app.models.Floor;
import com.sytalor.app.models.General;
import com.sytalor.app.models.Photo;
import com.sytalor.app.models.Preamble;
import com.sytalor.app.models.Survey;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.BillingStandIn;

public class SurveyStorageTest extends AppTestBase {

    @Before
    public void subscribe() {
        // Runs before every test, so each screen opened below runs in the subscribed state.
        BillingStandIn.setSubscribedForTest(true);
    }

    /** A two-floor studio survey with one structure item; the first room of floor 1 is surveyed with a photo. */
    static Survey savedSurvey(String address) {
        // The address is also the photo file name, so the photo path checks in both test classes
        // are built from the same string.
        Survey survey = new Survey();
        General general = new General();
        general.setStreetAddress(address);
        general.setCounty("Kent");
        general.setPostCode("CT1 1AA");
        general.setBuildingType(BuildingType.STUDIO);
        general.setNumberOfFloors(2);
        general.setIncludeGarage(false);
        general.setIncludeGarden(true);
        general.setIsOutsideParkingAvailable(false);
        survey.setGeneral(general);
        Preamble preamble = new Preamble();
        preamble.setPreamble("Dry day");
        survey.setPreamble(preamble);
        // A structure item is tied to STRUCTURE_FLOOR_NUMBER rather than to a real floor, and it
        // loads back through getStructures, not through a floor.
        survey.addStructure(new BuildingItem(BuildingItemType.WALLS, BuildingItem.STRUCTURE_FLOOR_NUMBER));
        for (int i = 1; i <= 2; i++) {
            Floor floor = new Floor(i);
            // The tests expect a STUDIO room set of four items per floor, with BEDROOM first and
            // BATHROOM second.
            Floor.createRoomSet(floor, BuildingType.STUDIO);
            survey.addFloor(floor);
        }
        BuildingItem room = survey.getFloors().get(0).getBuildingItems().get(0);
        room.setHaveSurveys(true);
        room.setDescription("Damp corner");
        Photo photo = new Photo();
        photo.setFile(new File("/photos/" + address + ".jpg"));
        List<Photo> photos = new ArrayList<>();
        photos.add(photo);
        room.setPhotos(photos);
        // Progress is set before the save so that the saved row carries PROGRESS_DATA_INPUTTED.
        survey.setProgress(Survey.PROGRESS_DATA_INPUTTED);
        // After the save, getId returns the id that the tests use to load the survey again.
        DAO.saveSurvey(survey);
        return survey;
    }

    @Test
    public void savedSurveyLoadsBackWholeWithFloorsItemsAndPhotos() {
        Survey saved = savedSurvey("1 High St");

        // The full-data load is needed to get floors, items and photos back, not only the general
        // data.
        Survey loaded = DAO.findSurveyBySugarIdWithFullData(saved.getId());
        assertEquals("1 High St", loaded.getGeneral().getStreetAddress());
        assertEquals(BuildingType.STUDIO, loaded.getGeneral().getBuildingType());
        assertEquals("Dry day", loaded.getPreamble().getPreamble());
        assertEquals(Survey.PROGRESS_DATA_INPUTTED, loaded.getProgress());
        assertEquals(1, loaded.getStructures().size());
        assertEquals(BuildingItemType.WALLS, loaded.getStructures().get(0).getType());
        assertEquals(2, loaded.getFloors().size());
        for (int i = 0; i < 2; i++) {
            Floor floor = loaded.getFloors().get(i);
            assertEquals(Integer.valueOf(i + 1), floor.getFloorNumber());
            // Each floor keeps all four rooms from createRoomSet through the save and reload.
            assertEquals(4, floor.getBuildingItems().size());
        }
        BuildingItem room = loaded.getFloors().get(0).getBuildingItems().get(0);
        assertEquals(BuildingItemType.BEDROOM, room.getType());
        assertTrue(room.getHaveSurveys());
        assertEquals("Damp corner", room.getDescription());
        assertEquals(1, room.getPhotos().size());
        // Both sides go through getAbsolutePath, so the stored file compares with the path that
        // savedSurvey built.
        assertEquals(new File("/photos/1 High St.jpg").getAbsolutePath(), room.getPhotos().get(0).getFile().getAbsolutePath());
        // The photo belongs to one room only, and a room with no photos loads an empty list rather
        // than null.
        assertTrue(loaded.getFloors().get(1).getBuildingItems().get(0).getPhotos().isEmpty());

        List<Survey> list = DAO.getSurveysWithGeneralData();
        // Exactly one entry is expected, so the general-data list holds the saved survey once.
        assertEquals(1, list.size());
        assertEquals("1 High St", list.get(0).getGeneral().getStreetAddress());
    }

    @Test
    public void progressOnlyMovesForward() {
        Survey survey = new Survey();
        // A fresh survey accepts any first step, and setProgress returns true when the value
        // changes.
        assertTrue(survey.setProgress(Survey.PROGRESS_FINALISE));
        // A lower value is refused and returns false.
        assertFalse(survey.setProgress(Survey.PROGRESS_DATA_INPUTTED));
        // Setting the same value again is also refused, so only a strictly later step counts.
        assertFalse(survey.setProgress(Survey.PROGRESS_FINALISE));
        assertEquals(Survey.PROGRESS_FINALISE, survey.getProgress());
        // Trace: FINALISE is accepted, then DATA_INPUTTED and FINALISE are refused, and UPLOADED
        // is accepted, so progress ends at UPLOADED.
        assertTrue(survey.setProgress(Survey.PROGRESS_UPLOADED));
        assertEquals(Survey.PROGRESS_UPLOADED, survey.getProgress());
    }

    @Test
    public void roomRemovedInTheSurveyIsDeletedWithItsPhotosOnSave() {
        Survey saved = savedSurvey("2 Low Rd");
        // The extra carries the saved id, so the activity opens this survey instead of a new one.
        Intent intent = new Intent(context(), CreateSurveyActivity.class).putExtra("SURVEY_SUGAR_ID_AGR", saved.getId());
        CreateSurveyActivity activity = Robolectric.buildActivity(CreateSurveyActivity.class, intent).setup().get();
        // The private field is read by reflection to get the same in-memory survey that the
        // activity edits.
        Survey survey = ReflectionHelpers.getField(activity, "survey");
        BuildingItem room = survey.getFloors().get(0).getBuildingItems().get(0);
        // The photo id is captured before removal so its database row can be looked up afterwards.
        Long photoId = room.getPhotos().get(0).getId();

        // what the floor page (position 4 = floor 1) calls after the user confirms removing the room
        activity.onBuildingItemLongClick(room, 4);
        // Nothing is written until save, so the deletions are checked only after this click.
        activity.findViewById(R.id.save_btn).performClick();

        Survey loaded = DAO.findSurveyBySugarIdWithFullData(saved.getId());
        // Floor 1 drops from 4 items to 3, BATHROOM moves to the front, and floor 2 still has 4.
        assertEquals(3, loaded.getFloors().get(0).getBuildingItems().size());
        assertEquals(BuildingItemType.BATHROOM, loaded.getFloors().get(0).getBuildingItems().get(0).getType());
        assertEquals(4, loaded.getFloors().get(1).getBuildingItems().size());
        // The room row and its photo row are both gone from the database, not just detached from
        // the survey.
        assertNull(BuildingItem.findById(BuildingItem.class, room.getId()));
        assertNull(Photo.findById(Photo.class, photoId));
    }
}
