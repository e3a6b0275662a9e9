/*
 * Builds the home screen as one ListView: a single header holds a banner carousel, a horizontal
 * plate row, activity, promotion and topic lists and a second horizontal row, and the rows below
 * it are daily-new products. onCreateView wires the views, adapters and tap routing, then calls
 * requestJson, which clears every list, refills each one from the index response and notifies its
 * adapter. Pull-to-refresh repeats that call, and load-more calls makeHttpEveryday to append
 * further daily-new pages, with pagesize tracking the page. A Timer posts a tick each second to
 * mHandler, which rewrites every promotion's remaining time on the main thread. A notice in the
 * response opens a dimming popup unless the stored day value matches today, and the user object,
 * re-read on resume and when unhidden, supplies token, timestamp and user_id to both requests.
 */
package com.dorratro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dorratro.activity.ActivityActivity;
import com.dorratro.activity.DiscountCenterAtcitiy;
import com.dorratro.activity.GoodsActivity;
import com.dorratro.activity.IntegralActivity;
import com.dorratro.activity.InviteActivity;
import com.dorratro.activity.LoginAcitivty;
import com.dorratro.activity.MRTHActivity;
import com.dorratro.activity.SearchActivity;
import com.dorratro.activity.SpecialActivity;
import com.dorratro.activity.SpecialActivity2;
import com.dorratro.activity.TOP50Activity;
import com.dorratro.activity.WLGQActivity;
import com.dorratro.activity.ZhuantiListActivity;
import com.dorratro.adapter.IndexActivityAdapter;
import com.dorratro.adapter.IndexContextAdapter;
import com.dorratro.adapter.IndexEverydaynewAdapter;
import com.dorratro.adapter.IndexPlateRAdapter;
import com.dorratro.adapter.IndexPromoteAdapter;
import com.dorratro.adapter.IndexWLGQAdapter;
import com.dorratro.model.index.IndexActivity;
import com.dorratro.model.index.IndexBanner;
import com.dorratro.model.index.IndexContent;
import com.dorratro.model.index.IndexContentGood;
import com.dorratro.model.index.IndexEverydaynew;
import com.dorratro.model.index.IndexPlate;
import com.dorratro.model.index.IndexPromote;
import com.dorratro.model.index.IndexWolegequ;
import com.dorratro.model.index.Tags;
import com.dorratro.model.index.User;
import com.dorratro.ui.ItemDivider;
import com.dorratro.ui.NetworkImageHolderView;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class IndexFragment extends Fragment implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener , View.OnClickListener{

    /**
     * Host activity, captured at the start of onCreateView and used as the Context for requests,
     * adapters, toasts, preferences and intents; it is null until onCreateView runs, so no request
     * can be started before then.
     */
    private Activity context;
    /**
     * Saved user read from storage; its token, timestamp and user_id go into both request bodies,
     * and the plate tap handler treats an empty user_id as logged out. It is re-read in onResume
     * and onHiddenChanged so it tracks logins done elsewhere.
     */
    private User user;
    private ConvenientBanner convenientBanner;
    private RecyclerView recyclerView;
    private ImageView sousuo;
    private ListView listView;
    private ListView activity_listview;
    private ListView promote_listview;
    private ListView zhuanti_listview;
    private RelativeLayout lie_promote_more;
    private RelativeLayout lie_zhuanti_more;
    /**
     * Section data lists; each is created once in onCreateView and passed to its adapter, then
     * cleared and refilled in place by requestJson (never reassigned) before the matching adapter
     * is notified.
     */
    private List<IndexBanner> banner_list;
    private List<IndexPlate> plate_list;
    private List<IndexActivity> actvity_list;
    private List<IndexPromote> promote_list;
    private List<IndexWolegequ> wolegequ_list;
    /**
     * Backs the main ListView rows: requestJson replaces its contents and makeHttpEveryday appends
     * to it; because of the header, a row's ListView position minus one is its index here.
     */
    private List<IndexEverydaynew> everydaynew_list;
    private LinearLayout activity_lin;
    private LinearLayout MRT_lin;
    private LinearLayout zhuanti_lin;

    private RecyclerView wlgq_recycler;

    private IndexPlateRAdapter indexPlateRAdapter;
    private IndexActivityAdapter indexActivityAdapter;
    private IndexPromoteAdapter indexPromoteAdapter;
    private IndexWLGQAdapter indexWLGQAdapter;
    private IndexEverydaynewAdapter indexEverydaynewAdapter;

    private ArrayList<ImageView> imageViews;
    /**
     * Picture URLs handed to the banner as its page data, rebuilt from banner_list on every
     * setBanner call.
     */
    private List<String> networkImages;

    /**
     * One Volley queue per onCreateView call, shared by the index request and every load-more
     * request.
     */
    private RequestQueue mRequestQueue;
    private Request<JSONObject> indexRequest;
    private Request<JSONObject> requestEveryday;

    private SVProgressHUD mSVProgressHUD;
    /**
     * Inflated separately and added to listView as its only header, so it scrolls together with
     * the product rows and takes ListView position 0.
     */
    private ViewGroup headerView;

    /**
     * Root layout returned from onCreateView; its parent is also the anchor the notice popup is
     * shown on.
     */
    private View view;
    private MaterialRefreshLayout materialRefreshLayout;

    /**
     * Values of the last notice object; notice_picture_url feeds the popup image, and the rest are
     * only logged in the shown code.
     */
    private String id;
    private String config_type ;
    private String config_specname;
    private String picture_url;
    private String notice_picture_url;
    private String sort;
    private String address;


    private IndexContextAdapter indexContextAdapter;
    private List<IndexContent> indexContentList;
    /**
     * Created on the first initPopuWindow call and reused by every later call.
     */
    private PopupWindow popuWindow;

    /**
     * Next page number for load-more, not a size: it starts at 1, is reset to 1 by pull-to-refresh
     * and goes up by one after each fully parsed load-more page, while the page size sent is fixed
     * at "10".
     */
    private int pagesize=1;

    /**
     * Countdown timer, created by the first index response that contains a promote array and
     * cancelled in onDestroy; it stays null if no such response arrives.
     */
    private Timer timer;

    public IndexFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first, since every following step uses context.
        context = this.getActivity();
        // Read here because requestJson, called at the end of this method, builds its parameters
        // from user.
        user = SaveUser.readuser(context);
        mRequestQueue = Volley.newRequestQueue(context);
        // The lists must exist before the adapters below are constructed with them.
        indexContentList = new ArrayList<IndexContent>();
        banner_list = new ArrayList<IndexBanner>();
        plate_list = new ArrayList<IndexPlate>();
        actvity_list = new ArrayList<IndexActivity>();
        promote_list = new ArrayList<IndexPromote>();
        wolegequ_list = new ArrayList<IndexWolegequ>();
        everydaynew_list = new ArrayList<IndexEverydaynew>();

        // Starts the app update check, allows it on any network rather than only Wi-Fi, and turns
        // on the update library's debug logging.
        UmengUpdateAgent.update(context);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UpdateConfig.setDebug(true);

        // The progress indicator stays visible until the first index response or error dismisses
        // it.
        mSVProgressHUD = new SVProgressHUD(context);
        mSVProgressHUD.showWithStatus("加载中...");
        // Inflated without a parent; the fragment framework attaches the view this method returns.
        view = LayoutInflater.from(context).inflate(R.layout.index_fragment, null);
        listView = (ListView) view.findViewById(R.id.content_view);
        // Header widgets are looked up on headerView, not on view, because they live in this
        // separately inflated layout.
        headerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.index_fragment_head, null);
        activity_listview = (ListView) headerView.findViewById(R.id.listview);
        promote_listview = (ListView) headerView.findViewById(R.id.promote_listview);
        zhuanti_listview = (ListView) headerView.findViewById(R.id.zhuanti_listview);
        activity_lin = (LinearLayout) headerView.findViewById(R.id.activity_lin);
        MRT_lin = (LinearLayout) headerView.findViewById(R.id.MRT_lin);
        zhuanti_lin = (LinearLayout) headerView.findViewById(R.id.zhuanti_lin);

        sousuo = (ImageView) view.findViewById(R.id.sousuo);
        sousuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
        lie_promote_more = (RelativeLayout) headerView.findViewById(R.id.lie_promote_more);
        lie_zhuanti_more = (RelativeLayout) headerView.findViewById(R.id.lie_zhuanti_more);
        convenientBanner = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);
        // All adapters start over the empty lists; the three vertical header lists get theirs
        // here, and the two horizontal rows and the main list are attached further down.
        indexPlateRAdapter = new IndexPlateRAdapter(context, plate_list);
        indexContextAdapter = new IndexContextAdapter(context, indexContentList);
        indexActivityAdapter = new IndexActivityAdapter(context, actvity_list);
        indexPromoteAdapter = new IndexPromoteAdapter(promote_list, context);
        indexWLGQAdapter = new IndexWLGQAdapter(context, wolegequ_list);
        indexEverydaynewAdapter = new IndexEverydaynewAdapter(everydaynew_list, context);
        activity_listview.setAdapter(indexActivityAdapter);
        promote_listview.setAdapter(indexPromoteAdapter);
        zhuanti_listview.setAdapter(indexContextAdapter);

        // Routes a plate tap by its type string; types with no case, such as "1" or "6", do
        // nothing because the switch has no default.
        indexPlateRAdapter.setOnItemClickLitener(new IndexPlateRAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (plate_list.get(position).getType()) {

                    case "0":
                        // Type "0" opens the goods page with the fixed goods id "1", whatever the
                        // plate holds.
                        Intent intent1 = new Intent(context, GoodsActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("goodsId", "1");
                        intent1.putExtras(bundle1);
                        startActivity(intent1);
                        break;

                    case "2":
                        Intent intent2 = new Intent(context, TOP50Activity.class);
                        startActivity(intent2);

                        break;
                    // Topic plates: zhuanti_type "0" or "1" opens SpecialActivity2, "2" opens
                    // SpecialActivity and any other value opens ActivityActivity. requestJson sets
                    // zhuanti_type only when the plate JSON carried both zhuanti_type and
                    // zhuanti_url, so type "3" plates are expected to carry both fields.
                    case "3":
                        Intent intent;
                        if (plate_list.get(position).getZhuanti_type().equals("0") || plate_list.get(position).getZhuanti_type().equals("1")) {
                            intent = new Intent(context, SpecialActivity2.class);
                        } else if (plate_list.get(position).getZhuanti_type().equals("2")) {
                            intent = new Intent(context, SpecialActivity.class);
                        } else {
                            intent = new Intent(context, ActivityActivity.class);
                        }
                        // All three targets receive the same extras: zhuanti_url under "activity",
                        // a fixed "0" under "speical", a fixed title and the plate picture.
                        Bundle bundle = new Bundle();
                        bundle.putString("speical", "0");
                        bundle.putString("activity", plate_list.get(position).getZhuanti_url());
                        bundle.putString("config_specname", "每周精选");
                        bundle.putString("picture_url", plate_list.get(position).getPicture_url());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;

                    case "4":
                        startActivity(new Intent(context, IntegralActivity.class));
                        break;
                    case "5":
                        UtilTools.log("得到userID                    " + user.getUser_id());
                        // An empty user_id counts as not logged in, so the tap goes to the login
                        // screen instead of the discount center; user is current because onResume
                        // and onHiddenChanged re-read it.
                        if (user.getUser_id().equals("")) {
                            Intent intent4 = new Intent(context, LoginAcitivty.class);
                            startActivity(intent4);
                        } else {
                            Intent intent4 = new Intent(context, DiscountCenterAtcitiy.class);
                            startActivity(intent4);
                        }
                        break;
                    case "7":
                        startActivity(new Intent(context, InviteActivity.class));
                        break;
                }
            }
        });

        // The "more" links open the full list screens and pass no extras.
        lie_promote_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, MRTHActivity.class));
            }
        });

        lie_zhuanti_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ZhuantiListActivity.class));
            }
        });
        recyclerView = (RecyclerView) headerView.findViewById(R.id.id_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Returning false leaves the touch unconsumed, so the RecyclerView's own scrolling and
        // item clicks still handle it.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(indexPlateRAdapter);
        // Light grey vertical separators sized by the divier dimension, followed by a second
        // ItemDivider decoration.
        recyclerView.addItemDecoration(new VerticalDividerItemDecoration.Builder(context).color(Color.rgb(240, 240, 240)).size
                (getResources().getDimensionPixelSize(R.dimen.divier)).build());
        recyclerView.addItemDecoration(new ItemDivider(context, LinearLayoutManager.HORIZONTAL));
        // Activity rows route by config_type: "3" opens the special page with the row id, banner
        // picture and title, "4" opens goods with the row id as goods id, "5" opens
        // ActivityActivity with the row address; any other type is ignored.
        activity_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (actvity_list.get(position).getConfig_type()) {

                    case "3":
                        Intent intent = new Intent(context, SpecialActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("speical", actvity_list.get(position).getId());
                        bundle.putString("banner", actvity_list.get(position).getPicture_url());
                        bundle.putString("config_specname", actvity_list.get(position).getConfig_specname());
                        intent.putExtras(bundle);
                        startActivity(intent);

                        break;
                    case "4":
                        Intent intent2 = new Intent(context, GoodsActivity.class);
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("goodsId", actvity_list.get(position).getId());
                        intent2.putExtras(bundle2);
                        startActivity(intent2);
                        break;
                    case "5":
                        Intent intent3= new Intent(context, ActivityActivity.class);
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("activity", actvity_list.get(position).getAddress());
                        bundle3.putString("config_specname", actvity_list.get(position).getConfig_specname());
                        bundle3.putString("picture_url", actvity_list.get(position).getPicture_url());
                        intent3.putExtras(bundle3);
                        startActivity(intent3);
                        break;

                }
            }
        });
        // Any promotion row opens the full promotion screen; which row was tapped is not passed
        // on.
        promote_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(context, MRTHActivity.class));
            }
        });
        // Any topic row opens the topic list screen, also without saying which row was tapped.
        zhuanti_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(context, ZhuantiListActivity.class));
            }
        });

        // Second horizontal row, set up like the plate row but with white separators instead of
        // grey ones.
        wlgq_recycler = (RecyclerView) headerView.findViewById(R.id.wlgq_recycler);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        wlgq_recycler.setLayoutManager(linearLayoutManager1);

        wlgq_recycler.setAdapter(indexWLGQAdapter);
        wlgq_recycler.addItemDecoration(new VerticalDividerItemDecoration.Builder(context).color(Color.rgb(255, 255, 255)).size
                (getResources().getDimensionPixelSize(R.dimen.divier)).build());
        wlgq_recycler.addItemDecoration(new ItemDivider(context, LinearLayoutManager.HORIZONTAL));
        // Only the tapped index is passed, under the key "wlgq_posion"; the target screen receives
        // no item data.
        indexWLGQAdapter.setOnItemClickLitener(new IndexWLGQAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, WLGQActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("wlgq_posion", position);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Header before adapter: before API level 19 ListView required addHeaderView to be called
        // before setAdapter.
        listView.addHeaderView(headerView);
        listView.setAdapter(indexEverydaynewAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position < 1) {
                    return;
                }
                Intent intent = new Intent(context , GoodsActivity.class);
                Bundle bundle=new Bundle();
                // For example, tapping the first product row gives position 1, which reads index 0
                // of everydaynew_list.
                bundle.putString("goodsId", everydaynew_list.get(position-1).getGoods_id());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Load-more is enabled here, and finishRefreshLoadMore clears any load-more indicator
        // before the first fetch.
        materialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh);
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.finishRefreshLoadMore();
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resets paging so that the first load-more after a refresh asks for page "1"
                // again, matching the freshly reloaded list.
                pagesize = 1;
                requestJson();

            }

            @Override
            public void onfinish() {


            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

                // Requests the page held in pagesize; for example, after the first index load
                // pagesize is 1, so page "1" is fetched, and once it parses pagesize becomes 2.
                makeHttpEveryday(""+pagesize);
                // Ends any pull-down indicator right away; the load-more indicator is ended in
                // makeHttpEveryday's callbacks.
                materialRefreshLayout.finishRefresh();
            }
        });

        // First load of the whole screen; pull-to-refresh reuses the same method.
        requestJson();
        return view;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the saved user so a login or logout done on another screen reaches the next
        // request and the plate taps.
        user=SaveUser.readuser(context);
        UtilTools.log("indexfragment        得到的id      "+user.getUser_id());
        // Analytics page tracking for this screen.
        MobclickAgent.onPageStart("IndexFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
        // Stops the auto-scrolling that setBanner starts while the screen is not visible.
        convenientBanner.stopTurning();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further countdown ticks; timer is null when no response ever held a
        // promote array.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Rebuilds the banner after each index response that has a banner array: collects every
     * picture URL, makes each page holder from banner_list, sets the two-dot page indicator and
     * starts auto-turning.
     */
    private void setBanner() {
        imageViews = new ArrayList<ImageView>();
        // The global image loader is configured before any page is created; init runs on every
        // setBanner call.
        initImageLoader();
        networkImages = new ArrayList<String>();

        for (int i = 0; i < banner_list.size(); i++) {
            networkImages.add(banner_list.get(i).getPicture_url());
        }

        convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView(banner_list);
            }
        }, networkImages)
                .setPageIndicator(new int[]{R.drawable.dot_normal, R.drawable.dot_focused});
        // The banner auto-advances every 5000 ms, that is once every five seconds.
        convenientBanner.startTurning(5000);

    }

    /**
     * Global ImageLoader settings: a default ad image for empty URIs, memory and disk caching,
     * thread priority NORM_PRIORITY - 2 (5 - 2 = 3), one cached size per URI in memory, MD5 of the
     * URI as the disk file name, and last-in first-out task order so the newest requested images
     * load first.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default_adimage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(config);
    }


    /**
     * Loads the whole home screen with one POST. On success every list is cleared, each section
     * present under "data" is parsed into its list and its adapter notified, and sections absent
     * from the response stay empty; on error the lists are left as they were. Both paths end the
     * refresh and load-more indicators.
     */
    private void requestJson() {

        String url = "https://api.store.example/home/home_v15/index";


        Map<String, String> map = new HashMap<String, String>();
        map.put("from", "Android");
        // Token, timestamp and user_id come from the saved user, so the user must be read before
        // this call.
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("user_id", user.getUser_id());

        indexRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed on the first response; later refresh responses dismiss an indicator
                // that is already hidden.
                mSVProgressHUD.dismiss();
                UtilTools.log("WLGQActivity搜索" + response.toString());
                // Clearing happens before parsing, so a response that fails halfway leaves
                // sections empty or partly filled instead of holding earlier data.
                indexContentList.clear();
                banner_list.clear();
                plate_list.clear();
                actvity_list.clear();
                promote_list.clear();
                wolegequ_list.clear();
                everydaynew_list.clear();
                try {
                    JSONObject data = response.getJSONObject("data");
                    // "data" and "integral" are mandatory: org.json getJSONObject and getString
                    // throw when a key is missing, which jumps to the catch and skips every
                    // section. Any value other than "0" shows the daily points toast.
                    if (!data.getString("integral").equals("0")) {
                        UtilTools.toast(context, "每日启动积分+10");
                    }

                    // Every field read with getString is required in its item, so one missing key
                    // stops the whole parse; in banner items only zhuanti_url and goodsinfo are
                    // optional.
                    if (data.has("banner")) {
                        JSONArray banner = data.getJSONArray("banner");
                        for (int i = 0; i < banner.length(); i++) {

                            JSONObject item = banner.getJSONObject(i);
                            IndexBanner indexBanner = new IndexBanner();
                            indexBanner.setConfig_type(item.getString("config_type"));
                            indexBanner.setConfig_specname(item.getString("config_specname"));
                            indexBanner.setPicture_url(item.getString("picture_url"));
                            indexBanner.setSort(item.getString("sort"));
                            indexBanner.setId(item.getString("id"));
                            indexBanner.setAddress(item.getString("address"));
                            indexBanner.setZhuanti_type(item.getString("zhuanti_type"));
                            if(item.has("zhuanti_url")){
                                indexBanner.setZhuanti_url(item.getString("zhuanti_url"));
                            }
                            if (item.has("goodsinfo")) {
                                JSONObject goodsinfo = item.getJSONObject("goodsinfo");
                                IndexContentGood indexContentGood = new IndexContentGood();
                                indexContentGood.setGoods_id(goodsinfo.getString("goods_id"));
                                indexContentGood.setGoods_name(goodsinfo.getString("goods_name"));
                                indexContentGood.setGoods_thumb(goodsinfo.getString("goods_thumb"));
                                indexContentGood.setPromote_end_date(goodsinfo.getString("promote_end_date"));
                                indexContentGood.setPromote_price(goodsinfo.getString("promote_price"));
                                indexContentGood.setShop_price(goodsinfo.getString("shop_price"));
                                indexBanner.setIndexContentGood(indexContentGood);

                            }

                            banner_list.add(indexBanner);
                        }
                        // Called only when a banner array came back; otherwise the carousel keeps
                        // the pages it already had.
                        setBanner();
                        UtilTools.log("banner            " + banner_list.size());
                    }
                    if (data.has("plate")) {
                        JSONArray plate = data.getJSONArray("plate");
                        UtilTools.log("plate_list            " + plate.length());
                        for (int i = 0; i < plate.length(); i++) {
                            JSONObject item = plate.getJSONObject(i);
                            IndexPlate indexPlate = new IndexPlate();
                            indexPlate.setSort(item.getString("sort"));
                            indexPlate.setType(item.getString("type"));
                            indexPlate.setName(item.getString("name"));
                            indexPlate.setPicture_url(item.getString("picture_url"));
                            // The zhuanti fields are set only when both keys are present;
                            // otherwise they keep IndexPlate's initial values.
                            if(item.has("zhuanti_type")&&item.has("zhuanti_url")) {
                                indexPlate.setZhuanti_type(item.getString("zhuanti_type"));
                                indexPlate.setZhuanti_url(item.getString("zhuanti_url"));
                            }
                            plate_list.add(indexPlate);
                        }
                        UtilTools.log("plate            " + plate_list.size());
                        indexPlateRAdapter.notifyDataSetChanged();
                    }

                    if (data.has("activity")) {
                        JSONArray activity = data.getJSONArray("activity");
                        for (int i = 0; i < activity.length(); i++) {
                            JSONObject item = activity.getJSONObject(i);
                            IndexActivity indexActivity = new IndexActivity();
                            indexActivity.setConfig_type(item.getString("config_type"));
                            indexActivity.setConfig_specname(item.getString("config_specname"));
                            indexActivity.setPicture_url(item.getString("picture_url"));
                            indexActivity.setSort(item.getString("sort"));
                            indexActivity.setId(item.getString("id"));
                            indexActivity.setAddress(item.getString("address"));
                            indexActivity.setZhuanti_type(item.getString("zhuanti_type"));
                            actvity_list.add(indexActivity);
                        }

                        // Hides the activity heading and list when the array came back empty.
                        if (actvity_list.size() == 0) {
                            activity_lin.setVisibility(View.GONE);
                            activity_listview.setVisibility(View.GONE);
                        }
                        indexActivityAdapter.notifyDataSetChanged();
                        UtilTools.log("activity            " + actvity_list.size());
                    }
                    if (data.has("zhuanti_list")) {
                        JSONArray zhuanti_list = data.getJSONArray("zhuanti_list");
                        for (int i = 0; i < zhuanti_list.length(); i++) {
                            JSONObject item = zhuanti_list.getJSONObject(i);
                            IndexContent indexContent = new IndexContent();
                            indexContent.setConfig_type(item.getString("config_type"));
                            indexContent.setConfig_specname(item.getString("config_specname"));
                            indexContent.setPicture_url(item.getString("picture_url"));
                            indexContent.setSort(item.getString("sort"));
                            indexContent.setId(item.getString("id"));
                            indexContent.setAddress(item.getString("address"));
                            indexContent.setZhuanti_type(item.getString("zhuanti_type"));

                            if (item.has("goodsinfo")) {
                                JSONObject goodsinfo = item.getJSONObject("goodsinfo");
                                IndexContentGood indexContentGood = new IndexContentGood();
                                indexContentGood.setGoods_id(goodsinfo.getString("goods_id"));
                                indexContentGood.setGoods_name(goodsinfo.getString("goods_name"));
                                indexContentGood.setGoods_thumb(goodsinfo.getString("goods_thumb"));
                                indexContentGood.setPromote_end_date(goodsinfo.getString("promote_end_date"));
                                indexContentGood.setPromote_price(goodsinfo.getString("promote_price"));
                                indexContentGood.setShop_price(goodsinfo.getString("shop_price"));
                                indexContent.setIndexContentGood(indexContentGood);
                            }


                            indexContentList.add(indexContent);
                        }


                        indexContextAdapter.notifyDataSetChanged();
                        UtilTools.log("zhuanti_list            " + indexContentList.size());
                        // Hides the topic section when the array came back empty.
                        if (indexContentList.size() == 0) {
                            zhuanti_lin.setVisibility(View.GONE);
                        }

                    }
                    if (data.has("promote")) {
                        JSONArray promote = data.getJSONArray("promote");
                        for (int i = 0; i < promote.length(); i++) {
                            JSONObject item = promote.getJSONObject(i);
                            IndexPromote indexPromote = new IndexPromote();
                            indexPromote.setGoods_id(item.getString("goods_id"));
                            indexPromote.setGoods_name(item.getString("goods_name"));
                            indexPromote.setOriginal_img(item.getString("original_img"));
                            indexPromote.setApp_original_img(item.getString("app_original_img"));
                            indexPromote.setShop_price(item.getString("shop_price"));
                            indexPromote.setPromote_price(item.getString("promote_price"));
                            indexPromote.setApp_promote_number(item.getString("app_promote_number"));
                            indexPromote.setStart_date(item.getString("start_date"));
                            indexPromote.setEnd_date(item.getString("end_date"));
                            indexPromote.setStatus(item.getString("status"));
                            indexPromote.setTime(item.getString("time"));
                            indexPromote.setShare_link(item.getString("share_link"));
                            indexPromote.setIs_like(item.getString("is_like"));

                            promote_list.add(indexPromote);
                        }
                        indexPromoteAdapter.notifyDataSetChanged();
                        UtilTools.log("promote_list            " + promote_list.size());
                        // the countdown task can only be scheduled once
                        if (timer == null) {
                            timer = new Timer();
                            // The first tick fires 1000 ms after scheduling and then every 1000
                            // ms; ticks keep running even while promote_list is empty, in which
                            // case they change nothing.
                            timer.schedule(timerTask, 1000, 1000);
                        }
                        // Hides the promotion section when the array came back empty.
                        if (promote_list.size() == 0) {
                            MRT_lin.setVisibility(View.GONE);
                        }


                    }
                    if (data.has("wolegequ")) {
                        JSONArray wolegequ = data.getJSONArray("wolegequ");
                        for (int i = 0; i < wolegequ.length(); i++) {
                            JSONObject item = wolegequ.getJSONObject(i);
                            IndexWolegequ indexWolegequ = new IndexWolegequ();
                            indexWolegequ.setGoods_id(item.getString("goods_id"));
                            indexWolegequ.setGoods_name(item.getString("goods_name"));
                            indexWolegequ.setOriginal_img(item.getString("original_img"));
                            indexWolegequ.setApp_original_img(item.getString("app_original_img"));
                            indexWolegequ.setShop_price(item.getString("shop_price"));

                            indexWolegequ.setPromote_price(item.getString("promote_price"));
                            indexWolegequ.setWenan(item.getString("wenan"));
                            indexWolegequ.setShare_link(item.getString("share_link"));
                            indexWolegequ.setIs_like(item.getString("is_like"));
                            // The tags object is optional; when present, both its id and tag_name
                            // are required.
                            if(item.has("tags")){
                                Tags tags = new Tags();
                                tags.setId(item.getJSONObject("tags").getString("id"));
                                tags.setTag_name(item.getJSONObject("tags").getString("tag_name"));
                                indexWolegequ.setTags(tags);
                            }

                            wolegequ_list.add(indexWolegequ);
                        }
                        indexWLGQAdapter.notifyDataSetChanged();
                        UtilTools.log("wolegequ_list            " + wolegequ_list.size());
                    }

                    if (data.has("everydaynew")) {
                        JSONArray everydaynew = data.getJSONArray("everydaynew");
                        for (int i = 0; i < everydaynew.length(); i++) {
                            JSONObject item = everydaynew.getJSONObject(i);
                            IndexEverydaynew indexEverydaynew = new IndexEverydaynew();
                            indexEverydaynew.setGoods_id(item.getString("goods_id"));
                            indexEverydaynew.setGoods_name(item.getString("goods_name"));
                            indexEverydaynew.setOriginal_img(item.getString("original_img"));
                            indexEverydaynew.setApp_original_img(item.getString("app_original_img"));
                            indexEverydaynew.setShop_price(item.getString("shop_price"));

                            indexEverydaynew.setPromote_price(item.getString("promote_price"));
                            indexEverydaynew.setWenan(item.getString("wenan"));
                            indexEverydaynew.setShare_link(item.getString("share_link"));
                            indexEverydaynew.setIs_like(item.getString("is_like"));
                            if(item.has("tags")){
                                Tags tags = new Tags();
                                tags.setId(item.getJSONObject("tags").getString("id"));
                                tags.setTag_name(item.getJSONObject("tags").getString("tag_name"));
                                indexEverydaynew.setTags(tags);
                            }


                            everydaynew_list.add(indexEverydaynew);
                        }
                        indexEverydaynewAdapter.notifyDataSetChanged();
                        UtilTools.log("everydaynew_list            " + everydaynew_list.size());
                    }

                    // The notice is optional; when present, all seven fields below are required.
                    if(data.has("notice")){
                        JSONObject notice = data.getJSONObject("notice");
                        config_type = notice.getString("config_type");
                        config_specname = notice.getString("config_specname");
                        picture_url = notice.getString("picture_url");
                        notice_picture_url=notice.getString("notice_picture_url");
                        sort = notice.getString("sort");
                        id = notice.getString("id");
                        address = notice.getString("address");
                        UtilTools.log(config_type+config_specname+address);

                        // show the notice popup at most once per day of month
                        Calendar c = Calendar.getInstance();
                        // Day of the month as a string, for example "7" on the seventh.
                        String day=""+c.get(Calendar.DATE);
                        UtilTools.log("day                            "+day);
                        // The stored day lives in the private preferences file "test" under the
                        // key "popTime".
                        SharedPreferences mySharedPreferences= context.getSharedPreferences("test",
                                context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                        String popTime=mySharedPreferences.getString("popTime", "");
                        UtilTools.log("popTime1                            "+day);
                        // The popup is built and shown only when the stored day differs from
                        // today's.
                        if(!day.equals(popTime)){
                            initPopuWindow(view);
                        }
                        // Stored whether or not the popup was shown, so later responses on the
                        // same day skip it.
                        editor.putString("popTime", day);
                        UtilTools.log("popTime2                            "+day);
                        // commit writes synchronously, so the new value is on disk before the
                        // callback goes on.
                        editor.commit();
                    }

                } catch (Exception e) {
                    // Any exception during parsing, including a missing key, is logged and the
                    // indicator dismissed; sections parsed before the failure keep their data.
                    UtilTools.log("SpecialActivity json" + e.getMessage());
                    mSVProgressHUD.dismiss();
                }
                // Runs after both a full parse and a caught failure.
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure leaves all lists untouched and only ends the indicators and
                // shows a toast.
                mSVProgressHUD.dismiss();
                UtilTools.log("SpecialActivity 搜索" + error.getMessage());
                UtilTools.toast(context,"网络状态不好");
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        }, map);
        mRequestQueue.add(indexRequest);
    }

    /**
     * Runs on the Timer's background thread, so it only posts message 1 to mHandler; the list
     * items and the adapter are changed on the thread that owns the handler.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = 1;
            mHandler.sendMessage(message);
        }
    };
    // Updates the remaining time (hh:mm:ss) of each promotion every second.
    private Handler mHandler = new Handler() {
        // Scratch state shared across items and ticks; each item overwrites it before use.
        long hours = 0, minutes = 0, miao = 0;
        String hours_string = "0", minutes_string = "0", miao_string = "0";
        // Remaining milliseconds for the current item; as a field it keeps its last value, so when
        // an end_date fails to parse the previous item's or tick's value is reused.
        private long time3;

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {

                // Each tick recomputes every item from the wall clock instead of counting down, so
                // a missed tick or a paused screen adds no error.
                for (int i = 0; i < promote_list.size(); i++) {
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
                    sDateFormat.format(new java.util.Date());

                    // Formatting the current time and parsing it back with the same pattern drops
                    // milliseconds, so d2 - d1 is whole seconds when end_date has second
                    // precision.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String time = sdf.format(new Date());
                    try {
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date d1 = df.parse(time);
                        // end_date must match "yyyy-MM-dd HH:mm:ss"; both times are read in the
                        // device's default time zone.
                        Date d2 = df.parse(promote_list.get(i).getEnd_date());
                        time3 = (d2.getTime() - d1.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Takes off one more second and floors at zero, so an expired promotion shows
                    // 00:00:00.
                    time3 = Math.max(time3 - 1000, 0);

                    // Worked example: 2 h 3 min 5 s left is 7385000 ms, minus 1000 gives 7384000;
                    // hours = 2, minutes = (7384000 - 7200000) / 60000 = 3, seconds = (184000 -
                    // 180000) / 1000 = 4, shown as "02:03:04".
                    hours = time3 / (1000 * 60 * 60);
                    minutes = (time3 - hours * (1000 * 60 * 60)) / (1000 * 60);
                    miao = (time3 - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;

                    // Single digits get a leading zero; hours are not capped, so 100 hours shows
                    // as "100".
                    if (("" + hours).length() == 1) {

                        hours_string = "0" + hours;

                    } else {
                        hours_string = "" + hours;
                    }
                    if (("" + minutes).length() == 1) {

                        minutes_string = "0" + minutes;

                    } else {
                        minutes_string = "" + minutes;
                    }
                    if (("" + miao).length() == 1) {

                        miao_string = "0" + miao;

                    } else {
                        miao_string = miao + "";
                    }
                    // The text is stored on the item itself, where the promotion adapter can read
                    // it after the notify.
                    promote_list.get(i).setDaojishi(hours_string+":"+minutes_string+":"+miao_string);
                    indexPromoteAdapter.notifyDataSetChanged();
                }

            }
        }
    };

    /**
     * Appends one daily-new page. The request carries the user fields, the install id, the page
     * number and a page size of ten. A successful parse appends the items, notifies the adapter,
     * ends both indicators and advances pagesize; a network error shows a toast and ends the
     * indicators.
     */
    private void makeHttpEveryday(final String page) {
        String url = "https://api.store.example/home/home_v14/loadeveryday";


        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("uuid", Installation.id(context));
        map.put("from", "Android");
        map.put("page", page);
        map.put("pagesize", "10");
        requestEveryday = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());

                if(page.equals("0")){
                    indexContentList.clear();
                }

                // Items are appended only when the response has a "data" array.
                if (response.has("data")) {
                    try {
                        JSONArray everydaynew = response.getJSONArray("data");
                        for (int i = 0; i < everydaynew.length(); i++) {
                            JSONObject item = everydaynew.getJSONObject(i);
                            IndexEverydaynew indexEverydaynew = new IndexEverydaynew();
                            indexEverydaynew.setGoods_id(item.getString("goods_id"));
                            indexEverydaynew.setGoods_name(item.getString("goods_name"));
                            indexEverydaynew.setOriginal_img(item.getString("original_img"));
                            indexEverydaynew.setApp_original_img(item.getString("app_original_img"));
                            indexEverydaynew.setShop_price(item.getString("shop_price"));

                            indexEverydaynew.setPromote_price(item.getString("promote_price"));
                            indexEverydaynew.setWenan(item.getString("wenan"));
                            indexEverydaynew.setShare_link(item.getString("share_link"));
                            indexEverydaynew.setIs_like(item.getString("is_like"));
                            if (item.has("tags")) {
                                Tags tags = new Tags();
                                tags.setId(item.getJSONObject("tags").getString("id"));
                                tags.setTag_name(item.getJSONObject("tags").getString("tag_name"));
                                indexEverydaynew.setTags(tags);
                            }
                            everydaynew_list.add(indexEverydaynew);
                        }
                        indexEverydaynewAdapter.notifyDataSetChanged();
                        UtilTools.log("everydaynew_list            " + everydaynew_list.size());
                        materialRefreshLayout.finishRefresh();
                        materialRefreshLayout.finishRefreshLoadMore();
                        // Incremented only after the whole page parsed, so after an exception the
                        // next load-more asks for the same page again.
                        pagesize++;
                    } catch (Exception e) {
                        e.printStackTrace();
                        UtilTools.toast(context,"网络状态不好");
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(context,"网络状态不好");
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        }, map);
        mRequestQueue.add(requestEveryday);

    }
    /**
     * Builds the notice popup on the first call: the "cha" view dismisses it and the image loads
     * notice_picture_url with the default picture as placeholder and error image. Every call then
     * dims the window and shows the popup centered over the parent of the given view, so that view
     * must be attached.
     */
    private void initPopuWindow(View parent) {
        if (popuWindow == null) {
            View contentView = LayoutInflater.from(context).inflate(
                    R.layout.index_fragment_pop, null);
            popuWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popuWindow.setAnimationStyle(R.style.acitivity_mrth_pop);

            contentView.findViewById(R.id.cha).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popuWindow.dismiss();
                }
            });

            ImageView image= (ImageView) contentView.findViewById(R.id.image);
            Picasso.with(context).load(notice_picture_url).placeholder(R.mipmap.morentu).error(R.mipmap.morentu).
                    into(image);

        }

        // 0x000000 has zero alpha, so the background is fully transparent; PopupWindow needs a
        // background drawable for outside touches to dismiss it on older Android versions.
        ColorDrawable cd = new ColorDrawable(0x000000);
        popuWindow.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the whole activity window to 40 % opacity while the popup shows; the dismiss
        // listener below restores 1.
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);
        popuWindow.setOutsideTouchable(true);
        popuWindow.setFocusable(true);
        // Centered over the parent of the passed view, which is null if that view is not yet
        // attached.
        popuWindow.showAtLocation((View) parent.getParent(), Gravity.CENTER, 0, 0);
        popuWindow.update();


        // Restores the window to full opacity on any dismissal, whether by the close view or by an
        // outside touch.
        popuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }


    /**
     * When the fragment is shown or hidden, re-reads the saved user in the same way as onResume,
     * so later requests use the current login.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        user=SaveUser.readuser(context);
        UtilTools.log("indexfragment        得到的id      "+user.getUser_id());
        Log.v("Debug", "onHiddenChanged       " + hidden);
    }

    /**
     * Forwards activity results to the share library, so share flows started from this screen
     * receive their result callbacks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }
}
