/*
 * Robolectric tests for the survey list screen. Locally saved surveys are listed first with their
 * progress, and server surveys follow. A server error leaves only the local rows, and deleting
 * asks first, then removes a local survey from the database or a server survey from the server.
 * The send action opens InfoFragment and resend mails the survey. serverSurvey creates server data
 * through the app's Retrofit client, and the helpers lay out the ListView so its rows exist as
 * children. A footer counts as loading, so zero footers means the server's list has arrived.
 */
package com.sytalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalor.app.activities.CreateSurveyActivity;
import com.sytalor.app.activities.ViewSurveysActivity;
import com.sytalor.app.fragments.InfoFragment;
import com.sytalor.app.helpers.PreferencesHelper;
import com.sytalor.app.models.BuildingItem;
import com.sytalor.app.models.BuildingItemType;
import com.sytalor.app.models.BuildingType;
import com.sytalor.app.models.General;
import com.sytalor.app.models.Photo;
import com.sytalor.app.models.Survey;
import com.sytalor.app.models.Surveyor;
import com.sytalor.app.retrofit.Retrofit;
import com.sytalor.app.views.CircleProgressBar;
import com.sytalor.app.views.EditTextExtended;
import com.sytalor.app.views.SurveyFieldView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import standin.BillingStandIn;
import standin.ServerStandIn;

public class ViewSurveysTest extends AppTestBase {

    /**
     * The same address logs in, receives the resent mail and owns the surveys on ServerStandIn.
     */
    private static final String EMAIL = "ann@example.com";

    @Before
    public void subscribe() {
        // Runs before every test, so the screens are opened in the subscribed state.
        BillingStandIn.setSubscribedForTest(true);
    }

    private void logIn() {
        logIn("Ann", EMAIL, "secret123");
    }

    /** Creates and uploads a survey on the server through the app's client; returns its server id. */
    private String serverSurvey(String address) {
        General general = new General();
        general.setStreetAddress(address);
        general.setCounty("Kent");
        general.setPostCode("CT2 2BB");
        general.setBuildingType(BuildingType.DETACHED);
        general.setNumberOfFloors(1);
        // One-element arrays let the anonymous callbacks hand results back to the enclosing
        // method.
        final String[] id = new String[1];
        final boolean[] uploaded = new boolean[1];
        String token = Surveyor.getInstance().getToken();
        Retrofit.initializeSurvey(context(), token, Surveyor.getInstance().getUserId(), null, general, null,
                PreferencesHelper.readTemplateSettings(context()), new Callback<Survey>() {
                    @Override
                    public void success(Survey survey, Response response) {
                        id[0] = survey.getId().toString();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A server failure becomes an AssertionError thrown from the callback.
                        throw new AssertionError(error);
                    }
                });
        // The upload needs the server id, so the method waits until the create callback has set
        // it.
        waitUntil("survey created", () -> id[0] != null);
        List<BuildingItem> items = new ArrayList<>();
        items.add(new BuildingItem(BuildingItemType.ROOF, BuildingItem.EXTERIOR_FLOOR_NUMBER));
        // Uploading with STATUS_COMPLETED makes the row show the send icon and hide the open icon.
        Retrofit.uploadSurveyData(context(), token, Surveyor.getInstance().getUserId(), null, id[0],
                Survey.STATUS_COMPLETED, items, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        uploaded[0] = true;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        throw new AssertionError(error);
                    }
                });
        waitUntil("survey uploaded", () -> uploaded[0]);
        return id[0];
    }

    private static ViewSurveysActivity openViewSurveys() {
        return Robolectric.buildActivity(ViewSurveysActivity.class).setup().get();
    }

    private static ListView list(ViewSurveysActivity activity) {
        // The list is measured and laid out at a fixed 480 by 4000 so it creates child views for
        // every row; without this, getChildAt has nothing to return.
        ListView list = activity.findViewById(R.id.surveys_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static int rows(ViewSurveysActivity activity) {
        // The adapter count includes footer views, so they are subtracted to count only survey
        // rows.
        return list(activity).getAdapter().getCount() - list(activity).getFooterViewsCount();
    }

    private static View row(ViewSurveysActivity activity, int position) {
        // The child index equals the row position because the list is laid out from the top and
        // never scrolled.
        return list(activity).getChildAt(position);
    }

    private static String rowText(ViewSurveysActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.text_tv)).getText().toString();
    }

    private static void click(ViewSurveysActivity activity, int position, int id) {
        row(activity, position).findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as showing a dialog or
        // starting an activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForList(ViewSurveysActivity activity) {
        waitUntil("server's surveys", () -> list(activity).getFooterViewsCount() == 0);
    }

    private static String notification(ViewSurveysActivity activity) {
        return ((SurveyFieldView) activity.findViewById(R.id.notification)).getText();
    }

    /** Answers the delete dialog with Yes or No. */
    private static void answer(boolean yes) {
        // Only the most recently shown dialog is answered.
        ShadowDialog.getLatestDialog().findViewById(yes ? R.id.positive_btn : R.id.negative_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedSurveyShowsWithProgressAndOpensWithItsData() {
        logIn();
        Survey saved = SurveyStorageTest.savedSurvey("1 High St");
        ViewSurveysActivity activity = openViewSurveys();
        waitForList(activity);
        assertEquals(1, rows(activity));
        assertEquals("1 High St", rowText(activity, 0));
        CircleProgressBar progress = row(activity, 0).findViewById(R.id.progress_bar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The bar's private progress field is read by reflection and must equal the saved
        // progress.
        assertEquals(Survey.PROGRESS_DATA_INPUTTED, (int) ReflectionHelpers.getField(progress, "progress"));
        // A local survey offers no send action.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.action_send_iv).getVisibility());

        click(activity, 0, R.id.action_open_iv);
        // The started intent is then used to build CreateSurveyActivity, which proves it carries
        // the saved survey's id.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateSurveyActivity.class.getName(), intent.getComponent().getClassName());
        CreateSurveyActivity create = Robolectric.buildActivity(CreateSurveyActivity.class, intent).setup().get();
        assertEquals("1 High St", ((EditTextExtended) create.findViewById(R.id.street_address_ete)).getText());
        Survey survey = ReflectionHelpers.getField(create, "survey");
        assertEquals(saved.getId(), survey.getId());
        assertEquals(2, survey.getFloors().size());
        assertEquals(4, survey.getFloors().get(1).getBuildingItems().size());
        BuildingItem room = survey.getFloors().get(0).getBuildingItems().get(0);
        assertEquals("Damp corner", room.getDescription());
        assertEquals(new File("/photos/1 High St.jpg").getAbsolutePath(), room.getPhotos().get(0).getFile().getAbsolutePath());
    }

    @Test
    public void serverSurveysFollowLocalOnesAndAServerErrorKeepsLocalOnes() {
        logIn();
        serverSurvey("5 Hill Rd");
        serverSurvey("6 Hill Rd");
        SurveyStorageTest.savedSurvey("1 High St");
        ViewSurveysActivity activity = openViewSurveys();
        waitForList(activity);
        // Three rows: the local survey first, then the server surveys in the order they were
        // created.
        assertEquals(3, rows(activity));
        assertEquals("1 High St", rowText(activity, 0));
        assertEquals("5 Hill Rd", rowText(activity, 1));
        assertEquals("6 Hill Rd", rowText(activity, 2));
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.action_send_iv).getVisibility());
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.action_open_iv).getVisibility());

        // An expired token makes the server load fail on a newly opened screen.
        Surveyor.getInstance().setToken("expired");
        activity = openViewSurveys();
        // A final copy is needed because the lambda cannot capture the reassigned activity
        // variable.
        ViewSurveysActivity failed = activity;
        waitUntil("error notification", () -> notification(failed).startsWith("Fail of loading Surveys"));
        // After the failure, only the local row remains.
        assertEquals(1, rows(activity));
        assertEquals("1 High St", rowText(activity, 0));
    }

    @Test
    public void deleteAsksAndRemovesLocalSurveyFromListAndDatabaseAndServerSurveyFromServer() {
        logIn();
        serverSurvey("5 Hill Rd");
        serverSurvey("6 Hill Rd");
        Survey saved = SurveyStorageTest.savedSurvey("1 High St");
        ViewSurveysActivity activity = openViewSurveys();
        waitForList(activity);

        click(activity, 0, R.id.remove_iv);
        // The dialog text is the delete title and its info text joined by " | ".
        assertEquals(activity.getString(R.string.delete_this_survey) + " | " + activity.getString(R.string.delete_this_survey_info),
                latestDialogText());
        // Answering No keeps all three rows and the database row.
        answer(false);
        assertEquals(3, rows(activity));
        assertNotNull(Survey.findById(Survey.class, saved.getId()));

        click(activity, 0, R.id.remove_iv);
        answer(true);
        // The local row goes, and the first server survey moves up to row 0.
        assertEquals(2, rows(activity));
        assertEquals("5 Hill Rd", rowText(activity, 0));
        assertNull(Survey.findById(Survey.class, saved.getId()));
        // All General, BuildingItem and Photo counts are zero, so the survey's child rows were
        // deleted with it.
        assertEquals(0, General.count(General.class));
        assertEquals(0, BuildingItem.count(BuildingItem.class));
        assertEquals(0, Photo.count(Photo.class));

        // the server's answer removes the survey even when the user has moved on to send another
        click(activity, 0, R.id.remove_iv);
        // Yes is clicked without idling, so the server delete is still pending when the send
        // action on row 1 opens InfoFragment.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        click(activity, 1, R.id.action_send_iv);
        List<?> surveys = ReflectionHelpers.getField(activity, "surveys");
        // The private surveys list shrinks to one only when the server's delete answer is handled.
        waitUntil("server delete", () -> surveys.size() == 1);
        // This button leads back from InfoFragment to the list.
        activity.findViewById(R.id.button).performClick();
        idleFor(1000);
        assertEquals(1, rows(activity));
        assertEquals("6 Hill Rd", rowText(activity, 0));
        // Only the second server survey remains on the server for this user.
        assertEquals(1, ServerStandIn.surveysOf(EMAIL).size());
    }

    @Test
    public void sendActionShowsEmailSentAndResendMailsTheSurvey() {
        logIn();
        serverSurvey("5 Hill Rd");
        ActivityController<ViewSurveysActivity> controller = Robolectric.buildActivity(ViewSurveysActivity.class).setup();
        ViewSurveysActivity activity = controller.get();
        waitForList(activity);

        // Send on a server survey opens InfoFragment, showing the account email and the survey
        // address as the label.
        click(activity, 0, R.id.action_send_iv);
        idleFor(1000);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof InfoFragment);
        assertEquals(EMAIL, text(activity, R.id.info2_tv));
        assertEquals("5 Hill Rd", text(activity, R.id.label_tv));
        // The outbox size is recorded before resend so the new mail can be found at that index.
        int mails = ServerStandIn.outbox().size();

        activity.findViewById(R.id.button_resend).performClick();
        waitUntil("resend", () -> ServerStandIn.outbox().size() > mails);
        ServerStandIn.Mail mail = ServerStandIn.outbox().get(mails);
        assertEquals(EMAIL, mail.to);
        assertTrue(mail.subject.contains("5 Hill Rd"));
        // After the mail, a dialog starting with the email_resent text appears.
        waitUntil("resent dialog", () -> latestDialogText() != null && latestDialogText().startsWith(activity.getString(R.string.email_resent)));

        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.button).performClick();
        idleFor(1000);
        // Back on the list, the label returns to view_surveys, and with no footer the list is not
        // reloading.
        assertEquals(activity.getString(R.string.view_surveys), text(activity, R.id.label_tv));
        assertEquals("5 Hill Rd", rowText(activity, 0));
        assertEquals(0, list(activity).getFooterViewsCount());

        // the screen recreated (rotated) before the server answers, sent or failed
        resendThenRecreate(controller, Surveyor.getInstance().getToken());
        // Trace: the first resend and this one each add one mail, so the outbox grows by 2.
        assertEquals(mails + 2, ServerStandIn.outbox().size());
        // With an expired token the resend fails after recreation, and the test passes as long as
        // nothing throws.
        resendThenRecreate(controller, "expired");
    }

    /**
     * Opens the send page for row 0, sets the token the resend will use, clicks resend and
     * recreates the activity at once, so the server's answer arrives after the old instance is
     * gone; idleRealTime gives it time to come in.
     */
    private static void resendThenRecreate(ActivityController<ViewSurveysActivity> controller, String token) {
        // After an earlier recreate, the controller returns the new activity instance.
        ViewSurveysActivity activity = controller.get();
        waitForList(activity);
        click(activity, 0, R.id.action_send_iv);
        idleFor(1000);
        Surveyor.getInstance().setToken(token);
        activity.findViewById(R.id.button_resend).performClick();
        controller.recreate();
        idleRealTime(500);
    }
}
