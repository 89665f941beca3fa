/*
 * Shows one practice element as four tappable answers: the correct one plus three distinct wrong
 * answers drawn at random from other elements, ordered by rendered text width. The answers are
 * kept in choices and saved into the instance state under a per-element key. A recreated fragment
 * therefore shows the same four answers in the same order instead of drawing new ones.
 * fillPracticeLayout builds or reuses the answers and binds them to the views, and onClick scores
 * only the first tap and passes the outcome to answer.
 */
package com.torrevio.mobile.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrevio.mobile.R;
import com.torrevio.mobile.datasource.CommonFields;
import com.torrevio.mobile.datasource.CoreField;
import com.torrevio.mobile.datasource.Element;
import com.torrevio.mobile.strict.Utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

public class MultipleChoicePracticeElementFragment extends BasePracticeElementFragment implements View.OnClickListener {

    /**
     * The four answer strings in display order; null until built or restored, and once set
     * getPossibleAnswers reuses it unchanged.
     */
    private String[] choices;

    /**
     * Includes the element id so each element's answers get their own Bundle key; element 42, for
     * example, uses choices42.
     */
    private String getChoicesKey() {
        return "choices" + element.getInt(CommonFields.ID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring here means the later fillPracticeLayout call takes the saved answers
            // instead of drawing new ones.
            this.choices = savedInstanceState.getStringArray(getChoicesKey());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArray(getChoicesKey(), choices);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getElementLayout() {
        int layout = getCoreApp().getMultipleChoiceElementLayout();
        // A positive layout id from the application overrides the default multiple-choice layout.
        return layout > 0 ? layout : R.layout.multiple_choice;
    }

    @Override
    protected void fillPracticeLayout(ViewGroup elementLayout) {

        // The layout must contain views with ids choice1 to choice4, and each view's tag holds its
        // answer text so onClick can compare it with the correct answer.
        String[] possibleAnswers = getPossibleAnswers(element, practiceField);

        TextView choice1 = (TextView) elementLayout.findViewById(R.id.choice1);
        choice1.setText(possibleAnswers[0]);
        choice1.setTag(possibleAnswers[0]);
        choice1.setOnClickListener(this);

        TextView choice2 = (TextView) elementLayout.findViewById(R.id.choice2);
        choice2.setText(possibleAnswers[1]);
        choice2.setTag(possibleAnswers[1]);
        choice2.setOnClickListener(this);

        TextView choice3 = (TextView) elementLayout.findViewById(R.id.choice3);
        choice3.setText(possibleAnswers[2]);
        choice3.setTag(possibleAnswers[2]);
        choice3.setOnClickListener(this);

        TextView choice4 = (TextView) elementLayout.findViewById(R.id.choice4);
        choice4.setText(possibleAnswers[3]);
        choice4.setTag(possibleAnswers[3]);
        choice4.setOnClickListener(this);

        this.choices = possibleAnswers;
    }

    private String[] getPossibleAnswers(Element element, CoreField practiceField) {
        String[] possibleAnswers;
        if (this.choices != null) {
            possibleAnswers = this.choices;
        } else {
            possibleAnswers = new String[4];
            // The correct answer starts at index 0 and is added to selected, so no wrong answer
            // can equal it.
            possibleAnswers[0] = getCorrectAnswer(element, practiceField);
            HashSet<String> selected = new HashSet<>();
            selected.add(possibleAnswers[0]);
            int[] possibleAnswerIds = getCoreApp().getPossibleAnswerIds(element);
            int[] elementIds;
            // Wrong answers come from the application's candidate ids for this element when it
            // gives any, otherwise from every element in the session.
            if (possibleAnswerIds != null) {
                elementIds = possibleAnswerIds;
            } else {
                elementIds = getSessionData().getData();
            }
            int idsLength = elementIds.length;
            for (int i = 1; i < 4; ++i) {
                String wrongAnswer = null;
                boolean answerSelected = true;
                // Draws random elements until one yields an answer not yet chosen; the loop ends
                // only once such an answer turns up, so the candidates must give at least four
                // distinct answers.
                while (answerSelected) {
                    Element wrongElement =
                            getCoreApp().getDataSource().getElement(elementIds[Utils.RGEN.nextInt(idsLength)]);
                    wrongAnswer = getCorrectAnswer(wrongElement, practiceField);
                    answerSelected = selected.contains(wrongAnswer);
                }
                possibleAnswers[i] = wrongAnswer;
                selected.add(wrongAnswer);
            }
            // Arrays.sort on objects is stable, so the shuffle only decides the order among
            // answers of equal width, and the width sort puts the narrowest answer first.
            Utils.shuffleArray(possibleAnswers);
            Arrays.sort(possibleAnswers, new Comparator<String>() {

                private TextPaint textPaint = new TextPaint();

                private Rect textRect = new Rect();

                @Override
                public int compare(String lhs, String rhs) {
                    // Widths are measured with a default TextPaint, not the views' own paint, and
                    // one Rect is reused because each width is read before the next measurement.
                    textPaint.getTextBounds(lhs, 0, lhs.length(), textRect);
                    Integer lhsWidth = Integer.valueOf(textRect.width());
                    textPaint.getTextBounds(rhs, 0, rhs.length(), textRect);
                    Integer rhsWidth = Integer.valueOf(textRect.width());
                    return lhsWidth.compareTo(rhsWidth);
                }
            });
        }
        return possibleAnswers;
    }

    @Override
    public void onClick(View v) {
        // Only the first tap counts; once answered is set, later taps are ignored.
        if (!answered) {
            answered = true;
            boolean correct = v.getTag().equals(getCorrectAnswer(element, practiceField));
            if (!correct) {
                // On a wrong tap the chosen view is marked selected and the view tagged with the
                // correct answer is disabled, so both are shown; on a right tap only the chosen
                // view is disabled.
                v.setSelected(true);
                getView().findViewWithTag(getCorrectAnswer(element, practiceField)).setEnabled(false);
            } else {
                v.setEnabled(false);
            }
            answer(correct, v.getTag().toString());
        }
    }

}
