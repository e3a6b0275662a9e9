/*
 * Fills grid cells with Hot items, each showing a square picture, the name, the promotional price
 * and, only when it is higher, the shop price struck through. Cells are recycled through a
 * ViewHolder kept as the view tag. Every bind resizes the image and its row to half the screen
 * width after a 60-pixel allowance.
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
import com.dorratro.model.index.Hot;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HotGridViewAdapter extends BaseAdapter {

	private List<Hot> list;
	private Context context;

	public HotGridViewAdapter(List<Hot> list, Context context) {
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

		ViewHolder hold = null;
		// A new cell is inflated only when there is no view to recycle; otherwise the holder saved
		// in its tag is reused and its findViewById lookups are skipped.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.searchinfo_item, null);
			hold = new ViewHolder();
			hold.image = (ImageView) convertView.findViewById(R.id.image);
			hold.name = (TextView) convertView.findViewById(R.id.name);
			hold.shop_price = (TextView) convertView
					.findViewById(R.id.shop_price);
			hold.promote_price = (TextView) convertView
					.findViewById(R.id.promote_price);
			hold.line = (LinearLayout) convertView.findViewById(R.id.line);
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}
		convertView.setTag(hold);
		
		

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Example: a 1080-pixel-wide display gives (1080 - 60) / 2 = 510, so the image becomes 510
		// by 510 and the row below it 510 wide.
		int width = (wm.getDefaultDisplay().getWidth() - 60) / 2;
		ViewGroup.LayoutParams para;
		para = hold.image.getLayoutParams();
		para.height = width;
		para.width = width;
		hold.image.setLayoutParams(para);

		para = hold.line.getLayoutParams();
		para.width = width;
		hold.line.setLayoutParams(para);
		
		Picasso.with(context).load(list.get(position).getGoods_img()).placeholder(R.mipmap.morentu).error(R.mipmap.morentu)
		.into(hold.image);

		hold.shop_price.setText("￥" + list.get(position).getShop_price());

		hold.shop_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		hold.promote_price.setText("￥" + list.get(position).getPromote_price());

		hold.name.setText(list.get(position).getGoods_name());

		// Both prices are parsed as floats, and a value that is not numeric makes parseFloat throw
		// NumberFormatException. Example: shop 99 and promote 79 shows the struck shop price,
		// while equal prices hide it.
		if (Float.parseFloat(list.get(position).getShop_price()) > Float
				.parseFloat(list.get(position).getPromote_price())) {
			hold.shop_price.setVisibility(View.VISIBLE);
		} else {
			hold.shop_price.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name, shop_price, promote_price;
		LinearLayout line;
	}

}
