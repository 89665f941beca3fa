/*
 * CheckedTextView built from XML attributes that hands itself to TypefaceInitializer.init after
 * the normal constructor.
 */
package com.torrevio.mobile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class TypefaceCheckedTextView extends CheckedTextView implements
		TypefaceView {

	public TypefaceCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceInitializer.init(this,context, attrs);
	}
}
