/*
 * Drives the start, sign-up, login, password reminder and main-menu screens under Robolectric
 * against ServerStandIn and BillingStandIn. It checks what reaches the server and which dialog or
 * screen follows. Each start goes through startKnowingSubscription, which waits for the billing
 * answer and keeps the activity's controller in a static field, so a later step can recreate that
 * same screen. Forms are read as the fragment in frame_layout and filled through submit. Results
 * are read from the top dialog as "title | message" or from the next started intent. Server
 * replies arrive on other threads and are awaited with waitUntil, while local validation is
 * asserted right after the click.
 */
package com.sytalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.sytalor.app.activities.CompanyDetailsActivity;
import com.sytalor.app.activities.CreateSurveyActivity;
import com.sytalor.app.activities.MainActivity;
import com.sytalor.app.activities.StartActivity;
import com.sytalor.app.activities.SurveyorDetailsActivity;
import com.sytalor.app.activities.ViewSurveysActivity;
import com.sytalor.app.fragments.AuthorizationFragment;
import com.sytalor.app.fragments.IntroMainFragment;
import com.sytalor.app.fragments.RemindPasswordFragment;
import com.sytalor.app.helpers.AsteriskPasswordTransformationMethod;
import com.sytalor.app.helpers.InAppHelper;
import com.sytalor.app.helpers.PreferencesHelper;
import com.sytalor.app.models.Surveyor;
import com.sytalor.app.views.EditTextLogin;
import com.sytalor.app.views.SurveyFieldView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import standin.BillingStandIn;
import standin.ServerStandIn;

public class AccountTest extends AppTestBase {

    private static final String EMAIL = "ann@example.com";
    /**
     * Nine characters, enough to pass the sign-up check that refuses the seven-character "1234567"
     * further down.
     */
    private static final String PASSWORD = "secret123";

    @Test
    public void subscriptionGateKeepsTheFormsClosed() {
        // Billing answers unpaid: neither button opens its form.
        StartActivity unpaid = startKnowingSubscription(false);
        unpaid.findViewById(R.id.create_account_btn).performClick();
        unpaid.findViewById(R.id.login_btn).performClick();
        // Gives fragment transactions and delayed posts a second of looper time, so an unchanged
        // IntroMainFragment really means no form was opened.
        idleFor(1000);
        assertTrue(form(unpaid) instanceof IntroMainFragment);

        // Billing not answered yet: the app says it is processing.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(InAppHelper.IN_APP_BILLING_ACTION);
        BillingStandIn.setSubscribedForTest(true);
        StartActivity waiting = Robolectric.buildActivity(StartActivity.class).setup().get();
        waiting.findViewById(R.id.login_btn).performClick();
        idleFor(1000);
        assertEquals(waiting.getString(R.string.inapp_processing),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(form(waiting) instanceof IntroMainFragment);
    }

    @Test
    public void createAccountCreatesTheUser() {
        // a saved login (one that no longer works) must not replace what the new user types
        saveCredentials("old@example.com", "oldpass12");
        StartActivity activity = openForm(R.id.create_account_btn);
        // The password input is the edit_text nested inside the pw_aet wrapper view.
        EditText password = form(activity).getView().findViewById(R.id.pw_aet).findViewById(R.id.edit_text);
        assertTrue(password.getTransformationMethod() instanceof AsteriskPasswordTransformationMethod);
        submit(activity, "Ann Surveyor", EMAIL, PASSWORD);
        // latestDialogText joins title and message with " | ", so the expected string is built the
        // same way from the two resources.
        waitUntil("confirm dialog", () -> (activity.getString(R.string.confirm_account) + " | "
                + activity.getString(R.string.registered)).equals(latestDialogText()));
        // Reads the user as ServerStandIn stored it, proving that name and password travelled
        // through the app's client.
        ServerStandIn.User user = ServerStandIn.user(EMAIL);
        assertEquals("Ann Surveyor", user.name);
        assertEquals(PASSWORD, user.password);
    }

    @Test
    public void createAccountRefusesTakenEmailShortPasswordAndBadEmail() {
        // The e-mail is taken before the form opens, so Bob's sign-up with it must be refused.
        register("Ann", EMAIL, PASSWORD);
        StartActivity activity = openForm(R.id.create_account_btn);
        submit(activity, "Bob", EMAIL, "another1");
        waitUntil("taken e-mail", () -> latestDialogText() != null
                && latestDialogText().contains(activity.getString(R.string.email_already_registered)));
        // The first registration is kept: the stored name is still Ann, not Bob.
        assertEquals("Ann", ServerStandIn.user(EMAIL).name);

        // latestDialogText returns null for a dismissed dialog, so each following check can only
        // match a newly shown one.
        dismissDialog();
        submit(activity, "Bob", "bob@example.com", "1234567");
        // Asserted without waiting: the short password is refused on the click itself, before any
        // server call.
        assertTrue(latestDialogText().startsWith("Short password"));
        dismissDialog();
        submit(activity, "Bob", "bob@example", PASSWORD);
        assertEquals(invalidEmailText(activity), latestDialogText());
    }

    @Test
    public void loginOpensTheMenuAndTheNextStartLogsInBySelf() {
        register("Ann Surveyor", EMAIL, PASSWORD);
        ServerStandIn.Company company = new ServerStandIn.Company();
        // A company attached to the server user is returned with the login and becomes Surveyor's
        // company.
        company.id = 42;
        company.name = "Ann's Surveys";
        ServerStandIn.user(EMAIL).company = company;

        StartActivity activity = openForm(R.id.login_btn);
        submit(activity, null, EMAIL, PASSWORD);
        // Waits for the intent the login started and asserts that it targets MainActivity.
        Intent menu = waitForStart(activity, MainActivity.class);
        Surveyor surveyor = Surveyor.getInstance();
        assertNotNull(surveyor.getToken());
        assertEquals("Ann Surveyor", surveyor.getName());
        // The unique id is the one the server answered with, copied into the Surveyor singleton by
        // the login.
        assertEquals("SU-0001", surveyor.getUniqueId());
        assertEquals("Ann's Surveys", surveyor.getCompany().getCompanyName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, menu).setup().get();
        GridView grid = main.findViewById(R.id.main_menu_gv);
        // With a company set the grid has four rows, and row 3 is "Company Details".
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("Company Details", grid.getAdapter().getItem(3));

        // Next start: the saved credentials log in without a tap, past the gate.
        surveyor.setToken(null);
        // Unpaid on purpose: the saved-credentials login must still reach MainActivity past the
        // subscription gate.
        BillingStandIn.setSubscribedForTest(false);
        StartActivity next = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitForStart(next, MainActivity.class);
        assertNotNull(surveyor.getToken());
    }

    @Test
    public void loginRefusesWrongPasswordAndBadEmail() {
        register("Ann", EMAIL, PASSWORD);
        StartActivity activity = openForm(R.id.login_btn);
        submit(activity, null, EMAIL, "wrongpass");
        waitUntil("refusal", () -> latestDialogText() != null
                && latestDialogText().contains(activity.getString(R.string.check_login_credentials)));
        // After a refused login no token is kept, the form stays open and its e-mail field is
        // still shown.
        assertNull(Surveyor.getInstance().getToken());
        assertTrue(form(activity) instanceof AuthorizationFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.email_aet).getVisibility());

        dismissDialog();
        // "ann" has no at sign, so it is refused locally with the same invalid-e-mail dialog as
        // sign-up.
        submit(activity, null, "ann", PASSWORD);
        assertEquals(invalidEmailText(activity), latestDialogText());
    }

    @Test
    public void forgottenPasswordSendsReminderToTheOutbox() {
        register("Ann", EMAIL, PASSWORD);
        StartActivity activity = openForm(R.id.login_btn);
        // The forgotten-password link swaps the login form for RemindPasswordFragment in the same
        // frame.
        activity.findViewById(R.id.forgotten_password_tv).performClick();
        idleFor(1000);
        Fragment remind = form(activity);
        assertTrue(remind instanceof RemindPasswordFragment);
        EditTextLogin email = remind.getView().findViewById(R.id.email_aet);

        // "ann@" has nothing after the at sign and is refused before any request is made.
        email.setText("ann@");
        remind.getView().findViewById(R.id.remind_button).performClick();
        assertEquals(invalidEmailText(activity), latestDialogText());
        dismissDialog();

        email.setText(EMAIL);
        remind.getView().findViewById(R.id.remind_button).performClick();
        waitUntil("email sent", () -> latestDialogText() != null
                && latestDialogText().startsWith(activity.getString(R.string.email_sent)));
        // The outbox grows by one mail per reminder, so the last entry is the one just sent.
        ServerStandIn.Mail mail = ServerStandIn.outbox().get(ServerStandIn.outbox().size() - 1);
        assertEquals(EMAIL, mail.to);
        assertEquals("Password reminder", mail.subject);

        // the screen recreated (rotated) before the reply comes
        int mails = ServerStandIn.outbox().size();
        dismissDialog();
        remind.getView().findViewById(R.id.remind_button).performClick();
        // started is the controller stored by startKnowingSubscription through openForm, so the
        // recreated activity is the one whose request is still in flight.
        started.recreate();
        waitUntil("second reminder", () -> ServerStandIn.outbox().size() > mails);
        // Keeps the looper running half a second of real time so a reply still on its way is
        // delivered while the test's screen still exists.
        idleRealTime(500);
    }

    @Test
    public void mainMenuRowsOpenTheirScreensAndLogoutEndsTheSession() {
        // Saved credentials let the check after logout prove that logout clears them.
        saveCredentials(EMAIL, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.main_menu_gv);

        // Row 0, new survey, needs a company; with none set it shows the company-required dialog
        // and starts nothing.
        click(grid, 0);
        assertEquals(main.getString(R.string.company_information_required) + " | "
                + main.getString(R.string.company_information_required_info), latestDialogText());
        assertNull(shadowOf(main).getNextStartedActivity());
        dismissDialog();

        // Rows 1 to 3 map in order to this array, hence the index row - 1.
        Class<?>[] screens = {ViewSurveysActivity.class, SurveyorDetailsActivity.class, CompanyDetailsActivity.class};
        for (int row = 1; row <= 3; row++) {
            click(grid, row);
            assertEquals(screens[row - 1].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Any non-null company, even an empty one, is enough for row 0 to start
        // CreateSurveyActivity.
        Surveyor.getInstance().setCompany(new com.sytalor.app.retrofit.Company());
        click(grid, 0);
        assertEquals(CreateSurveyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Logout: back to the start screen, which must not log in again by itself.
        main.findViewById(R.id.logout_btn).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(PreferencesHelper.getIsUserSaved(context()));
    }

    @Test
    public void refusedTokenIsReportedOnTheMenusScreens() {
        // A token ServerStandIn does not know, so the surveys request made by ViewSurveysActivity
        // is refused.
        Surveyor.getInstance().setToken("no-longer-valid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.main_menu_gv), 1);
        Activity surveys = Robolectric.buildActivity(ViewSurveysActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        SurveyFieldView notification = surveys.findViewById(R.id.notification);
        // The refusal reaches the screen as a notification whose text contains the status code
        // 401.
        waitUntil("refusal notice", () -> notification.getText() != null && notification.getText().contains("401"));
    }

    /** Starts the app with the billing stand-in paid and taps the intro button that opens the form. */
    private static StartActivity openForm(int introButton) {
        StartActivity activity = startKnowingSubscription(true);
        activity.findViewById(introButton).performClick();
        idleFor(1000);
        assertTrue(form(activity) instanceof AuthorizationFragment);
        return activity;
    }

    /**
     * Shared by startKnowingSubscription and the reminder test. It holds the controller of the
     * last StartActivity built there and is replaced on each call.
     */
    private static ActivityController<StartActivity> started;

    private static StartActivity startKnowingSubscription(boolean paid) {
        BillingStandIn.setSubscribedForTest(paid);
        started = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = started.get();
        // subscription returns null until the billing service has answered, so this waits for that
        // answer and then checks its value.
        waitUntil("subscription check", () -> subscription(activity) != null);
        assertEquals(paid, subscription(activity));
        return activity;
    }

    private static Boolean subscription(StartActivity activity) {
        try {
            // The activity's private inAppHelper field is read by reflection. Its Boolean is null
            // while billing has not answered.
            Field field = StartActivity.class.getDeclaredField("inAppHelper");
            field.setAccessible(true);
            return ((InAppHelper) field.get(activity)).isSubscriptionBought();
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test instead of being treated as "not
            // answered".
            throw new AssertionError(e);
        }
    }

    private static Fragment form(StartActivity activity) {
        // Every form and intro page is shown as the fragment in frame_layout.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private static void submit(StartActivity activity, String name, String email, String password) {
        View form = form(activity).getView();
        // Login forms are submitted with a null name, because only sign-up fills name_aet.
        if (name != null) {
            ((EditTextLogin) form.findViewById(R.id.name_aet)).setText(name);
        }
        ((EditTextLogin) form.findViewById(R.id.email_aet)).setText(email);
        ((EditTextLogin) form.findViewById(R.id.pw_aet)).setText(password);
        // Each form submits through the view with id button.
        form.findViewById(R.id.button).performClick();
    }

    private static Intent waitForStart(Activity activity, Class<?> screen) {
        // A one-element array, so the lambda can keep the intent it polled for use after the wait.
        Intent[] started = new Intent[1];
        waitUntil(screen.getSimpleName(), () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static void click(GridView grid, int row) {
        // Passes the adapter's own row view, with the row as both position and id, as a real tap
        // on that cell would. The idle after it lets the resulting dialog or start happen.
        grid.performItemClick(grid.getAdapter().getView(row, null, grid), row, row);
        idleFor(100);
    }

    private static void dismissDialog() {
        // Dismisses whatever dialog was shown last, whether it is an AlertDialog or DialogHelper's
        // own.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * The invalid-e-mail dialog's title and message, joined as latestDialogText joins them.
     */
    private static String invalidEmailText(Activity activity) {
        return "Invalid Email | Check your email and try again.";
    }
}
