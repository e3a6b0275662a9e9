/*
 * Shows the shopping cart in a fragment. A cart_list request fills the item list, the
 * threshold-reduction and gift activities, and the tag rows from the JSON reply; when the server
 * reports an empty cart it fills a grid of suggested goods instead. Shoppinghandler is where later
 * changes land: it is handed to ShoppingAdapter, and onClick and the load path send it messages
 * that update the total and the select-all box and rebuild the tags from the checked items. The
 * item, activity and tag lists are shared by the request callback, the handler and the adapters,
 * so each rebuild ends with notifyDataSetChanged. Checkout passes the checked items to the
 * application object and opens the order confirmation screen.
 */
package com.dorratro.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dorratro.activity.ConfirmedOrderActivity;
import com.dorratro.activity.GoodsActivity;
import com.dorratro.activity.LoginAcitivty;
import com.dorratro.activity.MainActivity;
import com.dorratro.activity.OrderActivity;
import com.dorratro.adapter.HotGridViewAdapter;
import com.dorratro.adapter.ShoppingAdapter;
import com.dorratro.application.Myapplication;
import com.dorratro.model.index.Goods;
import com.dorratro.model.index.Hot;
import com.dorratro.model.index.Shopping;
import com.dorratro.model.index.Shopping_gift;
import com.dorratro.model.index.Shopping_give_goods;
import com.dorratro.model.index.Shopping_manjian_tag;
import com.dorratro.model.index.User;
import com.dorratro.pull.PullToRefreshNoMoreLayout;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的购物车的fragment
 */
public class ShoppingcatFragment extends Fragment implements View.OnClickListener {
	/**
	 * Tag list that sits inside footerView, the footer of the cart list, not in the fragment
	 * layout itself.
	 */
	private ListView manjian_list_view;
	private RelativeLayout no_shopping, yes_shopping;
	private CheckBox checkBox;
	private TextView zonge, jiesuan, zonge_youhui;
	private GridView gridview;
	private ListView listView;
	private FooterAdapter footerAdapter;
	/**
	 * Cart items parsed from goods_list, and the list handed to ShoppingAdapter. The handler and
	 * onClick read each item's check flag, price and quantity from it, and it is cleared at the
	 * start of every load.
	 */
	private List<Shopping> list;
	private List<Hot> hot_list;
	private User user;
	/**
	 * Reduction activities from reduce_list, each with a min and max amount, a reduce amount and
	 * the goods ids it covers.
	 */
	private List<Shopping_give_goods> shopping_give_goodses_list;
	/**
	 * Gift activities from gift_list, each with its amount bounds, the gift goods it adds and the
	 * goods ids it covers.
	 */
	private List<Shopping_gift> shopping_give_list;
	/**
	 * Select-all state. It starts true, a checkbox click flips it, and message 2 overwrites it.
	 */
	private boolean ischeckBox = true;
	private View footerView;
	private PullToRefreshNoMoreLayout ptrl;
	private ShoppingAdapter shoppingAdapter;
	private HotGridViewAdapter hotGridViewAdapter;
	private Request<JSONObject> requestshopping;
	private MaterialRefreshLayout materialRefreshLayout;
	/**
	 * Tag rows ("满减" or "赠品" plus a text) shown by FooterAdapter. The response builds them first,
	 * and every handler message rebuilds them.
	 */
	private List<Shopping_manjian_tag> shopping_manjian_list;
	private Context context;
	/**
	 * Message codes: 1 carries the checked total as the string "allmenoy", 2 carries "check" ("1"
	 * ticks the select-all box), 3 reloads the cart. Every message, 0 included, then rebuilds the
	 * tags from the checked items.
	 */
	public Handler Shoppinghandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// This shows the raw total first; the what 1 block near the end replaces it with
				// the total less the reductions.
				zonge.setText("￥"+msg.getData().getString("allmenoy"));
				UtilTools.log("收到了handler      pagesize  ");
			}
			if (msg.what == 2) {
				if (msg.getData().getString("check").equals("1")) {
					checkBox.setChecked(true);
					ischeckBox = true;
				} else {
					checkBox.setChecked(false);
					ischeckBox = false;
				}
				UtilTools.log("收到了handler      pagesize  ");
			}
			if (msg.what == 3) {
				// The cast requires the fragment to be hosted by MainActivity. httpShopping clears
				// the lists before returning, so the recomputation below sees empty lists, and the
				// tags only come back when the response sends message 0.
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.handler.sendEmptyMessage(2);
				httpShopping();
			}
			// Tags are rebuilt from scratch, so the ones built at load time are dropped here.
			shopping_manjian_list.clear();
			// Adds up the reduce amount of every reduction activity that qualifies.
			float youhui = 0;// 满足条件的满减合计
			for (int i = 0; i < shopping_give_goodses_list.size(); i++) {
				Shopping_give_goods shopping_give_goods = shopping_give_goodses_list.get(i);
				// Sum of the checked items covered by this activity. A goods id listed twice in
				// goods_ids counts its item twice.
				float all = 0;
				for (int j = 0; j < shopping_give_goods.getGoods_ids().size(); j++) {
					for (int k = 0; k < list.size(); k++) {
						// An item counts toward an activity when that activity's goods id entry
						// equals the item's goods id. Its price times its quantity is added only
						// if the item is checked.
						if (shopping_give_goods.getGoods_ids().get(j).equals(list.get(k).getGoods_id())) {
							if (list.get(k).ischeck()) {
								// Float.parseFloat throws NumberFormatException on a non-numeric
								// string, and nothing in this handler catches it.
								float number = Float.parseFloat(list.get(k).getGoods_number());
								all += Float.parseFloat(list.get(k).getGoods_price()) * number;
							}
						}
					}
				}
				// 最高金额为 0.00 时没有上限
				if (shopping_give_goods.getMax_amount().equals("0.00")) {
					if (all >= Float.parseFloat(shopping_give_goods.getMin_amount())) {
						Shopping_manjian_tag shopping_manjian_tag = new Shopping_manjian_tag();
						shopping_manjian_tag.setContent(shopping_give_goods.getAct_name());
						shopping_manjian_tag.setName("满减");
						shopping_manjian_list.add(shopping_manjian_tag);
						youhui += Float.parseFloat(shopping_give_goods.getReduce());
					}
				} else {
					// With an upper bound, the activity applies when min ≤ all < max. Example: min
					// 100, max 200 — all 150 qualifies, all 200 does not. The third check repeats
					// the first.
					if (all >= Float.parseFloat(shopping_give_goods.getMin_amount())) {
						if (all < Float.parseFloat(shopping_give_goods.getMax_amount())) {
							if (all >= Float.parseFloat(shopping_give_goods.getMin_amount())) {
								Shopping_manjian_tag shopping_manjian_tag = new Shopping_manjian_tag();
								shopping_manjian_tag.setContent(shopping_give_goods.getAct_name());
								shopping_manjian_tag.setName("满减");
								shopping_manjian_list.add(shopping_manjian_tag);
								youhui += Float.parseFloat(shopping_give_goods.getReduce());
							}
						}
					}
				}
				// Visibility is set after each activity inside the loop, so the final state
				// reflects the running sum over all activities. With no reduction activities this
				// never runs, and the earlier visibility stays.
				if (youhui > 0) {
					zonge_youhui.setVisibility(View.VISIBLE);
					zonge_youhui.setText("已经优惠" + youhui + "元");
				} else {
					zonge_youhui.setVisibility(View.GONE);
				}
			}
			// Gift activities add one tag per gift goods, as "name×num", and nothing to youhui.
			for (int i = 0; i < shopping_give_list.size(); i++) {
				Shopping_gift shopping_give_goods = shopping_give_list.get(i);
				float all = 0, number;
				for (int j = 0; j < shopping_give_goods.getGoods_id().size(); j++) {
					for (int k = 0; k < list.size(); k++) {
						if (shopping_give_goods.getGoods_id().get(j).equals(list.get(k).getGoods_id())) {
							if (list.get(k).ischeck()) {
								number = Float.parseFloat(list.get(k).getGoods_number());
								all += Float.parseFloat(list.get(k).getGoods_price()) * number;
							}
						}
					}
				}
				if (shopping_give_goods.getMax_amount().equals("0.00")) {
					if (all >= Float.parseFloat(shopping_give_goods.getMin_amount())) {
						for (int L = 0; L < shopping_give_goods.getGoods_list().size(); L++) {
							Goods goods = shopping_give_goods.getGoods_list().get(L);
							Shopping_manjian_tag shopping_manjian_tag = new Shopping_manjian_tag();
							shopping_manjian_tag.setContent(goods.getGoods_name() + "×" + goods.getGoods_num());
							shopping_manjian_tag.setName("赠品");
							shopping_manjian_list.add(shopping_manjian_tag);
						}
					}
				}
				// A bounded gift applies when min ≤ all ≤ max, with the upper bound inclusive,
				// unlike the reduction check above. Example: min 100, max 200 — all 200 qualifies.
				if (!shopping_give_goods.getMax_amount().equals("0.00")) {
					if (all <= Float.parseFloat(shopping_give_goods.getMax_amount())) {
						if (all >= Float.parseFloat(shopping_give_goods.getMin_amount())) {
							for (int L = 0; L < shopping_give_goods.getGoods_list().size(); L++) {
								Goods goods = shopping_give_goods.getGoods_list().get(L);
								Shopping_manjian_tag shopping_manjian_tag = new Shopping_manjian_tag();
								shopping_manjian_tag.setContent(goods.getGoods_name() + "×" + goods.getGoods_num());
								shopping_manjian_tag.setName("赠品");
								shopping_manjian_list.add(shopping_manjian_tag);
							}

						}
					}
				}

			}
			// The tag list is hidden whenever no activity qualified.
			if (shopping_manjian_list.size() == 0) {
				manjian_list_view.setVisibility(View.GONE);
			} else {
				manjian_list_view.setVisibility(View.VISIBLE);
			}
			if (msg.what == 1) {// 合计扣掉上面算出的满减
				// Example: allmenoy "150.00" and youhui 10 display as "￥140.00".
				zonge.setText("￥" + new DecimalFormat("##0.00").format(Float.parseFloat(msg.getData().getString("allmenoy")) - youhui));
			}
			// FooterAdapter reads the tag list size live, so it must be told after each rebuild.
			footerAdapter.notifyDataSetChanged();
			UtilTools.log("满减  满足条件的情况               " + shopping_manjian_list.size());
			super.handleMessage(msg);
		}

	};
	private RequestQueue requestQueue;
	private Myapplication myapplication;
	private View view;

	/**
	 * The order matters here: context and view must exist before init looks up views and inflates
	 * the footer, the lists before the adapters that get them, and user and requestQueue before
	 * httpShopping.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		view = LayoutInflater.from(context).inflate(R.layout.shoppingcat_fragment, null);
		myapplication = (Myapplication) context.getApplicationContext();
		init();
		user = SaveUser.readuser(context);
		requestQueue = Volley.newRequestQueue(context);
		list = new ArrayList<Shopping>();
		hot_list = new ArrayList<Hot>();
		shopping_give_goodses_list = new ArrayList<Shopping_give_goods>();
		shopping_give_list = new ArrayList<Shopping_gift>();
		shopping_manjian_list = new ArrayList<Shopping_manjian_tag>();
		footerAdapter = new FooterAdapter();
		shoppingAdapter = new ShoppingAdapter(getActivity(), list, Shoppinghandler, 2);
		hotGridViewAdapter = new HotGridViewAdapter(hot_list,context);
		gridview.setAdapter(hotGridViewAdapter);
		gridview.setFocusable(false);
		listView.setAdapter(shoppingAdapter);
		manjian_list_view.setAdapter(footerAdapter);

		listView.addFooterView(footerView);

		listView.setAdapter(shoppingAdapter);
		// Load-more is switched off, so only pull-to-refresh is active, and it reloads the whole
		// cart.
		materialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh);
		materialRefreshLayout.finishRefreshLoadMore();
		materialRefreshLayout.setLoadMore(false);
		materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
				httpShopping();

			}
			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

			}

			@Override
			public void onfinish() {

			}
		});
		// A tap on a suggested goods opens GoodsActivity with that goods id under "goodsId".
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(context, GoodsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("goodsId", hot_list.get(position).getGoods_id());
				UtilTools.log(hot_list.get(position).getGoods_id() + "           bundle");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Records an analytics event each time the view is created.
		MobclickAgent.onEvent(context, "EnterShoppingCart");
		user = SaveUser.readuser(context);
		httpShopping();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		user = SaveUser.readuser(context);// back from the login screen, checkout needs the new user
		// Only the box's look is reset; ischeckBox and each item's check flag keep their values.
		checkBox.setChecked(true);
		MobclickAgent.onPageStart("ShoppingcatFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShoppingcatFragment");
	}

	/**
	 * Looks up views in the inflated view and routes three clicks to onClick, so it must run after
	 * view and context are set.
	 */
	private void init() {
		checkBox = (CheckBox) view.findViewById(R.id.checkbox);
		zonge = (TextView) view.findViewById(R.id.zonge);
		zonge_youhui = (TextView) view.findViewById(R.id.zonge_youhui);
		jiesuan = (TextView) view.findViewById(R.id.jiesuan);

		listView = (ListView) view.findViewById(R.id.content_view);
		gridview = (GridView) view.findViewById(R.id.gridview);
		no_shopping = (RelativeLayout) view.findViewById(R.id.no_shopping);
		yes_shopping = (RelativeLayout) view.findViewById(R.id.yes_shopping);
		footerView = LayoutInflater.from(context).inflate(R.layout.shopping_activity_manjian, null);
		manjian_list_view = (ListView) footerView.findViewById(R.id.manjian);
		zonge.setOnClickListener(this);
		checkBox.setOnClickListener(this);
		jiesuan.setOnClickListener(this);

		// Matches the initial ischeckBox value of true.
		checkBox.setChecked(true);

	}

	/**
	 * Reloads the cart. This requires user to be non-null, because the request fields come from
	 * it.
	 */
	private void httpShopping() {

		String url = "https://api.cart.example/flow/flow_v15/index";
		Map<String, String> map = new HashMap<String, String>();
		map.put("act", "cart_list");
		map.put("timestamp", user.getTimestamp());
		map.put("token", user.getToken());
		map.put("user_id", user.getUser_id());
		map.put("uuid", Installation.id(context));
		map.put("from", "Android");
		// Clearing before sending empties the on-screen lists while the request is in flight, and
		// they stay empty if it fails.
		list.clear();
		hot_list.clear();
		shopping_manjian_list.clear();
		shopping_give_list.clear();
		shopping_give_goodses_list.clear();
		shoppingAdapter.notifyDataSetChanged();
		hotGridViewAdapter.notifyDataSetChanged();
		footerAdapter.notifyDataSetChanged();
		requestshopping = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				UtilTools.log("Shopping购物车列表" + response.toString());
				try {
					// The branch is chosen by the message text. Any other text fills nothing and
					// only stops the refresh indicator.
					if (response.getString("message").equals("成功")) {
						JSONObject datejson = response.getJSONObject("data");
						// 减免
						JSONArray reduce_list = datejson.getJSONArray("reduce_list");
						// 满赠
						JSONArray gift_list = datejson.getJSONArray("gift_list");
						JSONArray goodsList = datejson.getJSONArray("goods_list");
						// goods_count supplies total_price and total_reduce for the whole cart.
						JSONObject goodsjson = datejson.getJSONObject("goods_count");
						// All fields are read as strings. A missing key throws JSONException,
						// which the catch below turns into a toast, and items added before it stay
						// in the list.
						for (int i = 0; i < goodsList.length(); i++) {
							JSONObject item = goodsList.getJSONObject(i);
							Shopping shopping = new Shopping();
							shopping.setGoods_id(item.getString("goods_id"));
							shopping.setGoods_number(item.getString("goods_number"));
							shopping.setGoods_price(item.getString("goods_price"));
							shopping.setGoods_name(item.getString("goods_name"));
							shopping.setOriginal_img(item.getString("original_img"));
							shopping.setLack_number(item.getString("lack_number"));
							shopping.setStock(item.getString("stock"));
							shopping.setHgintegral(item.getString("hgintegral"));
							list.add(shopping);
						}
						UtilTools.log("商品列表                     " + list.size());

						for (int i = 0; i < reduce_list.length(); i++) {
							JSONObject item = reduce_list.getJSONObject(i);
							Shopping_give_goods shopping_give_goods = new Shopping_give_goods();
							shopping_give_goods.setMin_amount(item.getString("min_amount"));
							shopping_give_goods.setMax_amount(item.getString("max_amount"));
							shopping_give_goods.setAct_type_ext(item.getString("act_type_ext"));
							shopping_give_goods.setAct_id(item.getString("act_id"));
							shopping_give_goods.setAct_name(item.getString("act_name"));
							shopping_give_goods.setReduce(item.getString("reduce"));
							List<String> goods_ids_list = new ArrayList<String>();
							JSONArray goods_ids_json = item.getJSONArray("goods_ids");
							for (int j = 0; j < goods_ids_json.length(); j++) {
								goods_ids_list.add(goods_ids_json.getString(j));
							}
							shopping_give_goods.setGoods_ids(goods_ids_list);
							shopping_give_goodses_list.add(shopping_give_goods);
							// Tags built at load time compare against the server's total_price for
							// the whole cart, not the checked items, and both bounds are strict
							// here. The handler then recomputes them from each activity's own
							// checked items.
							if (shopping_give_goodses_list.get(i).getMax_amount().equals("0.00")) {
								if ((Float.parseFloat(shopping_give_goodses_list.get(i).getMin_amount())) < Float
										.parseFloat((goodsjson.getString("total_price")))) {
									Shopping_manjian_tag shopping_manjian_tag = new Shopping_manjian_tag();
									shopping_manjian_tag.setName("满减");
									shopping_manjian_tag.setContent(item.getString("act_name"));
									shopping_manjian_list.add(shopping_manjian_tag);
								}
							} else {
								if (Float.parseFloat(shopping_give_goodses_list.get(i).getMin_amount()) < Float
										.parseFloat((goodsjson.getString("total_price")))) {
									if (Float.parseFloat(shopping_give_goodses_list.get(i).getMax_amount()) > Float
											.parseFloat((goodsjson.getString("total_price")))) {

										Shopping_manjian_tag shopping_manjian_tag = new Shopping_manjian_tag();
										shopping_manjian_tag.setName("满减");
										shopping_manjian_tag.setContent(item.getString("act_name"));
										shopping_manjian_list.add(shopping_manjian_tag);
									}
								}
							}

						}
						UtilTools.log("满减                     " + shopping_give_goodses_list.size());

						for (int i = 0; i < gift_list.length(); i++) {
							JSONObject item = gift_list.getJSONObject(i);
							Shopping_gift shopping_gift = new Shopping_gift();
							shopping_gift.setMin_amount(item.getString("min_amount"));
							shopping_gift.setMax_amount(item.getString("max_amount"));
							shopping_gift.setAct_name(item.getString("act_name"));
							shopping_gift.setAct_id(item.getString("act_id"));

							List<Goods> goods_list = new ArrayList<Goods>();
							JSONArray goods_json = item.getJSONArray("goods");
							for (int j = 0; j < goods_json.length(); j++) {
								Goods goods = new Goods();
								JSONObject good_item = goods_json.getJSONObject(j);
								goods.setGoods_id(good_item.getString("goods_id"));
								goods.setGoods_name(good_item.getString("goods_name"));
								goods.setStock(good_item.getString("stock"));
								goods.setGoods_num(good_item.getString("goods_num"));
								goods_list.add(goods);
							}
							shopping_gift.setGoods_list(goods_list);

							List<String> goods_id = new ArrayList<String>();
							JSONArray goods_ids = item.getJSONArray("goods_ids");
							for (int j = 0; j < goods_ids.length(); j++) {
								goods_id.add(goods_ids.getString(j));
							}
							shopping_gift.setGoods_id(goods_id);

							shopping_give_list.add(shopping_gift);
							if (shopping_give_list.get(i).getMax_amount().equals("0.00")) {
								if ((Float.parseFloat(shopping_give_list.get(i).getMin_amount())) < Float
										.parseFloat((goodsjson.getString("total_price")))) {
									for (int L = 0; L < shopping_give_list.get(i).getGoods_list().size(); L++) {
										Goods goods = shopping_give_list.get(i).getGoods_list().get(L);
										Shopping_manjian_tag shopping_manjian_tag = new Shopping_manjian_tag();
										shopping_manjian_tag.setContent(goods.getGoods_name() + "×" + goods.getGoods_num());
										shopping_manjian_tag.setName("赠品");
										shopping_manjian_list.add(shopping_manjian_tag);
									}
								}
							} else {
								if (Float.parseFloat(shopping_give_list.get(i).getMin_amount()) < Float
										.parseFloat(goodsjson.getString("total_price"))) {
									if (Float.parseFloat(shopping_give_list.get(i).getMax_amount()) > Float
											.parseFloat(goodsjson.getString("total_price"))) {
										for (int L = 0; L < shopping_give_list.get(i).getGoods_list().size(); L++) {
											Goods goods = shopping_give_list.get(i).getGoods_list().get(L);
											Shopping_manjian_tag shopping_manjian_tag = new Shopping_manjian_tag();
											shopping_manjian_tag.setContent(goods.getGoods_name() + "×" + goods.getGoods_num());
											shopping_manjian_tag.setName("赠品");
											shopping_manjian_list.add(shopping_manjian_tag);
										}
									}
								}
							}
						}
						UtilTools.log("满赠                     " + shopping_give_list.size());
						UtilTools.log("满减满赠 LIST                     " + shopping_manjian_list.size());
						// Margins are in pixels: 20 on each side when there are tags, 0 otherwise.
						if (shopping_manjian_list.size() != 0) {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							params.setMargins(20, 20, 20, 20);
							manjian_list_view.setLayoutParams(params);
						} else {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							params.setMargins(0, 0, 0, 0);
							manjian_list_view.setLayoutParams(params);
						}
						shoppingAdapter.notifyDataSetChanged();

						// Only the exact string "0" hides the savings line; otherwise its
						// visibility is left for message 0 to decide.
						if (goodsjson.getString("total_reduce").equals("0")) {
							zonge_youhui.setVisibility(View.GONE);
						}
						// Example: total_price "200.00" and total_reduce "15" give "185.00".
						DecimalFormat fnum = new DecimalFormat("##0.00");
						String dd = fnum.format(Float.parseFloat(goodsjson.getString("total_price"))
								- Float.parseFloat(goodsjson.getString("total_reduce")));
						zonge_youhui.setText("已经优惠" + goodsjson.getString("total_reduce") + "元");
						zonge.setText("￥" + dd);
						footerAdapter.notifyDataSetChanged();
						no_shopping.setVisibility(View.GONE);
						yes_shopping.setVisibility(View.VISIBLE);
						Shoppinghandler.sendEmptyMessage(0);// 标签按各活动自己的商品重算，标签栏随之显示
					}
					// Empty cart: shows the suggested-goods grid in place of the cart layout.
					if (response.getString("message").equals("购物车还是空的哦")) {
						JSONObject datejson = response.getJSONObject("data");
						JSONArray goodsList = datejson.getJSONArray("list");
						hot_list.clear();
						for (int i = 0; i < goodsList.length(); i++) {
							JSONObject item = goodsList.getJSONObject(i);
							Hot hot = new Hot();
							hot.setGoods_id(item.getString("goods_id"));
							hot.setShop_price(item.getString("shop_price"));
							hot.setPromote_price(item.getString("promote_price"));
							hot.setGoods_name(item.getString("goods_name"));
							hot.setGoods_img(item.getString("original_img"));
							hot_list.add(hot);
						}
						UtilTools.log(hot_list.size() + "");
						hotGridViewAdapter.notifyDataSetChanged();
						no_shopping.setVisibility(View.VISIBLE);
						yes_shopping.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// Any exception in parsing, the handler excluded, ends here with the same
					// toast as a network error.
					UtilTools.toast(context, "网络状态不好");
				}
				// Both the success and the error path stop the refresh indicators, so a pull never
				// spins forever.
				materialRefreshLayout.finishRefresh();
				materialRefreshLayout.finishRefreshLoadMore();
			}

		}, new Response.ErrorListener() {
			// A network or HTTP failure leaves the lists empty, because they were cleared before
			// sending.
			public void onErrorResponse(VolleyError error) {
				UtilTools.log("SearchInfoActivity搜索" + error.getMessage());
				UtilTools.toast(context, "网络状态不好");
				materialRefreshLayout.finishRefresh();
				materialRefreshLayout.finishRefreshLoadMore();
			}
		}, map);
		// Volley delivers both listeners on the main thread, so they may touch views directly.
		requestQueue.add(requestshopping);
	}

	@Override
	public void onClick(View v) {
		float allmenoy = 0;
		switch (v.getId()) {
		case R.id.checkbox:
			// A click flips the select-all state and copies it to every item.
			ischeckBox = !ischeckBox;
			if (ischeckBox == true) {
				checkBox.setChecked(true);
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setIscheck(true);
				}
			} else {
				checkBox.setChecked(false);
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setIscheck(false);
				}
			}
			// The sum is only computed when everything is selected; clearing leaves allmenoy at 0.
			if (ischeckBox == true) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).ischeck()) {
						float price = Float.parseFloat(list.get(i).getGoods_price());
						// Here the quantity must be a whole number, because Integer.valueOf
						// rejects values such as "1.0". Clearing all items leaves a total of
						// "￥0.00".
						int num = Integer.valueOf(list.get(i).getGoods_number());
						allmenoy += price * num;
					}
				}

			}
			// Example: items 12.5 × 3 and 10 × 1 give 47.5, formatted as "47.50".
			DecimalFormat fnum = new DecimalFormat("##0.00");
			String dd = fnum.format(allmenoy);
			zonge.setText("￥" + dd);
			shoppingAdapter.notifyDataSetChanged();
			// The handler then subtracts the qualifying reductions from this total and rebuilds
			// the tags.
			Message message = Shoppinghandler.obtainMessage(1);// 标签和合计跟着选中的商品重算
			message.getData().putString("allmenoy", dd);
			message.sendToTarget();
			break;
		case R.id.jiesuan:
			// Collects the checked items in cart order for checkout.
			List<Shopping> mylist = new ArrayList<Shopping>();
			for (int i = 0; i < mylist.size(); i++) {
				UtilTools.log(mylist.get(i).ischeck() + "");
			}
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).ischeck()) {
					mylist.add(list.get(i));
				}
			}

			// With nothing checked no screen opens, but the payment event below is still recorded.
			if (mylist.size() != 0) {
				// A non-null, non-empty user name counts as logged in; otherwise the login screen
				// opens, and onResume re-reads the user on return.
				if (user.getUser_name() != null && !user.getUser_name().equals("")) {
					// The checked items reach the confirmation screen through the application
					// object, not the Intent.
					myapplication.setShippinglist(mylist);
					startActivityForResult(new Intent(context, ConfirmedOrderActivity.class), 1);
				} else {
					startActivity(new Intent(context, LoginAcitivty.class));
				}

			}
			MobclickAgent.onEvent(context, "MakePayment");
			break;

		}
	}

	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		user = SaveUser.readuser(context);
		// The saved user is re-read on every visibility change; the cart is fetched when the tab
		// is shown again (the argument is true when it is hidden).
		if (!hidden) {

			httpShopping();

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from checkout. Result 1 sends message 1 to MainActivity's handler;
		// result 2 opens the order list.
		if (requestCode == 1) {
			if (resultCode == 1) {
				UtilTools.log("收到了请求");
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.handler.sendEmptyMessage(1);
			}
			if (resultCode == 2) {
				// 提交订单
				startActivity(new Intent(context, OrderActivity.class));
			}
		}
	}

	/**
	 * Feeds the tag rows to manjian_list_view straight from shopping_manjian_list.
	 */
	private class FooterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the size live, so the count always follows the latest rebuild once notified.
			return shopping_manjian_list.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.shopping_activity_manjian_item, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView content = (TextView) view.findViewById(R.id.content);
			name.setText(shopping_manjian_list.get(position).getName());
			content.setText(shopping_manjian_list.get(position).getContent());

			return view;
		}
	}

}
