/*
 * Shows the result screen after an order is submitted or paid. The heading depends on the
 * "orderhuo_pay" extra, and the order id is read from Myapplication rather than from the intent.
 * onCreate builds the list and adapter, then httpOrderDetail fetches the order and fills the goods
 * list and the consignee and order fields. Each of the three buttons stores a different code
 * through setFanhui, opens MainActivity and closes this screen.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorratro.adapter.OrderHuoAdapter;
import com.dorratro.application.Myapplication;
import com.dorratro.model.index.OrderList;
import com.dorratro.model.index.User;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHuoConfirmedActivity extends Activity implements
		View.OnClickListener {

	private ImageView back;
	private TextView see_order, see_index, text, phone, address,
			goods_id, goods_zhuangtai, name, price;
	private ListView listView;
	private RequestQueue requestQueue;
	private Request<JSONObject> requestOrderDetail;
	private User user;
	private OrderHuoAdapter orderHuoAdapter;
	private List<OrderList> list;
	/**
	 * The order id, read from the application object, not from the intent.
	 */
	private String orderhuo;
	private String orderhuo_pay;
	private Myapplication myapplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_huo_confirmed_activity);
		myapplication = (Myapplication) getApplicationContext();
		init();
		requestQueue = Volley.newRequestQueue(this);
		user = SaveUser.readuser(this);
		list = new ArrayList<OrderList>();
		orderHuoAdapter = new OrderHuoAdapter(list, this);
		Bundle bundle = this.getIntent().getExtras();

		orderhuo = myapplication.getOrderhuo();
		// The extras bundle and its "orderhuo_pay" key must both be present, or this throws; only
		// the exact value "pay" picks the payment heading, and any other value picks the submit
		// heading.
		orderhuo_pay = bundle.getString("orderhuo_pay");
		if (orderhuo_pay.equals("pay")) {
			text.setText("支付成功!");
		} else {
			text.setText("恭喜订单提交成功!");
		}

		httpOrderDetail(orderhuo);
		// The adapter is set after the request is queued. This still works because Volley delivers
		// the reply later on the main thread, which appends to the same list and calls
		// notifyDataSetChanged.
		listView.setAdapter(orderHuoAdapter);
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		see_order = (TextView) findViewById(R.id.see_order);
		see_index = (TextView) findViewById(R.id.see_index);
		text = (TextView) findViewById(R.id.text);
		phone = (TextView) findViewById(R.id.phone);
		address = (TextView) findViewById(R.id.address);
		goods_id = (TextView) findViewById(R.id.goods_id);
		goods_zhuangtai = (TextView) findViewById(R.id.goods_zhuangtai);
		name = (TextView) findViewById(R.id.name);
		price = (TextView) findViewById(R.id.price);
		listView = (ListView) findViewById(R.id.listview);

		back.setOnClickListener(this);
		see_order.setOnClickListener(this);
		see_index.setOnClickListener(this);

	}

	/**
	 * The three cases differ only in the string code stored through setFanhui ("3", "2" or "1")
	 * before MainActivity starts; this screen is then finished.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			myapplication.setFanhui("3");
			startActivity(new Intent(OrderHuoConfirmedActivity.this,
					MainActivity.class));
			finish();
			break;
		case R.id.see_order:
			myapplication.setFanhui("2");
			startActivity(new Intent(OrderHuoConfirmedActivity.this,
					MainActivity.class));
			finish();
			break;
		case R.id.see_index:
			myapplication.setFanhui("1");
			startActivity(new Intent(OrderHuoConfirmedActivity.this,
					MainActivity.class));
			finish();
			break;
		}

	}

	private void httpOrderDetail(String order_id) {
		
		String url = "https://api.shop.example/order/order/detail";

		Map<String, String> map = new HashMap<String, String>();
		// Unlike the other detail call, this one also sends page, pagesize and the installation
		// uuid.
		map.put("pagesize", "300");
		map.put("page", "0");
		map.put("from", "Android");
		map.put("order_id", order_id);
		map.put("token", user.getToken());
		map.put("timestamp", user.getTimestamp());
		map.put("user_id", user.getUser_id());
		map.put("uuid", Installation.id(this));
		requestOrderDetail = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						UtilTools.log("WLGQActivity搜索" + response.toString());
						try {

							JSONObject data = response.getJSONObject("data");

							JSONArray goods_list = data
									.getJSONArray("goods_list");

							// Each goods entry maps into an OrderList, with goods_price stored as
							// shop_price and goods_number as goods_num.
							for (int i = 0; i < goods_list.length(); i++) {
								JSONObject js = goods_list.getJSONObject(i);
								OrderList specialInfo = new OrderList();
								specialInfo.setGoods_id(js
										.getString("goods_id"));
								specialInfo
										.setShop_price(js
												.getString("goods_price"));
								specialInfo.setGoods_name(js
										.getString("goods_name"));
								specialInfo
										.setGoods_img(js.getString("goods_img"));
								specialInfo.setGoods_num(js
										.getString("goods_number"));
								list.add(specialInfo);
							}
							UtilTools.log(""+list.size());
							orderHuoAdapter.notifyDataSetChanged();

							name.setText(data.getString("consignee"));
							phone.setText(data.getString("consignee_tel"));
							address.setText(data.getString("consignee_addr"));
							// The order amount is shown raw, with no currency sign.
							price.setText(data.getString("order_amount"));
							goods_id.setText("订单号:" + data.getString("order_sn"));
							goods_zhuangtai.setText(data
									.getString("order_status"));

						} catch (Exception e) {
							UtilTools.log("SpecialActivity json"
									+ e.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						UtilTools.log("SpecialActivity 搜索"
								+ error.getMessage());
						UtilTools.toast(OrderHuoConfirmedActivity.this,
								"网络状态不好");
					}
				}, map);

		requestQueue.add(requestOrderDetail);

	}
}
