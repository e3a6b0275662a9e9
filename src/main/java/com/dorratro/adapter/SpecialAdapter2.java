/*
 * Fills the topic goods list from Special entries, reusing rows through a ViewHolder kept as the
 * row's tag. Every getView sizes the picture from the current screen width, then binds the
 * picture, name, wenan text and both prices. The struck-through shop price is shown only when it
 * parses higher than the promote price. The list is held by reference and read on each count and
 * bind.
 */
package com.dorratro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.model.index.Special;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * List version of SpecialAdapter for topic goods: a screen-wide square picture, then name, copy
 * text and prices. SpecialActivity2 handles the taps.
 */
public class SpecialAdapter2 extends BaseAdapter {

	private List<Special> list;
	private Context context;

	public SpecialAdapter2(Context context, List<Special> list) {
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
		// A null convertView means there is no row to reuse; the holder is then stored as the tag
		// so later reuses skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.special2_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.shop_price = (TextView) convertView.findViewById(R.id.shop_price);
			holder.promote_price = (TextView) convertView.findViewById(R.id.promote_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Display.getWidth gives pixels; on a 1080-pixel-wide screen both sides become 1080. This
		// sizing runs on every bind, so it follows the current width, for example after rotation.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The picture is a square as wide as the screen.
		int width = wm.getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams para = holder.image.getLayoutParams();
		para.height = width;
		para.width = width;
		// The params object is the image's own and is changed in place; setting it back makes the
		// view request a new layout.
		holder.image.setLayoutParams(para);

		// Picasso cancels any earlier load into this ImageView, so a reused row shows this goods'
		// picture; morentu covers loading and failure.
		Picasso.with(context).load(list.get(position).getOriginal_img()).placeholder(R.mipmap.morentu).error(R.mipmap.morentu).into(holder.image);
		holder.name.setText(list.get(position).getGoods_name());
		holder.content.setText(list.get(position).getWenan());
		holder.promote_price.setText("￥" + list.get(position).getPromote_price());
		holder.shop_price.setText("￥" + list.get(position).getShop_price());
		holder.shop_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// As in SpecialAdapter, the shop price shows only when it is higher than the promote price.
		if (Float.parseFloat(list.get(position).getShop_price()) > Float.parseFloat(list.get(position).getPromote_price())) {
			// For example, shop "128" and promote "88" parse to 128.0 > 88.0, so the crossed-out
			// price shows. Both strings must parse as floats, or Float.parseFloat throws
			// NumberFormatException.
			holder.shop_price.setVisibility(View.VISIBLE);
		} else {
			// Setting GONE here matters because a reused row keeps the visibility from its last
			// bind.
			holder.shop_price.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the row's five views so a reused row is bound without searching its layout.
	 */
	class ViewHolder {
		ImageView image;
		TextView name, content, shop_price, promote_price;
	}
}
