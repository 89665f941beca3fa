/*
 * Widens each default tab that SlidingTabLayout creates, so the tabs stretch across the view
 * instead of sizing to their own text.
 */
package com.torrevio.mobile.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.common.view.SlidingTabLayout;

/**
 * TabLayout which creates the tabs stretching across the view
 */

public class StretchedTabLayout extends SlidingTabLayout
{

    public StretchedTabLayout(Context context)
    {
        super(context);
    }

    public StretchedTabLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StretchedTabLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    @Override
    protected TextView createDefaultTabView(Context context)
    {
        // Reuses the view the base class builds; only its layout params change here.
        TextView tv = super.createDefaultTabView(context);

        // Weight 1.0f on every tab with MATCH_PARENT width lets a parent LinearLayout split its
        // width between all the tabs.
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        return tv;
    }
}
