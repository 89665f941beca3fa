package com.torrevio.mobile;

import android.database.Cursor;

import com.torrevio.mobile.datasource.AnswersDatabaseAdapter;

/**
 * A stored answer read from a row of {@link AnswersDatabaseAdapter#getAllAnswers()}, weighted by
 * how recent it is.
 */
public class AnswerWithWeight {

    public final long time;

    public final int dataId;

    private final int value;

    public double weight;

    public AnswerWithWeight(Cursor cursor) {
        time = cursor.getLong(cursor.getColumnIndexOrThrow(AnswersDatabaseAdapter.TIME));
        dataId = cursor.getInt(cursor.getColumnIndexOrThrow(AnswersDatabaseAdapter.DATA_ID));
        value = cursor.getInt(cursor.getColumnIndexOrThrow(AnswersDatabaseAdapter.VALUE));
    }

    /**
     * Weight is the answer's value (1 right, -1 wrong) scaled from half, for the oldest answer, to
     * whole, for the newest.
     *
     * @param oldest time of the oldest answer
     * @param newest time of the newest answer
     */
    public void setWeight(long oldest, long newest) {
        double recency = newest > oldest ? (double) (time - oldest) / (newest - oldest) : 1;
        weight = value * (1 + recency) / 2;
    }
}
