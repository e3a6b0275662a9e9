/*
 * Lets the user pay an order that has already been placed. The 支付 button sends the login fields,
 * device uuid, order id and payment choice to the pay endpoint. On success the id is handed to the
 * Application, the receipt screen opens and result 1 is set. Otherwise the default result 2 from
 * onCreate stands. Both the order id and the payment choice are read from Myapplication when the
 * button is pressed.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorratro.application.Myapplication;
import com.dorratro.model.index.User;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.Util;
import com.dorratro.utils.UtilTools;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单支付：订单id在 Myapplication.orderId（有的调用方在 startActivity 之后才设置，所以点支付时再读）。
 * 给 ConfirmedOrderActivity 的结果：支付成功 1（回首页），没有支付就离开 2（去订单列表）。
 */
public class PayActivity extends Activity implements View.OnClickListener {
    private TextView back;
    private TextView zhifu;
    private RequestQueue requestQueue;
    private Request<JSONObject> requestPay;
    /**
     * The saved login is read once in onCreate; its id, token and timestamp go with the pay
     * request.
     */
    private User user;
    private Myapplication myapplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity);
        myapplication = (Myapplication) getApplicationContext();
        requestQueue = Volley.newRequestQueue(this);
        user = SaveUser.readuser(this);
        back = (TextView) findViewById(R.id.back);
        zhifu = (TextView) findViewById(R.id.zhifu);
        back.setOnClickListener(this);
        zhifu.setOnClickListener(this);
        // 订单已生成但还没付，离开本页时订单留在待付款
        setResult(2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.zhifu:
                makeHttpPay(myapplication.getOrderId());
                break;
        }
    }

    /**
     * pay_id is whatever payment method is stored in Myapplication at the moment of the click,
     * read in the same way as the order id.
     */
    private void makeHttpPay(final String order_id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("uuid", Installation.id(this));
        map.put("from", "Android");
        map.put("order_id", order_id);
        map.put("pay_id", myapplication.getPay());
        requestPay = new NormalPostRequest(Util.PAY, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    // error is compared as the string "0". Any other value shows the server's
                    // message and keeps the user on this screen so they can press 支付 again.
                    if (response.getString("error").equals("0")) {
                        // The paid order id is stored in Myapplication before
                        // OrderHuoConfirmedActivity starts, and the extra orderhuo_pay is set to
                        // "pay".
                        myapplication.setOrderhuo(order_id);
                        Intent intent = new Intent(PayActivity.this, OrderHuoConfirmedActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("orderhuo_pay", "pay");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Result 1 replaces the 2 set in onCreate. It must be set before finish()
                        // for the caller to receive it.
                        setResult(1);
                        finish();
                    } else {
                        UtilTools.toast(PayActivity.this, response.getString("message"));
                    }
                } catch (Exception e) {
                    // A reply without the error or message key ends here; it is only printed, so
                    // the user sees no change.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure leaves the result at 2 and the user on this screen.
                UtilTools.toast(PayActivity.this, "网络状态不好");
            }
        }, map);
        requestQueue.add(requestPay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
