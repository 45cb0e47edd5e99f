/*
 * Records up to two minutes of dictation with the platform SpeechRecognizer and returns the
 * gathered text to the calling activity. onCreate builds the recognizer intent, starts listening
 * and starts a 120-second countdown that drives a circular bar and an mm:ss label. Each result or
 * error destroys the recognizer and either creates a new one with the same intent or, once the
 * session is marked done by the button or the timer, returns the text. Top matches pile up in
 * result across these restarts. The music stream is muted while a new recognizer starts and
 * unmuted when it is ready or when the text is returned. Back returns RESULT_CANCELED.
 */
package com.sytalor.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Messenger;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalor.app.R;
import com.sytalor.app.views.CircleProgressBar;

import java.util.ArrayList;

public class VoiceRecognizerActivity extends BaseActivity implements RecognitionListener {
    public static String LOG_TAG = "VoiceRecognizerActivity";

    private int streamSystemVolume;
    private AudioManager audioManager;
    private SpeechRecognizer speechRecognizer;
    private AnimationDrawable spinnerAnimation;
    private LinearLayout spinnerLayout;
    private TextView button;
    private TextView titleTv;
    private TextView timeTv;
    private CircleProgressBar progressBar;
    /**
     * Ticks elapsed so far, read as a percentage of the session by both the bar and the time
     * label.
     */
    private int progress = 0;
    /**
     * Session length, used for the countdown, the recognizer's speech and silence extras, and the
     * time text.
     */
    private final int speechTimeInSeconds = 120;
    private Messenger voiceCommandServiceMessenger;

    /**
     * Each top match is appended after a space, so any non-empty result begins with a space.
     */
    private String result = "";
    private Intent recognizerIntent;
    /**
     * Set once by onVoiceRecognitionDone; after that, the next result or error returns the text
     * instead of listening again.
     */
    private boolean isSpeechRecognizingDone;
    private CountDownTimer countDownTimer;

    /**
     * The caller gets the text under SPEECH_RECOGNITION_RESULT_TEXT with RESULT_OK, or
     * RESULT_CANCELED after Back.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, VoiceRecognizerActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.activity_start_enter_bottom, R.anim.activity_start_exit_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech_recognizer);

        showInfoToolbar();

        button = (TextView) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping only marks the session done; the text is returned when the running
                // recognizer next reports a result or an error.
                onVoiceRecognitionDone();
            }
        });

        spinnerLayout = (LinearLayout) findViewById(R.id.spinner_layout);
        ImageView spinnerIv = (ImageView) findViewById(R.id.spinner_iv);
        spinnerAnimation = (AnimationDrawable) spinnerIv.getBackground();
        titleTv = (TextView) findViewById(R.id.title_tv);
        timeTv = (TextView) findViewById(R.id.time_tv);
        progressBar = (CircleProgressBar) findViewById(R.id.progress_bar);

        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en");
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getApplication().getPackageName());
        // Up to three matches are asked for, but onResults uses only the first.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        recognizerIntent.putExtra("android.speech.extra.DICTATION_MODE", true);

        // 120 * 1000 = 120000 ms for the minimum length and both silence lengths, asking the
        // recognizer not to stop on pauses shorter than the whole session.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, new Long(speechTimeInSeconds * 1000));
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, new Long(speechTimeInSeconds * 1000));
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, new Long(speechTimeInSeconds * 1000));

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        streamSystemVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);

        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(this);
        speechRecognizer.startListening(recognizerIntent);

        // Set here because the first tick has progress 0, giving a timeLeft of 120, which neither
        // branch of updateProgress writes.
        timeTv.setText("02:00");

        startCountDownTimer();

        isSpeechRecognizingDone = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving, by Back too, ends the countdown and the recognizer with the activity.
        countDownTimer.cancel();
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
    }

    private void startCountDownTimer() {
        progressBar.setProgress(progress);
        // The tick interval is 1200 ms, so over 120000 ms there are 100 ticks, the bar's scale.
        countDownTimer = new CountDownTimer(speechTimeInSeconds * 1000, 1200) {

            public void onTick(long millisUntilFinished) {
                updateProgress();
            }

            public void onFinish() {
                // The timer end marks the session done the same way the button does, and still
                // waits for the recognizer's next callback.
                progressBar.setProgress(0);
                onVoiceRecognitionDone();
            }
        }.start();
    }

    private void updateProgress() {
        // Once done, ticks keep coming but only show a zeroed bar and time and the recognizing
        // title.
        if (isSpeechRecognizingDone) {
            progressBar.setProgress(0);
            timeTv.setText("00:00");
            titleTv.setText("Recognizing...");
        } else {
            progressBar.setProgress(progress);
            // progress is in hundredths of the session; for example, progress 15 leaves 102
            // seconds, which is shown as "01:42".
            int timeLeft = (100 - progress) * speechTimeInSeconds / 100;
            if (timeLeft >= 60 && timeLeft < 120) {
                // Values 60 to 69 need a leading zero, for example 65 becomes "01:05".
                if (timeLeft < 70) {
                    timeTv.setText("01:0" + (timeLeft - 60));
                } else {
                    timeTv.setText("01:" + (timeLeft - 60));
                }
            } else if (timeLeft < 60) {
                if (timeLeft < 10) {
                    timeTv.setText("00:0" + timeLeft);
                } else {
                    timeTv.setText("00:" + (timeLeft));
                }
            }
            // progress counts ticks, one per percent of the session, for both the bar and the
            // time text.
            progress++;
        }
    }

    /**
     * The guard and the removed click listener keep repeated taps, or a tap followed by the timer
     * end, from running this twice.
     */
    public void onVoiceRecognitionDone() {
        if (!isSpeechRecognizingDone) {
            button.setOnClickListener(null);
            button.setText("");
            spinnerLayout.setVisibility(View.VISIBLE);
            spinnerAnimation.start();
            isSpeechRecognizingDone = true;
        }
    }

    /**
     * Unmutes first, because restartSpeechRecognizer muted the stream just before calling this.
     */
    public void returnRecognizedText() {
        setAudioStreamMute(false);
        Intent intent = new Intent();
        intent.putExtra(SPEECH_RECOGNITION_RESULT_TEXT, result);
        setResult(RESULT_OK, intent);
        finishWithAnimation();
    }

    // Recreates the recognizer to keep listening, or returns the collected text once done
    public void restartSpeechRecognizer() {
        // The stream stays muted until the new recognizer reports onReadyForSpeech.
        setAudioStreamMute(true);
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
            speechRecognizer.destroy();
            // Nulling it lets onDestroy skip a second destroy after the text has been returned.
            speechRecognizer = null;
        }

        if (isSpeechRecognizingDone) {
            returnRecognizedText();
        } else {
            // A new recognizer is needed for each stretch of speech, since each result or error
            // ends the previous one.
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            speechRecognizer.setRecognitionListener(this);
            speechRecognizer.startListening(recognizerIntent);
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        Log.d(LOG_TAG, "onReadyForSpeech");
        setAudioStreamMute(false);
    }

    @Override
    public void onBeginningOfSpeech() {
        Log.d(LOG_TAG, "onBeginingOfSpeech");
    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        Log.d(LOG_TAG, "onBufferReceived");
    }

    @Override
    public void onEndOfSpeech() {
        Log.d(LOG_TAG, "onEndOfSpeech");
    }

    @Override
    public void onError(int error) {
        Log.d(LOG_TAG, "onError -> error: " + error);
        // Every error code leads to the same restart, or to returning the text if the session is
        // done.
        restartSpeechRecognizer();
    }

    @Override
    public void onResults(Bundle results) {
        Log.d(LOG_TAG, "onResults");
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A missing or empty match list adds nothing, but listening still restarts.
        if (matches != null && matches.size() > 0) {
            result = result + " " + matches.get(0);
            Log.d(LOG_TAG, "onResults -------------------------> result: " + result);
        }
        restartSpeechRecognizer();
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        Log.d(LOG_TAG, "onPartialResults");
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        Log.d(LOG_TAG, "onEvent");
    }

    @Override
    public void onBackPressed() {
        // Any text already recognized is dropped; the caller gets only the cancel code.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void activityBackAnimation() {
        overridePendingTransition(R.anim.activity_finish_enter_bottom, R.anim.activity_finish_exit_bottom);
    }

    private void setAudioStreamMute(boolean state) {
        // Only the music stream is muted or unmuted here.
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, state);
    }
}
