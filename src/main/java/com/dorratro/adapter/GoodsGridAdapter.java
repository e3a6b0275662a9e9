/*
 * Shows goods thumbnails in a grid, framing the selected one and, when built with id 2, dimming
 * goods that are out of stock. getView inflates a fresh good_grid_item on each call, so the
 * conditional overlay never leaks into another cell.
 */
package com.dorratro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.XSF.quwan.R;
import com.dorratro.model.index.Goods;
import com.dorratro.utils.UtilTools;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GoodsGridAdapter extends BaseAdapter {

    private Context context;
    private List<Goods> goodsList;
    /**
     * Acts as a mode switch: only the value 2 turns on the out-of-stock overlay.
     */
    private int id;

    public GoodsGridAdapter(Context context, List<Goods> goodsList, int id) {
        this.context = context;
        this.goodsList = goodsList;
        this.id = id;
    }

    @Override
    public int getCount() {
        return goodsList.size();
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

        convertView = LayoutInflater.from(context).inflate(R.layout.good_grid_item, null);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        ImageView kuang = (ImageView) convertView.findViewById(R.id.kuang);
        ImageView mengban = (ImageView) convertView.findViewById(R.id.mengban);

        Picasso.with(context).load(goodsList.get(position).getSmall_pic()).placeholder(R.mipmap.morentu).error(R.mipmap.morentu).into(image);
        // An Isonclik of "0" hides the selection frame; any other value shows it.
        if (goodsList.get(position).getIsonclik().equals("0")) {
            kuang.setVisibility(View.GONE);
        } else {
            kuang.setVisibility(View.VISIBLE);
        }


        UtilTools.log(position + "         是否是无货状态              " + goodsList.get(position).getGoods_num());
        if (goodsList.get(position).getGoods_num().equals("0") && id==2) { // 是否无货   0 无货
            mengban.setVisibility(View.VISIBLE);
            // An alpha of 123 out of 255 leaves the overlay about 48% opaque.
            mengban.getBackground().setAlpha(123); //0~255透明度值
        }


        return convertView;
    }
}
