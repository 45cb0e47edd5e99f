/*
 * Intro screen. A ViewPager holds a fixed number of IntroItemFragment pages, each built from its
 * position, and two buttons below send create-account and login taps to the host activity through
 * IntroMainFragmentListener. The listener is taken from the activity on attach and cleared on
 * detach, so taps after detach do nothing.
 */
package com.sytalor.app.fragments;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytalor.app.R;

/**
 * The intro: its pages in a ViewPager, with the Create account and Login buttons below.
 */
public class IntroMainFragment extends Fragment {

    /**
     * Pages receive positions 0 to 2 in IntroItemFragment.newInstance.
     */
    private static final int INTRO_PAGES_COUNT = 3;

    private IntroMainFragmentListener fragmentListener;

    public static IntroMainFragment newInstance() {
        return new IntroMainFragment();
    }

    public IntroMainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener; otherwise attaching fails at once,
            // with a message naming the activity.
            fragmentListener = (IntroMainFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement IntroMainFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // Uses the child fragment manager because the pages are nested inside this fragment;
        // FragmentStatePagerAdapter may destroy off-screen pages and keep only their saved state.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return IntroItemFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return INTRO_PAGES_COUNT;
            }
        });

        view.findViewById(R.id.create_account_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null after onDetach, so a late tap is ignored.
                if (fragmentListener != null) {
                    fragmentListener.onCreateAccountClick();
                }
            }
        });

        view.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentListener != null) {
                    fragmentListener.onLoginClick();
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so it is not used once detached.
        fragmentListener = null;
    }

    public interface IntroMainFragmentListener {
        void onCreateAccountClick();
        void onLoginClick();
    }
}
