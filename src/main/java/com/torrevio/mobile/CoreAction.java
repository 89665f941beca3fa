package com.torrevio.mobile;

/**
 * An action of the application; its name is the suffix of the intent action that starts it.
 */
public interface CoreAction {

    /**
     * @return name of the action
     */
    String getName();
}
