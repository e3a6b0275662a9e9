/*
 * Turns each IndexContent entry into a list row with its spec name in fake-bold text and its
 * picture loaded by Picasso. A rectangular default image shows while the picture loads or if it
 * fails. A new row is inflated on every getView call, so recycled views are not reused.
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
import com.dorratro.model.index.IndexContent;
import com.squareup.picasso.Picasso;

import java.util.List;

public class IndexContextAdapter extends BaseAdapter {

	private Context context;
	private List<IndexContent> indexContentList;
	int i = 0;

	public IndexContextAdapter(Context context, List<IndexContent> indexContentList) {
		this.context = context;
		this.indexContentList = indexContentList;

	}

	@Override
	public int getCount() {
		return indexContentList.size();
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

		convertView = LayoutInflater.from(context).inflate(
				R.layout.index_context_list_item, null);
		TextView text = (TextView) convertView.findViewById(R.id.text);
		ImageView iamge = (ImageView) convertView.findViewById(R.id.image);

		text.setText(indexContentList.get(position).getConfig_specname());
		// Fake bold thickens the stroke through the text paint instead of switching to a bold
		// typeface.
		text.getPaint().setFakeBoldText(true);
		Picasso.with(context).load(indexContentList.get(position).getPicture_url()).placeholder(R.mipmap.morentu_rectangle).error(R.mipmap.morentu_rectangle)
		.into(iamge);

		return convertView;
	}

}
