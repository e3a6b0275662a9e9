/*
 * Registers a new account and then signs it in. onClick checks the three input fields with isture,
 * and only if they pass does makerequestRegister post them. A reply whose "error" is "0" chains
 * straight into requestLogin, which sends the same credentials plus the installation id. A
 * successful login fills the shared user, saves it with SaveUser and closes the activity. The
 * progress HUD stays up from the start of registration until a failure or the login reply.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.XSF.quwan.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.dorratro.model.index.User;
import com.dorratro.utils.CheckMobileAndEmail;
import com.dorratro.utils.GetJson;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterAcitvity extends Activity implements View.OnClickListener {
    /**
     * Padded with spaces and put in front of the messages that UtilTools.log writes from both
     * request handlers.
     */
    private final String Tag = "RegisterAcitvity               ";
    private ImageView back;
    private EditText account;
    private EditText pwd;
    private EditText nicheng;
    private TextView register;
    private RequestQueue requestQueue;
    private Request<JSONObject> requestRegister;
    private Request<JSONObject> requestLogin;
    /**
     * Created empty in init and filled only by GetJson.loginUser when the login succeeds.
     */
    private User user;
    private SVProgressHUD mSVProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        // Both the register request and the follow-up login go through this one queue, so it must
        // exist before any click.
        requestQueue = Volley.newRequestQueue(this);
        init();
    }

    private void init() {
        back = (ImageView) findViewById(R.id.back);
        account = (EditText) findViewById(R.id.account);
        pwd = (EditText) findViewById(R.id.pwd);
        nicheng = (EditText) findViewById(R.id.nicheng);
        register = (TextView) findViewById(R.id.register);
        back.setOnClickListener(this);
        register.setOnClickListener(this);
        user = new User();
        mSVProgressHUD = new SVProgressHUD(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;

        case R.id.register:
            // When a check fails, isture has already shown its own toast, so nothing more is done
            // here.
            if (isture()) {
                makerequestRegister();
            }
            break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, with one toast for each case. Both length
     * checks allow 6 to 16 characters inclusive, so a 5-character password fails the second
     * branch. A 6-character nicheng with a valid email passes all three.
     */
    private boolean isture() {
        boolean t = false;
        if (!CheckMobileAndEmail.checkEmail(account.getText().toString())) {
            Toast.makeText(this, "邮箱格式错误", Toast.LENGTH_SHORT).show();
        } else if (pwd.getText().toString().length() < 6
                || pwd.getText().toString().length() > 16) {
            Toast.makeText(this, "密码格式错误", Toast.LENGTH_SHORT).show();
        } else if (nicheng.getText().toString().length() < 6
                || nicheng.getText().toString().length() > 16) {
            Toast.makeText(this, "昵称格式错误", Toast.LENGTH_SHORT).show();
        } else {
            t = true;
        }
        return t;
    }

    private void makerequestRegister() {
        // No dismiss follows a successful reply here, because requestLogin keeps using this HUD
        // and its own response clears it.
        mSVProgressHUD.showWithStatus("加载中...");
        String url = "https://api.shop.example/user/reg";
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", account.getText().toString());
        params.put("password", pwd.getText().toString());
        params.put("nickname", nicheng.getText().toString());
        params.put("from", "Android");
        requestRegister = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("Xiang", "LogingActivity POSt            "
                                + response.toString());
                        try {
                            // The code is compared as the string "0". If the key is missing,
                            // getString throws and the catch shows the generic network toast.
                            if (response.getString("error").equals("0")) {
                                // Counts a completed registration as the Umeng event
                                // "UserRegister" before the login starts.
                                MobclickAgent.onEvent(RegisterAcitvity.this,
                                        "UserRegister");
                                // Reads the account and password fields again at this point, so
                                // the login sends whatever the fields hold when the reply arrives.
                                requestLogin();
                            } else {
                                mSVProgressHUD.dismiss();
                                UtilTools.toast(RegisterAcitvity.this, response.getString("message"));
                            }
                        } catch (Exception e) {
                            mSVProgressHUD.dismiss();
                            UtilTools.toast(RegisterAcitvity.this, "网络状态不好");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UtilTools.log(Tag + "注册" + error.getMessage());
                        mSVProgressHUD.dismiss();
                        UtilTools.toast(RegisterAcitvity.this, "网络状态不好");
                    }
                }, params);
        // Volley's DefaultRetryPolicy gives a 20000 ms first timeout and one retry. With
        // multiplier 1.0 the timeout grows by 20000 * 1.0, so the retry waits up to 40000 ms. The
        // login request keeps the queue's default policy.
        requestRegister.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        requestQueue.add(requestRegister);
    }

    private void requestLogin() {
        String url = "https://api.shop.example/user/login/";
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", account.getText().toString());
        params.put("password", pwd.getText().toString());
        // Only the login carries the installation uuid; the register request sends none.
        params.put("uuid", Installation.id(this));
        params.put("from", "Android");
        requestLogin = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UtilTools.log(Tag + "登陆" + response.toString());
                        // Dismissed before parsing so the HUD clears whatever the outcome.
                        mSVProgressHUD.dismiss();
                        try {
                            if (response.getString("error").equals("0")) {
                                // The user is filled from the response first and then written, and
                                // finish only runs after both, so the stored user is in place
                                // before the activity closes.
                                GetJson.loginUser(response, user);
                                SaveUser.writeuser(RegisterAcitvity.this, user);
                                finish();
                            } else {
                                UtilTools.toast(RegisterAcitvity.this,
                                        response.getString("message"));
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UtilTools.log(Tag + "登陆" + error.getMessage());
                        mSVProgressHUD.dismiss();
                        UtilTools.toast(RegisterAcitvity.this, "网络状态不好");
                    }
                }, params);
        requestQueue.add(requestLogin);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so the Umeng analytics session covers only the
        // time this screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
