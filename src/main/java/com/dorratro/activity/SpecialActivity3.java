/*
 * Shows a web page, whose address comes from the "activity" intent extra, in a WebView with
 * JavaScript on, keeping a loading HUD up until progress reaches 100. HelloWebViewClient watches
 * each navigation: URLs that contain the goods prefix open GoodsActivity with the id taken from
 * the URL, and all others load in the WebView. The class also has share callbacks that share the
 * title and address, and a points request, following the same pattern as SpecialActivity2.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.dorratro.model.index.User;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SpecialActivity3 extends Activity {
    private WebView webview;
    private ImageView back;
    private TextView name;
    private SVProgressHUD mSVProgressHUD;
    private ImageView fenxiang;
    /**
     * address is both the loaded page and the share target URL; title and picture_url feed the
     * share built in MyShareBoardlistener.
     */
    private String address,title,wenan,share,picture_url,specname;
    private User user;
    private RequestQueue requestQueue;
    private Request<JSONObject> requestShare;
    //分享参数
    private MyShareBoardlistener myShareBoardlistener;
    private UMImage umimage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_activity_3);
        requestQueue = Volley.newRequestQueue(this);
        user = SaveUser.readuser(this);
        //友盟统计
        MobclickAgent.onEvent(this,"EnterActivity");
        webview = (WebView) findViewById(R.id.webview);
        back = (ImageView) findViewById(R.id.back);
        name = (TextView) findViewById(R.id.name);
        mSVProgressHUD=new SVProgressHUD(this);
        // The HUD stays up until onProgressChanged reports 100.
        mSVProgressHUD.showWithStatus("加载中...");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webview.getSettings().setJavaScriptEnabled(true);
        address=getIntent().getExtras().getString("activity");
        webview.loadUrl(address);
        // The client is set while onCreate is still running, before the page's navigation
        // callbacks, so link interception applies from the first load.
        webview.setWebViewClient(new HelloWebViewClient());
        name.setText(title);
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 100 is full progress; lower values leave the HUD showing.
                if (newProgress==100){
                    mSVProgressHUD.dismiss();

                }

            }
        });

    }
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
           if (url!=null){
               if (url.contains("ios://showGoods?id=")){
                   String   goodsId= url.substring(19);
                   Intent intent=new Intent(SpecialActivity3.this, GoodsActivity.class);
                   Bundle bundle=new Bundle();
                   bundle.putString("goodsId", goodsId);
                   intent.putExtras(bundle);
                   startActivity(intent);
                   // Returning true tells the WebView the URL was handled here, so it does not
                   // load it; the false below lets every other URL load normally.
                   return true;
               }
           }
            return false;
        }
    }

    /**
     * Toasts the platform name with a success, failure or cancel message for a share started in
     * MyShareBoardlistener.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(SpecialActivity3.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(SpecialActivity3.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(SpecialActivity3.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    //分享监听
    private class MyShareBoardlistener implements ShareBoardlistener {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // Shares the title as both text and title, with the page address as the target URL;
            // fenxiang is called right after share() starts, not after the result callback.
            new ShareAction(SpecialActivity3.this).setPlatform(share_media).setCallback(umShareListener)
                    .withText(title)
                    .withTitle(title)
                    .withTargetUrl(address)
                    .withMedia(umimage = new UMImage(SpecialActivity3.this, picture_url))
                    .setShareboardclickCallback(myShareBoardlistener)
                    .share();
            fenxiang();
        }
    }

    //分享送积分
    private void fenxiang() {
        // Posts the user's id, token and timestamp with type "13". A reply with error "0" toasts
        // the points message, parse errors are ignored, and a network error toasts the network
        // message.
        String url = "https://api.shop.example/integral/integral/integral_change";
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("from", "Android");
        map.put("type", "13");
        requestShare = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log( response.toString());

                try {
                    if (response.getString("error").equals("0")) {

                        UtilTools.toast(SpecialActivity3.this, "每日分享积分+10");
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                UtilTools.toast(SpecialActivity3.this, "网络状态不好");
            }
        }, map);
        requestQueue.add(requestShare);


    }

}
