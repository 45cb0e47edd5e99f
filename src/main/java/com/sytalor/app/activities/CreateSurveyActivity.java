/*
 * Runs the whole survey workflow in one screen. It loads or builds a Survey, collects the general
 * data, lets the user fill in building items page by page, then finalises the survey and uploads
 * it one item at a time. Two panels are used: the main frame holds SurveyGeneralFragment or
 * YourSurveyFragment, and a secondary frame slides in from the right for rooms, item reports,
 * finalisation, preamble, exceptions and upload. Every fragment reports back through the listener
 * interfaces implemented here, and each callback edits the one shared survey field. Results from
 * the camera, voice and preamble activities arrive through onActivityResult. The upload is a state
 * machine that advances once per press of a single button, and each press first passes a
 * subscription check.
 */
package com.sytalor.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.sytalor.app.App;
import com.sytalor.app.R;
import com.sytalor.app.dao.DAO;
import com.sytalor.app.fragments.AddRoomsFragment;
import com.sytalor.app.fragments.BuildingItemsFragment;
import com.sytalor.app.fragments.FinaliseSurveyFragment;
import com.sytalor.app.fragments.InfoFragment;
import com.sytalor.app.fragments.LegalExceptionsFragment;
import com.sytalor.app.fragments.PreambleFragment;
import com.sytalor.app.fragments.SurveyFragment;
import com.sytalor.app.fragments.SurveyGeneralFragment;
import com.sytalor.app.fragments.UploadFragment;
import com.sytalor.app.fragments.YourSurveyFragment;
import com.sytalor.app.helpers.AnimationHelper;
import com.sytalor.app.helpers.DialogHelper;
import com.sytalor.app.helpers.InAppHelper;
import com.sytalor.app.helpers.PreferencesHelper;
import com.sytalor.app.models.BuildingItem;
import com.sytalor.app.models.BuildingItemType;
import com.sytalor.app.models.Floor;
import com.sytalor.app.models.General;
import com.sytalor.app.models.Photo;
import com.sytalor.app.models.Preamble;
import com.sytalor.app.models.Survey;
import com.sytalor.app.models.Surveyor;
import com.sytalor.app.retrofit.Retrofit;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The listener methods act as one dispatcher for all the fragments. The surveyStage field tells
 * which flow a shared callback such as onSurveyFragmentDoneClick belongs to: editing items from
 * the building pages, or reviewing them from the finalise list.
 */
public class CreateSurveyActivity extends BaseActivity implements
        SurveyGeneralFragment.SurveyGeneralFragmentListener,
        YourSurveyFragment.YourSurveyFragmentListener,
        BuildingItemsFragment.BuildingItemsFragmentListener,
        AddRoomsFragment.AddRoomsFragmentListener,
        SurveyFragment.SurveyFragmentListener,
        FinaliseSurveyFragment.FinaliseSurveyFragmentListener,
        PreambleFragment.PreambleFragmentListener,
        InfoFragment.InfoFragmentListener,
        LegalExceptionsFragment.LegalExceptionsFragmentListener,
        UploadFragment.UploadFragmentListener {

    /**
     * Values for surveyStage. CREATE is set in onCreate and again when the finalise panel is
     * closed. FINALISE holds while FinaliseSurveyFragment, or a screen opened from it, is in the
     * secondary frame.
     */
    private final int CREATE_SURVEY_STAGE = 101;
    private final int FINALISE_SURVEY_STAGE = 102;

    private InAppHelper inAppHelper;
    private Survey survey;
    private FrameLayout mainFrameLayout;
    private FrameLayout frameLayout;
    /**
     * Full screen width in pixels, used to park the secondary frame just off the right edge until
     * it slides in.
     */
    private int displayWidth;
    /**
     * True while the main frame is the visible panel. callSuperOnBackPressed reads it to choose
     * between main-panel and secondary-panel back handling.
     */
    private boolean isMainFragmentOnTop;
    private int surveyStage;
    /**
     * True when Start Surveying is pressed before any floors exist. onYourSurveyFragmentResume
     * consumes it once to show the building type dialog.
     */
    private boolean isFirstInitialization;
    /**
     * Set by onActivityResult for the preamble request, whether the result was OK or cancelled,
     * and consumed in onResume.
     */
    private boolean needToSetYourSurveyFragment = false;
    /**
     * Decides whether leaving from the general form asks for confirmation. Only a successful save
     * clears it; opening an item or adding rooms sets it again.
     */
    private boolean needSaveSurveyData;
    /**
     * Stays DISABLE until UploadFragment is created, so onBackPressed works normally before the
     * upload screen is reached.
     */
    private UploadSurveyStage uploadSurveyStage = UploadSurveyStage.DISABLE;

    /**
     * Opens the activity with no extras, so onCreate builds a fresh Survey with the default item
     * groups.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CreateSurveyActivity.class);
        activity.startActivity(intent);
        // The transition override is called right after startActivity so that it applies to this
        // launch.
        activity.overridePendingTransition(R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
    }

    /**
     * Passes a whole serialized survey. onCreate checks this extra before the id extra, so it wins
     * if both are present.
     */
    public static void start(Activity activity, Survey survey) {
        Intent intent = new Intent(activity, CreateSurveyActivity.class);
        intent.putExtra("SURVEY_AGR", survey);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
    }

    /**
     * Passes only a database id. onCreate loads the survey and its full data through
     * DAO.findSurveyBySugarIdWithFullData.
     */
    public static void start(Activity activity, long id) {
        Intent intent = new Intent(activity, CreateSurveyActivity.class);
        intent.putExtra("SURVEY_SUGAR_ID_AGR", id);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_survey);
        showLabelTv();
        setLabelText(getString(R.string.new_survey));
        showSaveBtn();
        showMenuBtn();
        showMenuLayout();
        // Parks the menu 140 dp off the left edge by converting dp to pixels. For example, density
        // 3.0 gives -420 px.
        ViewHelper.setTranslationX(getMenuLayout(), -140 * App.getDensity(this));
        displayWidth = App.getDisplaySize(this).x;
        mainFrameLayout = (FrameLayout) findViewById(R.id.main_frame_layout);
        frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        // The secondary frame starts one screen width to the right. AnimationHelper later slides
        // both frames together, so only one panel is on screen at a time.
        ViewHelper.setTranslationX(frameLayout, displayWidth);

        // An intent with neither extra leaves survey null, and the block further down then creates
        // a new survey.
        if (getIntent() != null) {
            if (getIntent().hasExtra("SURVEY_AGR")) {
                survey = (Survey) getIntent().getSerializableExtra("SURVEY_AGR");
            } else if (getIntent().hasExtra("SURVEY_SUGAR_ID_AGR")) {
                long id = getIntent().getLongExtra("SURVEY_SUGAR_ID_AGR", 0);
                survey = DAO.findSurveyBySugarIdWithFullData(id);
            }
        }

        // The listener reads the survey field only when tapped, so it sees the survey assigned
        // later in onCreate. Nothing is saved until general data exists.
        setSaveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SugarAppTAG", "OnSaveBtnClick...");
                if (survey.getGeneral() != null) {
                    boolean isSaved = DAO.saveSurvey(survey);

                    // Rooms removed by long click are deleted from the database on each save. This
                    // runs whatever saveSurvey returned.
                    DAO.deleteBuildingItems(removeList);

                    if (isSaved) {
                        setNotificationSuccess("Survey successfully saved.", null, false);
                        needSaveSurveyData = false;
                    }

                    Log.d("SugarAppTAG", "OnSaveBtnClick -> survey id: " + survey.getId());
                }
            }
        });
        // A new survey starts with 21 fixed items: 4 structures, 7 services, 6 exteriors and 4
        // environments. Each item is tagged with its group's floor-number constant. Real floors
        // are only added later, in onStartSurveyingBtnClick.
        if (survey == null) {
            survey = new Survey();

            // initializing survey data
            survey.addStructure(new BuildingItem(BuildingItemType.WALLS, BuildingItem.STRUCTURE_FLOOR_NUMBER));
            survey.addStructure(new BuildingItem(BuildingItemType.CEILINGS, BuildingItem.STRUCTURE_FLOOR_NUMBER));
            survey.addStructure(new BuildingItem(BuildingItemType.WINDOWS_DOORS_JOINERY, BuildingItem.STRUCTURE_FLOOR_NUMBER));
            survey.addStructure(new BuildingItem(BuildingItemType.FIREPLACES_CHIMNEYS, BuildingItem.STRUCTURE_FLOOR_NUMBER));

            survey.addService(new BuildingItem(BuildingItemType.ELECTRICS, BuildingItem.SERVICE_FLOOR_NUMBER));
            survey.addService(new BuildingItem(BuildingItemType.GAS, BuildingItem.SERVICE_FLOOR_NUMBER));
            survey.addService(new BuildingItem(BuildingItemType.WATER, BuildingItem.SERVICE_FLOOR_NUMBER));
            survey.addService(new BuildingItem(BuildingItemType.HEATING, BuildingItem.SERVICE_FLOOR_NUMBER));
            survey.addService(new BuildingItem(BuildingItemType.DRAINS, BuildingItem.SERVICE_FLOOR_NUMBER));
            survey.addService(new BuildingItem(BuildingItemType.SECURITY_SAFETY, BuildingItem.SERVICE_FLOOR_NUMBER));
            survey.addService(new BuildingItem(BuildingItemType.COMMUNICATIONS, BuildingItem.SERVICE_FLOOR_NUMBER));

            survey.addExteriors(new BuildingItem(BuildingItemType.ROAD, BuildingItem.EXTERIOR_FLOOR_NUMBER));
            survey.addExteriors(new BuildingItem(BuildingItemType.GARDEN, BuildingItem.EXTERIOR_FLOOR_NUMBER));
            survey.addExteriors(new BuildingItem(BuildingItemType.GARAGE, BuildingItem.EXTERIOR_FLOOR_NUMBER));
            survey.addExteriors(new BuildingItem(BuildingItemType.RAINWATER_GOODS, BuildingItem.EXTERIOR_FLOOR_NUMBER));
            survey.addExteriors(new BuildingItem(BuildingItemType.ROOF, BuildingItem.EXTERIOR_FLOOR_NUMBER));
            survey.addExteriors(new BuildingItem(BuildingItemType.ROOF_SPACE, BuildingItem.EXTERIOR_FLOOR_NUMBER));

            survey.addEnvironment(new BuildingItem(BuildingItemType.VENTILATION_CONDENSATION, BuildingItem.ENVIRONMENT_FLOOR_NUMBER));
            survey.addEnvironment(new BuildingItem(BuildingItemType.DAMP_TESTING, BuildingItem.ENVIRONMENT_FLOOR_NUMBER));
            survey.addEnvironment(new BuildingItem(BuildingItemType.NOISE_DISTURBANCES, BuildingItem.ENVIRONMENT_FLOOR_NUMBER));
            survey.addEnvironment(new BuildingItem(BuildingItemType.HAZARDOUS_MATERIALS, BuildingItem.ENVIRONMENT_FLOOR_NUMBER));
        }

        // The general form is prefilled whenever the survey already carries general data, as a
        // loaded survey would.
        if (survey.getGeneral() == null) {
            setFragment(SurveyGeneralFragment.newInstance(), R.id.main_frame_layout);
        } else {
            setFragment(SurveyGeneralFragment.newInstance(survey.getGeneral()), R.id.main_frame_layout);
        }

        // Set to true even for a loaded survey, so leaving from the general form asks for
        // confirmation until the first successful save.
        needSaveSurveyData = true;
        isMainFragmentOnTop = true;
        surveyStage = CREATE_SURVEY_STAGE;
        inAppHelper = new InAppHelper(this);
        // subscribed only acts when the check was started by the upload button. A subscriber gets
        // one uploadSurvey step; anyone else is sent to subscribe. The flag is cleared straight
        // away, so a later subscribed call does not advance the upload until the button is pressed
        // again.
        inAppHelper.setListener(new InAppHelper.InAppListener() {
            @Override
            public void subscribed(boolean subscription) {
                if (uploadButtonClicked) {
                    if (subscription) {
                        uploadSurvey();
                    } else {
                        inAppHelper.subscribe();
                    }
                    uploadButtonClicked = false;
                }
            }
        });
        // InAppHelper follows the activity lifecycle: it is created here, destroyed in onDestroy,
        // and fed every activity result at the end of onActivityResult.
        inAppHelper.onCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inAppHelper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Log.d("SytaLorApp", "onActivityResult ->  RESULT_OK");
            // The fragment switch is deferred to onResume, because fragment transactions after
            // state loss are unsafe here.
            if (requestCode == PREAMBLE_REQUEST_CODE) {
                needToSetYourSurveyFragment = true;
                if (data != null) {
                    // The returned Preamble replaces the survey's preamble only when the result
                    // carries data. Otherwise onResume later installs an empty one.
                    Preamble preamble = (Preamble) data.getSerializableExtra(PREAMBLE_RESULT);
                    survey.setPreamble(preamble);
                }
            }

            // Recognized speech goes to whichever fragment is in the secondary frame:
            // setReportText for SurveyFragment, addRecognizedText for PreambleFragment. Empty text
            // is dropped, and any other fragment ignores the result.
            if (requestCode == SPEECH_RECOGNITION_REQUEST_CODE) {
                if (data != null) {
                    String text = data.getStringExtra(SPEECH_RECOGNITION_RESULT_TEXT);
                    Log.d("SytaLorApp", "onActivityResult ->  RESULT_OK text: " + text);

                    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
                    if (currentFragment != null && currentFragment instanceof SurveyFragment) {
                        if (!TextUtils.isEmpty(text)) {
                            ((SurveyFragment) currentFragment).setReportText(text);
                        }
                    } else if (currentFragment != null && currentFragment instanceof PreambleFragment) {
                        if (!TextUtils.isEmpty(text)) {
                            ((PreambleFragment) currentFragment).addRecognizedText(text);
                        }
                    }
                }
            }

            // A new photo is added and an updated one replaces the photo at the returned index. Both
            // apply only while a SurveyFragment is in the secondary panel.
            if (requestCode == NEW_PHOTO_REQUEST_CODE || requestCode == UPDATE_PHOTO_REQUEST_CODE) {
                if (data != null) {
                    // The index defaults to 0 when the extra is absent. Only the update branch
                    // below uses it.
                    int index = data.getIntExtra(CAMERA_RESULT_PHOTO_INDEX, 0);
                    Photo newPhoto = (Photo) data.getSerializableExtra(CAMERA_RESULT_PHOTO);
                    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
                    if (currentFragment != null && currentFragment instanceof SurveyFragment) {
                        // new photo
                        if (requestCode == NEW_PHOTO_REQUEST_CODE) {
                            ((SurveyFragment) currentFragment).addPhoto(newPhoto);
                        }

                        //  update photo
                        if (requestCode == UPDATE_PHOTO_REQUEST_CODE) {
                            ((SurveyFragment) currentFragment).updatePhoto(newPhoto, index);
                        }

                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            Log.d("SytaLorApp", "onActivityResult ->  RESULT_CANCELED");
            // Cancelling the preamble still moves on to YourSurveyFragment in onResume, just
            // without a new preamble.
            if (requestCode == PREAMBLE_REQUEST_CODE) {
                needToSetYourSurveyFragment = true;
            }
        }
        // Forwarded for every request code, including those handled above, so InAppHelper can
        // recognise its own billing results.
        inAppHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The switch happens only if the general form is still in the main frame, so a repeated
        // resume cannot replace YourSurveyFragment again.
        if (needToSetYourSurveyFragment) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_frame_layout);
            if (currentFragment != null && currentFragment instanceof SurveyGeneralFragment) {
                setFragment(YourSurveyFragment.newInstance(survey.getGeneral().getBuildingType(),
                        survey.getGeneral().getNumberOfFloors()), R.id.main_frame_layout);
            }

            needToSetYourSurveyFragment = false;

            // An empty Preamble makes onStartSurveyingBtnClick skip PreambleActivity next time and
            // go straight to YourSurveyFragment. The preamble is then edited from the finalise
            // list instead.
            if (survey.getPreamble() == null) {
                survey.setPreamble(new Preamble());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While items are being sent (PROCESS), back is ignored. In every other upload stage,
        // including PAUSE, normal back handling applies.
        if (uploadSurveyStage != UploadSurveyStage.PROCESS) {
            super.onBackPressed();
        }
    }

    @Override
    public void callSuperOnBackPressed() {
        // With the main panel showing, back from YourSurveyFragment returns to the general form
        // instead of leaving the activity; back from the general form asks before unsaved data
        // is lost.
        if (isMainFragmentOnTop) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_frame_layout);
            if (currentFragment != null && currentFragment instanceof YourSurveyFragment) {
                setFragmentWithBackAnimation(SurveyGeneralFragment.newInstance(survey.getGeneral()),
                        R.id.main_frame_layout, false);
                setLabelText(getString(R.string.new_survey));
            } else {
                showSaveSurveyAlert();
            }
        } else {
            // In the finalise stage, back from SurveyFragment, PreambleFragment or InfoFragment
            // returns to the finalise list. Any other fragment there, including
            // FinaliseSurveyFragment itself, LegalExceptionsFragment and UploadFragment, closes
            // the panel and resets the stage to create.
            if (surveyStage == FINALISE_SURVEY_STAGE) {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
                if (currentFragment != null &&
                        (currentFragment instanceof SurveyFragment ||
                                currentFragment instanceof PreambleFragment ||
                                currentFragment instanceof InfoFragment)) {
                    setFragmentWithBackAnimation(FinaliseSurveyFragment.newInstance(), R.id.frame_layout, false);
                } else {
                    surveyStage = CREATE_SURVEY_STAGE;
                    hideFrameLayoutWithAnimation();
                }
            } else {
                // Unlike Done, back here closes the panel without refreshing the
                // BuildingItemsFragment page.
                hideFrameLayoutWithAnimation();
            }
        }
    }

    /**
     * The positive answer calls the BaseActivity version directly through
     * CreateSurveyActivity.super. That skips the override in this class, which would otherwise
     * reach this dialog again. The negative answer keeps the user on the screen.
     */
    private void showSaveSurveyAlert() {
        if (needSaveSurveyData) {
            DialogHelper.showDialog(this, getResources().getDrawable(R.drawable.ic_area_large),
                    getResources().getString(R.string.exit_without_saving),
                    getResources().getString(R.string.exit_without_saving_info),
                    getResources().getString(R.string.yes),
                    getResources().getString(R.string.no),
                    false,
                    false,
                    true,
                    new DialogHelper.DialogListener() {
                        @Override
                        public void onPositiveButtonClick(String inputText) {
                            CreateSurveyActivity.super.callSuperOnBackPressed();
                        }

                        @Override
                        public void onNegativeButtonClick() {
                        }
                    });
        } else {
            super.callSuperOnBackPressed();
        }
    }

    /**
     * Slides both frames left over 400 ms so the secondary frame covers the screen. Back then
     * closes the panel instead of acting on the main fragment.
     */
    private void showFrameLayoutWithAnimation(String title) {
        AnimationHelper.slideViewsToLeftSide(mainFrameLayout, frameLayout, 400);
        isMainFragmentOnTop = false;
    }

    private void hideFrameLayoutWithAnimation() {
        AnimationHelper.slideViewsToRightSide(mainFrameLayout, frameLayout, 400);
        // Restores the full toolbar with the Your Survey title, because the secondary screens
        // replace the toolbar with their own.
        showSurveyToolbarFull(getString(R.string.title_your_survey));
        isMainFragmentOnTop = true;

        // remove the secondary fragment once the slide animation has finished
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
                if (currentFragment != null) {
                    Log.d("SytaLorApp", "remove fragment: " + currentFragment.getTag());
                    getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
                }
            }
        }, 400L);
    }

    /**
     * Gson serializes the survey, and org.json parses it again only so that toString(2) prints it
     * indented by two spaces. A parse failure is swallowed, so logging never breaks the flow.
     */
    private void printOutSurvey(Survey survey) {
        Gson gson = new Gson();
        String data = gson.toJson(survey);
        try {
            JSONObject jsonObject = new JSONObject(data);
            Log.d("SugarAppTAG", "printOutSurvey -> " + jsonObject.toString(2));
        } catch (JSONException e) {
        }
    }

    @Override
    public void onSurveyGeneralFragmentResume() {
    }

    @Override
    public void onStartSurveyingBtnClick(General general) {
        // Worked example: the first Start Surveying has no floors, so this is true. Returning to
        // the general form after floors exist gives false, and the dialog is not shown again.
        isFirstInitialization = survey.getFloors().size() == 0;

        // Both callbacks are empty, so navigation never waits for or depends on this notification.
        Retrofit.sendStartSurveyingNotification(getApplicationContext(), Surveyor.getInstance().getToken(),
                Surveyor.getInstance().getUserId(), general.getStreetAddress(), new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });

        hideNotificationWithAnimation();

        survey.setGeneral(general);

        // Floors are added or removed at the end to match the requested count. Going from 2 to 4
        // adds Floor(3) and Floor(4), each seeded with rooms for the building type. Going from 4
        // to 2 removes index 3, then index 2. Rooms on the kept floors are untouched.
        if (survey.getFloors().size() < general.getNumberOfFloors()) {
            for (int i = survey.getFloors().size(); i < general.getNumberOfFloors(); i++) {
                Floor floor = new Floor(i + 1);
                Floor.createRoomSet(floor, survey.getGeneral().getBuildingType());
                survey.addFloor(floor);
            }
        } else if (survey.getFloors().size() > general.getNumberOfFloors()) {
            for (int i = survey.getFloors().size(); i > general.getNumberOfFloors(); i--) {
                survey.removeFloor(i - 1);
            }
        }

        // A new survey first collects its preamble in a separate activity.
        // onActivityResult and onResume then move on to YourSurveyFragment.
        if (survey.getPreamble() == null) {
            PreambleActivity.startForResult(this, PREAMBLE_REQUEST_CODE);
        } else {
            setFragmentWithAnimation(YourSurveyFragment.newInstance(survey.getGeneral().getBuildingType(),
                    survey.getGeneral().getNumberOfFloors()), R.id.main_frame_layout, false);
        }
    }

    @Override
    public void onYourSurveyFragmentResume() {
        setLabelText(getString(R.string.title_your_survey));
        if (isFirstInitialization) {
            isFirstInitialization = false;
            DialogHelper.showDialog(this, getResources().getDrawable(R.drawable.ic_area_large),
                    survey.getGeneral().getBuildingType().toCustomString(),
                    getResources().getString(R.string.building_type_info),
                    getResources().getString(R.string.building_type_info_button),
                    "",
                    true,
                    false,
                    true,
                    null);
        }
    }

    /**
     * Looks up a page of YourSurveyFragment's pager: pages 0 to 3 are the item groups and page 4
     * onward are floors. Returns null when the main frame holds something else or no fragment is
     * registered at that index.
     */
    private BuildingItemsFragment getBuildingItemFragmentByIndex(int index) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_frame_layout);
        BuildingItemsFragment fragment = null;
        if (currentFragment != null && currentFragment instanceof YourSurveyFragment) {
            Fragment buildItemFragment = ((YourSurveyFragment) currentFragment).getAdapter().getRegisteredFragment(index);
            if (buildItemFragment != null && buildItemFragment instanceof BuildingItemsFragment) {
                fragment = (BuildingItemsFragment) buildItemFragment;
            }
        }

        return fragment;
    }

    @Override
    public void onFinaliseButtonClick() {
        // Entering the finalise stage changes how back and Done behave until the panel is closed.
        surveyStage = FINALISE_SURVEY_STAGE;

        setFragment(FinaliseSurveyFragment.newInstance(), R.id.frame_layout);
        showFrameLayoutWithAnimation(getString(R.string.finalise_survey));
        // The survey is saved only when setProgress reports true and the survey already has a
        // database id. An unsaved survey keeps its progress in memory only.
        if (survey.setProgress(Survey.PROGRESS_FINALISE)) {
            if (survey.getId() != null) {
                survey.save();
            }
        }

    }

    @Override
    public void onAddRoomsFragmentResume(String floorName) {
        showSurveyToolbar(floorName);
    }

    @Override
    public void onAddRoomsFragmentDoneClick(List<BuildingItem> roomsList, int floorNumber) {
        // An empty list only closes the panel. Otherwise the rooms join the floor at list index
        // floorNumber - 1; for example, floor 2 uses floors.get(1).
        if (roomsList.size() > 0) {
            needSaveSurveyData = true;
            Floor floor = survey.getFloors().get(floorNumber - 1);
            floor.addRooms(roomsList);

            // The floor pages follow the four group pages, so the page index is floorNumber + 3.
            // For example, floor 1 is page 4.
            int index = floorNumber + 3;
            BuildingItemsFragment fragment = getBuildingItemFragmentByIndex(index);
            if (fragment != null) {
                fragment.setData(roomsList);
            }
        }

        hideFrameLayoutWithAnimation();
    }

    @Override
    public void onAddRoomsClick(int floorNumber) {
        setFragment(AddRoomsFragment.newInstance(floorNumber), R.id.frame_layout);
        showFrameLayoutWithAnimation("Floor " + floorNumber);
        Log.d("SytaLorApp", "onAddRoomsClick -> floorNumber:" + floorNumber);
    }

    @Override
    public void onBuildingItemFragmentViewCreated(int index) {
        BuildingItemsFragment fragment = getBuildingItemFragmentByIndex(index);
        if (fragment != null) {
            // Pages 0 to 3 map to structures, services, exteriors and environments. Any higher
            // index is a floor at index - 4; for example, page 6 shows floors.get(2), which is
            // floor 3.
            switch (index) {
                case 0:
                    fragment.setData(survey.getStructures());
                    break;
                case 1:
                    fragment.setData(survey.getServices());
                    break;
                case 2:
                    fragment.setData(survey.getExteriors());
                    break;
                case 3:
                    fragment.setData(survey.getEnvironments());
                    break;
                default:
                    fragment.setData(survey.getFloors().get(index - 4).getBuildingItems());
                    break;
            }
        }
    }

    @Override
    public void onBuildingItemClick(BuildingItem item, int position) {
        // Opening any item counts as an unsaved change. The page position travels with the
        // fragment and comes back in onSurveyFragmentDoneClick.
        needSaveSurveyData = true;
        setFragment(SurveyFragment.newInstance(item, position), R.id.frame_layout);
        showFrameLayoutWithAnimation(item.getType().toString());
    }

    // list that will contains BuildingItems for removing from db
    private List<BuildingItem> removeList = new ArrayList<>();
    @Override
    public void onBuildingItemLongClick(BuildingItem item, int position) {
        // The position is the floor page index, so position - 4 selects the floor list entry. The
        // item leaves memory at once, but the database only loses it on the next save through
        // removeList.
        survey.getFloors().get(position - 4).getBuildingItems().remove(item);
        removeList.add(item);
    }

    @Override
    public void onSurveyFragmentResume(String title) {
        showSurveyToolbar(title);
    }

    @Override
    public void onSurveyFragmentCameraClick() {
        // The photo comes back in onActivityResult, which adds it to the SurveyFragment still in
        // the secondary frame.
        CameraActivity.startForResult(this);
    }

    @Override
    public void onSurveyFragmentMicrophoneClick() {
        VoiceRecognizerActivity.startForResult(this, SPEECH_RECOGNITION_REQUEST_CODE);
    }

    @Override
    public void onSurveyFragmentPhotoClick(Photo photo, int index) {
        // The photo's index is handed to CameraActivity, and onActivityResult reads it back to
        // replace the same entry through updatePhoto.
        CameraActivity.startForResult(this, photo, index);
    }

    @Override
    public void onSurveyFragmentDoneClick(BuildingItem item, int position) {
        App.hideKeyboard(this);
        // In the create stage, the page that opened the item is refreshed with the same index
        // mapping used when pages are created. Then the panel closes.
        if (surveyStage == CREATE_SURVEY_STAGE) {
            Log.d("SytaLorApp", "buildingItem.getHaveSurveys(): " + item.getHaveSurveys());

            BuildingItemsFragment fragment = getBuildingItemFragmentByIndex(position);
            if (fragment != null) {
                switch (position) {
                    case 0:
                        fragment.updateBuildingItems(survey.getStructures());
                        break;
                    case 1:
                        fragment.updateBuildingItems(survey.getServices());
                        break;
                    case 2:
                        fragment.updateBuildingItems(survey.getExteriors());
                        break;
                    case 3:
                        fragment.updateBuildingItems(survey.getEnvironments());
                        break;
                    default:
                        fragment.updateBuildingItems(survey.getFloors().get(position - 4).getBuildingItems());
                        break;
                }
            }

            hideFrameLayoutWithAnimation();

            // Progress only moves to data inputted when the item reports having surveys. As
            // elsewhere, it is persisted only for a survey with a database id.
            if (item.getHaveSurveys()) {
                if (survey.setProgress(Survey.PROGRESS_DATA_INPUTTED)) {
                    if (survey.getId() != null) {
                        survey.save();
                    }
                }
            }
        } else {
            // In the finalise stage the item was opened from the finalise list with position 0, so
            // the position is ignored and the list is shown again.
            setFragmentWithBackAnimation(FinaliseSurveyFragment.newInstance(), R.id.frame_layout, false);
        }
    }

    @Override
    public void onFinaliseSurveyFragmentViewCreated() {
        showSurveyToolbarFull(getString(R.string.finalise_survey));
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        if (currentFragment != null && currentFragment instanceof FinaliseSurveyFragment) {
            // A preamble counts only when its text is non-empty. The empty Preamble set in
            // onResume therefore shows as missing.
            boolean havePreamble = survey.getPreamble() != null && !TextUtils.isEmpty(survey.getPreamble().getPreamble());
            ((FinaliseSurveyFragment) currentFragment).setPreambleView(havePreamble);

            // The finalise list shows every floor's items first, followed by structures, services,
            // exteriors and environments.
            List<BuildingItem> buildingItems = new ArrayList<>();
            List<BuildingItem> baseItems = new ArrayList<>();
            List<Floor> floors = survey.getFloors();
            for (Floor floor : floors) {
                baseItems.addAll(floor.getBuildingItems());
            }

            buildingItems.addAll(baseItems);

            buildingItems.addAll(survey.getStructures());
            buildingItems.addAll(survey.getServices());
            buildingItems.addAll(survey.getExteriors());
            buildingItems.addAll(survey.getEnvironments());

            ((FinaliseSurveyFragment) currentFragment).setBuildingItemsViews(buildingItems);
        }
    }

    @Override
    public void onPreambleClick() {
        // After the first pass, the preamble is edited in a fragment inside the panel rather than
        // in PreambleActivity. The result returns through onPreambleDoneClick.
        setFragmentWithAnimation(PreambleFragment.newInstance(survey.getPreamble()), R.id.frame_layout, false);
    }

    @Override
    public void onBuildingItemClick(BuildingItem item) {
        // Position 0 is only a placeholder: in the finalise stage onSurveyFragmentDoneClick
        // returns to the list without using it.
        setFragmentWithAnimation(SurveyFragment.newInstance(item, 0), R.id.frame_layout, false);
        setLabelText(item.getType().toString());
    }

    @Override
    public void onContinueButtonClick() {
        // The whole survey is logged as indented JSON before moving on. No check on the data is
        // made here.
        Gson gson = new Gson();
        String data = gson.toJson(survey);
        try {
            JSONObject jsonObject = new JSONObject(data);
            Log.d("CreateSurvey", "onContinueButtonClick -> survey to json:" + jsonObject.toString(2));
        } catch (JSONException e) {
        }

        // The exceptions info screen leads either to LegalExceptionsFragment or straight to
        // UploadFragment, depending on the button pressed.
        setFragmentWithAnimation(InfoFragment.newInstance(InfoFragment.InfoFragmentType.EXCEPTIONS),
                R.id.frame_layout, false);
    }

    @Override
    public void onPreambleFragmentResume() {
        showSurveyToolbar(getString(R.string.title_survey_preamble));
    }

    @Override
    public void onPreambleMicrophoneClick() {
        VoiceRecognizerActivity.startForResult(this, SPEECH_RECOGNITION_REQUEST_CODE);
    }

    @Override
    public void onPreambleDoneClick(Preamble preamble) {
        App.hideKeyboard(this);
        // A null preamble leaves the stored one in place. The panel returns to the finalise list
        // either way.
        if (survey != null && preamble != null) {
            survey.setPreamble(preamble);
        }
        setFragmentWithBackAnimation(FinaliseSurveyFragment.newInstance(), R.id.frame_layout, false);
    }

    @Override
    public void onInfoFragmentResume(InfoFragment.InfoFragmentType fragmentType) {
        if (fragmentType == InfoFragment.InfoFragmentType.EXCEPTIONS) {
            showInfoToolbar();
        }
    }

    @Override
    public void onPositiveButtonClick(InfoFragment.InfoFragmentType fragmentType) {
        if (fragmentType == InfoFragment.InfoFragmentType.EXCEPTIONS) {
            setFragmentWithAnimation(LegalExceptionsFragment.newInstance(), R.id.frame_layout, true);
        }
    }

    @Override
    public void onNegativeButtonClick(InfoFragment.InfoFragmentType fragmentType) {
        if (fragmentType == InfoFragment.InfoFragmentType.EXCEPTIONS) {
            // Skipping exceptions leaves selectedExceptions as it was, which is the empty list
            // unless exceptions were chosen earlier.
            setFragmentWithAnimation(UploadFragment.newInstance(), R.id.frame_layout, true);
        }
    }

    @Override
    public void onLegalExceptionsFragmentResume() {
        showSurveyToolbar(getString(R.string.title_legal_exceptions));
    }

    /**
     * When this list is non-empty, the upload sends it right after the survey is created on the
     * server and before any item.
     */
    private List<String> selectedExceptions = new ArrayList<>();
    @Override
    public void onContinueButtonClick(List<String> selectedExceptions) {
        this.selectedExceptions = selectedExceptions;
        setFragmentWithAnimation(UploadFragment.newInstance(), R.id.frame_layout, true);
    }

    @Override
    public void onUploadFragmentCreate() {
        // The upload screen swaps the toolbar to the logo and hides the save and menu buttons.
        // Setting READY lets the first press start the upload.
        hideLabelTv();
        hideSaveBtn();
        hideMenuBtn();
        showLogoImg();
        setToolbarBackgroundColor(getResources().getColor(R.color.app_primary_color));

        uploadSurveyStage = UploadSurveyStage.READY_FOR_UPLOADING;
    }

    /**
     * Marks that a subscription check was started by the upload button rather than by InAppHelper
     * on its own.
     */
    private boolean uploadButtonClicked;

    @Override
    public void onUploadButtonClick() {
        // Only the subscription check happens here. The upload step itself runs from the
        // subscribed callback set up in onCreate.
        uploadButtonClicked = true;
        inAppHelper.checkSubscription();
    }

    /**
     * Number of items already taken for sending. It is incremented before each request and
     * decremented when a request fails.
     */
    private int nextIndex;
    /**
     * Total number of items in allBuildingItems, fixed when the upload starts.
     */
    private int buildingItemsCount;
    /**
     * Flat snapshot of all items, built by initializeSurveyUploading in sending order.
     */
    private List<BuildingItem> allBuildingItems;
    /**
     * Server-side id of the survey, taken from the initialisation response and passed to every
     * later request.
     */
    private String surveyId;

    /**
     * Each press drives one transition. READY starts the upload and moves to PROCESS. PROCESS
     * moves to PAUSE. PAUSE resumes and moves back to PROCESS. FINISHED closes the activity.
     */
    private void uploadSurvey() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);

        switch (uploadSurveyStage) {
            case READY_FOR_UPLOADING:
                if (currentFragment != null && currentFragment instanceof UploadFragment) {
                    ((UploadFragment) currentFragment).updateButton(true);
                    ((UploadFragment) currentFragment).showProgress();
                    ((UploadFragment) currentFragment).setProgress(0);
                }
                uploadSurveyStage = UploadSurveyStage.PROCESS;
                // The item-finished flag must be true so the first prepareUploadSurveyData call
                // after initialisation is not blocked.
                isUploadSurveyItemFinished = true;
                initializeSurveyUploading();
                break;
            case PROCESS:
                if (currentFragment != null && currentFragment instanceof UploadFragment) {
                    ((UploadFragment) currentFragment).updateButton(false);
                }
                // Pausing does not cancel a request already in flight. When it completes,
                // prepareUploadSurveyData sees PAUSE and sends nothing more.
                uploadSurveyStage = UploadSurveyStage.PAUSE;
                break;
            case PAUSE:
                if (currentFragment != null && currentFragment instanceof UploadFragment) {
                    ((UploadFragment) currentFragment).updateButton(true);
                }
                uploadSurveyStage = UploadSurveyStage.PROCESS;

                // Before any item is stored, resumes with the chosen legal exceptions, since their
                // request may have failed. Else resumes with the next unsent item; the last item
                // goes as STATUS_COMPLETED.
                if (nextIndex == 0 && selectedExceptions != null && selectedExceptions.size() > 0) {
                    setLegalExceptions(surveyId);
                } else {
                    // Worked example: with 21 items and nextIndex 20, 20 + 1 equals 21, so the
                    // last item (index 20) goes as completed. With nextIndex 5 the next item goes
                    // as started.
                    prepareUploadSurveyData(surveyId, nextIndex + 1 == buildingItemsCount
                            ? Survey.STATUS_COMPLETED : Survey.STATUS_STARTED);
                }
                break;
            case ERROR:
                if (currentFragment != null && currentFragment instanceof UploadFragment) {
                    ((UploadFragment) currentFragment).updateButton(true);
                }
                uploadSurveyStage = UploadSurveyStage.PROCESS;
                if (isInitializeSurveyUploadingDone) {
                    restoreUploadingSurveyData(surveyId, Survey.STATUS_STARTED);
                } else {
                    isUploadSurveyItemFinished = true;
                    initializeSurveyUploading();
                }
                break;
            case FINISHED:
                finishWithAnimation();
                break;
            default:
                break;
        }
    }

    private void setUploadingProgress() {
        // Integer percentage of items sent. For example, nextIndex 5 of 21 gives 500 / 21 = 23. It
        // is called once after initialisation with nextIndex 0, then after each successful item,
        // once nextIndex has already counted that item.
        int progress = nextIndex * 100 / buildingItemsCount;
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        if (currentFragment != null && currentFragment instanceof UploadFragment) {
            ((UploadFragment) currentFragment).setProgress(progress);
        }

        Log.d("RetrofitTAG", "setUploadingProgress -> uploaded item: " + nextIndex + ", progress: " +progress);
    }

    private void initializeSurveyUploading() {
        // The sending order is structures, services, environments, exteriors, then each floor's
        // items. This differs from the order of the finalise list.
        allBuildingItems = new ArrayList<>();
        allBuildingItems.addAll(survey.getStructures());
        allBuildingItems.addAll(survey.getServices());
        allBuildingItems.addAll(survey.getEnvironments());
        allBuildingItems.addAll(survey.getExteriors());

        for (Floor floor : survey.getFloors()) {
            allBuildingItems.addAll(floor.getBuildingItems());
        }

        // Resetting here means a restart from READY begins again at the first item.
        nextIndex = 0;
        buildingItemsCount = allBuildingItems.size();

        Retrofit.initializeSurvey(getApplicationContext(), Surveyor.getInstance().getToken(),
                Surveyor.getInstance().getUserId(), String.valueOf(Surveyor.getInstance().getCompany().getId()),
                survey.getGeneral(), survey.getPreamble(),
                PreferencesHelper.readTemplateSettings(getApplicationContext()), new Callback<Survey>() {
                    @Override
                    public void success(Survey survey, Response response) {

                        try {
                            Gson gson = new Gson();
                            String data = gson.toJson(survey);
                            JSONObject jsonObject = new JSONObject(data);
                            Log.d("RetrofitTAG", "initializeSurveyUploading success -> survey to json:" + jsonObject.toString(2));
                        } catch (JSONException e) {
                        }

                        Log.d("RetrofitTAG", "initializeSurveyUploading success -> survey.getId():" + survey.getId());

                        Log.d("RetrofitTAG", "initializeSurveyUploading -> buildingItemsCount:" + buildingItemsCount);

                        setUploadingProgress();

                        surveyId = String.valueOf(survey.getId());
                        // From now on, handleError pauses instead of returning to READY, so a
                        // retry does not create the survey on the server again.
                        isInitializeSurveyUploadingDone = true;

                        // Selected exceptions are sent before any item. Their success callback
                        // then starts the first item.
                        if (selectedExceptions != null && selectedExceptions.size() > 0) {
                           setLegalExceptions(surveyId);
                        } else {
                            prepareUploadSurveyData(surveyId, Survey.STATUS_STARTED);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        handleError(error, "initializeSurveyUploading");
                    }
                });
    }

    private void prepareUploadSurveyData(String surveyId, String status) {
        // Sends only while in PROCESS and only once the previous request has finished. A resume
        // pressed while an item is still in flight sends nothing, and that item's success callback
        // carries the chain on.
        if (uploadSurveyStage == UploadSurveyStage.PROCESS) {
            if (isUploadSurveyItemFinished) {
                List<BuildingItem> itemsList = new ArrayList<>();
                itemsList.add(allBuildingItems.get(nextIndex));

                // nextIndex is advanced before the request completes; a failure steps it back.
                nextIndex++;
                uploadSurveyData(surveyId, status, itemsList);
            }
        }
    }

    // re-sends the last item that was taken for uploading
    private void restoreUploadingSurveyData(String surveyId, String status) {
        if (uploadSurveyStage == UploadSurveyStage.PROCESS) {
            if (isUploadSurveyItemFinished) {
                List<BuildingItem> itemsList = new ArrayList<>();
                itemsList.add(allBuildingItems.get(nextIndex - 1));

                uploadSurveyData(surveyId, status, itemsList);
            }
        }
    }

    private void uploadSurveyData(final String surveyId, final String status, List<BuildingItem> buildingItems) {
        // Cleared for the whole request, so no second item can be sent until this callback runs.
        // Each request carries a one-item list.
        isUploadSurveyItemFinished = false;
        Retrofit.uploadSurveyData(getApplicationContext(), Surveyor.getInstance().getToken(),
                Surveyor.getInstance().getUserId(), String.valueOf(Surveyor.getInstance().getCompany().getId()),
                surveyId, status,
                buildingItems, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        setUploadingProgress();
                        isUploadSurveyItemFinished = true;
                        // Worked example with 3 items: the first item leaves nextIndex 1, 2 < 3
                        // sends the second as started; then 3 == 3 sends the third as completed;
                        // then nextIndex 3 fails both tests and finishUploading runs.
                        if (nextIndex + 1 < buildingItemsCount) {
                            prepareUploadSurveyData(surveyId, Survey.STATUS_STARTED);
                        } else if (nextIndex + 1 ==  buildingItemsCount) {
                            prepareUploadSurveyData(surveyId, Survey.STATUS_COMPLETED);
                        } else {
                            finishUploading();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The flag is reset first so the retry after resuming is not blocked by
                        // prepareUploadSurveyData.
                        isUploadSurveyItemFinished = true;
                        // The item was not stored: step back so that resuming sends it again.
                        nextIndex--;
                        handleError(error, "uploadedSurveyData");
                    }
                });
    }

    private boolean isInitializeSurveyUploadingDone;
    private boolean isUploadSurveyItemFinished;

    /**
     * Sends the chosen exceptions for the server survey. A failure goes to handleError, and a
     * later resume with nextIndex 0 sends them again.
     */
    private void setLegalExceptions(final String surveyId) {
        Retrofit.setLegalExceptions(getApplicationContext(), surveyId, Surveyor.getInstance().getToken(),
                selectedExceptions, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        try {
                            // The response body is cast to TypedByteArray and parsed as JSON only
                            // for logging. A parse failure is ignored, and the first item is still
                            // sent.
                            TypedByteArray byteArray = (TypedByteArray) response.getBody();
                            String jsonStr = new String(byteArray.getBytes());
                            JSONObject jsonObject = new JSONObject(jsonStr);

                            Log.d("RetrofitTAG", "finalizeUploadingSurvey success -> survey to json:" + jsonObject.toString(2));
                        } catch (JSONException e) {
                        }

                        prepareUploadSurveyData(surveyId, Survey.STATUS_STARTED);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        handleError(error, "setLegalExceptions");
                    }
                });
    }

    private void handleError(RetrofitError error, String from) {
        // Logs the source label, message, URL and Gson-serialized body, then shows the message as
        // an error notification.
        Log.d("RetrofitTAG", from + " error.getMessage -> " + error.getMessage());
        Log.d("RetrofitTAG", from + " error.getUrl -> " + error.getUrl());
        Gson gson = new Gson();
        String errorData = gson.toJson(error.getBody());
        Log.d("RetrofitTAG", from + " error body -> " + errorData);

        setNotificationError("Fail: " + error.getMessage(), null);

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // The button is switched back with updateButton(false), the same state a pause gives it.
        if (currentFragment != null && currentFragment instanceof UploadFragment) {
            ((UploadFragment) currentFragment).updateButton(false);
        }

        // After initialisation a failure pauses the upload, so the next press resumes from
        // nextIndex, which a failed item has stepped back to. Before initialisation it returns to
        // READY, which rebuilds the item list and creates the survey again.
        if (isInitializeSurveyUploadingDone) {
            uploadSurveyStage = UploadSurveyStage.PAUSE;
        } else {
            uploadSurveyStage = UploadSurveyStage.READY_FOR_UPLOADING;
        }
    }

    private void finishUploading() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // The local copy is deleted only when UploadFragment is still shown, setProgress reports
        // true and the survey has a database id.
        if (currentFragment != null && currentFragment instanceof UploadFragment) {
            ((UploadFragment) currentFragment).setUploadDone();
            if (survey.setProgress(Survey.PROGRESS_UPLOADED)) {
                if (survey.getId() != null) {
                    DAO.deleteSurveyById(survey.getId());
                }
            }
        }

        Log.d("RetrofitTAG", "<<<<<<<<<<FINISH>>>>>>>>>>>");

        // FINISHED makes the next upload button press close the activity through uploadSurvey.
        uploadSurveyStage = UploadSurveyStage.FINISHED;

        // Flags the stored surveys list for a refresh, since this survey may have been removed
        // from the database.
        PreferencesHelper.setNeedUpdateSurveysList(getApplicationContext(), true);
    }

    /**
     * Upload lifecycle states. They start at DISABLE, become READY when UploadFragment is created,
     * alternate between PROCESS and PAUSE on button presses and errors, and end at FINISHED.
     */
    private enum UploadSurveyStage {
        DISABLE,
        READY_FOR_UPLOADING,
        PROCESS,
        PAUSE,
        ERROR,
        FINISHED
    }
}
