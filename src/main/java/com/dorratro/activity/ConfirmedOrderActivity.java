/*
 * Drives an order confirmation screen. On creation it posts the cart's goods ids to a checkout
 * endpoint and fills prices, shipping, coupon count and goods previews from the reply. It then
 * fetches the chosen address's details, and only that second reply makes the submit, coupon, goods
 * and points controls clickable. Choices made in child screens (invoice, payment method, address,
 * coupon) come back through onActivityResult and are kept in fields that makeHttpOrder later sends
 * to the create-order endpoint. Totals are recomputed in two places, the points switch listener
 * and the coupon result, from the same fields. After the order is created, the screen hands off to
 * a payment or cash-on-delivery screen and passes their result codes 1 and 2 on to its own caller
 * before finishing.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.kyleduo.switchbutton.SwitchButton;
import com.dorratro.application.Myapplication;
import com.dorratro.model.index.Shopping;
import com.dorratro.model.index.User;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles all clicks itself through onClick, switching on the view id; init registers it on the
 * address rows, goods rows, submit, back and the first three delivery rows.
 */
public class ConfirmedOrderActivity  extends Activity implements View.OnClickListener {

    private RequestQueue requestQueue;
    // 发票、支付方式、领取方式的默认值
    private String inv_payee="";
    private String inv_content="";
    /**
     * peisong holds the payment choice: "2" sends pay_id cod and routes to the cash-on-delivery
     * screen after ordering; any other value sends online and opens the payment screen.
     */
    private String peisong="1";
    /**
     * is_receive becomes "2" when the checkout reply's is_receive is not "0", and only then does
     * tapping delivery1 open the payment method picker.
     */
    private String is_receive="1";
    /**
     * bonus_id is empty until a coupon is picked (request 6, result 1); it is sent as is with the
     * order.
     */
    private String bonus_id = "";
    private RelativeLayout address2;
    private RelativeLayout address;
    private RelativeLayout goods2;
    private RelativeLayout goods;
    private RelativeLayout delivery1;
    private RelativeLayout delivery2;
    private RelativeLayout delivery3;
    private RelativeLayout delivery4;
    private TextView name2;
    private TextView phone;
    private TextView address_context;
    private TextView name;
    private TextView price;
    private TextView allmemoy;
    private TextView expressage;
    private TextView fapiao;
    private TextView allzonge;
    private TextView yunfei;
    private TextView heji;
    private TextView zonge;
    private TextView tijiao;
    private TextView num;
    private TextView goods_num;
    private TextView youhuiquan;
    private TextView youhui;
    private  TextView youhui_manjian;
    private  TextView youhuiquan_text;
    private TextView integral_text;
    private TextView integral_money;
    private ImageView image1,image2,image3,image4;
    private ImageView image;
    private ImageView more,more3;
    private ImageView back;
    // 商品
    private Myapplication myapplication;
    /**
     * list_http is the cart selection held by the application object, and only its goods ids are
     * used, for the checkout request. list is built from the server's goods_list and feeds the
     * previews, the goods click and the order payload.
     */
    private List<Shopping> list_http;
    private List<Shopping> list;
    /**
     * jsonArray is the goods payload for create_order, built from list after the checkout reply.
     */
    private JSONArray jsonArray;
    // 用户
    private User user;
    private SwitchButton sb_ios1;
    /**
     * order_amount and shipping_fee are copied from the checkout reply's goods_total_price and
     * shipping_fee and sent unchanged with the order; the totals recomputed on screen do not feed
     * back into them.
     */
    private String order_amount;
    private String shipping_fee;
    /**
     * addressid starts null and is set from the checkout reply, then replaced by any address
     * returned from requests 3 or 7; makeHttpOrder will not queue the order while it is empty.
     */
    private String addressid;
    // 实际运费
    private String shipping_fee_real="";
    // 商品减免优惠
    private String shipping_fist_discount="";
    // 优惠券金额
    private float discount =0;
    // 积分金额
    private float integral = 0;
    /**
     * shipping is the free-shipping threshold from the checkout reply. Totals above it drop the
     * shipping fee, and totals at or below it add shipping_fee_real. It is read with
     * Integer.parseInt, so it must be a whole-number string.
     */
    private String shipping = "0";
    private String is_huangou = "0";
    /**
     * shuliang takes the checkout reply's hg_integral and is sent as the integral parameter of the
     * order.
     */
    private int shuliang =0;

    private TextView zhaixian;


    /**
     * Each of these holds the last built Volley request for the checkout, address and create-order
     * calls.
     */
    private Request<JSONObject> requestconfirmed;
    private Request<JSONObject> requestconaddress;
    private Request<JSONObject> requestconOrder;
    /**
     * Binds views and listeners and must run after setContentView. It leaves submit, address2, the
     * coupon row, both goods rows and the points switch unclickable, so none of them can act
     * before the address details have loaded and the price fields are filled.
     */
    private void init(){
        address2 = (RelativeLayout) findViewById(R.id.address2);
        address = (RelativeLayout) findViewById(R.id.address);
        goods2 = (RelativeLayout) findViewById(R.id.goods2);
        goods = (RelativeLayout) findViewById(R.id.goods);
        delivery1 = (RelativeLayout) findViewById(R.id.delivery1);
        delivery2 = (RelativeLayout) findViewById(R.id.delivery2);
        delivery3 = (RelativeLayout) findViewById(R.id.delivery3);
        delivery4 = (RelativeLayout) findViewById(R.id.delivery4);
        name2 = (TextView) findViewById(R.id.name2);
        phone = (TextView) findViewById(R.id.phone);
        address_context = (TextView) findViewById(R.id.address_context);
        name = (TextView) findViewById(R.id.name);
        price = (TextView) findViewById(R.id.price);
        allmemoy = (TextView) findViewById(R.id.allmemoy);
        expressage = (TextView) findViewById(R.id.expressage);
        zhaixian = (TextView) findViewById(R.id.zhaixian);
        fapiao = (TextView) findViewById(R.id.fapiao);
        allzonge = (TextView) findViewById(R.id.allzonge);
        yunfei = (TextView) findViewById(R.id.yunfei);
        heji = (TextView) findViewById(R.id.heji);
        zonge = (TextView) findViewById(R.id.zonge);
        tijiao = (TextView) findViewById(R.id.tijiao);
        num = (TextView) findViewById(R.id.num);
        goods_num = (TextView) findViewById(R.id.goods_num);
        youhuiquan = (TextView) findViewById(R.id.youhuiquan);
        youhui = (TextView) findViewById(R.id.youhui);
        youhuiquan_text = (TextView) findViewById(R.id.youhuiquan_text);
        youhui_manjian = (TextView) findViewById(R.id.youhui_manjian);
        integral_text = (TextView) findViewById(R.id.integral);
        integral_money = (TextView) findViewById(R.id.integral_money);
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        image3 = (ImageView) findViewById(R.id.image3);
        image4 = (ImageView) findViewById(R.id.image4);
        image = (ImageView) findViewById(R.id.image);
        more = (ImageView) findViewById(R.id.more);
        more3 = (ImageView) findViewById(R.id.more3);
        back = (ImageView) findViewById(R.id.back);
        sb_ios1 = (SwitchButton) findViewById(R.id.sb_ios1);



        address.setOnClickListener(this);
        address2.setOnClickListener(this);
        goods.setOnClickListener(this);
        goods2.setOnClickListener(this);
        tijiao.setOnClickListener(this);
        back.setOnClickListener(this);

        delivery1.setOnClickListener(this);
        delivery2.setOnClickListener(this);
        delivery3.setOnClickListener(this);

        // 初始设置不可点
        tijiao.setClickable(false);
        address2.setClickable(false);
        delivery3.setClickable(false);
        goods2.setClickable(false);
        goods.setClickable(false);
        sb_ios1.setClickable(false);

        /**
         * 积分减免
         */
        sb_ios1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches rebuild the same total and differ only in whether the points value
                // integral is subtracted. The coupon branch of onActivityResult repeats this
                // calculation, so the two must change together to keep the shown totals
                // consistent.
                if (isChecked){
                    // 打开减免
                    youhui_manjian.setText("已经优惠"+(discount+Float.parseFloat(shipping_fist_discount)+integral)+"元");
                    // 减去优惠券
                    DecimalFormat fnum  =   new   DecimalFormat("##0.00");
                    // Example: zonge_menoy "100", discount 10, integral 5 and goods reduction "0"
                    // give 85. With shipping "99", 85 is not above it, so the else branch adds
                    // shipping_fee_real, say "8", and both labels show ￥93.00. With shipping "0",
                    // ￥85.00 is shown with no shipping added.
                    float txt = Float.parseFloat(zonge_menoy)-discount-integral-Float.parseFloat(shipping_fist_discount);
                    // 做效验，为负无意义
                    if (txt<0){
                        txt=0;
                    }
                    // 未超过包邮金额时加上运费
                    if (txt>Integer.parseInt(shipping)){
                        String tt= fnum.format(txt);
                        heji.setText("￥"+tt);
                        zonge.setText("￥"+tt);
                    }else {
                        String tt= fnum.format(txt+Float.parseFloat(shipping_fee_real));
                        yunfei.setText("￥"+shipping_fee_real);
                        UtilTools.log(tt+"             "+shipping_fee_real+"           "+Float.parseFloat(shipping_fee_real));
                        heji.setText("￥"+tt);
                        zonge.setText("￥"+tt);
                    }

                }else {
                    // 关闭优惠
                    youhui_manjian.setText("已经优惠"+(discount+Float.parseFloat(shipping_fist_discount))+"元");
                    DecimalFormat fnum  =   new   DecimalFormat("##0.00");
                    // Float.parseFloat needs zonge_menoy and shipping_fist_discount from the
                    // checkout reply. The switch only becomes clickable after the address reply,
                    // and that request is sent from inside the checkout reply.
                    float txt = Float.parseFloat(zonge_menoy)-discount-Float.parseFloat(shipping_fist_discount);
                    if (txt<0){
                        txt=0;
                    }
                    if (txt>Integer.parseInt(shipping)){
                        String tt= fnum.format(txt);
                        heji.setText("￥"+tt);
                        zonge.setText("￥"+tt);
                    }else {
                        String tt= fnum.format(txt+Float.parseFloat(shipping_fee_real));
                        yunfei.setText("￥"+shipping_fee_real);
                        UtilTools.log(tt+"             "+shipping_fee_real+"           "+Float.parseFloat(shipping_fee_real));
                        heji.setText("￥"+tt);
                        zonge.setText("￥"+tt);
                    }
                }
            }
        });
    }

    // 总金额
    private String zonge_menoy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cart selection and saved user must be read, and the Volley queue created, before
        // makeHttpconmfirmed runs, because that call sends both and queues on requestQueue.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmed_activity);
        init();
        // Casting the application context assumes the app's Application class is Myapplication.
        myapplication = (Myapplication) getApplicationContext();
        list_http = myapplication.getShippinglist();
        list = new ArrayList<>();
        user = SaveUser.readuser(this);
        requestQueue = Volley.newRequestQueue(this);
        // Records a GenerateOrder analytics event each time the screen is created.
        MobclickAgent.onEvent(this, "GenerateOrder");
        makeHttpconmfirmed();
    }
    /**
     * Posts the user credentials, device id and one goods_arr[] entry per cart item. On success it
     * fills the whole price area, picks which address and goods layouts show, builds list and
     * jsonArray, and chains the address detail request. Failures are quiet: the error listener
     * does nothing and parse errors are only logged.
     */
    private void makeHttpconmfirmed() {
        String url = "https://api.shop.example/flow/flowcheckout_v15/cart_count";
        Map<String, String> map = new IdentityHashMap<>();
        map.put("user_id", user.getUser_id());
        map.put("token",user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("uuid", Installation.id(this));
        map.put("from", "Android");

        UtilTools.log(list_http.size() + "");
        // IdentityHashMap 允许多个同名的 goods_arr[] 键
        for (int i =0; i < list_http.size();i++) {
            // A fresh String object per item is required. IdentityHashMap compares keys by
            // reference and the literal on its own is interned, so repeated puts of the literal
            // would overwrite a single entry instead of adding one per item.
            map.put(new String("goods_arr[]"),list_http.get(i).getGoods_id());
        }
        requestconfirmed = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    UtilTools.log(response.toString());
                    // A missing key or unparsable number throws into the catch below, which stops
                    // the remaining setup at that point and leaves the later fields and views as
                    // they were.
                    JSONObject datajson = response.getJSONObject("data");
                    JSONObject addressjson = datajson.getJSONObject("address");
                    JSONObject goods_count=datajson.getJSONObject("goods_count");
                    // 实际运费
                    shipping_fee_real=goods_count.getString("shipping_fee_real");
                    // 商品优惠减免
                    shipping_fist_discount = goods_count.getString("goods_reduce");
                    // 积分金额
                    UtilTools.log(goods_count.getString("integral_discount"));
                    // integral is the money value of the user's points; it is subtracted from the
                    // total only while the switch is on.
                    integral = Float.parseFloat(goods_count.getString("integral_discount"));
                    allmemoy.setText("￥"+goods_count.getString("total_price"));
                    allzonge.setText("￥"+goods_count.getString("total_price"));
                    yunfei.setText("￥"+goods_count.getString("shipping_fee"));
                    // heji and zonge first show the server's goods_total_price. The local
                    // recomputation from total_price replaces them only when the switch or a
                    // coupon changes.
                    heji.setText("￥"+goods_count.getString("goods_total_price"));
                    num.setText("共"+goods_count.getString("quantity")+"件");
                    zonge.setText("￥"+goods_count.getString("goods_total_price"));
                    youhui.setText("￥"+shipping_fist_discount);
                    integral_money.setText("可用"+goods_count.getString("integral")+"积分抵￥"+goods_count.getString("integral_discount"));

                    shipping = goods_count.getString("shipping");

                    shuliang = goods_count.getInt("hg_integral");
                    // The comparison is on the string, so only exactly "0" hides the saving line;
                    // any other text, such as "0.00", shows it.
                    if (shipping_fist_discount.equals("0")){
                        youhui_manjian.setVisibility(View.GONE);
                    }else {
                        youhui_manjian.setVisibility(View.VISIBLE);
                        youhui_manjian.setText("已优惠"+ shipping_fist_discount+"元");
                    }
                    // 判断是不是换购
                    if (!goods_count.getString("hg_integral").equals("0")){
                        is_huangou="1";
                        delivery4.setVisibility(View.GONE);
                    }else {
                        is_huangou="0";
                        delivery4.setVisibility(View.VISIBLE);
                    }

                    zonge_menoy = goods_count.getString("total_price");
                    order_amount=goods_count.getString("goods_total_price");
                    shipping_fee=goods_count.getString("shipping_fee");
                    addressid=addressjson.getString("address_id");
                    // An is_receive of "0" hides the arrow and leaves is_receive at its default
                    // "1", so tapping delivery1 does nothing.
                    if (datajson.getString("is_receive").equals("0")){
                        more.setVisibility(View.INVISIBLE);
                    }else {
                        more.setVisibility(View.VISIBLE);
                        is_receive = "2";
                    }
                    // 优惠券0张
                    if (datajson.getString("available_bonus_count").equals("0")){
                        more3.setVisibility(View.GONE);
                        youhuiquan.setText("无可用优惠券");
                    }else {
                        more3.setVisibility(View.VISIBLE);
                        youhuiquan.setText(datajson.getString("available_bonus_count")+"张优惠券");
                    }

                    // An empty address string shows the add-address row (request 7). Otherwise the
                    // chosen-address row shows and its details are fetched, and that fetch is what
                    // enables the disabled controls.
                    if (addressjson.getString("address").equals("")){
                        address2.setVisibility(View.GONE);
                        address.setVisibility(View.VISIBLE);
                    }else {
                        address2.setVisibility(View.VISIBLE);
                        address.setVisibility(View.GONE);
                        if (!addressjson.getString("address_id").equals("")){
                            // 收货地址不为空才请求地址详情
                            makeHttpFlow(addressjson.getString("address_id"));
                        }
                    }
                    // list is appended to and never cleared; it matches the server's goods list
                    // because this request is sent once, from onCreate.
                    JSONArray listjson = datajson.getJSONArray("goods_list");
                    for (int i =0;i<listjson.length();i++){
                        JSONObject itemjson= listjson.getJSONObject(i);
                        Shopping shopping = new Shopping();
                        shopping.setGoods_id(itemjson.getString("goods_id"));
                        shopping.setGoods_number(itemjson.getString("goods_number"));
                        shopping.setGoods_price(itemjson.getString("goods_price"));
                        shopping.setGoods_name(itemjson.getString("goods_name"));
                        shopping.setOriginal_img(itemjson.getString("original_img"));
                        shopping.setIs_gift(itemjson.getString("is_gift"));
                        shopping.setRec_id(itemjson.getString("rec_id"));
                        shopping.setHgintegral(itemjson.getString("hgintegral"));
                        list.add(shopping);
                    }
                    myapplication.setOrderLists(list);
                    // 拼接提交订单用的商品参数
                    jsonArray = new JSONArray();
                    for (int i=0;i<list.size();i++){
                        JSONObject jsonObject= new JSONObject();
                        jsonObject.put("quantity",list.get(i).getGoods_number());
                        jsonObject.put("goods_id",list.get(i).getGoods_id());
                        jsonObject.put("goods_price",list.get(i).getGoods_price());
                        jsonObject.put("goods_name",list.get(i).getGoods_name());
                        jsonObject.put("rec_id",list.get(i).getRec_id());
                        jsonObject.put("is_gift",list.get(i).getIs_gift());
                        // hgintegral is parsed to an int here, so a non-numeric value throws,
                        // leaving jsonArray partly built and the goods previews below unset.
                        jsonObject.put("hgintegral",Integer.parseInt(list.get(i).getHgintegral()));
                        jsonArray.put(jsonObject);
                    }
                    UtilTools.log("解析list          "+jsonArray.toString());
                    // One item shows the detailed single row, and two or three show the thumbnail
                    // row with the unused slots hidden. Four or more match no case and are handled
                    // by the check below, which fills the first four thumbnails. An empty list
                    // matches neither and leaves both rows as laid out.
                    switch (list.size()){
                        case 1:
                            goods2.setVisibility(View.GONE);
                            goods.setVisibility(View.VISIBLE);
                            Picasso.with(ConfirmedOrderActivity.this).load(list.get(0).getOriginal_img()).into(image);
                            name.setText(list.get(0).getGoods_name());
                            price.setText("￥"+list.get(0).getGoods_price());
                            goods_num.setText("  ×  "+list.get(0).getGoods_number());
                            break;

                        case 2:
                            goods2.setVisibility(View.VISIBLE);
                            goods.setVisibility(View.GONE);
                            Picasso.with(ConfirmedOrderActivity.this).load(list.get(0).getOriginal_img()).into(image1);
                            Picasso.with(ConfirmedOrderActivity.this).load(list.get(1).getOriginal_img()).into(image2);
                            image3.setVisibility(View.GONE);
                            image4.setVisibility(View.GONE);
                            break;
                        case 3:
                            goods2.setVisibility(View.VISIBLE);
                            goods.setVisibility(View.GONE);
                            Picasso.with(ConfirmedOrderActivity.this).load(list.get(0).getOriginal_img()).into(image1);
                            Picasso.with(ConfirmedOrderActivity.this).load(list.get(1).getOriginal_img()).into(image2);
                            Picasso.with(ConfirmedOrderActivity.this).load(list.get(2).getOriginal_img()).into(image3);
                            image4.setVisibility(View.GONE);
                            break;

                    }

                    if (list.size()>=4){
                        goods2.setVisibility(View.VISIBLE);
                        goods.setVisibility(View.GONE);
                        Picasso.with(ConfirmedOrderActivity.this).load(list.get(0).getOriginal_img()).into(image1);
                        Picasso.with(ConfirmedOrderActivity.this).load(list.get(1).getOriginal_img()).into(image2);
                        Picasso.with(ConfirmedOrderActivity.this).load(list.get(2).getOriginal_img()).into(image3);
                        Picasso.with(ConfirmedOrderActivity.this).load(list.get(3).getOriginal_img()).into(image4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilTools.log(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        },map);
        requestQueue.add(requestconfirmed);

    }
    /**
     * Fetches one address's details and shows the first entry of the data array; only a parsed
     * reply enables the controls disabled in init. A network error shows a toast, and a parse
     * failure is only printed; either way the controls stay disabled.
     */
    private void makeHttpFlow(String address) {
        String url = "https://api.shop.example/order/address/get_address";
        Map<String, String> map = new HashMap<>();

        map.put("user_id", user.getUser_id());
        map.put("token",user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("uuid", Installation.id(this));
        map.put("from", "Android");
        map.put("address_id", address);

        requestconaddress = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    JSONArray datajson = response.getJSONArray("data");
                    name2.setText(datajson.getJSONObject(0).getString("consignee"));
                    phone.setText(datajson.getJSONObject(0).getString("mobile"));
                    // The displayed address is province, city, district and street joined with no
                    // separator.
                    address_context.setText(datajson.getJSONObject(0).getString("province") + datajson.getJSONObject(0).getString("city")+datajson.getJSONObject(0).getString("district")+datajson.getJSONObject(0).getString("address"));

                    tijiao.setClickable(true);
                    address2.setClickable(true);
                    delivery3.setClickable(true);
                    goods2.setClickable(true);
                    goods.setClickable(true);
                    sb_ios1.setClickable(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(ConfirmedOrderActivity.this,"网络状态不好");
            }
        },map);
        requestQueue.add(requestconaddress);
    }
    /**
     * Sends the order using the fields gathered so far. The request is built first and queued only
     * when addressid is not empty; otherwise a toast is shown and nothing is sent.
     */
    private void makeHttpOrder() {

        String url = "https://api.shop.example/flow/flowcheckout_v15/create_order";
        Map<String, String> map = new HashMap<>();

        map.put("user_id", user.getUser_id());
        map.put("token",user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("uuid", Installation.id(this));
        map.put("from", "Android");
        map.put("addressid", addressid);
        // 商品字符串拼接
        map.put("goods_arr", jsonArray.toString());
        // 发票
        map.put("inv_content", inv_content);
        map.put("inv_payee", inv_payee);
        // 优惠券
        map.put("bonus_id", bonus_id);

        // 默认是在线支付
        if (peisong.equals("2")){
            map.put("pay_id", "cod");
        }else {
            map.put("pay_id", "online");
        }

        map.put("shipping_fee", shipping_fee);
        map.put("order_amount",order_amount);
        map.put("integral",shuliang+"");
        // 积分抵扣开关
        map.put("use_integral", sb_ios1.isChecked() ? "1" : "0");

        requestconOrder = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    // A reply without a data object or order_id falls to the catch. The catch
                    // shows the network text when the reply's error field is "0", and otherwise
                    // the server's message, which is empty when absent because optString returns
                    // "".
                    JSONObject datajson = response.getJSONObject("data");
                    // For cash on delivery, the order id goes both in the bundle and on the
                    // application object, and the confirmation screen opens under request 4.
                    // Otherwise only the application object carries the id, to the payment screen
                    // under request 5.
                    if (peisong.equals("2")) {
                        Intent intent = new Intent(ConfirmedOrderActivity.this, OrderHuoConfirmedActivity.class);
                        Bundle bundle= new Bundle();
                        bundle.putString("orderhuo",datajson.getString("order_id"));
                        bundle.putString("orderhuo_pay","nopay");
                        UtilTools.log("           bundle");
                        intent.putExtras(bundle);
                        myapplication.setOrderhuo(datajson.getString("order_id"));
                        startActivityForResult(intent,4);
                    }else {
                        Intent intent = new Intent(ConfirmedOrderActivity.this, PayActivity.class);
                        myapplication.setOrderId(datajson.getString("order_id"));
                        startActivityForResult(intent,5);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    UtilTools.toast(ConfirmedOrderActivity.this, response.optString("error").equals("0") ? "网络状态不好" : response.optString("message"));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(ConfirmedOrderActivity.this,"网络状态不好");
            }
        },map);
        if (addressid.equals("")){
            UtilTools.toast(this,"地址不能为空");
        }else {
            requestQueue.add(requestconOrder);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:

                finish();
                break;
            case R.id.address:
                startActivityForResult(new Intent(this, AddAddressActivity.class),7);
                break;
            case R.id.address2:

                Intent intent1= new Intent(this, AddressActivity.class);
                Bundle bundle1= new Bundle();
                bundle1.putString("from","ConfirmedOrderActivity");
                intent1.putExtras(bundle1);
                startActivityForResult(intent1,3);
                break;
            // 跳转到商品列表
            case R.id.goods2:
                startActivity(new Intent(this,OrderListActivity.class));
                break;
            // Opens the detail of the first listed item, so it needs list to hold at least one
            // item; this row is only clickable after the address reply.
            case R.id.goods:
                Intent intent= new Intent(this, GoodsActivity.class);
                Bundle bundle= new Bundle();
                bundle.putString("goodsId",list.get(0).getGoods_id());
                UtilTools.log(list.get(0).getGoods_id()+"           bundle");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.delivery1:
                // Only an is_receive of "2" opens the payment method picker; otherwise the tap is
                // ignored.
                if (is_receive.equals("2")){
                    startActivityForResult(new Intent(this, DistributionActivity.class),2);
                }
                break;
            case R.id.delivery2:
                startActivityForResult(new Intent(this, InvoiceActivity.class),1);
                break;
            case R.id.delivery3:
                startActivityForResult(new Intent(this, DiscountUseActvity.class),6);
                break;
            // SubmitOrder is logged on each tap, even when makeHttpOrder declines to queue the
            // order because no address is set.
            case R.id.tijiao:
                makeHttpOrder();
                MobclickAgent.onEvent(this,"SubmitOrder");
                break;

        }
    }

    // 请求成功之后的数据传递
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match the child screens started in onClick: 1 invoice, 2 payment method, 3
        // address list, 4 cash-on-delivery confirmation, 5 payment, 6 coupon, 7 new address.
        // Activity.RESULT_OK is -1, so the result codes 1 and 2 tested below are separate codes
        // from those screens, not RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==1&&resultCode== Activity.RESULT_OK){
            UtilTools.log(data.getExtras().getString("fapiao_head"));
            UtilTools.log(data.getExtras().getString("fapiao"));
            // data.getExtras() is dereferenced directly, so a RESULT_OK return must carry these
            // extras.
            inv_content = data.getExtras().getString("fapiao");
            inv_payee = data.getExtras().getString("fapiao_head");
            fapiao.setText("需要发票");
        }
        if (requestCode==2&&resultCode== Activity.RESULT_OK){
           peisong = data.getExtras().getString("peisong");
           // Only "1" is labelled online payment; every other value is labelled cash on delivery.
           if (peisong.equals("1")){
                expressage.setText("在线支付");
           }else {
               expressage.setText("货到付款");
           }
        }
        if (requestCode==3&&resultCode== Activity.RESULT_OK){
            name2.setText(data.getExtras().getString("name"));
            phone.setText(data.getExtras().getString("phone"));
            address_context.setText(data.getExtras().getString("address"));
            // A picked address replaces addressid without refetching details, because the list
            // screen returns the display fields itself.
            addressid= data.getExtras().getString("address_id");
        }
        if (requestCode==7&&resultCode== Activity.RESULT_OK){
            address2.setVisibility(View.VISIBLE);
            address.setVisibility(View.GONE);
            name2.setText(data.getExtras().getString("name"));
            phone.setText(data.getExtras().getString("phone"));
            address_context.setText(data.getExtras().getString("address"));
            addressid= data.getExtras().getString("address_id");
            // 新地址也要取一次详情，成功后提交等按钮才可点
            makeHttpFlow(addressid);

        }
        // Results 1 and 2 from the confirmation or payment screen are passed unchanged to this
        // screen's caller, and the screen closes.
        if (requestCode==4){
            if (resultCode==1){
                Intent intent= new Intent();
                setResult(1,intent);
                finish();
            }
            if (resultCode==2){
                Intent intent= new Intent();
                setResult(2,intent);
                finish();
            }
        }
        if (requestCode==5){
            if (resultCode==1){
                Intent intent= new Intent();
                setResult(1,intent);
                finish();
            }
            if (resultCode==2){
                Intent intent= new Intent();
                setResult(2,intent);
                finish();
            }
        }
        if (requestCode==5&&resultCode==1){
            Intent intent= new Intent();
            setResult(1,intent);
            finish();
        }
        // The coupon screen reports a choice with result code 1 rather than RESULT_OK.
        if (requestCode==6&&resultCode==1){
            bonus_id= data.getExtras().getString("bonus_id");
            UtilTools.log("收到bonus_id                 "+bonus_id);
            youhuiquan.setText("￥"+data.getExtras().getString("type_money"));
            youhuiquan_text.setText("（满"+data.getExtras().getString("min_goods_amount")+"元可用)");
            youhuiquan_text.setVisibility(View.VISIBLE);
            youhui.setText("￥"+data.getExtras().getString("type_money"));
            // 总金额减去优惠券
            UtilTools.log(Float.parseFloat(zonge_menoy)+"           "+ Float.parseFloat(data.getExtras().getString("type_money")));
            DecimalFormat fnum  =   new   DecimalFormat("##0.00");
            float txt;
            // discount is kept in a field so that toggling the points switch later still subtracts
            // the coupon.
            discount = Float.parseFloat(data.getExtras().getString("type_money"));
            // Same total as the points switch listener; the switch state decides whether integral
            // is also subtracted.
            if (sb_ios1.isChecked()){
                txt = Float.parseFloat(zonge_menoy)-discount-integral-Float.parseFloat(shipping_fist_discount);
                youhui_manjian.setText("已经优惠"+(Float.parseFloat(data.getExtras().getString("type_money"))+Float.parseFloat(shipping_fist_discount)+integral)+"元");
            }else {
                txt = Float.parseFloat(zonge_menoy)-discount-Float.parseFloat(shipping_fist_discount);
                youhui_manjian.setText("已经优惠"+(Float.parseFloat(data.getExtras().getString("type_money"))+Float.parseFloat(shipping_fist_discount))+"元");
            }

            if (txt<0){
                txt =0;
            }
            // Example: total 100, coupon 20, goods reduction 5 and switch off give 75. With
            // shipping "50" the labels show ￥75.00; with shipping "88", shipping_fee_real is added
            // to 75.
            if (txt>Integer.parseInt(shipping)){
                String tt= fnum.format(txt);
                heji.setText("￥"+tt);
                zonge.setText("￥"+tt);
            }else {
                String tt= fnum.format(txt+Float.parseFloat(shipping_fee_real));
                yunfei.setText("￥"+shipping_fee_real);
                UtilTools.log(tt+"             "+shipping_fee_real+"           "+Float.parseFloat(shipping_fee_real));
                heji.setText("￥"+tt);
                zonge.setText("￥"+tt);
            }
        }
        // Result 1 from the add-address screen closes this screen with result 1 as well,
        // separately from the RESULT_OK branch above.
        if (requestCode==7&&resultCode==1){
            Intent intent= new Intent();
            setResult(1,intent);
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause to report this screen's session to the analytics SDK.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }
}
