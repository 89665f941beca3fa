/*
 * Shows the HTML page named "about" by supplying its name to the page base class.
 */
package com.torrevio.mobile.pi;

import com.torrevio.mobile.HtmlPage;

public class AboutPi extends HtmlPage {

    private static final String ABOUT_PAGE = "about";

    protected String getPageName() {
        return ABOUT_PAGE;
    }

}
