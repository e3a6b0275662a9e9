/*
 * Fills a list from OrderList entries. Each getView inflates order_huo_item, loads goods_img with
 * the morentu fallback, and writes the name, the yuan-signed shop_price and the goods_num
 * quantity.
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
import com.dorratro.model.index.OrderList;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The goods of the order just placed or paid: picture, name, price and quantity.
 */
public class OrderHuoAdapter extends BaseAdapter {

	private List<OrderList> list;
	private Context context;

	public OrderHuoAdapter(List<OrderList> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Null for every position, so AdapterView.getItemAtPosition yields null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call.
		convertView = LayoutInflater.from(context).inflate(R.layout.order_huo_item, null);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView price = (TextView) convertView.findViewById(R.id.price);
		TextView num = (TextView) convertView.findViewById(R.id.num);

		Picasso.with(context).load(list.get(position).getGoods_img()).placeholder(R.mipmap.morentu)
				.error(R.mipmap.morentu).into(image);
		name.setText(list.get(position).getGoods_name());
		// The price shown is the entry's shop_price.
		price.setText("￥" + list.get(position).getShop_price());
		// For example, goods_num "3" is shown as "  ×  3".
		num.setText("  ×  " + list.get(position).getGoods_num());
		return convertView;
	}
}
