package com.torrevio.mobile.media;

import com.torrevio.mobile.datasource.Element;

/**
 * {@link Media} read from the {@link MediaField} values of a dataset element.
 */
public class ElementMedia extends SimpleMedia {

    public ElementMedia(Element element) {
        super(element.getString(MediaField.ID), element.getInt(MediaField.VERSION),
                element.getString(MediaField.TITLE), element.getString(MediaField.DESCRIPTION),
                element.getString(MediaField.URL), element.has(MediaField.FILE) ? element.getString(MediaField.FILE) : null);
    }
}
