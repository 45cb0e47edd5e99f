/*
 * Shows one selectable row per entry of the legal_exceptions_names resource array and lets the
 * user toggle rows on and off, with the title showing how many are selected. When the upload
 * button is tapped, it reports the ids of the checked rows to the host activity. The names array,
 * the ids array and checkList are all indexed by row position, and each row's listener captures
 * its own position to reach them. The host activity must implement
 * LegalExceptionsFragmentListener: onAttach casts it and onDetach clears it, so taps after
 * detachment do nothing.
 */
package com.sytalor.app.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalor.app.App;
import com.sytalor.app.R;
import com.sytalor.app.views.SurveyFieldView;

import java.util.ArrayList;
import java.util.List;

public class LegalExceptionsFragment extends Fragment{

    /**
     * One selection flag per row, at the same index as legalExceptionsNames and
     * legalExceptionsIds; the row tap handler writes it and the upload click reads it.
     */
    private boolean[] checkList;
    private LegalExceptionsFragmentListener fragmentListener;
    private TextView titleTv;
    private LinearLayout container;
    private String[] legalExceptionsNames;
    private String[] legalExceptionsIds;
    /**
     * Running number of true entries in checkList, adjusted by one on each tap rather than
     * recounted, and shown in titleTv.
     */
    private int count;

    public static LegalExceptionsFragment newInstance() {
        LegalExceptionsFragment fragment = new LegalExceptionsFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast uses the host activity, so a host that lacks the interface fails at attach
            // time with a message naming it.
            fragmentListener = (LegalExceptionsFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement LegalExceptionsFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_legal_exceptions, container, false);

        titleTv = (TextView) view.findViewById(R.id.title_tv);
        LinearLayout listContainer = (LinearLayout) view.findViewById(R.id.container);

        View submitBtn = view.findViewById(R.id.upload_btn);
        // Collects ids in row order, for example rows 0 and 2 checked gives [ids[0], ids[2]]; with
        // nothing checked, an empty list is still passed on.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragmentListener != null) {
                    List<String> selectedExceptions = new ArrayList<>();

                    for (int i = 0; i < checkList.length ; i++) {
                        if (checkList[i]) {
                            Log.d("SytaLorApp", "selectedException:  " + legalExceptionsIds[i]);
                            selectedExceptions.add(legalExceptionsIds[i]);
                        }
                    }

                    fragmentListener.onContinueButtonClick(selectedExceptions);
                }
            }
        });

        legalExceptionsNames = getResources().getStringArray(R.array.legal_exceptions_names);
        // Ids are read at the same index as names, so this array must have at least as many
        // entries as the names array; any extra ids are never read.
        legalExceptionsIds = getResources().getStringArray(R.array.legal_exceptions_ids);

        // Built fresh each time the view is created, so every row starts unselected whenever the
        // view is rebuilt, and the counter with them.
        checkList = new boolean[legalExceptionsNames.length];
        count = 0;

        // Each row gets its index, which is how a tap is mapped back to its flag in checkList.
        for (int i = 0; i < legalExceptionsNames.length; i++) {
            listContainer.addView(createLegalExceptionItem(i));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(fragmentListener != null) {
            fragmentListener.onLegalExceptionsFragmentResume();
        }
    }

    /**
     * Builds a row in the unselected style used by the false branch of updateSurveyFieldView:
     * full-width, left-aligned text, the right button shown without an icon, and a 10dp bottom
     * margin converted to pixels.
     */
    private SurveyFieldView createLegalExceptionItem(int position) {
        String text = legalExceptionsNames[position];
        int textColor = getResources().getColor(R.color.app_text_color_2);
        int textBackgroundColor = Color.TRANSPARENT;
        boolean showLeftBtn = false;
        boolean showRightBtn = true;
        Drawable textBackground = getResources().getDrawable(R.drawable.bg_grey_light_to_grey_selector);
        SurveyFieldView surveyFieldView = new SurveyFieldView(getActivity(), text, textColor, textBackgroundColor,
                textBackground, showLeftBtn, showRightBtn, null, null, null, null);
        surveyFieldView.setTextFullWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.bottomMargin = (int) App.convertDpToPixel(10, getContext());
        surveyFieldView.setLayoutParams(params);
        surveyFieldView.setTextLeftGravityWithPadding();

        surveyFieldView.setSurveyFieldViewListener(createSurveyFieldViewListener(position));
        return surveyFieldView;
    }

    private SurveyFieldView.SurveyFieldViewListener createSurveyFieldViewListener(final int position) {
        return new SurveyFieldView.SurveyFieldViewListener() {
            @Override
            public void onLeftButtonClick(SurveyFieldView view) {}

            @Override
            public void onRightButtonClick(SurveyFieldView view) {}

            @Override
            public void onTextClick(SurveyFieldView view) {
                // Toggles the flag, restyles the row, then moves count the same way, so count
                // keeps matching the number of true flags; tapping row 1 twice goes 0 to 1 to 0,
                // and the title reads "1 Selected" then "0 Selected".
                checkList[position] = !checkList[position];

                updateSurveyFieldView(view, checkList[position]);

                if(checkList[position]) {
                    count++;
                } else {
                    count--;
                }

                titleTv.setText(count + " Selected");
            }
        };
    }

    /**
     * A selected row gets white text, a yellow background and the check icon on its right button;
     * an unselected row gets the default text colour, a grey background and a null icon, which
     * leaves the button without an image.
     */
    public void updateSurveyFieldView(SurveyFieldView view, boolean isSelected) {
        int textColor;
        Drawable textBackground;
        Drawable rightBtnIcon;
        if(isSelected) {
            textColor = Color.WHITE;
            textBackground = getResources().getDrawable(R.drawable.bg_yellow_to_yellow_light_selector);
            rightBtnIcon = getResources().getDrawable(R.drawable.ic_okey_white);
        } else {
            textColor = getResources().getColor(R.color.app_text_color_2);
            textBackground = getResources().getDrawable(R.drawable.bg_grey_light_to_grey_selector);
            rightBtnIcon = null;
        }

        view.setTextColor(textColor);
        view.setTextBackground(textBackground);
        view.setRightButtonImageDrawable(rightBtnIcon);
    }

    /**
     * Implemented by the host activity, which is notified on every resume and receives the
     * selected ids.
     */
    public interface LegalExceptionsFragmentListener {
        void onLegalExceptionsFragmentResume();

        void onContinueButtonClick(List<String> selectedExceptions);
    }
}
