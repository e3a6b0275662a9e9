/*
 * Fetches a nested category tree over Volley and shows it as one flat ListView, with each child
 * row indented under its parent; tapping a row opens ClassifyOneActivity. onCreateView builds the
 * ListView and a SimpleAdapter over the shared list field, then makeHttpClassify posts the token,
 * the fixed "Android" value and the installation id to Util.CLASSIFY. On success, the callback
 * clears list, refills it depth-first through addCategories and then notifies the adapter. On
 * failure it only shows a toast and leaves the rows unchanged. The click listener reads from the
 * same list entries, so the rows and the data must stay in step.
 */
package com.dorratro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorratro.activity.ClassifyOneActivity;
import com.dorratro.model.index.User;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.Util;
import com.dorratro.utils.UtilTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类：不带 cat_id 请求 CLASSIFY 得到分类树，子分类缩进列在父分类下面；点一项进 ClassifyOneActivity
 */
public class ClassifyFragment extends Fragment {
    private View view;
    private Activity context;
    private ListView listView;
    /**
     * Holds one map per visible row, in display order. cat_id and cat_name are the raw values
     * handed on when the row is tapped. text is the indented label that is shown.
     */
    private List<Map<String, String>> list;
    private SimpleAdapter adapter;
    private User user;
    private RequestQueue requestQueue;
    private Request<JSONObject> requestClassify;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = LayoutInflater.from(context).inflate(R.layout.classify_fragment, null);
        listView = (ListView) view.findViewById(R.id.listview);
        list = new ArrayList<Map<String, String>>();
        // Only the text key is bound, to android.R.id.text1. The cat_id and cat_name keys stay in
        // the map only for the click handler.
        adapter = new SimpleAdapter(context, list, android.R.layout.simple_list_item_1,
                new String[]{"text"}, new int[]{android.R.id.text1});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ClassifyOneActivity.class);
                Bundle bundle = new Bundle();
                // The adapter has no header rows, so position indexes list directly. The activity
                // gets the id under classify and the name without its indent.
                bundle.putString("classify", list.get(position).get("cat_id"));
                bundle.putString("name", list.get(position).get("cat_name"));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        requestQueue = Volley.newRequestQueue(context);
        // user must be set before makeHttpClassify runs, because that method reads its token.
        user = SaveUser.readuser(context);
        makeHttpClassify();
        return view;
    }

    private void makeHttpClassify() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", user.getToken());
        map.put("from", "Android");
        map.put("uuid", Installation.id(context));
        requestClassify = new NormalPostRequest(Util.CLASSIFY, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                // The old rows are cleared first, so a repeated response replaces them instead of
                // adding duplicates.
                list.clear();
                try {
                    // Top-level categories start with an empty indent. If parsing throws partway,
                    // the rows added before the failure stay, because notifyDataSetChanged still
                    // runs after the catch.
                    addCategories(response.getJSONObject("data").getJSONArray("cat_list"), "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves list and the adapter unchanged; only the toast appears.
                UtilTools.toast(context, "网络状态不好");
            }
        }, map);
        // Volley sends both listeners back on the main thread, which the adapter update needs.
        requestQueue.add(requestClassify);
    }

    /**
     * Adds each category and then, at once, its children, so the rows come out in pre-order. For
     * example, [A{children:[A1]}, B] gives the rows A, A1 (indented by two ideographic spaces),
     * then B. If cat_id or cat_name is missing, getString throws and the whole walk stops.
     */
    private void addCategories(JSONArray cat_list, String indent) throws Exception {
        for (int i = 0; i < cat_list.length(); i++) {
            JSONObject item = cat_list.getJSONObject(i);
            Map<String, String> map = new HashMap<String, String>();
            map.put("cat_id", item.getString("cat_id"));
            map.put("cat_name", item.getString("cat_name"));
            map.put("text", indent + item.getString("cat_name"));
            list.add(map);
            if (item.has("children")) {
                // Each level adds two more ideographic spaces, so a grandchild row gets four.
                addCategories(item.getJSONArray("children"), indent + "　　");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The name passed here must match the one given to onPageEnd in onPause, so the two calls
        // form one page visit.
        MobclickAgent.onPageStart("ClassifyFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ClassifyFragment");
    }
}
