/*
 * Shows one order, whose id comes from the "order_id" intent extra, and lets the user act on it.
 * init wires the views, loads the saved user and the id, then calls makeHttpDetail. That reply
 * fills the text fields and the goods list, and decides which of the six action buttons to show.
 * Each button goes through MyOnclick to a confirm dialog, a POST helper or another screen. Every
 * request goes through the one Volley queue and carries the same auth parameters taken from the
 * saved User. This means init must set user and order_id before any request method runs.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorratro.adapter.OrderDetailAdapter;
import com.dorratro.application.Myapplication;
import com.dorratro.model.index.OrderDetail;
import com.dorratro.model.index.User;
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

public class OrderDetailActivity extends Activity {
	private ImageView	back;
	/**
	 * Most of these are filled from the detail reply; quxiao, shanchu, wuliu, zhifu, goumai and
	 * souhuo act as action buttons, and the server's allow_handle flags decide whether they show.
	 */
	private TextView	dingdan, dingdan_context, name, phone, address,
			xiaoji, yunfei, youhui, heji,time, kuaid, zaixian,
			fapiao, quxiao, shanchu, wuliu, zhifu, goumai, souhuo;
	private RequestQueue requestQueue;
	/**
	 * Each field holds the last request built by its method; it is only used to add that request
	 * to the queue.
	 */
	private Request<JSONObject> requestdetail, requestQuxiao,
			requestShanchu, requestQueren, requestzaici;
	private Myapplication myapplication;
	private User user;
	private String order_id;
	private ListView listView;
	private ScrollView scrollView;
	/**
	 * The adapter holds this same list instance, and the detail reply appends to it and then calls
	 * notifyDataSetChanged, so the list must never be replaced by a new one.
	 */
	private List<OrderDetail> list;
	private OrderDetailAdapter orderDetailAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_activity);
		init();
	}

	private void init() {
		dingdan = (TextView) findViewById(R.id.dingdan);
		dingdan_context = (TextView) findViewById(R.id.dingdan_context);
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		address = (TextView) findViewById(R.id.address);
		xiaoji = (TextView) findViewById(R.id.xiaoji);
		yunfei = (TextView) findViewById(R.id.yunfei);
		youhui = (TextView) findViewById(R.id.youhui);
		heji = (TextView) findViewById(R.id.heji);
		time =(TextView)findViewById(R.id.time);
		kuaid = (TextView) findViewById(R.id.kuaid);
		zaixian = (TextView) findViewById(R.id.zaixian);
		fapiao = (TextView) findViewById(R.id.fapiao);
		quxiao = (TextView) findViewById(R.id.quxiao);
		shanchu = (TextView) findViewById(R.id.shanchu);
		wuliu = (TextView) findViewById(R.id.wuliu);
		zhifu = (TextView) findViewById(R.id.zhifu);
		goumai = (TextView) findViewById(R.id.goumai);
		souhuo = (TextView) findViewById(R.id.souhuo);
		back = (ImageView) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listview);
		scrollView=(ScrollView)findViewById(R.id.scrollView);
		// Starts the page scrolled to the top.
		scrollView.smoothScrollTo(0, 0);

		// Each button gets its own MyOnclick, which keeps no state and dispatches on the clicked
		// view's id.
		shanchu.setOnClickListener(new MyOnclick());
		wuliu.setOnClickListener(new MyOnclick());
		zhifu.setOnClickListener(new MyOnclick());
		goumai.setOnClickListener(new MyOnclick());
		souhuo.setOnClickListener(new MyOnclick());
		quxiao.setOnClickListener(new MyOnclick());

		list=new ArrayList<OrderDetail>();
		myapplication = (Myapplication) getApplicationContext();
		orderDetailAdapter=new OrderDetailAdapter(OrderDetailActivity.this, list);
		listView.setAdapter(orderDetailAdapter);
		requestQueue = Volley.newRequestQueue(this);
		// The user must be loaded before makeHttpDetail runs, because every request reads its
		// timestamp, token and user_id.
		user = SaveUser.readuser(this);
		// getExtras() returns null when the intent has no extras, so starting this screen without
		// an "order_id" bundle throws here.
		order_id = this.getIntent().getExtras().getString("order_id");
		makeHttpDetail(order_id);

		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Posts the order id with the auth fields to the detail endpoint, then, in the reply, fills
	 * the header, money, delivery and invoice views, the goods list and the action buttons, in
	 * that order.
	 */
	private void makeHttpDetail(String order_id) {
		String url = "https://api.shop.example/order/order/detail";
		Map<String, String> map = new HashMap<String, String>();
		// The same five-key form (from, order_id, timestamp, token, user_id) is built by each
		// request method in this class.
		map.put("from", "Android");
		map.put("order_id", order_id);
		map.put("timestamp", user.getTimestamp());
		map.put("token", user.getToken());
		map.put("user_id", user.getUser_id());
			requestdetail = new NormalPostRequest(url,
					new Response.Listener<JSONObject>() {

						public void onResponse(JSONObject response) {
							UtilTools.log(response.toString());
							try {
								JSONObject datajson = response
										.getJSONObject("data");
								dingdan.setText("订单号："
										+ datajson.getString("order_sn"));
								dingdan_context.setText(datajson
										.getString("order_status"));
								name.setText(datajson.getString("consignee"));
								phone.setText(datajson.getString("consignee_tel"));
								address.setText(datajson
										.getString("consignee_addr"));
								// Money values are shown exactly as the server's strings, with a
								// yuan sign in front; no number parsing is done.
								xiaoji.setText("￥"+datajson
										.getString("goods_total_money"));
								yunfei.setText("￥"+datajson
										.getString("shipping_fee"));
								youhui.setText("￥"+datajson.getString("discount"));
								heji.setText("￥"+datajson
										.getString("order_amount"));
								time.setText(datajson.getString("add_time"));
								
								// getJSONObject throws if a key is missing. The catch below then
								// skips everything after it, so a missing receipt_info leaves the
								// goods list empty and the buttons at their layout defaults.
								JSONObject express_info=datajson.getJSONObject("express_info");
								zaixian.setText(express_info.getString("pay_way"));
								kuaid.setText(express_info.getString("shipping_way"));
								JSONObject receipt_info=datajson.getJSONObject("receipt_info");
								fapiao.setText(receipt_info.getString("inv_payee"));
								
								JSONArray goods_list=datajson.getJSONArray("goods_list");
								// Each goods entry becomes one OrderDetail; entries are appended,
								// not merged, so a second reply would show the goods twice.
								for(int i=0;i<goods_list.length();i++){
									OrderDetail orderDetail=new OrderDetail();
									orderDetail.setGoods_id(goods_list.getJSONObject(i).getString("goods_id"));
									orderDetail.setGoods_name(goods_list.getJSONObject(i).getString("goods_name"));
									orderDetail.setGoods_price(goods_list.getJSONObject(i).getString("goods_price"));
									orderDetail.setGoods_number(goods_list.getJSONObject(i).getString("goods_number"));
									orderDetail.setGoods_img(goods_list.getJSONObject(i).getString("goods_img"));
									orderDetail.setIs_gift(goods_list.getJSONObject(i).getString("is_gift"));
									list.add(orderDetail);
								}
								orderDetailAdapter.notifyDataSetChanged();
								
								JSONObject allow_handle=datajson.getJSONObject("allow_handle");
								// All six buttons are hidden first and then re-shown one by one. A
								// flag whose string form is not exactly "true" leaves its button
								// hidden; for example, "1" hides it.
								quxiao.setVisibility(View.GONE);
								shanchu.setVisibility(View.GONE);
								wuliu.setVisibility(View.GONE);
								zhifu.setVisibility(View.GONE);
								goumai.setVisibility(View.GONE);
								souhuo.setVisibility(View.GONE);
								if(allow_handle.getString("allow_pay").equals("true")){
									zhifu.setVisibility(View.VISIBLE);
								}
								if(allow_handle.getString("allow_cancel").equals("true")){
									quxiao.setVisibility(View.VISIBLE);
								}
								if(allow_handle.getString("allow_delete").equals("true")){
									shanchu.setVisibility(View.VISIBLE);
								}
								if(allow_handle.getString("have_shipping").equals("true")){
									wuliu.setVisibility(View.VISIBLE);
								}
								if(allow_handle.getString("allow_rebuy").equals("true")){
									goumai.setVisibility(View.VISIBLE);
								}
								if(allow_handle.getString("allow_confirm").equals("true")){
									souhuo.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						public void onErrorResponse(VolleyError error) {
							UtilTools.toast(OrderDetailActivity.this, "网络状态不好");
						}
					}, map);
			requestQueue.add(requestdetail);
	}

	/**
	 * Posts a cancel for the order; a toast shows only when the reply's "error" is "0", and any
	 * other reply is only logged.
	 */
	private void makeHttpQuxiao(String order_id) {
		String url = "https://api.shop.example/order/order/cancelOrder";
		Map<String, String> map = new HashMap<String, String>();
		map.put("from", "Android");
		map.put("order_id", order_id);
		map.put("timestamp", user.getTimestamp());
		map.put("token", user.getToken());
		map.put("user_id", user.getUser_id());
			requestQuxiao = new NormalPostRequest(url,
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							UtilTools.log(response.toString());
							try {
								if (response.getString("error").equals("0")) {
									UtilTools.toast(OrderDetailActivity.this,
											"订单已取消");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							UtilTools.toast(OrderDetailActivity.this, "网络状态不好");
						}
					}, map);
			requestQueue.add(requestQuxiao);
	}

	/**
	 * Same shape as the cancel request, against the delete endpoint; the success toast needs
	 * "error" to equal "0".
	 */
	private void makeHttpShanchu(String order_id) {
		String url = "https://api.shop.example/order/order/deleteOrder";
		Map<String, String> map = new HashMap<String, String>();
		map.put("from", "Android");
		map.put("order_id", order_id);
		map.put("timestamp", user.getTimestamp());
		map.put("token", user.getToken());
		map.put("user_id", user.getUser_id());
			requestShanchu = new NormalPostRequest(url,
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							UtilTools.log(response.toString());
							try {
								if (response.getString("error").equals("0")) {
									UtilTools.toast(OrderDetailActivity.this,
											"订单已删除");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							UtilTools.toast(OrderDetailActivity.this, "网络状态不好");
						}
					}, map);
			requestQueue.add(requestShanchu);
	}

	/**
	 * Posts a receipt confirmation; the success toast needs "error" to equal "0".
	 */
	private void makeHttpQueren(String order_id) {
		String url = "https://api.shop.example/order/order/confirmOrder";
		Map<String, String> map = new HashMap<String, String>();
		map.put("from", "Android");
		map.put("order_id", order_id);
		map.put("timestamp", user.getTimestamp());
		map.put("token", user.getToken());
		map.put("user_id", user.getUser_id());
			requestQueren = new NormalPostRequest(url,
					new Response.Listener<JSONObject>() {

						public void onResponse(JSONObject response) {
							UtilTools.log(response.toString());
							try {
								if (response.getString("error").equals("0")) {
									UtilTools.toast(OrderDetailActivity.this,
											"收货成功");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						public void onErrorResponse(VolleyError error) {
						}
					}, map);
			requestQueue.add(requestQueren);
	}

	/**
	 * Posts a buy-again request; on "error" equal to "0" it opens ShoppingActivity instead of
	 * showing a toast.
	 */
	private void makeHttpzaici(String order_id) {
		String url = "https://api.shop.example/flow/flow/buy_again";
		Map<String, String> map = new HashMap<String, String>();
		map.put("from", "Android");
		map.put("order_id", order_id);
		map.put("timestamp", user.getTimestamp());
		map.put("token", user.getToken());
		map.put("user_id", user.getUser_id());
			requestzaici = new NormalPostRequest(url,
					new Response.Listener<JSONObject>() {

						public void onResponse(JSONObject response) {
							UtilTools.log(response.toString());
							try {
								if (response.getString("error").equals("0")) {
									startActivity(new Intent(
											OrderDetailActivity.this,
											ShoppingActivity.class));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							UtilTools.toast(OrderDetailActivity.this, "网络状态不好");
						}
					}, map);
			requestQueue.add(requestzaici);
	}

	/**
	 * Runs the action for whichever of the six buttons was tapped, using the order_id field loaded
	 * in init.
	 */
	class MyOnclick implements View.OnClickListener {
		public MyOnclick() {
		}

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.quxiao:
				// Cancel, delete and confirm-receipt each use a dialog that can't be dismissed by
				// tapping outside it, and the request is sent only from the positive button.
				AlertDialog.Builder builderQuxiao = new AlertDialog.Builder(
						OrderDetailActivity.this);
				builderQuxiao.setMessage("确认取消订单？");
				builderQuxiao.setCancelable(false);
				builderQuxiao.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								makeHttpQuxiao(order_id);
							}
						});
				builderQuxiao.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alertDialog1 = builderQuxiao.create();
				alertDialog1.show();
				break;
			case R.id.shanchu:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OrderDetailActivity.this);
				builder.setMessage("确认删除订单？");
				builder.setCancelable(false);
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								makeHttpShanchu(order_id);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				break;
			// The logistics screen gets the order id through an intent extra under "order_id".
			case R.id.wuliu:
				Intent intent = new Intent(OrderDetailActivity.this,
						WuLiuActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("order_id", order_id);
				intent.putExtras(bundle2);
				startActivity(intent);
				break;
			// The pay screen gets no extras here; the order id is handed over through
			// Myapplication.setOrderId instead.
			case R.id.zhifu:

				startActivity(new Intent(OrderDetailActivity.this,PayActivity.class));
				myapplication.setOrderId(order_id);
				break;
			case R.id.souhuo:
				AlertDialog.Builder builderQueren = new AlertDialog.Builder(
						OrderDetailActivity.this);
				builderQueren.setMessage("确认收货？");
				builderQueren.setCancelable(false);
				builderQueren.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								makeHttpQueren(order_id);
							}
						});
				builderQueren.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alertDialog2 = builderQueren.create();
				alertDialog2.show();
				break;
			// Buy-again is sent at once, with no confirm dialog.
			case R.id.goumai:
				makeHttpzaici(order_id);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * The Umeng onResume/onPause calls are paired with the activity lifecycle so that analytics
	 * can time the session on this screen.
	 */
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
