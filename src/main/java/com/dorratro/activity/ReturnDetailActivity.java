/*
 * Shows an existing return record, found by the "rid" intent extra, and lets the user resubmit it.
 * onCreate builds the reason list, wires the views and then calls makeHttpReturnInfo. That call
 * loads the first goods item, account, reason and type into both the views and the fields. The
 * click handlers then change type, reason and quantity n2, and queren posts these fields through
 * makeHttpCreateReturn. The fields account, reason, type, goodid, n and n2 carry the state from
 * the fetch reply through the clicks to the submit.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.dorratro.model.index.User;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReturnDetailActivity extends Activity implements View.OnClickListener {
    private TextView goods_name, goods_price, goods_num, tuihuo, huanhuo, name,
            num, why, queren;
    private ImageView back, ruduce, add;
    /**
     * n is the upper limit and n2 the chosen quantity. Both start at 1 until the fetch reply sets
     * them to goods_number, and the ruduce/add clicks keep n2 between 1 and n.
     */
    private int n = 1, n2 = 1;
    private RelativeLayout why_lin, rel1, rel3;
    private View rel2;
    private ImageView image;
    private ArrayList<String> list;
    private OptionsPickerView pvOptions;
    /**
     * reason and type are set first by the fetch and then overwritten by the picker and the type
     * buttons. account and goodid come only from the fetch, and rid only from the intent.
     */
    private String reason, account, type, rid, goodid;
    private User user;
    private SVProgressHUD mSVProgressHUD;
    private RequestQueue requestQueue;
    private Request<JSONObject> requestReturnInfo, requestquren;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.return_detail_activity);
        // getExtras returns null when the intent carries no extras, so this screen needs a "rid"
        // extra to start.
        rid = getIntent().getExtras().getString("rid");
        // Must run before init, because init passes list to pvOptions.setPicker.
        date();
        init();
        // Runs last because its reply writes to the views bound in init and the request reads the
        // user loaded there.
        makeHttpReturnInfo(rid);
    }

    /**
     * Holds the seven reason strings. The picker's first index maps directly into this list, and
     * the chosen entry is sent as-is as "reason".
     */
    private void date() {
        list = new ArrayList<String>();
        list.add("收到商品破损");
        list.add("商品错发");
        list.add("发货延迟");
        list.add("物流损伤");
        list.add("买错了");
        list.add("缺少配件");
        list.add("其他原因");
    }

    private void init() {
        goods_name = (TextView) findViewById(R.id.goods_name);
        goods_price = (TextView) findViewById(R.id.goods_price);
        goods_num = (TextView) findViewById(R.id.goods_num);
        tuihuo = (TextView) findViewById(R.id.tuihuo);
        huanhuo = (TextView) findViewById(R.id.huanhuo);
        name = (TextView) findViewById(R.id.name);
        num = (TextView) findViewById(R.id.num);
        why = (TextView) findViewById(R.id.why);
        queren = (TextView) findViewById(R.id.queren);

        back = (ImageView) findViewById(R.id.back);
        ruduce = (ImageView) findViewById(R.id.ruduce);
        add = (ImageView) findViewById(R.id.add);
        why_lin = (RelativeLayout) findViewById(R.id.why_lin);
        image = (ImageView) findViewById(R.id.image);
        rel1 = (RelativeLayout) findViewById(R.id.rel1);
        rel3 = (RelativeLayout) findViewById(R.id.rel3);
        rel2 = findViewById(R.id.rel2);
        // A single-column, non-cyclic picker built over list, with entry 0 preselected when it
        // opens.
        pvOptions = new OptionsPickerView<String>(this);
        pvOptions.setPicker(list);
        pvOptions.setTitle("退换货原因");
        pvOptions.setCyclic(false);
        pvOptions.setSelectOptions(0);
        pvOptions
                .setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2,
                            int options3) {
                        // Only options1 is used, since the picker has one column. The label and
                        // the submitted reason are updated together.
                        why.setText(list.get(options1));
                        reason = list.get(options1);
                    }
                });
        back.setOnClickListener(this);
        ruduce.setOnClickListener(this);
        add.setOnClickListener(this);
        tuihuo.setOnClickListener(this);
        huanhuo.setOnClickListener(this);
        why_lin.setOnClickListener(this);
        queren.setOnClickListener(this);
        // The stored user's timestamp, token and user_id authenticate both requests.
        user = SaveUser.readuser(this);
        requestQueue = Volley.newRequestQueue(this);
        mSVProgressHUD = new SVProgressHUD(this);
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.ruduce:
            // Stops at 1: with n2 at 1 the click leaves it at 1 and just redraws "1".
            if (n2 > 1) {
                n2--;
            }
            num.setText(n2 + "");
            break;
        case R.id.add:
            // Counts up only while below n. With n = 3, clicks take n2 from 1 to 2 to 3 and then
            // leave it at 3.
            if (n > n2) {
                n2++;
            }
            num.setText(n2 + "");
            break;
        case R.id.huanhuo:
            // Selecting huanhuo sets type "1" and hides rel1, rel2 and rel3. tuihuo sets "0" and
            // shows them. The highlight drawables and colors swap the same way in the fetch reply.
            type = "1";
            rel1.setVisibility(View.GONE);
            rel2.setVisibility(View.GONE);
            rel3.setVisibility(View.GONE);
            huanhuo.setBackgroundResource(R.drawable.pay_bg);
            huanhuo.setTextColor(huanhuo.getResources().getColor(R.color.red));
            tuihuo.setBackgroundResource(R.drawable.corners_bg);
            tuihuo.setTextColor(tuihuo.getResources().getColor(R.color.grey2));
            break;
        case R.id.tuihuo:
            type = "0";
            rel1.setVisibility(View.VISIBLE);
            rel2.setVisibility(View.VISIBLE);
            rel3.setVisibility(View.VISIBLE);
            tuihuo.setBackgroundResource(R.drawable.pay_bg);
            tuihuo.setTextColor(tuihuo.getResources().getColor(R.color.red));
            huanhuo.setBackgroundResource(R.drawable.corners_bg);
            huanhuo.setTextColor(huanhuo.getResources().getColor(R.color.grey2));
            break;
        case R.id.why_lin:
            pvOptions.show();
            break;
        case R.id.queren:
            // Submits the current field values as they are, with no further check, whether they
            // came from the fetch or from later clicks.
            makeHttpCreateReturn();
            break;
        }
    }

    private void makeHttpReturnInfo(String rid) {
        mSVProgressHUD.show();
        String url = "https://api.shop.example/order/order/getReturnInfo";
        Map<String, String> params = new HashMap<String, String>();
        params.put("from", "Android");
        params.put("rid", rid);
        params.put("timestamp", user.getTimestamp());
        params.put("token", user.getToken());
        params.put("user_id", user.getUser_id());
        requestReturnInfo = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UtilTools.log(response.toString());
                        try {
                            if (response.getString("error").equals("0")) {
                                JSONObject data = response
                                        .getJSONObject("data");
                                JSONArray goods = data.getJSONArray("goods");
                                // Only the first goods entry is read. An empty array throws here,
                                // and the catch then dismisses the HUD with the views unchanged.
                                JSONObject good = goods.getJSONObject(0);
                                goods_name.setText(good
                                        .getString("goods_name"));
                                goods_price.setText(good
                                        .getString("goods_price"));
                                goods_num.setText(" × "
                                        + good.getString("goods_number"));
                                name.setText(data.getString("account"));
                                why.setText(data.getString("reason"));
                                Picasso.with(ReturnDetailActivity.this)
                                        .load(good.getString("original_img"))
                                        .placeholder(R.mipmap.morentu)
                                        .error(R.mipmap.morentu).into(image);
                                // If goods_number is not a number, parseInt throws into the catch.
                                // The views set above are already updated, but account, reason,
                                // type and goodid stay as they were.
                                n = Integer.parseInt(good
                                        .getString("goods_number"));
                                n2 = Integer.parseInt(good
                                        .getString("goods_number"));
                                account = data.getString("account");
                                reason = data.getString("reason");
                                type = data.getString("type");
                                goodid = good.getString("goods_id");
                                num.setText(good.getString("goods_number"));
                                // Type "0" shows the three rows with tuihuo highlighted. Any other
                                // value hides them and highlights huanhuo, matching the two click
                                // cases.
                                if (data.getString("type").equals("0")) {
                                    rel1.setVisibility(View.VISIBLE);
                                    rel2.setVisibility(View.VISIBLE);
                                    rel3.setVisibility(View.VISIBLE);
                                    tuihuo.setBackgroundResource(R.drawable.pay_bg);
                                    tuihuo.setTextColor(tuihuo.getResources()
                                            .getColor(R.color.red));
                                    huanhuo.setBackgroundResource(R.drawable.corners_bg);
                                    huanhuo.setTextColor(huanhuo.getResources()
                                            .getColor(R.color.grey2));
                                } else {
                                    rel1.setVisibility(View.GONE);
                                    rel2.setVisibility(View.GONE);
                                    rel3.setVisibility(View.GONE);
                                    huanhuo.setBackgroundResource(R.drawable.pay_bg);
                                    huanhuo.setTextColor(huanhuo.getResources()
                                            .getColor(R.color.red));
                                    tuihuo.setBackgroundResource(R.drawable.corners_bg);
                                    tuihuo.setTextColor(tuihuo.getResources()
                                            .getColor(R.color.grey2));
                                }
                            } else {
                                UtilTools.toast(ReturnDetailActivity.this,
                                        response.getString("message"));
                            }
                            mSVProgressHUD.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            mSVProgressHUD.dismiss();
                        }
                        mSVProgressHUD.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UtilTools.toast(ReturnDetailActivity.this, "网络状态不好");
                        mSVProgressHUD.dismiss();
                    }
                }, params);
        requestQueue.add(requestReturnInfo);
    }

    private void makeHttpCreateReturn() {
        mSVProgressHUD.showWithStatus("提交申请中...");
        String url = "https://api.shop.example/order/order/createReturn";
        Map<String, String> params = new HashMap<String, String>();
        params.put("rid", rid);
        params.put("from", "Android");
        params.put("timestamp", user.getTimestamp());
        params.put("token", user.getToken());
        params.put("user_id", user.getUser_id());
        params.put("account", account);
        params.put("reason", reason);
        params.put("type", type);
        // Builds a one-element JSON array by string joining, with goods_id quoted and goods_number
        // bare. For example, goodid "57" and n2 = 2 give [{"goods_id" : "57", "goods_number" : 2}]
        // with line breaks.
        params.put("goods", "[\n" + "  {\n" + "    \"goods_id\" : \"" + goodid
                + "\",\n" + "    \"goods_number\" : " + n2 + " }\n" + "]");
        requestquren = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UtilTools.log(response.toString());
                        try {
                            // A success reply shows nothing and leaves the screen open. Only a
                            // non-"0" error shows the server's message.
                            if (!response.getString("error").equals("0")) {
                                UtilTools.toast(ReturnDetailActivity.this,
                                        response.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached when the reply lacks "error" or "message", and shown as the
                            // same network toast the error listener uses.
                            UtilTools.toast(ReturnDetailActivity.this, "网络状态不好");
                        }
                        mSVProgressHUD.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UtilTools.toast(ReturnDetailActivity.this, "网络状态不好");
                        mSVProgressHUD.dismiss();
                    }
                }, params);
        requestQueue.add(requestquren);
    }
}
