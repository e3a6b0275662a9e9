/*
 * Shows the goods of the order being confirmed as a read-only list, with a count header and a back
 * button. onCreate reads the shared list from the Application once, and the inner adapter reads
 * that same field, so the header and the rows always agree. Nothing in this screen changes the
 * list.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.application.Myapplication;
import com.dorratro.model.index.Shopping;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单里的商品清单，商品由 ConfirmedOrderActivity 放在 Myapplication.orderLists
 */
public class OrderListActivity extends Activity {
    private TextView back;
    private TextView num;
    private ListView listView;
    private List<Shopping> list;
    private Myapplication myapplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list_activity);
        // getApplicationContext returns the app's Application object, so this cast holds only
        // while Myapplication is the declared application class.
        myapplication = (Myapplication) getApplicationContext();
        list = myapplication.getOrderLists();
        // A missing list becomes an empty one, so the header reads 共0件 and the adapter reports no
        // rows instead of failing on size().
        if (list == null) {
            list = new ArrayList<Shopping>();
        }
        back = (TextView) findViewById(R.id.back);
        num = (TextView) findViewById(R.id.num);
        listView = (ListView) findViewById(R.id.listview);
        num.setText("共" + list.size() + "件");
        // The Activity is passed as the context for inflating rows and for Picasso.
        listView.setAdapter(new OrderListAdapter(this));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class OrderListAdapter extends BaseAdapter {
        private Context context;

        OrderListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, but the four views are looked up again on
            // every bind because no holder is kept.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.order_list_activity_item, null);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView price = (TextView) convertView.findViewById(R.id.price);
            TextView goods_num = (TextView) convertView.findViewById(R.id.goods_num);
            // The same default picture shows while the image loads and when the load fails.
            Picasso.with(context).load(list.get(position).getOriginal_img()).placeholder(R.mipmap.morentu)
                    .error(R.mipmap.morentu).into(image);
            name.setText(list.get(position).getGoods_name());
            price.setText("￥" + list.get(position).getGoods_price());
            // For example, a quantity of 3 shows as "  ×  3".
            goods_num.setText("  ×  " + list.get(position).getGoods_number());
            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking; this call and the one in onPause must stay paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
