/*
 * Lists the user's coupons, each showing its whole-yuan amount in a thin font, the minimum order,
 * the validity dates and the display name. getView inflates a new discount_item view on every
 * call, so styling set for one coupon never carries over to another. Coupons whose available flag
 * is "0" get a grey background, and their amount and currency label turn grey.
 */
package com.dorratro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.model.index.Discount;
import com.dorratro.utils.UtilTools;

import java.util.List;

public class DiscountAdapter extends BaseAdapter {

    private Context context;
    private List<Discount> list;

    public DiscountAdapter(Context context, List<Discount> list) {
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
        // No view is reused and the holder is not stored as a tag; it only groups the lookups made
        // within this call.
        final ViewHolder viewHolder = new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.discount_item, null);
        viewHolder.price = (TextView) convertView.findViewById(R.id.price);
        viewHolder.name = (TextView) convertView.findViewById(R.id.name);
        viewHolder.time = (TextView) convertView.findViewById(R.id.time);
        viewHolder.classify = (TextView) convertView.findViewById(R.id.classify);
        viewHolder.rel = (RelativeLayout) convertView.findViewById(R.id.rel);
        viewHolder.priceimage = (TextView) convertView.findViewById(R.id.price_image);

        // type_money must parse as a float or this throws; "19.6" shows as 20 and "10.00" as 10.
        viewHolder.price.setText(Math.round(Float.parseFloat(list.get(position).getType_money())) + "");


        // The font is loaded from assets again on each call.
        Typeface typeFace =Typeface.createFromAsset(context.getAssets(),   "fonts/HelveticaNeueLTPro-ThEx.otf");
        viewHolder.price.setTypeface(typeFace);



        viewHolder.name.setText("订单满￥" + list.get(position).getMin_goods_amount() + "可用");
        viewHolder.time.setText(list.get(position).getUse_start_date() + "至" + list.get(position).getUse_end_date());
        viewHolder.classify.setText(list.get(position).getShow_name());
        UtilTools.log(list.get(position).getAvailable());
        // Only "0" greys the row. Because each row is freshly inflated, coupons with any other
        // value keep the layout's default look.
        if (list.get(position).getAvailable().equals("0")) {//是否可用 0 不可用
            UtilTools.log("我设置了背景");
            viewHolder.rel.setBackgroundResource(R.mipmap.youhuiquan_no_bg);
            viewHolder.priceimage.setTextColor(Color.GRAY);
            viewHolder.price.setTextColor(Color.GRAY);

        }

        return convertView;
    }

    class ViewHolder {
        private TextView price;
        private TextView name;
        private TextView time;
        private TextView classify;
        private RelativeLayout rel;
        private TextView priceimage;
    }
}
