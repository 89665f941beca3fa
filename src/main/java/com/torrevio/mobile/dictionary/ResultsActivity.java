/*
 * After the base results screen is set up, moves the stored user level toward the session score
 * and refreshes its label.
 */
package com.torrevio.mobile.dictionary;

import android.os.Bundle;

import com.torrevio.mobile.Preference;
import com.torrevio.mobile.activities.PracticeResultsActivity;
import com.torrevio.mobile.strict.Utils;

public class ResultsActivity extends PracticeResultsActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateUserLevel();
    }

    private void updateUserLevel() {
        final double resultScore = (double) sessionData.getCorrectAnswers()/sessionData.getSize();
        // Example: 8 of 10 correct gives score 0.8 and delta +0.01. A score of 0.7 leaves the
        // level unchanged, and 0 correct lowers it by 0.07.
        final double delta = 0.1 * (resultScore - 0.7);
        float level = Utils.getFloatPreference(Preference.USER_LEVEL, UserLevel.DEFAULT_USER_LEVEL, this);
        level += delta;
        // Clamps the level to the range 0 to 1 before storing it.
        if (level < 0.0f) {
            level = 0.0f;
        } else if (level > 1.0f) {
            level = 1.0f;
        }
        Utils.storeFloatPreference(Preference.USER_LEVEL, this, level);
        Utils.storeStringPreference(Preference.USER_LEVEL_LABEL, this, UserLevel.getLevel(level).toString());
    }
}
