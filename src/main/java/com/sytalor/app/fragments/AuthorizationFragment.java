/*
 * Drives one screen that works either as a login form or as a create-account form, chosen by an
 * int argument, and forwards the entered details to the host activity. The action button reads the
 * fields, shows a spinner that hides the inputs, and calls the matching
 * AuthorizationFragmentListener method. The host has to call hideProgressSpinner when the request
 * finishes, because only that clears isProcessing and lets the buttons respond again. The
 * forgotten-password link keeps the typed email and password in fields so that onResume can put
 * them back into the form.
 */
package com.sytalor.app.fragments;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalor.app.R;
import com.sytalor.app.helpers.PreferencesHelper;
import com.sytalor.app.views.EditTextLogin;

/**
 * Fragment where the user can log in or create a new account.
 */
public class AuthorizationFragment extends Fragment {

    /**
     * Bundle key for the form mode.
     */
    private static final String FRAGMENT_TYPE_ARG = "FRAGMENT_TYPE_ARG";

    /**
     * Mode values for newInstance; any other value, including the default 0 when no arguments are
     * set, gives the login layout.
     */
    public static final int FRAGMENT_TYPE_CREATE_ACCOUNT = 101;
    public static final int FRAGMENT_TYPE_LOGIN = 102;
    private int fragmentType;

    private AuthorizationFragmentListener fragmentListener;
    private EditTextLogin nameAet;
    private EditTextLogin emailAet;
    private EditTextLogin pwAet;
    /**
     * Email and password as typed when the forgotten-password link was tapped, written back into
     * the fields by onResume. The main button uses locals of the same names and does not touch
     * these.
     */
    private String email;
    private String password;
    /**
     * True between showProgressSpinner and hideProgressSpinner; both click handlers do nothing
     * while it is set, which stops repeated submissions.
     */
    private boolean isProcessing;
    /**
     * Bound to the title_tv view and used to show the processing message, such as "Logging in...".
     */
    private TextView processingTv;
    private TextView descriptionLabelTv;
    private TextView forgottenPasswordTv;
    private TextView button;
    private LinearLayout spinnerLayout;
    private AnimationDrawable spinnerAnimation;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param fragmentType Can be AuthorizationFragment.FRAGMENT_TYPE_CREATE_ACCOUNT or
     *                     AuthorizationFragment.FRAGMENT_TYPE_LOGIN.
     * @return A new instance of fragment AuthorizationFragment.
     */
    public static AuthorizationFragment newInstance(int fragmentType) {
        AuthorizationFragment fragment = new AuthorizationFragment();
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_TYPE_ARG, fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    public AuthorizationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fragmentType = getArguments().getInt(FRAGMENT_TYPE_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_autorization, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        spinnerLayout = (LinearLayout) view.findViewById(R.id.spinner_layout);
        ImageView spinnerIv = (ImageView) view.findViewById(R.id.spinner_iv);
        // The spinner image's background must be an AnimationDrawable in the layout, or this cast
        // fails.
        spinnerAnimation = (AnimationDrawable) spinnerIv.getBackground();
        nameAet = (EditTextLogin) view.findViewById(R.id.name_aet);
        emailAet = (EditTextLogin) view.findViewById(R.id.email_aet);
        pwAet = (EditTextLogin) view.findViewById(R.id.pw_aet);
        descriptionLabelTv = (TextView) view.findViewById(R.id.description_label_tv);
        processingTv = (TextView) view.findViewById(R.id.title_tv);
        forgottenPasswordTv = (TextView) view.findViewById(R.id.forgotten_password_tv);
        button = (TextView) view.findViewById(R.id.button);

        // Create mode shows the description and the name field, hides the forgotten-password link
        // and uses the orange button. Login keeps the layout's default visibility and only sets
        // the button label.
        if (fragmentType == FRAGMENT_TYPE_CREATE_ACCOUNT) { // Create Account Layout
            descriptionLabelTv.setVisibility(View.VISIBLE);
            forgottenPasswordTv.setVisibility(View.GONE);
            nameAet.setVisibility(View.VISIBLE);
            button.setText(getResources().getString(R.string.create_account));
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_orange_to_orange_dark_selector));
        } else { // Login Layout
            button.setText(getResources().getString(R.string.login));
        }

        forgottenPasswordTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isProcessing) {
                    if (fragmentListener != null) {
                        // Remembers what was typed before the host moves away, so the fields can
                        // be refilled in onResume.
                        email = emailAet.getText().toString();
                        password = pwAet.getText().toString();
                        fragmentListener.onForgottenPasswordClick();
                    }
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!isProcessing) {
                    // These locals shadow the email and password fields, so the values submitted
                    // here are not kept for onResume.
                    String name = nameAet.getText().toString();
                    String email = emailAet.getText().toString();
                    String password = pwAet.getText().toString();
                    boolean isUserSaved = PreferencesHelper.getIsUserSaved(getContext());
                    // When a user is saved, a login sends the stored credentials in place of what
                    // was typed; a new account always takes the form's name, email and password.
                    if (isUserSaved && fragmentType != FRAGMENT_TYPE_CREATE_ACCOUNT) {
                        Log.d("RetrofitTAG", "setIsUserSaved IsUserSaved! Fragment");
                        email = PreferencesHelper.getUserUser(getContext());
                        password = PreferencesHelper.getUserPass(getContext());
                    }
                    if (fragmentListener != null) {
                        if (fragmentType == FRAGMENT_TYPE_CREATE_ACCOUNT) {
                            // The spinner is shown before the listener runs, so isProcessing is
                            // already set even if the listener reacts synchronously.
                            showProgressSpinner("Creating Account...");
                            fragmentListener.onCreateAccountButtonClick(name, email, password);
                        } else {
                            showProgressSpinner("Logging in...");
                            fragmentListener.onLoginButtonClick(email, password);
                        }
                    }
                }
            }
        });

        // Clears the flag whenever the view is rebuilt, so a request still marked as processing
        // when the old view was torn down does not block the new view's buttons.
        isProcessing = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only non-empty values are written back, so the fields are left alone until the
        // forgotten-password link has been used.
        if (!TextUtils.isEmpty(email)) {
            emailAet.setText(email);
        }
        if (!TextUtils.isEmpty(password)) {
            pwAet.setText(password);
        }
    }

    /////////////////////////////////
    // Fragment callbacks
    /////////////////////////////////
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener is taken from the hosting activity; a host without the interface fails
            // here with a ClassCastException naming it.
            fragmentListener = (AuthorizationFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement AuthorizationFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    /**
     * Marks the fragment busy, shows the given message and hides every input, including the
     * mode-specific ones, then blanks the button text while the spinner animates. The views are
     * bound in onViewCreated, so this must only be called after the view exists.
     */
    public void showProgressSpinner(String processingText) {
        isProcessing = true;
        processingTv.setText(processingText);
        processingTv.setVisibility(View.VISIBLE);
        if (fragmentType == FRAGMENT_TYPE_CREATE_ACCOUNT) {
            descriptionLabelTv.setVisibility(View.GONE);
            nameAet.setVisibility(View.GONE);
        } else {
            forgottenPasswordTv.setVisibility(View.GONE);
        }
        emailAet.setVisibility(View.GONE);
        pwAet.setVisibility(View.GONE);
        button.setText("");
        spinnerLayout.setVisibility(View.VISIBLE);
        spinnerAnimation.start();
    }

    /**
     * Reverses showProgressSpinner and sets the button label to buttonText, which the caller must
     * supply because the spinner cleared it. In create mode the forgotten-password link stays
     * hidden, as onViewCreated set it.
     */
    public void hideProgressSpinner(String buttonText) {
        processingTv.setVisibility(View.GONE);
        if (fragmentType == FRAGMENT_TYPE_CREATE_ACCOUNT) {
            descriptionLabelTv.setVisibility(View.VISIBLE);
            nameAet.setVisibility(View.VISIBLE);
        } else {
            forgottenPasswordTv.setVisibility(View.VISIBLE);
        }
        emailAet.setVisibility(View.VISIBLE);
        pwAet.setVisibility(View.VISIBLE);
        spinnerLayout.setVisibility(View.GONE);
        spinnerAnimation.stop();
        button.setText(buttonText);
        // Clearing the flag last re-enables both click handlers.
        isProcessing = false;
    }

    /**
     * Lets the host check whether a request is still in progress.
     */
    public boolean isProcessing() {
        return isProcessing;
    }

    /////////////////////////////////
    // AuthorizationFragmentListener interface
    /////////////////////////////////
    public interface AuthorizationFragmentListener {
        /**
         * Receives the form values or, for a login with a saved user, the stored credentials.
         */
        void onLoginButtonClick(String email, String password);
        /**
         * Always receives the values typed into the form.
         */
        void onCreateAccountButtonClick(String name, String email, String password);
        /**
         * Called with no arguments; the fragment keeps its own copy of the typed email and
         * password.
         */
        void onForgottenPasswordClick();
    }

}
