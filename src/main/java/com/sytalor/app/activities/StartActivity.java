/*
 * Entry screen that shows the intro, login and registration fragments in one frame and turns their
 * button callbacks into server requests. A login fills the shared Surveyor singleton with
 * credentials and token, then asks for the user profile, and only that second success moves on to
 * MainActivity. Any failure along the way shows a dialog and restores the button on the
 * authorization fragment. Saved credentials trigger the same login path from onCreate. InAppHelper
 * receives the lifecycle callbacks and gates both entry buttons behind a subscription check.
 */
package com.sytalor.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;

import com.sytalor.app.R;
import com.sytalor.app.fragments.AuthorizationFragment;
import com.sytalor.app.fragments.IntroMainFragment;
import com.sytalor.app.fragments.RemindPasswordFragment;
import com.sytalor.app.helpers.DialogHelper;
import com.sytalor.app.helpers.FragmentHelper;
import com.sytalor.app.helpers.InAppHelper;
import com.sytalor.app.helpers.InternetHelper;
import com.sytalor.app.helpers.PreferencesHelper;
import com.sytalor.app.helpers.TextHelper;
import com.sytalor.app.models.Surveyor;
import com.sytalor.app.retrofit.LoginResponse;
import com.sytalor.app.retrofit.RegistrationResponse;
import com.sytalor.app.retrofit.Retrofit;
import com.sytalor.app.retrofit.UserProfile;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class StartActivity extends AppCompatActivity implements IntroMainFragment.IntroMainFragmentListener,
        AuthorizationFragment.AuthorizationFragmentListener {

    /**
     * Shared singleton; the login and profile callbacks write the session into it.
     */
    private Surveyor surveyor;
    private InAppHelper inAppHelper;

    /**
     * Replaces the whole task with a fresh start screen. CLEAR_TASK together with NEW_TASK removes
     * every activity below it, so back from here cannot return to the signed-in screens. The
     * calling activity is then finished with the slide-down animation.
     */
    public static void start(Activity activity) {
        // Logout: the start screen must not log in again with the saved credentials.
        PreferencesHelper.setIsUserSaved(activity.getApplicationContext(), false);

        Intent intent = new Intent(activity, StartActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        activity.startActivity(intent);

        activity.overridePendingTransition(R.anim.activity_finish_enter_bottom, R.anim.activity_finish_exit_bottom);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame_layout);

        // The intro fragment is placed before auto-login runs. If that login fails, the
        // hideProgressSpinner calls find no AuthorizationFragment and do nothing.
        setFragment(IntroMainFragment.newInstance(), R.id.frame_layout);

        surveyor = Surveyor.getInstance();

        // Set up here because onDestroy, onActivityResult and the subscription checks in both
        // click handlers use this same instance.
        inAppHelper = new InAppHelper(this);
        inAppHelper.onCreate();

        // Log in automatically with the saved credentials
        boolean isUserSaved = PreferencesHelper.getIsUserSaved(getApplicationContext());
        if (isUserSaved) {
            Log.d("RetrofitTAG","setIsUserSaved STARTING ..." );
            String email = PreferencesHelper.getUserUser(getApplicationContext());
            String password = PreferencesHelper.getUserPass(getApplicationContext());
            userLogin(email, password);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inAppHelper.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        inAppHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Validates in order: email format, then connectivity, then the network call, and every early
     * exit shows its own dialog and resets the button to the login label. On success the spinner
     * is left running, because getUserProfile either leaves this screen or hides the spinner on
     * its own failure. Credentials are saved only after the server accepts them, which is what
     * makes the next onCreate log in automatically.
     */
    private void userLogin(final String email, final String password) {
        Log.d("RetrofitTAG", "login -> email:" + email);

        if (TextHelper.isValidEmail(email)) {
            if (InternetHelper.checkInternetConnection(getApplicationContext())) {

                Retrofit.login(this, email, password, new Callback<LoginResponse>() {
                    @Override
                    public void success(LoginResponse loginResponse, Response response) {
                        Log.d("RetrofitTAG", "Login success");

                        // Round-trips the response through Gson and JSONObject only to
                        // pretty-print it with a two-space indent for the log; a JSONException
                        // just skips the log line.
                        Gson gson = new Gson();
                        String stringGson = gson.toJson(loginResponse);
                        try {
                            JSONObject jsonObj = new JSONObject(stringGson);
                            Log.d("RetrofitTAG", "login -> loginResponse to json:" + jsonObj.toString(2));
                        } catch (JSONException ignored) {
                        }

                        surveyor.setEmail(email);
                        surveyor.setPassword(password);
                        surveyor.setToken(loginResponse.getAccessToken());
                        surveyor.setTokenExpiresIn(loginResponse.getExpiresIn());
                        surveyor.setTokenCreatedAt(loginResponse.getCreatedAt());

                        // The profile request is asynchronous, so the preference writes below run
                        // before its callback arrives.
                        getUserProfile(loginResponse.getAccessToken());

                        PreferencesHelper.setIsUserSaved(getApplicationContext(), true);
                        PreferencesHelper.setUserSave(getApplicationContext(), email, password);
                        Log.d("RetrofitTAG","setIsUserSaved" );
                        Log.d("RetrofitTAG", email);
                        Log.d("RetrofitTAG","setIsUserSaved" );
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("RetrofitTAG", "Login error: " + error.getMessage());

                        DialogHelper.showErrorDialog(StartActivity.this, getString(R.string.check_login_credentials));

                        hideProgressSpinner(getResources().getString(R.string.login));
                    }
                });

            } else {
                DialogHelper.showNoInternetDialog(this);

                hideProgressSpinner(getResources().getString(R.string.login));
            }
        } else {
            DialogHelper.showInvalidEmailDialog(this);

            hideProgressSpinner(getResources().getString(R.string.login));
        }
    }

    /**
     * Uses the same validation chain as userLogin plus a password rule: a length of 8 or more
     * passes, so a 7-character password gets the short-password dialog and no request is sent. On
     * success the spinner is reset to the create-account label and a confirmation dialog appears.
     * Its OK button runs onBackPressed, which returns to the intro unless the fragment still
     * reports isProcessing.
     */
    private void registerNewUser(final String name, final String email, final String password) {
        if (TextHelper.isValidEmail(email)) {
            if (password.length() >= 8) {
                if (InternetHelper.checkInternetConnection(getApplicationContext())) {

                    Retrofit.registerNewUser(getApplicationContext(), name, email, password, new Callback<RegistrationResponse>() {
                        @Override
                        public void success(RegistrationResponse registrationResponse, Response response) {
                            Log.d("LoginActivity", "Registration response success: " + registrationResponse.getSuccess());

                            hideProgressSpinner(getResources().getString(R.string.create_account));

                            DialogHelper.showDialog(StartActivity.this,
                                    ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_email_sent_large),
                                    getString(R.string.confirm_account), getString(R.string.registered), getString(R.string.okay), "",
                                    true, false, false, new DialogHelper.DialogListener() {
                                        @Override
                                        public void onPositiveButtonClick(String dialogText) {
                                            onBackPressed();
                                        }

                                        @Override
                                        public void onNegativeButtonClick() {

                                        }
                                    });
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.d("LoginActivity", "Registration error: " + error.getMessage());

                            // Stays empty when there is no response or body, as in a network
                            // failure; new JSONObject("") then throws and the raw Retrofit message
                            // is kept.
                            String responseBody = "";
                            if (error.getResponse() != null && error.getResponse().getBody() != null) {
                                responseBody = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                            }
                            Log.d("RetrofitTAG", "Registration error responseBody: " + responseBody);

                            String errorMessage = error.getMessage();
                            try {
                                // Expects a body such as {"message":["Email has already been
                                // taken"]}. The first array entry replaces the Retrofit message,
                                // and that exact English text is swapped for the localized
                                // email_already_registered string. Any other first entry is shown
                                // as the server sent it.
                                JSONObject jObject = new JSONObject(responseBody);

                                if (jObject.has("message")) {
                                    errorMessage = ((JSONArray) jObject.get("message")).get(0).toString();

                                    if ("Email has already been taken".equals(errorMessage)) {
                                        errorMessage = getString(R.string.email_already_registered);
                                    }
                                }
                            } catch (JSONException ignored) {
                            }

                            Log.d("RetrofitTAG", "Registration errorMessage: " + errorMessage);

                            DialogHelper.showErrorDialog(StartActivity.this, errorMessage);

                            hideProgressSpinner(getResources().getString(R.string.create_account));
                        }
                    });

                } else {
                    DialogHelper.showNoInternetDialog(this);

                    hideProgressSpinner(getResources().getString(R.string.create_account));
                }
            } else {
                DialogHelper.showInfoDialog(StartActivity.this, "Short password",
                        "Password is too short (minimum is 8 characters)", null);

                hideProgressSpinner(getResources().getString(R.string.create_account));
            }
        } else {
            DialogHelper.showInvalidEmailDialog(this);

            hideProgressSpinner(getResources().getString(R.string.create_account));
        }
    }

    /**
     * Copies name, ids and the company-view flag from the profile into the Surveyor, keeps the
     * existing company when the profile has none, and then opens MainActivity. On failure it shows
     * the Retrofit message and resets the button to the login label, while the token set by
     * userLogin stays in the Surveyor.
     */
    private void getUserProfile(final String accessToken) {
        Retrofit.getUserProfile(this, accessToken, new Callback<UserProfile>() {
            @Override
            public void success(UserProfile userProfile, Response response) {
                Gson gson = new Gson();
                String stringGson = gson.toJson(userProfile);
                try {
                    JSONObject jsonObj = new JSONObject(stringGson);
                    Log.d("RetrofitTAG", "getUserProfile -> userProfile to json:" + jsonObj.toString(2));
                } catch (JSONException ignored) {
                }

                surveyor.setName(userProfile.getName());
                surveyor.setUserId(userProfile.getId());
                surveyor.setUniqueId(userProfile.getUniqueId());
                surveyor.setAllowCompanyView(userProfile.getAllowCompanyView());

                if (userProfile.getCompany() != null) {
                    surveyor.setCompany(userProfile.getCompany());
                }

                MainActivity.start(StartActivity.this);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("LoginActivity", "getCompanyInfo error: " + error.getMessage());

                DialogHelper.showErrorDialog(StartActivity.this, error.getMessage());

                hideProgressSpinner(getResources().getString(R.string.login));
            }
        });
    }

    /**
     * Back behaviour depends on the fragment in the frame. On the intro it leaves the activity
     * with the slide-down animation. On the authorization form it goes back to the intro, but it
     * is ignored while a request is processing, so the pending callback can still find the
     * fragment to reset its spinner. The remind-password screen uses the default handling, and an
     * empty frame gets the intro.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);

        if (fragment != null) {
            if (fragment instanceof IntroMainFragment) {
                super.onBackPressed();

                overridePendingTransition(R.anim.activity_finish_enter_bottom, R.anim.activity_finish_exit_bottom);
            } else if (fragment instanceof AuthorizationFragment) {
                if (!((AuthorizationFragment) fragment).isProcessing()) {
                    setFragmentWithBackAnimation(IntroMainFragment.newInstance(), R.id.frame_layout);
                }
            } else if (fragment instanceof RemindPasswordFragment) {
                super.onBackPressed();
            }
        } else {
            setFragment(IntroMainFragment.newInstance(), R.id.frame_layout);
        }
    }

    public void setFragment(Fragment fragment, int layoutResID) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentHelper.setFragment(fragmentManager, fragment, layoutResID);
    }

    public void setFragmentWithBackAnimation(Fragment fragment, int layoutResID) {
        FragmentHelper.setFragmentWithBackAnimation(getSupportFragmentManager(), fragment, layoutResID, false);
    }

    public void setFragmentWithAnimation(Fragment fragment, int layoutResID) {
        FragmentHelper.setFragmentWithAnimation(getSupportFragmentManager(), fragment, layoutResID, false);
    }

    /**
     * Both spinner methods act only when the frame holds an AuthorizationFragment and otherwise do
     * nothing; the argument of hideProgressSpinner is the label the button gets back.
     */
    public void showProgressSpinner(final String processingText) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);

        if (fragment != null && fragment instanceof AuthorizationFragment) {
            ((AuthorizationFragment) fragment).showProgressSpinner(processingText);
        }
    }

    public void hideProgressSpinner(final String buttonText) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);

        if (fragment != null && fragment instanceof AuthorizationFragment) {
            ((AuthorizationFragment) fragment).hideProgressSpinner(buttonText);
        }
    }

    @Override
    public void onCreateAccountClick() {
        // Opens the form only when checkOrOfferSubscription returns true; otherwise the screen
        // stays on the intro.
        if (inAppHelper.checkOrOfferSubscription()) {
            setFragmentWithAnimation(AuthorizationFragment.newInstance(AuthorizationFragment.FRAGMENT_TYPE_CREATE_ACCOUNT),
                    R.id.frame_layout);
        }
    }

    @Override
    public void onLoginClick() {
        if (inAppHelper.checkOrOfferSubscription()) {
            setFragmentWithAnimation(AuthorizationFragment.newInstance(AuthorizationFragment.FRAGMENT_TYPE_LOGIN),
                    R.id.frame_layout);
        }
    }

    @Override
    public void onLoginButtonClick(String email, String password) {
        userLogin(email, password);
    }

    @Override
    public void onCreateAccountButtonClick(String name, String email, String password) {
        registerNewUser(name, email, password);
    }

    @Override
    public void onForgottenPasswordClick() {
        // Unlike the other transitions this goes through replaceWithBackAndAnimation, and
        // onBackPressed leaves RemindPasswordFragment to the default back handling.
        FragmentHelper.replaceWithBackAndAnimation(getSupportFragmentManager(), new RemindPasswordFragment(), R.id.frame_layout);
    }
}
