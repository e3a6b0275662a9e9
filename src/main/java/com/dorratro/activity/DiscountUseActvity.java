/*
 * Lists the user's coupons that can apply to the goods in the current shopping list and returns
 * the chosen one to the caller. onCreate sets up the queue, user, list and adapter, takes the
 * goods list from the application object and loads page 1 through makeHttpYOuhuiyuan; refresh and
 * load-more change pagesize and reload or append. Typing a code and tapping the use button calls
 * makeHttpADDYouhuiyuan, which on success reloads from page 1. Selecting an available coupon
 * finishes the screen with result code 1 and that coupon's id, threshold and amount.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dorratro.adapter.DiscountAdapter;
import com.dorratro.application.Myapplication;
import com.dorratro.model.index.Discount;
import com.dorratro.model.index.Shopping;
import com.dorratro.model.index.User;
import com.dorratro.pull.PullToRefreshLayout;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscountUseActvity extends Activity {
	private ImageView back;
	private EditText edit;
	private TextView shiyong;
	private ListView listView;
	private LinearLayout lin;
	/**
	 * Current page; reset to 1 on refresh and after a code is redeemed, incremented on load-more.
	 */
	private int pagesize = 1;
	private RequestQueue requestQueue;
	private Request<JSONObject> requestyouhuiquan, addrequestyouhuiquan;
	private User user;
	private DiscountAdapter discountAdapter;
	/**
	 * Backing list shared with discountAdapter; pages are appended to it and a page-1 request
	 * clears it first.
	 */
	private List<Discount> discountList;
	/**
	 * Goods taken from the application object in onCreate; each goods id is sent with every coupon
	 * request.
	 */
	private List<Shopping> list_http;
	private Myapplication myapplication;
	private PullToRefreshLayout ptrl;
	private MaterialRefreshLayout materialRefreshLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_activity);
		// init only looks up views and sets listeners; the queue, user, list and adapter those
		// listeners use are created right after it, and the first request is sent only once they
		// exist.
		init();
		requestQueue = Volley.newRequestQueue(this);
		user = SaveUser.readuser(this);
		discountList = new ArrayList<Discount>();
		discountAdapter = new DiscountAdapter(this, discountList);
		listView.setAdapter(discountAdapter);
		myapplication = (Myapplication) getApplicationContext();
		list_http = myapplication.getShippinglist();
		makeHttpYOuhuiyuan(pagesize + "");
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		edit = (EditText) findViewById(R.id.edit);
		listView = (ListView) findViewById(R.id.content_view);
		lin = (LinearLayout) findViewById(R.id.lin);
		shiyong = (TextView) findViewById(R.id.shiyong);
		materialRefreshLayout=(MaterialRefreshLayout)findViewById(R.id.refresh);
		materialRefreshLayout.setLoadMore(true);
		materialRefreshLayout.finishRefreshLoadMore();
		materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				pagesize=1;
				makeHttpYOuhuiyuan(pagesize+"");

			}
			
			@Override
			public void onRefreshLoadMore(
					MaterialRefreshLayout materialRefreshLayout) {
				pagesize ++ ;
				makeHttpYOuhuiyuan(pagesize+"");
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

		shiyong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The typed text is sent as is, so an empty field is submitted as an empty
				// bonus_sn and the server's error value decides the toast.
				makeHttpADDYouhuiyuan(edit.getText().toString());

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only coupons whose available flag is the string "1" can be chosen; any other
				// value shows a toast and the screen stays open.
				if (discountList.get(position).getAvailable().equals("1")) {
					Intent intent = new Intent();
					intent.putExtra("bonus_id", discountList.get(position).getBonus_id());
					intent.putExtra("min_goods_amount", discountList.get(position).getMin_goods_amount());
					intent.putExtra("type_money", discountList.get(position).getType_money());
					// The caller receives result code 1, not RESULT_OK, with the bonus id, minimum
					// goods amount and coupon value as string extras.
					setResult(1,intent);
					finish();
				}else {
					UtilTools.toast(DiscountUseActvity.this, "不满足优惠券使用条件");
				}
			}
		});
	}

	/**
	 * Fetches one page of ten coupons for the user and the current goods ids, appending them to
	 * discountList.
	 */
	private void makeHttpYOuhuiyuan(String page) {
		String url = "https://api.shopping.example/activity/activity/get_available_bonus";
		// IdentityHashMap plus fresh key instances lets "goods_arr[]" repeat once per goods item
		Map<String, String> map = new IdentityHashMap<String, String>();
		map.put("user_id", user.getUser_id());
		map.put("token", user.getToken());
		map.put("timestamp", user.getTimestamp());
		map.put("from", "Android");
		map.put("page", page);
		map.put("pagesize", "10");
		map.put("uuid", Installation.id(this));
		UtilTools.log(list_http.size() + "");
		// One goods_arr[] entry per goods item; for example three goods in list_http add three
		// such entries to the seven fixed fields, ten entries in all.
		for (int i = 0; i < list_http.size(); i++) {
			map.put(new String("goods_arr[]"), list_http.get(i).getGoods_id());
		}

		// Page "1" clears discountList before the request is queued, so a refresh or a reload
		// after redeeming a code replaces the list rather than extending it.
		if (page.equals("1")) {
			discountList.clear();
			discountAdapter.notifyDataSetChanged();
		}

		requestyouhuiquan = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						UtilTools.log(response.toString());

						try {
							JSONArray datarray = response.getJSONArray("data");
							for (int i = 0; i < datarray.length(); i++) {
								JSONObject item = datarray.getJSONObject(i);
								Discount discount = new Discount();
								discount.setStatus(item.getString("status"));
								discount.setUse_end_date(item
										.getString("use_end_date"));
								discount.setAvailable(item
										.getString("available"));
								discount.setOrder_id(item.getString("order_id"));
								discount.setBonus_id(item.getString("bonus_id"));
								discount.setBonus_type_id(item
										.getString("bonus_type_id"));
								discount.setAct_range(item
										.getString("act_range"));
								discount.setAct_range_ext(item
										.getString("act_range_ext"));
								discount.setType_name(item
										.getString("type_name"));
								discount.setUse_start_date(item
										.getString("use_start_date"));
								discount.setMin_goods_amount(item
										.getString("min_goods_amount"));
								discount.setType_money(item
										.getString("type_money"));
								discount.setShow_name(item
										.getString("show_name"));
								discount.setBonus_sn(item.getString("bonus_sn"));
								discountList.add(discount);

							}
							UtilTools.log("Discount                  "
									+ discountList.size());
							// The empty-state layout lin replaces the list only when nothing has
							// been loaded; since pages accumulate, an empty later page keeps the
							// earlier items visible.
							if (discountList.size() > 0) {
								lin.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								discountAdapter.notifyDataSetChanged();

							} else {
								lin.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}

						} catch (Exception e) {
							e.printStackTrace();
							UtilTools.toast(DiscountUseActvity.this, "网络状态不好");
						}
						
						// Both indicators are stopped after each response, including when parsing
						// fails.
						materialRefreshLayout.finishRefresh(); 
						materialRefreshLayout.finishRefreshLoadMore();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilTools.toast(DiscountUseActvity.this, "网络状态不好");
						
						// The error path also stops both indicators and leaves the list as it was.
						materialRefreshLayout.finishRefresh(); 
						materialRefreshLayout.finishRefreshLoadMore();
					}

				}, map);
		requestQueue.add(requestyouhuiquan);
	}

	/**
	 * Redeems a typed coupon code; any error value other than "0" is reported as a wrong code.
	 */
	private void makeHttpADDYouhuiyuan(String bonus_sn) {
		String url = "https://api.shopping.example/activity/activity/add_bonus";
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", user.getUser_id());
		map.put("token", user.getToken());
		map.put("timestamp", user.getTimestamp());
		map.put("from", "Android");
		map.put("bonus_sn", bonus_sn);
		map.put("uuid", Installation.id(this));

		addrequestyouhuiquan = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						UtilTools.log(response.toString());
						try {
							
							if (!response.getString("error").equals("0")) {
								UtilTools.toast(DiscountUseActvity.this,
										"输入优惠码错误");
								
							}else {
								UtilTools.toast(DiscountUseActvity.this,
										"领取成功");
								// After a successful redeem the list is reloaded from page 1 so
								// the new coupon appears among the choices.
								pagesize = 1;
								makeHttpYOuhuiyuan(pagesize + "");
							}
							

						} catch (Exception e) {
							e.printStackTrace();
							UtilTools.toast(DiscountUseActvity.this, "网络状态不好");
						}
						
						
						
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilTools.toast(DiscountUseActvity.this, "网络状态不好");
					}

				}, map);
		requestQueue.add(addrequestyouhuiquan);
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
