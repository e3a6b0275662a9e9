/*
 * Hosts the app's four bottom tabs, each a fragment added once and afterwards only shown or hidden
 * in a shared container. Fragments are looked up by tag on creation, so instances the system
 * restored are reused instead of duplicated, and showFragment and choosefragment are always called
 * as a pair to switch the content and repaint the tab icons and labels. The cart badge count is
 * fetched on every resume and whenever the public handler receives message 2. A value kept on the
 * application object selects a tab when the activity is reopened with a new intent, and the back
 * key needs two presses within two seconds to leave.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.android.XSF.quwan.R;
import com.dorratro.Broadcast.MyBroadcastReceiver;
import com.dorratro.application.Myapplication;
import com.dorratro.fragment.ClassifyFragment;
import com.dorratro.fragment.IndexFragment;
import com.dorratro.fragment.MeFragment;
import com.dorratro.fragment.ShoppingcatFragment;
import com.dorratro.model.index.User;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
    private IndexFragment indexFragment;
    private ClassifyFragment classifyFragment;
    private ShoppingcatFragment shoppingcatFragment;
    private MeFragment meFragment;
    /**
     * Holds the transaction most recently begun by showFragment; each call overwrites it.
     */
    private FragmentTransaction ft;
    private FragmentManager fm;
    private LinearLayout index_lin;
    private LinearLayout classify_lin;
    private RelativeLayout shoppingcat_lin;
    private LinearLayout me_lin;
    private ImageView index;
    private ImageView shoppingcat;
    private ImageView classify;
    private ImageView me;
    private TextView index_text;
    private TextView classify_text;
    private TextView shoppingcat_text;
    private TextView me_text;
    private TextView shoppingcat_num;
    private User user;
    private RequestQueue requestQueue;
    private Request<JSONObject> requestflow;
    /**
     * Last cart count string from the server; setshoppingcat reads it to drive the badge.
     */
    private String cart_goods_number;
    private Myapplication myapplication;
    /**广播对象*/
    private MyBroadcastReceiver myBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Push delivery is enabled and the app start reported before anything else; the
        // registration id and enabled state are only logged.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        PushAgent.getInstance(this).onAppStart();
        String device_token = UmengRegistrar.getRegistrationId(this);
        UtilTools.log("是否开启友盟推送     token                   "+device_token);
        UtilTools.log("是否开启友盟推送                        "+mPushAgent.isEnabled());
        UmengUpdateAgent.silentUpdate(MainActivity.this);
        UpdateConfig.setDebug(true);
        MobclickAgent.openActivityDurationTrack(false);
        // The application object is kept so onNewIntent can read which tab to return to.
        myapplication= (Myapplication) getApplicationContext();
        requestQueue = Volley.newRequestQueue(this);
        // Credentials are read here and read again in onResume, before each cart count request.
        user=SaveUser.readuser(this);
        fm = getFragmentManager();
        // After recreation the fragment manager may already hold these fragments; finding them by
        // the same tags that showFragment uses keeps a second copy from being added.
        indexFragment = (IndexFragment) fm.findFragmentByTag("index");
        classifyFragment = (ClassifyFragment) fm.findFragmentByTag("classify");
        shoppingcatFragment = (ShoppingcatFragment) fm.findFragmentByTag("shoppingcat");
        meFragment = (MeFragment) fm.findFragmentByTag("me");
        init();
        // Views must be bound by init before this, since choosefragment sets their backgrounds and
        // colors.
        setDefaultFragment();
        registerReceiver();
        MobclickAgent.onEvent(this,"EnterHome");
    }

    private void registerReceiver() {
        // The null check keeps the connectivity receiver from being registered more than once per
        // instance.
        if (myBroadcastReceiver == null) {
            IntentFilter itFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            myBroadcastReceiver = new MyBroadcastReceiver();
            registerReceiver(myBroadcastReceiver, itFilter);
        }
    }

    private void init() {
        index_lin = (LinearLayout) findViewById(R.id.index_lin);
        classify_lin = (LinearLayout) findViewById(R.id.classify_lin);
        shoppingcat_lin = (RelativeLayout) findViewById(R.id.shoppingcat_lin);
        me_lin = (LinearLayout) findViewById(R.id.me_lin);
        index = (ImageView) findViewById(R.id.index);
        classify = (ImageView) findViewById(R.id.classify);
        shoppingcat = (ImageView) findViewById(R.id.shoppingcat);
        me = (ImageView) findViewById(R.id.me);
        index_text = (TextView) findViewById(R.id.index_text);
        classify_text = (TextView) findViewById(R.id.classify_text);
        shoppingcat_text = (TextView) findViewById(R.id.shoppingcat_text);
        me_text = (TextView) findViewById(R.id.me_text);
        shoppingcat_num = (TextView) findViewById(R.id.shoppingcat_num);
        index_lin.setOnClickListener(this);
        classify_lin.setOnClickListener(this);
        shoppingcat_lin.setOnClickListener(this);
        me_lin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every tab click calls showFragment and choosefragment with the same number, so the
        // visible fragment and the highlighted tab stay in step.
        switch (v.getId()) {
            case R.id.index_lin:
                showFragment(1);
                choosefragment(1);
                break;
            case R.id.classify_lin:
                showFragment(2);
                choosefragment(2);
                MobclickAgent.onEvent(this,"checkFenleiMain");
                break;
            case R.id.shoppingcat_lin:
                showFragment(3);
                choosefragment(3);
                break;
            case R.id.me_lin:
                showFragment(4);
                choosefragment(4);
                break;
        }
    }

    private void setDefaultFragment() {
        showFragment(1);
        choosefragment(1);
    }

    /**
     * Numbers 1 to 4 map to home, category, cart and me; the chosen tab gets its "yes" icon and
     * red label, the other three their "no" icons and grey (194,194,194) labels. Any other number
     * leaves the tabs unchanged.
     */
    private void choosefragment(int i) {
        Color.rgb(194, 194, 194);
        switch (i) {
            case 1:
                index.setBackgroundResource(R.mipmap.index_yes);
                classify.setBackgroundResource(R.mipmap.fenlei_no);
                shoppingcat.setBackgroundResource(R.mipmap.shoppingcat_no);
                me.setBackgroundResource(R.mipmap.me_no);

                index_text.setTextColor(Color.parseColor("#D61C22"));
                classify_text.setTextColor(Color.rgb(194, 194, 194));
                shoppingcat_text.setTextColor(Color.rgb(194, 194, 194));
                me_text.setTextColor(Color.rgb(194, 194, 194));
                break;
            case 2:
                index.setBackgroundResource(R.mipmap.index_no);
                classify.setBackgroundResource(R.mipmap.fenlei_yes);
                shoppingcat.setBackgroundResource(R.mipmap.shoppingcat_no);
                me.setBackgroundResource(R.mipmap.me_no);

                index_text.setTextColor(Color.rgb(194, 194, 194));
                classify_text.setTextColor(Color.parseColor("#D61C22"));
                shoppingcat_text.setTextColor(Color.rgb(194, 194, 194));
                me_text.setTextColor(Color.rgb(194, 194, 194));
                break;
            case 3:
                index.setBackgroundResource(R.mipmap.index_no);
                classify.setBackgroundResource(R.mipmap.fenlei_no);
                shoppingcat.setBackgroundResource(R.mipmap.shoppingcat_yes);
                me.setBackgroundResource(R.mipmap.me_no);

                index_text.setTextColor(Color.rgb(194, 194, 194));
                classify_text.setTextColor(Color.rgb(194, 194, 194));
                shoppingcat_text.setTextColor(Color.parseColor("#D61C22"));
                me_text.setTextColor(Color.rgb(194, 194, 194));
                break;
            case 4:
                index.setBackgroundResource(R.mipmap.index_no);
                classify.setBackgroundResource(R.mipmap.fenlei_no);
                shoppingcat.setBackgroundResource(R.mipmap.shoppingcat_no);
                me.setBackgroundResource(R.mipmap.me_yes);

                index_text.setTextColor(Color.rgb(194, 194, 194));
                classify_text.setTextColor(Color.rgb(194, 194, 194));
                shoppingcat_text.setTextColor(Color.rgb(194, 194, 194));
                me_text.setTextColor(Color.parseColor("#D61C22"));
                break;
        }
    }

    /**
     * Hides every fragment that exists, then shows the requested one or, on first use, creates it
     * and adds it under its tag. For example, a first tap on category with only home created hides
     * home and adds a new ClassifyFragment tagged "classify".
     */
    public void showFragment(int index) {
        ft = fm.beginTransaction();
        hideFragments(ft);
        switch (index) {
            case 1:
                if (indexFragment != null) {
                    ft.show(indexFragment);
                } else {
                    indexFragment = new IndexFragment();
                    // The tag given here is the one onCreate looks up, so it must stay the same in
                    // both places.
                    ft.add(R.id.fragment, indexFragment, "index");
                }
                break;
            case 2:
                if (classifyFragment != null) {
                    ft.show(classifyFragment);
                } else {
                    classifyFragment = new ClassifyFragment();
                    ft.add(R.id.fragment, classifyFragment, "classify");
                }
                break;
            case 3:
                if (shoppingcatFragment != null) {
                    ft.show(shoppingcatFragment);
                } else {
                    shoppingcatFragment = new ShoppingcatFragment();
                    ft.add(R.id.fragment, shoppingcatFragment, "shoppingcat");
                }
                break;
            case 4:
                if (meFragment != null) {
                    ft.show(meFragment);
                } else {
                    meFragment = new MeFragment();
                    ft.add(R.id.fragment, meFragment, "me");
                }
                break;
            // An unknown index commits a transaction that only hides fragments, leaving the
            // container empty.
            default:
                break;
        }
        ft.commit();
    }

    /**
     * Only fragments already created are hidden; null entries are skipped because they were never
     * added.
     */
    public void hideFragments(FragmentTransaction ft) {
        if (indexFragment != null) {
            ft.hide(indexFragment);
        }
        if (classifyFragment != null) {
            ft.hide(classifyFragment);
        }
        if (shoppingcatFragment != null) {
            ft.hide(shoppingcatFragment);
        }
        if (meFragment != null) {
            ft.hide(meFragment);
        }
    }

    /**
     * Public so other code can ask this activity to act: what 1 returns to the home tab and what 2
     * refreshes the cart count. Other what values are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 1:
                        showFragment(1);
                        choosefragment(1);
                        break;
                    case 2:
                        UtilTools.log("收到了购物车请求");
                        makeHttpFlow();
                        break;
                }
            }
        }
    };
    /**
     * Time of the last back press that showed the exit hint; 0 until the first press.
     */
    private long mExitTime;

    /**
     * Asks the flow endpoint for the cart count using the act "cart_goods_count" and the current
     * credentials.
     */
    private void makeHttpFlow() {
        String url = "https://api.shop.example/flow/flow_v15/index";
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("act", "cart_goods_count");
        map.put("uuid", Installation.id(MainActivity.this));
        requestflow = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without data, or data without cart_goods_number, throws
                            // here; the exception is caught and the badge keeps its previous
                            // state.
                            JSONObject flowjson = response.getJSONObject("data");
                            cart_goods_number = flowjson.getString("cart_goods_number");
                            setshoppingcat();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(MainActivity.this, "网络状态不好");
            }
        }, map);
        requestQueue.add(requestflow);
    }

    private void setshoppingcat() {
        // A count of "0" hides the badge; any other string, such as "3", is shown as it is.
        if (!cart_goods_number.equals("0")) {
            shoppingcat_num.setVisibility(View.VISIBLE);
            shoppingcat_num.setText(cart_goods_number);
            UtilTools.log("MainActivity           "+cart_goods_number);
        } else {
            shoppingcat_num.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is read again because the stored credentials may have changed while another
        // screen was in front, and the cart request below needs the current ones.
        user=SaveUser.readuser(this);
        makeHttpFlow();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The three checks are independent, so each compares the stored value separately; "3"
        // opens the cart tab, "2" the me tab and "1" the home tab.
        if(myapplication.getFanhui().equals("3")){
            showFragment(3);
            choosefragment(3);
        }
        if(myapplication.getFanhui().equals("2")){
            showFragment(4);
            choosefragment(4);
            // Besides switching to the me tab, value "2" opens OrderActivity with the extra
            // "MeFragment" set to "0".
            Intent intent1=new Intent(MainActivity.this,OrderActivity.class);
            Bundle bundle=new Bundle();
            bundle.putString("MeFragment","0");
            intent1.putExtras(bundle);
            startActivity(intent1);
        }
        if(myapplication.getFanhui().equals("1")){
            showFragment(1);
            choosefragment(1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press, or one more than 2000 ms after the last hint, only shows the hint
        // and records the time; a press within 2000 ms finishes. For example, presses at 10000 and
        // 11500 ms (mExitTime starting at 0) give a hint and then an exit.
        if (keyCode== KeyEvent.KEYCODE_BACK){
            if((System.currentTimeMillis()-mExitTime) > 2000){
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the back key, so the default handling never closes the
            // activity on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
