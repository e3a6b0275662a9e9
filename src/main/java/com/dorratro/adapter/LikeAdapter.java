/*
 * Binds a list of Like items to cells, each showing an image, a name and two prices. getView
 * inflates searchinfo_item only when there is no view to recycle, caches its child views in a
 * ViewHolder kept as the view's tag, then fills them from the item at the given position. Images
 * load through Picasso and fall back to a default mipmap.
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
import com.dorratro.model.index.Like;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LikeAdapter extends BaseAdapter {
	/**
	 * getCount reads this list's size directly, so the list must be non-null.
	 */
	private List<Like> list;
	private Context context;

	public LikeAdapter(List<Like> list, Context context) {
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A null view means there is nothing to recycle, so the layout is inflated and its
		// children are looked up once; otherwise the holder comes back from the tag.
		if (view == null) {
			view = LayoutInflater.from(context)
					.inflate(R.layout.searchinfo_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.shop_price= (TextView) view.findViewById(R.id.shop_price);
			holder.promote_price = (TextView) view.findViewById(R.id.promote_price);
			holder.line = (LinearLayout) view.findViewById(R.id.line);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		view.setTag(holder);
		// An empty image URL shows the default mipmap and skips the resizing below, so a recycled
		// view keeps whatever size it had before.
		if(list.get(position).getGoods_img().equals("")){
			holder.image.setBackgroundResource(R.mipmap.morentu);
			Picasso.with(context).load(R.mipmap.morentu).into(holder.image);
		}else{
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// square cell sized for two columns across the screen
			int width = (wm.getDefaultDisplay().getWidth()-60)/2;
			// For example, a 1080-pixel-wide display gives (1080 - 60) / 2 = 510, so the image
			// becomes 510 by 510 and the line container becomes 510 wide.
			ViewGroup.LayoutParams para = holder.image.getLayoutParams();
			para.height = width;
			para.width = width;
			holder.image.setLayoutParams(para);
			
			para = holder.line.getLayoutParams();
			para.width = width;
			holder.line.setLayoutParams(para);
			
			Picasso.with(context).load(list.get(position).getGoods_img()).placeholder(R.mipmap.morentu).error(R.mipmap.morentu).into(holder.image);
		}
		holder.shop_price.setText("￥"+list.get(position).getShop_price());
		// The strike-through marks the shop price as the old price shown beside the promote price.
		holder.shop_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.promote_price.setText("￥"+list.get(position).getPromote_price());
		holder.name.setText(list.get(position).getGoods_name());
		// Both prices must parse as floats, or parseFloat throws. The struck price shows only when
		// it exceeds the promote price: 99.0 against 79.0 shows it, and 79.0 against 79.0 hides
		// it.
		if(Float.parseFloat(list.get(position).getShop_price()) > Float.parseFloat(list.get(position).getPromote_price())){
			holder.shop_price.setVisibility(View.VISIBLE);
		}else{
			holder.shop_price.setVisibility(View.GONE);
		}
		
		return view;
	}

	/**
	 * Holds each row's child views so that findViewById runs only when the row is inflated.
	 */
	class ViewHolder {
		ImageView image;
		TextView name;
		TextView shop_price;
		TextView promote_price;
		LinearLayout line;

	}

}
