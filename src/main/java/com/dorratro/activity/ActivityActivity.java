/*
 * Shows a web page whose URL, title and share image come from intent extras, with a progress HUD
 * that is dismissed when loading reaches 100%. Links that use the showGoods scheme open
 * GoodsActivity instead of loading. The share button opens a platform board; picking a platform
 * shares the page title, URL and image, then posts an integral-change request with the saved
 * user's credentials. A toast shows the points gain when the server's error field is "0".
 * MobclickAgent records an entry event and brackets the page with onResume and onPause.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

//活动页面
public class ActivityActivity extends Activity {
	private WebView webview;
	private String address;
	private ImageView back;
	private ImageView fenxiang;
	private MyShareBoardlistener myShareBoardlistener;
	private UMImage umimage;
	private TextView name;
	private User user;
	private RequestQueue requestQueue;
	private Request<JSONObject> requestShare;
	private SVProgressHUD mSVProgressHUD;
	private String wenan;
	private String picture_url;
	private String title;
	private String share;
	private String specname;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acitvity);
		// Saved login; fenxiang sends its user_id, token and timestamp.
		user = SaveUser.readuser(this);
		requestQueue = Volley.newRequestQueue(ActivityActivity.this);
		MobclickAgent.onEvent(this, "EnterActivity");
		webview = (WebView) findViewById(R.id.webview);
		back = (ImageView) findViewById(R.id.back);
		fenxiang = (ImageView) findViewById(R.id.fenxiang);
		name = (TextView) findViewById(R.id.name);
		mSVProgressHUD = new SVProgressHUD(this);
		// Stays visible until the WebChromeClient below reports progress 100.
		mSVProgressHUD.showWithStatus("加载中...");
		myShareBoardlistener = new MyShareBoardlistener();
		
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ActivityActivity.this.finish();
			}
			
		});
		fenxiang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.SINA,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};//显示指定按钮
		
		// Only opens the platform board; what is actually shared is built in MyShareBoardlistener
		// once a platform is tapped.
		new ShareAction(ActivityActivity.this).setDisplayList(displaylist)
		.withText("错误")
		.withTitle("title")
		.withTargetUrl("http://www.baidu.com")
		.withMedia(umimage)
		.setShareboardclickCallback(myShareBoardlistener).open();
			}
		});
		// 设置可以支持javascript
		webview.getSettings().setJavaScriptEnabled(true);
		// URL 链接
		Bundle bundle = this.getIntent().getExtras();
		// Reads the page URL, header title and share image URL; the launching intent must carry
		// extras, since getExtras() returns null otherwise.
		address = bundle.getString("activity");
		title = bundle.getString("config_specname");
		picture_url = bundle.getString("picture_url");
		webview.loadUrl(address);
		/**
		 * 监听网页跳转
		 */
		webview.setWebViewClient(new HelloWebViewClient());
		name.setText(title);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					mSVProgressHUD.dismiss();
				}
			}
		});

	}
	
	private class MyShareBoardlistener implements ShareBoardlistener {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
				// Creates the share image from picture_url and stores it in umimage, which later
				// openings of the board also pass.
				new ShareAction(ActivityActivity.this).setPlatform(share_media)
						.setCallback(umShareListener).withText(title)
						.withTitle(title).withTargetUrl(address).withMedia(umimage = new UMImage(ActivityActivity.this, picture_url))
						.setShareboardclickCallback(myShareBoardlistener)
						.share();
			// Requests the points credit right after share() is called, without waiting for
			// umShareListener's result.
			fenxiang();
		}
	}
	
	// 自定义的 WebViewclient
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url!=null){
				if(url.contains("ios://showGoods?id=")){
					String newurl = url.substring(19);
					Intent intent = new Intent(ActivityActivity.this,GoodsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("goodsId", newurl);
					intent.putExtras(bundle);
					startActivity(intent);
					// Returning true stops the WebView from loading the custom-scheme URL.
					return true;
				}
			}
			
			// Any other URL loads inside this WebView.
			return false;
		}
	}
	
	private void fenxiang(){
		String url = "https://api.shop.example/integral/integral/integral_change";
		Map<String,String> map =new HashMap<String,String>();
		map.put("user_id",user.getUser_id());
		map.put("token",user.getToken());
		map.put("timestamp",user.getTimestamp());
		map.put("from","Android");
		map.put("type", "13");
		
		requestShare = new NormalPostRequest(url,new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				UtilTools.log(response.toString());
				try {
					// Only error "0" shows the points toast; other codes and JSON parsing failures
					// are ignored silently.
					if(response.getString("error").equals("0")){
						UtilTools.toast(ActivityActivity.this, "每日分享积分+10");
					}
				} catch (Exception e) {
				}
			}
			
		},new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				UtilTools.toast(ActivityActivity.this, "网络状态不好");
			}
			
		},map);
		// Runs asynchronously; Volley invokes the listeners above on the main thread.
		requestQueue.add(requestShare);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 统计显示页面 onPause pair
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Reports the share outcome by toast only; the points request does not depend on it.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {

			Toast.makeText(ActivityActivity.this,
					platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(ActivityActivity.this,
					platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(ActivityActivity.this,
					platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
}
