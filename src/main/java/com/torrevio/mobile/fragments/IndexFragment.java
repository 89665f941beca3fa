/*
 * Alphabetical index of every element in the data source, sorted by an overridable field. It can
 * optionally add first-letter header rows and fast scrolling. The adapter keeps one mixed list of
 * String headers and Element rows and tells them apart with instanceof. Tapping an element opens
 * SHOW_DATA with a one-element session. Subclasses can change the sort field, label, sections and
 * session creation.
 */
package com.torrevio.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torrevio.mobile.Action;
import com.torrevio.mobile.R;
import com.torrevio.mobile.datasource.CommonFields;
import com.torrevio.mobile.datasource.CoreField;
import com.torrevio.mobile.datasource.DataSource;
import com.torrevio.mobile.datasource.Element;
import com.torrevio.mobile.datasource.SessionData;
import com.torrevio.mobile.strict.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class IndexFragment extends BaseListFragment {

	private IndexAdapter indexAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class's list view is placed inside the index_fragment container layout.
		final View listView = super.onCreateView(inflater, container, savedInstanceState);
		final View wrapper = inflater.inflate(R.layout.index_fragment, container, false);
		final ViewGroup c = (ViewGroup) wrapper.findViewById(R.id.index_fragment_container);
		c.addView(listView);
		return wrapper;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		indexAdapter = new IndexAdapter();
		setListAdapter(indexAdapter);
		// Fast scroll is on only with sections, since the adapter's section indexing relies on
		// header rows.
		getListView().setFastScrollEnabled(isSectionsEnabled());
		getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.gap_tiny));
		getListView().setDivider(getResources().getDrawable(android.R.color.transparent));

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast holds because isEnabled keeps header rows from being clicked.
				final Element element = (Element) indexAdapter.getItem(position);
				final SessionData sessionData = createSessionData(element);
				startActivity(Utils.createIntent(getActivity(), Action.SHOW_DATA,
						"data", sessionData));
			}
		});
	}

	protected CoreField getSortField() {
		return CommonFields.NAME;
	}

	protected CoreField getLabelField() {
		return CommonFields.NAME;
	}

	protected String getLabel(final Element element) {
		return element.getString(getLabelField());
	}

	protected boolean isSectionsEnabled() {
		return true;
	}

	protected SessionData createSessionData(final Element element) {
		return getCoreApp().createSessionData(new int[]{element.getInt(CommonFields.ID)});
	}

	private final class IndexAdapter extends BaseAdapter implements SectionIndexer {

		/**
		 * View type numbers must stay within 0..getViewTypeCount() − 1 for ListView view
		 * recycling.
		 */
		private static final int ELEMENT_VIEW = 0;
		private static final int SECTION_VIEW = 1;

		DataSource dataSource;
		ArrayList<Object> data;
		ArrayList<String> sections;

		private IndexAdapter() {
			dataSource = getCoreApp().getDataSource();
			String section = null;
			data = new ArrayList<Object>();
			sections = new ArrayList<String>();
			// insert a section header before each new first letter
			for (Iterator<Element> it = dataSource.getElements(getSortField());
				 it.hasNext();) {
				final Element element = it.next();
				if (isSectionsEnabled()) {
					// Upper-casing puts a and A under one header; an empty sort value throws in
					// charAt(0).
					final String s = String.valueOf(element.getString(getSortField()).charAt(0)).toUpperCase();
					if (!s.equals(section)) {
						data.add(s);
						sections.add(s);
						section = s;
					}
				}
				data.add(element);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			switch (getItemViewType(position)) {
				case ELEMENT_VIEW:
					if (convertView == null) {
						// Reusing convertView is possible only because ListView hands back views
						// of the same item type.
						convertView = getLayoutInflater(null).inflate(R.layout.index_item, parent, false);
					}
					final Element element = (Element) getItem(position);
					((TextView) convertView).setText(getLabel(element));
					break;
				case SECTION_VIEW:
					if (convertView == null) {
						convertView = getLayoutInflater(null).inflate(R.layout.index_section_item, parent, false);
					}
					((TextView) convertView).setText(getItem(position).toString());
					break;
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position) instanceof Element ? ELEMENT_VIEW : SECTION_VIEW;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) == ELEMENT_VIEW;
		}

		@Override
		public Object[] getSections() {
			return sections.toArray();
		}

		@Override
		public int getPositionForSection(int section) {
			// indexOf matches only header Strings, because Element rows are a different type. A
			// missing header gives −1, which is clamped to 0.
			int p = data.indexOf(sections.get(section));
			if (p >= data.size()) {
				p = data.size() - 1;
			} else if (p < 0) {
				p = 0;
			}
			return p;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Walks back to the nearest header at or before position. This needs sections enabled,
			// where the first item is always a header.
			while (getItemViewType(position) != SECTION_VIEW) {
				position--;
			}
			return sections.indexOf(data.get(position));
		}
	}

}
