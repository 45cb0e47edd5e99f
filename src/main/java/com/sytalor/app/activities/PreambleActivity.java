/*
 * Runs a short flow in one frame: an info screen asking about a preamble, then one asking about
 * the weather, then PreambleFragment for the text itself. The weather answer becomes the flag
 * passed to PreambleFragment.newInstance. Dictation goes through VoiceRecognizerActivity, and its
 * text is appended to the open preamble form.
 */
package com.sytalor.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import androidx.fragment.app.Fragment;

import com.sytalor.app.App;
import com.sytalor.app.R;
import com.sytalor.app.fragments.InfoFragment;
import com.sytalor.app.fragments.PreambleFragment;
import com.sytalor.app.models.Preamble;

/**
 * Asks whether to start with a preamble and whether to add the weather, then takes the preamble.
 * Returns it in PREAMBLE_RESULT, or RESULT_CANCELED when the user declines.
 */
public class PreambleActivity extends BaseActivity implements
        InfoFragment.InfoFragmentListener,
        PreambleFragment.PreambleFragmentListener {

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PreambleActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_layout);

        showBackBtn();

        // First step; the later steps go on the back stack, so back walks to the previous
        // question.
        setFragment(InfoFragment.newInstance(InfoFragment.InfoFragmentType.PREAMBLE), R.id.frame_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SPEECH_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String text = data.getStringExtra(SPEECH_RECOGNITION_RESULT_TEXT);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
            // Dictated text is dropped when it is empty or when the preamble form is no longer the
            // current fragment.
            if (fragment instanceof PreambleFragment && !TextUtils.isEmpty(text)) {
                ((PreambleFragment) fragment).addRecognizedText(text);
            }
        }
    }

    @Override
    public void onInfoFragmentResume(InfoFragment.InfoFragmentType infoFragmentType) {
        showInfoToolbar();
    }

    @Override
    public void onPositiveButtonClick(InfoFragment.InfoFragmentType infoFragmentType) {
        if (infoFragmentType == InfoFragment.InfoFragmentType.PREAMBLE) {
            // Yes to a preamble moves on to the weather question.
            setFragmentWithAnimation(InfoFragment.newInstance(InfoFragment.InfoFragmentType.WEATHER), R.id.frame_layout, true);
        } else if (infoFragmentType == InfoFragment.InfoFragmentType.WEATHER) {
            // The flag records the weather answer: true on this yes branch, false on the negative
            // branch.
            setFragmentWithAnimation(PreambleFragment.newInstance(true), R.id.frame_layout, true);
        }
    }

    @Override
    public void onNegativeButtonClick(InfoFragment.InfoFragmentType infoFragmentType) {
        if (infoFragmentType == InfoFragment.InfoFragmentType.PREAMBLE) {
            // Declining the preamble ends the flow at once, whereas declining the weather still
            // opens the preamble form.
            setResult(RESULT_CANCELED);
            finishWithAnimation();
        } else if (infoFragmentType == InfoFragment.InfoFragmentType.WEATHER) {
            setFragmentWithAnimation(PreambleFragment.newInstance(false), R.id.frame_layout, true);
        }
    }

    @Override
    public void onPreambleFragmentResume() {
        showSurveyToolbar(getString(R.string.title_survey_preamble));
        hideMenuBtn();
    }

    @Override
    public void onPreambleMicrophoneClick() {
        VoiceRecognizerActivity.startForResult(this, SPEECH_RECOGNITION_REQUEST_CODE);
    }

    @Override
    public void onPreambleDoneClick(Preamble preamble) {
        // Hides the keyboard before finishing so it does not stay over the returning screen.
        App.hideKeyboard(this);
        Intent data = new Intent();
        // The caller reads the Preamble from this extra in its onActivityResult.
        data.putExtra(PREAMBLE_RESULT, preamble);
        setResult(RESULT_OK, data);
        finishWithAnimation();
    }
}
