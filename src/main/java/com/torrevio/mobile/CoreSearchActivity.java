/*
 * Searches the application's data source for the text in a search box, started by the search icon
 * or the Enter key. A background thread in run merges the matches from each search field, plus one
 * combined match, into an ordered set of element ids while a horizontal progress dialog is shown.
 * A static Handler passes the outcome back. On success it opens the data view with a session built
 * from the ids and finishes. Otherwise it dismisses the dialog and shows a "Nothing found." toast.
 */
package com.torrevio.mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torrevio.mobile.datasource.CoreField;
import com.torrevio.mobile.datasource.DataSource;
import com.torrevio.mobile.datasource.SessionData;
import com.torrevio.mobile.strict.Utils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@Deprecated
public abstract class CoreSearchActivity extends CoreActivity implements View.OnClickListener, View.OnKeyListener, Runnable {
	private EditText searchBox;
	private DataSource dataSource;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getActivityLayout());
		dataSource = getCoreApp().getDataSource();
		searchBox = (EditText) findViewById(getSearchBoxId());
		searchBox.setOnKeyListener(this);
		findViewById(getSearchIconId()).setOnClickListener(this);
		View view = findViewById(getHomeIconId());
		if (view != null) {
			view.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == getSearchIconId()) {
			startSearchThread();
		} else if (id == getHomeIconId()) {
			startActivity(getHomeIntent());
		}
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean processed = false;
		// pressing Enter key
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			processed = true;
			startSearchThread();
		}
		return processed;
	}

	private void startSearchThread() {
		String request = searchBox.getText().toString();
		// Blank text only shows a prompt; no thread is started.
		if (Utils.isBlank(request)) {
			Toast.makeText(this, "Enter a request", Toast.LENGTH_SHORT).show();
		} else {
			// The dialog is created once and reused, so its progress is reset before each search.
			getProgressDialog().setProgress(0);
			getProgressDialog().show();
			new Thread(this).start();
		}
	}

	private ProgressDialog progressDialog;

	private ProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("Search in progress");
			// The maximum is set once, from the data source size when the dialog is first created.
			progressDialog.setMax(dataSource.getSize());
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		return progressDialog;
	}

	/**
	 * The handler is static and holds no activity. The activity and its result travel in each
	 * message through ActivityHolder.
	 */
	private static Handler searchResultsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ActivityHolder objects = (ActivityHolder) msg.obj;
			if (msg.what == SUCCESSFUL) {
				// Results are opened before the dialog is dismissed and the search activity
				// finished.
				objects.activity.startShowResultsActivity(objects.result);
				objects.activity.getProgressDialog().dismiss();
				objects.activity.finish();
			} else {
				objects.activity.getProgressDialog().dismiss();
				Toast.makeText(objects.activity, "Nothing found.", Toast.LENGTH_SHORT).show();
			}
		}
	};
	private static final int SUCCESSFUL = 1;

	@Override
	// called from a working thread
	public void run() {
		String request = searchBox.getText().toString();
		// LinkedHashSet drops ids found by more than one field and keeps the order in which they
		// were first found.
		Set<Integer> result = new LinkedHashSet<Integer>();
		List<CoreField> searchFields = getCoreApp().getSearchFields();
		for (CoreField field : searchFields) {
			int[] filteredData = dataSource.filterElements(field, request);
			addIntoSet(result, filteredData);
		}
		// The combined filter receives the progress dialog so it can report progress while
		// scanning.
		int[] filteredData = dataSource.filterElements(request, searchFields, getProgressDialog());
		addIntoSet(result, filteredData);
		ActivityHolder activityHolder = new ActivityHolder();
		activityHolder.activity = this;
		activityHolder.result = result;
		// The what code 0 means nothing was found; SUCCESSFUL (1) carries the ids.
		if (result.size() == 0) {
			searchResultsHandler.sendMessage(Message.obtain(searchResultsHandler, 0, activityHolder));
		} else {
			searchResultsHandler.sendMessage(Message.obtain(searchResultsHandler, SUCCESSFUL, activityHolder));
		}
	}

	private void addIntoSet(Set<Integer> result, int[] filteredData) {
		for (int data : filteredData) {
			result.add(data);
		}
	}

	protected void startShowResultsActivity(Set<Integer> result) {
		// The set is copied to an array in iteration order, so the results keep the search order.
		int[] intData = new int[result.size()];
		int i = 0;
		for (int value : result) {
			intData[i++] = value;
		}
		SessionData sessionData = getCoreApp().createSessionData(intData);
		Intent intent = new Intent(Utils.getAction(this, Action.SHOW_DATA));
		intent.putExtra("data", sessionData);
		startActivity(intent);
	}

	protected abstract int getSearchBoxId();

	protected abstract int getSearchIconId();

	protected abstract int getHomeIconId();

	protected abstract int getActivityLayout();

	private static class ActivityHolder {
		CoreSearchActivity activity;
		Set<Integer> result;
	}
}
