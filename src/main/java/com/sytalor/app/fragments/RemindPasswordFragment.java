/*
 * Sends a password reset request for the email typed on screen and reports the outcome in a
 * dialog. A tap first validates the email, then checks the connection, and only then blanks the
 * button and starts the spinner before calling the server. Both callbacks return early when the
 * fragment is no longer attached. Otherwise they show a dialog and call stopActivityIndicator,
 * which puts back the button label saved when the view was created.
 */
package com.sytalor.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.app.R;
import com.sytalor.app.helpers.DialogHelper;
import com.sytalor.app.helpers.InternetHelper;
import com.sytalor.app.helpers.TextHelper;
import com.sytalor.app.retrofit.Retrofit;
import com.sytalor.app.views.EditTextLogin;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RemindPasswordFragment extends Fragment{

    private TextView remindButton;
    private EditTextLogin emailEt;
    /**
     * Saved when the view is created because the label is blanked while a request is running.
     */
    private String remindButtonText;
    private View spinnerLayout;
    private AnimationDrawable spinnerAnimation;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remind_password_layout, null);
        emailEt = (EditTextLogin) view.findViewById(R.id.email_aet);
        remindButton = (TextView) view.findViewById(R.id.remind_button);
        remindButtonText = remindButton.getText().toString();
        spinnerLayout = view.findViewById(R.id.spinner_layout);
        ImageView spinnerIv = (ImageView) view.findViewById(R.id.spinner_iv);
        // The cast requires spinner_iv's background to be an AnimationDrawable; any other drawable
        // throws ClassCastException here.
        spinnerAnimation = (AnimationDrawable) spinnerIv.getBackground();
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                forgotPassword(emailEt.getText().toString());
            }
        });

        return view;
    }

    private void forgotPassword(String email) {

        // Both are taken before the asynchronous call so the callbacks never call getActivity; the
        // application context is used for the request and the drawable lookup.
        final Context context = getActivity().getApplicationContext();
        final Activity activity = getActivity();

        // An invalid email stops here with a dialog, before any connection check or request.
        if (!TextHelper.isValidEmail(email)) {
            DialogHelper.showInvalidEmailDialog(activity);
            return;
        }

        if(InternetHelper.checkInternetConnection(context)) {

            // The blank button shows the spinner in place of the label until stopActivityIndicator
            // runs.
            remindButton.setText("");
            spinnerLayout.setVisibility(View.VISIBLE);
            spinnerAnimation.start();

            Retrofit.forgotPassword(context, email, new Callback<Response>() {
                @Override
                public void success(Response remindPasswordResponse, Response response) {
                    // getString needs the fragment to be attached; when the response comes back
                    // after the screen was left or recreated, there is no screen to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    String emailSent = getString(R.string.email_sent);
                    String checkEmailPassword = getString(R.string.check_email_password);


                    DialogHelper.showInfoDialog(activity, emailSent, checkEmailPassword, ContextCompat.getDrawable(context, R.drawable.ic_email_sent_large));
                    stopActivityIndicator();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d("RetrofitTAG", "forgotPassword -> error: " + error.getMessage());
                    // Same attach check as the success path, so a late error neither shows a
                    // dialog nor touches the views.
                    if (!isAdded()) {
                        return;
                    }
                    DialogHelper.showErrorDialog(activity, error.getMessage());
                    stopActivityIndicator();
                }
            });
        } else {
            // No connection: no request is sent and the spinner was never started, so there is
            // nothing to undo.
            DialogHelper.showNoInternetDialog(getActivity());
        }
    }

    /**
     * Undoes the loading state by hiding the spinner completely (GONE), stopping its animation and
     * restoring the saved label.
     */
    private void stopActivityIndicator() {
        spinnerLayout.setVisibility(View.GONE);
        spinnerAnimation.stop();
        remindButton.setText(remindButtonText);
    }
}
