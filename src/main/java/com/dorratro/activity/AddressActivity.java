/*
 * Shows the signed-in user's saved addresses in a pull-to-refresh list and, when opened with the
 * "from" extra set to ConfirmedOrderActivity, hands the tapped address back to the caller. The
 * list object is created once and refilled in place by makeHttpAllAddress. That method runs on
 * every onResume and on each pull-down. Each response clears the list, parses the data array into
 * Address objects, notifies the adapter and ends both refresh animations. The footer's add-address
 * text opens AddAddressActivity, and coming back from it resumes this screen, which reloads the
 * list.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.dorratro.adapter.AddressAdapter;
import com.dorratro.model.index.Address;
import com.dorratro.model.index.User;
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

public class AddressActivity extends Activity {

    private ListView listView;
    private RequestQueue requestQueue;
    private Request<JSONObject> requestAllAddress;
    /**
     * The adapter is built over this exact object in init(), so the code only clears and refills
     * it and then calls notifyDataSetChanged; it never assigns a new list.
     */
    private List<Address> list;
    private User user;
    private AddressAdapter addressAdapter;
    private MaterialRefreshLayout materialRefreshLayout;
    private TextView addaddress;
    private ImageView back;
    private View footer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_actvity);
        // date() has to run before init(): it creates list, which init() passes to the adapter. It
        // also creates requestQueue and user, which every request uses.
        date();
        init();
    }

    private void init() {

        footer = LayoutInflater.from(this).inflate(R.layout.address_activity_footer,null);
        // Looked up in the inflated footer rather than in the activity layout, because the
        // add-address text lives only in the footer view.
        addaddress = (TextView) footer.findViewById(R.id.address);
        back = (ImageView) findViewById(R.id.back);
        listView = (ListView) findViewById(R.id.listview);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tap does something only when this screen was opened from the
                // order-confirmation flow; in every other case item clicks are ignored.
                if ("ConfirmedOrderActivity".equals(getIntent().getStringExtra("from"))){
                    Intent intent = new Intent();
                    intent.putExtra("name", list.get(position).getConsignee());
                    intent.putExtra("phone", list.get(position).getMobile());
                    // The parts are joined with no separator. For example, "A", "B", "C" and "12
                    // Road" become "AB C12 Road" without spaces, that is "ABC12 Road".
                    intent.putExtra("address", list.get(position).getProvince() + list.get(position).getCity() + list.get(position).getDistrict() + list.get(position).getAddress());
                    intent.putExtra("address_id",list.get(position).getAddress_id());
                    // The caller reads RESULT_OK together with these four extras; finish() then
                    // returns control to it.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        addaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without asking for a result. The new address appears because onResume
                // reloads the whole list when this screen returns.
                AddressActivity.this.startActivity(new Intent(AddressActivity.this,AddAddressActivity.class));
            }
        });

        addressAdapter = new AddressAdapter(list,this);
        // The footer is added before setAdapter because older platform releases reject a footer
        // added after the adapter is set. It is no list item: only its add-address text reacts.
        listView.addFooterView(footer, null, false);
        listView.setAdapter(addressAdapter);

        materialRefreshLayout = (MaterialRefreshLayout)findViewById(R.id.refresh);
        // Load-more is switched off because the request sends no page parameter and the full list
        // comes back in one response.
        materialRefreshLayout.finishRefreshLoadMore();
        materialRefreshLayout.setLoadMore(false);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                makeHttpAllAddress();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }

            @Override
            public void onfinish() {

            }
        });
    }

    private void date() {
        requestQueue = Volley.newRequestQueue(this);
        // Read once; the user id, token and timestamp from it sign every address request, so user
        // must be non-null by then.
        user = SaveUser.readuser(this);

        list = new ArrayList<>();
    }


    private void makeHttpAllAddress() {

        String url = "https://api.shop.example/order/address/get_all_address";
        Map<String, String> map = new HashMap<>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("from", "Android");
        map.put("uuid", Installation.id(this));

        requestAllAddress = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Clearing first means a malformed body leaves the list empty rather than stale,
                // and the catch block still notifies the adapter so the empty state is drawn.
                list.clear();
                UtilTools.log(response.toString());
                try {
                    // getJSONArray throws if data is missing or not an array, and getString throws
                    // for any missing field. One bad entry therefore stops the loop, and the
                    // entries added before it stay in the list.
                    JSONArray datajson = response.getJSONArray("data");
                    for (int i = 0; i < datajson.length(); i++) {
                        Address address = new Address();
                        address.setAddress_id(datajson.getJSONObject(i).getString("address_id"));
                        address.setConsignee(datajson.getJSONObject(i).getString("consignee"));
                        address.setMobile(datajson.getJSONObject(i).getString("mobile"));
                        address.setAddress(datajson.getJSONObject(i).getString("address"));
                        address.setIs_default(datajson.getJSONObject(i).getString("is_default"));
                        address.setProvince(datajson.getJSONObject(i).getString("province"));
                        address.setProvince_id(datajson.getJSONObject(i).getString("province_id"));
                        address.setCity(datajson.getJSONObject(i).getString("city"));
                        address.setCity_id(datajson.getJSONObject(i).getString("city_id"));
                        address.setDistrict(datajson.getJSONObject(i).getString("district"));
                        address.setDistrict_id(datajson.getJSONObject(i).getString("district_id"));
                        list.add(address);
                    }
                    UtilTools.log(list.size()+"");
                    addressAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    addressAdapter.notifyDataSetChanged();
                    UtilTools.toast(AddressActivity.this, "网络状态不好");
                }
                // These run after both the success and the parse-failure branches, so the refresh
                // spinner stops either way; the error listener does the same.
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(AddressActivity.this, "网络状态不好");
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        }, map);
        requestQueue.add(requestAllAddress);
    }

    @Override
    protected void onResume() {
        // Loading on every resume covers the first display and any return from AddAddressActivity.
        // The call only queues a request, so running it before super.onResume does not block.
        makeHttpAllAddress();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
