package com.torrevio.mobile.session;

import com.torrevio.mobile.Answer;

/**
 * Hears of a session's position changes, answers and stop.
 */
public interface SessionDataListener {

    /**
     * @return key under which the session keeps this listener; one key holds one listener
     */
    String getKey();

    void onSessionDataStop();

    void onSessionDataPositionChanged(int index);

    void onSessionDataAnswer(Answer answer);
}
