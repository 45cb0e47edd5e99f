/*
 * Checks the company details, template settings, surveyor details and colour picker screens once a
 * surveyor has logged in through saved credentials. login registers Ann, lets StartActivity log
 * in, and builds MainActivity from the intent it started. openFromMenu then clicks a menu row and
 * builds whichever activity that row started. Fields are filled key by key through type, so input
 * filters apply, or set whole with setText. Outcomes are read from the notification view, the top
 * dialog, ServerStandIn's stored records and the Surveyor singleton. The subscription counts as
 * paid unless a test sets it back to unpaid.
 */
package com.sytalor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.sytalor.app.activities.CameraActivity;
import com.sytalor.app.activities.CompanyDetailsActivity;
import com.sytalor.app.activities.CreateSurveyActivity;
import com.sytalor.app.activities.MainActivity;
import com.sytalor.app.activities.StartActivity;
import com.sytalor.app.activities.SurveyorDetailsActivity;
import com.sytalor.app.fragments.CompanyDetailsFragment;
import com.sytalor.app.fragments.TemplateSettingsFragment;
import com.sytalor.app.helpers.DialogHelper;
import com.sytalor.app.helpers.PreferencesHelper;
import com.sytalor.app.models.BuildingType;
import com.sytalor.app.models.General;
import com.sytalor.app.models.Surveyor;
import com.sytalor.app.views.SurveyFieldView;
import com.sytalor.app.views.SwitchBoxFullView;
import com.sytalor.app.views.colorpicker.ColorPicker;
import com.sytalor.app.views.colorpicker.ValueBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import standin.BillingStandIn;
import standin.ServerStandIn;

public class CompanyAndSurveyorTest extends AppTestBase {

    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "password1";
    /**
     * The notification text shown after a successful save, used both for company and for surveyor
     * details.
     */
    private static final String SYNCED = "Information successfully synced to server.";

    @Before
    public void subscribe() {
        BillingStandIn.setSubscribedForTest(true);
    }

    @Test
    public void companySavedWithLogoThenNewSurveyOpensAndReopeningShowsIt() throws Exception {
        MainActivity main = login();
        menu(main, 0);
        assertEquals(main.getString(R.string.company_information_required) + " | "
                + main.getString(R.string.company_information_required_info), latestDialogText());

        // Row 3 opens company details, and openFromMenu builds the activity from the started
        // intent's class name.
        CompanyDetailsActivity details = openFromMenu(main, 3);
        assertEquals(main.getString(R.string.company_details), text(details, R.id.label_tv));
        details.findViewById(R.id.save_btn).performClick();
        // An empty company is sent to the server, which refuses it with status 422, shown in the
        // notification.
        waitUntil("refusal of a company without a name", () -> notification(details).startsWith("Fail: 422"));
        type(details, R.id.company_name_ete, "Acme Surveys");
        type(details, R.id.street_address_ete, "1 High St");
        type(details, R.id.county_ete, "Kent");
        // upper-cased, symbols refused, 9 characters at most
        type(details, R.id.postcode_ete, "ct1-2ab.cd9xy");
        // "ct1-2ab.cd9xy" loses "-" and ".", giving "ct12abcd9xy". That is upper-cased, and only
        // the first nine characters, "CT12ABCD9", are accepted.
        assertEquals("CT12ABCD9", field(details, R.id.postcode_ete).getText().toString());

        details.findViewById(R.id.company_logo_iv).performClick();
        // The logo tap starts CameraActivity for a result. Its intent is reused to build the
        // camera and to deliver the result back.
        ShadowActivity.IntentForResult forCamera = shadowOf(details).getNextStartedActivityForResult();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, forCamera.intent).setup().get();
        File logo = jpeg();
        // Feeds the captured file straight to the camera callback, then gives the screen half a
        // second before Done returns it.
        camera.onCameraFragmentPhotoCaptured(logo);
        idleFor(500);
        camera.findViewById(R.id.done_btn).performClick();
        // Hands the camera's result code and intent to the details screen, as Android would on
        // return.
        shadowOf(details).receiveResult(forCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(View.VISIBLE, details.findViewById(R.id.company_logo_small_iv).getVisibility());

        // The notification's right button retries the save that was refused, this time with the
        // filled fields and the logo.
        details.findViewById(R.id.notification).findViewById(R.id.right_btn).performClick();
        waitUntil("company saved on retry", () -> Surveyor.getInstance().getCompany() != null);
        assertEquals(SYNCED, notification(details));
        ServerStandIn.Company saved = ServerStandIn.user(EMAIL).company;
        assertEquals("Acme Surveys|1 High St|Kent|CT12ABCD9",
                saved.name + "|" + saved.streetAddress + "|" + saved.county + "|" + saved.postcode);
        // The logo reaches the server byte for byte as the JPEG written by jpeg.
        assertArrayEquals(Files.readAllBytes(logo.toPath()), saved.logo);
        assertEquals("CT12ABCD9", Surveyor.getInstance().getCompany().getPostcode());

        menu(main, 0);
        // With the company saved, row 0 now starts a new survey instead of showing the
        // company-required dialog.
        assertEquals(CreateSurveyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        CompanyDetailsActivity again = openFromMenu(main, 3);
        assertEquals("Acme Surveys", field(again, R.id.company_name_ete).getText().toString());
        assertEquals("1 High St", field(again, R.id.street_address_ete).getText().toString());
        assertEquals("Kent", field(again, R.id.county_ete).getText().toString());
        assertEquals("CT12ABCD9", field(again, R.id.postcode_ete).getText().toString());
        ImageView logoIv = again.findViewById(R.id.company_logo_iv);
        // Picasso batches its results with a delay, hence the clock moves on while waiting
        waitUntil("logo from the server", () -> {
            // Each poll moves the looper clock 250 ms. The drawable is matched by class name, and
            // PicassoDrawable marks an image Picasso loaded.
            idleFor(250);
            return logoIv.getDrawable() != null && logoIv.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        assertEquals(View.VISIBLE, again.findViewById(R.id.company_logo_small_iv).getVisibility());
    }

    @Test
    public void templateSettingsStartYesAreStoredAndSentWithTheNextUpload() {
        MainActivity main = login();
        CompanyDetailsActivity details = openFromMenu(main, 3);
        type(details, R.id.company_name_ete, "Acme Surveys");
        details.findViewById(R.id.save_btn).performClick();
        // Template settings are opened only after the company is saved, with a name as the only
        // field.
        waitUntil("company saved", () -> Surveyor.getInstance().getCompany() != null);

        details.findViewById(R.id.template_settings_btn).performClick();
        idleFor(500);
        assertEquals(details.getString(R.string.template_settings), text(details, R.id.label_tv));
        int[] switches = {R.id.include_company_logo_sbfv, R.id.include_header_sbfv, R.id.include_footer_sbfv};
        for (int id : switches) {
            // All three switches start on section 0, which is stored as true.
            assertEquals(0, ((SwitchBoxFullView) details.findViewById(id)).getSelectedSection());
        }
        // Section 1 of the header switch, its right half, turns the header off.
        tap(details.findViewById(R.id.include_header_sbfv), 1);
        details.findViewById(R.id.update_template_btn).performClick();
        idleFor(500);
        assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof CompanyDetailsFragment);
        TemplateSettingsFragment.TemplateSettings settings = PreferencesHelper.readTemplateSettings(context());
        // Update returns to CompanyDetailsFragment and stores logo, header and footer as true,
        // false and true.
        assertEquals("true false true", settings.includeCompanyLogo() + " " + settings.includeHeader() + " " + settings.includeFooter());

        menu(main, 0);
        CreateSurveyActivity survey = Robolectric.buildActivity(CreateSurveyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        General general = new General();
        general.setStreetAddress("2 Low Rd");
        general.setCounty("Kent");
        general.setPostCode("CT11AA");
        general.setBuildingType(BuildingType.DETACHED);
        general.setNumberOfFloors(1);
        // Fills the survey's general data and continues with no extra sections, so the upload has
        // the least content needed.
        survey.onStartSurveyingBtnClick(general);
        survey.onContinueButtonClick(new ArrayList<String>());
        idleFor(500);
        survey.findViewById(R.id.upload_btn).performClick();
        waitUntil("survey upload", () -> !ServerStandIn.surveysOf(EMAIL).isEmpty());
        JsonObject sent = ServerStandIn.surveysOf(EMAIL).get(0).attributes;
        // The stored template flags travel as survey attributes. Their JSON values print as "true
        // false true".
        assertEquals("true false true", sent.get("include_company_logo") + " " + sent.get("include_header") + " "
                + sent.get("include_footer"));
    }

    @Test
    public void surveyorDetailsShowAndSaveProfileWithUnpaidSubscription() {
        // Set after the @Before, so this test runs unpaid and the extend-subscription button
        // shows.
        BillingStandIn.setSubscribedForTest(false);
        MainActivity main = login();
        SurveyorDetailsActivity details = openFromMenu(main, 2);
        assertEquals("Ann Surveyor", field(details, R.id.surveyor_name_ete).getText().toString());
        assertEquals(EMAIL, field(details, R.id.surveyor_email_ete).getText().toString());
        View uniqueId = details.findViewById(R.id.unique_identifier_ete);
        // The unique id stays hidden until section 0 of allow_company_view is tapped, which also
        // sets the flag the server later stores as true.
        assertEquals(View.GONE, uniqueId.getVisibility());
        tap(details.findViewById(R.id.allow_company_view_sbfv), 0);
        assertEquals(View.VISIBLE, uniqueId.getVisibility());
        assertEquals("SU-0001", field(details, R.id.unique_identifier_ete).getText().toString());

        field(details, R.id.surveyor_name_ete).setText("Ann Smith");
        field(details, R.id.surveyor_email_ete).setText("ann.smith@example.com");
        details.findViewById(R.id.save_btn).performClick();
        waitUntil("profile saved", () -> "Ann Smith".equals(Surveyor.getInstance().getName()));
        assertEquals(SYNCED, notification(details));
        // Changing the e-mail also brings a dialog asking to confirm the new address.
        assertEquals("Email updated | Check your email box and confirm new email", latestDialogText());
        ServerStandIn.User user = ServerStandIn.user("ann.smith@example.com");
        assertEquals("Ann Smith", user.name);
        assertTrue(user.allowCompanyView);

        assertEquals(View.VISIBLE, details.findViewById(R.id.extend_subscription_btn).getVisibility());
        details.findViewById(R.id.cancel_subscription_btn).performClick();
        assertEquals(" | " + details.getString(R.string.cancel_subscription_dialog_message), latestDialogText());
    }

    @Test
    public void unchangedProfileSkipsTheCallAndARefusalOffersRetry() {
        register("Bob", "bob@example.com", PASSWORD);
        MainActivity main = login();
        SurveyorDetailsActivity details = openFromMenu(main, 2);
        // Nothing has changed, so the synced message appears at once and no request is made.
        details.findViewById(R.id.save_btn).performClick();
        // said at once, before any server answer could arrive
        assertEquals(SYNCED, notification(details));

        // Bob already holds this address, so the server refuses the change and Surveyor keeps the
        // old e-mail.
        field(details, R.id.surveyor_email_ete).setText("bob@example.com");
        details.findViewById(R.id.save_btn).performClick();
        waitUntil("refusal", () -> notification(details).startsWith("Fail"));
        // The notification is read again after 700 ms of looper time, so it is compared once
        // delayed updates have run.
        idleFor(700);
        assertEquals("Fail: Email has already been taken", notification(details));
        assertEquals(EMAIL, Surveyor.getInstance().getEmail());

        field(details, R.id.surveyor_email_ete).setText("ann@work.example.com");
        // The retry button sends the fields as they are now, with the new address, not the refused
        // one.
        details.findViewById(R.id.notification).findViewById(R.id.right_btn).performClick();
        waitUntil("retry saved", () -> ServerStandIn.user("ann@work.example.com") != null);
    }

    @Test
    public void colourPickerOpensOnAColourAndReturnsTheChosenOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An opaque colour, so the alpha byte also takes part in assertColor.
        int old = 0xFFCC3366;
        int[] picked = new int[1];
        DialogHelper.showColorPickerDialog(activity, old, color -> picked[0] = color);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(old, ((ColorPicker) dialog.findViewById(R.id.color_picker)).getOldCenterColor());
        dialog.findViewById(R.id.positive_btn).performClick();
        // Confirming without touching the wheel returns the opening colour. Each channel may
        // differ by 2.
        assertColor(old, picked[0]);
        assertFalse(dialog.isShowing());

        DialogHelper.showColorPickerDialog(activity, old, color -> picked[0] = color);
        Dialog second = ShadowDialog.getLatestDialog();
        // Lets the new dialog lay out, so the wheel's width and height are non-zero before the
        // touch.
        idleFor(100);
        ColorPicker wheel = second.findViewById(R.id.color_picker);
        // drag on the wheel's left edge: cyan
        float y = wheel.getHeight() / 2f;
        // A tenth of the width on the vertical centre lies near the wheel's left edge. The hue
        // check below expects 180 degrees there, within 2.
        float x = wheel.getWidth() / 10f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        int shown = ((ValueBar) second.findViewById(R.id.value_bar)).getColor();
        second.findViewById(R.id.positive_btn).performClick();
        float[] hsv = new float[3];
        Color.colorToHSV(picked[0], hsv);
        assertEquals(180f, hsv[0], 2f);
        // The colour returned equals the one the value bar showed at the moment of confirming.
        assertEquals(shown, picked[0]);
    }

    private MainActivity login() {
        StartActivity start = logIn("Ann Surveyor", EMAIL, PASSWORD);
        // The login's StartActivity has started MainActivity, and that intent is used to build it.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    private static void menu(MainActivity main, int row) {
        GridView grid = main.findViewById(R.id.main_menu_gv);
        grid.performItemClick(grid.getAdapter().getView(row, null, grid), row, row);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T openFromMenu(MainActivity main, int row) {
        menu(main, row);
        Intent intent = shadowOf(main).getNextStartedActivity();
        try {
            // The class is loaded by the started intent's name. The unchecked cast lets callers
            // assign it to the activity type they expect.
            T activity = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
            // Half a second of looper time so the screen's delayed posts have run before the test
            // reads it.
            idleFor(500);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static EditText field(Activity activity, int id) {
        // App fields wrap their input, so the EditText is the nested edit_text view.
        return activity.findViewById(id).findViewById(R.id.edit_text);
    }

    /** Types one key at a time, so the field's input filters see each character. */
    private static void type(Activity activity, int id, String text) {
        EditText editText = field(activity, id);
        for (char c : text.toCharArray()) {
            editText.getText().append(c);
        }
    }

    private static void tap(View switchBoxFullView, int section) {
        View box = switchBoxFullView.findViewById(R.id.switch_box_view);
        // The centre of the chosen half: section 0 gives a quarter of the width, section 1 three
        // quarters. For a 200-pixel box that is x 50 or x 150.
        float x = box.getWidth() * (section * 2 + 1) / 4f;
        // Only ACTION_DOWN is sent, and that alone selects the section in these tests.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, box.getHeight() / 2f, 0));
    }

    private static String notification(Activity activity) {
        return ((SurveyFieldView) activity.findViewById(R.id.notification)).getText();
    }

    private static File jpeg() throws Exception {
        File file = new File(context().getCacheDir(), "logo.jpg");
        // A black 40 by 30 RGB JPEG in the cache directory, written by ImageIO.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Compares each of the four bytes, shifted out 8 bits at a time, within 2. For
            // 0xFFCC3366, shift 8 gives 0x33.
            assertEquals(expected >>> shift & 0xFF, actual >>> shift & 0xFF, 2);
        }
    }
}
