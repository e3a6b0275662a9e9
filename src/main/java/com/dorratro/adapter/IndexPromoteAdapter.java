/*
 * Fills the flash-deal list from IndexPromote items and reuses row views. A row's first getView
 * inflates index_promote_item and keeps its six views in a ViewHolder stored as the view's tag;
 * later calls take them back from the tag. Every call then rebinds all six views from the item,
 * countdown text included. So a notify after the items change redraws each visible row with the
 * current values.
 */
package com.dorratro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.model.index.IndexPromote;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The home page's flash deals: picture, name, prices, the number left and the countdown.
 * IndexFragment rewrites each item's daojishi every second and then notifies, so rows are recycled.
 */
public class IndexPromoteAdapter extends BaseAdapter {

	private List<IndexPromote> list;
	private Context context;

	public IndexPromoteAdapter(List<IndexPromote> list, Context context) {
		this.list = list;
		this.context = context;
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
		ViewHolder holder;
		// convertView is null only when there is no old row to reuse; storing the holder as the
		// tag lets later reuses skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.index_promote_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.promote_price = (TextView) convertView.findViewById(R.id.promote_price);
			holder.shop_price = (TextView) convertView.findViewById(R.id.shop_price);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Picasso.with(context).load(list.get(position).getOriginal_img()).placeholder(R.mipmap.morentu)
				.error(R.mipmap.morentu).into(holder.image);
		holder.name.setText(list.get(position).getGoods_name());
		holder.promote_price.setText("￥" + list.get(position).getPromote_price());
		holder.shop_price.setText("原价：￥" + list.get(position).getShop_price());
		// The flag is kept on the TextView's paint, so a reused row already has it; setting it
		// again on every bind is harmless.
		holder.shop_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// Same words as the flash-deal screen (MRTHFragent1).
		if (list.get(position).getApp_promote_number().equals("0")) {
			holder.num.setText("被秒完啦！");
		} else {
			// Any value other than the exact text "0" reaches here; for example "3" shows "仅剩3件".
			holder.num.setText("仅剩" + list.get(position).getApp_promote_number() + "件");
		}
		// Empty until IndexFragment's first countdown tick.
		holder.time.setText(list.get(position).getDaojishi());
		return convertView;
	}

	/**
	 * Keeps the row's views so a reused row is bound without searching the layout again.
	 */
	class ViewHolder {
		ImageView image;
		TextView name, promote_price, shop_price, num, time;
	}
}
