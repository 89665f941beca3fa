package com.torrevio.mobile.fragments;

import android.support.v4.app.Fragment;

import com.torrevio.mobile.CoreApplication;
import com.torrevio.mobile.datasource.CoreField;

/**
 * Root of the framework's fragments.
 */
public class BaseFragment extends Fragment {

    /**
     * @return application that runs the activity of this fragment
     */
    @SuppressWarnings("unchecked")
    public <F extends CoreField> CoreApplication<F> getCoreApp() {
        return (CoreApplication<F>) getActivity().getApplicationContext();
    }
}
