/*
 * Feeds an AdapterView from IndexActivity entries: each getView inflates index_activity_item and
 * loads the entry's picture_url into its image. getCount follows the list, which is held by
 * reference, and getItem and getItemId carry no per-item data.
 */
package com.dorratro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.XSF.quwan.R;
import com.dorratro.model.index.IndexActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The home page's activity entries, each shown as its picture. IndexFragment handles the taps.
 */
public class IndexActivityAdapter extends BaseAdapter {

	private Context context;
	private List<IndexActivity> list;

	public IndexActivityAdapter(Context context, List<IndexActivity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Null for every position, so AdapterView.getItemAtPosition yields null here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call.
		convertView = LayoutInflater.from(context).inflate(R.layout.index_activity_item, null);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		// morentu_rectangle is shown while loading and when the load fails.
		Picasso.with(context).load(list.get(position).getPicture_url()).placeholder(R.mipmap.morentu_rectangle)
				.error(R.mipmap.morentu_rectangle).into(image);
		return convertView;
	}
}
