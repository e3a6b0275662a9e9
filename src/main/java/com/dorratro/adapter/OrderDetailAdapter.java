/*
 * Fills one order's goods list from OrderDetail entries. Each getView inflates order_detail_item,
 * loads goods_img through Picasso, and writes the name, the price with a yuan sign and the
 * quantity after a multiplication sign. It shows the gift mark only for entries whose is_gift is
 * "1".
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
import com.dorratro.model.index.OrderDetail;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The goods of one order on the order detail screen: picture, name, price, quantity, and a
 * "赠品" mark on gifts.
 */
public class OrderDetailAdapter extends BaseAdapter {

	private Context context;
	private List<OrderDetail> list;

	public OrderDetailAdapter(Context context, List<OrderDetail> list) {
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
		convertView = LayoutInflater.from(context).inflate(R.layout.order_detail_item, null);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView price = (TextView) convertView.findViewById(R.id.price);
		TextView num = (TextView) convertView.findViewById(R.id.num);
		TextView gift = (TextView) convertView.findViewById(R.id.gift);

		Picasso.with(context).load(list.get(position).getGoods_img()).placeholder(R.mipmap.morentu)
				.error(R.mipmap.morentu).into(image);
		name.setText(list.get(position).getGoods_name());
		price.setText("￥" + list.get(position).getGoods_price());
		// For example, goods_number "2" is shown as "  ×  2", with the spaces kept around the
		// sign.
		num.setText("  ×  " + list.get(position).getGoods_number());
		if (list.get(position).getIs_gift().equals("1")) {
			// Only the exact text "1" shows the mark; any other value hides it with GONE, so the
			// mark takes no space.
			gift.setVisibility(View.VISIBLE);
		} else {
			gift.setVisibility(View.GONE);
		}
		return convertView;
	}
}
