/*
 * Builds a tab host with one tab per Action from getTabActions, each tab launching that action's
 * intent. Each tab's id, label string and icon drawable are looked up by the action name in lower
 * case. It then selects the first tab and restyles the tab bar.
 */
package com.torrevio.mobile;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.torrevio.mobile.strict.Utils;

@Deprecated
public abstract class CoreTabsActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost mTabHost = getTabHost();
		Action[] actions = getTabActions();
		for (Action action : actions) {
			Intent intent = new Intent(Utils.getAction(this, action));
			// The lower-cased action name serves as the tab id and as the name of both the string
			// and drawable resources.
			String tabId = action.toString().toLowerCase();
			String tabLabel = getString(Utils.getStringIdentifier(this, tabId));
			Drawable drawableIcon = getResources().getDrawable(Utils.getDrawableIdentifier(this, tabId));
			mTabHost.addTab(mTabHost.newTabSpec(tabId).setIndicator(tabLabel, drawableIcon).setContent(intent));
		}

		mTabHost.setCurrentTab(0);

		TabWidget tabWidget = getTabWidget();
		tabWidget.setBackgroundColor(0xFF42596B);
		int tabsCount = tabWidget.getChildCount();
		for (int i = 0; i < tabsCount; ++i) {
			// Each tab indicator is expected to contain a TextView with android.R.id.title.
			TextView textView = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
			textView.setTextColor(Color.WHITE);
		}

		tabWidget.setPadding(0, 4, 0, 0);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up is reported as unhandled.
		return false;
	}

	protected abstract Action[] getTabActions();

}
