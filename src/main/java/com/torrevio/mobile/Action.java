package com.torrevio.mobile;

/**
 * Enumeration of actions/phases in the application lifecycle.
 */
public enum Action implements CoreAction {
    /**
     * Constant names double as menu resource entry names and as action suffixes, so renaming one
     * breaks menu lookup by name.
     */
    GET_ADS_FREE_APP,
    LIST_GROUP_SELECTION,
    MAIN,
    PRACTICE_GROUP_SELECTION,
    SHOW_ABOUT,
    SHOW_ANNOUNCEMENT,
    SHOW_DATA,
    SHOW_DATA_LIST,
    SHOW_HOME,
    SHOW_HTML,
    SHOW_IMAGE,
    SHOW_INDEX,
    SHOW_LOOKUP,
    SHOW_MAP,
    SHOW_MORE_APPS,
    SHOW_PREFERENCES,
    SHOW_PROMO,
    SHOW_QUIZ_RESULTS,
    SHOW_TEACHER,

    /**
     * Search entire data base activity.
     */
    SHOW_SEARCH,

    /**
     * Shows starred elements activity.
     */
    SHOW_STARRED_LIST,
    SHOW_STUDY_RESULTS,
    SHOW_VIDEOS,
    SHOW_VIDEO,
    CONNECT,
    SLIDE_SHOW,
    START_QUIZ,
    STUDY_GROUP_SELECTION;

    /** {@inheritDoc} */
    @Override
    public String getName() {
        // The name is the enum constant name, which CoreActivity relies on for Action.valueOf on
        // menu item entry names.
        return this.toString();
    }
}
