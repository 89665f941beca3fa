package com.torrevio.mobile;

import android.graphics.Typeface;

/**
 * A view whose font can be set by {@link TypefaceInitializer}.
 */
public interface TypefaceView {

    void setTypeface(Typeface typeface);
}
