package com.torrevio.mobile.session;

import com.torrevio.mobile.datasource.SessionData;

/**
 * An activity that owns the session its fragments show.
 */
public interface SessionDataProvider {

    SessionData getSessionData();
}
