/*
 * Feeds a list view one row per Comment, showing the writer's head picture and name above the
 * comment text. The adapter keeps the caller's list itself rather than a copy, so getCount and
 * getView read whatever it holds at the time they run.
 */
package com.dorratro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.model.index.Comment;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Comments on the goods page: the writer's head picture and name over the comment text.
 */
public class GoodsFragment2Adapter extends BaseAdapter {

	private Context context;
	private List<Comment> list;

	public GoodsFragment2Adapter(Context context, List<Comment> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * getItem and getItemId carry no data (null and 0), so rows are told apart only by their
	 * position.
	 */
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
		// A fresh row is inflated on each call instead of reusing convertView, so no picture or
		// text from another comment carries over.
		convertView = LayoutInflater.from(context).inflate(R.layout.goods_fragment2_item, null);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView content = (TextView) convertView.findViewById(R.id.content);

		name.setText(list.get(position).getUser_name());
		content.setText(list.get(position).getContent());
		// A user without a head picture has "" here, which Picasso cannot load.
		if (!list.get(position).getUser_head().equals("")) {
			Picasso.with(context).load(list.get(position).getUser_head()).placeholder(R.mipmap.index_moren_head)
					.error(R.mipmap.index_moren_head).into(image);
		} else {
			image.setImageResource(R.mipmap.index_moren_head);
		}
		return convertView;
	}
}
