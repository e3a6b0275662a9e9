/*
 * Drives a shopping-cart list whose rows let the user check an item, change its quantity, delete
 * it or open its goods page. A click first changes the Shopping model and the row's views at once,
 * recomputes the totals in sethannder and then posts the change to the cart endpoint. The response
 * listeners undo the local change if the server rejects it or the network fails. Results reach the
 * hosting screen as Handler messages: what 1 carries the formatted total, what 2 carries the
 * select-all state and what 3 reports a finished delete.
 */
package com.dorratro.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.dorratro.activity.GoodsActivity;
import com.dorratro.model.index.Shopping;
import com.dorratro.model.index.User;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShoppingAdapter extends BaseAdapter {

    private List<Shopping> list;
    private Context context;
    /**
     * Receives message codes 1, 2 and 3 from sethannder, the checkbox click and a successful
     * delete.
     */
    private Handler handler;
    /**
     * A count badge found in the hosting activity; it is written only when id is 2.
     */
    private TextView textView;
    private RequestQueue requestQueue;
    /**
     * Each of these fields holds only the most recent request of its kind; the queue owns the
     * requests once they are added.
     */
    private Request<JSONObject> requestadd;
    private Request<JSONObject> requestreduce;
    private Request<JSONObject> requestdelete;
    /**
     * Read once at construction, so every request sends the user id, token and timestamp saved at
     * that moment.
     */
    private User user;
    private SVProgressHUD mSVProgressHUD;
    private Activity activity;
    /**
     * Selects the screen mode; only the value 2 is tested, in sethannder, to decide whether the
     * badge is updated.
     */
    private int id = 0;


    public ShoppingAdapter(Activity activity, List<Shopping> list, Handler handler, int id) {

        this.list = list;
        this.activity = activity;
        this.context = activity;
        this.handler = handler;
        this.id = id;
        requestQueue = Volley.newRequestQueue(context);
        user = SaveUser.readuser(context);
        // setText on this view is reached only when id is 2, so the activity needs a
        // shoppingcat_num view only in that mode.
        textView = (TextView) activity.findViewById(R.id.shoppingcat_num);
        mSVProgressHUD = new SVProgressHUD(context);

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
        final ViewHoder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.shopping_item, null);
            holder = new ViewHoder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.image_text = (TextView) convertView.findViewById(R.id.image_text);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.reduce = (ImageView) convertView.findViewById(R.id.reduce);
            holder.add = (ImageView) convertView.findViewById(R.id.add);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);
            holder.mengban = (ImageView) convertView.findViewById(R.id.mengban);

            convertView.setTag(holder);
        } else {

            holder = (ViewHoder) convertView.getTag();

        }
        convertView.setTag(holder);
        Picasso.with(context).load(list.get(position).getOriginal_img()).placeholder(R.mipmap.morentu).error(R.mipmap.morentu).into(holder.image);
        // The points suffix is added whenever hgintegral is not exactly "0". For example, price 59
        // with 100 points shows "￥59+100积分".
        if (list.get(position).getHgintegral().equals("0")) {
            holder.price.setText("￥" + list.get(position).getGoods_price());
        } else {
            holder.price.setText("￥" + list.get(position).getGoods_price() + "+" + list.get(position).getHgintegral() + "积分");
        }
        holder.name.setText(list.get(position).getGoods_name());
        holder.num.setText(list.get(position).getGoods_number());
        // New listeners are attached on every bind so that the position and holder they hold match
        // the row now shown in this recycled view.
        holder.reduce.setOnClickListener(new Myonclick(position, holder));
        holder.add.setOnClickListener(new Myonclick(position, holder));
        holder.delete.setOnClickListener(new Myonclick(position, holder));
        holder.checkbox.setOnClickListener(new Myonclick(position, holder));

        // The checkbox is set from the model on every bind because a recycled view still shows the
        // previous row's state.
        if (list.get(position).ischeck()) {
            holder.checkbox.setChecked(true);
        } else {
            holder.checkbox.setChecked(false);
        }

        holder.image_text.setText("只剩" + list.get(position).getStock() + "件");
        // A stock of 1 to 10 shows the "only N left" label on a background at alpha 123 of 255.
        // The overlay is hidden in that case. A stock string that is not an integer makes
        // Integer.valueOf throw.
        if (Integer.valueOf(list.get(position).getStock()) <= 10 && Integer.valueOf(list.get(position).getStock()) > 0) {
            holder.image_text.setVisibility(View.VISIBLE);
            holder.image_text.getBackground().setAlpha(123);
            holder.mengban.setVisibility(View.GONE);

        } else if (Integer.valueOf(list.get(position).getStock()) == 0) {
            holder.image_text.setVisibility(View.VISIBLE);
            holder.image_text.getBackground().setAlpha(123);
            holder.mengban.setVisibility(View.VISIBLE);
            holder.mengban.getBackground().setAlpha(123);
            holder.image_text.setText("无货");
        } else {
            holder.image_text.setVisibility(View.GONE);
            holder.mengban.setVisibility(View.GONE);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the goods page, passing the goods id under the key "goodsId".
                Intent intent = new Intent(context, GoodsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("goodsId", list.get(position).getGoods_id());
                UtilTools.log(list.get(position).getGoods_id() + "           bundle");
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });


        return convertView;
    }

    /**
     * Recomputes the totals over checked rows only. For example, checked rows priced 12.5 × 2 and
     * 3 × 1 give a sum of 28.0, sent as "28.00", and a quantity of 3. It must run after any change
     * to a check flag or a quantity, or the totals shown go stale.
     */
    private void sethannder() {
        float allmenoy = 0;
        int all_number = 0;
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).ischeck() == true) {
                float gprices = Float.parseFloat(list.get(j).getGoods_price());
                int count = Integer.valueOf(list.get(j).getGoods_number());
                allmenoy += (gprices * count);

            }
        }
        // A second pass over the same checked rows sums the quantities for the badge.
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).ischeck() == true) {
                int count = Integer.valueOf(list.get(j).getGoods_number());
                all_number += count;

            }
        }

        if (id == 2) {

            // 底部标签购物车提示改变,
            textView.setText(all_number + "");

        }
        // The pattern keeps at least one integer digit and always two decimals: 0 becomes "0.00",
        // and 1234.5 becomes "1234.50".
        DecimalFormat fnum = new DecimalFormat("##0.00");
        String dd = fnum.format(allmenoy);

        Message search = new Message();
        search.what = 1;
        Bundle b = new Bundle();
        b.putString("allmenoy", dd + "");
        search.setData(b);
        // Message code 1 carries the formatted total under the key "allmenoy".
        handler.sendMessage(search);

    }

    /**
     * Posts the "plus" action for one item. The count was already raised locally; a rejection or
     * network error lowers it by one again.
     */
    private void makeHttpAdd(final String goodsid, final ViewHoder holder, final int position) {

        // The plus, minus and cart_del operations all post to this one URL and differ only by the
        // "act" value.
        String url = "https://api.shop.example/flow/flow_v15/index";
        Map<String, String> map = new HashMap<>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp",user.getTimestamp());
        map.put("act","plus");
        map.put("from", "Android");
        map.put("goods_id", goodsid);
        // The device id from Installation is sent with every cart request.
        map.put("uuid", Installation.id(context));


        requestadd = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    UtilTools.log(response.toString());
                    // Any "error" value other than "0" counts as a rejection. The rollback
                    // decrements the count currently stored in the model rather than a saved
                    // value, so each rejected tap undoes exactly one step.
                    if (!response.getString("error").equals("0")) {
                        int i = Integer.parseInt(list.get(position).getGoods_number());
                        i--;
                        list.get(position).setGoods_number(i+"");
                        holder.num.setText("" + i);
                        sethannder();
                        UtilTools.toast(context, response.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilTools.toast(context, "网络状态不好");

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int i = Integer.parseInt(list.get(position).getGoods_number());
                i--;
                list.get(position).setGoods_number(i+"");
                holder.num.setText("" + i);
                UtilTools.toast(context, "网络状态不好");
                sethannder();
            }
        }, map);
        requestQueue.add(requestadd);
    }

    /**
     * Posts the "minus" action after the count was already lowered by one locally. A rejection or
     * a network error raises it by one again.
     */
    private void makeHttpReduce(final String goodsid, final ViewHoder holder, final int position) {
        String url = "https://api.shop.example/flow/flow_v15/index";
        Map<String, String> map = new HashMap<>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp",user.getTimestamp());
        map.put("act","minus");
        map.put("from", "Android");
        map.put("goods_id", goodsid);
        map.put("uuid", Installation.id(context));


        requestreduce = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    UtilTools.log(response.toString());
                    // A rejection restores the count without a toast; only a network error shows
                    // one.
                    if (!response.getString("error").equals("0")) {
                        int i = Integer.parseInt(list.get(position).getGoods_number());
                        i++;
                        list.get(position).setGoods_number(i+"");
                        holder.num.setText("" + i);
                        sethannder();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int i = Integer.parseInt(list.get(position).getGoods_number());
                i++;
                list.get(position).setGoods_number(i+"");
                holder.num.setText("" + i);
                UtilTools.toast(context, "网络状态不好");
                sethannder();

            }
        }, map);
        requestQueue.add(requestreduce);
    }

    /**
     * Asks the server to remove the item. The row is removed locally only after the server answers
     * with error "0".
     */
    private void makeHttpDelete(final String goodsid, final int position) {
        // The progress HUD is dismissed on both the success and the error path.
        mSVProgressHUD.showWithStatus("删除中...");
        String url = "https://api.shop.example/flow/flow_v15/index";
        Map<String, String> map = new HashMap<>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("act", "cart_del");
        map.put("from", "Android");
        map.put("goods_id", goodsid);
        map.put("uuid", Installation.id(context));


        requestdelete = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mSVProgressHUD.dismiss();
                try {
                    // With any other error value, the HUD closes and the row stays without a
                    // message.
                    if (response.getString("error").equals("0")) {
                        UtilTools.toast(context, "删除成功");
                        // Removes by the position captured when the delete icon was bound, then
                        // refreshes the list so later rows shift up.
                        list.remove(position);
                        notifyDataSetChanged();
                        Message search = new Message();
                        // Message code 3 tells the screen that a row was deleted; it carries no
                        // data.
                        search.what = 3;
                        handler.sendMessage(search);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSVProgressHUD.dismiss();
                UtilTools.toast(context, "网络状态不好");
            }
        }, map);
        requestQueue.add(requestdelete);
    }

    /**
     * Holds one cart row's views so a recycled row skips the findViewById lookups.
     */
    class ViewHoder {

        private ImageView image;
        private TextView name;//商品的全名
        private TextView price;//商品的价格
        private CheckBox checkbox;//商品的选中状态
        private TextView image_text;//只剩多少件
        private ImageView mengban;//图片蒙板

        private TextView num;//商品数量

        private ImageView reduce;//数量减
        private ImageView add;//数量加
        private ImageView delete;//删除


    }

    /**
     * Handles clicks on a row's checkbox, add, reduce and delete views. It tells them apart by
     * view id and works on the row position and holder given at bind time.
     */
    private class Myonclick implements View.OnClickListener {

        private int itemid;
        private ViewHoder viewHoder = null;

        public Myonclick(int itemid, ViewHoder viewHoder) {
            this.itemid = itemid;
            this.viewHoder = viewHoder;
        }

        @Override
        public void onClick(View v) {

            boolean ischeck = false;
            // The count is read before the switch, so a count that is not an integer makes any of
            // the four clicks throw.
            int i = Integer.valueOf(list.get(itemid).getGoods_number());
            switch (v.getId()) {

                case R.id.checkbox:
                    // The flag is toggled: it becomes true only if the row was unchecked, and
                    // false otherwise.
                    if (!list.get(itemid).ischeck()) {
                        ischeck = true;
                    }

                    UtilTools.log(ischeck + "");
                    list.get(itemid).setIscheck(ischeck);

                    int k = 0;
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).ischeck()) {
                            k++;
                        }
                    }

                    // Code 2 sends "1" when every row is checked and "2" otherwise, so the screen
                    // can set its select-all box.
                    if (k == list.size()) {
                        //全选
                        Message search = new Message();
                        search.what = 2;
                        Bundle b = new Bundle();
                        b.putString("check", "1");
                        search.setData(b);
                        handler.sendMessage(search);

                    } else {
                        //未全选
                        Message search = new Message();
                        search.what = 2;
                        Bundle b = new Bundle();
                        b.putString("check", "2");
                        search.setData(b);
                        handler.sendMessage(search);
                    }


                    // The totals are recomputed because the set of checked rows changed.
                    sethannder();


                    break;
                case R.id.add:


                    i++;
                    // The raised count must not exceed stock. With stock 5 and count 4, the count
                    // becomes 5 and is posted. With count 5, the next value 6 exceeds stock, so
                    // only the "库存不足" toast is shown.
                    if (Integer.valueOf(list.get(itemid).getStock()) >= i) {
                        viewHoder.num.setText("" + i);
                        list.get(itemid).setGoods_number(i + "");
                        sethannder();
                        makeHttpAdd(list.get(itemid).getGoods_id(), viewHoder, itemid);
                    } else {
                        // This decrement only restores the local variable; the model and the views
                        // were not changed on this path.
                        i--;
                        UtilTools.toast(context, "库存不足");

                    }


                    break;
                case R.id.reduce:

                    // Only counts of 2 or more are lowered, so a count of 1 ignores the click and
                    // never reaches 0.
                    if (i >= 2) {
                        i--;
                        viewHoder.num.setText("" + i);
                        list.get(itemid).setGoods_number(i + "");
                        sethannder();
                        makeHttpReduce(list.get(itemid).getGoods_id(), viewHoder, itemid);
                    }

                    break;
                case R.id.delete:

                    // Deletion needs confirmation in a dialog that tapping outside cannot dismiss.
                    // Only the positive button calls makeHttpDelete.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("确认删除？");
                    //点击对话框以外的区域是否让对话框消失
                    builder.setCancelable(false);
                    //设置正面按钮
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog, int id) {

                            makeHttpDelete(list.get(itemid).getGoods_id(), itemid);
                            UtilTools.log(itemid+"");

                        }
                    });
                    //设置反面按钮
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick
                                (DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    //显示提示框
                    builder.create().show();
                    break;
            }

        }
    }


}
