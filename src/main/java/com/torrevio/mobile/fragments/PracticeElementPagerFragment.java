/*
 * Hosts the practice session in a pager whose swiping is turned off, so pages change only through
 * next. The adapter wraps the session's elements with one empty page before them and one after.
 * For each element page it builds a fill-in-the-blank or multiple-choice fragment according to the
 * current answer mode.
 */
package com.torrevio.mobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrevio.mobile.AnswerMode;
import com.torrevio.mobile.strict.Utils;

public class PracticeElementPagerFragment extends ElementPagerFragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        viewPager.setPagingEnabled(false);
        return view;
    }

    protected FragmentStatePagerAdapter createSessionDataAdater() {
        return new SessionDataAdapter(getFragmentManager());
    }

    private final class SessionDataAdapter extends FragmentStatePagerAdapter {

        private SessionDataAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two extra pages: page 0 and the last page are blank, so with 3 elements the count is
            // 5 and pages 1 to 3 map to session indexes 0 to 2.
            return sessionData.getSize() + 2;
        }


        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0 || position == getCount() - 1) {
                fragment = new Fragment();
            } else {
                Bundle args = new Bundle();
                BasePracticeElementFragment practiceFragment;
                AnswerMode answerMode = Utils.getAnswerMode(getActivity());
                // FILL_IN_THE_BLANK and NAME_THAT both use the fill-in-the-blank fragment; every
                // other mode gets multiple choice.
                switch (answerMode) {
                    case FILL_IN_THE_BLANK:
                    case NAME_THAT:
                        fragment = practiceFragment = new FillInTheBlankPracticeElementFragment();
                        break;
                    default:
                        fragment = practiceFragment = new MultipleChoicePracticeElementFragment();
                }
                args.putSerializable("practiceField", sessionData.getPracticeField(position - 1));
                // The element is passed as its id from the session data, with the position shifted
                // by one for the leading blank page.
                args.putInt("element", sessionData.getData()[position - 1]);
                practiceFragment.setArguments(args);
            }
            return fragment;
        }

    }

    /**
     * Advances a current view to the next element.
     */
    public void next() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }


}
