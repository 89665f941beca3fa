package com.torrevio.mobile.datasource;

/**
 * This abstraction allows to store test session data and iterate within this data source.
 * <p/>
 *
 */
public interface SessionData extends BaseSessionData {

}
