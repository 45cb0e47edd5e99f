/*
 * Robolectric tests for the camera and dictation screens that a survey item and the preamble open.
 * PictureCamera replaces the camera shadow so that taking a picture returns a JPEG of a size each
 * test picks, and ShadowSpeechRecognizer is fed results and errors to drive
 * VoiceRecognizerActivity. A test reaches a screen as the app does: openSurveyItem or the preamble
 * test stores the asking activity's controller in host, follow builds the requested activity from
 * the parcelled intent, and returnResult parcels the answer and delivers it between a pause and a
 * resume of host. capture needs a fresh jpeg before each shot and drives the surface, the capture
 * tap and the autofocus callback in that order.
 */
package com.sytalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.speech.SpeechRecognizer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.app.activities.CameraActivity;
import com.sytalor.app.activities.CreateSurveyActivity;
import com.sytalor.app.activities.PreambleActivity;
import com.sytalor.app.activities.VoiceRecognizerActivity;
import com.sytalor.app.fragments.PhotoFragment;
import com.sytalor.app.models.Photo;
import com.sytalor.app.models.Preamble;
import com.sytalor.app.views.EditTextExtended;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import standin.BillingStandIn;

/**
 * Installs PictureCamera for every test here, so Camera.takePicture returns the current jpeg
 * bytes.
 */
@Config(shadows = PhotoAndDictationTest.PictureCamera.class)
public class PhotoAndDictationTest extends AppTestBase {

    /** Robolectric's camera shadow, handing the jpeg callback the bytes a device takes (its own gives none). */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Set by capture before each shot; static, so it keeps the last picture until capture
         * overwrites it.
         */
        static byte[] jpeg;
        /**
         * The real Camera, passed to the callback as the device would pass it.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpegCallback) {
            // The shutter and raw callbacks are never called; the jpeg callback runs at once with
            // the stored bytes.
            jpegCallback.onPictureTaken(jpeg, camera);
        }
    }

    /**
     * The activity that started the camera or voice screen; returnResult delivers results to it.
     */
    private ActivityController<? extends Activity> host;

    @Before
    public void subscribed() {
        // Every test here runs with a subscription on.
        BillingStandIn.setSubscribedForTest(true);
    }

    @Test
    public void takePhotoForSurveyItemUpToThree() {
        CreateSurveyActivity survey = openSurveyItem();
        for (int i = 0; i < 3; i++) {
            survey.findViewById(R.id.camera_btn).performClick();
            ShadowActivity.IntentForResult request = shadowOf(survey).getNextStartedActivityForResult();
            assertEquals(CameraActivity.class.getName(), request.intent.getComponent().getClassName());
            CameraActivity camera = follow(CameraActivity.class, request);
            // A 1600x2600 shot is shown 220 wide (2600 * 220 / 1600 = 357.5, rounded to 358) and
            // saved halved to 800x1300.
            capture(camera, 1600, 2600);
            assertEquals("220x358", shown(camera.findViewById(R.id.photo_iv)));
            File file = done(camera);
            // Photos are saved in the public Pictures directory, in the folder named by
            // photo_folder.
            assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    context().getString(R.string.photo_folder)), file.getParentFile());
            assertEquals("800x1300", size(file));
            returnResult(request, camera);
            assertEquals(i + 1, thumbnails(survey).getChildCount());
            assertEquals("800x1300", thumbnail(survey, i));
        }
        // the fourth tap on the greyed camera opens nothing; removing a photo enables it again
        survey.findViewById(R.id.camera_btn).performClick();
        assertNull(shadowOf(survey).getNextStartedActivityForResult());
        ((ViewGroup) thumbnails(survey).getChildAt(1)).getChildAt(1).performClick();
        assertEquals(2, thumbnails(survey).getChildCount());
        survey.findViewById(R.id.camera_btn).performClick();
        // With two photos left, the new request carries code 2.
        assertEquals(2, shadowOf(survey).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void editPhotoRetakesAtSameIndexOrCancels() {
        CreateSurveyActivity survey = openSurveyItem();
        takePhoto(survey, 1600, 2600);
        takePhoto(survey, 1500, 2500);

        ((ViewGroup) thumbnails(survey).getChildAt(1)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(survey).getNextStartedActivityForResult();
        CameraActivity camera = follow(CameraActivity.class, request);
        assertTrue(fragment(camera) instanceof PhotoFragment);
        camera.findViewById(R.id.photo_iv).performClick();
        idleFor(1000);
        capture(camera, 1440, 2560);
        // 1440x2560 halves to 720x1280 and replaces photo 1 while photo 0 stays.
        assertEquals("720x1280", size(done(camera)));
        returnResult(request, camera);
        assertEquals(2, thumbnails(survey).getChildCount());
        assertEquals("800x1300", thumbnail(survey, 0));
        assertEquals("720x1280", thumbnail(survey, 1));

        ((ViewGroup) thumbnails(survey).getChildAt(0)).getChildAt(0).performClick();
        request = shadowOf(survey).getNextStartedActivityForResult();
        camera = follow(CameraActivity.class, request);
        // Cancel returns RESULT_CANCELED with no data, so the thumbnails stay as they were.
        camera.findViewById(R.id.cancel_btn).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        returnResult(request, camera);
        assertEquals(2, thumbnails(survey).getChildCount());
        assertEquals("800x1300", thumbnail(survey, 0));
    }

    @Test
    public void noCameraOnDevice() {
        // backCamera is not called here, so no camera feature is declared.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        idleFor(500);
        ViewGroup layout = camera.findViewById(R.id.camera_preview_layout);
        // Without a camera, the preview layout holds a message instead of a CameraPreview.
        assertEquals(context().getString(R.string.camera_not_available), ((TextView) layout.getChildAt(0)).getText());
        assertEquals(View.GONE, camera.findViewById(R.id.capture_btn).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.flash_light_btn).getVisibility());

        // a camera feature with no camera to open closes the screen
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CameraActivity closed = Robolectric.buildActivity(CameraActivity.class).setup().get();
        idleFor(500);
        assertTrue(closed.isFinishing());
        // its surface still comes and goes, with no camera to start or release
        SurfaceView surface = preview(closed);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceDestroyed(surface.getHolder());
        }
    }

    @Test
    public void cameraPicksPreviewSizeAndSamplesPicture() {
        backCamera();
        // portrait screen 320 wide, picture 1280x960: the preview wanted is 426x320 in sensor terms;
        // of the sizes of its 4:3 ratio the nearest, else the nearest of all
        assertEquals("480x360", previewSizeFor(560, 320, 640, 480, 480, 360, 1280, 720));
        // None of 1280x720, 352x288 or 1920x1080 is 4:3, so 352x288, the nearest to 426x320, is
        // taken.
        assertEquals("352x288", previewSizeFor(1280, 720, 352, 288, 1920, 1080));

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // 1500x2500 is saved unchanged, while 2880x5120 is quartered to 720x1280.
        assertEquals("1500x2500", size(done(capture(camera, 1500, 2500))));
        camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals("720x1280", size(done(capture(camera, 2880, 5120))));
    }

    @Test
    public void dictateIntoSurveyItemThenBackReturnsNothing() {
        CreateSurveyActivity survey = openSurveyItem();
        EditText report = survey.findViewById(R.id.report_et);
        report.setText("Walls:");
        survey.findViewById(R.id.microphone_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(survey).getNextStartedActivityForResult();
        VoiceRecognizerActivity voice = follow(VoiceRecognizerActivity.class, request);
        // A dictation session counts down from two minutes.
        assertEquals("02:00", text(voice, R.id.time_tv));
        // hear offers two candidates; only the first reaches the report.
        hear("Cracked render");
        // A speech timeout keeps the session listening, so the next phrase is still added.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        hear("on the north wall");
        // The button asks to finish: the spinner shows and the screen waits for one more result,
        // which then closes it.
        voice.findViewById(R.id.button).performClick();
        assertEquals(View.VISIBLE, voice.findViewById(R.id.spinner_layout).getVisibility());
        assertFalse(voice.isFinishing());
        hear("by the door");
        assertTrue(voice.isFinishing());
        returnResult(request, voice);
        // The new text follows the existing "Walls:"; runs of spaces are collapsed before
        // comparing.
        assertEquals("Walls: Cracked render on the north wall by the door", report.getText().toString().replaceAll(" +", " "));

        survey.findViewById(R.id.microphone_btn).performClick();
        request = shadowOf(survey).getNextStartedActivityForResult();
        // Built through its own controller so the test can run the teardown below.
        ActivityController<VoiceRecognizerActivity> back = Robolectric.buildActivity(VoiceRecognizerActivity.class,
                parcelled(request.intent)).setup();
        voice = back.get();
        String label = text(voice, R.id.button);
        hear("not this");
        voice.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(voice).getResultCode());
        // leaving ends the recognizer and the countdown
        back.pause().stop().destroy();
        assertTrue(recognizer().isDestroyed());
        // 121 s outlasts the two-minute countdown; an unchanged button label shows the countdown
        // stopped.
        idleFor(121000);
        assertEquals(label, text(voice, R.id.button));
        returnResult(request, voice);
        // The cancelled session leaves the report as it was.
        assertEquals("Walls: Cracked render on the north wall by the door", report.getText().toString().replaceAll(" +", " "));
    }

    @Test
    public void dictatePreambleUntilCountdownEnds() {
        ActivityController<PreambleActivity> controller = Robolectric.buildActivity(PreambleActivity.class).setup();
        host = controller;
        PreambleActivity preamble = controller.get();
        preamble.findViewById(R.id.yes_btn).performClick();
        idleFor(1000);
        // Yes accepts a preamble and No declines the weather, leaving the text field and
        // microphone.
        preamble.findViewById(R.id.no_btn).performClick();
        idleFor(1000);
        preamble.findViewById(R.id.microphone_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(preamble).getNextStartedActivityForResult();
        VoiceRecognizerActivity voice = follow(VoiceRecognizerActivity.class, request);
        hear("Clear sky");
        idleFor(60000);
        // Sixty seconds of the two minutes remain.
        assertEquals("01:00", text(voice, R.id.time_tv));
        hear("light wind");
        idleFor(61000);
        // Once the countdown runs out, the button text is empty.
        assertEquals("", text(voice, R.id.button));
        // A timeout after the countdown has ended closes the screen, returning what was heard.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        assertTrue(voice.isFinishing());
        returnResult(request, voice);
        preamble.findViewById(R.id.done_btn).performClick();
        Preamble result = (Preamble) shadowOf(preamble).getResultIntent().getSerializableExtra("PREAMBLE_RESULT");
        assertEquals("Clear sky light wind", result.getPreamble().trim().replaceAll(" +", " "));
    }

    /** Starts a survey as the app does (general form, preamble declined) and opens its Walls item. */
    private CreateSurveyActivity openSurveyItem() {
        backCamera();
        ActivityController<CreateSurveyActivity> controller = Robolectric.buildActivity(CreateSurveyActivity.class).setup();
        host = controller;
        CreateSurveyActivity activity = controller.get();
        ((EditTextExtended) activity.findViewById(R.id.street_address_ete)).setText("1 High St");
        ((EditTextExtended) activity.findViewById(R.id.county_ete)).setText("Kent");
        ((EditTextExtended) activity.findViewById(R.id.postcode_ete)).setText("CT22BB");
        activity.findViewById(R.id.start_surveying_btn).performClick();
        ShadowActivity.IntentForResult preamble = shadowOf(activity).getNextStartedActivityForResult();
        controller.pause();
        // A cancelled preamble result with no data lets the survey continue without a preamble.
        shadowOf(activity).receiveResult(preamble.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        idleFor(1000);
        // The first tab page's rows; row 0 is Walls.
        ViewGroup rows = activity.findViewById(R.id.main_frame_layout).findViewById(R.id.container);
        rows.getChildAt(0).findViewById(R.id.text_tv).performClick();
        idleFor(1000);
        return activity;
    }

    private static void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as the back camera, and the camera feature is declared.
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /** Sets the back camera's preview sizes (width, height pairs) and returns the one the camera screen chose. */
    private static String previewSizeFor(int... sizes) {
        // Camera 0 is opened only to reach its parameters, then released so CameraActivity can
        // open it.
        Camera device = Camera.open(0);
        Camera.Parameters parameters = device.getParameters();
        shadowOf(parameters).initSupportedPreviewSizes();
        for (int i = 0; i < sizes.length; i += 2) {
            shadowOf(parameters).addSupportedPreviewSize(sizes[i], sizes[i + 1]);
        }
        device.release();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        idleFor(500);
        // Reads the size the preview set on the camera it holds.
        Camera.Size size = preview(camera).getmCamera().getParameters().getPreviewSize();
        return size.width + "x" + size.height;
    }

    private static com.sytalor.app.utilites.CameraPreview preview(CameraActivity camera) {
        // Only valid when a camera opened; otherwise child 0 is the message TextView.
        return (com.sytalor.app.utilites.CameraPreview) ((ViewGroup) camera.findViewById(R.id.camera_preview_layout)).getChildAt(0);
    }

    /** Gives the camera screen its surface, taps Capture and focuses; the device takes a width x height JPEG. */
    private static CameraActivity capture(CameraActivity camera, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only the size counts, so a blank RGB_565 bitmap compressed at quality 90 is enough.
        Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        PictureCamera.jpeg = out.toByteArray();
        idleFor(500);
        SurfaceView preview = preview(camera);
        // surfaceCreated is what starts the camera in the preview, and it must come before the
        // capture tap.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        camera.findViewById(R.id.capture_btn).performClick();
        Camera device = preview(camera).getmCamera();
        assertTrue(shadowOf(device).hasRequestedAutoFocus());
        // Focus success makes the screen take the picture, which PictureCamera answers with the
        // stored jpeg.
        shadowOf(device).invokeAutoFocusCallback(true, device);
        waitUntil("photo screen", () -> fragment(camera) instanceof PhotoFragment);
        return camera;
    }

    /** Taps Done on the photo screen and returns the file of the photo it hands back. */
    private static File done(CameraActivity camera) {
        camera.findViewById(R.id.done_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The result is parcelled as a device would, so the Photo arrives as a serialized copy.
        return ((Photo) parcelled(shadowOf(camera).getResultIntent()).getSerializableExtra("RESULT_PHOTO")).getFile();
    }

    private void takePhoto(CreateSurveyActivity survey, int width, int height) {
        survey.findViewById(R.id.camera_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(survey).getNextStartedActivityForResult();
        CameraActivity camera = follow(CameraActivity.class, request);
        done(capture(camera, width, height));
        returnResult(request, camera);
    }

    private static void hear(String words) {
        Bundle results = new Bundle();
        // "other" is a second candidate that must never appear in the text.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words, "other")));
        recognizer().triggerOnResults(results);
    }

    private static ShadowSpeechRecognizer recognizer() {
        // The recognizer the voice screen created most recently.
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    /** Starts the activity another one asked for, its intent passed on as the platform does (parcelled). */
    private static <T extends Activity> T follow(Class<T> type, ShadowActivity.IntentForResult request) {
        // Idles 500 ms so the screen's posted start-up work has run.
        T activity = Robolectric.buildActivity(type, parcelled(request.intent)).setup().get();
        idleFor(500);
        return activity;
    }

    private void returnResult(ShadowActivity.IntentForResult request, Activity from) {
        Intent data = shadowOf(from).getResultIntent();
        host.pause();
        // A result with no data, such as a cancel, is delivered as null instead of parcelled.
        shadowOf(host.get()).receiveResult(request.intent, shadowOf(from).getResultCode(), data == null ? null : parcelled(data));
        host.resume();
        idleFor(500);
    }

    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel is rewound before reading; otherwise reading would start after the written
        // data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static androidx.fragment.app.Fragment fragment(CameraActivity camera) {
        // The camera screen shows its capture or photo step as the fragment in frame_layout.
        return camera.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private static ViewGroup thumbnails(Activity survey) {
        return survey.findViewById(R.id.photo_layout);
    }

    private static String thumbnail(Activity survey, int index) {
        // Child 0 of each thumbnail group is its ImageView.
        return shown((ImageView) ((ViewGroup) thumbnails(survey).getChildAt(index)).getChildAt(0));
    }

    /** The size of the bitmap Picasso puts in the view (its dispatcher batches on the paused clock). */
    private static String shown(ImageView view) {
        waitUntil("image", () -> {
            // Each check idles 250 ms so the loader's batched work can run.
            idleFor(250);
            return view.getDrawable() instanceof BitmapDrawable;
        });
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static String size(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the stored width and height, without decoding the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outWidth + "x" + options.outHeight;
    }
}
