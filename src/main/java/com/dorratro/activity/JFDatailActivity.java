/*
 * Shows a paged list of entries with integral, log_time and desc for the stored user. date() must
 * run before init() because the adapter is built over the list it creates, and responses later
 * fill that list. onCreate then loads page 1. Pull to refresh asks for page 1 again, and the list
 * is cleared when that reply arrives. The load-more callback advances pagenum and appends the next
 * page.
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
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dorratro.adapter.JFDetailAdapter;
import com.dorratro.model.index.JFMX;
import com.dorratro.model.index.User;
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

/**
 * 积分明细
 */
public class JFDatailActivity extends Activity {
    private ImageView back;
    private ListView listView;
    private JFDetailAdapter jfDetailAdapter;
    private Request<JSONObject> requestJFDetail;//积分明细请求
    private MaterialRefreshLayout materialRefreshLayout;


    private RequestQueue requestQueue;//网络
    private User user;
    private List<JFMX> list;
    /**
     * Last page asked for by load-more. It starts at 1 to match the first load; a refresh requests
     * page 1 without resetting it.
     */
    private int pagenum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jf_detail_activity);
        date();
        init();
        makeHttpJFDetail("1");
    }

    private void init() {
        back = (ImageView) findViewById(R.id.back);
        listView = (ListView) findViewById(R.id.listview);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // list must already exist here, which is why date() runs first in onCreate.
        jfDetailAdapter = new JFDetailAdapter(list, this);
        listView.setAdapter(jfDetailAdapter);
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        // Load-more is turned off here; the load-more callback below still advances pagenum if the
        // layout invokes it.
        materialRefreshLayout.finishRefreshLoadMore();
        materialRefreshLayout.setLoadMore(false);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {

                makeHttpJFDetail("1");
            }

            @Override
            public void onfinish() {
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Example: the first load-more after start moves pagenum from 1 to 2 and requests
                // page "2", whose rows are appended after the current ones.
                pagenum++;
                makeHttpJFDetail(pagenum + "");

            }
        });

    }

    private void date() {
        requestQueue = Volley.newRequestQueue(this);
        user = SaveUser.readuser(this);
        list = new ArrayList<>();
    }

    /**
     * 积分明细
     */
    private void makeHttpJFDetail(final String page) {
        String url = "https://api.shop.example/integral/integral/detail";
        Map<String, String> map = new HashMap<>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        // Pages hold 10 rows each, and page is compared as a string in the response, so only the
        // exact text "1" clears the list.
        map.put("page", page);
        map.put("pagesize", "10");
        map.put("from", "Android");
        requestJFDetail = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Clearing happens when the reply arrives rather than before sending, so old rows
                // stay visible until new data comes, and a network failure keeps them.
                if (page.equals("1")) {
                    list.clear();
                }
                UtilTools.log(response.toString());
                try {
                    // A missing data array or field throws and is reported as a poor network. Rows
                    // added before the failure stay in the list but are not redrawn until the next
                    // notifyDataSetChanged.
                    JSONArray datajson = response.getJSONArray("data");
                    for (int i = 0; i < datajson.length(); i++) {
                        JFMX jfmx = new JFMX();
                        JSONObject item = datajson.getJSONObject(i);
                        jfmx.setIntegral(item.getString("integral"));
                        jfmx.setLog_time(item.getString("log_time"));
                        jfmx.setDesc(item.getString("desc"));
                        list.add(jfmx);
                    }
                    UtilTools.log(list.size() + "");
                    jfDetailAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilTools.toast(JFDatailActivity.this, "网络状态不好");
                }


                // Both indicators are stopped after success or a parse failure, and again in the
                // error handler below, so every reply ends the spinner.
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(JFDatailActivity.this, "网络状态不好");
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        }, map);
        requestQueue.add(requestJFDetail);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
