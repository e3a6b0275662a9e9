/*
 * Shows the stored user's saved goods in a grid, 10 per page with pages counted from 0, and opens
 * GoodsActivity with the goods id of a tapped cell. Refresh resets pagesize and reloads page 0,
 * which empties the list before the request is sent. Load-more increments pagesize and appends the
 * next page. onResume reads the stored user again, so requests made after returning use the latest
 * saved credentials.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dorratro.adapter.LikeAdapter;
import com.dorratro.model.index.Like;
import com.dorratro.model.index.User;
import com.dorratro.pull.PullToRefreshLayout;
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

/**
 * 我的收藏界面
 */
public class LikeActivity extends Activity {
    private ImageView back;
    private GridView gridView;
    private LikeAdapter adapter;
    private List<Like> list;
    private RequestQueue requestQueue;//http请求队列
    private Request<JSONObject> requestlike;
    /**
     * Last page index requested, starting at 0; the row count per page is sent separately as "10".
     */
    private int pagesize = 0;
    private User user;
    private PullToRefreshLayout ptrl;
    private MaterialRefreshLayout materialRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.like_activity);
        // init only finds views and attaches listeners. The list is created on the next line,
        // which works because the grid click handler reads list only when a tap arrives.
        init();
        list = new ArrayList<>();
        requestQueue = Volley.newRequestQueue(this);
        user = SaveUser.readuser(this);
        adapter = new LikeAdapter(list, this);
        gridView.setAdapter(adapter);


        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.finishRefreshLoadMore();
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resetting the counter before loading page 0 means the next load-more asks for
                // page 1.
                pagesize=0;
                httplike("0");
            }

            @Override
            public void onfinish() {
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                pagesize++;
                httplike(pagesize + "");
                // This stops the refresh indicator right after queueing; the load-more indicator
                // is stopped by the response handlers.
                materialRefreshLayout.finishRefresh();
            }
        });
        httplike("0");
    }

    private void init() {
        back = (ImageView) findViewById(R.id.back);
        gridView = (GridView) findViewById(R.id.gridview);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 列表点击事件
         */
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The goods id travels as the goodsId extra in a bundle; position indexes list
                // directly, so the grid's order must match the list's.
                Intent intent = new Intent(LikeActivity.this, GoodsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("goodsId", list.get(position).getGoods_id());
                UtilTools.log(list.get(position).getGoods_id() + "           bundle");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }


    /**
     * 我的收藏
     */
    private void httplike(final String page) {
        String url = "https://api.shop.example/user/homepage/myfavorites";
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        map.put("pagesize", "10");
        map.put("timestamp", user.getTimestamp());
        map.put("token", user.getToken());
        map.put("from", "Android");
        map.put("user_id", user.getUser_id());
        // For page 0 the list is emptied and redrawn before sending, so the grid is blank while
        // waiting and stays blank if the request fails.
        if (page.equals("0")) {
            list.clear();
            adapter.notifyDataSetChanged();
        }
        requestlike = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                UtilTools.log("LoginAcitvity搜索" + response.toString());
                try {
                    // The no-data message is shown as a toast, but parsing continues; if data is
                    // then missing, getJSONArray throws and the catch adds the poor-network toast.
                    // A missing message field also ends in that catch.
                    if(response.getString("message").equals("暂无相关数据")){
                        UtilTools.toast(LikeActivity.this, response.getString("message"));
                    }
                    JSONArray json = response.getJSONArray("data");
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject item = json.getJSONObject(i);
                        Like like = new Like();
                        like.setGoods_id(item.getString("goods_id"));
                        // The server's goods_price is stored as the promote price, and shop_price
                        // as the shop price.
                        like.setPromote_price(item.getString("goods_price"));
                        like.setShop_price(item.getString("shop_price"));
                        like.setGoods_name(item.getString("goods_name"));
                        like.setGoods_img(item.getString("goods_img"));
                        list.add(like);
                    }
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    UtilTools.toast(LikeActivity.this, "网络状态不好");
                }
                // Both indicators are stopped after success or a parse failure, and again in the
                // error handler below, so any reply ends the spinner.
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                UtilTools.toast(LikeActivity.this, "网络状态不好");
                UtilTools.log("LoginAcitvity搜索" + error.getMessage());

                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        }, map);
        requestQueue.add(requestlike);
    }

    @Override
    protected void onResume() {
        // Re-reading the user each time the screen returns, for example from GoodsActivity,
        // refreshes the credentials; the list itself is not reloaded here.
        user = SaveUser.readuser(this);
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
