/*
 * Shows the signed-in user's return and refund requests as a paged list with pull-to-refresh and
 * load-more, using the same layout as the order list. onCreateView sets up the views, the shared
 * list and adapter, the refresh listener, the request queue and the saved user, then loads page 1.
 * makeHttpReturns posts one page request with a fixed status of "5" and fills the list from the
 * reply. Each return's goods become a nested list of Goods. The handler passed to the adapter can
 * ask for a reload from page 1.
 */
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
import com.dorratro.adapter.OrderReturnFragmentAdapter;
import com.dorratro.model.index.Goods;
import com.dorratro.model.index.Return;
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

public class ReturnFragment extends Fragment {
    private View view;
    private Activity context;
    /**
     * Holds Return entries despite its name; the same instance is shared with the adapter and is
     * only cleared or appended to.
     */
    private List<Return> order_list;
    private ListView listView;
    private OrderReturnFragmentAdapter orderReturnFragmentAdapter;
    private User user;
    private RequestQueue requestQueue;
    private Request<JSONObject> requestReturns;
    /**
     * Page of the latest refresh or load-more; pull-down sets it to 1 and each load-more raises
     * it, e.g. 1 → 2 → 3 over two load-more gestures.
     */
    private int pagesize = 1;
    private MaterialRefreshLayout materialRefreshLayout;
    private LinearLayout linearLayout;
    private TextView text,button;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        view = LayoutInflater.from(context).inflate(R.layout.order_fragement, null);
        listView = (ListView) view.findViewById(R.id.content_view);
        order_list = new ArrayList<>();
        pagesize = 1;
        linearLayout = (LinearLayout) view.findViewById(R.id.lin);
        text = (TextView) view.findViewById(R.id.text);
        button = (TextView) view.findViewById(R.id.button);
        // handler is an instance field initialised before onCreateView runs, so it is already
        // non-null when passed to the adapter here.
        orderReturnFragmentAdapter = new OrderReturnFragmentAdapter(context, order_list, handler);
        listView.setAdapter(orderReturnFragmentAdapter);

        materialRefreshLayout = (MaterialRefreshLayout)view. findViewById(R.id.refresh);
        // Turns on the load-more gesture and clears any stale load-more indicator before the
        // listener is set.
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.finishRefreshLoadMore();
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                pagesize=1;
                makeHttpReturns(pagesize+"");
            }
            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                pagesize++;
                makeHttpReturns(pagesize+"");
                // Closes only the pull-down indicator; the load-more one is closed in the response
                // or error callback.
                materialRefreshLayout.finishRefresh();
            }

            @Override
            public void onfinish() {

            }
        });

        // requestQueue and user have to be ready before the first makeHttpReturns call below,
        // which uses both.
        requestQueue = Volley.newRequestQueue(context);
        user = SaveUser.readuser(context);
        makeHttpReturns("1");
        return view;

    }
    /**
     * Requests up to 10 returns for the given page from the return-list endpoint, authenticated
     * with the saved user's timestamp, token and user_id; the status field is always "5" here.
     */
    private void makeHttpReturns(final String page) {
        String url = "https://api.shop.example/order/order/getReturnList";
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", "Android");
        map.put("limit", "10");
        map.put("page", page);
        map.put("status", "5");
        map.put("timestamp", user.getTimestamp());
        map.put("token", user.getToken());
        map.put("user_id", user.getUser_id());
        requestReturns = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UtilTools.log(response.toString());
                        try {
                            // Unlike the order list, the clear happens inside the try and is shown
                            // at once, so page 1 empties the view even before parsing finishes.
                            if (page.equals("1")){
                                order_list.clear();
                                orderReturnFragmentAdapter.notifyDataSetChanged();
                            }
                            if (response.getString("message").equals("订单数据为空") && page.equals("1")) {
                                order_list.clear();
                                orderReturnFragmentAdapter.notifyDataSetChanged();
                            }
                            // With any error value other than "0", the rows and visibility stay as
                            // they are, apart from the page-1 clear above. The empty-state check
                            // below therefore runs only on success.
                            if (response.getString("error").equals("0")) {
                                JSONArray listjson = response.getJSONObject("data").getJSONArray("list");
                                UtilTools.log("AllFragment     listjson        " + listjson.length());
                                for (int i = 0; i < listjson.length(); i++) {
                                    // Every key read for a return, its allow_handle object and
                                    // each goods entry must be present; one missing key aborts the
                                    // whole reply into the catch block.
                                    JSONObject listJson=listjson.getJSONObject(i);
                                    Return aReturn = new Return();
                                    aReturn.setRid(listJson.getString("rid"));
                                    aReturn.setOrder_amount(listJson.getString("order_sn"));
                                    aReturn.setOrder_sn(listJson.getString("order_sn"));
                                    aReturn.setInvoice_no(listJson.getString("invoice_no"));
                                    aReturn.setOrder_amount(listJson.getString("order_amount"));
                                    aReturn.setOrder_amount_real(listJson.getString("order_amount_real"));
                                    aReturn.setIs_goodsreturn(listJson.getString("is_goodsreturn"));
                                    aReturn.setStatus(listJson.getString("status"));
                                    aReturn.setType(listJson.getString("type"));
                                    aReturn.setAdd_time(listJson.getString("add_time"));
                                    aReturn.setRid(listJson.getString("rid"));
                                    aReturn.setDesc(listJson.getString("desc"));
                                    List<Goods> list = new ArrayList<Goods>();
                                    // Each goods entry's goods_number, goods_price and
                                    // original_img are mapped onto the Goods count, price and
                                    // picture fields.
                                    JSONArray item = listJson.getJSONArray("goods");
                                    for (int j = 0; j < item.length(); j++) {
                                        Goods goods = new Goods();
                                        goods.setGoods_name(item.getJSONObject(j).getString("goods_name"));
                                        goods.setGoods_num(item.getJSONObject(j).getString("goods_number"));
                                        goods.setShop_price(item.getJSONObject(j).getString("goods_price"));
                                        goods.setSmall_pic(item.getJSONObject(j).getString("original_img"));
                                        list.add(goods);
                                    }
                                    aReturn.setList(list);
                                    JSONObject allow_handlejson = listJson.getJSONObject("allow_handle");
                                    aReturn.setAllow_cancel(allow_handlejson.getString("allow_cancel"));
                                    aReturn.setAllow_delete(allow_handlejson.getString("allow_delete"));
                                    aReturn.setAllow_modify(allow_handlejson.getString("allow_modify"));
                                    aReturn.setAllow_reapply(allow_handlejson.getString("allow_reapply"));
                                    aReturn.setAllow_confirm(allow_handlejson.getString("allow_confirm"));
                                    aReturn.setHave_shipping(allow_handlejson.getString("have_shipping"));

                                    order_list.add(aReturn);
                                }
                                listView.setVisibility(View.VISIBLE);
                                orderReturnFragmentAdapter.notifyDataSetChanged();
                                UtilTools.log("AllFragment             " + order_list.size());

                                // After a successful reply, an empty list shows the browse prompt
                                // panel in place of the list. For example, page 1 returning zero
                                // entries.
                                if (order_list.size()==0){
                                    linearLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                    button.setText("去逛逛");
                                    text.setText("暂无相关订单");
                                } else
                                    linearLayout.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            // Parsing failures show the retry panel and hide the list, even if
                            // some entries from this page were already added.
                            e.printStackTrace();
                            linearLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            button.setText("刷新试试");
                            text.setText("网络出了点小问题");
                        }
                        // Both refresh indicators are closed after every parsed or failed-to-parse
                        // reply.
                        materialRefreshLayout.finishRefresh();
                        materialRefreshLayout.finishRefreshLoadMore();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error, entries already loaded are kept in order_list but
                // the list view is hidden behind the retry panel.
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
                linearLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                button.setText("刷新试试");
                text.setText("网络出了点小问题");
            }
        }, map
        );

        requestQueue.add(requestReturns);
    }
    /**
     * Messages with what 1 restart from page 1, which clears and reloads the list. Other codes are
     * ignored.
     */
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 1:
                        UtilTools.log("收到了handler");
                        makeHttpReturns("1");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops this view's queue; onCreateView builds a new one the next time the view is
        // created.
        requestQueue.stop();
    }
}
