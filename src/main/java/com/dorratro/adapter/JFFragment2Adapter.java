/*
 * Renders JFBonus entries as coupon rows: the face value in a font loaded from the app's assets,
 * the minimum order amount, the validity range and the points cost. Both amounts drop a trailing
 * two-zero decimal ending before display. Each call inflates a fresh row.
 */
package com.dorratro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.model.index.JFBonus;

import java.util.List;

public class JFFragment2Adapter extends BaseAdapter {

	private Context context;
	private List<JFBonus> list;

	public JFFragment2Adapter(Context context, List<JFBonus> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(
				R.layout.jf_fragment2_list_item, null);

		TextView price = (TextView) convertView.findViewById(R.id.price);
		TextView content = (TextView) convertView.findViewById(R.id.content);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView integral = (TextView) convertView.findViewById(R.id.integral);

		String minAmount = list.get(position).getMin_goods_amount();
		String minAmountText;

		// This checks the last two characters and, when both are "0", cuts three, which fits
		// two-decimal strings: "100.00" becomes "100" while "99.50" is kept. A string shorter than
		// two characters throws StringIndexOutOfBoundsException.
		if (minAmount.substring(minAmount.length() - 2, minAmount.length()).equals("00")) {
			minAmountText = minAmount.substring(0, minAmount.length() - 3);
		} else {
			minAmountText = minAmount;
		}

		String money = list.get(position).getType_money();
		String moneyText;
		if (money.substring(money.length() - 2, money.length()).equals("00")) {
			moneyText = money.substring(0, money.length() - 3);
		} else {
			moneyText = money;
		}

		price.setText(moneyText);

		// The typeface is read from the asset file again for every row that is bound.
		Typeface typeFace = Typeface.createFromAsset(
				context.getAssets(), "fonts/HelveticaNeueLTPro-ThEx.otf");
		price.setTypeface(typeFace);

		content.setText("订单满￥" + minAmountText + "可用");

		time.setText(list.get(position).getUse_start_date() + "至"
				+ list.get(position).getUse_end_date());

		// The points cost is shown as the raw integral string followed by a fixed suffix.
		integral.setText(list.get(position).getIntegral() + "积分");

		return convertView;
	}
}
