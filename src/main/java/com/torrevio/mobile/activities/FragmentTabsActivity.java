/*
 * Hosts a swipeable set of tabs whose pages and titles come from two parallel arrays supplied by a
 * subclass: one of fragment classes and one of string resource ids. onCreate checks that the
 * arrays match in length, then builds a state pager adapter over them. The adapter creates each
 * page's fragment through its no-argument constructor and reads its title from the label at the
 * same index. The sliding tab strip is then bound to the pager.
 */
package com.torrevio.mobile.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.example.android.common.view.SlidingTabLayout;
import com.torrevio.mobile.CoreActivity;
import com.torrevio.mobile.R;

public abstract class FragmentTabsActivity extends CoreActivity {

    private ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tabs);

        viewPager = (ViewPager) findViewById(R.id.pager);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

        final int/*StringRes*/[] labels = getLabels();
        final Class<? extends Fragment>[] fragments = getFragments();

        // Index i of labels titles the fragment at index i of fragments, so unequal lengths would
        // make getItem or getPageTitle run past one array; failing here stops that early.
        if (labels.length != fragments.length) {
            throw new IllegalStateException("Labels and fragments array have different element count!");
        }

        FragmentStatePagerAdapter pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return labels.length;
            }

            @Override
            public Fragment getItem(int position) {
                try {
                    // Reflection needs a public no-argument constructor on each fragment class;
                    // any failure comes back as IllegalStateException naming the class.
                    return fragments[position].newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("Failed to instantinate fragment. Class: " + fragments[position]);
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(labels[position]);
            }
        };

        viewPager.setAdapter(pagerAdapter);

        // Runs after setAdapter because the tab strip builds its tabs from the pager's adapter.
        slidingTabLayout.setViewPager(viewPager);
    }

    /**
     * Returns fragment class list. This list must be the same size as one return by getLabels method.
     */
    abstract protected Class<? extends Fragment>[] getFragments();

    /**
     * Returns label array. Each element of this array must correspond to corresponding element of array,
     * returned by getFragments method.
     */
    abstract protected int/*StringRes*/ [] getLabels();
}
