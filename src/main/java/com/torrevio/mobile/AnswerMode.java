package com.torrevio.mobile;

import android.content.Context;

import com.torrevio.mobile.strict.Utils;

/**
 * Possible modes of answering questions during testing.
 */
public enum AnswerMode {

    /** User answer is declared as incorrect if the test field does not match user's input. */
    FILL_IN_THE_BLANK(true),

    /**
     * User is shown a map with a name of the target place and has to find that place and touch it.
     */
    FIND_ON_MAP(false),

    /** User is shown one side, has to recognize matching opposite side and select that side. */
    FLASHCARD(true),

    /** One test question and several list of possible answers. Exactly one correct option. */
    MULTIPLE_CHOICE(true),

    /**
     * User is shown a picture or associated image and is asked to name the object shown.
     */
    NAME_THAT(false);

    /**
     * Set once per constant by the constructor and never changed afterwards.
     */
    private boolean showPracticeFieldDialog;

    AnswerMode(boolean showPracticeFieldDialog) {
        this.showPracticeFieldDialog = showPracticeFieldDialog;
    }

    public String getAction(Context context) {
        // The result is the START_QUIZ action string with "." and the constant name appended, so
        // each answer mode gets its own action.
        return  Utils.getAction(context, Action.START_QUIZ) + "." + toString();
    }

    public boolean isShowPracticeFieldDialog() {
        return showPracticeFieldDialog;
    }
}
