/*
 * Button whose constructors each pass the view, context and attributes to TypefaceInitializer.init
 * after normal setup; the code-only constructor passes null attributes.
 */
package com.torrevio.mobile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TypefaceButton extends Button implements TypefaceView {

	public TypefaceButton(Context context) {
		super(context);
		
		TypefaceInitializer.init(this,context, null);
	}

	public TypefaceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceInitializer.init(this,context, attrs);
	}

	public TypefaceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypefaceInitializer.init(this,context, attrs);
	}

}
