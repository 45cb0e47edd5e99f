/*
 * Shows one intro page by inflating a single layout and clearing its text view. The step number
 * passed to newInstance is kept in the fragment arguments under INDEX_ARG.
 */
package com.sytalor.app.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytalor.app.R;

public class IntroItemFragment extends Fragment {

    public static final String INDEX_ARG = "INDEX_ARG";

    /**
     * The step number goes into the arguments rather than a field, so it survives the framework
     * recreating the fragment.
     */
    public static IntroItemFragment newInstance(int introStepNumber) {
        IntroItemFragment fragment = new IntroItemFragment();
        Bundle args = new Bundle();
        args.putInt(INDEX_ARG, introStepNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public IntroItemFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is null for a fragment not built through newInstance, so this line needs
        // the factory method to have been used.
        int introStepNumber = getArguments().getInt(INDEX_ARG);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_intro_item, container, false);
        ((TextView)view.findViewById(R.id.text_tv)).setText(null);
        return view;
    }
}
