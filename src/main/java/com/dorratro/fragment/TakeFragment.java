/*
 * Shows a paged list of the signed-in user's orders with status 4, fetched from the order index
 * endpoint through Volley. A pull-down refresh requests page 1 and replaces the list. A pull-up
 * load more raises pagesize and appends the next page to order_list, which the adapter shares by
 * reference. Two public handlers let other code start loads: handler reloads page 1 on what 1, and
 * Searchhandler loads any page on what 99. onCreateView must run before any load, since
 * makeHttpOrders needs user and requestQueue; an empty result or a failed request shows a
 * placeholder panel in place of the list.
 */
package com.dorratro.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dorratro.pull.PullToRefreshLayout;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TakeFragment extends Fragment {


    private PullToRefreshLayout ptrl;
    private User user;
    /**
     * Page counter for the refresh layout: reset to 1 in onCreateView and on each pull-down
     * refresh, and raised by one on each load-more gesture.
     */
    private int pagesize = 1;
    private Activity context;
    /**
     * Holds only the latest request built by makeHttpOrders; earlier requests stay in the queue.
     */
    private Request<JSONObject> requestOrders;
    private RequestQueue requestQueue;
    private ListView listView;
    /**
     * Backing list shared with orderAdapter; makeHttpOrders clears it or appends to it, then calls
     * notifyDataSetChanged.
     */
    private List<Order> order_list;
    private View view;

    /**
     * Placeholder panel shown instead of listView when there are no orders or the load failed;
     * text holds its message and button its label.
     */
    private LinearLayout linearLayout;
    private TextView text;
    private TextView button;



    private OrderFragmentAdapter orderAdapter;
    private MaterialRefreshLayout materialRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = LayoutInflater.from(context).inflate(R.layout.order_fragement, null);
        listView = (ListView) view.findViewById(R.id.content_view);
        // A fresh list each time the view is built, so orders from an earlier view are not kept.
        order_list = new ArrayList<>();
        // Reset here because the fragment object, and this field, can outlive its view.
        pagesize = 1;
        linearLayout = (LinearLayout) view.findViewById(R.id.lin);
        text = (TextView) view.findViewById(R.id.text);
        button = (TextView) view.findViewById(R.id.button);

        // The adapter receives handler, so it can ask for a reload of page 1 by sending what 1.
        orderAdapter = new OrderFragmentAdapter(context, order_list,handler);
        listView.setAdapter(orderAdapter);
        materialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh);
        materialRefreshLayout.setLoadMore(true);//上拉加载更多
        materialRefreshLayout.finishRefreshLoadMore();
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Back to page 1, so the next load more asks for page 2; page "1" also makes
                // makeHttpOrders replace the list instead of appending.
                pagesize = 1;
                makeHttpOrders(pagesize+"");
                //刷新数据
            }

            @Override
            public void onfinish() {

            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

                // 加载更多

                pagesize++;
                makeHttpOrders(pagesize+"");
                // The load-more indicator itself is stopped in the response and error callbacks of
                // makeHttpOrders.
                materialRefreshLayout.finishRefresh();
            }
        });



        // The queue and user must exist before makeHttpOrders runs, which is why the initial
        // request comes after them.
        requestQueue = Volley.newRequestQueue(context);
        user = SaveUser.readuser(context);
        makeHttpOrders("1");
        return view;
    }
    /**
     * Loads the page named by the "pagesize" string in the message bundle when what is 99, and
     * ignores other messages. The local pagesize shadows the field, so these loads do not move the
     * fragment's own counter.
     */
    public Handler Searchhandler=new Handler(){
        public void handleMessage(Message msg) {
            if (msg.what==99){
                String pagesize =msg.getData().getString("pagesize");
                UtilTools.log("收到了handler      pagesize  "+pagesize);
                makeHttpOrders(pagesize);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Reloads the first page, replacing the list, when a message with what 1 arrives, for example
     * from orderAdapter; other what values do nothing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg!=null) {
                switch (msg.what) {
                    case 1:
                        UtilTools.log("收到了handler");
                        makeHttpOrders("1");
                        break;
                    default:
                        break;
                }
            }

        }
    };




    /**
     * Posts the order query for one page: 10 orders per page, status 4, plus the user's timestamp,
     * token and id. A page of "1" replaces the list; any other value appends the returned orders
     * after those already shown.
     */
    private void makeHttpOrders(final String page)  {

        String url = "https://api.shop.example/order/order/index";
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", "Android");
        map.put("limit","10");
        map.put("page", page);
        map.put("status", "4");
        // user is read in onCreateView, so a call made before that would dereference null.
        map.put("timestamp", user.getTimestamp());
        map.put("token",user.getToken());
        map.put("user_id", user.getUser_id());

        requestOrders = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Cleared before parsing so that a first-page result replaces the current list
                // instead of extending it.
                if (page.equals("1")){
                    order_list.clear();
                }
                UtilTools.log(response.toString());
                try {
                    // If the "message" key is missing, getString throws and control goes to the
                    // catch, which shows the error panel. When the server reports no order data
                    // for page 1, the emptied list is pushed to the adapter here even if no
                    // parsing follows.
                    if (response.getString("message").equals("订单数据为空")) {
                        if (page.equals("1")){
                            order_list.clear();
                            orderAdapter.notifyDataSetChanged();
                        }

                    }

                    // An error value of "0" means success. Any other value skips parsing, and only
                    // the refresh indicators are stopped below.
                    if (response.getString("error").equals("0")) {

                        // Each entry must carry every key read below. If one is missing, getString
                        // throws, the error panel is shown, and orders added before that entry
                        // stay in order_list.
                        JSONArray listjson = response.getJSONObject("data").getJSONArray("list");
                        UtilTools.log("AllFragment     listjson        "+listjson.length());
                        for (int i = 0; i < listjson.length(); i++) {
                            Order order = new Order();
                            order.setOrder_id(listjson.getJSONObject(i).getString("order_id"));//订单id
                            order.setOrder_sn(listjson.getJSONObject(i).getString("order_sn"));//订单编号
                            order.setCreate_time(listjson.getJSONObject(i).getString("create_time"));//订单时间
                            order.setOrder_status(listjson.getJSONObject(i).getString("order_status"));//订单状态
                            order.setNumber(listjson.getJSONObject(i).getString("number"));//所有的商品数量
                            order.setTotal(listjson.getJSONObject(i).getString("total"));//订单总额度

                            // The action flags are kept as the server's strings and are not parsed
                            // to booleans.
                            JSONObject allow_handlejson = listjson.getJSONObject(i).getJSONObject("allow_handle");
                            order.setAllow_pay(allow_handlejson.getString("allow_pay"));
                            order.setAllow_cancel(allow_handlejson.getString("allow_cancel"));
                            order.setAllow_delete(allow_handlejson.getString("allow_delete"));
                            order.setAllow_comment(allow_handlejson.getString("allow_comment"));
                            order.setHave_shipping(allow_handlejson.getString("have_shipping"));
                            order.setAllow_rebuy(allow_handlejson.getString("allow_rebuy"));
                            order.setAllow_confirm(allow_handlejson.getString("allow_confirm"));

                            JSONArray imagesjson = listjson.getJSONObject(i).getJSONArray("images");
                            List<String> list = new ArrayList<String>();
                            for (int j = 0; j < imagesjson.length(); j++) {
                                list.add(imagesjson.getString(j));
                            }
                            // Goods name and price are read only for orders with exactly one
                            // image. For example, an order with 3 images never reads goods_info
                            // and leaves those fields unset.
                            if (list.size() == 1) {
                                JSONObject goods_infojson = listjson.getJSONObject(i).getJSONObject("goods_info");
                                order.setGoods_name(goods_infojson.getString("goods_name"));
                                order.setGoods_price(goods_infojson.getString("goods_price"));
                            }
                            order.setList(list);
                            order_list.add(order);
                        }
                        // Made visible again because an earlier empty or failed load may have
                        // hidden it.
                        listView.setVisibility(View.VISIBLE);

                        orderAdapter.notifyDataSetChanged();
                        UtilTools.log("AllFragment             "+order_list.size());
                        // The placeholder appears only when the whole list is empty. A later page
                        // with no new items leaves earlier orders on screen, while page 1 with no
                        // orders shows the empty-order panel.
                        if (order_list.size()==0){
                            linearLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            button.setText("去逛逛");
                            text.setText("暂无相关订单");
                        }else {
                            linearLayout.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    linearLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    button.setText("刷新试试");
                    text.setText("网络出了点小问题");
                }
                // Reached on every path of a delivered response, so both indicators stop whether
                // or not parsing succeeded.
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        } , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the indicators stop and the same panel as for a
                // parse failure is shown; order_list is left as it was.
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
                linearLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                button.setText("刷新试试");
                text.setText("网络出了点小问题");
            }
        } , map);
        // Volley delivers the response and error callbacks on the main thread, so the view updates
        // above run there.
        requestQueue.add(requestOrders);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops this view's queue; onCreateView builds a new one when the view is recreated.
        requestQueue.stop();
    }

}
