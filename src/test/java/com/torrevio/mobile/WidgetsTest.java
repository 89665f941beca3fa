/*
 * Robolectric tests for the app's custom widgets: the SwitchableSelector, built from attribute
 * sets that name a value array, an entry array and an orientation, and the typeface button and
 * checked text view. The selector tests click its prev and next views and read the label from the
 * TextSwitcher's current view. They also check that the selected value comes back through
 * saveHierarchyState and restoreHierarchyState, once through a Parcel. Another test builds a
 * selector from values alone and checks its label text and default colour. The typeface test
 * compares each widget's typeface with one created from the same asset path.
 */
package com.torrevio.mobile;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class WidgetsTest {

    /**
     * The Robolectric application context is used to build every widget and to look up the default
     * colour.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private SwitchableSelector selector(String orientation) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.selector_values, "@array/order_type_values")
                .addAttribute(R.attr.selector_entries, "@array/order_type_entries")
                .addAttribute(R.attr.orientation, orientation).build();
        SwitchableSelector selector = new SwitchableSelector(context, attrs);
        // The id is needed because View hierarchy state is saved only for views with an id and is
        // keyed by that id; the parcel test reads and replaces the entry under key 7, and
        // restoring matches it to a new selector with the same id.
        selector.setId(7);
        return selector;
    }

    private static String label(SwitchableSelector selector) {
        // The label is read from the TextSwitcher's visible child, which holds the text currently
        // shown.
        TextSwitcher switcher = (TextSwitcher) selector.findViewById(R.id.switchable_selector_label);
        return ((TextView) switcher.getCurrentView()).getText().toString();
    }

    @Test
    public void selectorCyclesBothWaysAndKeepsItsSelection() {
        SwitchableSelector selector = selector("horizontal");
        // The selector starts on the first entry, "In order". Prev from there must wrap to "Smart
        // study". Two nexts then pass "In order" again and reach "Shuffled", so the test expects
        // wrapping in both directions.
        assertEquals("In order", label(selector));
        selector.findViewById(R.id.prev).performClick();
        assertEquals("SMART_STUDY", selector.getSelectedValue());
        assertEquals("Smart study", label(selector));
        selector.findViewById(R.id.next).performClick();
        selector.findViewById(R.id.next).performClick();
        assertEquals("Shuffled", label(selector));

        SparseArray<Parcelable> state = new SparseArray<>();
        selector.saveHierarchyState(state);
        // A fresh selector stands in for a recreated view; it starts on the first entry, so the
        // assertions below pass only if the saved selection is restored.
        SwitchableSelector restored = selector("horizontal");
        restored.restoreHierarchyState(state);
        assertEquals("SHUFFLE", restored.getSelectedValue());
        assertEquals("Shuffled", label(restored));
    }

    @Test
    public void verticalSelectorStateSurvivesAParcel() {
        SwitchableSelector selector = selector("vertical");
        selector.findViewById(R.id.prev).performClick();
        SparseArray<Parcelable> state = new SparseArray<>();
        selector.saveHierarchyState(state);
        Parcel parcel = Parcel.obtain();
        // The saved state is written to a Parcel and read back into the same key, so the
        // selector's saved state must be a Parcelable that survives a real parcel round trip.
        parcel.writeParcelable(state.get(7), 0);
        // The parcel is rewound before reading; otherwise readParcelable would start after the
        // written data.
        parcel.setDataPosition(0);
        state.put(7, parcel.readParcelable(getClass().getClassLoader()));
        SwitchableSelector restored = selector("vertical");
        restored.restoreHierarchyState(state);
        assertEquals("Smart study", label(restored));
    }

    /** A layout may leave out the entries and the text colour: the values label it, in the default colour. */
    @Test
    public void selectorWithValuesAloneShowsThemInTheDefaultColour() {
        // The values array is given without entries, text colour or id, so the label must fall
        // back to the raw value "SEQUENTIAL".
        SwitchableSelector selector = new SwitchableSelector(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.selector_values, "@array/order_type_values").build());
        assertEquals("SEQUENTIAL", label(selector));
        TextSwitcher switcher = (TextSwitcher) selector.findViewById(R.id.switchable_selector_label);
        assertEquals(context.getResources().getColor(android.R.color.primary_text_dark),
                ((TextView) switcher.getCurrentView()).getCurrentTextColor());
    }

    @Test
    public void typefaceWidgetsTakeTheNamedFont() {
        // A typeface loaded from the same asset path serves as the expected value for both
        // widgets.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/mono.ttf");
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(com.torrevio.mobile.typeface.R.attr.customTypeface, "fonts/mono.ttf").build();
        assertEquals(font, new TypefaceButton(context, attrs).getTypeface());
        assertEquals(font, new TypefaceCheckedTextView(context, attrs).getTypeface());
        // A button built with no customTypeface attribute must not end up with the named font.
        assertNotEquals(font, new TypefaceButton(context, Robolectric.buildAttributeSet().build()).getTypeface());
    }
}
