/*
 * Lists the user's coupons page by page and lets a coupon code be claimed. onCreate wires the
 * views, then creates the queue, loads the saved user and binds discountList to a DiscountAdapter
 * before requesting page 1. Pull-to-refresh resets pagesize to 1 and load-more increments it. Each
 * reply clears the list only for page "1" and otherwise appends, then switches between the list
 * and the empty view lin. Claiming a code through add_bonus reloads from page 1 on success.
 * Tapping an item whose available flag is "1" opens DiscountGoodsActivity for its bonus_type_id.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dorratro.adapter.DiscountAdapter;
import com.dorratro.model.index.Discount;
import com.dorratro.model.index.User;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscountActvity extends Activity {
    private ImageView back;
    private EditText edit;
    private TextView shiyong;
    private LinearLayout lin;
    private User user;
    private ListView listView;
    private MaterialRefreshLayout materialRefreshLayout;
    private DiscountAdapter discountAdapter;
    private RequestQueue requestQueue;
    /**
     * Holds the last list request. makeHttpADDYouhuiyuan also stores its claim request in this
     * field, so it always names whichever request was built most recently.
     */
    private Request<JSONObject> requestyouhuiquan;
    private List<Discount> discountList;
    private Request<JSONObject> addrequestyouhuiquan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discount_activity);
        // init only registers listeners here. They read requestQueue, user and discountList, which
        // are set below before any listener can fire on the main thread.
        init();

        requestQueue = Volley.newRequestQueue(this);
        user = SaveUser.readuser(this);
        discountList = new ArrayList<Discount>();
        discountAdapter = new DiscountAdapter(this, discountList);
        listView.setAdapter(discountAdapter);
        // The first page is requested directly rather than through the refresh listener, so
        // pagesize keeps its initial value of 1.
        makeHttpYOuhuiyuan("1");
    }
    /**
     * Page number of the latest list request, starting at 1. Refresh and a successful claim reset
     * it to 1, and load-more increments it before requesting.
     */
    private int pagesize = 1;
    private void init() {
        back = (ImageView) findViewById(R.id.back);
        edit = (EditText) findViewById(R.id.edit);
        listView = (ListView) findViewById(R.id.content_view);
        lin = (LinearLayout) findViewById(R.id.lin);
        shiyong = (TextView) findViewById(R.id.shiyong);
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        /**
         * 设置加载更多
         */
        materialRefreshLayout.setLoadMore(true);
        /**
         * 结束加载更多
         */
        materialRefreshLayout.finishRefreshLoadMore();

        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                /**
                 * 下拉刷新数据
                 */
                pagesize = 1;
                makeHttpYOuhuiyuan(pagesize + "");
            }
            @Override
            public void onfinish() {

            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                /**
                 * 上拉刷新
                 */
                pagesize++;
                makeHttpYOuhuiyuan(pagesize + "");
                // This ends any running pull-down indicator. The load-more indicator is ended
                // later by the response or error callback of the request just sent.
                materialRefreshLayout.finishRefresh();
            }

        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shiyong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code is rejected locally with a toast. Whitespace-only input is not
                // rejected and is sent as typed.
                if(edit.getText().toString().equals("")){
                    UtilTools.toast(DiscountActvity.this,"输入优惠码不能为空");
                }else{
                    makeHttpADDYouhuiyuan(edit.getText().toString());
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only coupons whose available flag is exactly "1" open the goods screen, and
                // other taps do nothing. Position i indexes discountList directly because no
                // header views are added to this list.
                if (discountList.get(i).getAvailable().equals("1")){
                    Intent intent = new Intent(DiscountActvity.this,DiscountGoodsActivity.class);
                    intent.putExtra("bonus_type_id", discountList.get(i).getBonus_type_id());
                    intent.putExtra("type_id","无意义");
                    // from names this screen as the caller, alongside the coupon type id the goods
                    // screen receives.
                    intent.putExtra("from", "DiscountActvity");
                    intent.putExtra("http", "无意义");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Posts the user fields, the page and a fixed page size of 10 to bonus_list. For example, a
     * refresh followed by two load-mores requests pages 1, 2 and 3, so the list can hold up to 30
     * coupons.
     */
    private void makeHttpYOuhuiyuan(final String page){
        String url = "https://api.shopapp.example/activity/activity/bonus_list";
        Map<String,String> map = new HashMap<String, String>();
        map.put("user_id",user.getUser_id());
        map.put("token",user.getToken());
        map.put("timestamp",user.getTimestamp());
        map.put("from","Android");
        map.put("page",page);
        map.put("pagesize","10");
        map.put("uuid", Installation.id(this));
        requestyouhuiquan = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The list is cleared in the callback, not before sending, so the old rows stay
                // visible until the new first page arrives.
                if(page.equals("1")){
                    discountList.clear();
                }
                UtilTools.log(jsonObject.toString());
                try {
                    // A missing data array or field throws into the catch. Coupons parsed before
                    // the failing entry stay in the list.
                    JSONArray array = jsonObject.getJSONArray("data");
                    for(int i=0;i<array.length();i++){
                        JSONObject object = array.getJSONObject(i);
                        Discount discount = new Discount();
                        discount.setStatus(object.getString("status"));
                        discount.setUse_end_date(object.getString("use_end_date"));
                        discount.setAvailable(object.getString("available"));
                        discount.setOrder_id(object.getString("order_id"));
                        discount.setBonus_id(object.getString("bonus_id"));
                        discount.setBonus_type_id(object.getString("bonus_type_id"));
                        discount.setAct_range(object.getString("act_range"));
                        discount.setAct_range_ext(object.getString("act_range_ext"));
                        discount.setType_name(object.getString("type_name"));
                        discount.setUse_start_date(object.getString("use_start_date"));
                        discount.setMin_goods_amount(object.getString("min_goods_amount"));
                        discount.setType_money(object.getString("type_money"));
                        discount.setShow_name(object.getString("show_name"));
                        discount.setBonus_sn(object.getString("bonus_sn"));
                        discountList.add(discount);
                    }
                    UtilTools.log("Discount                  " + discountList.size());
                    // With no items at all, the empty view lin replaces the list. The adapter is
                    // not notified in that case, since the list is hidden.
                    if(discountList.size()>0){
                        lin.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        discountAdapter.notifyDataSetChanged();
                    }else{
                        lin.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilTools.toast(DiscountActvity.this,"网络状态不好");
                }
                // Both indicators are ended after success or a parse failure, because this request
                // may have come from either refresh or load-more.
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilTools.toast(DiscountActvity.this,"网络状态不好");
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        },map);
        requestQueue.add(requestyouhuiquan);
    }

    /**
     * Posts the typed code as bonus_sn to add_bonus. An error value of "0" means the coupon was
     * claimed and triggers a reload from page 1. Any other value is reported as a wrong code.
     */
    private void makeHttpADDYouhuiyuan(String bonus_sn){
        String url = "https://api.shopapp.example/activity/activity/add_bonus";
        Map<String,String> map = new HashMap<String, String>();
        map.put("user_id",user.getUser_id());
        map.put("token",user.getToken());
        map.put("timestamp",user.getTimestamp());
        map.put("from","Android");
        map.put("bonus_sn",bonus_sn);
        map.put("uuid", Installation.id(this));
        requestyouhuiquan = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                UtilTools.log(jsonObject.toString());
                try {
                    if(jsonObject.getString("error").equals("0")) {
                        UtilTools.toast(DiscountActvity.this,"领取成功");
                        // Resetting pagesize makes later load-more requests count on from the
                        // fresh first page.
                        pagesize = 1;
                        makeHttpYOuhuiyuan(pagesize+"");
                    }else{
                        UtilTools.toast(DiscountActvity.this,"输入优惠码错误");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilTools.toast(DiscountActvity.this,"网络状态不好");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilTools.toast(DiscountActvity.this,"网络状态不好");
            }
        },map);
        requestQueue.add(requestyouhuiquan);
    }

    /**
     * Resume and pause are each paired with the analytics agent's matching call for this activity.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
