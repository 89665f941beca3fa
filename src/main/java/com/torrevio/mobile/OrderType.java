package com.torrevio.mobile;

/**
 * Order in which the elements of a session are examined; stored as the ORDER_TYPE preference.
 */
public enum OrderType {
    /** Elements in their stored order. */
    SEQUENTIAL,
    /** Elements in random order. */
    SHUFFLE,
    /** Least known elements first, from the stored answers. */
    SMART_STUDY
}
