/*
 * Binds each Special in a list to an inflated specail_item row for an AdapterView. getView reuses
 * a cached ViewHolder on recycled rows and sizes a square image and the text block to half the
 * display width after an 80-pixel margin. It then loads the image with Picasso and shows the
 * struck-through shop price only when it exceeds the promote price.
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
import com.dorratro.model.index.Special;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SpecialAdapter extends BaseAdapter {

    /**
     * The constructor stores the caller's list reference, and getView reads rows from it by
     * position.
     */
    private List<Special> list;
    private Context context;

    public SpecialAdapter(Context context,List<Special> list) {

        this.list = list;
        this.context=context;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.specail_item, null);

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

        WindowManager wm = (WindowManager)context. getSystemService(Context.WINDOW_SERVICE);
        // Half of the display width after subtracting 80 pixels; on a 1080-pixel display this
        // gives (1080 - 80) / 2 = 500.
        int width = (wm.getDefaultDisplay().getWidth()-80)/2;
        ViewGroup.LayoutParams para;
        // The image is made square at that width, and the text block below is given the same
        // width.
        para = holder.image.getLayoutParams();
        para.height = width;
        para.width = width;
        holder.image.setLayoutParams(para);
        para = holder.line.getLayoutParams();
        para.width = width;
        holder.line.setLayoutParams(para);
        // Picasso shows morentu while loading and again if the load fails.
        Picasso.with(context).load(list.get(position).getOriginal_img()).placeholder(R.mipmap.morentu).error(R.mipmap.morentu).into(holder.image);
        holder.shop_price.setText("￥" + list.get(position).getShop_price());
        // setFlags replaces the paint's flags with the strike-through flag.
        holder.shop_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.promote_price.setText("￥" + list.get(position).getPromote_price());
        holder.name.setText(list.get(position).getGoods_name());
        // Both prices are parsed as floats: "99.00" against "79.00" shows the old price, and equal
        // prices hide it. A price that is not a number makes parseFloat throw, and the exception
        // leaves getView.
        if (Float.parseFloat(list.get(position).getShop_price()) > Float.parseFloat(list.get(position).getPromote_price())) {
            holder.shop_price.setVisibility(View.VISIBLE);
        } else {
            holder.shop_price.setVisibility(View.GONE);
        }


        return convertView;
    }
    /**
     * Holds the row's views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        ImageView image;
        TextView name;
        TextView shop_price;
        TextView promote_price;
        LinearLayout line;
    }
}
