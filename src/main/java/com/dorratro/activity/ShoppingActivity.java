/*
 * Shows the signed-in user's shopping cart, recomputes totals and promotion tags as lines are
 * checked, and starts checkout. httpShopping posts a cart_list request through Volley. A success
 * reply fills the cart lines, the spend-and-reduce rules, the gift rules and a first set of tags
 * judged against the server total, then sends message 0 to Shoppinghandler; an empty-cart reply
 * fills the hot-goods grid instead. Shoppinghandler rebuilds the tags and the reduction from the
 * checked lines only, and onClick drives select-all and checkout. The lists are fields that the
 * response code, the handler and the adapters all read, so each change must be followed by
 * notifyDataSetChanged.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dorratro.adapter.HotGridViewAdapter;
import com.dorratro.adapter.ShoppingAdapter;
import com.dorratro.application.Myapplication;
import com.dorratro.model.index.Goods;
import com.dorratro.model.index.Hot;
import com.dorratro.model.index.Shopping;
import com.dorratro.model.index.Shopping_gift;
import com.dorratro.model.index.Shopping_give_goods;
import com.dorratro.model.index.Shopping_manjian_tag;
import com.dorratro.model.index.User;
import com.dorratro.pull.PullToRefreshNoMoreLayout;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the total label, the select-all box and the checkout button share
 * one onClick that switches on the view id; the back button has its own listener.
 */
public class ShoppingActivity extends Activity implements View.OnClickListener{
    /**
     * Cart lines in server order. Each Shopping carries a check flag that onClick and
     * Shoppinghandler read to decide which lines count toward totals and promotions.
     */
    private List<Shopping> list;
    private ListView listView;
    private View footerView;
    private MaterialRefreshLayout materialRefreshLayout;
    private RequestQueue requestQueue;
    private Request<JSONObject> cartlist;
    private User user;
    private ShoppingAdapter shoppingAdapter;
    private CheckBox checkBox;
    private TextView zonge;
    private TextView zonge_youhui;
    private ListView manjian_list_view;
    /**
     * Select-all state behind checkBox: onClick toggles it, and handler code 2 sets it from the
     * "check" value. It starts true to match the box being checked in init.
     */
    private boolean isprice = true;
    private Myapplication myapplication;
    /**
     * Spend-and-reduce rules parsed from reduce_list, each with a min and max amount, a reduce
     * value and the goods ids it covers.
     */
    private List<Shopping_give_goods>shopping_give_goodses_list;
    /**
     * Gift rules parsed from gift_list, each with a min and max amount, the gift goods to hand out
     * and the goods ids whose spend qualifies.
     */
    private List<Shopping_gift>shopping_give_list;
    private FooterAdapter footerAdapter;
    /**
     * Tag rows shown in the footer list, named 满减 for a reduce rule or 赠品 for each gift item. The
     * response code and Shoppinghandler both clear and rebuild it, and FooterAdapter reads it
     * directly.
     */
    private List<Shopping_manjian_tag>shopping_manjian_list;
    /**
     * Recommended goods shown in the grid; filled only when the reply says the cart is empty.
     */
    private List<Hot>hot_list;
    private ImageView back;
    private GridView gridview;
    private HotGridViewAdapter hotGridViewAdapter;
    private PullToRefreshNoMoreLayout ptrl;
    private TextView
            jiesuan;
    /**
     * The response code shows one of these and hides the other: no_shopping with the hot grid for
     * an empty cart, yes_shopping with the cart list and totals otherwise.
     */
    private RelativeLayout no_shopping,yes_shopping;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shopping_activity);

        // The application object is kept so checkout can hand the checked lines to
        // ConfirmedOrderActivity through setShippinglist.
        myapplication = (Myapplication)getApplicationContext();
        // init must run first: it looks up the views and inflates footerView, which the adapter
        // setup below uses.
        init();
        back = (ImageView)findViewById(R.id.back);
        user = SaveUser.readuser(this);
        requestQueue= Volley.newRequestQueue(this);
        list = new ArrayList<Shopping>();
        hot_list = new ArrayList<>();
        shopping_give_goodses_list = new ArrayList<>();
        shopping_give_list = new ArrayList<>();
        shopping_manjian_list = new ArrayList<>();
        footerAdapter = new FooterAdapter();
        // The adapter receives Shoppinghandler; only codes 0 and 1 are sent by this class itself.
        shoppingAdapter = new ShoppingAdapter(this, list, Shoppinghandler,1);
        hotGridViewAdapter = new HotGridViewAdapter(hot_list,this);
        gridview.setAdapter(hotGridViewAdapter);
        gridview.setFocusable(false);

        manjian_list_view.setAdapter(footerAdapter);

        // The footer is added before setAdapter because on older Android versions ListView rejects
        // addFooterView once an adapter is set. The tag list then scrolls as the last row of the
        // cart list.
        listView.addFooterView(footerView);
        listView.setAdapter(shoppingAdapter);
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        materialRefreshLayout.finishRefreshLoadMore();
        // Pull-up loading is turned off, so only pull-down refresh is live and onRefreshLoadMore
        // stays empty.
        materialRefreshLayout.setLoadMore(false);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {


            }

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-down refresh reloads the whole cart; the reply or error listener ends the
                // refresh animation.
                httpShopping("0");
            }

            @Override
            public void onfinish() {

            }
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                {

                    Intent intent = new Intent(ShoppingActivity.this, GoodsActivity.class);

                    Bundle bundle = new Bundle();

                    // Grid position i indexes hot_list directly, and GoodsActivity receives the id
                    // under the goodsId key.
                    bundle.putString("goodsId",hot_list.get(i).getGoods_id());
                    UtilTools.log(hot_list.get(i).getGoods_id()+"           bundle");
                    intent.putExtras(bundle);

                   startActivity(intent);

                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Counted once per creation of the screen, not on each resume.
        MobclickAgent.onEvent(this,"EnterShoppingCart");


        user = SaveUser.readuser(this);
        // First load. The user record has been read just above, so the request can carry its
        // timestamp, token and user id.
        httpShopping("onresume");
    }

    @Override
    public void onResume(){
        super.onResume();
        checkBox.setChecked(true);
        // Analytics page tracking starts here and ends in onPause under the same page name.
        MobclickAgent.onPageStart("ShoppingcatFragment");
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("ShoppingcatFragment");
    }
    private void init(){
        checkBox = (CheckBox)findViewById(R.id.checkbox);
        zonge = (TextView)findViewById(R.id.zonge);
        zonge_youhui = (TextView)findViewById(R.id.zonge_youhui);
        jiesuan = (TextView)findViewById(R.id.jiesuan);
        listView= (ListView)findViewById(R.id.content_view);
        gridview = (GridView)findViewById(R.id.gridview);
        no_shopping = (RelativeLayout)findViewById(R.id.no_shopping);
        yes_shopping = (RelativeLayout)findViewById(R.id.yes_shopping);
        // Inflated with no parent, so the footer's own views, such as the tag list, must be found
        // through footerView rather than the activity.
        footerView = LayoutInflater.from(this).inflate(
                R.layout.shopping_activity_manjian, null);
        manjian_list_view = (ListView)footerView.findViewById(R.id.manjian);
        // All three views route to this activity's onClick, which tells them apart by id.
        zonge.setOnClickListener(this);

        checkBox.setOnClickListener(this);

        jiesuan.setOnClickListener(this);
        checkBox.setChecked(true);
    }
    private void httpShopping(final String type){
        String url = "https://api.shop.example/flow/flow_v15/index";
        Map<String,String>map = new HashMap<>();
        map.put("act", "cart_list");
        // Credentials come from the user read in onCreate; together with the installation id they
        // identify the caller to the cart endpoint.
        map.put("timestamp",user.getTimestamp());
        map.put("token", user.getToken());
        map.put("user_id",user.getUser_id());
        map.put("uuid",Installation.id(ShoppingActivity.this));
        map.put("from", "Android");
        // Lists are cleared before the request is queued, so the screen shows an empty cart until
        // the reply arrives. The adapters are notified at once because a ListView whose adapter
        // data changes without notification can throw when it next lays out.
        list.clear();
        shopping_manjian_list.clear();
        shopping_give_list.clear();
        shopping_give_goodses_list.clear();
        shoppingAdapter.notifyDataSetChanged();
        footerAdapter.notifyDataSetChanged();
        cartlist = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                UtilTools.log("Shopping购物车列表"+jsonObject.toString());
                try {
                    // Only two message values are handled: the success string fills the cart, and
                    // the empty-cart string fills the hot grid. Any other reply leaves the cleared
                    // lists empty and only ends the refresh.
                    if (jsonObject.getString("message").equals("成功")){
                        JSONObject datejson = jsonObject.getJSONObject("data");
                        JSONArray reduce_list = datejson.getJSONArray("reduce_list");
                        JSONArray gift_list = datejson.getJSONArray("gift_list");
                        JSONArray goodsList = datejson.getJSONArray("goods_list");
                        // goods_count supplies total_price and total_reduce for the whole cart.
                        // Here the tags are judged against that total; the handler then rebuilds
                        // them from each rule's own checked lines.
                        JSONObject goodsjson = datejson.getJSONObject("goods_count");


                        // Each goods_list entry becomes one cart line; all fields are kept as
                        // strings and parsed to numbers only where totals are computed.
                        for (int i=0;i<goodsList.length();i++){
                            JSONObject item = goodsList.getJSONObject(i);

                            Shopping shopping = new Shopping();
                            shopping.setGoods_id(item.getString("goods_id"));
                            shopping.setGoods_number(item.getString("goods_number"));
                            shopping.setGoods_price(item.getString("goods_price"));
                            shopping.setGoods_name(item.getString("goods_name"));
                            shopping.setOriginal_img(item.getString("original_img"));
                            shopping.setLack_number(item.getString("lack_number"));
                            shopping.setStock(item.getString("stock"));
                            shopping.setHgintegral(item.getString("hgintegral"));



                            list.add(shopping);
                        }
                        UtilTools.log("商品列表                     "+list.size());

                        // Reduce rules. Each one is stored whether or not it applies, since
                        // Shoppinghandler re-evaluates all of them against the checked lines.
                        for (int i=0;i<reduce_list.length();i++){
                            JSONObject item = reduce_list.getJSONObject(i);
                            Shopping_give_goods shopping_give_goods = new Shopping_give_goods();
                            shopping_give_goods.setMin_amount(item.getString("min_amount"));
                            shopping_give_goods.setMax_amount(item.getString("max_amount"));
                            shopping_give_goods.setAct_type_ext(item.getString("act_type_ext"));
                            shopping_give_goods.setAct_id(item.getString("act_id"));
                            shopping_give_goods.setAct_name(item.getString("act_name"));
                            shopping_give_goods.setReduce(item.getString("reduce"));
                            List<String> goods_ids_list = new ArrayList<>();
                            JSONArray goods_ids_json = item.getJSONArray("goods_ids");
                            for (int j=0;j<goods_ids_json.length();j++){
                                goods_ids_list.add(goods_ids_json.getString(j));
                            }

                            shopping_give_goods.setGoods_ids(goods_ids_list);
                            shopping_give_goodses_list.add(shopping_give_goods);
                            // get(i) is the rule just added, because the list was cleared before
                            // the request. A max_amount of exactly "0.00" marks a rule with no
                            // upper bound, judged on min alone. The server total must exceed min
                            // strictly: with min 99, a total of 120 adds a tag and a total of 99
                            // does not.
                            if (shopping_give_goodses_list.get(i).getMax_amount().equals("0.00")){
                                if (Float.parseFloat(shopping_give_goodses_list.get(i).getMin_amount())<Float.parseFloat(goodsjson.getString("total_price"))){
                                    Shopping_manjian_tag shopping_manjian_tag = new Shopping_manjian_tag();
                                    shopping_manjian_tag.setName("满减");
                                    shopping_manjian_tag.setContent(item.getString("act_name"));
                                    shopping_manjian_list.add(shopping_manjian_tag);
                                }
                            }else {
                                // Bounded rule: the total must lie strictly between min and max,
                                // so with min 99 and max 199 a total of 150 qualifies and 199 does
                                // not.
                                if (Float.parseFloat(shopping_give_goodses_list.get(i).getMin_amount())<Float.parseFloat(goodsjson.getString("total_price"))&&
                                        Float.parseFloat(shopping_give_goodses_list.get(i).getMax_amount())>Float.parseFloat(goodsjson.getString("total_price"))){
                                    Shopping_manjian_tag shopping_manjian_tag = new Shopping_manjian_tag();
                                    shopping_manjian_tag.setName("满减");
                                    shopping_manjian_tag.setContent(item.getString("act_name"));
                                    shopping_manjian_list.add(shopping_manjian_tag);
                                }
                            }



                        }
                        UtilTools.log("满减                     "+shopping_give_goodses_list.size());

                        // Gift rules are parsed the same way, keeping both the gift goods and the
                        // ids of the goods whose spend qualifies.
                        for (int i=0;i<gift_list.length();i++){
                            JSONObject item = gift_list.getJSONObject(i);
                            Shopping_gift shopping_gift = new Shopping_gift();
                            shopping_gift.setMin_amount(item.getString("min_amount"));
                            shopping_gift.setMax_amount(item.getString("max_amount"));
                            shopping_gift.setAct_name(item.getString("act_name"));
                            shopping_gift.setAct_id(item.getString("act_id"));

                            List<Goods> goods_list = new ArrayList<>();
                            JSONArray goods_json = item.getJSONArray("goods");
                            for (int j=0;j<goods_json.length();j++){
                                Goods goods = new Goods();
                                JSONObject good_item = goods_json.getJSONObject(j);
                                goods.setGoods_id(good_item.getString("goods_id"));
                                goods.setGoods_name(good_item.getString("goods_name"));
                                goods.setStock(good_item.getString("stock"));
                                goods.setGoods_num(good_item.getString("goods_num"));
                                goods_list.add(goods);
                            }

                            shopping_gift.setGoods_list(goods_list);

                            List<String>goods_id = new ArrayList<>();
                            JSONArray goods_ids = item.getJSONArray("goods_ids");
                            for (int j = 0;j<goods_ids.length();j++){
                                goods_id.add(goods_ids.getString(j));
                            }

                            shopping_gift.setGoods_id(goods_id);

                            shopping_give_list.add(shopping_gift);

                            // A qualifying gift rule adds one 赠品 tag per gift item, with content
                            // made of the item name, ×, and the count, so a rule with two gifts
                            // adds two rows.
                            if (shopping_give_list.get(i).getMax_amount().equals("0.00")){

                                if (Float.parseFloat(shopping_give_list.get(i).getMin_amount())<Float.parseFloat(goodsjson.getString("total_price"))){


                                    for (int j= 0;j<shopping_give_list.get(i).getGoods_list().size();j++){
                                        Goods goods = shopping_give_list.get(i).getGoods_list().get(j);
                                        Shopping_manjian_tag shopping_manjian_tag = new Shopping_manjian_tag();
                                        shopping_manjian_tag.setContent(goods.getGoods_name()+"×"+goods.getGoods_num());
                                        shopping_manjian_tag.setName("赠品");
                                        shopping_manjian_list.add(shopping_manjian_tag);
                                    }

                                }
                            }else {
                               // Bounded gift rule, again strict at both ends against the server
                               // total.
                               if (Float.parseFloat(shopping_give_list.get(i).getMin_amount())<Float.parseFloat(goodsjson.getString("total_price"))&&
                                       Float.parseFloat(shopping_give_list.get(i).getMax_amount())>Float.parseFloat(goodsjson.getString("total_price")))  {
                                for (int j= 0;j<shopping_give_list.get(i).getGoods_list().size();j++){
                                    Goods goods = shopping_give_list.get(i).getGoods_list().get(j);
                                    Shopping_manjian_tag shopping_manjian_tag = new Shopping_manjian_tag();
                                    shopping_manjian_tag.setContent(goods.getGoods_name()+"×"+goods.getGoods_num());
                                    shopping_manjian_tag.setName("赠品");
                                    shopping_manjian_list.add(shopping_manjian_tag);
                                }
                            }
                        }


                        }
                        UtilTools.log("满赠                     "+shopping_give_list.size());

                        UtilTools.log("满减满赠 LIST                     "+shopping_manjian_list.size());
                        // The tag list gets a 20-pixel margin on every side only when it has rows,
                        // so an empty footer takes no extra space.
                        if (shopping_manjian_list.size()!=0){
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(20, 20, 20, 20);
                            manjian_list_view.setLayoutParams(layoutParams);
                        }else {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, 0, 0, 0);
                            manjian_list_view.setLayoutParams(layoutParams);
                        }
                        shoppingAdapter.notifyDataSetChanged();
                        // Hides the discount label only when total_reduce is the string "0";
                        // Shoppinghandler later sets its visibility from its own reduction sum.
                        if (goodsjson.getString("total_reduce").equals("0")){
                            zonge_youhui.setVisibility(View.GONE);
                        }
                        // Payable amount is total_price minus total_reduce, formatted to two
                        // decimals: 100.00 and 10 give "90.00". This figure stands until
                        // select-all or a handler code 1 replaces it, since code 0 leaves the
                        // total label alone.
                        DecimalFormat fnum = new DecimalFormat("##0.00");
                        String dd = fnum.format(Float.parseFloat(goodsjson.getString("total_price"))-Float.parseFloat(goodsjson.getString("total_reduce")));
                        // Shows the server's total_reduce text as received, until the handler's
                        // rebuild replaces it.
                        zonge_youhui.setText("已经优惠"+goodsjson.getString("total_reduce")+"元");
                        zonge.setText("￥"+dd);
                        footerAdapter.notifyDataSetChanged();
                        // The cart view is shown only after all parsing succeeded; an exception
                        // above leaves the previous visibility.
                        no_shopping.setVisibility(View.GONE);
                        yes_shopping.setVisibility(View.VISIBLE);
                        Shoppinghandler.sendEmptyMessage(0);// 标签按各活动自己的商品重算，标签栏随之显示
                    }
                    // Empty cart: the reply's data.list holds recommended goods for the grid.
                    // hot_list is cleared here rather than when the request starts.
                    if (jsonObject.getString("message").equals("购物车还是空的哦")){
                        JSONObject datejson = jsonObject.getJSONObject("data");
                        JSONArray goodsList = datejson.getJSONArray("list");
                        hot_list.clear();
                        for (int i = 0;i<goodsList.length();i++){
                            JSONObject item = goodsList.getJSONObject(i);
                            Hot hot = new Hot();
                            hot.setGoods_id(item.getString("goods_id"));
                            hot.setShop_price(item.getString("shop_price"));
                            hot.setPromote_price(item.getString("promote_price"));
                            hot.setGoods_name(item.getString("goods_name"));
                            hot.setGoods_img(item.getString("original_img"));
                            hot_list.add(hot);
                        }
                        UtilTools.log(hot_list.size()+"");

                        hotGridViewAdapter.notifyDataSetChanged();
                        no_shopping.setVisibility(View.VISIBLE);
                        yes_shopping.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    // Any parse or number error lands here, including a missing key or an
                    // unparsable price. The lists keep whatever was added before the failure.
                    UtilTools.toast(ShoppingActivity.this,"网络状态不好");
                }


                // Runs after both branches and after a caught exception, so the refresh indicator
                // stops on every reply.
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP failure: show a toast and stop the refresh. The lists stay
                // cleared from the request start, so the cart appears empty.
                UtilTools.log("SearchInfoActivity搜索"+volleyError.getMessage());
                UtilTools.toast(ShoppingActivity.this,"网络状态不好");
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();

            }
        },map);
        // Volley delivers both listeners on the main thread, so they can touch views and the
        // shared lists directly.
        requestQueue.add(cartlist);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.checkbox:
                // isprice flips first, and the box is then set to match it, overriding the toggle
                // that the click already made on the box.
                isprice = !isprice;
                float allmenoy = 0;
                if (isprice){
                    checkBox.setChecked(true);
                    for (int i=0;i<list.size();i++){
                        list.get(i).setIscheck(true);
                    }
                }else {
                    checkBox.setChecked(false);
                    for (int i=0;i<list.size();i++){
                        list.get(i).setIscheck(false);
                    }
                }
                // The total is summed only when every line was just checked, so unchecking all
                // gives 0. Example: 12.50×2 plus 5.00×1 is 30.0, shown as "￥30.00".
                if (isprice){
                    for (int i=0;i<list.size();i++){

                            if (list.get(i).ischeck()){
                                float price = Float.parseFloat(list.get(i).getGoods_price());
                                int num = Integer.valueOf(list.get(i).getGoods_number());
                                allmenoy +=num*price;

                        }
                    }
                }
                DecimalFormat fnum = new DecimalFormat("##0.00");
                String dd = fnum.format(allmenoy);
                zonge.setText("￥"+dd);
                shoppingAdapter.notifyDataSetChanged();
                // The handler shows this total, re-evaluates every rule from the checked lines and
                // subtracts their reduce sum: with 30.00 here and one applying rule reducing 5,
                // the label ends at "￥25.00".
                Message message = Shoppinghandler.obtainMessage(1);// 标签和合计跟着选中的商品重算
                message.getData().putString("allmenoy", dd);
                message.sendToTarget();
                break;
            case R.id.jiesuan:
                // Collects the checked lines in cart order. When none are checked nothing opens,
                // though the MakePayment event below is still logged.
                List<Shopping> mylist = new ArrayList<>();
                for (int i=0;i<mylist.size();i++){
                    UtilTools.log(""+mylist.get(i).ischeck());
                }
                for (int i=0;i<list.size();i++){
                    if(list.get(i).ischeck()){
                        mylist.add(list.get(i));
                    }
                }
                if (mylist.size()!=0){
                    // A null or empty user name sends the user to log in instead of to checkout.
                    if (user.getUser_name()==null||user.getUser_name().equals("")){
                        startActivity(new Intent(ShoppingActivity.this,LoginAcitivty.class));
                    }else {
                        // Checked lines reach the order screen through the application object
                        // rather than the intent; request code 1 ties the result back to
                        // onActivityResult.
                        myapplication.setShippinglist(mylist);
                        startActivityForResult(new Intent(ShoppingActivity.this, ConfirmedOrderActivity.class), 1);
                    }
                }
                MobclickAgent.onEvent(this,"MakePayment");
                break;
        }
    }
    // Recomputes the reduce/gift tags from the currently checked cart items.
    public Handler Shoppinghandler = new Handler(){
        // Created on the main thread during field setup, so handleMessage runs there too. Codes 1,
        // 2 and 3 first do their own step, then every message, code 0 included, rebuilds the tags
        // and the reduction from the checked lines.
        public void handleMessage(Message msg){

            if (msg.what==1){
                // Shows the raw total at once; it is replaced near the end by the total minus the
                // reduction.
                zonge.setText("￥"+msg.getData().getString("allmenoy"));
                UtilTools.log("收到了handler      pagesize     1");
            }
            if (msg.what==2){
                // The "check" value must be present: "1" turns select-all on, and any other value
                // turns it off.
                if (msg.getData().getString("check").equals("1")){
                    checkBox.setChecked(true);
                    isprice = true;
                }else {
                    checkBox.setChecked(false);
                    isprice =false;
                }
                UtilTools.log("收到了handler      pagesize    2");
            }
            if (msg.what==3){
                UtilTools.log("收到了handler      pagesize  3");
                // httpShopping clears the rule lists synchronously before its request goes out, so
                // the rebuild below finds no rules and hides the tag list until the reply sends
                // code 0.
                httpShopping("3");
            }
            // Tags from the response code are discarded and rebuilt; youhui collects the reduce
            // values of the rules that the checked spend meets.
            shopping_manjian_list.clear();
            float youhui = 0;// 满足条件的满减合计
            // For each reduce rule, all sums price times number over the checked lines whose id
            // appears in the rule. Example: ids [A, B], A checked at 10.00×3 and B unchecked,
            // gives 30.0.
            for (int i=0;i<shopping_give_goodses_list.size();i++){
                Shopping_give_goods shopping_give_goods = shopping_give_goodses_list.get(i);
                float all = 0;
                for (int j=0;j<shopping_give_goods.getGoods_ids().size();j++) {
                    for (int p = 0; p < list.size(); p++) {
                        // Ids must match exactly. An id listed twice in a rule counts that line twice.
                        if (shopping_give_goods.getGoods_ids().get(j).equals(list.get(p).getGoods_id())) {
                            if (list.get(p).ischeck()) {
                                float num = Float.parseFloat(list.get(p).getGoods_number());
                                all += Float.parseFloat(list.get(p).getGoods_price()) * num;
                            }
                        }
                    }
                }
                // Unbounded rule: applies when the checked spend reaches min. The test is
                // inclusive here, unlike the strict test in the response code, so with min 30 a
                // spend of exactly 30 applies.
                if (shopping_give_goods.getMax_amount().equals("0.00")){
                    if (all>=Float.parseFloat(shopping_give_goods.getMin_amount())){
                        Shopping_manjian_tag shopping_manjian_tag = new Shopping_manjian_tag();
                        shopping_manjian_tag.setContent(shopping_give_goods.getAct_name());
                        shopping_manjian_tag.setName("满减");
                        shopping_manjian_list.add(shopping_manjian_tag);
                        youhui+=Float.parseFloat(shopping_give_goods.getReduce());
                    }
                }else {
                    // Bounded rule: min inclusive, max exclusive, so min 30 and max 60 accept 30
                    // through 59.99 but not 60.
                    if (all>=Float.parseFloat(shopping_give_goods.getMin_amount())&&
                            all<Float.parseFloat(shopping_give_goods.getMax_amount())){
                        if (all>=Float.parseFloat(shopping_give_goods.getMin_amount())){
                            {
                                Shopping_manjian_tag shopping_manjian_tag = new Shopping_manjian_tag();
                                shopping_manjian_tag.setContent(shopping_give_goods.getAct_name());
                                shopping_manjian_tag.setName("满减");
                                shopping_manjian_list.add(shopping_manjian_tag);
                                youhui+=Float.parseFloat(shopping_give_goods.getReduce());
                            }
                        }
                    }
                }
                // youhui adds up the rules that apply and the label is set inside the loop, so
                // after the last reduce rule it shows their sum. With no reduce rules the label is
                // left untouched.
                if (youhui>0){
                    zonge_youhui.setVisibility(View.VISIBLE);
                    // Float concatenation prints the sum without fixed decimals: rules reducing 5
                    // and 10 show 15.0.
                    zonge_youhui.setText("已经优惠"+youhui+"元");
                }else {
                    zonge_youhui.setVisibility(View.GONE);
                }
            }
            // Gift rules are summed the same way over their own goods ids, but they add a tag per
            // gift item and no reduction.
            for (int j=0;j<shopping_give_list.size();j++){
                Shopping_gift shopping_give_goods = shopping_give_list.get(j);
                float all = 0;
                for (int i=0;i<shopping_give_goods.getGoods_id().size();i++) {
                    for (int p = 0; p < list.size(); p++) {
                        if (shopping_give_goods.getGoods_id().get(i).equals(list.get(p).getGoods_id())) {
                            if (list.get(p).ischeck()) {
                                float num = Float.parseFloat(list.get(p).getGoods_number());
                                all += Float.parseFloat(list.get(p).getGoods_price()) * num;
                            }
                        }
                    }
                }
                // A gift rule is unbounded only when max_amount is exactly "0.00"; the bounded
                // test below is then skipped because it checks the opposite condition.
                if (shopping_give_goods.getMax_amount().equals("0.00")) {
                    if (all >= Float.parseFloat(shopping_give_goods.getMin_amount())){
                        for (int i = 0;i<shopping_give_goods.getGoods_list().size();i++){
                            Goods goods = shopping_give_goods.getGoods_list().get(i);
                            Shopping_manjian_tag shopping_manjian_tag = new Shopping_manjian_tag();
                            shopping_manjian_tag.setContent(goods.getGoods_name()+"×"+goods.getGoods_num());
                            shopping_manjian_tag.setName("赠品");
                            shopping_manjian_list.add(shopping_manjian_tag);
                        }
                    }
                }

                if (!shopping_give_goods.getMax_amount().equals("0.00")){
                    // Bounded gift rule: both ends inclusive, so min 30 and max 60 accept a spend
                    // of exactly 60, unlike a bounded reduce rule.
                    if (all<=Float.parseFloat(shopping_give_goods.getMax_amount())&&
                            all>=Float.parseFloat(shopping_give_goods.getMin_amount())){
                        for (int i = 0;i<shopping_give_goods.getGoods_list().size();i++){
                            Goods goods = shopping_give_goods.getGoods_list().get(i);
                            Shopping_manjian_tag shopping_manjian_tag = new Shopping_manjian_tag();
                            shopping_manjian_tag.setContent(goods.getGoods_name()+"×"+goods.getGoods_num());
                            shopping_manjian_tag.setName("赠品");
                            shopping_manjian_list.add(shopping_manjian_tag);
                        }
                    }

                }
            }

            // The tag list hides when no rule applies; the margins set in the response code
            // remain.
            if (shopping_manjian_list.size()==0){
                manjian_list_view.setVisibility(View.GONE);
            }else {
                manjian_list_view.setVisibility(View.VISIBLE);
            }

            if (msg.what==1){// 合计扣掉上面算出的满减
                // Example: allmenoy "30.00" and youhui 5 show "￥25.00". Only code 1 carries
                // allmenoy, so codes 0, 2 and 3 leave the total as it was.
                zonge.setText("￥"+new DecimalFormat("##0.00").format(Float.parseFloat(msg.getData().getString("allmenoy"))-youhui));
            }
            // Refreshes the footer rows after the rebuild, since FooterAdapter reads
            // shopping_manjian_list directly.
            footerAdapter.notifyDataSetChanged();
            UtilTools.log("满减  满足条件的情况               "+shopping_manjian_list.size());

            super.handleMessage(msg);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is checkout; a result code of 2 from the order screen opens the order
        // list.
        if (requestCode==1){
            if (resultCode==2){
                startActivity(new Intent(ShoppingActivity.this,OrderActivity.class));

            }
        }
    }

    /**
     * Footer rows for shopping_manjian_list. That list is the only data, so getItem and getItemId
     * return placeholders.
     */
    private class FooterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows shopping_manjian_list, so the adapter must be notified after
            // every clear or add.
            return shopping_manjian_list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and the passed view is not reused; each row
            // shows a tag's name and content.
            View v = LayoutInflater.from(ShoppingActivity.this).inflate(R.layout.shopping_activity_manjian_item,null);
          TextView name = (TextView)v.findViewById(R.id.name);
            TextView content = (TextView)v.findViewById(R.id.content);
            name.setText(shopping_manjian_list.get(i).getName());
            content.setText(shopping_manjian_list.get(i).getContent());
            return v;
        }
    }
}
