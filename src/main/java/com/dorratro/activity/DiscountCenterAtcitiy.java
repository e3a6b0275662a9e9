/*
 * Shows the coupon center. A progress overlay is shown, then the views and a DiscountCenterAdatper
 * are built around a shared list. A request to bonus_center fetches page 1 with up to 100 entries.
 * Each reply clears the list and refills it, so repeated loads replace rows rather than duplicate
 * them. Reloads come from onResume and from message 1 sent to MyHandler, which the adapter
 * receives when it is constructed.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.dorratro.adapter.DiscountCenterAdatper;
import com.dorratro.model.index.DiscountCenter;
import com.dorratro.model.index.User;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscountCenterAtcitiy extends Activity {

    private ListView listview;
    private ImageView back;
    private List<DiscountCenter> list;
    private User user;
    private Request<JSONObject> requestBonusCenter;
    private RequestQueue mRequestQueue;
    /**
     * Created in init on the main thread, so the messages the adapter posts to it are handled on
     * that thread.
     */
    private MyHandler myHandler;
    private DiscountCenterAdatper discountCenterAdatper;
    private SVProgressHUD mSVProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discount_center_activity);
        mSVProgressHUD = new SVProgressHUD(this);
        mSVProgressHUD.showWithStatus("加载中...");
        init();
        // date loads the user and creates the queue. onResume then runs and sends a second
        // request, and the list.clear() in the response keeps the rows from doubling.
        date();
    }

    private void init() {
        listview = (ListView) findViewById(R.id.listview);
        back = (ImageView) findViewById(R.id.back);
        list = new ArrayList<DiscountCenter>();
        myHandler = new MyHandler();
        discountCenterAdatper = new DiscountCenterAdatper(list,this,myHandler);
        listview.setAdapter(discountCenterAdatper);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void date(){
        user = SaveUser.readuser(this);
        mRequestQueue = Volley.newRequestQueue(this);
        makeHttpBonusCenter();
    }
    private void makeHttpBonusCenter(){
        String url = "https://api.shopapp.example/activity/activity/bonus_center";
        Map<String,String> map = new HashMap<String, String>();
        map.put("user_id",user.getUser_id());
        map.put("token",user.getToken());
        map.put("timestamp",user.getTimestamp());
        map.put("uuid", Installation.id(this));
        map.put("from","Android");
        // A single page of up to 100 entries is requested. No further pages are requested, so
        // entries past the first 100 are never fetched.
        map.put("pagesize","100");
        map.put("page","1");
        requestBonusCenter = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                UtilTools.log(jsonObject.toString());
                // The overlay is dismissed on both success and error, so it does not stay up after
                // the first reply.
                mSVProgressHUD.dismiss();
                // The list is cleared before parsing. A parse failure leaves only the entries read
                // before the error, and skips the adapter notification.
                list.clear();
                try {
                    JSONArray array = jsonObject.getJSONArray("data");
                    for(int i=0;i<array.length();i++){
                        JSONObject object = array.getJSONObject(i);
                        DiscountCenter discountCenter = new DiscountCenter();
                        discountCenter.setType_id(object.getString("type_id"));
                        discountCenter.setShow_name(object.getString("show_name"));
                        discountCenter.setType_money(object.getString("type_money"));
                        discountCenter.setMin_goods_amount(object.getString("min_goods_amount"));
                        discountCenter.setSend_type(object.getString("send_type"));
                        discountCenter.setUse_start_date(object.getString("use_start_date"));
                        discountCenter.setUse_end_date(object.getString("use_end_date"));
                        discountCenter.setStatus(object.getString("status"));
                        discountCenter.setUsed(object.getString("used"));
                        list.add(discountCenter);
                    }
                    discountCenterAdatper.notifyDataSetChanged();
                    UtilTools.log(" DiscountCenter           " + list.size());
                } catch (Exception e) {
                    // Parse failures show the same network message as request errors, and the
                    // exception is not logged.
                    UtilTools.toast(DiscountCenterAtcitiy.this,"网络状态不好");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mSVProgressHUD.dismiss();
                UtilTools.toast(DiscountCenterAtcitiy.this,"网络状态不好");
            }
        },map);
        mRequestQueue.add(requestBonusCenter);
    }

    // Message 1 from the adapter asks for the list to be reloaded
    class MyHandler extends Handler{
        /**
         * Null messages are ignored, and any what value other than 1 falls through the switch
         * without action.
         */
        public void handleMessage(Message msg){
            if(msg!=null){
                switch (msg.what){
                    case 1:
                        UtilTools.log("收到了handler");
                        makeHttpBonusCenter();
                        break;
                }
            }
        }
    }
    /**
     * makeHttpBonusCenter runs before super.onResume(). It relies on user and mRequestQueue, which
     * date() set in onCreate, so every return to this screen fetches the list again.
     */
    protected void onResume(){
        makeHttpBonusCenter();
        super.onResume();
    }
}
