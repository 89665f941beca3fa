package com.torrevio.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrevio.mobile.R;
import com.torrevio.mobile.datasource.CoreField;
import com.torrevio.mobile.datasource.Element;

/**
 * Shows the element whose id is the argument "element": each data field in the view tagged with its
 * name, hidden when the element has no value for it.
 */
public class ElementFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.element, container, false);
        Element element = getCoreApp().getDataSource().getElement(getArguments().getInt("element"));
        for (CoreField field : getCoreApp().getDataFields()) {
            TextView fieldView = (TextView) view.findViewWithTag(field.getName());
            if (fieldView != null) {
                if (element.has(field)) {
                    fieldView.setText(getCoreApp().getFormattedFieldValue(field, element, true));
                    fieldView.setVisibility(View.VISIBLE);
                } else {
                    fieldView.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }
}
