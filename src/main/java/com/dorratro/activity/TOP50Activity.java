/*
 * Shows a paged carousel of ranked goods in a cover-flow view and lets the user open, like or
 * share each item. onCreate sets up the views, then httpSearchInfo posts page 0 with Volley and
 * fills the shared list. Selecting the last card asks for the next page, and the adapter builds
 * each card through CustomViewGroup from that same list. A like click posts to httplike and flips
 * the item's flag locally. A share goes through the share SDK's board to MyShareBoardlistener,
 * which shares the item and then calls fenxiang to request points.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.dorratro.model.index.User;
import com.dorratro.model.index.WLGQ;
import com.dorratro.ui.XCRoundRectImageView;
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

public class TOP50Activity extends Activity {
    /**
     * Holds the latest list or like request; both httpSearchInfo and httplike overwrite it before
     * adding it to requestQueue, and only the queue acts on it afterwards.
     */
    private Request<JSONObject> requestSpeical;
    /**
     * Backing data for the cover flow: adapter positions index straight into it, so position i is
     * list.get(i); pages are appended in arrival order and page "0" replaces the contents.
     */
    private List<WLGQ> list;
    /**
     * Static so the static CustomViewGroup can size its image from it; onCreate sets it before the
     * adapter is created, so every card is built with the screen-derived value.
     */
    private static int width;
    private FancyCoverFlow fancyCoverFlow;
    /**
     * Session read from SaveUser; its token, timestamp and user_id go into every request, and the
     * like click re-reads it to see whether the user has logged in since.
     */
    private User user;
    private RequestQueue requestQueue;
    private Request<JSONObject> requestShare;
    /**
     * Reassigned on every item bind in getCoverFlowItem, so it refers to whichever position was
     * bound most recently; MyShareBoardlistener.onclick passes it as the board callback.
     */
    private MyShareBoardlistener myShareBoardlistener;
    private ViewGroupExampleAdapter viewGroupExampleAdapter;
    private SVProgressHUD mSVProgressHUD;
    /**
     * 当前的页码数
     */
    private int pagesize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top50_activity);
        // init must run first: httpSearchInfo below needs user and requestQueue, and getCount
        // needs list to exist before the adapter is attached.
        init();
        /**
         * 友盟分享数据
         */
        image = new UMImage(this, "http://www.baidu.com/img/bdlogo.png");
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Card width is the screen width minus 250 pixels, so the neighbouring cards stay partly
        // visible; on a 1080-pixel-wide screen each card and its square image are 830 pixels wide.
        width = metric.widthPixels - 250;
        /**
         * 适配器加载
         */
        fancyCoverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);
        viewGroupExampleAdapter = new ViewGroupExampleAdapter();
        fancyCoverFlow.setAdapter(viewGroupExampleAdapter);
        // Asks for page 0; pagesize starts at 0, and the "0" string makes the response handler
        // clear list before filling it.
        httpSearchInfo("" + pagesize);
        fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                /**
                 * 点击事件的响应，进入对应的商品详情页
                 */
                Intent intent = new Intent(TOP50Activity.this, GoodsActivity.class);
                Bundle bundle = new Bundle();
                // The cover-flow index i maps directly to list because getItemId returns the
                // position and nothing filters the list.
                bundle.putString("goodsId", list.get(i).getGoods_id());
                UtilTools.log(list.get(i).getGoods_id() + "           bundle");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        /**
         * 选择器的监听器，选到最后一项时加载下一页
         */
        fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                UtilTools.log("监听器               " + i);
                // Shows a one-based counter over what is loaded so far, e.g. i = 0 with 10 items
                // gives "1/10".
                page.setText((i + 1 + "/" + list.size()));
                // Reaching the last loaded card bumps pagesize and asks for the next page; with 10
                // items, selecting i = 9 requests page "1", whose items are appended behind the
                // current ones.
                if ((i + 1) == list.size()) {
                    pagesize = pagesize + 1;
                    httpSearchInfo("" + pagesize);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * 定义一些控件和各种变量
     * <p/>
     * 在此完成各种变量的初始化
     */
    private TextView page;
    private ImageView back;
    private ImageView image_bg;

    private void init() {
        /**
         * 初始化进度环控件
         */
        mSVProgressHUD = new SVProgressHUD(this);
        // The spinner stays up until the first list response or error reaches httpSearchInfo's
        // listeners, which dismiss it.
        mSVProgressHUD.showWithStatus("加载中...");
        back = (ImageView) findViewById(R.id.back);
        page = (TextView) findViewById(R.id.page);
        image_bg = (ImageView) findViewById(R.id.image_bg);
        requestQueue = Volley.newRequestQueue(TOP50Activity.this);
        // Read once here so httpSearchInfo can build its form; the like click reads it again
        // later.
        user = SaveUser.readuser(TOP50Activity.this);
        list = new ArrayList<>();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TOP50Activity.this.finish();
            }
        });
    }

    /**
     * 请求数据
     */
    private void httpSearchInfo(final String page) {
        // Posts a form with page size, page number and the session fields, then turns
        // data.goods_list into WLGQ items on the main-thread callback and refreshes the adapter.
        String url = "https://api.shopmall.example/zhuanti/zhuanti/top_fifty";
        Map<String, String> map = new HashMap<String, String>();
        // Fixed page size of 10 items; the page number is zero-based and comes from pagesize as a
        // string.
        map.put("pagesize", "10");
        map.put("page", page);
        map.put("from", "Android");
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("user_id", user.getUser_id());
        requestSpeical = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The page parameter shadows the TextView field here; page "0" means a fresh load,
                // so old items are dropped, while any later page appends.
                if (page.equals("0")) {
                    list.clear();
                }

                mSVProgressHUD.dismiss();
                UtilTools.log("TOP50Activity搜索" + jsonObject.toString());
                try {
                    // The server's no-data message is only shown as a toast; parsing goes on, and
                    // if data or goods_list is then absent the JSONException lands in the catch
                    // below.
                    if (jsonObject.getString("message").equals("暂无相关数据")) {
                        UtilTools.toast(TOP50Activity.this, jsonObject.getString("message"));
                    }
                    // Each key is read with getString, so a missing field throws and stops the
                    // loop; items added before that stay in list, but notifyDataSetChanged is
                    // skipped for that response.
                    JSONArray goodsjson = jsonObject.getJSONObject("data").getJSONArray("goods_list");
                    for (int i = 0; i < goodsjson.length(); i++) {
                        JSONObject json = goodsjson.getJSONObject(i);
                        WLGQ wlgq = new WLGQ();
                        wlgq.setGoods_id(json.getString("goods_id"));
                        wlgq.setPromote_price(json.getString("promote_price"));
                        wlgq.setShop_price(json.getString("shop_price"));
                        wlgq.setGoods_name(json.getString("goods_name"));
                        wlgq.setOriginal_img(json.getString("original_img"));
                        wlgq.setWenan(json.getString("wenan"));
                        wlgq.setIs_like(json.getString("is_like"));
                        wlgq.setShare_link(json.getString("share_link"));
                        list.add(wlgq);
                    }
                    UtilTools.log("" + list.size());
                    // Makes the cover flow re-query getCount and rebind, which also updates the
                    // page counter once the user moves again.
                    viewGroupExampleAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    UtilTools.log("SpecialActivity json" + e.getMessage());
                    // Dismissed again because the exception may come before the dismiss above ever
                    // ran.
                    mSVProgressHUD.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The spinner is dismissed on network failure too, so it never stays up; list
                // keeps its previous contents.
                mSVProgressHUD.dismiss();
                UtilTools.log("SpecialActivity 搜索" + volleyError.getMessage());
                UtilTools.toast(TOP50Activity.this, "网络状态不好");
            }
        }, map);
        requestQueue.add(requestSpeical);
    }

    /**
     * 喜欢的接口
     */
    private void httplike(String goods_id, String favs_status) {
        // Posts a like or unlike for one item; it reuses requestSpeical, and its reply is only
        // logged.
        String url = "https://api.shopmall.example/goods/shop/add_like";
        Map<String, String> map = new HashMap<String, String>();
        map.put("act", "favs");
        map.put("from", "Android");
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("user_id", user.getUser_id());
        map.put("goods_id", goods_id);
        // The caller passes the item's is_like value as it was before the local toggle, so the
        // server receives the state being changed from.
        map.put("favs_status", favs_status);
        requestSpeical = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The UI has already been toggled optimistically by the caller, so a failed or
                // rejected reply leaves the local flag as flipped.
                UtilTools.log("TOP50Activity喜欢" + jsonObject.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilTools.toast(TOP50Activity.this, "网络状态不好");
            }
        }, map);
        requestQueue.add(requestSpeical);
    }

    /**
     * 分享用的图片
     */
    private UMImage image;

    /**
     * Binds list entries to CustomViewGroup cards; getCount and getCoverFlowItem read list live,
     * so any change becomes visible after notifyDataSetChanged.
     */
    private class ViewGroupExampleAdapter extends FancyCoverFlowAdapter {

        private CustomViewGroup customViewGroup;

        /**
         * 获得总数
         *
         * @return
         */
        @Override
        public int getCount() {
            UtilTools.log("getCount                              " + list.size());
            // Count is the number of items loaded so far, which grows by up to 10 per page.
            return list.size();
        }

        @Override
        public Integer getItem(int i) {
            return 0;
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, which the item click relies on to index list.
            return i;
        }

        @Override
        public View getCoverFlowItem(final int position, View reuseableView, ViewGroup viewGroup) {

            // Replaced on every bind, so the field tracks the last bound position rather than any
            // one card.
            myShareBoardlistener = new MyShareBoardlistener(position);
            // A recycled card already has its size and background, so only the per-item content
            // below is rebound.
            if (reuseableView != null) {
                customViewGroup = (CustomViewGroup) reuseableView;
            } else {
                customViewGroup = new CustomViewGroup(viewGroup.getContext());
                // New cards get the computed width and full height of the cover flow.
                customViewGroup.setLayoutParams(new FancyCoverFlow.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
                /**
                 * 设置背景
                 */
                customViewGroup.setBackgroundResource(R.drawable.wrth_bg);
            }
            /**
             * 图片的加载
             */
            Picasso.with(TOP50Activity.this).load(list.get(position).getOriginal_img())
                    .placeholder(R.mipmap.morentu)
                    .error(R.mipmap.morentu)
                    .into(customViewGroup.getImageView());
            /**
             * 从列表中拿出对应的值赋值给对应的控件
             */
            customViewGroup.getTextView().setText(list.get(position).getGoods_name());
            customViewGroup.getPrice().setText("￥" + list.get(position).getPromote_price());
            customViewGroup.getGoods_context().setText("         " + list.get(position).getWenan());
            // Prices are compared as strings; only when the promotional and shop prices differ is
            // the struck-through original price shown, otherwise that view is removed from the
            // row.
            if (!list.get(position).getPromote_price().equals(list.get(position).getShop_price())) {

                customViewGroup.getNoprice().setVisibility(View.VISIBLE);
                customViewGroup.getNoprice().setText("原价：￥" + list.get(position).getShop_price());
                customViewGroup.getNoprice().getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间横线
            } else {
                // GONE rather than INVISIBLE, so the price row collapses when there is no
                // discount.
                customViewGroup.getNoprice().setVisibility(View.GONE);
            }
            /**
             * 判断是否喜欢,返回不同的UI设置
             */
            if (list.get(position).getIs_like().equals("1")) {
                customViewGroup.getImageView1().setBackgroundResource(R.mipmap.xihuan_yes);
            } else {
                customViewGroup.getImageView1().setBackgroundResource(R.mipmap.index_like);
            }
            // Listeners are set again on every bind so a recycled card acts on its current
            // position, not the one it was first built for.
            customViewGroup.getLinearLayout2_1().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty user_id means no session, so the user is sent to login and nothing
                    // is posted.
                    user = SaveUser.readuser(TOP50Activity.this);
                    if (user.getUser_id().equals("")) {
                        startActivity(new Intent(TOP50Activity.this, LoginAcitivty.class));
                    } else {
                        // Sends the current flag, then flips it locally between "1" and "0" and
                        // rebinds, which swaps the heart icon without waiting for the reply.
                        httplike(list.get(position).getGoods_id(), list.get(position).getIs_like());
                        if (list.get(position).getIs_like().equals("1")) {
                            list.get(position).setIs_like("0");
                        } else {
                            list.get(position).setIs_like("1");
                        }
                        notifyDataSetChanged();
                    }
                }
            });
            customViewGroup.getLinearLayout2_2().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Five platforms are offered on the share board; the board's own text, title
                    // and link are replaced once a platform is picked.
                    SHARE_MEDIA[] displaylist = {
                            SHARE_MEDIA.SINA,
                            SHARE_MEDIA.WEIXIN,
                            SHARE_MEDIA.WEIXIN_CIRCLE,
                            SHARE_MEDIA.QQ,
                            SHARE_MEDIA.QZONE
                    };
                    // Opening the board does not share yet; choosing a platform calls
                    // MyShareBoardlistener.onclick with this card's position, which builds the
                    // real share.
                    new ShareAction(TOP50Activity.this).setDisplayList(displaylist)
                            .withText("呵呵")
                            .withTitle("title")
                            .withTargetUrl("http://www.baidu.com")
                            .withMedia(image)
                            .setShareboardclickCallback(new MyShareBoardlistener(position))
                            .open();
                }
            });
            return customViewGroup;
        }
    }

    /**
     * Remembers one card position so the share built after a platform is picked uses that item's
     * text, name, link and image.
     */
    private class MyShareBoardlistener implements ShareBoardlistener {
        private int i;

        public MyShareBoardlistener(int i) {
            this.i = i;
        }

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // Shares the item on the chosen platform with umShareListener reporting the outcome;
            // as a side effect the shared image field is replaced with this item's picture.
            new ShareAction(TOP50Activity.this).setPlatform(share_media).setCallback(umShareListener)
                    .withText(list.get(i).getWenan())
                    .withTitle(list.get(i).getGoods_name())
                    .withTargetUrl(list.get(i).getShare_link())
                    .withMedia(image = new UMImage(TOP50Activity.this, list.get(i).getOriginal_img()))
                    .setShareboardclickCallback(myShareBoardlistener).share();
            // Points are requested as soon as the share starts, not after umShareListener reports
            // success, so a cancelled share still triggers the request.
            fenxiang();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 友盟统计
         */
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        /**
         * 友盟统计
         */
        MobclickAgent.onPause(this);
    }

    /**
     * Reports the share outcome per platform through a short toast; it is passed to every item
     * share built in MyShareBoardlistener.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(TOP50Activity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(TOP50Activity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(TOP50Activity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * 分享后的积分接口
     */
    private void fenxiang() {
        // Posts the session fields and a fixed type code to the points endpoint; a reply with
        // error "0" shows the daily share bonus toast.
        String url = "https://api.shopmall.example/integral/integral/integral_change";
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("from", "Android");
        map.put("type", "13");
        requestShare = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                UtilTools.log(jsonObject.toString());
                try {
                    // Any other error value is ignored silently, and a missing error key throws
                    // into the empty catch, so the user sees nothing either way.
                    if (jsonObject.getString("error").equals("0")) {
                        UtilTools.toast(TOP50Activity.this, "每日分享积分+10");
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilTools.toast(TOP50Activity.this, "网络状态不好");
            }
        }, map);
        // Uses its own request field, so a points request never replaces the list or like request
        // held in requestSpeical.
        requestQueue.add(requestShare);
    }

    /**
     * 获得需要设置的控件
     * <p/>
     * 重绘view
     */
    private static class CustomViewGroup extends LinearLayout {
        /**
         * Builds a whole card in code: a square image on top, the name, a price row, a two-line
         * description with an icon, and a row of three equal cells for like, share and details.
         */
        private TextView textView;
        private TextView price;
        private TextView noprice;

        /**
         * 商品介绍
         */
        private TextView goods_context;
        private ImageView goods_context_image;

        private RelativeLayout relativeLayout;

        private XCRoundRectImageView imageView;
        private LinearLayout linearLayout;
        /**
         * 放置喜欢、分享、查看详情的layout2
         */
        private LinearLayout linearLayout2;
        private LinearLayout linearLayout2_1;
        private LinearLayout linearLayout2_2;
        private LinearLayout linearLayout2_3;
        private TextView textView1;
        private TextView textView2;
        private TextView textView3;
        private ImageView imageView1;
        private ImageView imageView2;

        /**
         * Children are created first and added in order below, and that add order sets their
         * vertical order in this vertical LinearLayout.
         */
        private CustomViewGroup(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            textView = new TextView(context);
            price = new TextView(context);
            noprice = new TextView(context);
            imageView = new XCRoundRectImageView(context);
            linearLayout = new LinearLayout(context);
            linearLayout2 = new LinearLayout(context);
            goods_context = new TextView(context);
            goods_context_image = new ImageView(context);
            relativeLayout = new RelativeLayout(context);
            linearLayout2_1 = new LinearLayout(context);
            linearLayout2_2 = new LinearLayout(context);
            linearLayout2_3 = new LinearLayout(context);
            textView1 = new TextView(context);
            textView2 = new TextView(context);
            textView3 = new TextView(context);
            imageView1 = new ImageView(context);
            imageView2 = new ImageView(context);

            // Square image, width by width pixels, centred horizontally; it relies on width being
            // set in onCreate before the first card is built.
            LayoutParams ImagelayoutParams = new LayoutParams(width, width);
            ImagelayoutParams.topMargin = 0;
            ImagelayoutParams.bottomMargin = 0;
            ImagelayoutParams.leftMargin = 0;
            ImagelayoutParams.rightMargin = 0;
            /**
             * 图片的位置
             */
            ImagelayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            imageView.setLayoutParams(ImagelayoutParams);
            // CENTER_INSIDE plus adjustViewBounds keeps the whole picture visible without
            // upscaling past the square.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE); //中心自适应
            imageView.setAdjustViewBounds(true);
            addView(imageView);
            /**
             * 商品名
             */
            LayoutParams NamelayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Margins are given in dp and converted with dip2px; Float.valueOf("10") parses to
            // 10f, so at density 3.0 the top margin is 30 pixels.
            NamelayoutParams.topMargin = TOP50Activity.dip2px(context, Float.valueOf("10"));
            NamelayoutParams.leftMargin = TOP50Activity.dip2px(context, Float.valueOf("15"));
            NamelayoutParams.rightMargin = TOP50Activity.dip2px(context, Float.valueOf("15"));
            textView.setLayoutParams(NamelayoutParams);
            textView.setTextColor(Color.parseColor("#4E4E4E"));
            textView.setSingleLine(true);
            textView.setTextSize(16.0f);
            // One line, truncated with an ellipsis at the end, so long names don't push the price
            // row down.
            textView.setEllipsize(TextUtils.TruncateAt.END);
            addView(textView);
            LayoutParams linearLayoutlayoutParams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayoutlayoutParams.topMargin = TOP50Activity.dip2px(context, Float.valueOf("10"));
            linearLayoutlayoutParams.leftMargin = TOP50Activity.dip2px(context, Float.valueOf("15"));
            linearLayoutlayoutParams.rightMargin = TOP50Activity.dip2px(context, Float.valueOf("15"));
            linearLayout.setLayoutParams(linearLayoutlayoutParams);
            linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            addView(linearLayout);
            /**
             * 价格
             */
            LayoutParams pricelayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Current price shown first in the horizontal price row, with the original price
            // placed to its right.
            price.setLayoutParams(pricelayoutParams);
            price.setTextColor(Color.parseColor("#D61B22"));
            linearLayout.addView(price);
            /**
             * 之前的价格
             */
            LayoutParams nopricelayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            nopricelayoutParams.leftMargin = TOP50Activity.dip2px(context, Float.valueOf("15"));
            noprice.setLayoutParams(nopricelayoutParams);
            noprice.setTextColor(Color.parseColor("#C2C2C2"));
            noprice.setTextSize(12.0f);
            linearLayout.addView(noprice);

            LayoutParams RelativeLayoutlayoutParams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayoutlayoutParams.topMargin = TOP50Activity.dip2px(context, Float.valueOf("10"));
            RelativeLayoutlayoutParams.leftMargin = TOP50Activity.dip2px(context, Float.valueOf("15"));
            RelativeLayoutlayoutParams.rightMargin = TOP50Activity.dip2px(context, Float.valueOf("15"));
            relativeLayout.setLayoutParams(RelativeLayoutlayoutParams);
            relativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            addView(relativeLayout);
            /**
             * 商品介绍前的图标
             */
            LayoutParams numlayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            goods_context_image.setLayoutParams(numlayoutParams);
            goods_context_image.setBackgroundResource(R.mipmap.dun);
            relativeLayout.addView(goods_context_image);
            /**
             * 商品介绍文字
             */
            LayoutParams num_textlayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            goods_context.setLayoutParams(num_textlayoutParams);
            goods_context.setTextColor(Color.parseColor("#888888"));
            goods_context.setEllipsize(TextUtils.TruncateAt.END);
            // Fixed at two lines, so every card's description block has the same height whatever
            // the text length; longer text ends in an ellipsis.
            goods_context.setLines(2);
            relativeLayout.addView(goods_context);
            /**
             * 放置文字描述的layout2，内含横向的linearLayout2_1、2_2、2_3
             */
            LayoutParams linearLayoutlayoutParams2 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayoutlayoutParams2.topMargin = TOP50Activity.dip2px(context, Float.valueOf("10"));
            linearLayoutlayoutParams2.leftMargin = TOP50Activity.dip2px(context, Float.valueOf("15"));
            linearLayoutlayoutParams2.rightMargin = TOP50Activity.dip2px(context, Float.valueOf("15"));
            linearLayoutlayoutParams2.gravity = Gravity.CENTER;
            linearLayout2.setLayoutParams(RelativeLayoutlayoutParams);
            addView(linearLayout2);
            // Width 0 with weight 1 gives each of the three action cells one third of the row; all
            // three cells share this one params object.
            LayoutParams linearLayoutlayoutParams2_0 = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            linearLayoutlayoutParams2_0.weight = 1;
            linearLayoutlayoutParams2_0.bottomMargin = TOP50Activity.dip2px(context, Float.valueOf("10"));
            /**
             * 设置linearLayout2_1和linearLayout2_2的控件位置
             */
            linearLayout2_1.setLayoutParams(linearLayoutlayoutParams2_0);
            linearLayout2_1.setGravity(Gravity.CENTER);
            linearLayout2_1.setOrientation(LinearLayout.HORIZONTAL);

            linearLayout2_2.setLayoutParams(linearLayoutlayoutParams2_0);
            linearLayout2_2.setGravity(Gravity.CENTER);
            linearLayout2_2.setOrientation(LinearLayout.HORIZONTAL);
            /**
             * 第三个linearLayout
             */
            linearLayout2_3.setLayoutParams(linearLayoutlayoutParams2_0);
            linearLayout2_3.setGravity(Gravity.CENTER);
            linearLayout2_3.setOrientation(LinearLayout.HORIZONTAL);

            linearLayout2.addView(linearLayout2_1);
            linearLayout2.addView(linearLayout2_2);
            linearLayout2.addView(linearLayout2_3);
            /**
             * 放置文字描述：
             *
             * 喜欢、分享、查看详情
             */
            LayoutParams imageviewlayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textView1.setLayoutParams(imageviewlayoutParams);
            textView1.setText("喜欢");
            textView1.setTextColor(Color.parseColor("#888888"));

            // Like icon fixed at 20 by 18 dp with an 8 dp gap before its label; its drawable is
            // swapped on each bind according to is_like.
            LayoutParams imageview2layoutParams = new LayoutParams(TOP50Activity.dip2px(context, Float.valueOf("20")), TOP50Activity.dip2px(context, Float.valueOf("18")));
            imageview2layoutParams.rightMargin = TOP50Activity.dip2px(context, Float.valueOf("8"));
            imageView1.setLayoutParams(imageview2layoutParams);
            imageView1.setBackgroundResource(R.mipmap.index_like);
            /**
             * 分享文字
             */
            textView2.setLayoutParams(imageviewlayoutParams);
            textView2.setText("分享");
            textView2.setTextColor(Color.parseColor("#888888"));
            /**
             * 分享图标
             */
            imageView2.setLayoutParams(imageviewlayoutParams);
            // Share icon and label sit side by side in the middle cell, whose click handler the
            // adapter sets via getLinearLayout2_2.
            imageView2.setBackgroundResource(R.mipmap.fenxiang);
            /**
             * 查看详情
             */
            textView3.setLayoutParams(imageviewlayoutParams);
            textView3.setText("查看详情");
            textView3.setTextColor(Color.parseColor("#888888"));
            /**
             * 添加到各自的布局中
             */
            linearLayout2_1.addView(imageView1);
            linearLayout2_1.addView(textView1);
            linearLayout2_2.addView(imageView2);
            // The third cell gets only its label; the adapter sets no click handler on it.
            linearLayout2_2.addView(textView2);
            /**
             * 查看详情没有图片
             */
            linearLayout2_3.addView(textView3);
        }

        private TextView getTextView() {
            return textView;
        }

        private XCRoundRectImageView getImageView() {
            return imageView;
        }

        private TextView getPrice() {
            return price;
        }

        public TextView getNoprice() {
            return noprice;
        }

        public TextView getGoods_context() {
            return goods_context;
        }

        public ImageView getImageView1() {
            return imageView1;
        }

        public LinearLayout getLinearLayout2_1() {
            return linearLayout2_1;
        }

        public LinearLayout getLinearLayout2_2() {
            return linearLayout2_2;
        }
    }

    /**
     * dp和px相互转换
     */
    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 15 dp at density 1.5
        // is 22.5 + 0.5 = 23 pixels.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Reverse conversion with the same rounding, e.g. 45 pixels at density 1.5 is 30 + 0.5,
        // which truncates to 30 dp.
        return (int) (pxValue / scale + 0.5f);
    }

}
