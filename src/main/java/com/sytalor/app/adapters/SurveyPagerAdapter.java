/*
 * Supplies the survey's swipe pages: four fixed category pages followed by one page per floor,
 * each a BuildingItemsFragment built for its component type and page index. Every fragment handed
 * out by instantiateItem is recorded by position in a SparseArray, so callers can reach a live
 * page through getRegisteredFragment. destroyItem does nothing, so entries in that map are never
 * cleared.
 */
package com.sytalor.app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.sytalor.app.fragments.BuildingItemsFragment;
import com.sytalor.app.models.BuildingComponentType;

public class SurveyPagerAdapter extends FragmentStatePagerAdapter {
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();
    /**
     * Fixed at construction: for example, 3 floors give 7 pages, with positions 0 to 3 for the
     * categories and 4 to 6 for the floors.
     */
    private int count;

    public SurveyPagerAdapter(FragmentManager fm, int countOfFloors) {
        super(fm);
        //  structures, services, exterior, environment
        count = countOfFloors + 4;
    }

    @Override
    public Fragment getItem(int i) {
        BuildingItemsFragment fragment;
        switch (i){
            case 0: fragment = BuildingItemsFragment.newInstance(BuildingComponentType.STRUCTURE, i); break;
            case 1: fragment = BuildingItemsFragment.newInstance(BuildingComponentType.SERVICES, i); break;
            case 2: fragment = BuildingItemsFragment.newInstance(BuildingComponentType.EXTERIOR, i); break;
            case 3: fragment = BuildingItemsFragment.newInstance(BuildingComponentType.ENVIRONMENT, i); break;
            // Floor pages receive their page index (4 and up) rather than a zero-based floor
            // number.
            default: fragment = BuildingItemsFragment.newInstance(BuildingComponentType.FLOOR, i);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Stores whatever super returns, which may be a fragment restored from saved state rather
        // than one just built by getItem.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    //  pages are kept alive, nothing is destroyed
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Returns null for a position that has not yet been instantiated.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
