/*
 * Binds a list of Order records to order rows, showing a single-item layout or a thumbnail strip
 * and showing or hiding each action button according to the order's string flags. Every button in
 * a row gets a MYOnClick that holds the row position. A click opens another activity with the
 * order id, asks for confirmation first, or sends a Volley form POST signed with the user loaded
 * by SaveUser. The POST helpers share one request queue and one progress overlay. After a cancel,
 * delete or confirm response they send message 1 to the caller's handler so the owner can react.
 */
package com.dorratro.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.dorratro.activity.CommentActivity;
import com.dorratro.activity.OrderDetailActivity;
import com.dorratro.activity.PayActivity;
import com.dorratro.activity.ShoppingActivity;
import com.dorratro.activity.WuLiuActivity;
import com.dorratro.application.Myapplication;
import com.dorratro.model.index.Order;
import com.dorratro.model.index.User;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Rows are addressed only by position into list; getItem and getItemId expose no order data, so
 * code that needs an order reads list directly.
 */
public class OrderFragmentAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference, not copied: edits to the caller's list show up after
	 * notifyDataSetChanged, and click handlers read it again at click time.
	 */
	private List<Order> list;
	/**
	 * Receives empty message 1 after cancel, delete and confirm responses; the adapter never reads
	 * it otherwise.
	 */
	private Handler handler;
	/**
	 * Read once in the constructor and never reassigned, so every request uses the token,
	 * timestamp and user id stored at that moment.
	 */
	private User user;
	private RequestQueue requestQueue;
	/**
	 * Each helper overwrites its own field with the request it builds just before adding it to the
	 * queue.
	 */
	private Request<JSONObject> requestQuxiao, requestShanchu, requestQueren,
			requestzaici, requestzhifu;
	/**
	 * A single overlay instance shared by the cancel, delete and confirm flows, each of which
	 * shows it with its own status text and dismisses it in both the success and error callbacks.
	 */
	private SVProgressHUD mSVProgressHUD;
	/**
	 * Carries the chosen order id to PayActivity, which gets no intent extras from this adapter.
	 */
	private Myapplication myapplication;

	public OrderFragmentAdapter(Context context, List<Order> list,
			Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		user = SaveUser.readuser(context);
		requestQueue = Volley.newRequestQueue(context);
		myapplication = (Myapplication) context.getApplicationContext();
		mSVProgressHUD = new SVProgressHUD(context);// 菊花
	}

	@Override
	public int getCount() {
		// The row count follows the list size at each call; list must be non-null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_list_item, null);
			viewHolder.order_sn = (TextView) convertView
					.findViewById(R.id.order_sn);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.num = (TextView) convertView.findViewById(R.id.num);
			viewHolder.order_status = (TextView) convertView
					.findViewById(R.id.order_status);
			viewHolder.one_num = (TextView) convertView
					.findViewById(R.id.one_num);
			viewHolder.allmemoy = (TextView) convertView
					.findViewById(R.id.allmemoy);

			viewHolder.quxiao = (TextView) convertView.findViewById(R.id.quxiao);
			viewHolder.wuliu = (TextView) convertView.findViewById(R.id.wuliu);
			viewHolder.shanchu = (TextView) convertView
					.findViewById(R.id.shanchu);
			viewHolder.lijizhifu = (TextView) convertView
					.findViewById(R.id.lijizhifu);
			viewHolder.zaichigoumai = (TextView) convertView
					.findViewById(R.id.zaichigoumai);

			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.querenshouhuo = (TextView) convertView
					.findViewById(R.id.querenshouhuo);
			viewHolder.fabiaopinglun = (TextView) convertView
					.findViewById(R.id.fabiaopinglun);

			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.image);
			viewHolder.image1 = (ImageView) convertView
					.findViewById(R.id.image1);
			viewHolder.image2 = (ImageView) convertView
					.findViewById(R.id.image2);
			viewHolder.image3 = (ImageView) convertView
					.findViewById(R.id.image3);
			viewHolder.image4 = (ImageView) convertView
					.findViewById(R.id.image4);

			viewHolder.one_rel = (RelativeLayout) convertView
					.findViewById(R.id.one_rel);
			viewHolder.more_rel = (RelativeLayout) convertView
					.findViewById(R.id.more_rel);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Listeners are replaced on every bind because a recycled row still carries listeners
		// holding some earlier position.
		viewHolder.quxiao.setOnClickListener(new MYOnClick(position));
		viewHolder.wuliu.setOnClickListener(new MYOnClick(position));
		viewHolder.shanchu.setOnClickListener(new MYOnClick(position));
		viewHolder.lijizhifu.setOnClickListener(new MYOnClick(position));
		viewHolder.zaichigoumai.setOnClickListener(new MYOnClick(position));
		viewHolder.querenshouhuo.setOnClickListener(new MYOnClick(position));
		viewHolder.one_rel.setOnClickListener(new MYOnClick(position));
		viewHolder.more_rel.setOnClickListener(new MYOnClick(position));
		viewHolder.fabiaopinglun.setOnClickListener(new MYOnClick(position));

		// Text fields come straight from the order; the total gets a currency sign prefix.
		viewHolder.order_sn.setText(list.get(position).getOrder_sn());
		viewHolder.order_status.setText(list.get(position).getOrder_status());
		viewHolder.allmemoy.setText("￥" + list.get(position).getTotal());
		// The layout depends on the image list size, not on the item count: exactly one image
		// selects one_rel with name, unit price and quantity. Any other size selects more_rel with
		// the total count and thumbnails.
		if (list.get(position).getList().size() == 1) {
			viewHolder.one_rel.setVisibility(View.VISIBLE);
			viewHolder.more_rel.setVisibility(View.GONE);
			viewHolder.name.setText(list.get(position).getGoods_name());
			viewHolder.price.setText("￥" + list.get(position).getGoods_price());
			viewHolder.one_num.setText("  ×  "
					+ list.get(position).getNumber());
			// The same drawable serves as placeholder while loading and as the fallback on a
			// failed load.
			Picasso.with(context).load(list.get(position).getList().get(0))
					.placeholder(R.mipmap.morentu)
					.error(R.mipmap.morentu).into(viewHolder.image);
		} else {
			// An empty image list also lands here. It matches none of the size checks below, so no
			// thumbnail load is started.
			viewHolder.one_rel.setVisibility(View.GONE);
			viewHolder.more_rel.setVisibility(View.VISIBLE);
			// Shows the order's total number of pieces, not the number of thumbnails.
			viewHolder.num.setText("共" + list.get(position).getNumber() + "件");
			UtilTools.log("有多少张图片             "+list.get(position).getList().size());
			// Two images: image1 and image2 are loaded, and image3 and image4 are set to GONE.
			// Visibility is set in every branch because a recycled row may have shown four
			// thumbnails.
			if(list.get(position).getList().size()==2){
				Picasso.with(context)
				.load(list.get(position).getList().get(0))
				.placeholder(R.mipmap.morentu)
				.error(R.mipmap.morentu).into(viewHolder.image1);
				Picasso.with(context)
				.load(list.get(position).getList().get(1))
				.placeholder(R.mipmap.morentu)
				.error(R.mipmap.morentu).into(viewHolder.image2);
				viewHolder.image2.setVisibility(View.VISIBLE);
				viewHolder.image3.setVisibility(View.GONE);
				viewHolder.image4.setVisibility(View.GONE);
			}
			// Three images: thumbnails 0 to 2 go into image1 to image3, and only image4 is hidden.
			if(list.get(position).getList().size()==3){
				Picasso.with(context)
				.load(list.get(position).getList().get(0))
				.placeholder(R.mipmap.morentu)
				.error(R.mipmap.morentu).into(viewHolder.image1);
				Picasso.with(context)
				.load(list.get(position).getList().get(1))
				.placeholder(R.mipmap.morentu)
				.error(R.mipmap.morentu).into(viewHolder.image2);
				Picasso.with(context)
				.load(list.get(position).getList().get(2))
				.placeholder(R.mipmap.morentu)
				.error(R.mipmap.morentu).into(viewHolder.image3);
				viewHolder.image2.setVisibility(View.VISIBLE);
				viewHolder.image3.setVisibility(View.VISIBLE);
				viewHolder.image4.setVisibility(View.GONE);
			}
			// Four or more images fill all four slots. For example, six images show only the first
			// four, and the rest are not displayed.
			if(list.get(position).getList().size()>=4){
				Picasso.with(context)
				.load(list.get(position).getList().get(0))
				.placeholder(R.mipmap.morentu)
				.error(R.mipmap.morentu).into(viewHolder.image1);
				Picasso.with(context)
				.load(list.get(position).getList().get(1))
				.placeholder(R.mipmap.morentu)
				.error(R.mipmap.morentu).into(viewHolder.image2);
				Picasso.with(context)
				.load(list.get(position).getList().get(2))
				.placeholder(R.mipmap.morentu)
				.error(R.mipmap.morentu).into(viewHolder.image3);
				Picasso.with(context)
				.load(list.get(position).getList().get(3))
				.placeholder(R.mipmap.morentu)
				.error(R.mipmap.morentu).into(viewHolder.image4);
				viewHolder.image2.setVisibility(View.VISIBLE);
				viewHolder.image3.setVisibility(View.VISIBLE);
				viewHolder.image4.setVisibility(View.VISIBLE);
			}
		}

		// Each flag is a string compared against "true" exactly, so "TRUE", "1" or an empty value
		// hides the button. The flags must be non-null for equals to be called.
		if (list.get(position).getAllow_cancel().equals("true")) {
			viewHolder.quxiao.setVisibility(View.VISIBLE);
		} else {
			viewHolder.quxiao.setVisibility(View.GONE);
		}
		if (list.get(position).getAllow_delete().equals("true")) {
			viewHolder.shanchu.setVisibility(View.VISIBLE);
		} else {
			viewHolder.shanchu.setVisibility(View.GONE);
		}
		if (list.get(position).getAllow_pay().equals("true")) {
			viewHolder.lijizhifu.setVisibility(View.VISIBLE);
		} else {
			viewHolder.lijizhifu.setVisibility(View.GONE);
		}
		if (list.get(position).getAllow_rebuy().equals("true")) {
			viewHolder.zaichigoumai.setVisibility(View.VISIBLE);
		} else {
			viewHolder.zaichigoumai.setVisibility(View.GONE);
		}
		if (list.get(position).getAllow_confirm().equals("true")) {
			viewHolder.querenshouhuo.setVisibility(View.VISIBLE);
		} else {
			viewHolder.querenshouhuo.setVisibility(View.GONE);
		}
		// The logistics button depends on have_shipping rather than an allow_ flag.
		if (list.get(position).getHave_shipping().equals("true")) {
			viewHolder.wuliu.setVisibility(View.VISIBLE);
		} else {
			viewHolder.wuliu.setVisibility(View.GONE);
		}
		if (list.get(position).getAllow_comment().equals("true")) {
			viewHolder.fabiaopinglun.setVisibility(View.VISIBLE);
		} else {
			viewHolder.fabiaopinglun.setVisibility(View.GONE);
		}
		return convertView;
	}

	// 缓存
	class ViewHolder {
		/**
		 * Views looked up once per inflated row and reused for every later bind of that row.
		 */
		private TextView order_sn, price, num, order_status, one_num, allmemoy,
				quxiao, wuliu, shanchu, lijizhifu, zaichigoumai,name,querenshouhuo,fabiaopinglun;
		private ImageView image,image1,image2,image3, image4;
		private RelativeLayout one_rel, more_rel;
	}

	// 单击事件
	class MYOnClick implements View.OnClickListener {
		/**
		 * The position is captured when the row is bound. The order itself is fetched from list
		 * only when the click happens, so it reflects the list contents at that time.
		 */
		private int position;

		public MYOnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// One listener class serves every clickable view in a row, so the action is chosen
			// from the clicked view's id.
			switch (v.getId()) {
			// Both layouts open the same detail screen and pass the id under the key "order_id".
			case R.id.one_rel:
				Intent intent1 = new Intent(context, OrderDetailActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("order_id", list.get(position).getOrder_id());
				intent1.putExtras(bundle1);
				context.startActivity(intent1);
				break;
			case R.id.more_rel:
				Intent intent2 = new Intent(context, OrderDetailActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("order_id", list.get(position).getOrder_id());
				intent2.putExtras(bundle2);
				context.startActivity(intent2);
				break;
			case R.id.quxiao:
				// Cancelling needs confirmation. Because the dialog is not cancelable, the user
				// must press one of the two buttons, and only the positive one sends the request.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("确认取消订单？");
				builder.setCancelable(false);
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// 取消订单
								makeHttpQuxiao(list.get(position).getOrder_id());
							}

						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				builder.create().show();
				break;
			case R.id.shanchu:
				// Same confirmation pattern as cancel, sending the delete request on the positive
				// button.
				AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
				builder2.setMessage("确认删除订单？");
				builder2.setCancelable(false);
				builder2.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								makeHttpShanchu(list.get(position).getOrder_id());
							}

						});
				builder2.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				builder2.create().show();
				break;
			// Rebuy is sent at once with no dialog, and the response decides whether the cart
			// screen opens.
			case R.id.zaichigoumai:
				makeHttpzaici(list.get(position).getOrder_id());
				break;

			case R.id.querenshouhuo:
				// Receipt confirmation uses the same non-cancelable confirm dialog before posting.
				AlertDialog.Builder builder4 = new AlertDialog.Builder(context);
				builder4.setMessage("确认收货？");
				builder4.setCancelable(false);
				builder4.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// 确认收货
								makeHttpQueren(list.get(position).getOrder_id());
							}
						});
				builder4.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				builder4.create().show();
				break;
			case R.id.lijizhifu:
				// startActivity only schedules the launch, so storing the order id right
				// afterwards still happens before PayActivity's own code runs on the main thread.
				context.startActivity(new Intent(context,PayActivity.class));
				myapplication.setOrderId(list.get(position).getOrder_id());
				break;
			case R.id.wuliu:
				// Logistics and comment screens receive the id the same way as the detail screen,
				// under the "order_id" extra.
				Intent intent5 = new Intent(context, WuLiuActivity.class);
				Bundle bundle5 = new Bundle();
				bundle5.putString("order_id", list.get(position).getOrder_id());
				intent5.putExtras(bundle5);
				context.startActivity(intent5);
				break;
			case R.id.fabiaopinglun:
				Intent intent6 = new Intent(context, CommentActivity.class);
				Bundle bundle6 = new Bundle();
				bundle6.putString("order_id", list.get(position).getOrder_id());
				intent6.putExtras(bundle6);
				context.startActivity(intent6);
				break;
			}
		}
	}

	// 取消订单
	private void makeHttpQuxiao(String order_id) {
		// The overlay is shown first so it can cover the request. Both callbacks dismiss it.
		mSVProgressHUD.showWithStatus("取消中...");
		String url = "https://api.shop.example/order/order/cancelOrder";
		// The form carries from, order_id, timestamp, token and user_id. Delete, confirm and rebuy
		// send the same five keys.
		Map<String, String> map = new HashMap<String, String>();
		map.put("from", "Android");
		map.put("order_id", order_id);
		map.put("timestamp", user.getTimestamp());
		map.put("token", user.getToken());
		map.put("user_id", user.getUser_id());
		requestQuxiao = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						UtilTools.log(response.toString());
						try {
							// The handler is notified before the error code is checked. So any
							// parsed response, even one with a nonzero error, triggers message 1,
							// and the success toast appears only when error equals "0".
							handler.sendEmptyMessage(1);
							if (response.getString("error").equals("0")) {
								UtilTools.toast(context, "订单已取消");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						mSVProgressHUD.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilTools.toast(context, "网络状态不好");
						mSVProgressHUD.dismiss();
					}
				}, map);
		requestQueue.add(requestQuxiao);
	}

	// 删除
	private void makeHttpShanchu(String order_id) {
		mSVProgressHUD.showWithStatus("删除中...");
		String url = "https://api.shop.example/order/order/deleteOrder";
		Map<String, String> map = new HashMap<String, String>();
		map.put("from", "Android");
		map.put("order_id", order_id);
		map.put("timestamp", user.getTimestamp());
		map.put("token", user.getToken());
		map.put("user_id", user.getUser_id());
		// The flow matches cancel: handler message 1 on every parsed response and a toast only for
		// error "0".
		requestShanchu = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						UtilTools.log(response.toString());
						try {
							handler.sendEmptyMessage(1);
							if (response.getString("error").equals("0")) {
								UtilTools.toast(context, "订单已删除");
							}
						} catch (Exception e) {
							e.printStackTrace();
							UtilTools.toast(context, "网络状态不好");
						}
						mSVProgressHUD.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilTools.toast(context, "网络状态不好");
						mSVProgressHUD.dismiss();
					}
				}, map);
		requestQueue.add(requestShanchu);
	}

	// 确认
	private void makeHttpQueren(String order_id) {
		mSVProgressHUD.showWithStatus("确认收货中...");
		String url = "https://api.shop.example/order/order/confirmOrder";
		Map<String, String> map = new HashMap<String, String>();
		map.put("from", "Android");
		map.put("order_id", order_id);
		map.put("timestamp", user.getTimestamp());
		map.put("token", user.getToken());
		map.put("user_id", user.getUser_id());
		// On error "0" a success toast appears. In every parsed case the handler is told to react
		// through message 1.
		requestQueren = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						UtilTools.log(response.toString());
						try {
							handler.sendEmptyMessage(1);
							if (response.getString("error").equals("0")) {
								UtilTools.toast(context, "收货成功");
							}
						} catch (Exception e) {
							e.printStackTrace();
							UtilTools.toast(context, "网络状态不好");
						}
						mSVProgressHUD.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilTools.toast(context, "网络状态不好");
						mSVProgressHUD.dismiss();
					}
				}, map);
		requestQueue.add(requestQueren);
	}

	// 再次购买
	private void makeHttpzaici(String order_id) {
		// Unlike the other form helpers, this one calls showWithStatus nowhere before sending. The
		// overlay is still dismissed in both callbacks.
		String url = "https://api.shop.example/flow/flow/buy_again";
		Map<String, String> map = new HashMap<String, String>();
		map.put("from", "Android");
		map.put("order_id", order_id);
		map.put("timestamp", user.getTimestamp());
		map.put("token", user.getToken());
		map.put("user_id", user.getUser_id());
		requestzaici = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						UtilTools.log(response.toString());
						try {
							// On error "0" the cart activity opens. Any other code produces no
							// visible feedback, because no toast is shown for it.
							if (response.getString("error").equals("0")) {
								context.startActivity(new Intent(context,
										ShoppingActivity.class));
							}
						} catch (Exception e) {
							e.printStackTrace();
							UtilTools.toast(context, "网络状态不好");
						}
						mSVProgressHUD.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilTools.toast(context, "网络状态不好");
						mSVProgressHUD.dismiss();
					}
				}, map);
		requestQueue.add(requestzaici);
	}

	// 去付款
	private void makeHttpzhifu(String order_id) {
		// This form omits the timestamp key and sends only from, order_id, token and user_id.
		String url = "https://api.shop.example/flow/flowcheckout/goPay";
		Map<String, String> map = new HashMap<String, String>();
		map.put("from", "Android");
		map.put("order_id", order_id);
		map.put("token", user.getToken());
		map.put("user_id", user.getUser_id());
		requestzhifu = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						UtilTools.log(response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilTools.toast(context, "网络状态不好");
					}
				}, map);
		requestQueue.add(requestzhifu);
	}
}
