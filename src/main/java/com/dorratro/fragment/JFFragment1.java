/*
 * Shows points-exchange goods: a horizontal RecyclerView of categories on top and a ListView of
 * goods for the selected category. Creating the view runs init, which sets both adapters and calls
 * huangou. huangou loads the categories, marks the first as checked and then calls goods for it.
 * Tapping a category calls goods again and moves the single check flag. goods cancels any earlier
 * goods request, empties the list, refills it from the response and passes the response's total to
 * the host IntegralActivity, which must be the hosting activity because onCreateView casts to it.
 */
package com.dorratro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorratro.activity.IntegralActivity;
import com.dorratro.adapter.JFFragment1Adapter;
import com.dorratro.adapter.JFGoodsAdapter;
import com.dorratro.model.index.JFGoods;
import com.dorratro.model.index.JFGoodsList;
import com.dorratro.model.index.User;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JFFragment1 extends Fragment {

    private View view;
    private Context context;
    private RecyclerView recyclerView;
    private ListView listView;
    /**
     * Category entries backing the RecyclerView; a check value of "1" marks the selected one and
     * the adapter reads it to style the item.
     */
    private List<JFGoodsList> jfGoodsListList;
    private JFFragment1Adapter jfFragment1Adapter;
    /**
     * Goods for the current category backing the ListView; goods clears it before each load.
     */
    private List<JFGoods> list;
    private JFGoodsAdapter jfGoodsAdapter;
    private User user;
    private RequestQueue requestQueue;
    private Request<JSONObject> huangou;
    /**
     * Kept so the next call to goods can cancel a request that is still running.
     */
    private Request<JSONObject> goods;
    private IntegralActivity integralActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.jf_fragment1, null);
        context = getContext();
        init();
        // Set after init although init already sent huangou; this works because Volley delivers
        // responses on the main thread, which cannot run the goods callback that reads this field
        // until onCreateView returns.
        integralActivity = (IntegralActivity) getActivity();
        return view;
    }


    private void init() {
        listView = (ListView) view.findViewById(R.id.listview);
        recyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview);
        list = new ArrayList<>();
        jfGoodsListList = new ArrayList<>();
        jfFragment1Adapter = new JFFragment1Adapter(context, jfGoodsListList);
        jfGoodsAdapter = new JFGoodsAdapter(context, list);
        listView.setAdapter(jfGoodsAdapter);
        user = SaveUser.readuser(context);
        requestQueue = Volley.newRequestQueue(context);


        // Loads the tapped category's goods, then resets every check to "0" and sets the tapped
        // one to "1", so exactly one entry is checked; the two log loops print the flags before
        // and after the change.
        jfFragment1Adapter.setOnItemClickLitener(new JFFragment1Adapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                goods(jfGoodsListList.get(position).getConfig_id());
                for (int i = 0; i < jfGoodsListList.size(); i++) {
                    jfGoodsListList.get(i).setCheck("0");
                }
                for (int i = 0; i < jfGoodsListList.size(); i++) {
                    UtilTools.log("积分的颜色               " + jfGoodsListList.get(i).getCheck());
                }
                jfGoodsListList.get(position).setCheck("1");
                for (int i = 0; i < jfGoodsListList.size(); i++) {
                    UtilTools.log("积分的颜色               " + jfGoodsListList.get(i).getCheck());
                }
                jfFragment1Adapter.notifyDataSetChanged();

            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves each touch unconsumed, so the RecyclerView still scrolls
                // and delivers item clicks.
                return false;
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(jfFragment1Adapter);
        huangou();
    }

    private void huangou() {
        String url = "https://api.shop.example/integral/integral/huangou";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user.getUser_id());
        params.put("token", user.getToken());
        params.put("timestamp", user.getTimestamp());
        params.put("from", "Android");
        huangou = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                // A response without data is ignored silently, leaving the category strip empty.
                if (response.has("data")) {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        JSONObject object;
                        JFGoodsList jfGoodsList;
                        for (int i = 0; i < data.length(); i++) {
                            object = data.getJSONObject(i);
                            jfGoodsList = new JFGoodsList();
                            jfGoodsList.setConfig_specname(object.getString("config_specname"));
                            jfGoodsList.setConfig_id(object.getString("config_id"));
                            // The first category is pre-checked to match the goods(...) call for
                            // index 0 below.
                            if (i == 0) {
                                jfGoodsList.setCheck("1");
                            }
                            jfGoodsListList.add(jfGoodsList);
                        }
                        jfFragment1Adapter.notifyDataSetChanged();
                        UtilTools.log("jffragment1            " + jfGoodsListList.size());
                        // With an empty data array, get(0) throws; the catch turns this into the
                        // network toast and no goods are loaded.
                        goods(jfGoodsListList.get(0).getConfig_id());
                    } catch (Exception e) {
                        e.printStackTrace();
                        UtilTools.toast(context, "网络状态不好");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(context, "网络状态不好");
            }
        }, params);
        requestQueue.add(huangou);
    }

    /**
     * 黄购界面商品
     */
    private void goods(String config_id) {
        String url = "https://api.shop.example/integral/integral/goods";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user.getUser_id());
        params.put("token", user.getToken());
        params.put("timestamp", user.getTimestamp());
        params.put("from", "Android");
        // Asks for page 1 with up to 100 goods; no later pages are requested.
        params.put("pagesize", "100");
        params.put("page", "1");
        params.put("config_id", config_id);
        // Cancelling stops a slower earlier response from landing in the list after it is cleared.
        // For example, tapping A and then B quickly would otherwise show A's goods mixed with B's.
        if (goods != null) {
            goods.cancel();
        }
        // Clearing and notifying right away hides the old goods while the new request is in
        // flight.
        list.clear();
        jfGoodsAdapter.notifyDataSetChanged();
        goods = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                if (response.has("data")) {
                    try {
                        JSONObject object = response.getJSONObject("data");

                        // The total reaches the host before goods_list is parsed, so if goods_list
                        // is missing the total is still shown and the catch shows the network
                        // toast.
                        integralActivity.setjifen(object.getString("total"));

                        JSONArray data = object.getJSONArray("goods_list");
                        JSONObject object1;
                        JFGoods jfGoods;
                        for (int i = 0; i < data.length(); i++) {
                            object1 = data.getJSONObject(i);
                            jfGoods = new JFGoods();
                            jfGoods.setGoods_id(object1.getString("goods_id"));
                            jfGoods.setGoods_name(object1.getString("goods_name"));
                            jfGoods.setHuangou_price(object1.getString("huangou_price"));
                            jfGoods.setHuangou_integral(object1.getString("huangou_integral"));
                            jfGoods.setOriginal_img(object1.getString("original_img"));
                            jfGoods.setApp_original_img(object1.getString("app_original_img"));
                            jfGoods.setShop_price(object1.getString("shop_price"));
                            jfGoods.setPromote_price(object1.getString("promote_price"));
                            list.add(jfGoods);
                        }
                        jfGoodsAdapter.notifyDataSetChanged();
                        UtilTools.log("jffragment1            " + list.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                        UtilTools.toast(context, "网络状态不好");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(context, "网络状态不好");
            }
        }, params);
        requestQueue.add(goods);
    }
}
