/*
 * Shows one product with its variants and lets the user like it, add it to the cart, buy it now,
 * share it or open a support chat. onCreate reads the stored user, creates a Volley queue, and
 * posts the product request and the cart-count request. The product response fills goodsList with
 * one entry per variant and also fills the recommendation and promotion lists. It then calls
 * setGood(0) to draw the first variant and re-enables the buttons that init disabled. Later, a
 * click in either variant grid calls setGood again and rewrites the shared selection state:
 * goodsId, goods, myposition and the isonclik flags. The like, cart, buy-now and share-reward
 * posts all go through the same queue, and their listeners update views on the main thread.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.mechat.mechatlibrary.MCClient;
import com.mechat.mechatlibrary.MCOnlineConfig;
import com.mechat.mechatlibrary.MCUserConfig;
import com.dorratro.Implements.ScrollViewListener;
import com.dorratro.Slide.ISlideCallback;
import com.dorratro.Slide.SlideDetailsLayout;
import com.dorratro.adapter.BannerAdapter;
import com.dorratro.adapter.GoodListAdapter;
import com.dorratro.adapter.GoodsGridAdapter;
import com.dorratro.adapter.GoodsManjianAdapter;
import com.dorratro.adapter.GoodsRAdapter;
import com.dorratro.application.Myapplication;
import com.dorratro.fragment.GoodsFragment1;
import com.dorratro.fragment.GoodsFragment2;
import com.dorratro.fragment.GoodsFragment3;
import com.dorratro.listener.OnBannerPageChangeListener;
import com.dorratro.model.index.CNXH;
import com.dorratro.model.index.Goods;
import com.dorratro.model.index.GoodsManjian;
import com.dorratro.model.index.Shopping;
import com.dorratro.model.index.User;
import com.dorratro.ui.ItemDivider;
import com.dorratro.ui.ObservableScrollView;
import com.dorratro.utils.HTMLSpirit;
import com.dorratro.utils.Installation;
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
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every button wired in init. It also receives the
 * slide-panel callbacks and the scroll-view callbacks.
 */
public class GoodsActivity extends Activity implements View.OnClickListener, ISlideCallback, ScrollViewListener {
    private LinearLayout youhui_lin;
    private TextView name;
    private TextView pingpia_name;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Banner page index. setGood reads it back from the ViewPager so that switching variants keeps
     * the same page number.
     */
    private int currentItem = 0; // 当前图片的索引号
    private ImageView back, like, shoppingcat, fenxiang, kefu;
    private TextView shoppingcat_num;
    private GridView gridView;
    private ViewPager viewPager;
    private List<ImageView> imageViews;
    private List<Goods> goodsList;
    private GoodsGridAdapter goodsGridAdapter;
    private GoodListAdapter goodListAdapter;
    private RelativeLayout canping, lijigoumai, jiarugouwuche, souqing;
    private TextView xiangou;
    private SlideDetailsLayout slideDetailsLayout;
    private RelativeLayout detail1, detail2, detail3, all, banner_lin;
    private TextView price, promote_price;
    /**
     * Passed unchanged to each new OnBannerPageChangeListener built in setGood.
     */
    private boolean state = true;
    private List<View> dots;
    private View dot0, dot1, dot2, dot3, dot4;
    private String goodsId;
    /**
     * Holds "0" or "1" to match the like icon. It is sent as favs_status in likehttp and flipped
     * there when the server reports success.
     */
    private String islike = "0";
    private User user;
    private String star1, star2, star3, star4;
    private Request<JSONObject> goodsrequest, requestadd, requestlike, requestflow;
    private View contentView;//总的布局
    private PopupWindow popuWindow, pryPopWindow;
    private ObservableScrollView observableScrollView;
    private BannerAdapter bannerAdapter;
    private RequestQueue requestQueue;
    /**
     * Screen width in pixels, taken in goodsHttp before the request is sent. HTMLSpirit uses it
     * when it processes the detail HTML.
     */
    int width;
    /**
     * Quantity shown in the buy-now popup. It is a field, so the value carries over when the popup
     * is opened again. The add and reduce buttons keep it at 1 or more.
     */
    private int goodsnum = 1;
    private RecyclerView cnxh_recyclerview;
    private GoodsRAdapter goodsradapter;
    private List<CNXH> cnxh_list;
    private Request<JSONObject> requestright, requestShare;
    private TextView pic_detail_text, goods_comment_text, buy_rule_text;
    private View detail1_lin, detail2_lin, detail3_lin, line;
    private ImageView viewpage_animation;
    private ListView manjian;
    private List<GoodsManjian> manjian_list;
    private GoodsManjianAdapter goodsManjianAdapter;
    private int check_gridview;
    /**
     * The variant whose attributes the spec popup lists. It is set from the parsed list and again
     * on every variant click.
     */
    private Goods goods;
    /**
     * myposition picks the variant image used by the add-to-cart animation. isclick picks the
     * variant whose name, price and limit the buy-now popup uses. Only the popup's own grid
     * changes isclick.
     */
    private int myposition, isclick = 0;
    /**
     * goodsName, goodsPrice and ShareLink are overwritten on each pass of the parse loop, so they
     * end up holding the last variant in the response.
     */
    private String share, wenan, ShareLink, specname, comment_num, goodsName, goodsPrice, picture_url;
    private SVProgressHUD mSVProgressHUD;
    private MyShareBoardlistener myShareBoardlistener;
    private UMImage umimage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_activity);
        // Views, adapters and lists must exist before any request is queued, because the response
        // listeners write straight into them.
        init();
        myShareBoardlistener = new MyShareBoardlistener();
        // The stored user must be read before goodsHttp and flowhttp, since both put its token and
        // id into the request body.
        user = SaveUser.readuser(GoodsActivity.this);
        UtilTools.log("SaveUser.readuser                    " + user.getUser_id());
        requestQueue = Volley.newRequestQueue(GoodsActivity.this);
        // The launching intent must carry a "goodsId" extra. The recommendation click below builds
        // exactly such an intent to open another product.
        goodsId = getIntent().getExtras().getString("goodsId");
        goodsHttp(goodsId);
        flowhttp();
        // Volley delivers responses on the main thread, so no response can run before onCreate
        // returns. The list therefore exists by the time setGood clears it.
        imageViews = new ArrayList<>();

        MobclickAgent.onEvent(GoodsActivity.this, "GoodsDetail");

    }

    @Override
    public void onClick(View v) {
        // A transaction is started on every click, but only the three detail branches fill it and
        // commit it.
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction transaction;
        transaction = fm.beginTransaction();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.fenxiang:
                // The share board offers five platforms. The text, title and URL given here are
                // not what gets shared: the board callback MyShareBoardlistener builds a new share
                // from the first variant's data.
                SHARE_MEDIA[] displaylist = {
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE
                };
                new ShareAction(GoodsActivity.this).setDisplayList(displaylist)
                        .withText("错误").withTitle("title").withTargetUrl("http://www.baidu.com").withMedia(umimage)
                        .setShareboardclickCallback(myShareBoardlistener).open();
                break;
            case R.id.shoppingcat:
                startActivity(new Intent(GoodsActivity.this, ShoppingActivity.class));
                break;
            case R.id.like:
                // An empty user id means nobody is logged in, so the login screen opens instead of
                // the like request. The analytics event below is logged either way.
                if (user.getUser_id().equals("")) {
                    startActivity(new Intent(GoodsActivity.this, LoginAcitivty.class));
                } else {
                    likehttp();
                }
                MobclickAgent.onEvent(GoodsActivity.this, "LikeInDetail");

                break;
            case R.id.canping:
                initPopuWindow(v);
                break;
            case R.id.detail1:
                // Each detail tab shows its own label in red and its own underline, and greys out
                // the other two.
                pic_detail_text.setTextColor(getResources().getColor(R.color.red));
                goods_comment_text.setTextColor(getResources().getColor(R.color.grey2));
                buy_rule_text.setTextColor(getResources().getColor(R.color.grey2));
                detail1_lin.setVisibility(View.VISIBLE);
                detail2_lin.setVisibility(View.GONE);
                detail3_lin.setVisibility(View.GONE);


                // After the product loads, setDefaultFragment has already created this fragment
                // with the "web" detail argument. This branch normally reuses that instance.
                if (goodsfragment1 == null) {
                    goodsfragment1 = new GoodsFragment1();
                }
                transaction.replace(R.id.id_content, goodsfragment1);
                transaction.commit();
                break;

            case R.id.detail2:
                pic_detail_text.setTextColor(getResources().getColor(R.color.grey2));
                goods_comment_text.setTextColor(getResources().getColor(R.color.red));
                buy_rule_text.setTextColor(getResources().getColor(R.color.grey2));
                detail1_lin.setVisibility(View.GONE);
                detail2_lin.setVisibility(View.VISIBLE);
                detail3_lin.setVisibility(View.GONE);

                // The rating fields star1 to star4 are filled only by the product response.
                // detail2 stays unclickable until that response succeeds, so these values are set
                // before this tab can be opened.
                if (goodsfragment2 == null) {
                    goodsfragment2 = new GoodsFragment2();
                }
                Bundle bundle = new Bundle();
                bundle.putString("goodsId", goodsId);
                bundle.putString("star1", star1);
                bundle.putString("star2", star2);
                bundle.putString("star3", star3);
                bundle.putString("star4", star4);
                // Arguments are attached only while the fragment is not added. The platform
                // fragment rejects setArguments on an active fragment, so a reused instance keeps
                // the bundle from its first display.
                if (!goodsfragment2.isAdded()) {
                    goodsfragment2.setArguments(bundle);
                }
                transaction.replace(R.id.id_content, goodsfragment2);
                transaction.commit();
                break;

            case R.id.detail3:
                pic_detail_text.setTextColor(getResources().getColor(R.color.grey2));
                goods_comment_text.setTextColor(getResources().getColor(R.color.grey2));
                buy_rule_text.setTextColor(getResources().getColor(R.color.red));
                detail1_lin.setVisibility(View.GONE);
                detail2_lin.setVisibility(View.GONE);
                detail3_lin.setVisibility(View.VISIBLE);
                if (goodsfragment3 == null) {
                    goodsfragment3 = new GoodsFragment3();
                }
                transaction.replace(R.id.id_content, goodsfragment3);
                transaction.commit();
                break;
            case R.id.kefu:
                // Opens the support chat, passing user details plus the current product as extra
                // information.
                MCOnlineConfig onlineConfig = new MCOnlineConfig();
                MCUserConfig mcUserConfig = new MCUserConfig();
                Map<String, String> userInfo = new HashMap<>();
                userInfo.put("realName", "real_name"); //写入用户信息
                userInfo.put("tel", "130000000");     //写入用户信息

                // Guests are identified by the per-install id. Logged-in users are identified by
                // their account id.
                if (user.getUser_id().equals("")) {
                    userInfo.put("appUserId", Installation.id(GoodsActivity.this)); //设置用户唯一标识
                } else {
                    userInfo.put("appUserId", user.getUser_id()); //设置用户唯一标识
                }


                // These values come from the last variant parsed in goodsHttp, not from the
                // variant currently selected.
                Map<String, String> userInfoExtra = new HashMap<>();
                userInfoExtra.put("goodsName", goodsName);
                userInfoExtra.put("goodsId", goodsId);
                userInfoExtra.put("goodsPrice", goodsPrice);
                userInfoExtra.put("shareLink", ShareLink);

                mcUserConfig.setUserInfo(GoodsActivity.this, userInfo, userInfoExtra, null);
                MCClient.getInstance().startMCConversationActivity(onlineConfig);

                break;
            case R.id.lijigoumai:
                MobclickAgent.onEvent(GoodsActivity.this, "BuyNow");
                payPopuWindow(v);
                break;
            case R.id.jiarugouwuche:
                // httpAdd always posts a quantity of 1. goodsId has already been switched to the
                // selected variant by setGood.
                httpAdd(goodsId);


                // A temporary image of the selected variant's current banner picture plays the
                // add-to-cart animation. The listener hides it again when the animation ends.
                viewpage_animation.setVisibility(View.VISIBLE);
                Picasso.with(GoodsActivity.this).load(goodsList.get(myposition).getGoods_list().get(viewPager.getCurrentItem())).placeholder(R.mipmap.morentu).error(R.mipmap.morentu).into(viewpage_animation);
                AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(GoodsActivity.this, R.anim.add_shoppingcat);
                UtilTools.log("这是选中商品的照片" + goodsList.get(myposition).getGoods_list().get(viewPager.getCurrentItem()));
                viewpage_animation.startAnimation(animationSet);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        viewpage_animation.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                MobclickAgent.onEvent(GoodsActivity.this, "AddToCart");

                UtilTools.log(goodsList.get(0).getGoods_num());
                break;
            default:
                break;
        }
    }

    /**
     * Finds every view, wires the click listeners, and sets up the adapters over lists that the
     * product response fills later. It finishes by disabling the action buttons and showing the
     * loading indicator.
     */
    private void init() {
        name = (TextView) findViewById(R.id.name);
        pingpia_name = (TextView) findViewById(R.id.pingpia_name);
        price = (TextView) findViewById(R.id.price);
        promote_price = (TextView) findViewById(R.id.promote_price);
        canping = (RelativeLayout) findViewById(R.id.canping);
        back = (ImageView) findViewById(R.id.back);
        like = (ImageView) findViewById(R.id.like);
        shoppingcat = (ImageView) findViewById(R.id.shoppingcat);
        lijigoumai = (RelativeLayout) findViewById(R.id.lijigoumai);
        souqing = (RelativeLayout) findViewById(R.id.souqing);
        jiarugouwuche = (RelativeLayout) findViewById(R.id.jiarugouwuche);
        shoppingcat_num = (TextView) findViewById(R.id.shoppingcat_num);
        xiangou = (TextView) findViewById(R.id.xiangou);
        fenxiang = (ImageView) findViewById(R.id.fenxiang);
        youhui_lin = (LinearLayout) findViewById(R.id.youhui_lin);
        slideDetailsLayout = (SlideDetailsLayout) findViewById(R.id.slidedetails);
        detail1 = (RelativeLayout) findViewById(R.id.detail1);
        detail2 = (RelativeLayout) findViewById(R.id.detail2);
        detail3 = (RelativeLayout) findViewById(R.id.detail3);
        pic_detail_text = (TextView) findViewById(R.id.pic_detail_text);
        goods_comment_text = (TextView) findViewById(R.id.goods_comment_text);
        buy_rule_text = (TextView) findViewById(R.id.buy_rule_text);
        detail1_lin = findViewById(R.id.detail1_lin);
        detail2_lin = findViewById(R.id.detail2_lin);
        detail3_lin = findViewById(R.id.detail3_lin);
        line = findViewById(R.id.line);
        banner_lin = (RelativeLayout) findViewById(R.id.banner_lin_lin);
        observableScrollView = (ObservableScrollView) findViewById(R.id.observableScrollView);
        // The activity receives its own scroll view's scroll events through onScrollChanged.
        observableScrollView.setScrollViewListener(this);
        observableScrollView.smoothScrollTo(0, 20);
        cnxh_recyclerview = (RecyclerView) findViewById(R.id.cnxh_recyclerview);
        kefu = (ImageView) findViewById(R.id.kefu);
        manjian = (ListView) findViewById(R.id.manjian);
        viewpage_animation = (ImageView) findViewById(R.id.viewpage_animation);
        back.setOnClickListener(this);
        fenxiang.setOnClickListener(this);
        canping.setOnClickListener(this);
        like.setOnClickListener(this);
        shoppingcat.setOnClickListener(this);
        lijigoumai.setOnClickListener(this);
        jiarugouwuche.setOnClickListener(this);
        kefu.setOnClickListener(this);
        detail3.setOnClickListener(this);
        detail1.setOnClickListener(this);
        detail2.setOnClickListener(this);


        gridView = (GridView) findViewById(R.id.gridview);
        viewPager = (ViewPager) findViewById(R.id.home_billboard);

        // Each adapter keeps a reference to one of these lists. The product response appends to
        // the same list objects and then calls notifyDataSetChanged, so none of these lists may be
        // replaced with a new instance.
        goodsList = new ArrayList<>();
        manjian_list = new ArrayList<>();
        cnxh_list = new ArrayList<>();

        // The buy-now popup builds a second GoodsGridAdapter over the same goodsList with mode 2.
        // Both grids therefore read the same isonclik flags.
        goodsGridAdapter = new GoodsGridAdapter(GoodsActivity.this, goodsList, 1);
        goodListAdapter = new GoodListAdapter(GoodsActivity.this);
        goodsManjianAdapter = new GoodsManjianAdapter(GoodsActivity.this, manjian_list);
        goodsradapter = new GoodsRAdapter(GoodsActivity.this, cnxh_list);
        gridView.setAdapter(goodsGridAdapter);
        manjian.setAdapter(goodsManjianAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(GoodsActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Returning false leaves every touch to the RecyclerView's normal handling.
        cnxh_recyclerview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        cnxh_recyclerview.setLayoutManager(linearLayoutManager);
        cnxh_recyclerview.setAdapter(goodsradapter);
        // Two decorations are stacked: a light grey vertical divider sized by the divier
        // dimension, plus an ItemDivider for the horizontal orientation.
        cnxh_recyclerview.addItemDecoration(new VerticalDividerItemDecoration.Builder(GoodsActivity.this).color(Color.rgb(240, 240, 240)).size(getResources().getDimensionPixelSize(R.dimen.divier)).build());
        cnxh_recyclerview.addItemDecoration(new ItemDivider(GoodsActivity.this, LinearLayoutManager.HORIZONTAL));

        // A recommended item opens a new GoodsActivity on top of this one, passing that item's
        // goods id in the same "goodsId" extra that onCreate reads.
        goodsradapter.setOnItemClickLitener(new GoodsRAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("goodsId", cnxh_list.get(position).getGoods_id());
                Intent intent = new Intent(GoodsActivity.this, GoodsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Selecting a variant redraws the page through setGood. It then clears every isonclik flag
        // and sets only the tapped one to "1", so exactly one variant is marked for both grids.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                myposition = position;
                setGood(position);
                goods = goodsList.get(position);
                for (int i = 0; i < goodsList.size(); i++) {
                    goodsList.get(i).setIsonclik("0");
                }
                goodsList.get(position).setIsonclik("1");
                goodsGridAdapter.notifyDataSetChanged();
                check_gridview = position;
            }
        });

        // These stay disabled until the product response has been parsed without error; the
        // success path re-enables them. If parsing throws, they remain disabled.
        jiarugouwuche.setClickable(false);
        lijigoumai.setClickable(false);
        kefu.setClickable(false);
        canping.setClickable(false);
        like.setClickable(false);
        fenxiang.setClickable(false);
        detail2.setClickable(false);

        // The loading indicator is dismissed on success, on a parse exception and on a network
        // error.
        mSVProgressHUD = new SVProgressHUD(GoodsActivity.this);
        mSVProgressHUD.showWithStatus("加载中...");
    }

    /**
     * Collects the five dot views into a fresh dots list for the banner page listener. It makes
     * visible as many dots as there are images. For example, 3 images show dot0 to dot2. Zero
     * images, or more than five, fall to the default branch and change nothing.
     */
    private void setbannerdot(List<String> num) {
        dots = new ArrayList<>();
        dot0 = findViewById(R.id.v_dot0);
        dot1 = findViewById(R.id.v_dot1);
        dot2 = findViewById(R.id.v_dot2);
        dot3 = findViewById(R.id.v_dot3);
        dot4 = findViewById(R.id.v_dot4);
        dots.add(dot0);
        dots.add(dot1);
        dots.add(dot2);
        dots.add(dot3);
        dots.add(dot4);
        switch (num.size()) {
            case 1:
                dot0.setVisibility(View.VISIBLE);
                break;
            case 2:
                dot0.setVisibility(View.VISIBLE);
                dot1.setVisibility(View.VISIBLE);
                break;
            case 3:
                dot0.setVisibility(View.VISIBLE);
                dot1.setVisibility(View.VISIBLE);
                dot2.setVisibility(View.VISIBLE);
                break;
            case 4:
                dot0.setVisibility(View.VISIBLE);
                dot1.setVisibility(View.VISIBLE);
                dot2.setVisibility(View.VISIBLE);
                dot3.setVisibility(View.VISIBLE);
                break;
            case 5:
                dot0.setVisibility(View.VISIBLE);
                dot1.setVisibility(View.VISIBLE);
                dot2.setVisibility(View.VISIBLE);
                dot3.setVisibility(View.VISIBLE);
                dot4.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Posts type "13" to the integral endpoint after a share platform is picked. A response with
     * error "0" shows the daily points toast. A missing field throws, and the empty catch ignores
     * it.
     */
    private void fenxiang() {
        String url = "https://api.shop.example/integral/integral/integral_change";
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("from", "Android");
        map.put("type", "13");

        requestShare = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UtilTools.log(response.toString());
                        try {
                            if (response.getString("error").equals("0")) {
                                UtilTools.toast(GoodsActivity.this, "每日分享积分+10");
                            }
                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(GoodsActivity.this, "网络状态不好");
            }
        }, map);
        requestQueue.add(requestShare);
    }

    /**
     * 商品
     */
    private void goodsHttp(String goodsid) {
        // Builds the product request. Every request carries the install uuid.
        String url = "https://api.shop.example/goods/goods_info";
        final Map<String, String> map = new HashMap<String, String>();
        map.put("uuid", Installation.id(GoodsActivity.this));


        // The id "1" switches to a different endpoint and sends no user fields. All other ids send
        // token, user id and goods id.
        if (goodsid.equals("1")) {
            url = "https://api.shop.example/zhuanti/zhuanti/todayNine";
            map.put("from", "Android");
        } else {
            map.put("from", "Android");
            map.put("token", user.getToken());
            map.put("user_id", user.getUser_id());
            map.put("goods_id", goodsid);
        }

        // The width is read here, before the request is queued, so it is set when the response
        // passes it to HTMLSpirit.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels; // 宽度（PX）

        goodsrequest = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UtilTools.log("GoodsAcitivty" + "商品" + response.toString());

                        try {
                            mSVProgressHUD.dismiss();

                            // Every field below is read with getString, getInt or getJSONArray.
                            // Any missing key throws, which jumps to the catch: the indicator is
                            // dismissed, but the buttons stay disabled.
                            JSONObject datejson = response.getJSONObject("data");
                            JSONArray goodsArrjson = datejson.getJSONArray("goods");
                            UtilTools.log("goodsArrjson                  " + goodsArrjson.length());
                            JSONArray act_list_new = datejson.getJSONArray("act_list_new");
                            UtilTools.log("act_list_new                  " + act_list_new.length());
                            // Each entry of "goods" becomes one Goods variant. pic_arr becomes its
                            // banner image list, and goods_attr becomes parallel key and value
                            // lists for the spec popup.
                            for (int i = 0; i < goodsArrjson.length(); i++) {
                                goods = new Goods();
                                JSONObject goodsjson = goodsArrjson.getJSONObject(i);
                                JSONArray picArr = goodsjson.getJSONArray("pic_arr");
                                List<String> list = new ArrayList<String>();
                                for (int j = 0; j < picArr.length(); j++) {
                                    list.add(picArr.get(j).toString());
                                }
                                goods.setGoods_list(list);
                                goods.setSmall_pic(goodsjson.getString("small_pic"));
                                goods.setGoods_name(goodsjson.getString("goods_name"));
                                goods.setShop_price(goodsjson.getString("shop_price"));
                                goods.setPromote_price(goodsjson.getString("promote_price"));
                                goods.setGoods_num(goodsjson.getString("goods_num"));
                                goods.setGoods_id(goodsjson.getString("goods_id"));


                                goodsName = goodsjson.getString("goods_name");
                                goodsPrice = goodsjson.getString("promote_price");
                                ShareLink = goodsjson.getString("share_link");


                                JSONArray goodsAttr = goodsjson.getJSONArray("goods_attr");
                                List<String> key = new ArrayList<String>();
                                List<String> value = new ArrayList<String>();

                                // Key and value are added together for each attribute, so the two
                                // lists always have the same length, which the spec popup's
                                // adapter relies on.
                                for (int j = 0; j < goodsAttr.length(); j++) {
                                    key.add(goodsAttr.getJSONObject(j).getString("k"));
                                    value.add(goodsAttr.getJSONObject(j).getString("v"));
                                }
                                goods.setKey(key);
                                goods.setValue(value);
                                goods.setIs_like(goodsjson.getInt("is_like") + "");
                                UtilTools.log(goodsjson.getInt("is_like") + "");
                                goods.setGoods_sellingpoint(goodsjson.getString("goods_sellingpoint"));
                                goods.setGoods_brand(goodsjson.getString("goods_brand"));
                                goods.setGoods_limit(goodsjson.getString("goods_limit"));//限购
                                goods.setShare_link(goodsjson.getString("share_link"));
                                goods.setHuangou_integral(goodsjson.getString("huangou_integral"));
                                goods.setHuangou_price(goodsjson.getString("huangou_price"));
                                goods.setHuangou_buy_limit(goodsjson.getString("huangou_buy_limit"));

                                goodsList.add(goods);
                            }
                            //推荐商品
                            JSONArray rec_goods = datejson.getJSONArray("rec_goods");

                            // Recommended products fill cnxh_list for the horizontal RecyclerView.
                            for (int i = 0; i < rec_goods.length(); i++) {
                                JSONObject item = rec_goods.getJSONObject(i);
                                CNXH cnxh = new CNXH();
                                cnxh.setGoods_id(item.getString("goods_id"));
                                cnxh.setShop_price(item.getString("shop_price"));
                                cnxh.setPromote_price(item.getString("promote_price"));
                                cnxh.setGoods_name(item.getString("goods_name"));
                                cnxh.setOriginal_img(item.getString("original_img"));
                                cnxh.setApp_original_img(item.getString("app_original_img"));
                                cnxh.setPromote_end_date(item.getString("promote_end_date"));

                                cnxh_list.add(cnxh);
                            }
                            goodsradapter.notifyDataSetChanged();

                            //评论
                            JSONObject comment = datejson.getJSONObject("comment");
                            // The comment total is parsed as an int and capped in the label. For
                            // example, 150 shows as 99, while 42 shows as 42.
                            int commenti = Integer.parseInt(comment.getString("total"));

                            if (commenti > 99) {
                                goods_comment_text.setText("商品评论（99）");
                            } else {
                                goods_comment_text.setText("商品评论（" + commenti + "）");
                            }

                            JSONObject goods_rank = datejson.getJSONObject("goods_rank");
                            star1 = goods_rank.getString("creative");
                            star2 = goods_rank.getString("function");
                            star3 = goods_rank.getString("quality");
                            // This key, including its trailing space, must match the response
                            // exactly, or getString throws and parsing stops here.
                            star4 = goods_rank.getString("rating ");

                            // Each activity name is split by character position. A name shaped
                            // "[XY]rest" gives the tag "【XY】" from characters 1 to 2 and the
                            // content "rest" from index 4 on. A name shorter than four characters
                            // throws and ends parsing.
                            for (int i = 0; i < act_list_new.length(); i++) {
                                JSONObject item = act_list_new.getJSONObject(i);
                                GoodsManjian manjian = new GoodsManjian();

                                // The fixed sample string is only split and logged; it is not
                                // added to any list.
                                String str = "[满赠]全场满100送小黄鸭支架一部";
                                UtilTools.log(str.substring(0, 4));
                                UtilTools.log(str.substring(4));
                                manjian.setName("【" + item.getString("act_name").substring(1, 3) + "】");
                                manjian.setContent(item.getString("act_name").substring(4));
                                manjian_list.add(manjian);

                            }

                            // The promotion row is shown only when at least one activity was
                            // parsed.
                            if (manjian_list.size() == 0) {
                                youhui_lin.setVisibility(View.GONE);
                            } else {
                                youhui_lin.setVisibility(View.VISIBLE);
                            }

                            goodsManjianAdapter.notifyDataSetChanged();
                            UtilTools.log("满减list            " + manjian_list.size());
                            // The first variant is marked as selected, matching the setGood(0)
                            // call below.
                            goodsList.get(0).setIsonclik("1");
                            String detail = datejson.getString("goods_detail");

                            UtilTools.log("GoodsActivity                 " + detail);
                            // The raw detail HTML is processed against the screen width, then
                            // handed to the first detail fragment.
                            detail = HTMLSpirit.delHTMLTag(detail, GoodsActivity.this, width);
                            UtilTools.log("GoodsActivity                 " + detail);
                            setDefaultFragment(detail);
                            UtilTools.log("GoodsActivity                 " + goodsList.size() + "");
                            // The variant grid is hidden when the product has only one variant.
                            if (goodsList.size() == 1) {
                                gridView.setVisibility(View.GONE);
                            }
                            goodsGridAdapter.notifyDataSetChanged();
                            setGood(0);//设置每个商品的相关显示属性，和当前图片一一对应。
                            goods = goodsList.get(0);

                            // Parsing has completed, so every action now has the data it reads.
                            jiarugouwuche.setClickable(true);
                            lijigoumai.setClickable(true);
                            kefu.setClickable(true);
                            canping.setClickable(true);
                            like.setClickable(true);
                            fenxiang.setClickable(true);
                            detail2.setClickable(true);

                        } catch (Exception e) {
                            mSVProgressHUD.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSVProgressHUD.dismiss();
                UtilTools.log("LoginAcitvity" + "搜索" + error.getMessage());
                UtilTools.toast(GoodsActivity.this, "网络状态不好");
            }
        }, map);


        requestQueue.add(goodsrequest);
    }


    /**
     * Draws variant i into the shared views and makes it the current product for later requests. i
     * must be a valid index into goodsList.
     */
    private void setGood(int i) {
        UtilTools.log(goodsList.get(i).getGoods_brand());
        UtilTools.log(goodsList.get(i).getShop_price());
        UtilTools.log(goodsList.get(i).getPromote_price());

        // Reassigning goodsId redirects the like, add-to-cart, buy-now and comment-tab requests to
        // this variant.
        goodsId = goodsList.get(i).getGoods_id();
        pingpia_name.setText(goodsList.get(i).getGoods_brand());
        // setFlags replaces the paint's whole flag set with strike-through alone. The list price
        // is shown crossed out.
        price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        price.setText("￥" + goodsList.get(i).getShop_price());
        name.setText(goodsList.get(i).getGoods_name());

        // The crossed-out price appears only when it exceeds the promotion price. For example, 99
        // versus 79 shows it, and 79 versus 79 hides it. Both values must parse as floats.
        if (Float.parseFloat(goodsList.get(i).getShop_price()) > Float.parseFloat(goodsList.get(i).getPromote_price())) {
            price.setVisibility(View.VISIBLE);
        } else {
            price.setVisibility(View.GONE);
        }


        // The like icon and islike are reset from the variant's parsed is_like value.
        if (goodsList.get(i).getIs_like().equals("0")) {
            like.setBackgroundResource(R.mipmap.xihuan_no);
            islike = "0";
        } else {
            like.setBackgroundResource(R.mipmap.xihuan_yes);
            islike = "1";
        }
        // A limit of "0" means no purchase limit, so the limit label is hidden.
        if (goodsList.get(i).getGoods_limit().equals("0")) {
            xiangou.setVisibility(View.GONE);
        } else {
            xiangou.setText("限购" + goodsList.get(i).getGoods_limit() + "个");
            xiangou.setVisibility(View.VISIBLE);
        }

        // A stock of "0" replaces the buy and cart buttons with the sold-out view.
        if (goodsList.get(i).getGoods_num().equals("0")) {
            lijigoumai.setVisibility(View.GONE);
            jiarugouwuche.setVisibility(View.GONE);
            souqing.setVisibility(View.VISIBLE);
        } else {
            lijigoumai.setVisibility(View.VISIBLE);
            jiarugouwuche.setVisibility(View.VISIBLE);
            souqing.setVisibility(View.GONE);
        }


        // A non-zero points value shows money plus points. For example, price 9.9 with integral
        // 100 reads "￥9.9+100积分".
        if (!goodsList.get(i).getHuangou_integral().equals("0")) {
            promote_price.setText("￥" + goodsList.get(i).getHuangou_price() + "+" + goodsList.get(i).getHuangou_integral() + "积分");
        } else {
            promote_price.setText("￥" + goodsList.get(i).getPromote_price());
        }

        // The banner is rebuilt from scratch for this variant: the dots, the image views and a new
        // adapter.
        imageViews.clear();
        setbannerdot(goodsList.get(i).getGoods_list());
        for (int j = 0; j < goodsList.get(i).getGoods_list().size(); j++) {
            ImageView imageView = new ImageView(GoodsActivity.this);
            Picasso.with(GoodsActivity.this).load(goodsList.get(i).getGoods_list().get(j)).into(imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViews.add(imageView);
        }

        bannerAdapter = new BannerAdapter(imageViews);
        // The current page index is read before the new adapter is set, then restored afterwards.
        // A new page listener is built each time because dots was just replaced.
        currentItem = viewPager.getCurrentItem();
        viewPager.setOnPageChangeListener(new OnBannerPageChangeListener(currentItem,dots,state,viewPager));
        viewPager.setAdapter(bannerAdapter);
        viewPager.setCurrentItem(currentItem);

        // Both sides of the ViewPager are set to the display width, which makes the banner square.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        ViewGroup.LayoutParams para;
        para = viewPager.getLayoutParams();
        para.height = width;
        para.width = width;
        viewPager.setLayoutParams(para);

        para = viewPager.getLayoutParams();
        para.width = width;
        viewPager.setLayoutParams(para);
        UtilTools.log(imageViews.size() + "");

    }

    /**
     * Shows the spec popup listing the current variant's attributes. The window is inflated once
     * and reused on later opens.
     */
    private void initPopuWindow(View v) {

        if (popuWindow == null) {
            contentView = LayoutInflater.from(GoodsActivity.this).inflate(R.layout.goods_pop, null);
            popuWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popuWindow.setAnimationStyle(R.style.popwin_anim_style);

        }
        contentView = popuWindow.getContentView();

        // A non-null background lets an outside touch or the back key dismiss a focusable
        // PopupWindow.
        ColorDrawable cd = new ColorDrawable(0x00000000);

        popuWindow.setBackgroundDrawable(cd);
        //背景变半透明
        final WindowManager.LayoutParams lp = getWindow()
                .getAttributes();
        // The activity is dimmed to 40% opacity while the popup is open. The dismiss listener
        // below restores full opacity.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);

        popuWindow.setOutsideTouchable(true);
        popuWindow.setFocusable(true);
        // The popup is anchored to the bottom of the clicked view's parent.
        popuWindow.showAtLocation((View) v.getParent(), Gravity.BOTTOM, 0, 0);
        popuWindow.update();
        popuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 背景变回来
                WindowManager.LayoutParams lp = getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });


        ImageView back = (ImageView) contentView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popuWindow.dismiss();
            }
        });
        ListView listView = (ListView) contentView.findViewById(R.id.listview);
        // The adapter reads `goods` at display time, so it lists the attributes of whichever
        // variant was current when the rows were drawn. Each row is inflated fresh.
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return goods.getKey().size();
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
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(GoodsActivity.this).inflate(R.layout.goods_pop_item, null);
                TextView name = (TextView) view.findViewById(R.id.name);
                TextView content = (TextView) view.findViewById(R.id.content);
                name.setText(goods.getKey().get(position));
                content.setText(goods.getValue().get(position));
                return view;
            }
        });
    }

    /**
     * Fetches the cart item count for the badge. It is called from onCreate, from onResume and
     * after each add-to-cart response, so the badge follows cart changes. A count of "0" hides the
     * badge. Errors are ignored.
     */
    private void flowhttp() {
        String url = "https://api.shop.example/flow/flow_v15/index";
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("act", "cart_goods_count");
        map.put("uuid", Installation.id(GoodsActivity.this));
        requestflow = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UtilTools.log(response.toString());
                        try {
                            JSONObject flowjson = response.getJSONObject("data");
                            if (flowjson.getString("cart_goods_number").equals("0")) {
                                shoppingcat_num.setVisibility(View.GONE);
                            } else {
                                shoppingcat_num.setVisibility(View.VISIBLE);
                                shoppingcat_num.setText(flowjson.getString("cart_goods_number"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, map);
        requestQueue.add(requestflow);
    }

    /**
     * Sends the current islike as favs_status. On a success message the icon and islike flip: "0"
     * becomes "1", and "1" becomes "0". Any other message leaves both unchanged.
     */
    private void likehttp() {
        String url = "https://api.shop.example/goods/shop/add_like";
        Map<String, String> map = new HashMap<String, String>();
        map.put("act", "favs");
        map.put("favs_status", islike);
        map.put("from", "Android");
        map.put("goods_id", goodsId);
        map.put("timestamp", user.getTimestamp());
        map.put("token", user.getToken());
        map.put("user_id", user.getUser_id());

        requestlike = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UtilTools.log(response.toString());
                        try {
                            if (response.getString("message").equals("成功") && islike.equals("0")) {
                                like.setBackgroundResource(R.mipmap.xihuan_yes);
                                islike = "1";
                            } else if (response.getString("message").equals("成功") && islike.equals("1")) {
                                like.setBackgroundResource(R.mipmap.xihuan_no);
                                islike = "0";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

        }, map);
        requestQueue.add(requestlike);
    }

    /**
     * Shows the buy-now popup with a variant grid, a quantity stepper, the total price and a
     * confirm button. The window is built once. contentView is shared with the spec popup and is
     * reassigned here on every open.
     */
    private void payPopuWindow(View v) {

        LayoutInflater mLayoutInflater;
        if (pryPopWindow == null) {
            mLayoutInflater = LayoutInflater.from(GoodsActivity.this);
            contentView = mLayoutInflater.inflate(R.layout.goods_paypop, null);
            pryPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pryPopWindow.setAnimationStyle(R.style.popwin_anim_style);

        }
        contentView = pryPopWindow.getContentView();


        ColorDrawable cd = new ColorDrawable(0x00000000);

        pryPopWindow.setBackgroundDrawable(cd);
        //背景变半透明
        final WindowManager.LayoutParams lp = getWindow()
                .getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);

        pryPopWindow.setOutsideTouchable(true);
        pryPopWindow.setFocusable(true);
        pryPopWindow.showAtLocation((View) v.getParent(), Gravity.BOTTOM, 0, 0);
        pryPopWindow.update();
        pryPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 背景变回来
                WindowManager.LayoutParams lp = getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        final TextView price = (TextView) contentView.findViewById(R.id.price);
        ImageView add = (ImageView) contentView.findViewById(R.id.add);
        ImageView ruduce = (ImageView) contentView.findViewById(R.id.ruduce);
        final TextView num = (TextView) contentView.findViewById(R.id.num);
        TextView queding = (TextView) contentView.findViewById(R.id.queding);
        final ImageView imageView = (ImageView) contentView.findViewById(R.id.image);
        GridView gridView_pop = (GridView) contentView.findViewById(R.id.gridview);
        final TextView name = (TextView) contentView.findViewById(R.id.name);

        final GoodsGridAdapter goodsGridAdapter_pop = new GoodsGridAdapter(GoodsActivity.this, goodsList, 2);
        gridView_pop.setAdapter(goodsGridAdapter_pop);


        // The thumbnail shows the variant whose isonclik flag is "1".
        for (int i = 0; i < goodsList.size(); i++) {
            if (goodsList.get(i).getIsonclik().equals("1")) {
                Picasso.with(GoodsActivity.this).load(goodsList.get(i).getSmall_pic()).into(imageView);
            }
        }


        // Variants with stock "0" ignore clicks. A valid click redraws the page, moves isclick and
        // myposition to the tapped variant, and refreshes both grids' selection marks.
        gridView_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (!goodsList.get(position).getGoods_num().equals("0")) {

                    setGood(position);
                    myposition = position;
                    isclick = position;

                    name.setText(goodsList.get(isclick).getGoods_name());
                    goods = goodsList.get(position);
                    for (int i = 0; i < goodsList.size(); i++) {
                        goodsList.get(i).setIsonclik("0");
                    }
                    goodsList.get(position).setIsonclik("1");
                    goodsGridAdapter_pop.notifyDataSetChanged();
                    Picasso.with(GoodsActivity.this).load(goodsList.get(position).getSmall_pic()).into(imageView);

                    goodsGridAdapter.notifyDataSetChanged();

                }

            }
        });
        name.setText(goodsList.get(isclick).getGoods_name());

        // The total is the quantity times the unit price, formatted to two decimals. For example,
        // 3 × 19.9 gives "￥59.70". With points, 2 × 5 plus 2 × 100 gives "￥10.00+200积分".
        if (goodsList.get(isclick).getHuangou_integral().equals("0")) {
            DecimalFormat fnum = new DecimalFormat("##0.00");
            float price1 = goodsnum * (Float.parseFloat(goodsList.get(isclick).getPromote_price()));
            String dd = fnum.format(price1);
            price.setText("￥" + dd);
        } else {
            DecimalFormat fnum = new DecimalFormat("##0.00");
            float price1 = goodsnum * (Float.parseFloat(goodsList.get(isclick).getHuangou_price()));
            String dd = fnum.format(price1);
            String intefal = goodsnum * Integer.parseInt(goodsList.get(isclick).getHuangou_integral()) + "";
            price.setText("￥" + dd + "+" + intefal + "积分");
        }


        // The quantity is incremented, then rolled back with a toast if it exceeds a non-zero
        // limit. For example, at limit 2, going from 2 to 3 reverts to 2. Both the points price
        // and the points value are parsed before the branch, so both must be numeric.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsnum = goodsnum + 1;
                if (goodsnum > Float.parseFloat(goodsList.get(isclick).getGoods_limit()) && !goodsList.get(isclick).getGoods_limit().equals("0")) {
                    UtilTools.toast(GoodsActivity.this, "限购" + goodsList.get(isclick).getGoods_limit() + "件");
                    goodsnum = goodsnum - 1;
                }
                num.setText(goodsnum + "");
                DecimalFormat fnum = new DecimalFormat("##0.00");
                float price1 = goodsnum * (Float.parseFloat(goodsList.get(isclick).getHuangou_price()));
                String dd = fnum.format(price1);
                String intefal = goodsnum * Integer.parseInt(goodsList.get(isclick).getHuangou_integral()) + "";
                if (!goodsList.get(isclick).getHuangou_integral().equals("0")) {
                    price.setText("￥" + dd + "+" + intefal + "积分");
                } else {
                    price1 = goodsnum * (Float.parseFloat(goodsList.get(isclick).getPromote_price()));
                    dd = fnum.format(price1);
                    price.setText("￥" + dd);
                }
            }
        });
        // The quantity never drops below 1. Going from 1 to 0 is undone at once.
        ruduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsnum = goodsnum - 1;
                if (goodsnum < 1) {
                    goodsnum = goodsnum + 1;
                }
                num.setText(goodsnum + "");
                DecimalFormat fnum = new DecimalFormat("##0.00");
                float price1 = goodsnum * (Float.parseFloat(goodsList.get(isclick).getHuangou_price()));
                String dd = fnum.format(price1);
                String intefal = goodsnum * Integer.parseInt(goodsList.get(isclick).getHuangou_integral()) + "";
                if (!goodsList.get(isclick).getHuangou_integral().equals("0")) {
                    price.setText("￥" + dd + "+" + intefal + "积分");
                } else {
                    price1 = goodsnum * (Float.parseFloat(goodsList.get(isclick).getPromote_price()));
                    dd = fnum.format(price1);
                    price.setText("￥" + dd);
                }
            }
        });
        // Guests are sent to the login screen. Otherwise the quantity text currently shown is sent
        // to httpRight.
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(GoodsActivity.this, "EnterBill");
                if (user.getUser_id().equals("")) {
                    startActivity(new Intent(GoodsActivity.this, LoginAcitivty.class));
                } else {
                    httpRight(goodsId, num.getText().toString());
                }
            }
        });

    }

    /**
     * Adds one unit of the given variant to the cart. The badge is refreshed whatever the response
     * says. Only the out-of-stock message is shown to the user.
     */
    private void httpAdd(String goodsId) {

        String url = "https://api.shop.example/flow/flow_v15/index";
        Map<String, String> map = new HashMap<String, String>();
        map.put("act", "add_to_cart");
        map.put("buy_number", "1");
        map.put("from", "Android");
        map.put("goods_id", goodsId);
        map.put("timestamp", user.getTimestamp());
        map.put("token", user.getToken());
        map.put("user_id", user.getUser_id());
        map.put("uuid", Installation.id(GoodsActivity.this));
        requestadd = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            flowhttp();
                            if (response.getString("message").equals("商品库存不足")) {
                                UtilTools.toast(GoodsActivity.this, response.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, map);
        requestQueue.add(requestadd);

    }

    /**
     * Asks the server to start an immediate purchase. On error "0" it stores a one-item Shopping
     * list, holding only this goods id, in the application object, then opens the order
     * confirmation screen with request code 1. Any other response toasts the server's message.
     */
    private void httpRight(final String goodsId, String buy_number) {
        String url = "https://api.shop.example/flow/flow_v15/right_buy";
        Map<String, String> map = new HashMap<String, String>();
        map.put("buy_number", buy_number);
        map.put("from", "Android");
        map.put("goods_id", goodsId);
        map.put("timestamp", user.getTimestamp());
        map.put("token", user.getToken());
        map.put("user_id", user.getUser_id());
        map.put("uuid", Installation.id(GoodsActivity.this));

        requestright = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            UtilTools.log("GoodsActivity              " + response);
                            if (response.getString("error").equals("0")) {
                                List<Shopping> list = new ArrayList<>();
                                Shopping shopping = new Shopping();
                                shopping.setGoods_id(goodsId);
                                list.add(shopping);
                                Myapplication myapplication = (Myapplication) GoodsActivity.this.getApplicationContext();
                                myapplication.setShippinglist(list);
                                startActivityForResult(new Intent(GoodsActivity.this, ConfirmedOrderActivity.class), 1);
                            } else {
                                UtilTools.toast(GoodsActivity.this, response.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, map);
        requestQueue.add(requestright);

    }

    ///////////////////////////////////fragment/////////////////////////////////////////////////////////////

    private GoodsFragment1 goodsfragment1;
    /**
     * These fragments are created lazily and swapped into id_content by the detail tabs.
     * goodsfragment1 is replaced with a new instance whenever setDefaultFragment runs.
     */
    private GoodsFragment2 goodsfragment2;
    private GoodsFragment3 goodsfragment3;

    @Override
    protected void onResume() {
        // The user is reloaded because a login screen opened from here may have changed the stored
        // user. The cart count is fetched again too, so on first launch it is requested by both
        // onCreate and onResume.
        user = SaveUser.readuser(GoodsActivity.this);
        flowhttp();
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        // Pairs with the analytics onResume call, so the session timing covers this screen.
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the super call runs, so returning from the order confirmation screen triggers no
        // further work here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void openDetails(boolean smooth) {
        // Both slide callbacks forward to the details layout, passing the smooth flag through.
        slideDetailsLayout.smoothOpen(smooth);
    }

    @Override
    public void closeDetails(boolean smooth) {
        slideDetailsLayout.smoothClose(smooth);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

        // Only events from this screen's own scroll view are handled; the view is moved to the
        // reported position.
        if (scrollView == observableScrollView) {
            observableScrollView.scrollTo(x, y);
        } else if (scrollView == observableScrollView) {
            observableScrollView.scrollTo(x, y);
        }
    }

    /**
     * Converts dp to pixels by scaling with display density and rounding by truncation after
     * adding 0.5. For example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void setDefaultFragment(String web) {
        // Skipped when the activity is finishing, since the product response can arrive after the
        // user has left this screen.
        if (!isFinishing()) {
            FragmentManager fm = this.getFragmentManager();
            FragmentTransaction transaction;
            transaction = fm.beginTransaction();
            // A new instance always replaces any earlier one, so it carries the processed detail
            // HTML as its "web" argument.
            goodsfragment1 = new GoodsFragment1();
            Bundle bundle = new Bundle();
            bundle.putString("web", web);
            goodsfragment1.setArguments(bundle);
            transaction.replace(R.id.id_content, goodsfragment1);
            transaction.commit();
        }

    }

    /**
     * Runs after the user picks a platform on the share board. It shares the first variant's
     * selling point, name, share link and small picture, and keeps the image in umimage. It then
     * posts the points request at once, without waiting for the share result.
     */
    private class MyShareBoardlistener implements ShareBoardlistener {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            new ShareAction(GoodsActivity.this).setPlatform(share_media).setCallback(umShareListener)
                    .withText(goodsList.get(0).getGoods_sellingpoint()).withTitle(goodsList.get(0).getGoods_name()).
                    withTargetUrl(goodsList.get(0).getShare_link()).withMedia(umimage = new UMImage(GoodsActivity.this, goodsList.get(0).getSmall_pic()))
                    .setShareboardclickCallback(myShareBoardlistener).share();
            fenxiang();

        }
    }


    /**
     * Reports the share outcome as a toast that includes the platform name.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(GoodsActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(GoodsActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(GoodsActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

}
