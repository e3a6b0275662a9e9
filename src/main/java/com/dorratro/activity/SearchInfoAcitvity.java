/*
 * Shows paged search results for the keyword passed in the "searchInfo" extra and lets the user
 * change the sort order or the keyword. setItem styles the three sort tabs, picks a sort code and
 * reloads page 0. Pull-to-refresh reloads page 0 and load-more asks for the next page, all through
 * httpSearchInfo, which empties the shared result list on page 0 and appends every item it parses.
 * The progress overlay shown in onCreate is dismissed by the first reply or error. Tapping a
 * result opens GoodsActivity with its goods id.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dorratro.adapter.SearchInfoAdapter;
import com.dorratro.model.index.SearchInfo;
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

public class SearchInfoAcitvity extends Activity implements View.OnClickListener {
    private TextView back;
    private TextView zuixin;
    private TextView xiaoliang;
    private TextView jiage;
    private EditText like;

    private View zuixin_lin;
    private View xiaoliang_lin;
    private View jiage_lin;
    private ImageView jiage_image;
    private ImageView sousuo;
    private GridView gridview;

    private SearchInfoAdapter searchInfoAdapter;
    private List<SearchInfo> list;
    private MaterialRefreshLayout materialRefreshLayout;
    private RelativeLayout jiage_re;
    private RelativeLayout zuixin_re;
    private RelativeLayout xiaoliang_re;
    private LinearLayout no_shopping;//暂无商品图片
   private RequestQueue requestQueue;
    private Request<JSONObject> requestinfo;
    private SVProgressHUD mSVProgressHUD;
    private User user;

    /**
     * Counts every setItem call, not only the price taps. Its parity picks the price direction.
     */
    private int jiagenum = 0;// 记录几次状态
    /**
     * Last requested page, starting at 0. It goes back to 0 whenever the sort or the keyword
     * changes.
     */
    private int pagesize = 0;// 记录页数
    /**
     * Sort code sent to the server. setItem(1) at the end of onCreate overwrites it with "2"
     * before any request is sent.
     */
    private String sort = "1";//排序
    private String search;//关键字

    /**
     * Counts the Enter key events handled in dispatchKeyEvent.
     */
    private int t = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_info_activity);
        init();
        mSVProgressHUD=new SVProgressHUD(this);
        mSVProgressHUD.showWithStatus("加载中...");
        // The keyword, the user, the queue, the list and its adapter are all set up before
        // setItem(1) runs at the end of onCreate. They must come first because that call sends the
        // first request, which reads them.
        search = getIntent().getExtras().getString("searchInfo");
        user=SaveUser.readuser(this);
        requestQueue=Volley.newRequestQueue(this);
        list = new ArrayList<SearchInfo>();
        searchInfoAdapter = new SearchInfoAdapter(list, this);
        gridview.setAdapter(searchInfoAdapter);
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.finishRefreshLoadMore();
        materialRefreshLayout
                .setMaterialRefreshListener(new MaterialRefreshListener() {
                    @Override
                    public void onRefresh(
                            final MaterialRefreshLayout materialRefreshLayout) {
                        // A refresh starts again from the first page with the current sort. Page
                        // "0" makes httpSearchInfo empty the list first.
                        pagesize = 0;
                        httpSearchInfo("0",sort);
                    }

                    @Override
                    public void onfinish() {
                    }

                    @Override
                    public void onRefreshLoadMore(
                            final MaterialRefreshLayout materialRefreshLayout) {

                        // The increment happens before the call, so after page 0 the first
                        // load-more asks for page 1, then page 2, and so on. The counter advances
                        // even if that request later fails.
                        httpSearchInfo(++pagesize + "",sort);
                        materialRefreshLayout.finishRefresh();
                    }
                });
        // The grid position indexes the result list directly.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent=new Intent(SearchInfoAcitvity.this,GoodsActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("goodsId",list.get(position).getGoods_id());
                UtilTools.log(list.get(position).getGoods_id()+"           bundle");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //设置排序类型
        setItem(1);
    }

    private void init() {
        back = (TextView) findViewById(R.id.back);
        zuixin = (TextView) findViewById(R.id.zuixin);
        xiaoliang = (TextView) findViewById(R.id.xiaoliang);
        jiage = (TextView) findViewById(R.id.jiage);
        like = (EditText) findViewById(R.id.like);
        zuixin_lin = findViewById(R.id.zuixin_lin);
        xiaoliang_lin = findViewById(R.id.xiaoliang_lin);
        jiage_lin = findViewById(R.id.jiage_lin);
        jiage_image = (ImageView) findViewById(R.id.jiage_image);
        sousuo =(ImageView) findViewById(R.id.sousuo);
        gridview = (GridView) findViewById(R.id.content_view);
        no_shopping = (LinearLayout) findViewById(R.id.no_shopping);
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
            default:
                break;
        }
    }

    /**
     * Takes tab number 1, 2 or 3, and any other value only bumps the counter. Tab 1 sends sort
     * "2", tab 2 sends "1", and tab 3 alternates between "3" and "4". Each case colours its own
     * label red, greys the other two, shows only its own underline view and reloads page 0.
     */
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
                jiage_image
                        .setBackgroundResource(R.mipmap.price_middle);
                // 附属条件初始化
                pagesize = 0;
                sort="2";
                httpSearchInfo(""+pagesize,sort);
                break;
            case 2:
                xiaoliang.setTextColor(Color.parseColor("#D61C22"));
                zuixin.setTextColor(Color.rgb(194, 194, 194));
                jiage.setTextColor(Color.rgb(194, 194, 194));
                xiaoliang_lin.setVisibility(View.VISIBLE);
                zuixin_lin.setVisibility(View.INVISIBLE);
                jiage_lin.setVisibility(View.INVISIBLE);
                jiage_image
                        .setBackgroundResource(R.mipmap.price_middle);
                // 附属条件初始化
                pagesize = 0;
                sort="1";
                httpSearchInfo(""+pagesize,sort);
                break;

            case 3:
                jiage.setTextColor(Color.parseColor("#D61C22"));
                xiaoliang.setTextColor(Color.rgb(194, 194, 194));
                zuixin.setTextColor(Color.rgb(194, 194, 194));
                jiage_lin.setVisibility(View.VISIBLE);
                xiaoliang_lin.setVisibility(View.INVISIBLE);
                zuixin_lin.setVisibility(View.INVISIBLE);

                // The parity of the shared counter decides the direction. Example: onCreate's
                // setItem(1) leaves jiagenum at 1, so the first price tap makes it 2, giving
                // price_bottom and sort "3". A second tap makes it 3, giving price_top and sort
                // "4". Tapping another tab in between also bumps the counter, which flips the
                // direction chosen by the next price tap.
                switch (jiagenum % 2) {
                    case 0:
                        jiage_image
                                .setBackgroundResource(R.mipmap.price_bottom);
                        // 附属条件初始化
                        pagesize = 0;
                        sort="3";
                        break;
                    case 1:
                        jiage_image
                                .setBackgroundResource(R.mipmap.price_top);
                        pagesize = 0;
                        sort="4";
                        break;
                    default:
                        break;
                }
                httpSearchInfo(""+pagesize,sort);
                break;
            default:
                break;
        }

    }
    /**
     * The parameter pagesize hides the field of the same name, and the callbacks capture this
     * string. The form fields sent are the keyword, the page, a fixed page size of 10, the sort,
     * the stored user token, the platform "Android" and the install id.
     */
    private void httpSearchInfo(final String pagesize, final String sort){
       String url="https://api.store.example/search/search/index";
        Map<String,String> map=new HashMap<String,String>();
        map.put("keywords",search);
        map.put("page",pagesize);
        map.put("pagesize","10");
        map.put("sort",sort);
        map.put("token",user.getToken());
        map.put("from","Android");
        map.put("uuid",Installation.id(this));
        // A first-page request empties the results at once, before the reply arrives, so rows from
        // an older sort or keyword are not mixed in.
        if (pagesize.equals("0")) {
            list.clear();
            searchInfoAdapter.notifyDataSetChanged();
        }
        requestinfo=new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mSVProgressHUD.dismiss();
                UtilTools.log("SearchInfoActivity搜索"+response.toString());
                try{

                    // The empty-state view replaces the grid only when the server reports no data
                    // for page 0. For later pages the grid stays visible, and an empty reply just
                    // adds no rows.
                    if (response.getString("message")
                            .equals("暂无相关数据")&&pagesize.equals("0")) {
                        gridview.setVisibility(View.GONE);
                        no_shopping.setVisibility(View.VISIBLE);
                    } else {
                        gridview.setVisibility(View.VISIBLE);
                        no_shopping.setVisibility(View.GONE);
                    }
                    // A missing "data" array, or a missing field in any item, throws into the
                    // catch, which shows the network toast. Items parsed before the failure stay
                    // in the list.
                    JSONArray json = response.getJSONArray("data");
                    for (int i = 0;i < json.length(); i++) {
                        JSONObject object = json.getJSONObject(i);
                        SearchInfo searchinfo = new SearchInfo();
                       searchinfo.setGoods_id(object.getString("goods_id"));
                        searchinfo.setPromote_price(object.getString("promote_price"));
                        searchinfo.setShop_price(object.getString("shop_price"));
                        searchinfo.setGoods_name(object.getString("goods_name"));
                        searchinfo.setOriginal_img(object.getString("original_img"));
                        list.add(searchinfo);
                    }
                    UtilTools.log("search                                      "+list.size());
                    searchInfoAdapter.notifyDataSetChanged();
                }catch (Exception e){
                UtilTools.toast(SearchInfoAcitvity.this,"网络状态不好");
            }
                // Both the refresh and the load-more indicators are stopped after every reply,
                // whichever one started the request.
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
        }

    }, new
                Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                // The error path mirrors the success path: the overlay is dismissed and both
                // indicators are stopped, so the layout does not stay in its loading state.
                mSVProgressHUD.dismiss();
                UtilTools.toast(SearchInfoAcitvity.this,"网络状态不好");
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        } , map);

        requestQueue.add(requestinfo);

    }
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
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Unlike SearchActivity, this handler passes Enter events on to the normal dispatch
        // afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 0);
            }
            // 按下和抬起各触发一次，只在第二次搜索
            t++;
            // On every second Enter event the keyword is read again from the box, and page 0 is
            // reloaded with the current sort, which keeps the chosen tab.
            if (t % 2 == 0) {
                search=like.getText().toString();
                pagesize = 0;
                httpSearchInfo("0",sort);

            }
        }
        return super.dispatchKeyEvent(event);
    }


}
