/*
 * Edit screen for the signed-in surveyor's name, email and company-view setting, prefilled from
 * the shared Surveyor singleton. The Save button sends the three values through
 * Retrofit.updateUserProfile. The values are written back into the singleton only after the server
 * accepts them, and the result is reported through the base activity's notification bar.
 * InAppHelper is created at the end of onCreate and receives the destroy and activity-result
 * callbacks. Its listener hides the extend-subscription button while a subscription is active.
 */
package com.sytalor.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sytalor.app.R;
import com.sytalor.app.helpers.DialogHelper;
import com.sytalor.app.helpers.InAppHelper;
import com.sytalor.app.models.Surveyor;
import com.sytalor.app.retrofit.Retrofit;
import com.sytalor.app.retrofit.UserProfile;
import com.sytalor.app.views.EditTextExtended;
import com.sytalor.app.views.SwitchBoxFullView;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class SurveyorDetailsActivity extends BaseActivity {

    private EditTextExtended surveyorNameEte;
    private EditTextExtended surveyorEmailEte;
    private EditTextExtended uniqueIdentifierEte;
    private EditTextExtended subscriptionExpiryEte;
    private SwitchBoxFullView allowCompanySb;

    private InAppHelper inAppHelper;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SurveyorDetailsActivity.class);
        activity.startActivity(intent);

        activity.overridePendingTransition(R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_surveyor_details);

        showBackBtn();
        showSaveBtn();
        showLabelTv();
        setLabelText(getString(R.string.surveyor_details));

        surveyorNameEte = (EditTextExtended) findViewById(R.id.surveyor_name_ete);
        surveyorEmailEte = (EditTextExtended) findViewById(R.id.surveyor_email_ete);

        uniqueIdentifierEte = (EditTextExtended) findViewById(R.id.unique_identifier_ete);
        // The identifier is read-only and is shown only when company view is allowed; the switch
        // listener below toggles its visibility without saving anything.
        uniqueIdentifierEte.setVisibility(Surveyor.getInstance().getAllowCompanyView() ? View.VISIBLE : View.GONE);
        uniqueIdentifierEte.setText(Surveyor.getInstance().getUniqueId());
        uniqueIdentifierEte.disableEditing();

        subscriptionExpiryEte = (EditTextExtended) findViewById(R.id.subscription_expiry_ete);
        subscriptionExpiryEte.disableEditing();

        allowCompanySb = (SwitchBoxFullView) findViewById(R.id.allow_company_view_sbfv);

        // Position 0 ("Yes") means company view is allowed, matching the getSelectedSection() == 0
        // test in updateUserProfile.
        String[] sbSelections = {"Yes", "No"};
        allowCompanySb.setValues(sbSelections);
        allowCompanySb.setSelectedSection(Surveyor.getInstance().getAllowCompanyView() ? 0 : 1);
        allowCompanySb.setSwitchBoxFullViewListener(new SwitchBoxFullView.ISwitchBoxFullViewListener() {
            @Override
            public void onSelectionChanged(String text, int position) {
                if (position == 0) {
                    uniqueIdentifierEte.setVisibility(View.VISIBLE);
                } else {
                    uniqueIdentifierEte.setVisibility(View.GONE);
                }
            }
        });

        final TextView extendSubscriptionBtn = (TextView) findViewById(R.id.extend_subscription_btn);
        extendSubscriptionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inAppHelper.subscribe();
            }
        });

        TextView cancelSubscriptionBtn = (TextView) findViewById(R.id.cancel_subscription_btn);
        cancelSubscriptionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only informs the user; no subscription state is changed here.
                DialogHelper.showInfoDialog(SurveyorDetailsActivity.this, null,
                        getString(R.string.cancel_subscription_dialog_message), null);
            }
        });

        setSaveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateUserProfile();
            }
        });

        Surveyor surveyor = Surveyor.getInstance();
        if (!TextUtils.isEmpty(surveyor.getName())) {
            surveyorNameEte.setText(surveyor.getName());
        }

        if (!TextUtils.isEmpty(surveyor.getEmail())) {
            surveyorEmailEte.setText(surveyor.getEmail());
        }

        // Assigned after the click listeners are set up; the extend button reads this field only
        // when clicked, by which point onCreate has finished.
        inAppHelper = new InAppHelper(this);
        inAppHelper.setListener(new InAppHelper.InAppListener() {
            @Override
            public void subscribed(boolean isSubscribed) {
                if(isSubscribed) {
                    extendSubscriptionBtn.setVisibility(View.GONE);
                } else {
                    extendSubscriptionBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        inAppHelper.onCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inAppHelper.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads the three inputs and compares them with the singleton. If nothing changed, it shows
     * the success notice without a request, as when Save is pressed right after opening the
     * screen. Otherwise it sends the stored token with the new values.
     */
    private void updateUserProfile() {
        final String name = surveyorNameEte.getText();
        final String email = surveyorEmailEte.getText();
        final Boolean allowCompanyView = allowCompanySb.getSelectedSection() == 0;

        if (name.equals(Surveyor.getInstance().getName()) &&
                email.equals(Surveyor.getInstance().getEmail()) &&
                allowCompanyView == Surveyor.getInstance().getAllowCompanyView()) {

            // Same text as the synced path, so an unchanged save looks the same to the user as a
            // successful request.
            setNotificationSuccess("Information successfully synced to server.", null, true);
            return;
        }

        Retrofit.updateUserProfile(getApplicationContext(), Surveyor.getInstance().getToken(),
                name, email, allowCompanyView, new Callback<UserProfile>() {
                    @Override
                    public void success(UserProfile userProfile, Response response) {
                        Log.d("RetrofitTAG", "updateUserProfile success");

                        setNotificationSuccess("Information successfully synced to server.", null, true);

                        // Checked before the singleton is updated below, so this still compares
                        // against the old email. A changed email shows the confirm-email dialog
                        // and a name-only change does not; moving the setters above this check
                        // would suppress the dialog.
                        if (!email.equals(Surveyor.getInstance().getEmail())) {
                            DialogHelper.showInfoDialog(SurveyorDetailsActivity.this,
                                    "Email updated",
                                    "Check your email box and confirm new email",
                                    ContextCompat.getDrawable(getApplicationContext(),
                                            R.drawable.ic_email_sent_large));
                        }

                        Surveyor.getInstance().setName(name);
                        Surveyor.getInstance().setEmail(email);
                        Surveyor.getInstance().setAllowCompanyView(allowCompanyView);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("RetrofitTAG", "updateUserProfile error: " + error.getMessage());

                        // Stays empty when there is no response or body; parsing "" then throws
                        // and the Retrofit message is kept. A body such as {"error":"text"}
                        // replaces it with the server's text.
                        String responseBody = "";
                        if (error.getResponse() != null && error.getResponse().getBody() != null) {
                            responseBody = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                        }
                        Log.d("RetrofitTAG", "updateUserProfile error responseBody: " + responseBody);

                        String errorMessage = error.getMessage();
                        try {
                            JSONObject bodyJsonObject = new JSONObject(responseBody);

                            if (bodyJsonObject.has("error")) {
                                errorMessage = bodyJsonObject.getString("error");
                            }
                        } catch (JSONException ignored) {
                        }
                        Log.d("RetrofitTAG", "updateUserProfile errorMessage: " + errorMessage);

                        // The retry click runs updateUserProfile again, so it re-reads whatever
                        // the fields hold at that moment.
                        setNotificationError("Fail: " + errorMessage, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateUserProfile();
                            }
                        });
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        inAppHelper.onActivityResult(requestCode, resultCode, data);
    }

}
