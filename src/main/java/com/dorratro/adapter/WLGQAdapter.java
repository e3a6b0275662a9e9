/*
 * Binds a list of WLGQ goods into tiles, one per list entry, reusing each row's views through a
 * ViewHolder stored as the view's tag. Each bind loads the goods image with Picasso and writes
 * both prices with a yen sign. It then sizes the image square and the price row to half the screen
 * width less a margin, and shows the struck-through shop price only when it exceeds the promotion
 * price.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.model.index.WLGQ;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WLGQAdapter extends BaseAdapter {

	private List<WLGQ> list;
	private Context context;

	public WLGQAdapter(Context context, List<WLGQ> list) {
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

	class ViewHolder {
		ImageView image;
		TextView name, promote_price, shop_price;
		LinearLayout line;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.searchinfo_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.shop_price = (TextView) convertView.findViewById(R.id.shop_price);
			holder.promote_price = (TextView) convertView.findViewById(R.id.promote_price);
			holder.line = (LinearLayout) convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setTag(holder);
		Picasso.with(context).load(list.get(position).getOriginal_img()).placeholder(R.mipmap.morentu).error(R.mipmap.morentu)
				.into(holder.image);
		holder.shop_price.setText("￥" + list.get(position).getShop_price());
		// setFlags replaces the paint's whole flag set with strike-through, and it runs on every
		// bind, so new and recycled rows both draw the line.
		holder.shop_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.promote_price.setText("￥" + list.get(position).getPromote_price());
		holder.name.setText(list.get(position).getGoods_name());

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Half the display width after removing 60 px: for a 1080 px display the tile is (1080 -
		// 60) / 2 = 510 px, used for both image sides and the price row width.
		int width = (wm.getDefaultDisplay().getWidth() - 60) / 2;
		ViewGroup.LayoutParams para = holder.image.getLayoutParams();
		para.height = width;
		para.width = width;
		holder.image.setLayoutParams(para);

		para = holder.line.getLayoutParams();
		para.width = width;
		holder.line.setLayoutParams(para);

		// Both prices are parsed as floats on every bind, so a value that is not numeric throws
		// here; equal prices, such as 79 and 79, hide the shop price.
		if (Float.parseFloat(list.get(position).getShop_price()) > Float.parseFloat(list.get(position).getPromote_price())) {
			holder.shop_price.setVisibility(View.VISIBLE);
		} else {
			holder.shop_price.setVisibility(View.GONE);
		}
		return convertView;
	}
}
