package com.torrevio.mobile.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torrevio.mobile.R;

/**
 * Practice page where the answer is typed; it is right when it equals the correct answer, case
 * and surrounding blanks aside. The correct answer is shown after a wrong one.
 */
public class FillInTheBlankPracticeElementFragment extends BasePracticeElementFragment implements View.OnClickListener {

    private EditText input;

    private TextView result;

    @Override
    protected int getElementLayout() {
        return R.layout.fill_in_the_blank;
    }

    @Override
    protected void fillPracticeLayout(ViewGroup elementLayout) {
        input = (EditText) elementLayout.findViewById(R.id.answer);
        result = (TextView) elementLayout.findViewById(R.id.result);
        elementLayout.findViewById(R.id.check).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!answered) {
            answered = true;
            String typed = input.getText().toString().trim();
            String correctAnswer = getCorrectAnswer(element, practiceField);
            boolean correct = typed.equalsIgnoreCase(correctAnswer.trim());
            input.setEnabled(false);
            result.setText(correct ? getString(R.string.right_answer) : correctAnswer);
            answer(correct, typed);
        }
    }
}
