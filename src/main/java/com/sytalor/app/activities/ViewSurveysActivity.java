/*
 * Lists the user's surveys, stored ones first and then those fetched from the server, in one list
 * screen, and lets the user delete a survey or open an info screen for sending one by email.
 * onStart fills the shared surveys list, either on the first start or when a preference flag asks
 * for a reload, and updateSurveysList adds the server batch when the reply arrives. Whichever list
 * fragment is showing gets the whole list through onSurveysListFragmentResume. Deletion goes
 * through a confirmation dialog, then a server or local delete, then removeItemFromList, which
 * keeps surveys and the adapter in step by position. Back from the info screen, or its positive
 * button, puts a fresh list fragment in its place.
 */
package com.sytalor.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.sytalor.app.R;
import com.sytalor.app.dao.DAO;
import com.sytalor.app.fragments.InfoFragment;
import com.sytalor.app.fragments.SurveysListFragment;
import com.sytalor.app.helpers.DialogHelper;
import com.sytalor.app.helpers.PreferencesHelper;
import com.sytalor.app.models.Survey;
import com.sytalor.app.models.Surveyor;
import com.sytalor.app.retrofit.Retrofit;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ViewSurveysActivity extends BaseActivity implements
        SurveysListFragment.OnSurveysListFragmentListener,
        InfoFragment.InfoFragmentListener {

    /**
     * Positions reported by the list fragment are used as indexes into this list, so its order
     * must match what the adapter was given.
     */
    private List<Survey> surveys;
    /**
     * Street address of the survey last picked for the email screen, used as that screen's label;
     * it is not cleared on return.
     */
    private String emailedSurveyAddress;
    // true once the server's surveys are in the list, so a list shown again drops its wheel
    private boolean serverSurveysLoaded;

    /**
     * Opens this screen with a slide-in-from-the-right transition.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ViewSurveysActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(
                R.anim.activity_start_enter_right_side,
                R.anim.activity_start_exit_right_side);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_layout);

        showBackBtn();
        showLabelTv();

        Log.d("SytaLorApp", "ViewSurveysActivity.onCreate");
        // The list starts empty and is filled when the fragment reports its resume, from whatever
        // surveys holds by then.
        setFragment(SurveysListFragment.newInstance(), R.id.frame_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("SytaLorApp", "ViewSurveysActivity.onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("SytaLorApp", "ViewSurveysActivity.onStop");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("SytaLorApp", "ViewSurveysActivity.onStart");
        // surveys is null only on this instance's first start; later starts reload only when the
        // preference flag is set, and the flag is cleared first so it causes a single reload.
        if (surveys == null) {
            surveys = new ArrayList<>();
            updateSurveysList();
        } else {
            boolean needUpdateSurveysList = PreferencesHelper.getNeedUpdateSurveysList(getApplicationContext());
            if (needUpdateSurveysList) {
                PreferencesHelper.setNeedUpdateSurveysList(getApplicationContext(), false);
                // Cleared because updateSurveysList appends rather than replaces, so skipping this
                // would duplicate every survey.
                surveys.clear();
                updateSurveysList();
            }
        }
    }

    /**
     * Appends the local surveys at once and the server ones when the reply arrives; resetting
     * serverSurveysLoaded keeps the loading footer on any list shown in between.
     */
    private void updateSurveysList() {
        surveys.addAll(DAO.getSurveysWithGeneralData());
        serverSurveysLoaded = false;
        Retrofit.getSurveys(this, Surveyor.getInstance().getToken(), new Callback<List<Survey>>() {
            @Override
            public void success(List<Survey> surveyList, Response response) {
                Log.d("RetrofitTAG", "Get Survey success, surveyList.size: " + surveyList.size());
                for(Survey survey : surveyList) {
                    // server surveys keep their id as surveyId and have no local id
                    survey.setSurveyId(survey.getId().toString());
                    // With no local id, deleteSurveys still takes the server path, because it
                    // checks surveyId first.
                    survey.setId(null);
                    Log.d("RetrofitTAG", "Get Survey -> survey id:" + survey.getSurveyId()
                            + ", StreetAddress: " + survey.getGeneral().getStreetAddress());
                }
                Gson gson = new Gson();
                // An empty reply adds nothing but still counts as loaded, so the footer is
                // removed.
                if (surveyList.size() > 0) {
                    String surveyGson = gson.toJson(surveyList.get(0));
                    Log.d("RetrofitTAG", "Get Survey -> surveyGson 0: " + surveyGson);
                    surveys.addAll(surveyList);
                }
                serverSurveysLoaded = true;

                // If the email screen is showing when the reply comes, only surveys is updated,
                // and the list picks the batch up on its next resume.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
                if (fragment instanceof SurveysListFragment) {
                    ((SurveysListFragment) fragment).addDataToAdapter(surveyList);
                    ((SurveysListFragment) fragment).removeFooterView();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("RetrofitTAG", "Get Survey error.getMessage -> " + error.getMessage());
                // serverSurveysLoaded stays false here, so a list shown later keeps its footer.
                setNotificationError("Fail of loading Surveys: " + error.getMessage(), null);
            }
        });
    }

    /**
     * Runs each time a list fragment resumes: it hands over the whole list and drops the footer
     * only if the server batch already arrived.
     */
    @Override
    public void onSurveysListFragmentResume() {
        setLabelText(getString(R.string.view_surveys));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        if (fragment instanceof SurveysListFragment) {
            ((SurveysListFragment) fragment).addDataToAdapter(surveys);
            if (serverSurveysLoaded) {
                ((SurveysListFragment) fragment).removeFooterView();
            }
        }
    }

    @Override
    public void onSendSurveyToEmailClick(String streetAddress, String surveyId, int position) {
        setFragmentWithAnimation(
                InfoFragment.newInstanceEmailSent(InfoFragment.InfoFragmentType.EMAIL_SENT, surveyId),
                R.id.frame_layout, false);
        // The address is looked up by position in surveys and shown as the label in
        // onInfoFragmentResume.
        emailedSurveyAddress = surveys.get(position).getGeneral().getStreetAddress();
    }

    @Override
    public void onDeleteSurveyClick(final Long id, final String surveyId, final int position) {
        // Nothing is deleted until Yes is pressed; No does nothing.
        DialogHelper.showDialog(this,
                getResources().getDrawable(R.drawable.ic_trash_large_dark_grey),
                getResources().getString(R.string.delete_this_survey),
                getResources().getString(R.string.delete_this_survey_info),
                getResources().getString(R.string.yes),
                getResources().getString(R.string.no),
                false, false, true, new DialogHelper.DialogListener() {
                    @Override
                    public void onPositiveButtonClick(String inputText) {
                        deleteSurveys(id, surveyId, position);
                    }

                    @Override
                    public void onNegativeButtonClick() {
                    }
                });
    }

    @Override
    public void onInfoFragmentResume(InfoFragment.InfoFragmentType fragmentType) {
        // A null or empty address gives an empty label.
        if (!TextUtils.isEmpty(emailedSurveyAddress)) {
            setLabelText(emailedSurveyAddress);
        } else {
            setLabelText("");
        }
    }

    @Override
    public void onPositiveButtonClick(InfoFragment.InfoFragmentType type) {
        // Same result as Back from the email screen: a new list fragment, refilled through
        // onSurveysListFragmentResume.
        setFragmentWithBackAnimation(SurveysListFragment.newInstance(), R.id.frame_layout, false);
    }

    @Override
    public void onNegativeButtonClick(InfoFragment.InfoFragmentType type) {
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only from the list; from any other screen it returns to the
        // list.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        if (fragment instanceof SurveysListFragment) {
            super.onBackPressed();
        } else {
            setFragmentWithBackAnimation(SurveysListFragment.newInstance(), R.id.frame_layout, false);
        }
    }

    /**
     * A non-empty surveyId means a server delete, which removes the row only on success; otherwise
     * a non-null id deletes the local copy at once. If both are missing, nothing happens. The
     * position is the one captured at tap time.
     */
    private void deleteSurveys(final Long id, final String surveyId, final int position) {
        if (!TextUtils.isEmpty(surveyId))
        {
            Retrofit.deleteSurveys(getApplicationContext(), surveyId,
                    Surveyor.getInstance().getToken(), new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    removeItemFromList(position);
                    setNotificationSuccess("Survey successfully removed.", null, false);
                }

                @Override
                public void failure(RetrofitError error) {
                    setNotificationError("Fail of removing Survey: " + error.getMessage(), null);
                }
            });
        } else if (id != null) {
            DAO.deleteSurveyById(id);
            removeItemFromList(position);
            setNotificationSuccess("Survey successfully removed.", null, false);
        }
    }

    private void removeItemFromList(int position) {
        // Removed from surveys itself, which later list screens and positions are built from,
        // even when the reply comes while another screen is showing.
        surveys.remove(position);
        // The whole list is passed again so the adapter matches the removal.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        if (fragment instanceof SurveysListFragment) {
            ((SurveysListFragment) fragment).addDataToAdapter(surveys);
        }
    }
}
