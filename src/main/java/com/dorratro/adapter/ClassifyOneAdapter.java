/*
 * Binds ClassifyOne goods into cells of a two-column grid: a square picture, the name, the
 * promotion price and a struck-through shop price. getView inflates searchinfo_item only when no
 * view is offered for reuse, and caches its children in a ViewHolder kept as the view's tag. It
 * then sizes the image and the line to half the screen width less a gutter, loads the picture with
 * Picasso and decides whether the shop price shows. The count comes straight from the list passed
 * in, so the caller owns that list and must call notifyDataSetChanged after changing it.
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
import com.dorratro.model.index.ClassifyOne;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 二级分类搜索
 */
public class ClassifyOneAdapter extends BaseAdapter {

    private List<ClassifyOne> list;
    private Context context;

    public ClassifyOneAdapter(List<ClassifyOne> list, Context context) {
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
        ViewHolder holder = null;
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

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = (wm.getDefaultDisplay().getWidth() - 60) / 2;

        //为ImageView设置宽高相同
        ViewGroup.LayoutParams para = holder.image.getLayoutParams();
        para.height = width;
        para.width = width;
        holder.image.setLayoutParams(para);

        //为line设置宽度
         para = holder.line.getLayoutParams();
        para.width = width;
        holder.line.setLayoutParams(para);


        Picasso.with(context).load(list.get(position).getOriginal_img()).placeholder(R.mipmap.morentu).error(R.mipmap.morentu).into(holder.image);
        holder.shop_price.setText("￥" + list.get(position).getShop_price());
        // The shop price is drawn struck through to set it apart from the promotion price shown
        // beside it.
        holder.shop_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.promote_price.setText("￥" + list.get(position).getPromote_price());
        holder.name.setText(list.get(position).getGoods_name());


        // Both prices must parse as floats or this throws. For example, shop "99.00" against
        // promote "79.00" shows the struck price, while equal prices hide it. Both branches set
        // visibility because a recycled cell may still carry the state of an earlier item.
        if (Float.parseFloat(list.get(position).getShop_price()) > Float.parseFloat(list.get(position).getPromote_price())) {
            holder.shop_price.setVisibility(View.VISIBLE);
        } else {
            holder.shop_price.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the child views found once per inflated cell; stored as the view's tag so later binds
     * skip findViewById.
     */
    class ViewHolder {
        ImageView image;
        TextView name;
        TextView promote_price;
        TextView shop_price;
        LinearLayout line;
    }
}
