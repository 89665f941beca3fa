/*
 * Drives the image map of MapFragment through taps on a bare host activity and reads back what it
 * paints. The highlights helper hands the map a canvas that records each drawRect call as
 * "left,top,right,bottom colour", so the painted highlight can be compared as text. The tap helper
 * sends a single touch point. The test checks that a miss starts nothing and paints nothing, that
 * a hit starts the data screen with the area's element and paints its rectangle, and that scaling
 * in and out returns to 1.
 */
package com.torrevio.mobile.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.torrevio.mobile.ImageMap;
import com.torrevio.mobile.TestApp;
import com.torrevio.mobile.datasource.SessionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MapTest {

    /** The rectangles the map draws over its image, with their colours. */
    private static String highlights(ImageMap map) {
        final StringBuilder drawn = new StringBuilder();
        // Only the four-float drawRect overload is recorded. Integer.toHexString drops leading
        // zeros, so a colour whose alpha is below 0x10 prints fewer than eight digits.
        map.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                drawn.append(left + "," + top + "," + right + "," + bottom + " " + Integer.toHexString(paint.getColor()));
            }
        });
        return drawn.toString();
    }

    private static void tap(ImageMap map, float x, float y) {
        // Down time and event time are 0, and no ACTION_DOWN comes before it, so the test relies
        // on the map reacting to the up event alone.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapOnAnAreaHighlightsItAndOpensItsElement() {
        TestApp.resetSingletons();
        MapFragment fragment = new MapFragment();
        // The map needs no session, so the host gets null.
        ScreenHost host = ScreenHost.show(null, fragment);
        ImageMap map = fragment.getMap();
        tap(map, 200, 200); // outside every area
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("", highlights(map));

        tap(map, 90, 30); // the second area: "2,60,0,120,60"
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("com.torrevio.mobile.pi.SHOW_DATA", intent.getAction());
        // The started intent carries the tapped area's element id, 2, as its only data.
        assertArrayEquals(new int[] {2}, ((SessionData) intent.getSerializableExtra("data")).getData());
        assertEquals("60.0,0.0,120.0,60.0 80ffc107", highlights(map));

        map.scaleIn();
        // One scaleIn gives 1.25, and one scaleOut brings the scale back to 1.
        assertEquals(1.25f, map.getScaleX(), 0.001f);
        map.scaleOut();
        assertEquals(1f, map.getScaleY(), 0.001f);
    }
}
