package com.torrevio.mobile.typeface;

/**
 * R.java for use of com.torrevio.mobile.typeface and adding attribute typeface to TypefaceView.
 */
public final class R {
    public static final class attr {
        public static final int customTypeface = 0x7f010000;
        public static final int typefaceViewStyle = 0x7f010001;
    }

    public static final class drawable {
        public static final int icon = 0x7f020093;
    }

    public static final class string {
        public static final int app_name = 0x7f060001;

        public static final int hello = 0x7f060000;
    }

    public static final class style {
        public static final int TypefaceView = 0x7f070000;
    }

    public static final class styleable {
        public static final int[] TypeFaceView = {
            0x7f010000
        };

        public static final int TypeFaceView_customTypeface = 0;
    }
}
