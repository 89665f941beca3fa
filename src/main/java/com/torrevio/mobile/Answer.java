package com.torrevio.mobile;

import java.io.Serializable;

/**
 * One answer given in a session: the element, the practised field, the answer text and whether it
 * was right.
 */
public class Answer implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int elementId;
    private final String field;
    private final String answer;
    private final boolean right;

    public Answer(int elementId, String field, String answer, boolean right) {
        this.elementId = elementId;
        this.field = field;
        this.answer = answer;
        this.right = right;
    }

    public int getElementId() {
        return elementId;
    }

    public boolean isRight() {
        return right;
    }

    @Override
    public String toString() {
        return elementId + " " + field + ": " + answer + (right ? " (right)" : " (wrong)");
    }
}
