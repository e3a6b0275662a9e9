/*
 * Draws the points-goods category tabs in a RecyclerView from JFGoodsList entries, putting each
 * config_specname into the cell's one TextView. A cell's style is chosen from the entry's check
 * field at bind time, so changing the entries and notifying restyles the cells. Taps go only to
 * the listener set by setOnItemClickLitener.
 */
package com.dorratro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.model.index.JFGoodsList;

import java.util.List;

/**
 * The horizontal row of points-goods categories. The category whose check is "1" is drawn as
 * selected; JFFragment1 moves the check on a tap.
 */
public class JFFragment1Adapter extends RecyclerView.Adapter<JFFragment1Adapter.MyViewHolder> {

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	private OnItemClickLitener mOnItemClickLitener;
	private Context context;
	private List<JFGoodsList> list;

	public JFFragment1Adapter(Context context, List<JFGoodsList> list) {
		this.context = context;
		this.list = list;
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.jf_fragment1_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		holder.text.setText(list.get(position).getConfig_specname());
		// JFFragment1 sets check only on the first category when loading, so the others hold null
		// until the first tap.
		if ("1".equals(list.get(position).getCheck())) {
			// The constant comes first in the test, so a null check takes the else branch instead
			// of throwing.
			holder.text.setBackgroundResource(R.drawable.pay_bg);
			holder.text.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			// Reached for null and for any value but "1". Both branches set the background and the
			// colour because a recycled holder keeps the last style it was given.
			holder.text.setBackgroundResource(R.drawable.corners_bg);
			holder.text.setTextColor(context.getResources().getColor(R.color.grey3));
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickLitener != null) {
					// The position passed is the one captured when this cell was bound.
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
		TextView text;

		public MyViewHolder(View view) {
			super(view);
			text = (TextView) view.findViewById(R.id.text);
		}
	}
}
