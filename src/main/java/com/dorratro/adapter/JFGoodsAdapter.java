/*
 * Lists JFGoods entries in an AdapterView. Each getView inflates jf_goods_item and fills it with
 * the picture, the name, the combined money-plus-points price and the crossed-out shop price. Each
 * row view gets its own click listener, which starts GoodsActivity with the goods id in a Bundle
 * under "goodsId". Taps are therefore handled inside the adapter, by the row view itself.
 */
package com.dorratro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.activity.GoodsActivity;
import com.dorratro.model.index.JFGoods;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Goods bought with money plus points. A row shows the points price as GoodsActivity does
 * ("￥x+N积分") over the crossed-out shop price; a tap opens the goods, where it is bought.
 */
public class JFGoodsAdapter extends BaseAdapter {

	private Context context;
	private List<JFGoods> list;

	public JFGoodsAdapter(Context context, List<JFGoods> list) {
		this.context = context;
		this.list = list;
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

	/**
	 * position is final because the click listener reads it later, when the row is tapped.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call.
		convertView = LayoutInflater.from(context).inflate(R.layout.jf_goods_item, null);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView price = (TextView) convertView.findViewById(R.id.price);
		TextView shop_price = (TextView) convertView.findViewById(R.id.shop_price);

		Picasso.with(context).load(list.get(position).getOriginal_img()).placeholder(R.mipmap.morentu)
				.error(R.mipmap.morentu).into(image);
		name.setText(list.get(position).getGoods_name());
		// For example, huangou_price "10" and huangou_integral "200" give "￥10+200积分".
		price.setText("￥" + list.get(position).getHuangou_price() + "+" + list.get(position).getHuangou_integral() + "积分");
		shop_price.setText("￥" + list.get(position).getShop_price());
		// The strike-through marks the shop price as the full price beside the points price.
		shop_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity is started from the adapter's context; a context that is not an
				// Activity needs FLAG_ACTIVITY_NEW_TASK for startActivity.
				Intent intent = new Intent(context, GoodsActivity.class);
				Bundle bundle = new Bundle();
				// The goods id is passed as a String under the key "goodsId".
				bundle.putString("goodsId", list.get(position).getGoods_id());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
