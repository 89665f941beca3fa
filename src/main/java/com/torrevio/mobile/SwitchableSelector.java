/*
 * Custom view that shows one label at a time from a list of values and steps forward or back with
 * next and prev buttons. Each step is animated through a TextSwitcher. Values, display entries,
 * color, size and orientation come from XML attributes or from setValues. The position is kept as
 * an unbounded counter in selected and wrapped into range by getIndex whenever a label or value is
 * read. The counter and both arrays go into SavedState and are restored afterwards.
 */
package com.torrevio.mobile;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.Arrays;

public class SwitchableSelector extends FrameLayout implements ViewSwitcher.ViewFactory, View.OnClickListener {
	
	/**
	 * Rebuilds SavedState from a parcel; SavedState exposes this same creator as its own CREATOR
	 * field.
	 */
	public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
		public SavedState createFromParcel(Parcel in) {
			return new SavedState(in);
		}

		public SavedState[] newArray(int size) {
			return new SavedState[size];
		}
	};

	private CharSequence[] values;
	private CharSequence[] entries;
	private int textColor;
	private int orientation;
	private float textSize;
	private TextSwitcher switcher;
	private Animation slideOutNext;
	private Animation slideOutPrev;
	private Animation slideInNext;
	private Animation slideInPrev;

	public SwitchableSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SwitchableSelector,0, 0);

		try	{
			textColor=a.getColor(R.styleable.SwitchableSelector_text_color, context.getResources().getColor(android.R.color.primary_text_dark));
			orientation=a.getInt(R.styleable.SwitchableSelector_orientation, 0);
			textSize=a.getDimension(R.styleable.SwitchableSelector_text_size, 20);
			values = a.getTextArray(R.styleable.SwitchableSelector_selector_values);
			entries = a.getTextArray(R.styleable.SwitchableSelector_selector_entries);
		}finally{
			a.recycle();
		}
		
		if (!isInEditMode()){//Editor does not support animation
			
			// An orientation of 0 means horizontal, and any other value picks the vertical layout
			// with top and bottom slide animations.
			if (orientation==0){//horizontal
				inflate(context, R.layout.switchable_selector, this);
				slideInNext = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
				slideOutNext = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
				slideInPrev = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
				slideOutPrev = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
			}else{//vertical
				inflate(context, R.layout.switchable_selector_vertical, this);
				slideInNext = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
				slideOutNext = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
				slideInPrev = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
				slideOutPrev = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);
			}
			switcher = (TextSwitcher) findViewById(R.id.switchable_selector_label);
			// setFactory must come before showCurrent, because the switcher creates its TextView
			// children through makeView.
			switcher.setFactory(this);
			showCurrent();
	
			View next=findViewById(R.id.next);
			next.setOnClickListener(this);
	
			View prev=findViewById(R.id.prev);
			prev.setOnClickListener(this);
		}
	}

	private CharSequence getCurrentLabel() {
		CharSequence label;
		// With no values set, the label is empty rather than reaching the index computation.
		if (values == null){
			label="";
		}else{
			int index=getIndex();
			// Entries are optional labels; when they are missing or fewer than the values, the raw
			// value is shown for the remaining indexes.
			if (entries != null && index <entries.length){
				label=entries[index];
			}else{
				label=values[index];
			}
		}
		return label;
	}

	private int selected;
	public void setSelected(Object value) {
		// Resets to the first value and then searches. A value not in the list runs the loop to
		// values.length, which the modulo turns back into 0, so with three values an unknown value
		// selects index 0.
		selected=0;
		if (value != null){
			while (selected < values.length && !value.equals(values[selected])){
				selected++;
			}
			selected=selected % values.length;
		}
		showCurrent();
	}

	private void showCurrent() {
		switcher.setCurrentText(getCurrentLabel());
	}
	
	/**
	 * Values and entries must line up by index; entries may be shorter than values, or null.
	 */
	public void setValues(CharSequence[] values, CharSequence[] entries){
		this.values=values;
		this.entries=entries;
		
		// Refreshes the label without animation; the counter is kept, so the shown index is the
		// old counter wrapped to the new length.
		showCurrent();
	}

	private int getIndex() {
		// Wraps any counter, including negative ones left by prev clicks, into 0 to length minus
		// 1. With three values, selected -1 gives ((-1 % 3) + 3) % 3 = 2, the last value.
		return (((selected % values.length)+values.length) % values.length);
	}

	public View makeView() {
		TextView t = new TextView(getContext());
		t.setLayoutParams(new TextSwitcher.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		t.setGravity(Gravity.CENTER);
		t.setTextSize(textSize);
		t.setTextColor(textColor);
		return t;
	}

	public void onClick(View v) {
		// Next counts up and prev counts down without bounds, and the direction chooses which pair
		// of slide animations plays.
		boolean inc=true;
		if (v.getId()==R.id.next){
			selected++;
		}else if(v.getId()==R.id.prev){
			inc=false;
			selected--;
		}
		switcher.setInAnimation(getInAnimation(inc));
		switcher.setOutAnimation(getOutAnimation(inc));
		// setText animates to the new label, while showCurrent uses setCurrentText, which swaps it
		// without animation.
		switcher.setText(getCurrentLabel());
	}

	private Animation getOutAnimation(boolean inc) {
		return inc?slideOutNext:slideOutPrev;
	}

	private Animation getInAnimation(boolean inc) {
		return inc?slideInNext:slideInPrev;
	}
	
	/**
	 * Returns the raw value, not the display entry, at the wrapped index.
	 */
	public Object getSelectedValue(){
		return values[getIndex()];
	}

	static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = SwitchableSelector.CREATOR;
		/**
		 * The selected counter as it was when saved, still unwrapped.
		 */
		int stateToSave;
		CharSequence[] values;
		CharSequence[] entries;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			this.stateToSave = in.readInt();
			// readArray gives back an Object[]; its elements are copied into a CharSequence[].
			this.values=toTexts(in.readArray(getClass().getClassLoader()));
			this.entries=toTexts(in.readArray(getClass().getClassLoader()));
		}

		private static CharSequence[] toTexts(Object[] array) {
			return array == null ? null : Arrays.copyOf(array, array.length, CharSequence[].class);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(this.stateToSave);
			out.writeArray(values);
			out.writeArray(entries);
		}

	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.stateToSave = selected;
		ss.values=values;
		ss.entries=entries;
		return ss;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// States not produced by onSaveInstanceState go straight to the superclass and leave the
		// selection as it is.
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		selected = ss.stateToSave;
		entries=ss.entries;
		values=ss.values;
		
		showCurrent();
	}

}
