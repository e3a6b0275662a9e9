/*
 * Loads the region tree into the application object before opening the main screen. It sends one
 * request for provinces, then one per province for its cities, then one per city for its
 * districts, and each request is started from the previous response, so they run one at a time.
 * Names and ids go into parallel lists, and each parent gets an entry in list2_rows or list3_rows
 * with the indexes its children take in the flat list. A network error at any step shows a toast
 * and opens the main screen with whatever has been loaded so far.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorratro.application.Myapplication;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.Util;
import com.dorratro.utils.UtilTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 启动页：依次取省、每个省的市、每个市的区放进 Myapplication，然后进入首页。名字和id下标一一对应；
 * list2_rows / list3_rows 记着每个省的市、每个市的区在 list2 / list3 里的下标，地址选择器按它们读
 */
public class LoadingActivity extends Activity {
    private RequestQueue requestQueue;
    private Request<JSONObject> requestRegion;
    private Myapplication myapplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_activity);
        myapplication = (Myapplication) getApplicationContext();
        requestQueue = Volley.newRequestQueue(this);
        makeHttpRegion(1, 0);
    }

    /**
     * level 1 省 / 2 第index个省的市 / 3 list2 第index个市的区，名字和id两个列表下标一一对应
     */
    private void makeHttpRegion(final int level, final int index) {
        // Level 1 uses the province URL, 2 the city URL and any other level the district URL.
        String url = level == 1 ? Util.PROVINCE : level == 2 ? Util.CITY : Util.DISTRICT;
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", "Android");
        map.put("uuid", Installation.id(this));
        // The parent id comes from the list loaded at the level above, at position index.
        if (level > 1) {
            map.put(level == 2 ? "province_id" : "city_id", parents(level).get(index));
        }
        requestRegion = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                List<String> names = new ArrayList<String>();
                List<String> ids = new ArrayList<String>();
                try {
                    // If parsing fails partway, the pairs read before the failure are still stored
                    // below.
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        String id = item.getString("region_id");
                        String name = item.getString("region_name");
                        ids.add(id);
                        names.add(name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (level) {
                    case 1:
                        // Loading provinces also replaces the city and district lists with empty
                        // ones, so later levels append onto a clean state.
                        myapplication.setList1(names);
                        myapplication.setList1_id(ids);
                        myapplication.setList2(new ArrayList<String>());
                        myapplication.setList2_id(new ArrayList<String>());
                        myapplication.setList3(new ArrayList<String>());
                        myapplication.setList3_id(new ArrayList<String>());
                        myapplication.getList2_rows().clear();
                        myapplication.getList3_rows().clear();
                        break;
                    case 2:
                        // Rows are computed from the list size before the new names are appended,
                        // e.g. 12 existing cities plus 3 new ones give [12, 13, 14].
                        myapplication.getList2_rows().add(rows(myapplication.getList2().size(), names.size()));
                        myapplication.getList2().addAll(names);
                        myapplication.getList2_id().addAll(ids);
                        break;
                    case 3:
                        myapplication.getList3_rows().add(rows(myapplication.getList3().size(), names.size()));
                        myapplication.getList3().addAll(names);
                        myapplication.getList3_id().addAll(ids);
                        break;
                }
                // 下一个省（市），都取完了再取下一级
                if (level > 1 && index + 1 < parents(level).size()) {
                    makeHttpRegion(level, index + 1);
                } else if (level < 3 && parents(level + 1).size() > 0) {
                    makeHttpRegion(level + 1, 0);
                } else {
                    toMain();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(LoadingActivity.this, "网络状态不好");
                toMain();
            }
        }, map);
        requestQueue.add(requestRegion);
    }

    /**
     * level 2 按省、level 3 按市逐个去取
     */
    private List<String> parents(int level) {
        // Level 2 iterates over province ids, and any other level iterates over city ids.
        return level == 2 ? myapplication.getList1_id() : myapplication.getList2_id();
    }

    private List<Integer> rows(int from, int count) {
        // Gives from..from+count-1, and an empty list when count is 0.
        List<Integer> rows = new ArrayList<Integer>();
        for (int i = from; i < from + count; i++) {
            rows.add(i);
        }
        return rows;
    }

    private void toMain() {
        startActivity(new Intent(LoadingActivity.this, MainActivity.class));
        // Finishing the loading screen keeps it out of the back stack.
        LoadingActivity.this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
