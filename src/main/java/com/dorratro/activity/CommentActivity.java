/*
 * Shows the goods of one order so each can be commented on. onCreate reads order_id from the
 * launching intent and builds a ListView with a header and footer around a CommentAdapter. It then
 * posts the saved user's id, token and timestamp to the order-detail endpoint. Each goods_list
 * entry in the reply becomes a Comment2 item in the list the adapter shares, and the publish
 * button passes control to the adapter's http() method. init must run before makeHttpDetail,
 * because the request reads the user loaded there and is added to the queue created there.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.dorratro.adapter.CommentAdapter;
import com.dorratro.model.index.Comment2;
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

public class CommentActivity extends Activity{
    private ListView listView;
    private TextView fabiao;
    private View header,footer;
    private CommentAdapter commentAdapter;
    /**
     * Backing list shared by reference with commentAdapter. Items are appended to it and the
     * adapter is then notified, so the list must not be replaced by a new one.
     */
    private List<Comment2> list;

    private ImageView back;

    private User user;
    private Request<JSONObject> requestDetail;
    private RequestQueue requestQueue;
    private String order_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_activity);
        // Requires the launching intent to carry extras with order_id. Without any extras,
        // getExtras() returns null and this line throws.
        order_id = getIntent().getExtras().getString("order_id");
        init();
        makeHttpDetail();
    }
    private void init(){
        listView = (ListView) findViewById(R.id.list);
        fabiao = (TextView) findViewById(R.id.fabiao);
        header = LayoutInflater.from(this).inflate(R.layout.comment_head,null);
        footer = LayoutInflater.from(this).inflate(R.layout.comment_footer,null);
        back = (ImageView) findViewById(R.id.back);
        list = new ArrayList<Comment2>();

        // Header and footer are added before setAdapter, which older platform versions require for
        // a ListView.
        listView.addHeaderView(header);
        listView.addFooterView(footer);
        // The same order_id used for the detail request is handed to the adapter, so both work on
        // one order.
        commentAdapter = new CommentAdapter(this,list,order_id);
        listView.setAdapter(commentAdapter);

        user = SaveUser.readuser(this);
        requestQueue = Volley.newRequestQueue(this);
        fabiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing is delegated to the adapter, which holds the goods list and the order
                // id.
                commentAdapter.http();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void makeHttpDetail(){
        String url = "https://api.shopapp.example/order/order/detail";
        Map<String,String> map = new HashMap<String, String>();
        map.put("user_id",user.getUser_id());
        map.put("token",user.getToken());
        map.put("timestamp",user.getTimestamp());
        map.put("from","Android");
        map.put("order_id",order_id);
        map.put("uuid", Installation.id(this));
        requestDetail = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                UtilTools.log(jsonObject.toString());
                try {
                    // Only an error value of "0" fills the list. Any other value leaves the list
                    // unchanged and shows no message.
                    if(jsonObject.getString("error").equals("0")){
                        JSONArray array = jsonObject.getJSONObject("data").getJSONArray("goods_list");
                        for(int i=0;i<array.length();i++){
                            JSONObject object = array.getJSONObject(i);
                            Comment2 comment2 = new Comment2();
                            comment2.setHead(object.getString("goods_img"));
                            comment2.setName(object.getString("goods_name"));
                            comment2.setPrice(object.getString("goods_price"));
                            comment2.setGoods_id(object.getString("goods_id"));
                            list.add(comment2);
                            // The adapter is notified after each item, so rows appear one by one.
                            // A missing key in a later entry throws into the catch, and the items
                            // already added stay in the list.
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilTools.toast(CommentActivity.this,"网络状态不好");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilTools.toast(CommentActivity.this,"网络状态不好");
            }
        },map);
        requestQueue.add(requestDetail);
    }
}
