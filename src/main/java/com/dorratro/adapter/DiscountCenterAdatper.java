/*
 * Shows the coupons that can be claimed, with amount, minimum order, dates, claim status and the
 * share already taken. getView reuses rows through ViewHolder tags, so it sets every
 * status-dependent text, colour, background and visibility on each call. Tapping a row opens
 * DiscountGoodsActivity for that coupon type. A private request method posts a claim with the
 * saved user's credentials and a uuid. On success it sends message 1 to the handler given at
 * construction so the owner can react; the list itself is not changed here.
 */
package com.dorratro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.dorratro.activity.DiscountGoodsActivity;
import com.dorratro.model.index.DiscountCenter;
import com.dorratro.model.index.User;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 优惠券中心
 */
public class DiscountCenterAdatper extends BaseAdapter {

    private Context context;
    private List<DiscountCenter> list;
    private RequestQueue requestQueue;
    private User user;
    /**
     * Receives message 1 after a coupon is claimed successfully.
     */
    private Handler handler;
    private Request<JSONObject> addrequestyouhuiquan;
    /**
     * Created anew for each claim request and dismissed in both callbacks.
     */
    private SVProgressHUD mSVProgressHUD;

    public DiscountCenterAdatper(List<DiscountCenter> list, Context context, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        user = SaveUser.readuser(context);
        requestQueue = Volley.newRequestQueue(context);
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.discount_center_item, null);
            viewHolder.bg = (RelativeLayout) convertView.findViewById(R.id.bg);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.zhuangtai = (TextView) convertView.findViewById(R.id.zhuangtai);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.progressbar_text = (TextView) convertView.findViewById(R.id.progressbar_text);
            viewHolder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //判断是否已经领取了 如果领取 按钮灰色
        if (list.get(position).getStatus().equals("1")) {
            viewHolder.zhuangtai.setText("已领取");
            viewHolder.zhuangtai.setTextColor(Color.rgb(78, 78, 78));
            viewHolder.zhuangtai.setBackgroundResource(R.drawable.discount_yilingqu_bg);
        } else {
            viewHolder.zhuangtai.setText("立即领取");
            viewHolder.zhuangtai.setTextColor(Color.rgb(255, 255, 255));
            viewHolder.zhuangtai.setBackgroundResource(R.drawable.lijigoumai_bg);
        }
        //判断是否已经领完了
        if (list.get(position).getUsed().equals("100")) {
            viewHolder.progressbar.setVisibility(View.GONE);
            viewHolder.progressbar_text.setVisibility(View.GONE);
            viewHolder.zhuangtai.setText("已领完");
            viewHolder.zhuangtai.setTextColor(Color.rgb(78, 78, 78));
            viewHolder.zhuangtai.setBackgroundResource(R.drawable.discount_yilingwan_bg);
        } else {
            viewHolder.progressbar.setProgress(Integer.parseInt(list.get(position).getUsed()));
            viewHolder.progressbar.setVisibility(View.VISIBLE);
            viewHolder.progressbar_text.setVisibility(View.VISIBLE);

        }

        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-ThEx.otf");
        viewHolder.price.setTypeface(typeFace);
        viewHolder.price.setText(list.get(position).getType_money());


        // Replaces the text set above with the amount rounded to a whole number, so "19.6" is
        // shown as 20.
        viewHolder.price.setText(Math.round(Float.parseFloat(list.get(position).getType_money())) + "");


        viewHolder.name.setText("订单满￥" + list.get(position).getMin_goods_amount() + "可用");
        viewHolder.time.setText(list.get(position).getUse_start_date() + "至" + list.get(position).getUse_end_date());
        viewHolder.content.setText(list.get(position).getShow_name());
        viewHolder.progressbar_text.setText("已领取" + list.get(position).getUsed() + "%");



        // The listener is set again on each bind, so a recycled row opens the coupon at its
        // current position.
        viewHolder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, DiscountGoodsActivity.class);
                //id
                i.putExtra("bonus_type_id", list.get(position).getType_id());
                // Both id extras carry the same type id, and the claim status goes in the "http"
                // extra.
                i.putExtra("type_id", list.get(position).getType_id());
                //from
                i.putExtra("from", "DiscountCenterAtcitiy");
                //status
                i.putExtra("http", list.get(position).getStatus());
                context.startActivity(i);
            }
        });


        return convertView;
    }


    /**
     * 领取优惠券
     */
    private void makeHttpADDYouhuiyuan(String type_id) {

        // The progress overlay stays up until one of the two callbacks dismisses it.
        mSVProgressHUD = new SVProgressHUD(context);
        mSVProgressHUD.showWithStatus("领取中...");

        String url = "https://api.shop.example/activity/activity/receive_bonus";
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("from", "Android");
        map.put("type_id", type_id);
        // The uuid field comes from Installation.id for this context.
        map.put("uuid", Installation.id(context));



        addrequestyouhuiquan = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    String error = response.getString("error");
                    // Only "0" means the claim succeeded and notifies the handler. Any other value
                    // shows a failure toast, and the handler is not told.
                    if (error.equals("0")) {
                        UtilTools.toast(context, "领取成功");
                        handler.sendEmptyMessage(1);
                    } else {
                        UtilTools.toast(context, "领取失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilTools.toast(context, "网络状态不好");
                }
                // Dismissal comes after the try/catch, so the overlay closes whether or not the
                // response parsed.
                mSVProgressHUD.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mSVProgressHUD.dismiss();
                UtilTools.toast(context, "网络状态不好");

            }
        }, map);
        requestQueue.add(addrequestyouhuiquan);


    }

    private class ViewHolder {
        private RelativeLayout bg;
        private TextView price;
        private TextView zhuangtai;
        private TextView name;
        private TextView time;
        private TextView content;
        private ProgressBar progressbar;
        private TextView progressbar_text;
    }
}
