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
 * 启动页：依次取省、市、区列表放进 Myapplication，然后进入首页。地址选择器按滚轮下标读这些列表
 * （名字和id下标一一对应），所以市是第一个省的市，区是第一个市的区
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
        makeHttpRegion(1);
    }

    /**
     * level 1 省 / 2 市 / 3 区，名字和id两个列表下标一一对应
     */
    private void makeHttpRegion(final int level) {
        String url = level == 1 ? Util.PROVINCE : level == 2 ? Util.CITY : Util.DISTRICT;
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", "Android");
        map.put("uuid", Installation.id(this));
        if (level == 2) {
            map.put("province_id", first(myapplication.getList1_id()));
        } else if (level == 3) {
            map.put("city_id", first(myapplication.getList2_id()));
        }
        requestRegion = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                List<String> names = new ArrayList<String>();
                List<String> ids = new ArrayList<String>();
                try {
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
                        myapplication.setList1(names);
                        myapplication.setList1_id(ids);
                        break;
                    case 2:
                        myapplication.setList2(names);
                        myapplication.setList2_id(ids);
                        break;
                    case 3:
                        myapplication.setList3(names);
                        myapplication.setList3_id(ids);
                        break;
                }
                if (level < 3) {
                    makeHttpRegion(level + 1);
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

    private String first(List<String> ids) {
        return ids.size() == 0 ? "" : ids.get(0);
    }

    private void toMain() {
        startActivity(new Intent(LoadingActivity.this, MainActivity.class));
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
