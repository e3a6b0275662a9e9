/*
 * Shows shipment tracking for one order whose id arrives in the intent extras. onCreate binds an
 * empty list to WuliuAdapter, then makeHttpwuliu posts the order id with the user's credentials to
 * the trace endpoint. The response's data array becomes one Wuliu per entry, each with its goods
 * details, tracking steps and image list. Each Wuliu is appended to that shared list before the
 * adapter is told to redraw. If parsing throws, the whole array is parsed again on the assumption
 * that steps is a single object instead of an array.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorratro.adapter.WuliuAdapter;
import com.dorratro.model.index.User;
import com.dorratro.model.index.WuLiuStep;
import com.dorratro.model.index.Wuliu;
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

public class WuLiuActivity extends Activity {
    /**
     * The same list instance is given to the adapter, so entries appended in the response handler
     * appear after notifyDataSetChanged; the list is never replaced.
     */
    private List<Wuliu> wuliulist;
    private RequestQueue requestQueue;
    private User user;
    private Request<JSONObject> requestwuliu;
    private WuliuAdapter wuliuAdapter;
    private ListView listView;
    private String order_id;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wuliu_activity);
        // init must come first because listView is used when the adapter is attached below.
        init();
        requestQueue = Volley.newRequestQueue(WuLiuActivity.this);
        user = SaveUser.readuser(WuLiuActivity.this);
        Bundle bundle = this.getIntent().getExtras();
        // The starting intent must carry an order_id extra; it is passed straight to the request.
        order_id = bundle.getString("order_id");
        wuliulist = new ArrayList<>();
        wuliuAdapter = new WuliuAdapter(WuLiuActivity.this, wuliulist);
        listView.setAdapter(wuliuAdapter);
        makeHttpwuliu(order_id);
    }

    private void init() {
        listView = (ListView) findViewById(R.id.listview);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void makeHttpwuliu(String order_id) {
        String url = "https://api.shop.example/order/order/trace";
        Map<String, String> map = new HashMap<>();
        map.put("from", "Android");
        map.put("order_id", order_id);
        // The credentials come from the user that onCreate reads through SaveUser before this
        // call.
        map.put("timestamp", user.getTimestamp());
        map.put("token", user.getToken());
        map.put("user_id", user.getUser_id());
        requestwuliu = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    // This first pass expects steps to be a JSON array; any exception anywhere in
                    // it falls through to the second pass below.
                    JSONArray datajson = response.getJSONArray("data");
                    for (int i = 0; i < datajson.length(); i++) {
                        // Every getJSONObject(i) call reads the same element; the fields read here
                        // are required, and a missing one throws into the catch.
                        Wuliu wuliu = new Wuliu();
                        wuliu.setOrder_id(datajson.getJSONObject(i).getString("order_id"));
                        wuliu.setOrder_sn(datajson.getJSONObject(i).getString("order_sn"));
                        wuliu.setShipping_name(datajson.getJSONObject(i).getString("shipping_name"));
                        wuliu.setInvoice_no(datajson.getJSONObject(i).getString("invoice_no"));
                        wuliu.setGoods_number(datajson.getJSONObject(i).getString("goods_number"));
                        // goods_info may arrive as an empty string; only when its text is
                        // non-empty is it parsed as an object for name and price, otherwise those
                        // fields are left unset.
                        if (!datajson.getJSONObject(i).getString("goods_info").equals("")) {
                            JSONObject goods_info = datajson.getJSONObject(i).getJSONObject("goods_info");
                            wuliu.setGoods_name(goods_info.getString("goods_name"));
                            wuliu.setGoods_price(goods_info.getString("goods_price"));
                        }
                        // Each step object becomes one WuLiuStep, kept in server order.
                        JSONArray steps = datajson.getJSONObject(i).getJSONArray("steps");
                        List<WuLiuStep> wuLiuStepList = new ArrayList<>();
                        for (int j = 0; j < steps.length(); j++) {
                            WuLiuStep step = new WuLiuStep();
                            step.setStep_desc(steps.getJSONObject(j).getString("step_desc"));
                            step.setStep_time(steps.getJSONObject(j).getString("step_time"));
                            wuLiuStepList.add(step);
                        }
                        wuliu.setList(wuLiuStepList);
                        // images is an array of strings, copied as is.
                        JSONArray images = datajson.getJSONObject(i).getJSONArray("images");
                        List<String> list = new ArrayList<>();
                        for (int j = 0; j < images.length(); j++) {
                            list.add(images.getString(j));
                        }
                        wuliu.setImages(list);
                        // An entry is appended only after all its fields have parsed, so an entry
                        // that fails is not added in this pass.
                        wuliulist.add(wuliu);
                    }
                    UtilTools.log("WUliu                        " + wuliulist.size());
                    // Called once after the loop, so the list redraws once per response.
                    wuliuAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilTools.log("出错了");
                    try {
                        // The second pass repeats the first, except that steps is read as one
                        // object and becomes a one-element step list.
                        JSONArray datajson = response.getJSONArray("data");
                        for (int i = 0; i < datajson.length(); i++) {
                            Wuliu wuliu = new Wuliu();
                            wuliu.setOrder_id(datajson.getJSONObject(i).getString("order_id"));
                            wuliu.setOrder_sn(datajson.getJSONObject(i).getString("order_sn"));
                            wuliu.setShipping_name(datajson.getJSONObject(i).getString("shipping_name"));
                            wuliu.setInvoice_no(datajson.getJSONObject(i).getString("invoice_no"));
                            wuliu.setGoods_number(datajson.getJSONObject(i).getString("goods_number"));
                            if (!datajson.getJSONObject(i).getString("goods_info").equals("")) {
                                JSONObject goods_info = datajson.getJSONObject(i).getJSONObject("goods_info");
                                wuliu.setGoods_name(goods_info.getString("goods_name"));
                                wuliu.setGoods_price(goods_info.getString("goods_price"));
                            }
                            JSONObject steps = datajson.getJSONObject(i).getJSONObject("steps");
                            List<WuLiuStep> wuLiuStepList = new ArrayList<>();
                            WuLiuStep wuLiuStep = new WuLiuStep();
                            wuLiuStep.setStep_time(steps.getString("step_time"));
                            wuLiuStep.setStep_desc(steps.getString("step_desc"));
                            wuLiuStepList.add(wuLiuStep);
                            wuliu.setList(wuLiuStepList);
                            JSONArray images = datajson.getJSONObject(i).getJSONArray("images");
                            List<String> list = new ArrayList<>();
                            for (int j = 0; j < images.length(); j++) {
                                list.add(images.getString(j));
                            }
                            wuliu.setImages(list);
                            wuliulist.add(wuliu);
                        }
                        UtilTools.log("WUliu                        " + wuliulist.size());
                        wuliuAdapter.notifyDataSetChanged();
                    } catch (Exception e1) {
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure only a toast is shown and the list stays as it was.
                UtilTools.toast(WuLiuActivity.this, "网络状态不好");
            }
        }, map);
        requestQueue.add(requestwuliu);
    }
    /**
     * Paired with onPause so the analytics agent sees this screen open and close.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
