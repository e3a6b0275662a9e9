/*
 * Shows a paged grid of goods tied to one bonus type and, when opened from the discount center
 * with the http extra "0", first claims that bonus for the user. onCreate reads the intent extras,
 * then httpSearchInfo fetches page 1. The refresh listener resets pagesize to 1 and refetches,
 * while load-more increments pagesize and appends the next page. Both network calls read the
 * stored user loaded in init, so init must run before either request. Tapping a grid cell opens
 * GoodsActivity with that item's goods id.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dorratro.adapter.WLGQAdapter;
import com.dorratro.model.index.User;
import com.dorratro.model.index.WLGQ;
import com.dorratro.pull.PullToRefreshLayout;
import com.dorratro.utils.Installation;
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

public class DiscountGoodsActivity extends Activity {
	private ImageView back;
	private PullToRefreshLayout ptrl;
	private GridView gridView;
	/**
	 * Page number sent to the server, starting at 1; pull-to-refresh resets it to 1 and load-more
	 * adds one before each request.
	 */
	private int pagesize = 1;
	/**
	 * Backing list shared with wlgqAdapter; responses append to it and a page-1 request clears it,
	 * so the grid holds every page loaded since the last refresh.
	 */
	private List<WLGQ> list;
	private WLGQAdapter wlgqAdapter;
	private RequestQueue requestQueue;
	private Request<JSONObject> requestSpeical, addrequestyouhuiquan;
	private User user;
	private String bonus_type_id,type_id;
	private TextView name;
	private String from;
	private String http;
	private MaterialRefreshLayout materialRefreshLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_goods_activity);
		// init runs before the intent is read because it loads user and creates the list and
		// adapter that both requests below depend on.
		init();
		Intent intent = getIntent();
		bonus_type_id = intent.getStringExtra("bonus_type_id");
		from = intent.getStringExtra("from");
		type_id = intent.getStringExtra("type_id");
		http=intent.getStringExtra("http");//0需要领取优惠券  1不需要领取
		UtilTools.log(bonus_type_id);
		UtilTools.log(from);
		UtilTools.log(type_id);
		UtilTools.log(http);
		// The bonus is claimed only when from is "DiscountCenterAtcitiy" and http is "0"; the
		// claim and the goods search are queued independently, so the goods list loads whether or
		// not the claim succeeds.
		if (from.equals("DiscountCenterAtcitiy")&&http.equals("0")) {
			makeHttpADDYouhuiyuan(type_id);
		}
		UtilTools.log("DiscountGoodsActivity                    "+bonus_type_id);
		// The search uses bonus_type_id, while type_id is used only by the claim request.
		httpSearchInfo(pagesize + "", bonus_type_id);
		
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		gridView = (GridView) findViewById(R.id.content_view);
		requestQueue = Volley.newRequestQueue(this);
		user = SaveUser.readuser(this);
		list = new ArrayList<WLGQ>();
		wlgqAdapter = new WLGQAdapter(this, list);
		gridView.setAdapter(wlgqAdapter);
		materialRefreshLayout=(MaterialRefreshLayout)findViewById(R.id.refresh);
		// Enables the load-more gesture at the bottom of the grid, which drives the pagination in
		// onRefreshLoadMore.
		materialRefreshLayout.setLoadMore(true);
		materialRefreshLayout.finishRefreshLoadMore();
		materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				pagesize=1;
				httpSearchInfo(pagesize+"", bonus_type_id);

			}
			
			@Override
			public void onRefreshLoadMore(
					MaterialRefreshLayout materialRefreshLayout) {
				// Moves to the next page; after the first load pagesize is 1, so this asks for
				// page 2 and its items are appended to list.
				pagesize ++ ;
				httpSearchInfo(pagesize+"", bonus_type_id);
				materialRefreshLayout.finishRefresh();
			}
			@Override
			public void onfinish() {
				
				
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
				Intent intent = new Intent(DiscountGoodsActivity.this,
						GoodsActivity.class);
				Bundle bundle = new Bundle();
				// position indexes list directly because the adapter was built on the same list
				// instance.
				bundle.putString("goodsId", list.get(position).getGoods_id());
				UtilTools.log(list.get(position).getGoods_id()+"           bundle");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * Claims a bonus of the given type for the logged-in user; the reply only produces a toast,
	 * with error "0" meaning success, and the goods grid is not reloaded.
	 */
	private void makeHttpADDYouhuiyuan(String type_id) {
		String url = "https://api.shopping.example/activity/activity/receive_bonus";
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", user.getUser_id());
		map.put("token", user.getToken());
		map.put("timestamp", user.getTimestamp());
		map.put("from", "Android");
		map.put("type_id", type_id);
		map.put("uuid", Installation.id(this));

		addrequestyouhuiquan = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						UtilTools.log(response.toString());
						try {
							
							if (response.getString("error").equals("0")) {
								UtilTools.toast(DiscountGoodsActivity.this, "领取成功");
								
							}else {
								UtilTools.toast(DiscountGoodsActivity.this, "领取失败");
								
							}

						} catch (Exception e) {
							e.printStackTrace();
							UtilTools.toast(DiscountGoodsActivity.this, "网络状态不好");
						}
						
						
						
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilTools.toast(DiscountGoodsActivity.this, "网络状态不好");
					}

				}, map);
		requestQueue.add(addrequestyouhuiquan);
		}
	/**
	 * Requests one page of ten goods for the bonus type and appends them to list on success.
	 */
	private void httpSearchInfo(String page, String bonus) {
		String url = "https://api.shopping.example/activity/activity/get_bonus_goods";
		Map<String, String> map = new HashMap<String, String>();
		map.put("pagesize", "10");
		map.put("page", page);
		map.put("from", "Android");
		map.put("token", user.getToken());
		map.put("timestamp", user.getTimestamp());
		map.put("user_id", user.getUser_id());
		map.put("bonus_type_id", bonus);
		map.put("uuid", Installation.id(this));

		// Compared as a string because callers pass pagesize with + "", so page 1 arrives as "1";
		// clearing here makes a refresh replace the grid instead of duplicating items.
		if (page.equals("1")) {
			list.clear();
			wlgqAdapter.notifyDataSetChanged();
		}
		requestSpeical = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						UtilTools.log("WLGQActivity搜索" + response.toString());

						try {
							// The no-data message is only shown as a toast; parsing continues, and
							// if data is then absent getJSONArray throws and the catch below shows
							// its own toast.
							if (response.getString("message").equals(
									"暂无相关数据")) {
								UtilTools.toast(DiscountGoodsActivity.this,
										response.getString("message"));
							}

							JSONArray goodsjson = response
									.getJSONArray("data");

							for (int i = 0; i < goodsjson.length(); i++) {
								JSONObject item = goodsjson.getJSONObject(i);

								WLGQ wlgq = new WLGQ();
								wlgq.setGoods_id(item
										.getString("goods_id"));
								wlgq.setPromote_price(item
										.getString("promote_price"));
								wlgq.setShop_price(item
										.getString("shop_price"));
								wlgq.setGoods_name(item
										.getString("goods_name"));
								wlgq.setOriginal_img(item.getString("original_img"));
								list.add(wlgq);
								
							}
							UtilTools.log(""+list.size());
							wlgqAdapter.notifyDataSetChanged();

						} catch (Exception e) {
							UtilTools.toast(DiscountGoodsActivity.this, "网络状态不好");
						}
						// Both refresh indicators are stopped after each response, whether parsing
						// succeeded or not, so the spinner does not stay visible.
						materialRefreshLayout.finishRefresh();
						materialRefreshLayout.finishRefreshLoadMore();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilTools.log("SpecialActivity 搜索" + error.getMessage());
						UtilTools.toast(DiscountGoodsActivity.this, "网络状态不好");
						// The error path also stops both indicators; without this a failed load
						// would leave the spinner running.
						materialRefreshLayout.finishRefresh();
						materialRefreshLayout.finishRefreshLoadMore();
					}

				}, map);
		requestQueue.add(requestSpeical);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the session to the analytics SDK, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	}
