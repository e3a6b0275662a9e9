/*
 * Shows a grid of goods loaded page by page from a daily-listing endpoint, with pull-to-refresh
 * and load-more handled by a MaterialRefreshLayout. onCreate builds the views and the shared list
 * through init, then requests page 0. Refresh resets the page counter and asks for page 0 again,
 * while load-more advances the counter and asks for the next page. Each response is parsed into
 * WLGQ objects added to the list the adapter wraps, and a page-0 response clears that list first,
 * so refresh replaces the grid and load-more appends to it. Tapping a cell opens GoodsActivity for
 * that goods id.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dorratro.adapter.WLGQAdapter;
import com.dorratro.model.index.User;
import com.dorratro.model.index.WLGQ;
import com.dorratro.pull.PullToRefreshLayout;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XPTJActivity extends Activity {

	private GridView gridView;
	private WLGQAdapter wlgqAdapter;
	private RequestQueue requestQueue;
	private Request<JSONObject> requestSpeical;
	private SVProgressHUD mSVProgressHUD;
	private MaterialRefreshLayout materialRefreshLayout;

	private List<WLGQ> list;
	private User user;
	private ImageView back;
	/**
	 * Zero-based page index sent as the page parameter: starts at 0, reset to 0 on refresh, and
	 * raised by one before each load-more, so pull-ups after a fresh load ask for pages 1, 2, 3 in
	 * turn.
	 */
	private int pagesize = 0;

	private PullToRefreshLayout ptrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xptj_activity);
		init();
		httpSearchInfo(pagesize + "");
	}

	private void init() {
		mSVProgressHUD = new SVProgressHUD(this);
		// The HUD is dismissed only inside the Volley callbacks of httpSearchInfo, so it stays up
		// until the first page arrives or fails.
		mSVProgressHUD.showWithStatus("加载中...");
		back = (ImageView) findViewById(R.id.back);
		gridView = (GridView) findViewById(R.id.content_view);
		requestQueue = Volley.newRequestQueue(this);
		user = SaveUser.readuser(this);
		list = new ArrayList<WLGQ>();
		// The adapter holds this same list instance, and the response handler changes it in place,
		// so the list must not be reassigned.
		wlgqAdapter = new WLGQAdapter(this, list);
		gridView.setAdapter(wlgqAdapter);

		materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
		materialRefreshLayout.setLoadMore(true);
		materialRefreshLayout.finishRefreshLoadMore();
		materialRefreshLayout
				.setMaterialRefreshListener(new MaterialRefreshListener() {
					@Override
					public void onRefresh(
							final MaterialRefreshLayout materialRefreshLayout) {
						// Passing "0" makes the response handler clear the list before adding, so
						// the grid shows only the fresh first page.
						pagesize = 0;
						httpSearchInfo("0");

					}

					@Override
					public void onfinish() {

					}

					@Override
					public void onRefreshLoadMore(
							final MaterialRefreshLayout materialRefreshLayout) {
						// The counter advances before the request is sent and neither callback
						// rolls it back, so each pull-up asks for the next page whatever happened
						// to the previous one.
						pagesize++;
						httpSearchInfo(pagesize + "");
						// Only the top indicator stops here; the load-more indicator is stopped by
						// the request's callbacks.
						materialRefreshLayout.finishRefresh();
					}
				});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(XPTJActivity.this,
						GoodsActivity.class);
				Bundle bundle = new Bundle();
				// position indexes the same list the adapter shows, so it maps straight to the
				// tapped WLGQ.
				bundle.putString("goodsId", list.get(position).getGoods_id());
				UtilTools.log(list.get(position).getGoods_id() + "           bundle");
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
	}

	private void httpSearchInfo(final String page) {
		String url = "https://api.shop.example/home/home_v12/loadeveryday";
		Map<String, String> map = new HashMap<String, String>();
		map.put("pagesize", "10");
		map.put("page", page);
		map.put("from", "Android");
		map.put("token", user.getToken());
		map.put("timestamp", user.getTimestamp());
		map.put("user_id", user.getUser_id());
		requestSpeical = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The captured page string, not the mutable pagesize field, decides the
						// clear: a page-0 answer replaces the grid and any other page appends.
						if (page.equals("0")) {
							list.clear();
						}
						mSVProgressHUD.dismiss();
						UtilTools.log("WLGQActivity搜索" + response.toString());
						try {
							// The no-data message is shown, but parsing goes on; if data is then
							// absent, getJSONArray throws into the catch below.
							if (response.getString("message").equals("暂无相关数据")) {
								UtilTools.toast(XPTJActivity.this,
										response.getString("message"));
							}
							JSONArray datajson = response.getJSONArray("data");
							for (int i = 0; i < datajson.length(); i++) {
								JSONObject item = datajson.getJSONObject(i);
								WLGQ wlgq = new WLGQ();
								// getString throws on a missing key, so one incomplete element
								// ends the loop with this page's earlier elements already added.
								wlgq.setGoods_id(item
										.getString("goods_id"));
								wlgq.setPromote_price(item
										.getString("promote_price"));
								wlgq.setShop_price(item
										.getString("shop_price"));
								wlgq.setGoods_name(item
										.getString("goods_name"));
								wlgq.setOriginal_img(item
										.getString("original_img"));
								list.add(wlgq);
							}
							UtilTools.log(list.size() + "");
							wlgqAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							UtilTools.log("SpecialActivity json"
									+ e.getMessage());
							mSVProgressHUD.dismiss();
						}
						// Both indicators are stopped after every parsed response, whether or not
						// parsing failed.
						materialRefreshLayout.finishRefresh();
						materialRefreshLayout.finishRefreshLoadMore();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mSVProgressHUD.dismiss();
						UtilTools.log("SpecialActivity 搜索" + error.getMessage());
						UtilTools.toast(XPTJActivity.this, "网络状态不好");
						materialRefreshLayout.finishRefresh();
						materialRefreshLayout.finishRefreshLoadMore();
					}
				}, map);
		requestQueue.add(requestSpeical);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
