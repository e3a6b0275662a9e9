/*
 * Shows a topic page as a ListView: a header with the topic's picture, title and text, then goods
 * rows loaded ten at a time from a POST endpoint picked by the config_specname extra. onCreate
 * calls init, which reads the intent extras and saved user and wires the queue, adapter and
 * listeners, then asks for page 0. Pull-to-refresh and load-more call httpSearchInfo again through
 * the shared pagesize counter. Each response refills the header, stores the share fields and adds
 * rows to the list the adapter reads. The share button opens a board of five platforms; picking
 * one shares the stored fields and calls fenxiang to post a points request.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dorratro.adapter.SpecialAdapter2;
import com.dorratro.model.index.Special;
import com.dorratro.model.index.User;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialActivity2 extends Activity implements View.OnClickListener {

    private SVProgressHUD mSVProgressHUD;
    private ImageView back;
    private ImageView fenxiang;
    private ListView listView;
    private ImageView image;
    private TextView title;
    private TextView context;
    private View head;
    private MaterialRefreshLayout materialRefreshLayout;
    /**
     * Zero-based page index sent as "page": reset to 0 on refresh and raised by one on each
     * load-more, so two load-mores after the first load ask for pages 1 and then 2.
     */
    private int pagesize = 0;


    private RequestQueue requestQueue;
    private Request<JSONObject> requestSpeical;
    private Request<JSONObject> requestShare;
    /**
     * Backing list shared with specialAdapter2; the response handler clears or appends to it, and
     * the item click reads it by index.
     */
    private List<Special> list;
    //分享参数
    private MyShareBoardlistener myShareBoardlistener;
    private UMImage umimage;
    private SpecialAdapter2 specialAdapter2;
    /**
     * speical is the topic id sent as "id" and config_specname picks the endpoint, both from the
     * intent; share, picture_url, specname and wenan are set by each response and read when a
     * share is built.
     */
    private String share,speical,picture_url,specname,wenan,config_specname;
    private User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_activity2);

        // init has to run first, because httpSearchInfo reads config_specname, speical, user and
        // requestQueue, which init sets.
        init();

        myShareBoardlistener = new MyShareBoardlistener();
        httpSearchInfo(speical, pagesize + "");

    }

    /**
     * 初始化
     */
    private void init() {

        // Inflated with no parent and later added as the list header, so it takes list position 0.
        head = LayoutInflater.from(this).inflate(R.layout.special_head, null);

        back = (ImageView) findViewById(R.id.back);
        fenxiang = (ImageView) findViewById(R.id.fenxiang);
        image = (ImageView) head.findViewById(R.id.image);
        title = (TextView) head.findViewById(R.id.title);
        context = (TextView) head.findViewById(R.id.context);
        listView = (ListView) findViewById(R.id.list);

        back.setOnClickListener(this);
        // setOnClickListener makes the view clickable, so the setClickable(false) that follows
        // keeps share off until a response with error "0" turns it back on in the same handler
        // that fills the share fields.
        fenxiang.setOnClickListener(this);



        //分享
        fenxiang.setClickable(false);


        requestQueue = Volley.newRequestQueue(this);
        user = SaveUser.readuser(this);

        mSVProgressHUD = new SVProgressHUD(this);
        // The HUD stays up until the first response or error dismisses it.
        mSVProgressHUD.showWithStatus("加载中...");
        Bundle bundle = getIntent().getExtras();
        speical = bundle.getString("speical");
        config_specname = bundle.getString("config_specname");
        list = new ArrayList<>();
        specialAdapter2 = new SpecialAdapter2(SpecialActivity2.this, list);
        // The header is added before setAdapter, the order older ListView versions require.
        listView.addHeaderView(head);
        listView.setAdapter(specialAdapter2);
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        // Turns on the load-more gesture that leads to onRefreshLoadMore.
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.finishRefreshLoadMore();
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resetting the counter makes later load-mores start again from page 1; page "0"
                // also tells the response handler to clear the list.
                pagesize = 0;
                httpSearchInfo(speical, "0");
            }

            @Override
            public void onfinish() {

            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Example: after the first load, the counter goes from 0 to 1 and page "1" is
                // requested; its rows are appended below the current ones.
                pagesize += 1;
                httpSearchInfo(speical, pagesize + "");
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position != 0) {
                    // The header shifts rows by one: tapping the first goods row gives position 1,
                    // which is read as list index 0.
                    position = position - 1;
                    Intent intent = new Intent(SpecialActivity2.this, GoodsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("goodsId", list.get(position).getGoods_id());
                    UtilTools.log(list.get(position).getGoods_id() + "           bundle");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回键
            case R.id.back:
                finish();
                break;

            //分享
            case R.id.fenxiang:
                SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
                        SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
                };
                // This only opens the board; the content actually shared is built in
                // MyShareBoardlistener once a platform is picked.
                new ShareAction(this).setDisplayList(displaylist)
                        .withText("错误").withTitle("title").withTargetUrl("http://www.baidu.com").withMedia(umimage)
                        .setShareboardclickCallback(myShareBoardlistener).open();
                break;


        }
    }

    /**
     * Result callback for shares started in MyShareBoardlistener; each case toasts the platform
     * name with a success, failure or cancel message.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(SpecialActivity2.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(SpecialActivity2.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(SpecialActivity2.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Posts one page request: id is the topic id, page is the zero-based page as a string, and the
     * page size is fixed at "10". Volley delivers the response or error to the main thread, where
     * the list and header views are updated.
     */
    private void httpSearchInfo(String id, final String page) {
        String url;
        // When config_specname equals this fixed label, the everyweekSelect endpoint is used; any
        // other value uses zhuantiNew.
        if (config_specname.equals("每周精选")) {
            url = "https://api.shop.example/zhuanti/zhuanti/everyweekSelect";
        } else {
            url = "https://api.shop.example/zhuanti/zhuanti/zhuantiNew";

        }
        Map<String, String> map = new HashMap<String, String>();

        map.put("id",id);
        map.put("pagesize", "10");
        map.put("page", page);
        map.put("token", user.getToken());
        map.put("used_id", user.getUser_id());
        map.put("from", "Android");
        requestSpeical = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log( "SpecialActivity2搜索" + response.toString());
                try {
                    mSVProgressHUD.dismiss();

                    // The message is only toasted; parsing goes on below whatever it says.
                    if (response.getString("message").equals("暂无相关数据")) {
                        UtilTools.toast(SpecialActivity2.this, response.getString("message"));
                    }
                    // Only an error value of "0" enables sharing and, for page "0", clears the old
                    // rows. In any other case the parsed items are appended to the rows already
                    // shown.
                    if (response.getString("error").equals("0")) {
                        fenxiang.setClickable(true);
                        if (page.equals("0")) {
                            list.clear();
                        }
                    }
                    // If data, top or any key below is missing, the getter throws and the catch
                    // only logs it, leaving the list as it was or with the items added before the
                    // failure.
                    JSONObject datajson = response.getJSONObject("data");
                    JSONObject top = datajson.getJSONObject("top");
                    title.setText( top.getString("specname"));
                    context.setText(top.getString("wenan"));
                    Picasso.with(SpecialActivity2.this).load(top.getString("picture_url")).placeholder(R.mipmap.morentu_rectangle).error(R.mipmap.morentu_rectangle).into(image);
                    // The header and share fields are rewritten on every page, so the latest
                    // response decides what a share sends.
                    picture_url = top.getString("picture_url");
                    specname = top.getString("specname");
                    wenan = top.getString("wenan");
                    share = datajson.getString("share_link");
                    umimage = new UMImage(SpecialActivity2.this, picture_url);
                    JSONArray goods_list = datajson.getJSONArray("goods_list");
                    // Each entry is copied into a new Special; a missing key stops the loop, and
                    // entries already added from this page stay in the list.
                    for (int i = 0; i < goods_list.length(); i++) {
                        JSONObject item = goods_list.getJSONObject(i);
                        Special specialInfo = new Special();
                        specialInfo.setGoods_id(item.getString("goods_id"));
                        specialInfo.setPromote_price(item.getString("promote_price"));
                        specialInfo.setShop_price(item.getString("shop_price"));
                        specialInfo.setGoods_name(item.getString("goods_name"));
                        specialInfo.setOriginal_img(item.getString("original_img"));
                        specialInfo.setWenan(item.getString("wenan"));
                        specialInfo.setApp_original_img(item.getString("app_original_img"));
                        specialInfo.setIs_like(item.getString("is_like"));
                        list.add(specialInfo);
                    }

                    UtilTools.log( list.size() + "");
                    specialAdapter2.notifyDataSetChanged();
                } catch (Exception e) {
                    UtilTools.log( "SpecialActivity2 json" + e.getMessage());

                }
                // Both finish calls run after success and after a parse failure, so the indicator
                // stops whichever gesture started the request.
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.log( "SpecialActivity2 搜索" + error.getMessage());
                // On a network error the list and header keep their old content; only the HUD and
                // refresh indicators are cleared.
                mSVProgressHUD.dismiss();

                UtilTools.toast(SpecialActivity2.this, "网络状态不好");
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        }, map);
        requestQueue.add(requestSpeical);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume so the time spent on this screen is measured between
        // the two calls.
        MobclickAgent.onPause(this);
    }

    //分享监听
    private class MyShareBoardlistener implements ShareBoardlistener {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // Shares the fields stored by the last response to the chosen platform. fenxiang is
            // called right after share() starts, without waiting for the umShareListener result.
            new ShareAction(SpecialActivity2.this).setPlatform(share_media).setCallback(umShareListener)
                    .withText(wenan)
                    .withTitle(specname)
                    .withTargetUrl(share)
                    .withMedia(umimage = new UMImage(SpecialActivity2.this, picture_url))
                    .setShareboardclickCallback(myShareBoardlistener)
                    .share();
            fenxiang();
        }
    }

    //分享送积分
    private void fenxiang() {
        // Posts the user's id, token and timestamp with type "13". A reply with error "0" toasts
        // the points message; parse errors are ignored and a network error toasts the network
        // message. requestShare is replaced on each call.
        String url = "https://api.shop.example/integral/integral/integral_change";
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("from", "Android");
        map.put("type", "13");
        requestShare = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log( response.toString());

                try {
                    if (response.getString("error").equals("0")) {

                        UtilTools.toast(SpecialActivity2.this, "每日分享积分+10");
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                UtilTools.toast(SpecialActivity2.this, "网络状态不好");
            }
        }, map);
        requestQueue.add(requestShare);


    }

}
