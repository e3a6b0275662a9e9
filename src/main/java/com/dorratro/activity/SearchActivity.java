/*
 * Shows a search screen with three parts: a list of saved past searches, a grid of suggested terms
 * fetched from the server on every resume, and a text box with a search button. A term from the
 * box, the grid or the Enter key is added to the stored history through setlistdate. It is then
 * passed as the "searchInfo" extra to SearchInfoAcitvity, and this activity finishes. Tapping a
 * history row opens that term without saving it again.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.dorratro.adapter.SearchGridAdapter;
import com.dorratro.adapter.SearchListAdapter;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SavaSearch;
import com.dorratro.utils.UtilTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity implements View.OnClickListener {
    private TextView back;
    private ImageView sousuo;
    private TextView clear;
    private EditText like;
    private View header;
    private View footer;
    private SVProgressHUD mSVProgressHUD;

    private GridView gridview;
    private List<String> gridlist;
    private SearchGridAdapter searchGridAdapter;

    private ListView listview;
    private SearchListAdapter searchListAdapter;
    /**
     * Backing list for the history rows. Each entry is a map holding the term under the key
     * "item", the key that setlistdate writes and the row click reads.
     */
    private List<Map<String, String>> listlist;

    private RequestQueue requestQueue;
    private Request<JSONObject> requestsearch;

    /**
     * Counts the Enter key events seen by dispatchKeyEvent. Its parity decides which event
     * launches the results screen.
     */
    private int t = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        init();
        requestQueue = Volley.newRequestQueue(this);
        listlist = new ArrayList<Map<String, String>>();
        gridlist = new ArrayList<String>();
        mSVProgressHUD = new SVProgressHUD(this);
        //获取历史记录
        listlist = SavaSearch.getInfo(this, "sousuo");


        //ListView搜索历史绑定适配器
        searchListAdapter = new SearchListAdapter(this, listlist);
        // The adapter built just above keeps the list object read from storage, so later code
        // changes listlist in place and calls notifyDataSetChanged rather than assigning a new
        // list. The header holds the suggestion grid and the footer holds the clear button, which
        // is why init looks those views up inside the inflated header and footer. Passing false
        // makes both rows unselectable.
        listview.addHeaderView(header, null, false);
        listview.addFooterView(footer, null, false);
        listview.setAdapter(searchListAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(SearchActivity.this, SearchInfoAcitvity.class);
                Bundle bundle = new Bundle();
                // 减去头部视图所占的位置
                bundle.putString("searchInfo", listlist.get(position - 1).get("item"));
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
        //GridView绑定适配器
        searchGridAdapter = new SearchGridAdapter(this, gridlist);
        gridview.setAdapter(searchGridAdapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Unlike a history tap, a grid tap stores the term in the history before opening
                // the results.
                setlistdate(gridlist.get(position).toString());
                Intent intent = new Intent(SearchActivity.this, SearchInfoAcitvity.class);
                Bundle bundle = new Bundle();
                bundle.putString("searchInfo", gridlist.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
                finish();

            }
        });
    }

    private void init() {
        header = LayoutInflater.from(this).inflate(R.layout.search_header, null);
        footer = LayoutInflater.from(this).inflate(R.layout.search_footer, null);
        back = (TextView) findViewById(R.id.back);
        clear = (TextView) footer.findViewById(R.id.clear);
        sousuo = (ImageView) findViewById(R.id.sousuo);
        like = (EditText) findViewById(R.id.like);
        listview = (ListView) findViewById(R.id.listview);
        gridview = (GridView) header.findViewById(R.id.gridview);
        back.setOnClickListener(this);
        clear.setOnClickListener(this);
        sousuo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sousuo:
                // The box text is stored and sent exactly as typed, including an empty string.
                setlistdate(like.getText().toString());
                Intent intent = new Intent(SearchActivity.this, SearchInfoAcitvity.class);
                Bundle bundle = new Bundle();
                bundle.putString("searchInfo", like.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            case R.id.clear:
                //清除全部历史记录
                SavaSearch.clearinfo(this);
                // The stored history is wiped first, then the shared list is emptied in place so
                // the adapter shows no rows.
                listlist.clear();
                searchListAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the suggested terms. The grid list is emptied at once, then refilled from the "data"
     * array of the response, with each element turned into its string form. A response without
     * that array lands in the empty catch, leaving the grid empty, while a network error shows a
     * toast instead.
     */
    private void indexsearch() {
        String url = "https://api.store.example/search/search/init_search";
        Map<String, String> map = new HashMap<String, String>();
        gridlist.clear();
        requestsearch = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log("LoginAcitvity搜索" + response.toString());
                try {
                    JSONArray gridjson = response.getJSONArray("data");
                    for (int i = 0; i < gridjson.length(); i++) {
                        gridlist.add(gridjson.get(i).toString());
                    }
                    searchGridAdapter.notifyDataSetChanged();

                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.log("LoginAcitvity搜索" + error.getMessage());
                UtilTools.toast(SearchActivity.this,"网络状态不好");
            }
        }, map);
        requestQueue.add(requestsearch);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the suggestions reload whenever the screen comes back to the
        // front.
        indexsearch();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Appends the term as a new "item" map and passes the whole list to removeRepetList. It then
     * saves the list under the "sousuo" key that onCreate reads back and refreshes the rows.
     */
    private void setlistdate(String string) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("item", string);
        listlist.add(map);
        SavaSearch.removeRepetList(listlist);
        SavaSearch.saveInfo(this, "sousuo", listlist);
        searchListAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handles Enter anywhere on the screen. Every Enter event hides the keyboard, stores the
        // box text and builds the results intent. The event is consumed by returning true, so it
        // never reaches the focused view.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 0);
            }
            setlistdate(like.getText().toString());
            Intent intent = new Intent(SearchActivity.this, SearchInfoAcitvity.class);
            Bundle bundle = new Bundle();
            bundle.putString("searchInfo", like.getText().toString());
            intent.putExtras(bundle);
            // 按下和抬起各触发一次，只在第二次跳转
            t++;
            // Worked example: the first Enter event makes t equal 1 and does nothing more, and the
            // second makes t equal 2, which starts the results screen and finishes this one.
            if (t % 2 == 0) {
                startActivity(intent);
                finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
