/*
 * Edits the surveyor's company. CompanyDetailsFragment reports each field change through listener
 * callbacks, which write into the working copy held here. A logo taken through CameraActivity is
 * kept as a file. The toolbar save button sends the copy and that file through
 * Retrofit.updateCompany. On success the server's reply becomes the surveyor's company; on failure
 * a notification offers a retry. Template settings replace the form in the same frame and hide the
 * save button while shown.
 */
package com.sytalor.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.sytalor.app.R;
import com.sytalor.app.fragments.CompanyDetailsFragment;
import com.sytalor.app.fragments.TemplateSettingsFragment;
import com.sytalor.app.models.Photo;
import com.sytalor.app.models.Surveyor;
import com.sytalor.app.retrofit.Company;
import com.sytalor.app.retrofit.Retrofit;
import com.google.gson.Gson;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Company form and template settings. The edits are kept here, on a copy of the surveyor's
 * company, and go to the surveyor only once the server has saved them.
 */
public class CompanyDetailsActivity extends BaseActivity implements
        CompanyDetailsFragment.ICompanyDetailsFragmentListener,
        TemplateSettingsFragment.TemplateSettingsFragmentListener {

    /**
     * Never null after onCreate: either a deep copy of the surveyor's company or a blank Company.
     */
    private Company company;
    /**
     * Logo taken from the camera on this screen; null until one is taken, and passed with every
     * save.
     */
    private File logoFile;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CompanyDetailsActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_layout);

        showBackBtn();
        showLabelTv();

        Company surveyorCompany = Surveyor.getInstance().getCompany();
        if (surveyorCompany != null) {
            Gson gson = new Gson();
            // Round-tripping through JSON builds a separate object, so the field setters below
            // never touch the instance Surveyor holds.
            company = gson.fromJson(gson.toJson(surveyorCompany), Company.class);
        } else {
            company = new Company();
        }

        setSaveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCompany();
            }
        });

        setFragment(CompanyDetailsFragment.newInstance(), R.id.frame_layout);
    }

    private void updateCompany() {
        Retrofit.updateCompany(getApplicationContext(), Surveyor.getInstance().getToken(), company, logoFile,
                new Callback<Company>() {
                    @Override
                    public void success(Company savedCompany, Response response) {
                        Log.d("RetrofitTAG", "updateCompany success");

                        // Stores the company the server returned rather than the local copy, so
                        // any values the server set are what the surveyor keeps.
                        Surveyor.getInstance().setCompany(savedCompany);

                        setNotificationSuccess("Information successfully synced to server.", null, true);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("RetrofitTAG", "updateCompany error: " + error.getMessage());

                        setNotificationError("Fail: " + error.getMessage(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The retry resends the current copy and logo, including edits
                                // made after the failure.
                                updateCompany();
                            }
                        });
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data is checked as well, since a cancelled or empty result can arrive without an intent.
        if (requestCode == NEW_PHOTO_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            Photo photo = (Photo) data.getSerializableExtra(CAMERA_RESULT_PHOTO);
            if (photo != null && photo.getFile() != null) {
                logoFile = photo.getFile();

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
                // If template settings are showing or the form has no view yet, nothing is drawn
                // here; the logo appears when onCompanyDetailsFragmentResume refills the form from
                // logoFile.
                if (fragment instanceof CompanyDetailsFragment && fragment.getView() != null) {
                    ((CompanyDetailsFragment) fragment).setCompanyLogo(logoFile);
                }
            }
        }
    }

    @Override
    public void onLogoClick() {
        CameraActivity.startForResult(this);
    }

    /**
     * The form is filled again each time it shows, since coming back from the template settings
     * recreates its views.
     */
    @Override
    public void onCompanyDetailsFragmentResume() {
        setLabelText(getString(R.string.company_details));
        showSaveBtn();

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        if (fragment instanceof CompanyDetailsFragment) {
            ((CompanyDetailsFragment) fragment).setViewContent(logoFile, company);
        }
    }

    @Override
    public void onCompanyNameChanged(String text) {
        company.setCompanyName(text);
    }

    @Override
    public void onCompanyAddressChanged(String text) {
        company.setStreetAddress(text);
    }

    @Override
    public void onCompanyCountyChanged(String text) {
        company.setCounty(text);
    }

    @Override
    public void onCompanyPostcodeChanged(String text) {
        company.setPostcode(text);
    }

    @Override
    public void onTemplateSettingsBtnClick() {
        // Put on the back stack so back returns to the form, whose resume callback restores the
        // label and save button.
        setFragmentWithAnimation(new TemplateSettingsFragment(), R.id.frame_layout, true);
    }

    @Override
    public void onTemplateSettingsFragmentResume() {
        setLabelText(getString(R.string.template_settings));
        // Saving is offered only from the company form.
        hideSaveBtn();
    }
}
