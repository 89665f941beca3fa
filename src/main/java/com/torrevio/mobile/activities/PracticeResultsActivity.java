/*
 * Shows the outcome of a finished practice session passed in the "data" intent extra: elapsed time
 * as mm:ss and the share of correct answers. From here the user can start a new quiz or review
 * only the wrongly answered elements, which opens a new session built from their ids. Both paths
 * finish this activity.
 */
package com.torrevio.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.torrevio.mobile.Action;
import com.torrevio.mobile.Answer;
import com.torrevio.mobile.CoreActivity;
import com.torrevio.mobile.R;
import com.torrevio.mobile.datasource.BaseSessionData;
import com.torrevio.mobile.datasource.SessionData;
import com.torrevio.mobile.strict.Utils;

import java.nio.IntBuffer;
import java.util.Set;

public class PracticeResultsActivity extends CoreActivity {

    protected BaseSessionData sessionData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quiz_results);

        TextView view = (TextView) findViewById(R.id.time_elapsed);
        sessionData = (BaseSessionData) getIntent().getExtras().get("data");

        int correctCount = sessionData.getCorrectAnswers();
        int incorrectCount = sessionData.getWrongAnswers();

        // Milliseconds become whole seconds, e.g. 125000 ms gives 125, shown below as "02:05" (125
        // / 60 = 2 and 125 % 60 = 5, each padded with a leading zero under 10).
        long examTime = sessionData.getTimeRequired() / DateUtils.SECOND_IN_MILLIS;

        if (view != null) {
            view.setText(getString(R.string.time_elapsed)
                    + " "
                    + ((examTime / 60 > 9) ? "" : "0") + examTime / 60 + ":"
                    + ((examTime % 60 > 9) ? "" : "0") + examTime % 60);
        }

        // Integer division floors the percentage: 2 correct and 1 wrong gives 200 / 3 = 66.
        String text = correctCount * 100 / (correctCount + incorrectCount) + getString(R.string.correct_percent_postfix);
        ((TextView) findViewById(R.id.correct_percentage)).setText(text);

        // Nothing to review when every answer was right.
        if (incorrectCount == 0) {
            findViewById(R.id.review).setVisibility(View.GONE);
        }
    }

    public void tryAgain(View v) {
        startActivity(Action.START_QUIZ);
        finish();
    }

    public void review(View v) {
        Set<Answer> answers = sessionData.getAnswers();
        // Sized for every answer, the largest number of wrong ones possible; the position after
        // the loop is how many ids were written.
        IntBuffer filtered = IntBuffer.allocate(answers.size());

        for (Answer answer : answers) {
            if (!answer.isRight()) {
                filtered.put(answer.getElementId());
            }
        }

        int[] data = new int[filtered.position()];

        // Rewinding to 0 lets get copy exactly the ids that were put, in the answer set's
        // iteration order.
        filtered.position(0);
        filtered.get(data, 0, data.length);

        // The review session covers only the wrong answers' element ids.
        SessionData review = getCoreApp().createSessionData(data);
        Intent intent = new Intent(Utils.getAction(this, Action.SHOW_DATA));
        intent.putExtra("data", review);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
