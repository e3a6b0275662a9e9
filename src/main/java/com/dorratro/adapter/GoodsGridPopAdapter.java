/*
 * Binds a list of Goods to grid cells for a popup: each cell shows the item's small picture
 * through Picasso and gets a background unless its click flag is "0". Every getView call inflates
 * a new cell, so no state carries over between rows.
 */
package com.dorratro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.XSF.quwan.R;
import com.dorratro.model.index.Goods;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GoodsGridPopAdapter extends BaseAdapter {

	private Context context;
	private List<Goods> goodsList;

	private int goodsId;

	public GoodsGridPopAdapter(Context context, List<Goods> goodsList,
			int goodsId) {
		this.context = context;
		this.goodsList = goodsList;
		this.goodsId = goodsId;

	}

	@Override
	public int getCount() {
		return goodsList.size();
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
		convertView = LayoutInflater.from(context).inflate(R.layout.good_grid_item,
				null);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		Picasso.with(context).load(
				goodsList.get(position).getSmall_pic()).placeholder(R.mipmap.morentu).error(R.mipmap.morentu)
				.into(image);

		LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.lin);

		if (position == goodsId) {
		}

		// Only the exact string "0" clears the background, since resource 0 removes it; any other
		// value, including an empty string, gets clear_bg. A null flag throws NullPointerException
		// here.
		if (goodsList.get(position).getIsonclik().equals("0")) {
			linearLayout.setBackgroundResource(0);
		} else {
			linearLayout.setBackgroundResource(R.drawable.clear_bg);
		}

		return convertView;
	}

}
