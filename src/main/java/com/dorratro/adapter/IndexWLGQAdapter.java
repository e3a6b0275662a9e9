/*
 * Binds IndexWolegequ goods to RecyclerView cells inflated from index_wlgq_item. Each cell gets a
 * Picasso-loaded picture, the name, the promotion price and a struck-through shop price. The shop
 * price's visibility is decided on every bind by comparing the two prices as floats. Each bind
 * also gives the cell a click listener that reports the cell and its bound position to the
 * listener from setOnItemClickLitener; with none set, taps are ignored.
 */
package com.dorratro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.model.index.IndexWolegequ;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The horizontal "我乐个趣" strip on the home page, one goods per cell as in WLGQAdapter: picture,
 * name, promotion price and the crossed-out shop price. A tap is passed to the listener.
 */
public class IndexWLGQAdapter extends RecyclerView.Adapter<IndexWLGQAdapter.MyViewHolder> {

	/**
	 * Receives the tapped cell and the position it was bound at.
	 */
	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	private OnItemClickLitener mOnItemClickLitener;
	private Context context;
	private List<IndexWolegequ> list;

	public IndexWLGQAdapter(Context context, List<IndexWolegequ> list) {
		this.context = context;
		this.list = list;
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false; the RecyclerView adds the cell to itself.
		return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.index_wlgq_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		// Picasso cancels an earlier load into the same ImageView, so a recycled cell shows this
		// goods' picture.
		Picasso.with(context).load(list.get(position).getOriginal_img()).placeholder(R.mipmap.morentu)
				.error(R.mipmap.morentu).into(holder.image);
		holder.name.setText(list.get(position).getGoods_name());
		holder.promote_price.setText("￥" + list.get(position).getPromote_price());
		holder.shop_price.setText("￥" + list.get(position).getShop_price());
		// The strike-through stays on the TextView's paint, so reused cells keep it.
		holder.shop_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// As in WLGQAdapter, the shop price shows only when it is higher than the promotion price.
		if (Float.parseFloat(list.get(position).getShop_price()) > Float.parseFloat(list.get(position).getPromote_price())) {
			// For example, shop "99" and promote "59.9" parse to 99.0 > 59.9, so the crossed-out
			// price shows; equal prices hide it. Both strings must parse as floats, or
			// Float.parseFloat throws NumberFormatException. Both branches set the visibility
			// because a recycled holder keeps the last one.
			holder.shop_price.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden price takes no space in the cell.
			holder.shop_price.setVisibility(View.GONE);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickLitener != null) {
					mOnItemClickLitener.onItemClick(holder.itemView, position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		TextView name, promote_price, shop_price;

		public MyViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.image);
			name = (TextView) view.findViewById(R.id.name);
			promote_price = (TextView) view.findViewById(R.id.promote_price);
			shop_price = (TextView) view.findViewById(R.id.shop_price);
		}
	}
}
