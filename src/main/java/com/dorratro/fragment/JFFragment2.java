/*
 * Loads the user's bonus entries once from the integral bonus endpoint and shows them in a
 * ListView. onCreateView inflates the layout and stores the context, then init links an empty list
 * to the adapter, reads the saved user, makes a request queue and calls bonus. The Volley success
 * callback turns each element of the response's data array into a JFBonus, appends it to the
 * shared list and refreshes the adapter. Parse failures and request errors both show the same
 * network toast.
 */
package com.dorratro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorratro.adapter.JFFragment2Adapter;
import com.dorratro.model.index.JFBonus;
import com.dorratro.model.index.User;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JFFragment2 extends Fragment {


    private View view;

    private Context context;

    private User user;

    private RequestQueue requestQueue;
    private Request<JSONObject> bonus;//红包

    private ListView listView;
    /**
     * Created empty in init and given to the adapter; the bonus callback appends to this same
     * object and then calls notifyDataSetChanged, so it must stay the instance the adapter was
     * built with.
     */
    private List<JFBonus> list;
    private JFFragment2Adapter jfFragment2Adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.jf_fragment2, null);

        // Stored before init runs, because init needs it for the adapter, SaveUser and the Volley
        // queue.
        context = getContext();

        init();
        return view;
    }


    private void init() {
        listView = (ListView) view.findViewById(R.id.list);
        list = new ArrayList<>();
        jfFragment2Adapter = new JFFragment2Adapter(context, list);
        listView.setAdapter(jfFragment2Adapter);

        user = SaveUser.readuser(context);
        // A new queue is built each time the view is created, and this fragment's requests go only
        // through it.
        requestQueue = Volley.newRequestQueue(context);

        bonus();

    }


    private void bonus() {
        String url = "https://api.shop.example/integral/integral/bonus";
        Map<String, String> params = new HashMap<>();
        // The user id, token and timestamp come from the saved user; one request asks for page 1
        // with a page size of 100, and no later pages are requested here.
        params.put("user_id", user.getUser_id());
        params.put("token", user.getToken());
        params.put("timestamp", user.getTimestamp());
        params.put("from", "Android");
        params.put("page", "1");
        params.put("pagesize", "100");
        bonus = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                // A response without a data key is dropped silently, with no items added and no
                // toast.
                if (response.has("data")) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getString throws when a key is missing; entries parsed before the
                            // failing one stay in list, but notifyDataSetChanged is skipped and
                            // the toast is shown instead.
                            JSONObject temp = jsonArray.getJSONObject(i);
                            JFBonus jfBonus = new JFBonus();
                            jfBonus.setIntegral(temp.getString("type_id"));
                            jfBonus.setShow_name(temp.getString("show_name"));
                            jfBonus.setType_money(temp.getString("type_money"));
                            jfBonus.setIntegral(temp.getString("integral"));
                            jfBonus.setIs_integral(temp.getString("is_integral"));
                            jfBonus.setMin_goods_amount(temp.getString("min_goods_amount"));
                            jfBonus.setSend_type(temp.getString("send_type"));
                            jfBonus.setUse_start_date(temp.getString("use_start_date"));
                            jfBonus.setUse_end_date(temp.getString("use_end_date"));
                            jfBonus.setStatus(temp.getString("status"));
                            jfBonus.setUsed(temp.getString("used"));
                            list.add(jfBonus);
                        }
                        jfFragment2Adapter.notifyDataSetChanged();
                        UtilTools.log("jffragment2                                            " + list.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                        UtilTools.toast(context, "网络状态不好");
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors show the same toast as parse failures, and the list keeps
                // whatever it held before.
                UtilTools.toast(context, "网络状态不好");
            }
        }, params);
        requestQueue.add(bonus);
    }

}
