/*
 * Pages through a session's elements one per page, with a blank page before and after them, so
 * page position is always session index + 1. Session data is taken from the arguments, then saved
 * state, then an activity that is a SessionDataProvider, each later source replacing the earlier.
 * Selecting a middle page sets the session index, and selecting either blank end page stops the
 * session. The page listener goes on the activity's sliding tab strip when that exists, otherwise
 * on the pager itself.
 */
package com.torrevio.mobile.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.android.common.view.SlidingTabLayout;
import com.torrevio.mobile.R;
import com.torrevio.mobile.ViewPager;
import com.torrevio.mobile.datasource.CommonFields;
import com.torrevio.mobile.datasource.Element;
import com.torrevio.mobile.datasource.SessionData;
import com.torrevio.mobile.session.SessionDataProvider;

public class ElementPagerFragment extends BaseFragment {

	/**
	 * Assigned in onCreateView, which runs before onActivityCreated uses it.
	 */
	protected ViewPager viewPager;
	protected SessionData sessionData;
	protected FragmentStatePagerAdapter sessionDataAdapter;
	private SlidingTabLayout slidingTabLayout;

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		final Bundle arguments = getArguments();
		if (arguments != null) {
			sessionData = (SessionData) arguments.getSerializable("data");
		}

		// saved state takes precedence over the arguments
		if (savedInstanceState != null && savedInstanceState.containsKey("data")) {
			sessionData = (SessionData) savedInstanceState.getSerializable("data");
		}

		// activity could have SessionDataProvider to provide state recovery logic
		if (getActivity() instanceof SessionDataProvider) {
			// A provider wins even over saved state, and onSaveInstanceState then skips saving the
			// data.
			sessionData = ((SessionDataProvider) getActivity()).getSessionData();
		}

		sessionDataAdapter = createSessionDataAdater();
		viewPager.setAdapter(sessionDataAdapter);
		final android.support.v4.view.ViewPager.OnPageChangeListener onPageChangeListener = new android.support.v4.view.ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0 || position == sessionDataAdapter.getCount()-1) {
					sessionData.stop();
				} else {
					// Example: page 1 is the first element, session index 0.
					sessionData.setIndex(position - 1);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};

		// Opens on the current element: session index 2 shows page 3. The listener is attached
		// only afterwards, so this jump does not reach it.
		viewPager.setCurrentItem(sessionData.getIndex() + 1);

		slidingTabLayout = (SlidingTabLayout) getActivity().findViewById(R.id.sliding_tabs);
		if (slidingTabLayout != null) {
			slidingTabLayout.setViewPager(viewPager);
			slidingTabLayout.setOnPageChangeListener(onPageChangeListener);
		} else {
			viewPager.setOnPageChangeListener(onPageChangeListener);
		}
		super.onActivityCreated(savedInstanceState);
	}

	protected FragmentStatePagerAdapter createSessionDataAdater() {
		// Overridable so subclasses can supply their own pager adapter.
		return new SessionDataAdapter(getFragmentManager());
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		// activity should recover data first
		if (activity instanceof  SessionDataProvider) {
			// onAttach runs before onActivityCreated, so the activity's data is available early
			// and is read again there.
			sessionData = ((SessionDataProvider) activity).getSessionData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View result = inflater.inflate(R.layout.element_pager, container, false);
		viewPager = (ViewPager) result.findViewById(R.id.pager);
		return result;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		if (!( getActivity() instanceof SessionDataProvider)) {
			outState.putSerializable("data", sessionData);
		}
		super.onSaveInstanceState(outState);
	}

	private final class SessionDataAdapter extends FragmentStatePagerAdapter {
		private SessionDataAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Example: 5 elements give 7 pages.
			return sessionData.getSize() + 2; // extra empty pages before and after the elements
		}

		@Override
		public Fragment getItem(int position) {
			Fragment result = null;
			if (position == 0 || position == getCount()-1) {
				result = new Fragment();
			} else {
				final Bundle bundle = new Bundle();
				result = new ElementFragment();
				// The page fragment receives the element id stored at session position position −
				// 1.
				bundle.putInt("element", sessionData.getData()[position - 1]);
				result.setArguments(bundle);
			}
			return result;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence result;
			if (position == 0) {
				result = "<";
			} else if (position == getCount()-1) {
				result = ">";
			} else {
				// Each middle-page title looks the element up in the data source and shows its
				// NAME field.
				final Element element = getCoreApp().getDataSource().getElement(sessionData.getData()[position - 1]);
				result = element.getString(CommonFields.NAME);
			}
			return result;
		}
	}
}
