package com.torrevio.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrevio.mobile.Answer;
import com.torrevio.mobile.R;
import com.torrevio.mobile.datasource.CommonFields;
import com.torrevio.mobile.datasource.CoreField;
import com.torrevio.mobile.datasource.Element;
import com.torrevio.mobile.datasource.SessionData;
import com.torrevio.mobile.session.SessionDataProvider;

/**
 * One practice page: asks for the practice field of an element and records the answer. The
 * arguments hold the element id ("element") and the practice field ("practiceField"); the activity
 * provides the session.
 */
public abstract class BasePracticeElementFragment extends BaseFragment {

    protected Element element;

    protected CoreField practiceField;

    /** Set on the first answer; later ones are ignored. */
    protected boolean answered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        element = getCoreApp().getDataSource().getElement(getArguments().getInt("element"));
        practiceField = (CoreField) getArguments().getSerializable("practiceField");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup elementLayout = (ViewGroup) inflater.inflate(getElementLayout(), container, false);
        TextView question = (TextView) elementLayout.findViewById(R.id.question);
        if (question != null) {
            question.setText(getCoreApp().getQuestion(element, practiceField));
        }
        getCoreApp().onFillPracticeLayout(elementLayout, element, practiceField);
        fillPracticeLayout(elementLayout);
        return elementLayout;
    }

    /**
     * @return the value of the field that answers the question for the element
     */
    protected String getCorrectAnswer(Element element, CoreField field) {
        return element.getString(field);
    }

    protected SessionData getSessionData() {
        return ((SessionDataProvider) getActivity()).getSessionData();
    }

    /**
     * Adds the answer to the session and stores it through the application.
     */
    protected void answer(boolean correct, String text) {
        int elementId = element.getInt(CommonFields.ID);
        getSessionData().addAnswer(new Answer(elementId, practiceField.getName(), text, correct));
        getCoreApp().storeAnswer(elementId, practiceField, correct);
    }

    protected abstract int getElementLayout();

    protected abstract void fillPracticeLayout(ViewGroup elementLayout);
}
