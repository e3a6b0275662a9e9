/*
 * Shows a list of return or order records, one row per record. A row shows either one goods item
 * in detail or a count with up to four thumbnails, and its action buttons are shown or hidden by
 * string flags on each record. Each click goes through MYOnClick, which holds the row position. It
 * either opens another screen with the record's rid in the extras, or, after a confirmation dialog
 * where one is shown, posts a form through the shared Volley queue. Every post carries the user
 * credentials read once in the constructor. Cancel, delete and confirm responses send message 1 to
 * the owner's handler and dismiss the shared progress overlay.
 */
package com.dorratro.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.dorratro.activity.OrderDetailActivity;
import com.dorratro.activity.PayActivity;
import com.dorratro.activity.ReturnDetailActivity;
import com.dorratro.activity.ShoppingActivity;
import com.dorratro.activity.WuLiuActivity;
import com.dorratro.application.Myapplication;
import com.dorratro.model.index.Return;
import com.dorratro.model.index.User;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderReturnFragmentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Records indexed by row position. MYOnClick reads the rid at its stored position at click
     * time, so it acts on whatever record sits there when the button is tapped.
     */
    private List<Return> list;
    /**
     * Read once when the adapter is built. Every request copies timestamp, token and user_id from
     * this object, so a later change to the saved user is not seen by this adapter.
     */
    private User user;
    /**
     * A single queue created per adapter and used by every request method below.
     */
    private RequestQueue requestQueue;
    /**
     * Supplied by the owner. Cancel, delete and confirm responses send empty message 1 here, and
     * what that message triggers is left to the owner.
     */
    private Handler handler;
    /**
     * These fields hold the most recent request of each kind. Each call overwrites the earlier
     * reference, and no code here reads them afterwards.
     */
    private Request<JSONObject> requestQuxiao;
    private Request<JSONObject> requestShanchu;
    private Request<JSONObject> requestQueren;
    private Request<JSONObject> requestzhifu;
    private Request<JSONObject> requestzaici;
    private Request<JSONObject> requestquxiaoshengqing;
    /**
     * The application object is used to pass the chosen order id to the payment screen.
     */
    private Myapplication myapplication;
    /**
     * One overlay serves every request. If a second request starts before the first finishes, the
     * first completion dismisses the overlay for both.
     */
    private SVProgressHUD mSVProgressHUD;

    public OrderReturnFragmentAdapter(Context context, List<Return> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        // Credentials are loaded from SaveUser at construction, so the adapter should be built
        // after the user is saved.
        user = SaveUser.readuser(context);
        requestQueue = Volley.newRequestQueue(context);
        myapplication = (Myapplication) context.getApplicationContext();
        mSVProgressHUD = new SVProgressHUD(context);
    }

    @Override
    public int getCount() {
        // One row per record, so an empty list shows no rows.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Row data is read straight from list by the bind and click code, not through this method.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled. The holder caches child view lookups and rides on the row view as its
        // tag, so findViewById runs only when a row is first inflated.
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null parent, the layout_ parameters on the XML root are not applied, and the
            // list view sizes the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item, null);
            viewHolder.order_sn = (TextView) convertView.findViewById(R.id.order_sn);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.num = (TextView) convertView.findViewById(R.id.num);
            viewHolder.order_status = (TextView) convertView.findViewById(R.id.order_status);
            viewHolder.one_num = (TextView) convertView.findViewById(R.id.one_num);
            viewHolder.allmemoy = (TextView) convertView.findViewById(R.id.allmemoy);
            viewHolder.quxiao = (TextView) convertView.findViewById(R.id.quxiao);
            viewHolder.wuliu = (TextView) convertView.findViewById(R.id.wuliu);
            viewHolder.shanchu = (TextView) convertView.findViewById(R.id.shanchu);
            viewHolder.lijizhifu = (TextView) convertView.findViewById(R.id.lijizhifu);
            viewHolder.zaichigoumai = (TextView) convertView.findViewById(R.id.zaichigoumai);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.querenshouhuo= (TextView) convertView.findViewById(R.id.querenshouhuo);
            viewHolder.quxiaoshengqing = (TextView) convertView.findViewById(R.id.quxiaoshengqing);
            viewHolder.xiugaishengqing = (TextView) convertView.findViewById(R.id.xiugaishengqing);
            viewHolder.zaicishengqing = (TextView) convertView.findViewById(R.id.zaicishengqing);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.image1 = (ImageView) convertView.findViewById(R.id.image1);
            viewHolder.image2 = (ImageView) convertView.findViewById(R.id.image2);
            viewHolder.image3 = (ImageView) convertView.findViewById(R.id.image3);
            viewHolder.image4 = (ImageView) convertView.findViewById(R.id.image4);
            viewHolder.one_rel = (RelativeLayout) convertView.findViewById(R.id.one_rel);
            viewHolder.more_rel = (RelativeLayout) convertView.findViewById(R.id.more_rel);
            convertView.setTag(viewHolder);
        } else {
            // A reused row already has its holder, so the tag is cast back instead of looking the
            // views up again.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // New listeners are attached on every bind because a recycled row may now show a different
        // position. A listener left over from the last bind would act on the earlier record.
        viewHolder.quxiao.setOnClickListener(new MYOnClick(position));
        viewHolder.wuliu.setOnClickListener(new MYOnClick(position));
        viewHolder.shanchu.setOnClickListener(new MYOnClick(position));
        viewHolder.lijizhifu.setOnClickListener(new MYOnClick(position));
        viewHolder.zaichigoumai.setOnClickListener(new MYOnClick(position));
        viewHolder.querenshouhuo.setOnClickListener(new MYOnClick(position));
        viewHolder.quxiaoshengqing.setOnClickListener(new MYOnClick(position));
        viewHolder.xiugaishengqing.setOnClickListener(new MYOnClick(position));
        viewHolder.zaicishengqing.setOnClickListener(new MYOnClick(position));
        viewHolder.one_rel.setOnClickListener(new MYOnClick(position));
        viewHolder.more_rel.setOnClickListener(new MYOnClick(position));

        // Order number, status text and total are set on every bind, so recycled rows never keep
        // old text.
        viewHolder.order_sn.setText(list.get(position).getOrder_sn());
        viewHolder.order_status.setText(list.get(position).getDesc());
        viewHolder.allmemoy.setText("￥" + list.get(position).getOrder_amount());

        // A record with exactly one goods item uses the single-item block with name, price and
        // quantity. Any other count, zero included, uses the multi block.
        if (list.get(position).getList().size() == 1) {
            viewHolder.one_rel.setVisibility(View.VISIBLE);
            viewHolder.more_rel.setVisibility(View.GONE);
            viewHolder.name.setText(list.get(position).getList().get(0).getGoods_name());
            viewHolder.price.setText("￥" + list.get(position).getList().get(0).getShop_price());
            // Quantity is shown as a multiplier, for example a goods_num of 2 shows "  ×  2".
            viewHolder.one_num.setText("  ×  " + list.get(position).getList().get(0).getGoods_num());
            Picasso.with(context).load(list.get(position).getList().get(0).getSmall_pic()).placeholder(R.mipmap.morentu)
                    .error(R.mipmap.morentu).into(viewHolder.image);
        } else {
            viewHolder.one_rel.setVisibility(View.GONE);
            viewHolder.more_rel.setVisibility(View.VISIBLE);
            // The count is the full item total, while at most four thumbnails are drawn. With 6
            // items the text reports 6 and images 1 to 4 show the first four.
            viewHolder.num.setText("共" + list.get(position).getList().size() + "件");
            UtilTools.log("有多少张图片             " + list.get(position).getList().size());
            // Each branch sets image2 to image4 visibility explicitly because a recycled row may
            // have shown a different count. image1 is loaded but never hidden. Example: 3 items
            // loads image1 to image3 and hides image4.
            if (list.get(position).getList().size() == 2) {
                Picasso.with(context).load(list.get(position).getList().get(0).getSmall_pic()).placeholder(R
                        .mipmap.morentu).error(R.mipmap.morentu).into(viewHolder.image1);
                Picasso.with(context).load(list.get(position).getList().get(1).getSmall_pic()).placeholder(R
                        .mipmap.morentu).error(R.mipmap.morentu).into(viewHolder.image2);
                viewHolder.image2.setVisibility(View.VISIBLE);
                viewHolder.image3.setVisibility(View.GONE);
                viewHolder.image4.setVisibility(View.GONE);
            }
            if (list.get(position).getList().size() == 3) {
                Picasso.with(context).load(list.get(position).getList().get(0).getSmall_pic()).placeholder(R
                        .mipmap.morentu).error(R.mipmap.morentu).into(viewHolder.image1);
                Picasso.with(context).load(list.get(position).getList().get(1).getSmall_pic()).placeholder(R
                        .mipmap.morentu).error(R.mipmap.morentu).into(viewHolder.image2);
                Picasso.with(context).load(list.get(position).getList().get(2).getSmall_pic()).placeholder(R
                        .mipmap.morentu).error(R.mipmap.morentu).into(viewHolder.image3);
                viewHolder.image2.setVisibility(View.VISIBLE);
                viewHolder.image3.setVisibility(View.VISIBLE);
                viewHolder.image4.setVisibility(View.GONE);
            }
            // Four or more items fill every thumbnail slot, and items past the fourth get no
            // image.
            if (list.get(position).getList().size() >= 4) {
                Picasso.with(context).load(list.get(position).getList().get(0).getSmall_pic()).placeholder(R
                        .mipmap.morentu).error(R.mipmap.morentu).into(viewHolder.image1);
                Picasso.with(context).load(list.get(position).getList().get(1).getSmall_pic()).placeholder(R
                        .mipmap.morentu).error(R.mipmap.morentu).into(viewHolder.image2);
                Picasso.with(context).load(list.get(position).getList().get(2).getSmall_pic()).placeholder(R
                        .mipmap.morentu).error(R.mipmap.morentu).into(viewHolder.image3);
                Picasso.with(context).load(list.get(position).getList().get(3).getSmall_pic()).placeholder(R
                        .mipmap.morentu).error(R.mipmap.morentu).into(viewHolder.image4);
                viewHolder.image2.setVisibility(View.VISIBLE);
                viewHolder.image3.setVisibility(View.VISIBLE);
                viewHolder.image4.setVisibility(View.VISIBLE);
            }
        }
        // Each permission flag is a string compared to "true". Any other value, including a
        // different case, hides the button. Both branches set visibility so a recycled row never
        // keeps a button from its earlier record.
        if (list.get(position).getAllow_cancel().equals("true")){
            viewHolder.quxiaoshengqing.setVisibility(View.VISIBLE);
        }else{
            viewHolder.quxiaoshengqing.setVisibility(View.GONE);
        }
        if (list.get(position).getAllow_delete().equals("true")){
            viewHolder.shanchu.setVisibility(View.VISIBLE);
        }else{
            viewHolder.shanchu.setVisibility(View.GONE);
        }
        if (list.get(position).getAllow_modify().equals("true")){
            viewHolder.xiugaishengqing.setVisibility(View.VISIBLE);
        }else{
            viewHolder.xiugaishengqing.setVisibility(View.GONE);
        }
        if (list.get(position).getAllow_reapply().equals("true")){
            viewHolder.zaicishengqing.setVisibility(View.VISIBLE);
        }else{
            viewHolder.zaicishengqing.setVisibility(View.GONE);
        }
        if (list.get(position).getAllow_confirm().equals("true")){
            viewHolder.querenshouhuo.setVisibility(View.VISIBLE);
        }else{
            viewHolder.querenshouhuo.setVisibility(View.GONE);
        }
        // The logistics button appears only when have_shipping is "true".
        if (list.get(position).getHave_shipping().equals("true")){
            viewHolder.wuliu.setVisibility(View.VISIBLE);
        }else{
            viewHolder.wuliu.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the views of one row layout, covering both the single-item and the multi-item blocks.
     */
    class ViewHolder {
        private TextView order_sn;
        private TextView order_status;
        private TextView price;
        private TextView name;
        private TextView num;
        private TextView one_num;
        private TextView allmemoy;
        private TextView quxiao;
        private TextView wuliu;
        private TextView shanchu;
        private TextView lijizhifu;
        private TextView zaichigoumai;
        private TextView quxiaoshengqing;
        private TextView xiugaishengqing;
        private TextView zaicishengqing;
        private TextView querenshouhuo;
        private ImageView image;
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private ImageView image4;
        private RelativeLayout one_rel;
        private RelativeLayout more_rel;
    }

    /**
     * Captures the row position at bind time and dispatches on the clicked view's id. Every branch
     * reads the record's rid from list at that position.
     */
    class MYOnClick implements View.OnClickListener {
        private int position;

        public MYOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Dialogs here are not cancelable, so back or an outside tap will not close them.
                // Only the two buttons close them, and only the positive one sends the request.
                case R.id.quxiaoshengqing:
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("确认取消申请？");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            makeHttpQuxiao(list.get(position).getRid());
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                    break;
                case R.id.wuliu:
                    // The logistics screen receives the record's rid under the key "order_id".
                    Intent intent = new Intent(context, WuLiuActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("order_id", list.get(position).getRid());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    break;
                case R.id.shanchu:
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                    builder1.setMessage("确认删除订单？");
                    builder1.setCancelable(false);
                    builder1.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            makeHttpShanchu(list.get(position).getRid());
                        }
                    });
                    builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder1.create().show();
                    break;
                case R.id.lijizhifu:
                    // The payment screen gets no extras. The rid is stored on the application
                    // object instead, where the pay flow can read it.
                    context.startActivity(new Intent(context, PayActivity.class));
                    myapplication.setOrderId(list.get(position).getRid());
                    break;
                case R.id.zaichigoumai:
                    // Buy-again posts at once, with no confirmation dialog and no progress status
                    // shown.
                    makeHttpzaici(list.get(position).getRid());
                    break;
                case R.id.querenshouhuo:
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                    builder2.setMessage("确认收货？");
                    builder2.setCancelable(false);
                    builder2.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            makeHttpQueren(list.get(position).getRid());
                        }
                    });
                    builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder2.create().show();
                    break;

                // Modify and reapply fall through to the same branch, opening the return detail
                // screen with the rid under the key "rid".
                case R.id.xiugaishengqing:
                case R.id.zaicishengqing:
                    Intent intent1 = new Intent(context, ReturnDetailActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("rid", list.get(position).getRid());
                    intent1.putExtras(bundle1);
                    context.startActivity(intent1);
                    break;

                // The single-item and multi-item blocks lead to the same order detail screen, each
                // passing the rid as "order_id".
                case R.id.one_rel:
                    Intent intent2 = new Intent(context, OrderDetailActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("order_id", list.get(position).getRid());
                    intent2.putExtras(bundle2);
                    context.startActivity(intent2);
                    break;
                case R.id.more_rel:
                    Intent intent3 = new Intent(context, OrderDetailActivity.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("order_id", list.get(position).getRid());
                    intent3.putExtras(bundle3);
                    context.startActivity(intent3);
                    break;
            }
        }
    }

    /**
     * Cancels a return request by rid. Once any response parses, message 1 is sent before error is
     * checked, so the owner is notified even when the server reports failure. Only error "0" shows
     * the success toast.
     */
    private void makeHttpQuxiao(final String rid) {
        mSVProgressHUD.showWithStatus("取消中...");
        String url = "https://api.mall.example/order/order/cancelReturn";
        Map<String, String> map = new HashMap<String, String>();
        // Each form sends from, the record id, and the user's timestamp, token and user_id read
        // from the user loaded at construction.
        map.put("from", "Android");
        map.put("rid", rid);
        map.put("timestamp", user.getTimestamp());
        map.put("token", user.getToken());
        map.put("user_id", user.getUser_id());
        requestQuxiao = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                // A response without an "error" string throws into this catch. Here it is only
                // logged, with no toast, unlike delete and confirm.
                try {
                    handler.sendEmptyMessage(1);
                    if (response.getString("error").equals("0")) {
                        UtilTools.toast(context, "订单已取消");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Dismissal sits after the try block, so the overlay closes whether the body
                // parsed or threw.
                mSVProgressHUD.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley transport or HTTP failure only shows a toast and closes the overlay.
                // The handler gets no message, so the list is left as it is.
                UtilTools.toast(context, "网络状态不好");
                mSVProgressHUD.dismiss();
            }
        }, map);
        requestQueue.add(requestQuxiao);
    }

    /**
     * Deletes an order. The caller passes the record's rid, sent here under the key "order_id".
     */
    private void makeHttpShanchu(String order_id) {
        mSVProgressHUD.showWithStatus("删除中...");
        String url = "https://api.mall.example/order/order/deleteOrder";
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", "Android");
        map.put("order_id", order_id);
        map.put("timestamp", user.getTimestamp());
        map.put("token", user.getToken());
        map.put("user_id", user.getUser_id());
        requestShanchu = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    // The owner is notified before the result is checked, so message 1 arrives
                    // whether or not the delete succeeded.
                    handler.sendEmptyMessage(1);
                    if (response.getString("error").equals("0")) {
                        UtilTools.toast(context, "订单已删除");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Here a parse failure also shows the same network toast as a transport error.
                    UtilTools.toast(context, "网络状态不好");
                }
                mSVProgressHUD.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(context, "网络状态不好");
                mSVProgressHUD.dismiss();
            }
        }, map);
        requestQueue.add(requestShanchu);
    }

    /**
     * Confirms receipt for the given id. It follows the delete pattern: overlay, message 1 on any
     * response, success toast only for error "0".
     */
    private void makeHttpQueren(String order_id) {
        mSVProgressHUD.showWithStatus("确认收货中...");
        String url = "https://api.mall.example/order/order/confirmOrder";
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", "Android");
        map.put("order_id", order_id);
        map.put("timestamp", user.getTimestamp());
        map.put("token", user.getToken());
        map.put("user_id", user.getUser_id());
        requestQueren = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    handler.sendEmptyMessage(1);
                    if (response.getString("error").equals("0")) {
                        UtilTools.toast(context, "收货成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilTools.toast(context, "网络状态不好");
                }
                mSVProgressHUD.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(context, "网络状态不好");
                mSVProgressHUD.dismiss();
            }
        }, map);
        requestQueue.add(requestQueren);
    }

    /**
     * Posts to the checkout pay endpoint without a timestamp field and without the progress
     * overlay. The response is only logged, and a failure only shows a toast.
     */
    private void makeHttpzhifu(String order_id) {
        String url = "https://api.mall.example/flow/flowcheckout/goPay";
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", "Android");
        map.put("order_id", order_id);
        map.put("token", user.getToken());
        map.put("user_id", user.getUser_id());
        requestzhifu = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(context, "网络状态不好");

            }
        }, map);
        requestQueue.add(requestzhifu);
    }

    /**
     * Repeats an earlier order by id. On error "0" it opens the shopping screen. It sends no
     * handler message, so the list does not get a refresh signal from this action.
     */
    private void makeHttpzaici(String order_id) {
        String url = "https://api.mall.example/flow/flow/buy_again";
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", "Android");
        map.put("order_id", order_id);
        map.put("timestamp", user.getTimestamp());
        map.put("token", user.getToken());
        map.put("user_id", user.getUser_id());
        requestzaici = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    // Any value other than "0" leaves the user on this screen without a message,
                    // because only the catch below shows a toast.
                    if (response.getString("error").equals("0")) {
                        context.startActivity(new Intent(context, ShoppingActivity.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilTools.toast(context, "网络状态不好");
                }
                mSVProgressHUD.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure shows the network toast and calls dismiss on the shared
                // overlay.
                UtilTools.toast(context, "网络状态不好");
                mSVProgressHUD.dismiss();

            }
        }, map);
        requestQueue.add(requestzaici);
    }
}
