/*
 * Shows the goods of one category in a grid, with three sort tabs, pull-to-refresh and load-more
 * paging; the category id and title arrive in the "classify" and "name" extras. setItem highlights
 * a tab, resets the page to 0, stores the sort code and calls httpSearchInfo. Refresh reloads page
 * 0, and load-more fetches the next page with the same sort. httpSearchInfo clears the shared list
 * only for page "0", so later pages append to it. Tapping a cell opens GoodsActivity with that
 * item's goods id. The progress HUD shown at creation is dismissed by whichever response or error
 * arrives.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dorratro.adapter.ClassifyOneAdapter;
import com.dorratro.model.index.ClassifyOne;
import com.dorratro.model.index.User;
import com.dorratro.pull.PullToRefreshLayout;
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

public class ClassifyOneActivity extends Activity implements View.OnClickListener {

    private RelativeLayout zuixin_re, xiaoliang_re, jiage_re;
    private TextView zuixin, xiaoliang, jiage,name_text;
    private View zuixin_lin, xiaoliang_lin, jiage_lin;
    private ImageView back, jiage_image;
    private GridView gridview;
    private List<ClassifyOne> list;
    private ClassifyOneAdapter classifyOneAdapter;
    private String classify;
    private User user;
    private RequestQueue requestQueue;
    private Request<JSONObject> requestinfo;
    private PullToRefreshLayout ptrl;
    private SVProgressHUD mSVProgressHUD;
    /**
     * Counts every setItem call, not only price taps; its parity decides the price direction, so
     * the order chosen on a price tap depends on all earlier tab selections.
     */
    private int jiagenum = 0;
    /**
     * Holds the current page number, not a page size; every request asks for 10 items per page.
     */
    private int pagesize = 0;
    private MaterialRefreshLayout materialRefreshLayout;
    private String name;
    /**
     * Sort codes are "1" and "2" for the first two tabs and "3" and "4" for the two price
     * directions. The current code is kept so refresh and load-more keep the same order.
     */
    private String sort = "1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classify_one_activity);
        // init() must come first because name_text is used a few lines below and setItem needs
        // every tab view.
        init();
        mSVProgressHUD = new SVProgressHUD(this);
        mSVProgressHUD.showWithStatus("加载中...");
        // Expects the launching intent to carry a bundle with "classify" and "name". classify is
        // sent as cat_id on every request.
        Bundle bundle = getIntent().getExtras();
        classify = bundle.getString("classify");
        name = bundle.getString("name");
        name_text.setText(name);

        user = SaveUser.readuser(this);
        requestQueue = Volley.newRequestQueue(this);
        list = new ArrayList<ClassifyOne>();
        classifyOneAdapter = new ClassifyOneAdapter(list, this);
        // The list, queue and user are all set before setItem(1) at the end of onCreate triggers
        // the first fetch.
        gridview.setAdapter(classifyOneAdapter);

        materialRefreshLayout = (MaterialRefreshLayout)findViewById(R.id.refresh);
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.finishRefreshLoadMore();
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resetting the counter makes the next load-more ask for page 1, and requesting
                // page "0" also clears the grid.
                pagesize = 0;
                httpSearchInfo("0", sort);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

                // The counter moves up before the request, whatever its outcome, so the next
                // load-more always asks for the following page number.
                pagesize++;
                httpSearchInfo(pagesize + "", sort);
                // This stops any pull-down animation; the load-more animation is ended in the
                // response and error handlers.
                materialRefreshLayout.finishRefresh();
            }

            @Override
            public void onfinish() {

            }
        });


        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent1 = new Intent(ClassifyOneActivity.this, GoodsActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("goodsId", list.get(position).getGoods_id());
                UtilTools.log(list.get(position).getGoods_id() + "           " + "bundle");
                intent1.putExtras(bundle1);
                startActivity(intent1);
            }
        });

        // Selecting the first tab performs the initial load with sort "1" and leaves jiagenum at
        // 1.
        setItem(1);
    }

    private void init() {
        name_text = (TextView) findViewById(R.id.name);
        back = (ImageView) findViewById(R.id.back);
        zuixin = (TextView) findViewById(R.id.zuixin);
        xiaoliang = (TextView) findViewById(R.id.xiaoliang);
        jiage = (TextView) findViewById(R.id.jiage);
        zuixin_lin = findViewById(R.id.zuixin_lin);
        xiaoliang_lin = findViewById(R.id.xiaoliang_lin);
        jiage_lin = findViewById(R.id.jiage_lin);
        jiage_image = (ImageView) findViewById(R.id.jiage_image);
        gridview = (GridView) findViewById(R.id.content_view);

        zuixin_re = (RelativeLayout) findViewById(R.id.zuixin_re);
        xiaoliang_re = (RelativeLayout) findViewById(R.id.xiaoliang_re);
        jiage_re = (RelativeLayout) findViewById(R.id.jiage_re);

        back.setOnClickListener(this);
        zuixin_re.setOnClickListener(this);
        xiaoliang_re.setOnClickListener(this);
        jiage_re.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.zuixin_re:
                setItem(1);
                break;
            case R.id.xiaoliang_re:
                setItem(2);
                break;
            case R.id.jiage_re:
                setItem(3);
                break;
        }
    }


    private void setItem(int i) {
        jiagenum++;
        switch (i) {
            case 1:
                zuixin.setTextColor(Color.parseColor("#D61C22"));
                xiaoliang.setTextColor(Color.rgb(194, 194, 194));
                jiage.setTextColor(Color.rgb(194, 194, 194));
                zuixin_lin.setVisibility(View.VISIBLE);
                xiaoliang_lin.setVisibility(View.INVISIBLE);
                jiage_lin.setVisibility(View.INVISIBLE);
                // Leaving the price tab puts its arrow back to the neutral icon.
                jiage_image.setBackgroundResource(R.mipmap.price_middle);
                pagesize = 0;
                sort = "1";
                httpSearchInfo(pagesize + "", sort);
                break;

            case 2:
                xiaoliang.setTextColor(Color.parseColor("#D61C22"));
                zuixin.setTextColor(Color.rgb(194, 194, 194));
                jiage.setTextColor(Color.rgb(194, 194, 194));
                xiaoliang_lin.setVisibility(View.VISIBLE);
                zuixin_lin.setVisibility(View.INVISIBLE);
                jiage_lin.setVisibility(View.INVISIBLE);
                jiage_image.setBackgroundResource(R.mipmap.price_middle);
                pagesize = 0;
                sort = "2";
                httpSearchInfo(pagesize + "", sort);
                break;

            case 3:
                jiage.setTextColor(Color.parseColor("#D61C22"));
                xiaoliang.setTextColor(Color.rgb(194, 194, 194));
                zuixin.setTextColor(Color.rgb(194, 194, 194));
                jiage_lin.setVisibility(View.VISIBLE);
                xiaoliang_lin.setVisibility(View.INVISIBLE);
                zuixin_lin.setVisibility(View.INVISIBLE);
                // Even gives sort "3" with price_bottom, and odd gives "4" with price_top. For
                // example, after the create-time call (count 1), a first price tap makes the count
                // 2, giving "3"; a second tap makes it 3, giving "4". If the first tab was tapped
                // once in between, that same first price tap gives "4".
                switch (jiagenum % 2) {
                    case 0:
                        jiage_image.setBackgroundResource(R.mipmap.price_bottom);
                        pagesize = 0;
                        sort = "3";
                        break;

                    case 1:
                        jiage_image.setBackgroundResource(R.mipmap.price_top);
                        pagesize = 0;
                        sort = "4";
                        break;
                }
                httpSearchInfo(pagesize + "", sort);
                break;
        }
    }


    /**
     * The parameter pagesize hides the field of the same name and holds the page number as text.
     * Only "0" clears the list before requesting.
     */
    private void httpSearchInfo(String pagesize, String sort) {

        String url = "https://api.shop.example/goods/goods_category/index";

        Map<String, String> map = new HashMap<>();
        map.put("cat_id", classify);
        map.put("page", pagesize);
        map.put("pagesize", "10");
        map.put("sort", sort);
        map.put("token", user.getToken());
        map.put("from", "Android");
        map.put("uuid", Installation.id(this));

        // Clearing and notifying before the request is sent empties the grid at once, so a tab
        // switch never shows the old order while the new page loads.
        if (pagesize.equals("0")) {
            list.clear();
            classifyOneAdapter.notifyDataSetChanged();
        }
        requestinfo = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mSVProgressHUD.dismiss();
                UtilTools.log("SearchInfoActivity搜索" + response.toString());
                try {
                    // The no-data message is shown but parsing still continues. If data or
                    // cat_goods is then absent, the exception is caught silently and only the
                    // refresh animations are stopped. A missing message key also lands in that
                    // catch.
                    if (response.getString("message").equals("暂无相关数据")) {
                        UtilTools.toast(ClassifyOneActivity.this, response.getString("message"));

                    }
                    // Items are appended in response order; for pages after 0 they follow the
                    // items already shown.
                    JSONArray cat_goods = response.getJSONObject("data").getJSONArray("cat_goods");
                    for (int i = 0; i < cat_goods.length(); i++) {
                        JSONObject object = cat_goods.getJSONObject(i);
                        ClassifyOne classifyOne = new ClassifyOne();
                        classifyOne.setGoods_id(object.getString("goods_id"));
                        classifyOne.setPromote_price(object.getString("promote_price"));
                        classifyOne.setShop_price(object.getString("shop_price"));
                        classifyOne.setGoods_name(object.getString("goods_name"));
                        classifyOne.setOriginal_img(object.getString("original_img"));
                        list.add(classifyOne);
                    }
                    // Reached only when the whole page parsed. After a failure partway through,
                    // the items already appended stay in the list and appear at the next notify.
                    classifyOneAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSVProgressHUD.dismiss();
                UtilTools.toast(ClassifyOneActivity.this, "网络状态不好");
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        }, map);
        requestQueue.add(requestinfo);
    }

    /**
     * Only analytics session hooks run here, with no reload, so the grid keeps its pages when
     * coming back from GoodsActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
