package com.torrevio.mobile;

/**
 * An element taking part in smart study, with the summed weight of its answers.
 */
public class Question {

    public final int dataId;

    public double weight;

    public Question(int dataId) {
        this.dataId = dataId;
    }
}
