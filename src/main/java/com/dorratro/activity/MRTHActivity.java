/*
 * Shows two lists of promoted goods fetched from one endpoint, told apart only by the status field
 * ("1", then "0"), and lets the user switch between them with two tabs. The two requests are
 * chained: the first response, once it carries a data key, starts the second, and the second's
 * response or error picks the fragment shown first. Parsed items are kept in two public static
 * lists, so other classes can read them without a reference to this activity. A tab whose list
 * comes back empty is hidden, and the progress overlay stays up until the chain reaches its second
 * request's callback or an error.
 */
package com.dorratro.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.dorratro.fragment.MRTHFragent1;
import com.dorratro.fragment.MRTHFragent2;
import com.dorratro.model.index.MRTH;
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

public class MRTHActivity extends FragmentActivity implements View.OnClickListener {
    private SVProgressHUD mSVProgressHUD;
    private ImageView back;
    private RelativeLayout everday;
    private RelativeLayout latestary;
    private TextView everday_line;
    private TextView latestary_line;
    private TextView everday_text;
    private TextView latestary_text;
    private User user;
    private RequestQueue requestQueue;
    private Request<JSONObject> requestPromote1;
    private Request<JSONObject> requestPromote2;
    private MRTHFragent1 mrthFragent1;
    private MRTHFragent2 mrthFragent2;
    /**
     * Public static, so they outlive this instance; init replaces both with new empty lists each
     * time an instance is created.
     */
    public static  List<MRTH> list1;
    public static  List<MRTH> list2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mrth);
        // The overlay goes up before init starts the request chain, so it covers both loads; only
        // the callbacks of the second request or either error listener dismiss it.
        mSVProgressHUD = new SVProgressHUD(this);
        mSVProgressHUD.showWithStatus("加载中...");
        init();
    }

    private void init() {
       back= (ImageView) findViewById(R.id.back);
        everday= (RelativeLayout) findViewById(R.id.everday);
        latestary= (RelativeLayout) findViewById(R.id.latestary);
        everday_line= (TextView) findViewById(R.id.everday_line);
        latestary_line= (TextView) findViewById(R.id.latestary_line);
        everday_text= (TextView) findViewById(R.id.everday_text);
        latestary_text= (TextView) findViewById(R.id.latestary_text);
        everday.setOnClickListener(this);
        latestary.setOnClickListener(this);
        // The lists must exist before the first request is queued, because its response listener
        // clears and fills list1.
        list1=new ArrayList<MRTH>();
        list2=new ArrayList<MRTH>();
        requestQueue = Volley.newRequestQueue(this);
        // The stored user is read once here; its id, token and timestamp are sent in the body of
        // both requests.
        user= SaveUser.readuser(MRTHActivity.this);
        // Page "0" starts the chain from the first page; this is the only page requested in this
        // class.
        makeHttpPromote1("0");
         back.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 finish();
             }
         });
    }

    /**
     * 每日特惠
     */
    private void makeHttpPromote1(final String page) {
        String url = "https://api.shop.example/home/home_v14/loadPromote";
        // Apart from status, the body is the same as in makeHttpPromote2: credentials, device id,
        // platform and a page of 10.
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("uuid", Installation.id(this));
        map.put("from", "Android");
        map.put("page",page);
        map.put("pagesize","10");
        map.put("status","1");
        requestPromote1 = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UtilTools.log(response.toString());
                        // Page "0" replaces the list; any other page would append to what is
                        // already there.
                        if(page.equals("0")){
                            list1.clear();
                        }
                        // The chain continues only when the response has a data key; without one,
                        // this listener does nothing further and the second request is not made.
                        if (response.has("data")) {
                            try {
                                // Each getString throws if its key is missing, which ends the loop
                                // early: items parsed before the failing one stay in list1, and
                                // the catch below shows a toast.
                                JSONArray everydaynew=response.getJSONArray("data");
                                for (int i=0;i<everydaynew.length(); i++){
                                    JSONObject item=everydaynew.getJSONObject(i);
                                    MRTH mrth=new MRTH();
                                    mrth.setGoods_id(item.getString("goods_id"));
                                    mrth.setGoods_name(item.getString("goods_name"));
                                    mrth.setOriginal_img(item.getString("original_img"));
                                    mrth.setApp_original_img(item.getString("app_original_img"));
                                    mrth.setShop_price(item.getString("shop_price"));
                                    mrth.setPromote_price(item.getString("promote_price"));
                                    mrth.setApp_promote_number(item.getString("app_promote_number"));
                                    mrth.setStart_date(item.getString("start_date"));
                                    mrth.setEnd_date(item.getString("end_date"));
                                    mrth.setStatus(item.getString("status"));
                                    mrth.setTime(item.getString("time"));
                                    mrth.setShare_link(item.getString("share_link"));
                                    mrth.setIs_like(item.getString("is_like"));
                                    list1.add(mrth);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                UtilTools.toast(MRTHActivity.this,"网络状态不好");
                            }
                            // An empty result removes the first tab from the layout, so only the
                            // other tab can be chosen.
                            if(list1.size()==0){
                                everday.setVisibility(View.GONE);
                            }
                            UtilTools.log("list1                              "+list1.size());
                            // The second list is requested only after the first has been parsed,
                            // so both lists are filled before setDefaultFragment runs.
                            makeHttpPromote2("0");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed first request the overlay is dismissed and the second request is
                // never sent, so no fragment is attached.
                UtilTools.toast(MRTHActivity.this, "网络状态不好");
                mSVProgressHUD.dismiss();
            }
        }, map);
        requestQueue.add(requestPromote1);
    }

    /**
     * 最新痛快
     */
    private void makeHttpPromote2(final String page) {
        String url = "https://api.shop.example/home/home_v14/loadPromote";
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("uuid", Installation.id(this));
        map.put("from", "Android");
        map.put("page",page);
        map.put("pagesize","10");
        // Status "0" is the only difference from the first request's body.
        map.put("status","0");
        requestPromote2 = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UtilTools.log(response.toString());
                        if(page.equals("0")){
                            list2.clear();
                        }
                        if (response.has("data")) {
                            try {
                                JSONArray everydaynew=response.getJSONArray("data");
                                for (int i=0;i<everydaynew.length(); i++){
                                    JSONObject item=everydaynew.getJSONObject(i);
                                    MRTH mrth=new MRTH();
                                    mrth.setGoods_id(item.getString("goods_id"));
                                    mrth.setGoods_name(item.getString("goods_name"));
                                    mrth.setOriginal_img(item.getString("original_img"));
                                    mrth.setApp_original_img(item.getString("app_original_img"));
                                    mrth.setShop_price(item.getString("shop_price"));
                                    mrth.setPromote_price(item.getString("promote_price"));
                                    mrth.setApp_promote_number(item.getString("app_promote_number"));
                                    mrth.setStart_date(item.getString("start_date"));
                                    mrth.setEnd_date(item.getString("end_date"));
                                    mrth.setStatus(item.getString("status"));
                                    mrth.setTime(item.getString("time"));
                                    mrth.setShare_link(item.getString("share_link"));
                                    mrth.setIs_like(item.getString("is_like"));
                                    list2.add(mrth);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                UtilTools.toast(MRTHActivity.this,"网络状态不好");
                            }
                            // As with list1, an empty result hides the matching tab.
                            if(list2.size()==0){
                                latestary.setVisibility(View.GONE);
                            }
                            UtilTools.log("list2                              "+list2.size());
                            // End of the chain on success: the overlay goes away and a fragment is
                            // chosen from whichever list has items.
                            mSVProgressHUD.dismiss();
                            setDefaultFragment();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(MRTHActivity.this, "网络状态不好");
                mSVProgressHUD.dismiss();
                // On error the default fragment is still chosen, so items already in list1 are
                // shown even when this request fails.
                setDefaultFragment();
            }
        }, map);
        requestQueue.add(requestPromote2);
    }

    @Override
    public void onClick(View v) {
        // Each click builds a new transaction; replace swaps out whatever fragment currently
        // occupies id_content.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (v.getId()) {
            case R.id.everday:
                // The chosen tab gets the red text and underline; the other gets grey text and a
                // fully transparent (alpha 00) underline.
                everday_text.setTextColor(Color.parseColor("#D61B22"));
                everday_line.setBackgroundColor(Color.parseColor("#D61B22"));
                latestary_text.setTextColor(Color.parseColor("#C2C2C2"));
                latestary_line.setBackgroundColor(Color.parseColor("#00000000"));
                // Fragments are created on first use and the same instance is reused on later
                // clicks.
                if (mrthFragent1 == null) {
                    mrthFragent1 = new MRTHFragent1();
                }
                transaction.replace(R.id.id_content,mrthFragent1);
                break;
            case R.id.latestary:
                latestary_text.setTextColor(Color.parseColor("#D61B22"));
                latestary_line.setBackgroundColor(Color.parseColor("#D61B22"));
                everday_text.setTextColor(Color.parseColor("#C2C2C2"));
                everday_line.setBackgroundColor(Color.parseColor("#00000000"));
                if (mrthFragent2 == null) {
                    mrthFragent2 = new MRTHFragent2();
                }
                transaction.replace(R.id.id_content,mrthFragent2);
                break;
        }
        // A click on any other view still commits an empty transaction, which changes nothing.
        transaction.commit();
    }

    /**
     * Picks the first fragment to show after loading: list1 takes priority, and list2 is used only
     * when list1 is empty; if both are empty no fragment is attached. For example, sizes 0 and 4
     * attach MRTHFragent2.
     */
    private void setDefaultFragment() {
        // The response can arrive after the user has closed the screen; no transaction is started
        // on a finishing activity.
        if(!isFinishing()) {
            if (list1.size() != 0) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                mrthFragent1 = new MRTHFragent1();
                transaction.replace(R.id.id_content, mrthFragent1);
                // commitAllowingStateLoss is used because this runs from a network callback that
                // may come after the activity state was saved, when a plain commit would throw.
                transaction.commitAllowingStateLoss();
            }else if (list2.size() != 0) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                mrthFragent2 = new MRTHFragent2();
                transaction.replace(R.id.id_content, mrthFragent2);
                transaction.commitAllowingStateLoss();
            }
        }
    }
}
