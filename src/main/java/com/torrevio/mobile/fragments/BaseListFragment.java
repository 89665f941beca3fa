package com.torrevio.mobile.fragments;

import android.support.v4.app.ListFragment;

import com.torrevio.mobile.CoreApplication;
import com.torrevio.mobile.datasource.CoreField;

/**
 * Root of the framework's list fragments.
 */
public class BaseListFragment extends ListFragment {

    /**
     * @return application that runs the activity of this fragment
     */
    @SuppressWarnings("unchecked")
    public <F extends CoreField> CoreApplication<F> getCoreApp() {
        return (CoreApplication<F>) getActivity().getApplicationContext();
    }
}
