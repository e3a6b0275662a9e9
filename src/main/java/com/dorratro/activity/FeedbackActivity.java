/*
 * Lets a signed-in user type feedback and post it to the server along with their saved
 * credentials. init wires the back and submit views and creates the request queue and user once,
 * so onClick depends on init having run from onCreate. A submit tap reads the edit box and passes
 * the text to modifyhttp. That method closes the screen only when the response's error field is
 * "0".
 */
package com.dorratro.activity;

import android.app.Activity;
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

/**
 * 意见反馈
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {
    private EditText editText;
    private ImageView back;
    private RequestQueue requestQueue;//http请求队列
    /**
     * Holds the most recent submit request; each tap on submit builds and queues a new one, so
     * repeated taps send repeated posts.
     */
    private Request<JSONObject> modifrequest;//提交反馈请求
private TextView tijiao;
    private User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
      init();
    }

    private void init() {
        editText = (EditText) findViewById(R.id.edit);
        back=(ImageView)findViewById(R.id.back);
        tijiao=(TextView)findViewById(R.id.tijiao);
        tijiao.setOnClickListener(this);
        back.setOnClickListener(this);
        requestQueue = Volley.newRequestQueue(this);
        // The stored user is read once here, and modifyhttp takes user id, token and timestamp
        // from this same object for every submission.
        user=SaveUser.readuser(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.back:
             finish();
                break;
            case R.id.tijiao:
                // The text is sent exactly as typed, including when the box is empty.
                modifyhttp(editText.getText().toString());
                break;
        }
    }
    private void modifyhttp(String content) {
        String url = "https://api.shop.example/user/user/feedback";
        Map<String, String> map = new HashMap<>();
        // Credentials come from the user snapshot read in init; uuid is the per-install id from
        // Installation.
        map.put("user_id",user.getUser_id());
        map.put("token",user.getToken());
        map.put("timestamp",user.getTimestamp());
        map.put("uuid", Installation.id(this));
        map.put("from","Android");
        map.put("content",content);
        modifrequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    // Success is the string "0" in error. Any other value toasts the server's
                    // message and keeps the screen open so the text can be edited and sent again.
                    // A missing field throws, and the catch only prints the trace.
                    if(response.getString("error").equals("0")){
                        UtilTools.toast(FeedbackActivity.this,"提交成功");
                  finish();
                    }else{
                        UtilTools.toast(FeedbackActivity.this,response.getString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, map);
        // Adding the request to the queue starts the call; the listeners above run later, when the
        // reply arrives.
        requestQueue.add(modifrequest);
    }


}
