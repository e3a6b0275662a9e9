/*
 * Settings screen that routes taps on five rows and an exit label through one click handler, which
 * opens other screens, opens a share board or asks before logging out. The stored user is read
 * into `user` in init and again in every onResume, and whether its id is empty decides both if the
 * exit label shows and whether the first row opens the login screen or the profile screen.
 * Choosing a platform on the share board passes control to MyShareBoardlistener, which shares
 * fixed text with the launcher icon, reports the outcome through umShareListener toasts and posts
 * fenxiang on the shared Volley queue.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorratro.model.index.User;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SheZhiActivity extends Activity implements View.OnClickListener{
    /**
     * Each of these rows and the exit label use this activity as click listener, so every tap is
     * dispatched by view id in onClick.
     */
    private RelativeLayout me_lin,suggestion_lin,push_lin,recommend_lin,about_lin;
    private MyShareBoardlistener myShareBoardlistener;
    private TextView exit;
    private User user;
    private UMImage umimage;
    private Request<JSONObject> requestShare;
    private RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shezhi_activity);
        init();
    }
    private void init(){
        me_lin= (RelativeLayout) findViewById(R.id.me_lin);
        suggestion_lin= (RelativeLayout) findViewById(R.id.suggestion_lin);
        push_lin= (RelativeLayout) findViewById(R.id.push_lin);
        recommend_lin= (RelativeLayout) findViewById(R.id.recommend_lin);
        about_lin= (RelativeLayout) findViewById(R.id.about_lin);
        exit= (TextView) findViewById(R.id.exit);
        exit.setOnClickListener(this);
        me_lin.setOnClickListener(this);
        suggestion_lin.setOnClickListener(this);
        push_lin.setOnClickListener(this);
        recommend_lin.setOnClickListener(this);
        about_lin.setOnClickListener(this);
        // The user must be read before the visibility check below; requestQueue is created once
        // here and reused by every fenxiang call.
        user= SaveUser.readuser(this);
        requestQueue = Volley.newRequestQueue(this);
        // An empty user id counts as logged out, so the exit label is hidden; any other id shows
        // it.
        if (user.getUser_id().length()==0||user.getUser_id()==""){
            exit.setVisibility(View.GONE);
        }else {
            exit.setVisibility(View.VISIBLE);
        }

        // The listener and image made here are what the share board opened in onClick uses, so
        // init must run before any tap.
        myShareBoardlistener=new MyShareBoardlistener();
        umimage=new UMImage(SheZhiActivity.this,R.mipmap.ic_launcher);
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.me_lin ://个人信息
               // Same empty-id test as in init: with no id the login screen opens, otherwise the
               // profile settings screen.
               if (user.getUser_id().length()==0||user.getUser_id()==""){
                    intent=new Intent(SheZhiActivity.this,LoginAcitivty.class);
                    startActivity(intent);
                }else {
                   intent=new Intent(SheZhiActivity.this,MeShezhiActivity.class);
                   startActivity(intent);
               }break;
            case R.id.suggestion_lin ://意见反馈
                intent=new Intent(SheZhiActivity.this,FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.push_lin ://消息推送
                intent=new Intent(SheZhiActivity.this,PushActivity.class);
                startActivity(intent);
                break;
            case R.id.recommend_lin ://推荐给好友
                SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                        SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                };
                // The board only collects the platform choice; the content that is actually shared
                // is built again in MyShareBoardlistener.onclick when a platform is picked.
                new ShareAction(SheZhiActivity.this).setDisplayList(displaylist)
                        .withText("错误")
                        .withTitle("title")
                        .withTargetUrl("http://www.baidu.com")
                        .withMedia(umimage)
                        .setShareboardclickCallback(myShareBoardlistener)
                        .open();
                break;
            case R.id.about_lin ://关于我们
                intent=new Intent(SheZhiActivity.this,AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.exit ://退出登陆
                dialog();
                break;
        }
    }
    /**
     * Builds a two-button confirm dialog; only the positive button logs out, the neutral one just
     * closes the dialog.
     */
    private void dialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(SheZhiActivity.this);
        builder.setMessage("确认退出吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clears the stored user, then reads it back so the field matches storage, hides
                // the exit label and closes the screen.
                SaveUser.clear(SheZhiActivity.this);
                user= SaveUser.readuser(SheZhiActivity.this);
                exit.setVisibility(View.GONE);
                SheZhiActivity.this.finish();
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Runs once per platform picked on the board: it starts the share for that platform and posts
     * fenxiang straight away, without waiting for umShareListener, so the request goes out whether
     * the share later succeeds, fails or is cancelled.
     */
    private class MyShareBoardlistener implements ShareBoardlistener {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            new ShareAction(SheZhiActivity.this).setPlatform(share_media).setCallback(umShareListener)
                    .withText("买东西要挑有意思，全是好玩的商品集合，我在用你还不快来")
                    .withTitle("趣玩—邂逅全球创意商品").withTargetUrl("http://www.funshop.example/")
                    .withMedia(umimage=new UMImage(SheZhiActivity.this,R.mipmap.ic_launcher))
                    .setShareboardclickCallback(myShareBoardlistener).share();
            fenxiang();
        }
    }
    /**
     * Each callback shows one short toast made of the platform name followed by a fixed status
     * text.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(SheZhiActivity.this,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(SheZhiActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(SheZhiActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Posts the stored user id, token and timestamp with from=Android and type=13. Only a response
     * whose "error" field equals "0" shows a toast; a missing field throws and is silently
     * ignored, and a network failure shows a toast.
     */
    private void fenxiang(){
        String url="https://api.funshop.example/integral/integral/integral_change";
        Map<String,String> map=new HashMap<String,String>();
        map.put("user_id",user.getUser_id());
        map.put("token",user.getToken());
        map.put("timestamp",user.getTimestamp());
        map.put("from","Android");
        map.put("type","13");
        requestShare=new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    if (response.getString("error").equals("0")){
                        UtilTools.toast(SheZhiActivity.this,"每日分享积分+10");
                    }
                }catch (Exception e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(SheZhiActivity.this,"网络状态不好");
            }
        },map);
        requestQueue.add(requestShare);
    }

    @Override
    protected void onResume() {
        // Read again on every resume so that coming back from the login, profile or logout paths
        // updates the exit label; super.onResume runs only after this check.
        user= SaveUser.readuser(this);
        if (user.getUser_id().length()==0||user.getUser_id()==""){
            exit.setVisibility(View.GONE);
        }else {
            exit.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }
}
