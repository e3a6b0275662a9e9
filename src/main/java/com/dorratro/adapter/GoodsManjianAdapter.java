package com.dorratro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.model.index.GoodsManjian;

import java.util.List;

/**
 * Offers on the goods page, each a tag such as "【满赠】" followed by its text.
 */
public class GoodsManjianAdapter extends BaseAdapter {

	private Context context;
	private List<GoodsManjian> list;

	public GoodsManjianAdapter(Context context, List<GoodsManjian> list) {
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
		// A new row is inflated on every call; the list is short.
		convertView = LayoutInflater.from(context).inflate(R.layout.goods_manjian_item, null);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView content = (TextView) convertView.findViewById(R.id.content);
		name.setText(list.get(position).getName());
		content.setText(list.get(position).getContent());
		return convertView;
	}
}
