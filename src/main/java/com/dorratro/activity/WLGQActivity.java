/*
 * Shows a paged grid of goods and opens the goods page when an item is tapped. onCreate reads the
 * starting index from the extras, builds the views and fetches page 0. Pull-to-refresh fetches
 * page 0 again and load-more asks for the next page. Every reply appends the parsed goods to the
 * one list the adapter shows, after clearing it when the page is "0". The requested index is
 * scrolled to once enough items have arrived.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dorratro.adapter.WLGQAdapter;
import com.dorratro.model.index.User;
import com.dorratro.model.index.WLGQ;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.Util;
import com.dorratro.utils.UtilTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我乐个趣：首页点第 wlgq_posion 个，列表打开后停在那一个
 */
public class WLGQActivity extends Activity {

    private GridView gridView;
    private WLGQAdapter wlgqAdapter;
    private RequestQueue requestQueue;
    private Request<JSONObject> requestWLGQ;
    private SVProgressHUD mSVProgressHUD;
    private MaterialRefreshLayout materialRefreshLayout;

    private List<WLGQ> list;
    private User user;
    private TextView back;
    /**
     * Holds the number of the last requested page, starting at 0. The number of items per page is
     * fixed at "10" in httpWLGQ.
     */
    private int pagesize = 0;
    /**
     * The grid index to show after loading. It is 0 when there are no extras, and 0 also means no
     * scroll.
     */
    private int wlgq_posion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wlgq_activity);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt gives 0 when the key is missing.
            wlgq_posion = bundle.getInt("wlgq_posion");
        }
        init();
        httpWLGQ(pagesize + "");
    }

    private void init() {
        mSVProgressHUD = new SVProgressHUD(this);
        // The indicator stays up until the first reply or error dismisses it.
        mSVProgressHUD.showWithStatus("加载中...");
        back = (TextView) findViewById(R.id.back);
        gridView = (GridView) findViewById(R.id.content_view);
        requestQueue = Volley.newRequestQueue(this);
        user = SaveUser.readuser(this);
        list = new ArrayList<WLGQ>();
        wlgqAdapter = new WLGQAdapter(this, list);
        gridView.setAdapter(wlgqAdapter);

        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.finishRefreshLoadMore();
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Reset before the request, so a later load-more continues from page 1.
                pagesize = 0;
                httpWLGQ("0");
            }

            @Override
            public void onfinish() {
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Incremented before the request is sent, whatever the result of that request.
                pagesize++;
                httpWLGQ(pagesize + "");
                materialRefreshLayout.finishRefresh();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WLGQActivity.this, GoodsActivity.class);
                Bundle bundle = new Bundle();
                // position indexes into the same list the adapter shows.
                bundle.putString("goodsId", list.get(position).getGoods_id());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void httpWLGQ(final String page) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pagesize", "10");
        map.put("page", page);
        map.put("from", "Android");
        map.put("uuid", Installation.id(this));
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("user_id", user.getUser_id());
        requestWLGQ = new NormalPostRequest(Util.WLGQ, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Only a reply to page "0" clears the list, so refresh replaces the goods and
                // load-more appends to them. The clear waits for the reply, so the old goods stay
                // visible while the request runs.
                if (page.equals("0")) {
                    list.clear();
                }
                mSVProgressHUD.dismiss();
                UtilTools.log("WLGQActivity搜索" + response.toString());
                try {
                    // The empty-result message is shown, but parsing still runs after it.
                    if (response.getString("message").equals("暂无相关数据")) {
                        UtilTools.toast(WLGQActivity.this, response.getString("message"));
                    }
                    JSONArray datajson = response.getJSONObject("data").getJSONArray("goods_list");
                    for (int i = 0; i < datajson.length(); i++) {
                        JSONObject item = datajson.getJSONObject(i);
                        WLGQ wlgq = new WLGQ();
                        // getString throws on any missing field. That stops the rest of the page,
                        // but items already added in this loop are kept.
                        wlgq.setGoods_id(item.getString("goods_id"));
                        wlgq.setPromote_price(item.getString("promote_price"));
                        wlgq.setShop_price(item.getString("shop_price"));
                        wlgq.setGoods_name(item.getString("goods_name"));
                        wlgq.setOriginal_img(item.getString("original_img"));
                        list.add(wlgq);
                    }
                    wlgqAdapter.notifyDataSetChanged();
                    // 第一次打开时停在首页点的那一个
                    if (wlgq_posion > 0 && wlgq_posion < list.size()) {
                        // For example, with wlgq_posion 13, page 0 brings 10 items and nothing
                        // happens. After load-more the list holds 20 items and the grid moves to
                        // item 13. Resetting the index to 0 stops later pages from jumping back.
                        gridView.setSelection(wlgq_posion);
                        wlgq_posion = 0;
                    }
                } catch (Exception e) {
                    UtilTools.log("WLGQActivity json" + e.getMessage());
                }
                // Both refresh states end after a success or a parse failure, and the error path
                // below ends them too, so the spinners are always stopped.
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSVProgressHUD.dismiss();
                UtilTools.toast(WLGQActivity.this, "网络状态不好");
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        }, map);
        requestQueue.add(requestWLGQ);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
