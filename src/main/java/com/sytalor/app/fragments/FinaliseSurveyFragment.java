/*
 * Builds the survey-finalising screen: a preamble row, a dynamic list of building-item rows, and a
 * continue button, with every click passed to the host activity through
 * FinaliseSurveyFragmentListener. The rows are not filled on their own. Once its views exist, the
 * fragment calls onFinaliseSurveyFragmentViewCreated, and the host then fills them through
 * setPreambleView and setBuildingItemsViews. Each building row carries the BuildingItem it was
 * built from, so a click reports that item back to the host.
 */
package com.sytalor.app.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sytalor.app.App;
import com.sytalor.app.R;
import com.sytalor.app.models.BuildingItem;
import com.sytalor.app.views.SurveyFieldView;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FinaliseSurveyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FinaliseSurveyFragment extends Fragment {

    private SurveyFieldView preambleSfv;
    /**
     * Layout that building-item rows are appended to; set in onViewCreated.
     */
    private LinearLayout container;

    private FinaliseSurveyFragmentListener fragmentListener;

    public static FinaliseSurveyFragment newInstance() {
        FinaliseSurveyFragment fragment = new FinaliseSurveyFragment();
        return fragment;
    }

    public FinaliseSurveyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            fragmentListener = (FinaliseSurveyFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement FinaliseSurveyFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_finalise_survey, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        container = (LinearLayout) view.findViewById(R.id.container);
        preambleSfv = (SurveyFieldView) view.findViewById(R.id.preamble_sfv);
        preambleSfv.setTextFullWidth();
        // On the preamble row only text clicks matter; the two button callbacks are left empty.
        preambleSfv.setSurveyFieldViewListener(new SurveyFieldView.SurveyFieldViewListener() {
            @Override
            public void onLeftButtonClick(SurveyFieldView sfv) {
            }

            @Override
            public void onRightButtonClick(SurveyFieldView sfv) {
            }

            @Override
            public void onTextClick(SurveyFieldView sfv) {
                if (fragmentListener != null) {
                    fragmentListener.onPreambleClick();
                }
            }
        });

        View continueBtn = view.findViewById(R.id.continue_btn);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentListener != null) {
                    fragmentListener.onContinueButtonClick();
                }
            }
        });
        // The host is notified last, after container and preambleSfv are set, because the setters
        // it is expected to call use those fields.
        if (fragmentListener != null) {
            fragmentListener.onFinaliseSurveyFragmentViewCreated();
        }
    }

    /**
     * Switches the preamble row between two looks. When a preamble exists, the row has white text,
     * a blue selector background and a tick as its right button. Otherwise it has grey text
     * reading "No Preamble?" on a grey selector background.
     */
    public void setPreambleView(boolean isPreambleExists) {
        Spanned styledText;
        int textColor;
        Drawable backgroundDrawable;
        if (isPreambleExists) {
            styledText = Html.fromHtml(
                    "Preamble");
            textColor = Color.WHITE;
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_blue_to_blue_dark_selector);
            preambleSfv.setRightButtonBackground(getResources().getDrawable(R.drawable.ic_okey_white));
        } else {
            styledText = Html.fromHtml("No Preamble?");
            textColor = getResources().getColor(R.color.app_text_color_2);
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_grey_light_to_grey_selector);
        }
        preambleSfv.setStyledText(styledText);
        preambleSfv.setTextColor(textColor);
        preambleSfv.setTextBackground(backgroundDrawable);
    }

    /**
     * Appends one row per item without clearing the container, so a second call adds its rows
     * after the existing ones. An empty list adds nothing.
     */
    public void setBuildingItemsViews(List<BuildingItem> buildingItems) {
        for (BuildingItem buildingItem : buildingItems) {
            container.addView(createSurveyItem(buildingItem));
        }
    }

    private SurveyFieldView createSurveyItem(BuildingItem buildingItem) {
        String text;
        // A positive floor number is added to the label, e.g. floor 2 gives "<type> on Floor 2". A
        // floor of 0 or below shows the type alone.
        if (buildingItem.getFloorNumber() > 0) {
            text = buildingItem.getType().toString() + " on Floor " + buildingItem.getFloorNumber();
        } else {
            text = buildingItem.getType().toString();
        }
        int textColor;
        Drawable backgroundDrawable;
        Drawable rightDrawable = null;
        boolean leftActive = false;
        boolean rightActive = true;
        if (buildingItem.getHaveSurveys()) {
            textColor = Color.WHITE;
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_blue_to_blue_dark_selector);
            rightDrawable = getResources().getDrawable(R.drawable.ic_okey_white);
        } else {
            // An item without surveys keeps its floor suffix inside the question, e.g. "No report
            // for <type> on Floor 2?". It gets grey styling and no right drawable.
            text = "No report for " + text + "?";
            textColor = getResources().getColor(R.color.app_text_color_2);
            backgroundDrawable = getResources().getDrawable(R.drawable.bg_grey_light_to_grey_selector);
        }
        Spanned styledText = Html.fromHtml(text);
        SurveyFieldView surveyFieldView = new SurveyFieldView(getActivity(), styledText, textColor, Color.TRANSPARENT, backgroundDrawable,
                leftActive, rightActive, null, null, null, rightDrawable);

        // Rows built in code get full-width text and a 10 dp bottom margin, converted to pixels
        // for the current screen density by App.convertDpToPixel.
        surveyFieldView.setTextFullWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = (int) App.convertDpToPixel(10, getContext());
        surveyFieldView.setLayoutParams(params);
        surveyFieldView.setSurveyFieldViewListener(createSurveyFieldViewListener(buildingItem));

        return surveyFieldView;
    }

    /**
     * The item is captured in the listener so a text click reports exactly the item this row was
     * built from. Button clicks on these rows are ignored.
     */
    private SurveyFieldView.SurveyFieldViewListener createSurveyFieldViewListener(final BuildingItem buildingItem) {
        return new SurveyFieldView.SurveyFieldViewListener() {
            @Override
            public void onLeftButtonClick(SurveyFieldView sfv) {

            }

            @Override
            public void onRightButtonClick(SurveyFieldView sfv) {

            }

            @Override
            public void onTextClick(SurveyFieldView sfv) {
                if (fragmentListener != null) {
                    fragmentListener.onBuildingItemClick(buildingItem);
                }
            }
        };
    }

    public interface FinaliseSurveyFragmentListener {
        void onPreambleClick();
        void onContinueButtonClick();
        void onBuildingItemClick(BuildingItem buildingItem);
        void onFinaliseSurveyFragmentViewCreated();
    }
}
