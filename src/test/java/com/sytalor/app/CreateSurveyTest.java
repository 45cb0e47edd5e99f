/*
 * Robolectric tests that drive the survey-creation flow end to end: the general form, the preamble
 * screen with its weather lookup, the tabbed floors and rooms, item reports with photos and
 * dictation, saving on the device through DAO, and finalising with legal exceptions and upload.
 * Each test first logs in and gives the user a company through Retrofit, then builds
 * CreateSurveyActivity. startSurvey and openSurvey chain the general form and the PreambleActivity
 * result together, and returnResult hands each result back between a pause and a resume.
 * openSurvey keeps the controller and the building-type dialog text in instance fields that later
 * assertions read. Uploads are checked by reading back what ServerStandIn stored and what View
 * Surveys lists.
 */
package com.sytalor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sytalor.app.activities.CreateSurveyActivity;
import com.sytalor.app.activities.PreambleActivity;
import com.sytalor.app.activities.ViewSurveysActivity;
import com.sytalor.app.dao.DAO;
import com.sytalor.app.fragments.YourSurveyFragment;
import com.sytalor.app.models.BuildingType;
import com.sytalor.app.models.Floor;
import com.sytalor.app.models.Photo;
import com.sytalor.app.models.Preamble;
import com.sytalor.app.models.Survey;
import com.sytalor.app.models.Surveyor;
import com.sytalor.app.retrofit.Company;
import com.sytalor.app.retrofit.Retrofit;
import com.sytalor.app.views.EditTextExtended;
import com.sytalor.app.views.SurveyFieldView;
import com.sytalor.app.views.SwitchBoxFullView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import standin.BillingStandIn;
import standin.ServerStandIn;

public class CreateSurveyTest extends AppTestBase {

    /**
     * The account logInWithCompany signs in with; ServerStandIn.surveysOf(EMAIL) later finds the
     * surveys uploaded under it.
     */
    private static final String EMAIL = "ann@example.com";

    @Test
    public void generalFormNeedsEveryFieldThenNotifiesAndAsksForPreamble() {
        logInWithCompany();
        CreateSurveyActivity activity = Robolectric.buildActivity(CreateSurveyActivity.class).setup().get();
        // With all three fields blank, start must raise one notification and an error on each
        // field, and nothing may reach the server.
        tap(activity, R.id.start_surveying_btn);
        assertEquals("Fill all fields to continue", notification(activity));
        assertEquals("Type in Address", field(activity, R.id.street_address_ete).getError().toString());
        assertEquals("Type in County", field(activity, R.id.county_ete).getError().toString());
        assertEquals("Type in Postcode", field(activity, R.id.postcode_ete).getError().toString());
        assertTrue(ServerStandIn.startedSurveying().isEmpty());

        // Once the fields are filled, the server has to record the address before the preamble
        // screen is requested.
        fillGeneral(activity, "1 High St");
        waitUntil("notification", () -> ServerStandIn.startedSurveying().contains("1 High St"));
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PreambleActivity.class.getName(), next.intent.getComponent().getClassName());
        // Request code 0 is the one the preamble result must come back with; returnResult reuses
        // this same intent.
        assertEquals(0, next.requestCode);

        // back from the unsaved form asks first; No stays, Yes leaves
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_without_saving) + " | " + activity.getString(R.string.exit_without_saving_info),
                latestDialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_btn).performClick();
        // No keeps the form open, so a second back press is needed to open a fresh dialog whose
        // Yes finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void preambleWithWeatherOfTheNearestPlace() {
        logInWithCompany();
        // Zero steps from Studio and one floor; the preamble request it leaves is reused for both
        // PreambleActivity instances below.
        ActivityController<CreateSurveyActivity> controller = startSurvey("1 High St", 0, 1);
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();

        // no known place near the device: the weather row says it could not be retrieved
        placeDeviceAt(0, 0);
        PreambleActivity far = Robolectric.buildActivity(PreambleActivity.class, request.intent).setup().get();
        // The first Yes accepts a preamble and the second accepts the weather, as the title checks
        // further down show.
        tap(far, R.id.yes_btn);
        tap(far, R.id.yes_btn);
        // The failure row only appears after the lookup answers, so the test polls for it.
        waitUntil("weather failure", () -> far.findViewById(R.id.unable_to_retrieve_weather).getVisibility() == View.VISIBLE);

        // At these coordinates the weather row fills with the text asserted below.
        placeDeviceAt(53.40, -2.20);
        PreambleActivity preamble = Robolectric.buildActivity(PreambleActivity.class, request.intent).setup().get();
        assertEquals(preamble.getString(R.string.start_with_preamble), text(preamble, R.id.title_tv));
        tap(preamble, R.id.yes_btn);
        assertEquals(preamble.getString(R.string.add_weather_condition), text(preamble, R.id.title_tv));
        tap(preamble, R.id.yes_btn);
        SurveyFieldView weather = preamble.findViewById(R.id.weather_conditions_sfv);
        waitUntil("weather", () -> weather.getVisibility() == View.VISIBLE);
        assertEquals("12°C, Overcast Clouds", weather.getText());
        ((EditText) preamble.findViewById(R.id.preamble_et)).setText("Sunny visit");
        tap(preamble, R.id.microphone_btn);
        ShadowActivity.IntentForResult voice = shadowOf(preamble).getNextStartedActivityForResult();
        // Dictated text comes back in RESULT_TEXT and lands after the typed text with a space,
        // giving "Sunny visit at noon".
        shadowOf(preamble).receiveResult(voice.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_TEXT", "at noon"));
        tap(preamble, R.id.done_btn);
        assertTrue(preamble.isFinishing());
        // The preamble and weather travel together as one serializable Preamble in the
        // PREAMBLE_RESULT extra.
        Preamble result = (Preamble) shadowOf(preamble).getResultIntent().getSerializableExtra("PREAMBLE_RESULT");
        assertEquals("Sunny visit at noon|12°C, Overcast Clouds", result.getPreamble() + "|" + result.getWeatherCondition());

        returnResult(controller, request, preamble);
        CreateSurveyActivity activity = controller.get();
        tap(activity, R.id.finalise_btn);
        // A preamble was given, so the finalise summary shows "Preamble" where a declined one
        // shows "No Preamble?".
        assertEquals("Preamble", label(activity.findViewById(R.id.preamble_sfv)));
    }

    @Test
    public void yourSurveyTabsRoomsAndFloorCount() {
        logInWithCompany();
        CreateSurveyActivity activity = openSurvey("3 Oak Ave", 4, 2, R.id.no_btn);
        // Four steps right from Studio reach Detached, which the dialog shown after the preamble
        // names first.
        assertTrue(buildingTypeShown.startsWith("Detached | "));
        // Six pages: Structure, Services, Exterior and Environment, then Floor 1 and Floor 2, as
        // the tab walk below spells out.
        assertEquals(6, yourSurvey(activity).getAdapter().getCount());
        // The tabs read left|center|right; the view starts on Floor 1 (page 4), and each left tap
        // shifts one page, so the fourth tap reaches Structure with an empty left tab.
        StringBuilder seen = new StringBuilder(tabs(activity));
        for (int i = 0; i < 4; i++) {
            tap(activity, R.id.left_tv);
            seen.append(' ').append(tabs(activity));
        }
        assertEquals("Environment|Floor 1|Floor 2 Exterior|Environment|Floor 1 Services|Exterior|Environment "
                + "Structure|Services|Exterior |Structure|Services", seen.toString());
        // Four right taps bring the view back to Floor 1.
        for (int i = 0; i < 4; i++) {
            tap(activity, R.id.right_tv);
        }
        // Floor 1 has 7 rooms and Floor 2 has 8, matching the {7, 8, 0} row for the fifth building
        // type in roomSetsPerBuildingType.
        assertEquals(7, rows(activity, 4).getChildCount());
        assertEquals(8, rows(activity, 5).getChildCount());

        tap(page(activity, 4).findViewById(R.id.add_room_sfv), R.id.text_tv);
        View add = frame(activity);
        View bedrooms = add.findViewById(R.id.bedroom_sfv);
        // The bedroom counter starts at 0: three steps up and one down leave 2.
        for (int id : new int[]{R.id.right_btn, R.id.right_btn, R.id.right_btn, R.id.left_btn}) {
            bedrooms.findViewById(id).performClick();
        }
        add.findViewById(R.id.kitchen_sfv).findViewById(R.id.right_btn).performClick();
        assertEquals("2 Bedroom(s)", label(bedrooms));
        tap(add, R.id.done_btn);
        LinearLayout floor1 = rows(activity, 4);
        // 7 rooms + 2 bedrooms + 1 kitchen = 10; children 7 and 8 are the new bedrooms and child 9
        // the kitchen.
        assertEquals("10 Bedroom Kitchen", floor1.getChildCount() + " " + label(floor1.getChildAt(8)) + " "
                + label(floor1.getChildAt(9)));

        // A long click on the first row (the Hallway) asks before removing it; Yes leaves 9 rows
        // with WC first.
        floor1.getChildAt(0).findViewById(R.id.text_tv).performLongClick();
        assertEquals(activity.getString(R.string.remove_this_room) + " | " + activity.getString(R.string.remove_this_room_info),
                latestDialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertEquals("9 WC", floor1.getChildCount() + " " + label(floor1.getChildAt(0)));

        // the floors follow the count: 3 adds an empty third floor and keeps floor 1's rooms, 1 drops the others
        changeFloors(activity, 3);
        // Three floors make seven pages, and Floor 1 keeps the 9 rows edited above.
        assertEquals(7, yourSurvey(activity).getAdapter().getCount());
        assertEquals(9, rows(activity, 4).getChildCount());
        changeFloors(activity, 1);
        // With one floor, Floor 1 is the last page, so its right tab is empty.
        assertEquals("Environment|Floor 1|", tabs(activity));
        tap(activity, R.id.finalise_btn);
        assertEquals("No Preamble?", label(activity.findViewById(R.id.preamble_sfv)));
        // The summary lists 21 items that belong to no floor plus Floor 1's 9 remaining rooms.
        assertEquals(21 + 9, ((LinearLayout) frame(activity).findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void roomSetsPerBuildingType() {
        // Rows follow BuildingType ordinal and columns follow floor numbers 1 to 3; a 0 means
        // createRoomSet adds nothing for that floor.
        int[][] expected = {{4, 4, 4}, {7, 7, 7}, {5, 5, 0}, {6, 6, 0}, {7, 8, 0}};
        for (BuildingType type : BuildingType.values()) {
            for (int number = 1; number <= 3; number++) {
                Floor floor = new Floor(number);
                Floor.createRoomSet(floor, type);
                assertEquals(type + " floor " + number, expected[type.ordinal()][number - 1], floor.getBuildingItems().size());
            }
        }
    }

    @Test
    public void reportAndPhotosMarkAnItemSurveyed() throws Exception {
        logInWithCompany();
        // Studio with one floor, preamble declined; its Floor 1 starts with Bedroom and Bathroom.
        CreateSurveyActivity activity = openSurvey("4 Elm Rd", 0, 1, R.id.no_btn);
        LinearLayout floor1 = rows(activity, 4);
        assertEquals("Bedroom|Bathroom", label(floor1.getChildAt(0)) + "|" + label(floor1.getChildAt(1)));
        assertFalse(ticked(floor1.getChildAt(0)));

        // Typed and dictated text plus a photo tick the row.
        reportOn(activity, floor1.getChildAt(0), "Damp patch", "near window", photo("bedroom.jpg"));
        assertTrue(ticked(floor1.getChildAt(0)));
        // An empty report with no photo leaves the row unticked even after Done.
        reportOn(activity, floor1.getChildAt(1), "", null, null);
        assertFalse(ticked(floor1.getChildAt(1)));
        tap(floor1.getChildAt(0), R.id.text_tv);
        // Reopening the item shows the typed and dictated parts joined, and its one photo.
        assertEquals("Damp patch near window", ((EditText) frame(activity).findViewById(R.id.report_et)).getText().toString());
        assertEquals(1, ((LinearLayout) frame(activity).findViewById(R.id.photo_layout)).getChildCount());
    }

    @Test
    public void saveKeepsTheSurveyOnTheDevice() {
        logInWithCompany();
        // Here the preamble is accepted, with no weather and "Dry day".
        CreateSurveyActivity activity = openSurvey("6 Ash Ln", 0, 1, R.id.yes_btn);
        reportOn(activity, rows(activity, 4).getChildAt(2), "Worn carpet", null, null);
        tap(activity, R.id.save_btn);
        assertEquals("Survey successfully saved.", notification(activity));
        List<Survey> saved = DAO.getSurveysWithGeneralData();
        assertEquals(1, saved.size());
        // The saved survey appears in View Surveys with progress 33.
        assertEquals("6 Ash Ln 33;", viewSurveys());

        // Reopening by the saved id through the SURVEY_SUGAR_ID_AGR extra must restore the general
        // form.
        Intent reopen = new Intent(context(), CreateSurveyActivity.class).putExtra("SURVEY_SUGAR_ID_AGR", saved.get(0).getId());
        CreateSurveyActivity again = Robolectric.buildActivity(CreateSurveyActivity.class, reopen).setup().get();
        assertEquals("6 Ash Ln", field(again, R.id.street_address_ete).getText().toString());
        // The tabs open straight from start, with no preamble result handed back this time.
        tap(again, R.id.start_surveying_btn);
        View livingRoom = rows(again, 4).getChildAt(2);
        assertTrue(ticked(livingRoom));
        tap(livingRoom, R.id.text_tv);
        assertEquals("Worn carpet", ((EditText) frame(again).findViewById(R.id.report_et)).getText().toString());
        // Back leaves the item screen; after the idle, finalise must still show the saved
        // preamble.
        again.onBackPressed();
        idleFor(1000);
        tap(again, R.id.finalise_btn);
        assertEquals("Preamble", label(again.findViewById(R.id.preamble_sfv)));
    }

    @Test
    public void finaliseWithLegalExceptionsUploadsEverything() throws Exception {
        logInWithCompany();
        // Detached with two floors and the "Dry day" preamble; saving first lets the test check
        // later that the upload removes the local copy.
        CreateSurveyActivity activity = openSurvey("5 Bay St", 4, 2, R.id.yes_btn);
        File photo = photo("hallway.jpg");
        reportOn(activity, rows(activity, 4).getChildAt(0), "Cracked tiles", null, photo);
        tap(activity, R.id.save_btn);
        assertEquals(1, DAO.getSurveysWithGeneralData().size());

        tap(activity, R.id.finalise_btn);
        LinearLayout summary = frame(activity).findViewById(R.id.container);
        // 36 = 21 items on no floor + 7 on Floor 1 + 8 on Floor 2.
        assertEquals(36, summary.getChildCount());
        assertEquals("Hallway on Floor 1", label(summary.getChildAt(0)));
        // Reported items are labelled by name and floor, unreported ones as a question; the 15
        // rooms of both floors come first, so the first structure item sits at index 15.
        assertEquals("No report for WC on Floor 1?", label(summary.getChildAt(1)));
        assertEquals("No report for Internal & External Walls?", label(summary.getChildAt(15)));
        // Continue leads to the legal-exceptions question, and Yes opens the list of exceptions.
        tap(frame(activity), R.id.continue_btn);
        tap(frame(activity), R.id.yes_btn);
        LinearLayout exceptions = frame(activity).findViewById(R.id.container);
        exceptions.getChildAt(0).findViewById(R.id.text_tv).performClick();
        exceptions.getChildAt(2).findViewById(R.id.text_tv).performClick();
        assertEquals("2 Selected", text(activity, R.id.title_tv));
        // the count stays with the selection over a pause
        controller.pause().resume();
        // Two clicks on the same entry deselect and reselect it, leaving the count at 2.
        exceptions.getChildAt(2).findViewById(R.id.text_tv).performClick();
        exceptions.getChildAt(2).findViewById(R.id.text_tv).performClick();
        assertEquals("2 Selected", text(activity, R.id.title_tv));
        tap(frame(activity), R.id.upload_btn);

        // The upload only goes ahead with a subscription on.
        BillingStandIn.setSubscribedForTest(true);
        View upload = frame(activity);
        // the legal exceptions fail after the survey is created; a press sends them again
        ServerStandIn.failItemsFromForTest(0);
        upload.findViewById(R.id.upload_btn).performClick();
        settle("failure", () -> notification(activity).startsWith("Fail: 500"), 0);
        // -1 ends the failures, so the next press completes the upload.
        ServerStandIn.failItemsFromForTest(-1);
        upload.findViewById(R.id.upload_btn).performClick();
        waitUntil("upload", () -> uploaded(activity));
        assertEquals(100, progress(upload));
        ServerStandIn.Survey sent = ServerStandIn.surveysOf(EMAIL).get(0);
        // The company id sent must be the one logInWithCompany set on the surveyor.
        assertEquals(String.valueOf(Surveyor.getInstance().getCompany().getId()), sent.attributes.get("company_id").getAsString());
        assertEquals("Dry day", sent.attributes.getAsJsonObject("survey_preamble_attributes").get("preamble").getAsString());
        // Exceptions arrive in list order of the two chosen rows, 0 and 2.
        assertEquals(Arrays.asList("acoustic_performance", "asbestos"), sent.legalExceptions);
        assertEquals(36, sent.items.size());
        // structures, services, environments, exteriors, then each floor's rooms; only the last item completes
        StringBuilder order = new StringBuilder();
        // These are the first index of each group: 0, 4, 11 and 15 open the four groups on no
        // floor (negative floor numbers), 21 opens Floor 1 and 28 opens Floor 2.
        for (int i : new int[]{0, 4, 11, 15, 21, 28}) {
            order.append(item(sent, i)).append(' ');
        }
        assertEquals("internal_external_walls|-10 electrics|-11 ventilation_condensation|-13 road|-12 hallway|1 bedroom|2 ",
                order.toString());
        for (int i = 0; i < 36; i++) {
            assertEquals(i == 35 ? "completed" : "started", sent.items.get(i).status);
        }
        assertEquals("completed", sent.status);
        // Index 21 is Floor 1's Hallway, the row reported on above; its photo bytes must match the
        // file exactly.
        assertEquals("Cracked tiles", sent.items.get(21).description);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), sent.items.get(21).photos.get(0));
        // After the upload, the device copy is gone, and View Surveys shows the server's copy at
        // 100.
        assertTrue(DAO.getSurveysWithGeneralData().isEmpty());
        assertEquals("5 Bay St 100;", viewSurveys());
        // A press after success closes the screen.
        upload.findViewById(R.id.upload_btn).performClick();
        waitUntil("close", activity::isFinishing);
    }

    @Test
    public void uploadPausesAndResumesAfterServerErrors() {
        logInWithCompany();
        // Studio, one floor, no preamble: 21 items on no floor + 4 rooms = 25 items.
        CreateSurveyActivity activity = openSurvey("7 Fir Ct", 0, 1, R.id.no_btn);
        tap(activity, R.id.finalise_btn);
        tap(frame(activity), R.id.continue_btn);
        // No legal exceptions, so No goes straight to the upload screen.
        tap(frame(activity), R.id.no_btn);
        View upload = frame(activity);
        View button = upload.findViewById(R.id.upload_btn);
        View label = upload.findViewById(R.id.upload_btn_tv);
        BillingStandIn.setSubscribedForTest(true);
        String token = Surveyor.getInstance().getToken();

        // an error before the survey exists on the server: a press starts over
        Surveyor.getInstance().setToken("expired");
        button.performClick();
        settle("failure", () -> "Fail: 401 Unauthorized".equals(notification(activity)), 0);
        assertTrue(ServerStandIn.surveysOf(EMAIL).isEmpty());
        Surveyor.getInstance().setToken(token);
        // Failing from index 24 means only the last item, the 25th, fails.
        ServerStandIn.failItemsFromForTest(24);
        button.performClick();
        // Each item is 4% of 25 (1 * 100 / 25), so 4 or more means at least one item reached the
        // server.
        waitUntil("first item", () -> progress(upload) >= 4);
        assertEquals(View.GONE, label.getVisibility());

        // a press during the upload pauses it; the bar shows the share of items sent
        button.performClick();
        waitUntil("pause", () -> label.getVisibility() == View.VISIBLE);
        // A condition that is never true makes this wait a full 500 ms of real time, so any
        // request still in flight can land before the count is read.
        settle("paused", () -> false, 500);
        int sent = ServerStandIn.surveysOf(EMAIL).get(0).items.size();
        assertTrue(sent < 24);
        // Integer share of items sent, for example 10 items give 10 * 100 / 25 = 40.
        assertEquals(sent * 100 / 25, progress(upload));

        // a press resumes; the server failing the last item pauses again, and a press sends it again
        button.performClick();
        settle("item failure", () -> label.getVisibility() == View.VISIBLE && notification(activity).startsWith("Fail: 500"), 0);
        // 24 * 100 / 25 = 96: all but the failed last item are stored.
        assertEquals(96, progress(upload));
        ServerStandIn.failItemsFromForTest(-1);
        button.performClick();
        waitUntil("upload", () -> uploaded(activity));
        ServerStandIn.Survey survey = ServerStandIn.surveysOf(EMAIL).get(0);
        assertEquals(25, survey.items.size());
        // The first item is the structure walls on floor -10, and the last is Floor 1's kitchen.
        assertEquals("internal_external_walls|-10 kitchen|1", item(survey, 0) + " " + item(survey, 24));
        assertEquals("completed|completed", survey.items.get(24).status + "|" + survey.status);
    }

    /** Logs in through the start screen with saved credentials, then gives the user a company. */
    private static void logInWithCompany() {
        // Afterwards the surveyor holds the token the company update below needs.
        logIn("Ann", EMAIL, "password1");
        Surveyor surveyor = Surveyor.getInstance();
        Company company = new Company();
        company.setCompanyName("Acme Surveys");
        // The update goes through Retrofit; answer turns any failure into a test error, and
        // waitUntil polls until the callback has set the company.
        Retrofit.updateCompany(context(), surveyor.getToken(), company, null, answer(surveyor::setCompany));
        waitUntil("company", () -> surveyor.getCompany() != null);
    }

    /**
     * Wraps a success handler in a Retrofit Callback.
     */
    private static <T> Callback<T> answer(Consumer<T> onSuccess) {
        return new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                onSuccess.accept(t);
            }

            @Override
            public void failure(RetrofitError error) {
                // A server failure is rethrown as an AssertionError, so the test fails instead of
                // waiting on a callback that never comes.
                throw new AssertionError(error);
            }
        };
    }

    /**
     * Clicks the view with that id under root, then idles for 1000 ms so posted work has run
     * before the caller checks.
     */
    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idleFor(1000);
    }

    private static void tap(Activity activity, int id) {
        // Searches from the window's decor view, so views inside the activity's fragments are
        // found too.
        tap(activity.getWindow().getDecorView(), id);
    }

    /**
     * County and postcode are fixed; only the address differs between tests, and the server
     * records it once start is pressed.
     */
    private static void fillGeneral(CreateSurveyActivity activity, String address) {
        ((EditTextExtended) activity.findViewById(R.id.street_address_ete)).setText(address);
        ((EditTextExtended) activity.findViewById(R.id.county_ete)).setText("Kent");
        ((EditTextExtended) activity.findViewById(R.id.postcode_ete)).setText("CT22BB");
        tap(activity, R.id.start_surveying_btn);
    }

    /** A new survey with the general form filled: typeClicks steps right from Studio, 1..4 floors. */
    private static ActivityController<CreateSurveyActivity> startSurvey(String address, int typeClicks, int floors) {
        // The controller is returned so callers can pause and resume it around results.
        ActivityController<CreateSurveyActivity> controller = Robolectric.buildActivity(CreateSurveyActivity.class).setup();
        CreateSurveyActivity activity = controller.get();
        for (int i = 0; i < typeClicks; i++) {
            activity.findViewById(R.id.right_arrow_iv).performClick();
        }
        ((SwitchBoxFullView) activity.findViewById(R.id.number_of_floors_sbfv)).setSelectedSection(floors - 1);
        fillGeneral(activity, address);
        return controller;
    }

    /**
     * Back returns from the tabs to the general form, where a new floor count and start rebuild
     * the floors.
     */
    private static void changeFloors(CreateSurveyActivity activity, int floors) {
        activity.onBackPressed();
        idleFor(1000);
        ((SwitchBoxFullView) activity.findViewById(R.id.number_of_floors_sbfv)).setSelectedSection(floors - 1);
        tap(activity, R.id.start_surveying_btn);
    }

    /**
     * Text of the dialog shown after the preamble result, kept by openSurvey for assertions.
     */
    private String buildingTypeShown;
    /**
     * The latest survey controller from openSurvey; the finalise test pauses and resumes it
     * directly.
     */
    private ActivityController<CreateSurveyActivity> controller;

    /** A new survey past its general form and its preamble screen (No, or Yes, no weather and "Dry day"). */
    private CreateSurveyActivity openSurvey(String address, int typeClicks, int floors, int preambleButton) {
        controller = startSurvey(address, typeClicks, floors);
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        PreambleActivity preamble = Robolectric.buildActivity(PreambleActivity.class, request.intent).setup().get();
        // preambleButton is R.id.no_btn or R.id.yes_btn, clicked on the first question.
        tap(preamble, preambleButton);
        if (preambleButton == R.id.yes_btn) {
            // On the Yes path, No declines the weather, then the typed preamble is confirmed with
            // Done.
            tap(preamble, R.id.no_btn);
            ((EditText) preamble.findViewById(R.id.preamble_et)).setText("Dry day");
            tap(preamble, R.id.done_btn);
        }
        returnResult(controller, request, preamble);
        // Once the result is delivered, the survey shows a building-type dialog; its text is kept,
        // and it is dismissed so later taps reach the activity.
        buildingTypeShown = latestDialogText();
        ShadowDialog.getLatestDialog().dismiss();
        return controller.get();
    }

    private static void returnResult(ActivityController<CreateSurveyActivity> controller,
                                     ShadowActivity.IntentForResult request, Activity from) {
        // Results are delivered between pause and resume, as on a device when the requested screen
        // closes.
        controller.pause();
        shadowOf(controller.get()).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        controller.resume();
        idleFor(1000);
    }

    private static YourSurveyFragment yourSurvey(CreateSurveyActivity activity) {
        // The tabbed survey is the fragment in main_frame_layout.
        return (YourSurveyFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame_layout);
    }

    private static View page(CreateSurveyActivity activity, int index) {
        // Pages 0 to 3 are the groups on no floor; Floor 1 is page 4, and each further floor
        // follows.
        return yourSurvey(activity).getAdapter().getRegisteredFragment(index).getView();
    }

    private static LinearLayout rows(CreateSurveyActivity activity, int page) {
        return page(activity, page).findViewById(R.id.container);
    }

    /**
     * Item, add-room, summary, exceptions and upload screens open as the fragment in frame_layout.
     */
    private static View frame(CreateSurveyActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
    }

    /**
     * Throws ClassCastException if the view is not a SurveyFieldView.
     */
    private static String label(View surveyField) {
        return ((SurveyFieldView) surveyField).getText();
    }

    private static String tabs(Activity activity) {
        return text(activity, R.id.left_tv) + "|" + text(activity, R.id.center_tv) + "|" + text(activity, R.id.right_tv);
    }

    /**
     * The file only holds the text "JPEG " plus its name; the upload test compares these bytes
     * exactly.
     */
    private static File photo(String name) throws Exception {
        File file = new File(context().getCacheDir(), name);
        Files.write(file.toPath(), ("JPEG " + name).getBytes());
        return file;
    }

    /** Opens the item's survey screen, types and dictates its report, adds a photo and presses done. */
    private static void reportOn(CreateSurveyActivity activity, View row, String typed, String dictated, File photo) {
        tap(row, R.id.text_tv);
        View survey = frame(activity);
        ((EditText) survey.findViewById(R.id.report_et)).setText(typed);
        // null skips dictation, and photo null skips the camera.
        if (dictated != null) {
            survey.findViewById(R.id.microphone_btn).performClick();
            ShadowActivity.IntentForResult voice = shadowOf(activity).getNextStartedActivityForResult();
            // The dictation result is fed back as the voice screen's RESULT_TEXT extra.
            shadowOf(activity).receiveResult(voice.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_TEXT", dictated));
        }
        if (photo != null) {
            survey.findViewById(R.id.camera_btn).performClick();
            ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
            Photo taken = new Photo();
            taken.setFile(photo);
            // The camera result is a Photo in the RESULT_PHOTO extra pointing at the given file.
            shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_PHOTO", taken));
        }
        tap(survey, R.id.done_btn);
    }

    private static boolean ticked(View row) {
        ImageView button = row.findViewById(R.id.right_btn);
        // A row counts as ticked when its right button shows ic_okey_white.
        return shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_okey_white;
    }

    private static String item(ServerStandIn.Survey survey, int index) {
        // buildingType|floorNumber, for example "hallway|1" or "road|-12".
        return survey.items.get(index).buildingType + "|" + survey.items.get(index).floorNumber;
    }

    private static int progress(View upload) {
        // Read by reflection from the progress bar's "progress" field.
        return ReflectionHelpers.getField(upload.findViewById(R.id.uploading_progress), "progress");
    }

    /**
     * Uploaded once the title shows the uploaded_successfully text.
     */
    private static boolean uploaded(CreateSurveyActivity activity) {
        return activity.getString(R.string.uploaded_successfully).equals(text(activity, R.id.title_tv));
    }

    /** Like waitUntil, but lets the clock run too (notification bars); true after minMillis of real time. */
    private static void settle(String what, BooleanSupplier condition, long minMillis) {
        long start = System.currentTimeMillis();
        waitUntil(what, () -> {
            idleFor(50);
            // With minMillis 0 only the condition ends the wait; otherwise it also ends after
            // minMillis.
            return condition.getAsBoolean() || minMillis > 0 && System.currentTimeMillis() - start >= minMillis;
        });
    }

    /** Address and progress of each survey View Surveys lists, once the server has answered. */
    private static String viewSurveys() {
        // A new ViewSurveysActivity is built each call, so the list reflects current device and
        // server state.
        ListView list = Robolectric.buildActivity(ViewSurveysActivity.class).setup().get().findViewById(R.id.surveys_list);
        // The list counts as loaded once its footer is gone.
        waitUntil("surveys list", () -> list.getFooterViewsCount() == 0);
        StringBuilder listed = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Survey survey = (Survey) list.getAdapter().getItem(i);
            listed.append(survey.getGeneral().getStreetAddress()).append(' ').append(survey.getProgress()).append(';');
        }
        return listed.toString();
    }

    private static EditText field(Activity activity, int id) {
        // The shown ids are wrappers; their inner edit_text carries the text and the error.
        return activity.findViewById(id).findViewById(R.id.edit_text);
    }

    private static String notification(Activity activity) {
        // The notification bar is a SurveyFieldView read through label.
        return label(activity.findViewById(R.id.notification));
    }

    private static void placeDeviceAt(double lat, double lon) {
        // Sets the GPS provider's last known location, which the preamble's weather lookup reads
        // from.
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
