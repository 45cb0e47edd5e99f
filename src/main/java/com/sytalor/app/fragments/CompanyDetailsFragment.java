/*
 * Shows an editable company form (logo, name, street address, county, postcode) and passes every
 * edit and click to the host activity through ICompanyDetailsFragmentListener. The host is taken
 * in onAttach and dropped in onDetach. Each text field reports its full current text as a String
 * on every change. The host fills the form with setViewContent or setCompanyLogo, which touch the
 * views and so work only after onViewCreated has run. Pressing Enter in any field clears its focus
 * and hides the keyboard.
 */
package com.sytalor.app.fragments;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.app.App;
import com.sytalor.app.R;
import com.sytalor.app.interfaces.TextWatcher;
import com.sytalor.app.retrofit.Company;
import com.sytalor.app.views.EditTextExtended;
import com.squareup.picasso.Picasso;

import java.io.File;

public class CompanyDetailsFragment extends Fragment {

    private ImageView companyLogoIv;
    private EditTextExtended companyNameEte;
    private EditTextExtended streetAddressEte;
    private EditTextExtended countyEte;
    private EditTextExtended postcodeEte;
    private View companyLogoSmallIv;
    
    /**
     * Host activity cast to the listener type; it stays null before onAttach and after onDetach,
     * which is why every view callback checks it.
     */
    private ICompanyDetailsFragmentListener fragmentListener;

    public static CompanyDetailsFragment newInstance() {
        CompanyDetailsFragment fragment = new CompanyDetailsFragment();
        return fragment;
    }

    public CompanyDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity, not the context argument, is cast. A host that does not implement
            // the listener fails at attach time with a ClassCastException rather than later on the
            // first callback.
            fragmentListener = (ICompanyDetailsFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_company_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        companyLogoIv = (ImageView) view.findViewById(R.id.company_logo_iv);
        companyNameEte = (EditTextExtended) view.findViewById(R.id.company_name_ete);
        streetAddressEte = (EditTextExtended) view.findViewById(R.id.street_address_ete);
        countyEte = (EditTextExtended) view.findViewById(R.id.county_ete);
        postcodeEte = (EditTextExtended) view.findViewById(R.id.postcode_ete);
        companyLogoSmallIv = view.findViewById(R.id.company_logo_small_iv);

        // Each field gets its own key listener bound to that field, so Enter clears focus only
        // from the field that received it.
        companyNameEte.setOnKeyListener(createOnKeyListener(companyNameEte));
        streetAddressEte.setOnKeyListener(createOnKeyListener(streetAddressEte));
        countyEte.setOnKeyListener(createOnKeyListener(countyEte));
        postcodeEte.setOnKeyListener(createOnKeyListener(postcodeEte));

        companyLogoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentListener != null) {
                    fragmentListener.onLogoClick();
                }
            }
        });

        // setText on a field also fires onTextChanged, so values loaded by setViewContent are
        // echoed back to the host as if they had been typed.
        companyNameEte.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (fragmentListener != null) {
                    fragmentListener.onCompanyNameChanged(s.toString());
                }
            }
        });

        streetAddressEte.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (fragmentListener != null) {
                    fragmentListener.onCompanyAddressChanged(s.toString());
                }
            }
        });

        countyEte.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (fragmentListener != null) {
                    fragmentListener.onCompanyCountyChanged(s.toString());
                }
            }
        });

        // setFilters replaces any filters set in the layout. The filters also apply to text set in
        // code, so a postcode loaded from the company is uppercased and a 10-character value is
        // cut to 9. The last filter comes from EditTextExtended.getAlphanumericFilter().
        postcodeEte.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(9), EditTextExtended.getAlphanumericFilter()});

        postcodeEte.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (fragmentListener != null) {
                    fragmentListener.onCompanyPostcodeChanged(s.toString());
                }
            }
        });

        TextView templateSettingsBtn = (TextView) view.findViewById(R.id.template_settings_btn);
        templateSettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragmentListener != null) {
                    fragmentListener.onTemplateSettingsBtnClick();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the host on every resume, including after returning from another screen, so the
        // host can push fresh content through setViewContent.
        fragmentListener.onCompanyDetailsFragmentResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks still queued after detach find null and do nothing.
        fragmentListener = null;
    }

    /**
     * A local logo file takes priority over the company's logo address. When both are absent or
     * empty, the logo view keeps whatever it already shows. Empty company fields are skipped, so
     * they never clear text already in a field. The company argument is read for every text field,
     * whichever logo branch runs.
     */
    public void setViewContent(File logoImageFile, Company company) {
        if (logoImageFile != null) {
            setCompanyLogo(logoImageFile);
        } else if (!TextUtils.isEmpty(company.getCompanyLogo())) {
            // The small logo indicator is made visible whenever some logo is being loaded, by
            // either this branch or setCompanyLogo.
            companyLogoSmallIv.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(company.getCompanyLogo()).fit().centerInside().into(companyLogoIv);
        }
        if (!TextUtils.isEmpty(company.getCompanyName())) {
            companyNameEte.setText(company.getCompanyName());
        }
        if (!TextUtils.isEmpty(company.getStreetAddress())) {
            streetAddressEte.setText(company.getStreetAddress());
        }
        if (!TextUtils.isEmpty(company.getCounty())) {
            countyEte.setText(company.getCounty());
        }
        if (!TextUtils.isEmpty(company.getPostcode())) {
            postcodeEte.setText(company.getPostcode());
        }
    }

    /**
     * Picasso's fit() waits until the image view has a measured size before decoding, then scales
     * the image to fit inside it with centerInside.
     */
    public void setCompanyLogo(File imageFile) {
        Picasso.with(getContext()).load(imageFile).fit().centerInside().into(companyLogoIv);
        companyLogoSmallIv.setVisibility(View.VISIBLE);
    }

    private View.OnKeyListener createOnKeyListener(final View view) {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is consumed; returning true there stops the field
                // from handling Enter itself. The matching key-up and all other keys return false
                // and pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    view.clearFocus();
                    App.hideKeyboard(getActivity());
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    public interface ICompanyDetailsFragmentListener {

        void onLogoClick();
        void onCompanyDetailsFragmentResume();
        void onCompanyNameChanged(String text);
        void onCompanyAddressChanged(String text);
        void onCompanyCountyChanged(String text);
        void onCompanyPostcodeChanged(String text);
        void onTemplateSettingsBtnClick();
    }
}
