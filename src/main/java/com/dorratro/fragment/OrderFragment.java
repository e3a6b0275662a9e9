package com.dorratro.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dorratro.adapter.OrderFragmentAdapter;
import com.dorratro.model.index.Order;
import com.dorratro.model.index.User;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.Util;
import com.dorratro.utils.UtilTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单列表标签（同 PayFragment / TakeFragment），参数 "status"：1 全部、3 待发货
 */
public class OrderFragment extends Fragment {
    private View view;
    private Activity context;
    private List<Order> order_list;
    private ListView listView;
    private OrderFragmentAdapter orderAdapter;
    private User user;
    private RequestQueue requestQueue;
    private Request<JSONObject> requestOrder;
    private int pagesize = 1;
    private String status;
    private MaterialRefreshLayout materialRefreshLayout;
    private LinearLayout linearLayout;
    private TextView text, button;

    public static OrderFragment newInstance(String status) {
        OrderFragment fragment = new OrderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    // 适配器里取消/删除/确认收货之后发 1，重新加载第一页
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.what == 1) {
                makeHttpOrder("1");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        status = getArguments().getString("status");
        view = LayoutInflater.from(context).inflate(R.layout.order_fragement, null);
        linearLayout = (LinearLayout) view.findViewById(R.id.lin);
        text = (TextView) view.findViewById(com.cjj.R.id.text);
        button = (TextView) view.findViewById(R.id.button);
        listView = (ListView) view.findViewById(R.id.content_view);
        order_list = new ArrayList<>();
        orderAdapter = new OrderFragmentAdapter(context, order_list, handler);
        listView.setAdapter(orderAdapter);

        materialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh);
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.finishRefreshLoadMore();
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                pagesize = 1;
                makeHttpOrder(pagesize + "");
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                pagesize++;
                makeHttpOrder(pagesize + "");
                materialRefreshLayout.finishRefresh();
            }

            @Override
            public void onfinish() {
            }
        });

        requestQueue = Volley.newRequestQueue(context);
        user = SaveUser.readuser(context);
        makeHttpOrder("1");
        return view;
    }

    private void makeHttpOrder(final String page) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", "Android");
        map.put("limit", "10");
        map.put("page", page);
        map.put("status", status);
        map.put("timestamp", user.getTimestamp());
        map.put("token", user.getToken());
        map.put("user_id", user.getUser_id());
        requestOrder = new NormalPostRequest(Util.ORDER,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (page.equals("1")) {
                            order_list.clear();
                        }
                        UtilTools.log(response.toString());
                        try {
                            if (response.getString("error").equals("0")) {
                                JSONArray listjson = response.getJSONObject("data").getJSONArray("list");
                                for (int i = 0; i < listjson.length(); i++) {
                                    JSONObject item = listjson.getJSONObject(i);
                                    Order order = new Order();
                                    order.setOrder_id(item.getString("order_id"));
                                    order.setOrder_sn(item.getString("order_sn"));
                                    order.setCreate_time(item.getString("create_time"));
                                    order.setOrder_status(item.getString("order_status"));
                                    order.setNumber(item.getString("number"));
                                    order.setTotal(item.getString("total"));
                                    JSONObject allow_handlejson = item.getJSONObject("allow_handle");
                                    order.setAllow_pay(allow_handlejson.getString("allow_pay"));
                                    order.setAllow_cancel(allow_handlejson.getString("allow_cancel"));
                                    order.setAllow_delete(allow_handlejson.getString("allow_delete"));
                                    order.setAllow_comment(allow_handlejson.getString("allow_comment"));
                                    order.setHave_shipping(allow_handlejson.getString("have_shipping"));
                                    order.setAllow_rebuy(allow_handlejson.getString("allow_rebuy"));
                                    order.setAllow_confirm(allow_handlejson.getString("allow_confirm"));
                                    JSONArray imagesjson = item.getJSONArray("images");
                                    List<String> list = new ArrayList<>();
                                    for (int j = 0; j < imagesjson.length(); j++) {
                                        list.add(imagesjson.getString(j));
                                    }
                                    if (list.size() == 1) {
                                        JSONObject goods_infojson = item.getJSONObject("goods_info");
                                        order.setGoods_name(goods_infojson.getString("goods_name"));
                                        order.setGoods_price(goods_infojson.getString("goods_price"));
                                    }
                                    order.setList(list);
                                    order_list.add(order);
                                }
                            }
                            orderAdapter.notifyDataSetChanged();
                            if (order_list.size() == 0) {
                                linearLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                button.setText("去逛逛");
                                text.setText("暂无相关订单");
                            } else {
                                linearLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            linearLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            button.setText("刷新试试");
                            text.setText("网络出了点小问题");
                        }
                        materialRefreshLayout.finishRefresh();
                        materialRefreshLayout.finishRefreshLoadMore();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
                linearLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                button.setText("刷新试试");
                text.setText("网络出了点小问题");
            }
        }, map);
        requestQueue.add(requestOrder);
    }
}
