/*
 * Lists topic entries loaded page by page from a topic-list endpoint into a ListView with
 * pull-to-refresh and load-more. onCreate requests page 0 after setup. Each response clears the
 * list when it answers page 0 and otherwise appends parsed IndexContent objects. The page counter
 * advances only after a page parses without error, so a failed page is asked for again on the next
 * pull-up. Tapping a row opens one of three screens chosen by the entry's zhuanti_type.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dorratro.adapter.IndexContextAdapter;
import com.dorratro.model.index.IndexContent;
import com.dorratro.model.index.IndexContentGood;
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

public class ZhuantiListActivity extends Activity {
	private RequestQueue mRequestQueue;
	private Request<JSONObject> requestZhuantiList;
	private List<IndexContent> indexContentList;
	private User user;
	private IndexContextAdapter indexContextAdapter;
	private ListView listView;
	private ImageView back;
	/**
	 * Index of the next page load-more will ask for: 0 before any answer, 1 after page 0 parses, 2
	 * after page 1, and so on.
	 */
	private int pagesize = 0;
	private MaterialRefreshLayout materialRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuanti_list_activity);
		// date() must run first: init() hands indexContentList to the adapter, and
		// makeHttpZhuantiList reads user and mRequestQueue.
		date();
		init();
		makeHttpZhuantiList("0");
	}

	private void date() {
		mRequestQueue = Volley.newRequestQueue(this);
		user = SaveUser.readuser(this);
		indexContentList = new ArrayList<IndexContent>();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.listview);
		back = (ImageView) findViewById(R.id.back);
		indexContextAdapter = new IndexContextAdapter(this, indexContentList);
		listView.setAdapter(indexContextAdapter);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				// Type "0" or "1" opens SpecialActivity2, "2" opens SpecialActivity, and any other
				// value, for example "3", opens ActivityActivity. zhuanti_type is set for every
				// listed entry, since parsing reads it with getString, which throws when the key
				// is missing.
				if (indexContentList.get(position).getZhuanti_type()
						.equals("0")
						|| indexContentList.get(position).getZhuanti_type()
								.equals("1")) {
					intent = new Intent(ZhuantiListActivity.this,
							SpecialActivity2.class);
				} else if (indexContentList.get(position).getZhuanti_type()
						.equals("2")) {
					intent = new Intent(ZhuantiListActivity.this,
							SpecialActivity.class);
				} else {
					intent = new Intent(ZhuantiListActivity.this,
							ActivityActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putString("speical", indexContentList.get(position)
						.getId());
				// zhuanti_url is set only when the response carried it, so this extra may be null;
				// each target screen gets the same four keys whatever the type.
				bundle.putString("activity", indexContentList.get(position)
						.getZhuanti_url());
				bundle.putString("config_specname", indexContentList
						.get(position).getConfig_specname());
				bundle.putString("picture_url", indexContentList.get(position).getPicture_url());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
		materialRefreshLayout.setLoadMore(true);
		materialRefreshLayout.finishRefreshLoadMore();
		materialRefreshLayout
				.setMaterialRefreshListener(new MaterialRefreshListener() {
					@Override
					public void onRefresh(
							MaterialRefreshLayout materialRefreshLayout) {
						// A refresh starts again from page 0 and, once that page parses, leaves
						// pagesize at 1 for the next pull-up.
						pagesize = 0;
						makeHttpZhuantiList(pagesize + "");
					}

					@Override
					public void onfinish() {

					}

					@Override
					public void onRefreshLoadMore(
							MaterialRefreshLayout materialRefreshLayout) {
						// No increment here, because pagesize already names the next unfetched
						// page. Example: after pages 0 and 1 parse, pagesize is 2, so this asks
						// for "2"; if that fails it stays 2 and the next pull-up asks for "2"
						// again.
						makeHttpZhuantiList(pagesize + "");
						// Only the top indicator stops here; the load-more indicator stops when
						// the callbacks run.
						materialRefreshLayout.finishRefresh();
					}
				});
	}

	/**
	 * Posts a request for one page of 10 topics, sending the stored user's id, token and timestamp
	 * plus the Installation id as uuid. Volley calls the listeners on the main thread, so they
	 * update the list and views directly.
	 */
	private void makeHttpZhuantiList(final String page) {
		String url = "https://api.shop.example/zhuanti/zhuanti/zhuanti_list_v14";
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", user.getUser_id());
		map.put("token", user.getToken());
		map.put("timestamp", user.getTimestamp());
		map.put("uuid", Installation.id(this));
		map.put("from", "Android");
		map.put("page", page);
		map.put("pagesize", "10");

		requestZhuantiList = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						UtilTools.log(response.toString());
						// The captured page string decides the clear: a page-0 answer replaces the
						// list, and any other page appends to it.
						if (page.equals("0")) {
							indexContentList.clear();
						}
						try {
							// Topics sit under data.zhuanti_list; a missing data object or array
							// throws into the catch below.
							JSONObject datainfo = response
									.getJSONObject("data");
							JSONArray zhuanti_list = datainfo
									.getJSONArray("zhuanti_list");
							for (int i = 0; i < zhuanti_list.length(); i++) {
								JSONObject item = zhuanti_list
										.getJSONObject(i);
								IndexContent indexContent = new IndexContent();
								// Each getString throws when its key is absent, so an incomplete
								// element ends the loop: elements before it stay added, the rest
								// of the page is dropped and pagesize is not advanced.
								indexContent.setConfig_type(item
										.getString("config_type"));
								indexContent.setConfig_specname(item
										.getString("config_specname"));
								indexContent.setPicture_url(item
										.getString("picture_url"));
								indexContent.setSort(item.getString("sort"));
								indexContent.setId(item.getString("id"));
								indexContent.setAddress(item
										.getString("address"));
								indexContent.setZhuanti_type(item
										.getString("zhuanti_type"));
								// zhuanti_url and goodsinfo are optional; entries without them
								// keep those fields unset.
								if (item.has("zhuanti_url")) {
									indexContent.setZhuanti_url(item
											.getString("zhuanti_url"));
								}

								if (item.has("goodsinfo")) {
									// When goodsinfo is present, all six of its keys are required,
									// and a missing one ends parsing like a missing top-level key.
									JSONObject goodsinfo = item
											.getJSONObject("goodsinfo");
									IndexContentGood indexContentGood = new IndexContentGood();
									indexContentGood.setGoods_id(goodsinfo
											.getString("goods_id"));
									indexContentGood.setGoods_name(goodsinfo
											.getString("goods_name"));
									indexContentGood.setGoods_thumb(goodsinfo
											.getString("goods_thumb"));
									indexContentGood.setPromote_end_date(goodsinfo
											.getString("promote_end_date"));
									indexContentGood.setPromote_price(goodsinfo
											.getString("promote_price"));
									indexContentGood.setShop_price(goodsinfo
											.getString("shop_price"));
									indexContent
											.setIndexContentGood(indexContentGood);
								}
								indexContentList.add(indexContent);
							}
							indexContextAdapter.notifyDataSetChanged();
							UtilTools
									.log("zhuanti_list            "
											+ indexContentList.size());
							// Advanced only after the whole page parsed, so load-more moves on
							// only from a page that succeeded.
							pagesize++;
						} catch (Exception e) {
							e.printStackTrace();
							// Notify even on failure, since a page-0 clear or a partial append may
							// already have changed the list the adapter shows.
							indexContextAdapter.notifyDataSetChanged();
							UtilTools.toast(ZhuantiListActivity.this, "网络状态不好");
						}
						materialRefreshLayout.finishRefresh();
						materialRefreshLayout.finishRefreshLoadMore();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures leave the list and pagesize unchanged, so the same page
						// is requested on the next pull-up.
						UtilTools.toast(ZhuantiListActivity.this, "网络状态不好");
						materialRefreshLayout.finishRefresh();
						materialRefreshLayout.finishRefreshLoadMore();
					}
				}, map);
		mRequestQueue.add(requestZhuantiList);
	}
}
