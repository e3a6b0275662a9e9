/*
 * Shows CNXH goods as RecyclerView cells, each inflated from goods_r_item into a MyViewHolder
 * whose picture, name and price are bound from the item at that position. The list is kept by
 * reference, not copied, and is read on every count and bind. Each bind gives the cell a click
 * listener that forwards the cell and its bound position to the listener set through
 * setOnItemClickLitener; while none is set, taps do nothing.
 */
package com.dorratro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.model.index.CNXH;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The horizontal "猜你喜欢" strip on the goods page: picture, name and price of each goods. A tap is
 * passed to the listener set by the screen.
 */
public class GoodsRAdapter extends RecyclerView.Adapter<GoodsRAdapter.MyViewHolder> {

	/**
	 * Called with the tapped cell's view and the position it was bound at.
	 */
	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	private OnItemClickLitener mOnItemClickLitener;
	private Context context;
	private List<CNXH> list;

	public GoodsRAdapter(Context context, List<CNXH> list) {
		this.context = context;
		this.list = list;
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView adds the cell itself; passing parent
		// still gives the layout's params their parent's type.
		return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.goods_r_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		// Picasso cancels any earlier load aimed at the same ImageView, so a recycled holder ends
		// up with this goods' picture; morentu shows while loading and when the load fails.
		Picasso.with(context).load(list.get(position).getOriginal_img()).placeholder(R.mipmap.morentu)
				.error(R.mipmap.morentu).into(holder.image);
		holder.name.setText(list.get(position).getGoods_name());
		// The price string is shown as sent, after the yuan sign; for example "19.90" becomes
		// "￥19.90".
		holder.price.setText("￥" + list.get(position).getPromote_price());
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
		TextView name, price;

		public MyViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.image);
			name = (TextView) view.findViewById(R.id.name);
			price = (TextView) view.findViewById(R.id.price);
		}
	}
}
