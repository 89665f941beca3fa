package com.torrevio.mobile.dictionary;

/**
 * Named difficulty bands whose values are exclusive upper bounds, checked in declaration order.
 * getLevel returns the first band whose bound exceeds the value, and HARD for anything at or above
 * 0.6. So the default 0.7 maps to HARD and 0.3 to MEDIUM. getMediumValue returns the midpoint
 * between the previous band's bound (0 for BEGINNER) and its own, for example EASY → (0.01 + 0.2)
 * / 2 = 0.105. getLevel maps each midpoint back to the same band.
 */
public enum UserLevel {

    BEGINNER(0.01f),
    EASY(0.2f),
    MEDIUM(0.4f),
    HARD(0.6f);

    public static final float DEFAULT_USER_LEVEL = 0.7f;

    private float value;

    private UserLevel(final float value) {
        this.value = value;
    }

    public static UserLevel getLevel(final float value) {
        for (final UserLevel userLevel : values()) {
            if (value < userLevel.value) {
                return userLevel;
            }
        }
        return values()[values().length - 1];
    }

    public float getValue() {
        return value;
    }

    public float getMediumValue() {
        float v = 0.0f;
        if (this.ordinal() > 0) {
            v = values()[this.ordinal() - 1].getValue();
        }
        return (v + value)/2.0f;
    }
}
