package com.sytalor.app.helpers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sytalor.app.R;

/**
 * Replaces the fragment in a container. Every fragment is tagged with its simple class name, which
 * is what BaseActivity.isFragmentAttached compares against.
 */
public class FragmentHelper {

    public static void setFragment(FragmentManager fragmentManager, Fragment fragment, int layoutResID) {
        // Not added to the back stack, so back does not bring the replaced fragment back.
        fragmentManager.beginTransaction()
                .replace(layoutResID, fragment, fragment.getClass().getSimpleName())
                .commit();
    }

    /**
     * Slides the new fragment in from the right.
     */
    public static void setFragmentWithAnimation(FragmentManager fragmentManager, Fragment fragment, int layoutResID, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Enter and exit apply going forward. The last two play when back undoes the transaction.
        transaction.setCustomAnimations(R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side,
                R.anim.activity_finish_enter_right_side, R.anim.activity_finish_exit_right_side);
        replace(transaction, fragment, layoutResID, addToBackStack);
    }

    /**
     * Slides the new fragment in from the left, as when going back.
     */
    public static void setFragmentWithBackAnimation(FragmentManager fragmentManager, Fragment fragment, int layoutResID, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The same animations with their roles swapped, so going forward looks like going back.
        transaction.setCustomAnimations(R.anim.activity_finish_enter_right_side, R.anim.activity_finish_exit_right_side,
                R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
        replace(transaction, fragment, layoutResID, addToBackStack);
    }

    /**
     * Slides the new fragment in from the right and puts it on the back stack, so back returns to
     * the previous one.
     */
    public static void replaceWithBackAndAnimation(FragmentManager fragmentManager, Fragment fragment, int layoutResID) {
        setFragmentWithAnimation(fragmentManager, fragment, layoutResID, true);
    }

    private static void replace(FragmentTransaction transaction, Fragment fragment, int layoutResID, boolean addToBackStack) {
        // The tag is the simple class name, so two fragments of the same class share a tag.
        transaction.replace(layoutResID, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commit runs later, not at once, and it throws if called after the activity has saved its
        // state.
        transaction.commit();
    }
}
