/*
 * Shows one of several full-screen information pages, chosen by the InfoFragmentType passed in the
 * arguments, and reports button presses and resumes to the host activity with that type. PREAMBLE,
 * WEATHER and EXCEPTIONS share one layout with an icon, title, text and yes/no buttons. EMAIL_SENT
 * uses its own layout showing the surveyor's email address and a resend button. The resend button
 * calls Retrofit.sendSurveyToEmail and shows a spinner until the request finishes. The result is
 * then shown as a dialog on success or as a notification error on failure.
 */
package com.sytalor.app.fragments;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalor.app.R;
import com.sytalor.app.activities.BaseActivity;
import com.sytalor.app.helpers.DialogHelper;
import com.sytalor.app.models.Surveyor;
import com.sytalor.app.retrofit.Retrofit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InfoFragment extends Fragment {

    private InfoFragmentListener fragmentListener;
    /**
     * Public argument key for the survey id, read back only for the EMAIL_SENT layout.
     */
    public static final String SURVEY_ID = "SURVEY_ID";

    public enum InfoFragmentType {
        PREAMBLE,
        WEATHER,
        EXCEPTIONS,
        EMAIL_SENT,
    }

    // argument key for the fragment type
    private static final String TYPE_ARG = "TYPE_ARG";

    private InfoFragmentType fragmentType;
    private ImageView iconIv;
    private TextView titleTv;
    private TextView infoTv;
    private TextView info2Tv;
    private TextView resendBt;
    private LinearLayout spinnerLayout;
    /**
     * Frame animation taken from the spinner image's background; started and stopped together with
     * spinnerLayout's visibility.
     */
    private AnimationDrawable spinnerAnimation;

    /**
     * Stores the type in the arguments so the framework restores it when it recreates the
     * fragment.
     */
    public static InfoFragment newInstance(InfoFragmentType type) {
        InfoFragment fragment = new InfoFragment();
        Bundle arg = new Bundle();
        arg.putSerializable(TYPE_ARG, type);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Like newInstance, but also stores the survey id that the resend button sends.
     */
    public static InfoFragment newInstanceEmailSent(InfoFragmentType type, String surveyId) {
        InfoFragment fragment = new InfoFragment();
        Bundle arg = new Bundle();
        arg.putSerializable(TYPE_ARG, type);
        arg.putString(SURVEY_ID, surveyId);
        fragment.setArguments(arg);
        return fragment;
    }

    public InfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity is cast, not the context argument; a host without
            // InfoFragmentListener fails here with a ClassCastException.
            fragmentListener = (InfoFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement UploadFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fragmentType stays null without arguments. onCreateView switches on it, so the fragment
        // must be created through one of the factory methods.
        if (getArguments() != null) {
            fragmentType = (InfoFragmentType) getArguments().getSerializable(TYPE_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Only the fields of the inflated layout are assigned. The resend and spinner fields exist
        // only for EMAIL_SENT, and the icon, title and info fields only for the other types.
        if (fragmentType == InfoFragmentType.EMAIL_SENT) {
            view = inflater.inflate(R.layout.fragment_info_email_sent, container, false);

            info2Tv = (TextView) view.findViewById(R.id.info2_tv);
            info2Tv.setText(Surveyor.getInstance().getEmail());

            final String surveyId = getArguments().getString(SURVEY_ID);
            // The button label is saved before any click because showProgressSpinner blanks the
            // button text, and hideProgressSpinner needs this label to put it back.
            final String resendBtText = getString(R.string.resend_my_survey);
            resendBt = (TextView) view.findViewById(R.id.button_resend);

            spinnerLayout = (LinearLayout) view.findViewById(R.id.spinner_layout);
            ImageView spinnerIv = (ImageView) view.findViewById(R.id.spinner_iv);
            // The cast requires spinner_iv's background in the layout to be an animation drawable.
            spinnerAnimation = (AnimationDrawable) spinnerIv.getBackground();
            resendBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressSpinner();
                    // The callback can run after the fragment has been detached, when getActivity
                    // and getContext return null: the answer then has no screen to show on.
                    Retrofit.sendSurveyToEmail(getContext(), surveyId, Surveyor.getInstance().getToken(), new Callback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {
                            // Returns before touching resources or views, because getString needs
                            // an attached context and would throw once the fragment is detached.
                            if (!isAdded()) {
                                return;
                            }
                            hideProgressSpinner(resendBtText);
                            DialogHelper.showInfoDialog(getActivity(), getString(R.string.email_resent),
                                    getString(R.string.email_resent_message), ContextCompat.getDrawable(getContext(), R.drawable.ic_email_sent_large));
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (!isAdded()) {
                                return;
                            }
                            ((BaseActivity) getActivity()).setNotificationError("Fail of sending Survey: " + error.getMessage(), null);
                            hideProgressSpinner(resendBtText);
                        }
                    });
                }
            });

            view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragmentListener.onPositiveButtonClick(fragmentType);
                }
            });
        } else {
            view = inflater.inflate(R.layout.fragment_info, container, false);

            iconIv = (ImageView) view.findViewById(R.id.icon_iv);
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            infoTv = (TextView) view.findViewById(R.id.info_tv);

            final TextView yesBtn = (TextView) view.findViewById(R.id.yes_btn);
            final TextView noBtn = (TextView) view.findViewById(R.id.no_btn);

            // EMAIL_SENT never reaches this switch; any other unlisted type keeps the layout's
            // default icon and text.
            switch (fragmentType) {
                case PREAMBLE:
                    iconIv.setImageResource(R.drawable.info_preamble_edit);
                    titleTv.setText(getResources().getString(R.string.start_with_preamble));
                    infoTv.setText(getResources().getString(R.string.add_preamble_info));
                    break;
                case WEATHER:
                    iconIv.setImageResource(R.drawable.info_weather_large_white);
                    titleTv.setText(getResources().getString(R.string.add_weather_condition));
                    infoTv.setText(getResources().getString(R.string.add_weather_info));
                    break;
                case EXCEPTIONS:
                    iconIv.setImageResource(R.drawable.info_scales_large_white);
                    titleTv.setText(getResources().getString(R.string.add_legal_exceptions));
                    infoTv.setText(getResources().getString(R.string.add_exceptions_info));
                    break;
                default:
                    break;
            }

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragmentListener.onPositiveButtonClick(fragmentType);
                }
            });

            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragmentListener.onNegativeButtonClick(fragmentType);
                }
            });
        }
        return view;
    }

    /**
     * Usable only on the EMAIL_SENT layout, where resendBt, spinnerLayout and spinnerAnimation are
     * set. For the other types these fields stay null.
     */
    public void showProgressSpinner() {
        resendBt.setText("");
        spinnerLayout.setVisibility(View.VISIBLE);
        spinnerAnimation.start();
    }

    public void hideProgressSpinner(String buttonText) {
        spinnerLayout.setVisibility(View.GONE);
        spinnerAnimation.stop();
        resendBt.setText(buttonText);
    }

    @Override
    public void onResume() {
        // The host hears about the resume before super.onResume runs; the null check covers a
        // resume after detach.
        if (fragmentListener != null) {
            fragmentListener.onInfoFragmentResume(fragmentType);
        }
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    public interface InfoFragmentListener {
        void onPositiveButtonClick(InfoFragmentType infoFragmentType);
        void onNegativeButtonClick(InfoFragmentType infoFragmentType);
        void onInfoFragmentResume(InfoFragmentType infoFragmentType);
    }
}
