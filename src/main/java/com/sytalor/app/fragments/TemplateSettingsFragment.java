/*
 * Edits three yes/no template options (company logo, header and footer), with one two-section
 * switch per option, loading them from PreferencesHelper and saving them back. When the view is
 * created, each switch gets the sections {yes, no}, and each stored flag selects section 0 when
 * true or 1 when false. The update button reads the selections back with the same mapping, saves
 * them and navigates back. The host activity must implement TemplateSettingsFragmentListener and
 * is told on each resume.
 */
package com.sytalor.app.fragments;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytalor.app.R;
import com.sytalor.app.helpers.PreferencesHelper;
import com.sytalor.app.views.SwitchBoxFullView;

public class TemplateSettingsFragment extends Fragment {

    private SwitchBoxFullView includeCompanyLogoSBV;
    private SwitchBoxFullView includeHeaderSBV;
    private SwitchBoxFullView includeFooterSBV;

    private TemplateSettingsFragmentListener fragmentListener;

    public TemplateSettingsFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            fragmentListener = (TemplateSettingsFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_template_settings, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        includeCompanyLogoSBV = (SwitchBoxFullView) v.findViewById(R.id.include_company_logo_sbfv);
        includeHeaderSBV = (SwitchBoxFullView) v.findViewById(R.id.include_header_sbfv);
        includeFooterSBV = (SwitchBoxFullView) v.findViewById(R.id.include_footer_sbfv);

        // The order matters: index 0 means yes and index 1 means no. Both the load below and the
        // save in the click handler rely on this.
        String[] values = new String[]{getString(R.string.yes), getString(R.string.no)};

        includeCompanyLogoSBV.setValues(values);
        includeHeaderSBV.setValues(values);
        includeFooterSBV.setValues(values);

        TemplateSettings templateSettings = PreferencesHelper.readTemplateSettings(getContext());

        // For example, a stored includeCompanyLogo of true selects section 0, shown as "yes", and
        // false selects section 1.
        includeCompanyLogoSBV.setSelectedSection(templateSettings.includeCompanyLogo ? 0 : 1);
        includeHeaderSBV.setSelectedSection(templateSettings.includeHeader ? 0 : 1);
        includeFooterSBV.setSelectedSection(templateSettings.includeFooter ? 0 : 1);

        TextView updateTemplateBtn = (TextView) v.findViewById(R.id.update_template_btn);
        updateTemplateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings are saved before navigating back, which pops and detaches this
                // fragment, so the saved values are the ones shown on screen.
                PreferencesHelper.saveTemplateSettings(getContext(), new TemplateSettings(
                        includeCompanyLogoSBV.getSelectedSection() == 0,
                        includeHeaderSBV.getSelectedSection() == 0,
                        includeFooterSBV.getSelectedSection() == 0
                ));
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This call has no null check, so it relies on onAttach having set the host before every
        // resume.
        fragmentListener.onTemplateSettingsFragmentResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    public interface TemplateSettingsFragmentListener {
        void onTemplateSettingsFragmentResume();
    }

    /**
     * Holds the three flags as one value for PreferencesHelper. The fields are package-visible, so
     * this fragment reads them directly, and the accessor methods expose them outside the package.
     */
    public static class TemplateSettings {
        boolean includeCompanyLogo;
        boolean includeHeader;
        boolean includeFooter;

        public TemplateSettings(boolean includeCompanyLogo, boolean includeHeader, boolean includeFooter) {
            this.includeCompanyLogo = includeCompanyLogo;
            this.includeHeader = includeHeader;
            this.includeFooter = includeFooter;
        }

        public boolean includeCompanyLogo() {
            return includeCompanyLogo;
        }

        public boolean includeHeader() {
            return includeHeader;
        }

        public boolean includeFooter() {
            return includeFooter;
        }
    }

}
