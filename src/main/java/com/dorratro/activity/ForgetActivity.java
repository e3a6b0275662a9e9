/*
 * Collects an email address and asks the server to start password recovery for it. Tapping text
 * sends the request through makeHttpForget. When error is "0", lin and text are hidden and the
 * fanhui views are shown; otherwise the server's message is toasted. The fanhui button opens
 * MainActivity, and onResume/onPause report this screen to the analytics agent.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.UtilTools;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetActivity extends Activity {
    private TextView text;
    private EditText edit;
    private Request<JSONObject> requestForget;//忘记密码请求
    private RequestQueue requestQueue;//http请求队列
/**
 * fanhui and fanhui_text are shown only after a successful request, and lin is hidden at the same
 * moment.
 */
private TextView fanhui,fanhui_text;
    private LinearLayout lin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_activity);
        // The queue exists before init attaches the click handler that uses it.
        requestQueue = Volley.newRequestQueue(this);
        init();
    }

    private void init() {
        text=(TextView)findViewById(R.id.text);
        edit=(EditText)findViewById(R.id.edit);
        fanhui=(TextView)findViewById(R.id.fanhui);
        fanhui_text=(TextView)findViewById(R.id.fanhui_text);
        lin=(LinearLayout)findViewById(R.id.lin);
      text.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
           makeHttpForget();
          }
      });
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity without finishing this one, so this screen stays on the back
                // stack beneath it.
                startActivity(new Intent(ForgetActivity.this, MainActivity.class));
            }
        });
    }


    /**
     * 忘记密码
     */
    private void makeHttpForget() {
        String url = "https://api.shop.example/user/user/get_password";
        Map<String, String> map = new HashMap<>();
        // The email is not checked here; an empty box is posted as an empty string, and the
        // server's reply decides what the user sees.
        map.put("email",edit.getText().toString());
        map.put("from","Android");
        // Unlike the other requests in these screens, no user id, token or timestamp is sent, only
        // the email, source and per-install id.
        map.put("uuid", Installation.id(this));
        requestForget = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    // Visibility is swapped in place instead of opening a new screen; once text is
                    // gone, the request cannot be sent again from this view.
                    if (response.getString("error").equals("0")) {
                        lin.setVisibility(View.GONE);
                        text.setVisibility(View.GONE);
                        fanhui.setVisibility(View.VISIBLE);
                        fanhui_text.setVisibility(View.VISIBLE);
                    } else {
                        UtilTools.toast(ForgetActivity.this, response.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures arrive here. They show a generic poor-network toast
                // and leave the form as it was.
                UtilTools.toast(ForgetActivity.this, "网络状态不好");
            }
        }, map);
        requestQueue.add(requestForget);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent records matching start and end
        // points for this screen.
        MobclickAgent.onResume(this);
    }
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
