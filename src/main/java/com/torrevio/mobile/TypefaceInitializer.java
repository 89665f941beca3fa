package com.torrevio.mobile;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.torrevio.mobile.typeface.R;

/**
 * Applies the font named by the customTypeface attribute, a path in the assets.
 */
public final class TypefaceInitializer {

    private TypefaceInitializer() {
    }

    public static void init(TypefaceView view, Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypeFaceView);
        try {
            String font = a.getString(R.styleable.TypeFaceView_customTypeface);
            if (font != null) {
                view.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
            }
        } finally {
            a.recycle();
        }
    }
}
