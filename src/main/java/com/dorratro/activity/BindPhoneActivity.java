/*
 * Lets the signed-in user change the bound mobile number in two steps. The code button posts the
 * typed number to the send-code endpoint, and the bind button posts the number together with the
 * typed code to the change-mobile endpoint. Both requests carry the same user id, token, timestamp
 * and installation id taken from the user read in init(). A response whose error field is the
 * string "0" counts as success; any other value shows the server's message. When binding succeeds,
 * the activity returns result code 1 with the new number in the "phone" extra and closes.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorratro.model.index.User;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindPhoneActivity extends Activity implements View.OnClickListener {
    private EditText phone, verification;
    private TextView yanzhengma, bangding;
    private ImageView back;
    private RequestQueue requestQueue;
    private Request<JSONObject> modifrequest;
    private Request<JSONObject> getphone;
    /**
     * Read once in init(); every request built afterwards depends on it, so it must be non-null
     * before a button is pressed.
     */
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bing_phone_activity);
        init();
    }

    private void init() {
        phone = (EditText) findViewById(R.id.phone);
        verification = (EditText) findViewById(R.id.verification);
        yanzhengma = (TextView) findViewById(R.id.yanzhengma);
        bangding = (TextView) findViewById(R.id.bangding);
        back = (ImageView) findViewById(R.id.back);

        back.setOnClickListener(this);
        yanzhengma.setOnClickListener(this);
        bangding.setOnClickListener(this);

        user = SaveUser.readuser(this);

        requestQueue = Volley.newRequestQueue(this);

        // Prefilled with the stored number, so tapping the code button without editing sends a
        // code to the current number.
        phone.setText(user.getMobile_phone());
    }


    /**
     * phone is final because the response listener reads it later to return the bound number to
     * the caller.
     */
    private void modifyhttp(final String phone, String sms_code) {
        String url = "https://api.shop.example/user/homepage/changeMobile";
        Map<String, String> map = new HashMap<>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("uuid", Installation.id(this));
        map.put("from", "Android");
        map.put("mobile", phone);
        map.put("sms_code", sms_code);
        modifrequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    // error is compared as a string, so only exactly "0" is success. A missing
                    // error or message key throws and ends in the generic network toast from the
                    // catch block.
                    if (response.getString("error").equals("0")) {
                        Intent intent = new Intent();
                        intent.putExtra("phone", phone);
                        // Result code 1, not RESULT_OK (which is -1). A caller must test for 1 and
                        // read the "phone" extra.
                        setResult(1, intent);
                        finish();

                    } else {
                        UtilTools.toast(BindPhoneActivity.this, response.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilTools.toast(BindPhoneActivity.this, "网络状态不好");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(BindPhoneActivity.this, "网络状态不好");
            }
        }, map);
        requestQueue.add(modifrequest);
    }

    /**
     * Only sends the number, and nothing here disables the button or tracks a pending send, so
     * each tap queues a new request.
     */
    private void phonehttp(String phone) {
        String url = "https://api.shop.example/user/homepage/sendCode";
        Map<String, String> map = new HashMap<>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("uuid", Installation.id(this));
        map.put("from", "Android");
        map.put("mobile", phone);
        getphone = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    if (response.getString("error").equals("0")) {
                        UtilTools.toast(BindPhoneActivity.this, "验证码发送成功");
                    } else {
                        UtilTools.toast(BindPhoneActivity.this, response.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilTools.toast(BindPhoneActivity.this, "网络状态不好");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                UtilTools.toast(BindPhoneActivity.this, "网络状态不好");
            }
        }, map);
        requestQueue.add(getphone);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.yanzhengma:
                // The text is posted exactly as typed; any check on its format comes only from the
                // server's error and message.
                phonehttp(phone.getText().toString());
                break;
            case R.id.bangding:
                modifyhttp(phone.getText().toString(), verification.getText().toString());
                break;
        }

    }
}
