/*
 * Signs the user in with an account and password or through a social platform. The password path
 * posts the fields to the login URL and, when error is "0", fills a User from the response, saves
 * it and closes. The social path takes two callbacks: umAuthListener stores the authorization data
 * and requests the platform profile, then umInfoListener merges both maps, starts a User and posts
 * everything to the platform's URL. requestUnitelogin completes the User and saves it only when a
 * user_id came back. authData and user are shared across these steps, so the profile step relies
 * on authorization having finished first.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorratro.model.index.User;
import com.dorratro.model.index.WeiXingRequest;
import com.dorratro.utils.GetJson;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.Util;
import com.dorratro.utils.UtilTools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录：账号密码，或者微信 / 微博 / QQ 授权后把资料交给后台；登录成功保存用户并关闭
 */
public class LoginAcitivty extends Activity implements View.OnClickListener {
    private TextView back;
    private EditText account;
    private EditText pwd;
    private TextView login, register, forget, weixin, weibo, qq;
    private RequestQueue requestQueue;
    private Request<JSONObject> requestLogin;
    /**
     * Created in the response or profile callbacks and filled by the GetJson helpers before it is
     * saved.
     */
    private User user;
    private UMShareAPI mShareAPI;
    /**
     * Written by the authorization callback and read by the profile callback that follows it.
     */
    private Map<String, String> authData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        requestQueue = Volley.newRequestQueue(this);
        mShareAPI = UMShareAPI.get(this);
        init();
    }

    private void init() {
        back = (TextView) findViewById(R.id.back);
        account = (EditText) findViewById(R.id.account);
        pwd = (EditText) findViewById(R.id.pwd);
        login = (TextView) findViewById(R.id.login);
        register = (TextView) findViewById(R.id.register);
        forget = (TextView) findViewById(R.id.forget);
        weixin = (TextView) findViewById(R.id.weixin);
        weibo = (TextView) findViewById(R.id.weibo);
        qq = (TextView) findViewById(R.id.qq);
        back.setOnClickListener(this);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        forget.setOnClickListener(this);
        weixin.setOnClickListener(this);
        weibo.setOnClickListener(this);
        qq.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.login:
                // Empty fields are caught here, so no request is sent without both values.
                if (account.getText().toString().equals("")) {
                    UtilTools.toast(this, "请填写账号");
                } else if (pwd.getText().toString().equals("")) {
                    UtilTools.toast(this, "请填写密码");
                } else {
                    requestLogin();
                }
                break;
            case R.id.register:
                startActivity(new Intent(LoginAcitivty.this, RegisterAcitvity.class));
                // Opening registration closes this screen, while forgot-password keeps it
                // underneath.
                finish();
                break;
            case R.id.forget:
                startActivity(new Intent(LoginAcitivty.this, ForgetActivity.class));
                break;
            case R.id.weixin:
                // All three platform buttons share umAuthListener, which carries the platform on
                // to the profile step.
                mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
            case R.id.weibo:
                mShareAPI.doOauthVerify(this, SHARE_MEDIA.SINA, umAuthListener);
                break;
            case R.id.qq:
                mShareAPI.doOauthVerify(this, SHARE_MEDIA.QQ, umAuthListener);
                break;
        }
    }

    private void requestLogin() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", account.getText().toString());
        params.put("password", pwd.getText().toString());
        params.put("uuid", Installation.id(this));
        params.put("from", "Android");
        requestLogin = new NormalPostRequest(Util.LOGIN, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    // error is compared as a string; any other value shows the server's message.
                    if (response.getString("error").equals("0")) {
                        user = new User();
                        GetJson.loginUser(response, user);
                        // The user is written before the screen closes.
                        SaveUser.writeuser(LoginAcitivty.this, user);
                        finish();
                    } else {
                        UtilTools.toast(LoginAcitivty.this, response.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(LoginAcitivty.this, "网络状态不好");
            }
        }, params);
        requestQueue.add(requestLogin);
    }

    /**
     * 授权成功后取平台上的昵称和头像
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Kept for umInfoListener, which runs after the profile request.
            authData = data;
            mShareAPI.getPlatformInfo(LoginAcitivty.this, platform, umInfoListener);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            UtilTools.toast(LoginAcitivty.this, platform + " 授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            UtilTools.toast(LoginAcitivty.this, platform + " 授权取消了");
        }
    };

    /**
     * 平台资料交给后台换成本店的用户（后台回 "登录成功" 时才带 user_id）
     */
    private UMAuthListener umInfoListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The profile map is wrapped as JSON so that the GetJson helpers can read it.
            JSONObject info = new JSONObject(data);
            user = new User();
            // 授权信息（openid / uid 等）加上平台资料一起发给后台
            Map<String, String> params = new HashMap<String, String>(authData);
            // putAll makes profile values replace authorization values that share a key.
            params.putAll(data);
            String url;
            // The platform picks both the endpoint and the helper that fills the User; anything
            // other than WeChat or Sina takes the QQ path.
            if (platform == SHARE_MEDIA.WEIXIN) {
                url = Util.WEIXING;
                GetJson.setweixingUser2(info, new WeiXingRequest(), user);
            } else if (platform == SHARE_MEDIA.SINA) {
                url = Util.WEIBO;
                GetJson.setweiboUser2(info, user);
            } else {
                url = Util.QQ;
                GetJson.setqqUser2(info, user);
            }
            params.put("uuid", Installation.id(LoginAcitivty.this));
            params.put("from", "Android");
            requestUnitelogin(url, platform, params);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            UtilTools.toast(LoginAcitivty.this, platform + " 授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            UtilTools.toast(LoginAcitivty.this, platform + " 授权取消了");
        }
    };

    private void requestUnitelogin(String url, final SHARE_MEDIA platform, Map<String, String> params) {
        requestLogin = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                // Each platform's response is read into the same User by its own GetJson reader.
                if (platform == SHARE_MEDIA.WEIXIN) {
                    GetJson.setweiboUser1(response, user);
                } else if (platform == SHARE_MEDIA.SINA) {
                    GetJson.setweiboUser(response, user);
                } else {
                    GetJson.setqqUser(response, user);
                }
                // An empty user_id means the backend did not sign the user in; optString yields an
                // empty string if message is missing.
                if (!user.getUser_id().equals("")) {
                    SaveUser.writeuser(LoginAcitivty.this, user);
                    finish();
                } else {
                    UtilTools.toast(LoginAcitivty.this, response.optString("message"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(LoginAcitivty.this, "网络状态不好");
            }
        }, params);
        requestQueue.add(requestLogin);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the social SDK finish authorizations that return through
        // another activity.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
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
