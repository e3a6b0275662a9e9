/*
 * Feeds a list view one row per saved search, each row showing the string stored under "item" in
 * that entry's map; the list is kept by reference, so the count and rows follow its current
 * contents.
 */
package com.dorratro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.XSF.quwan.R;

import java.util.List;
import java.util.Map;

/**
 * The search history. Each entry is a map holding the searched words under "item", as SavaSearch
 * stores them.
 */
public class SearchListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	public SearchListAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row without reusing convertView, and getItem and getItemId
		// return null and 0, so only the position identifies an entry.
		convertView = LayoutInflater.from(context).inflate(R.layout.search_list_item, null);
		TextView text = (TextView) convertView.findViewById(R.id.text);
		text.setText(list.get(position).get("item"));
		return convertView;
	}
}
