/*
 * Shows one review row per ordered goods item, each with three rating bars and a text box, and
 * posts every review for the order in one request. getView inflates a fresh row on every call and
 * records it in rows under its position. http(), called by the owner, walks the list, reads each
 * recorded row's ratings and text into a JSON array, and sends it with the stored user's id, token
 * and timestamp. On an "error" of "0" the hosting screen is closed, so the context given must be
 * an Activity.
 */
package com.dorratro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorratro.model.index.Comment2;
import com.dorratro.model.index.User;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter {


    private Context context;
    private List<Comment2> list;
    private String order_id;
    private User user;
    private RequestQueue requestQueue;
    private Request<JSONObject> requesttijiao;
    private Map<Integer, View> rows = new HashMap<Integer, View>();// 每个商品显示着的那一行，提交时读它的评分和内容

    public CommentAdapter(Context context, List<Comment2> list, String order_id) {
        this.context = context;
        this.list = list;
        this.order_id = order_id;
        // The user is read once here, so the user_id, token and timestamp sent later are the ones
        // saved when the adapter was built.
        user = SaveUser.readuser(context);
        requestQueue = Volley.newRequestQueue(context);
    }

    @Override
    public int getCount() {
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

    public void http() {
        makeHttptijiao();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated every time rather than reusing convertView, so each position's
        // entry in rows points at its own widgets. A row scrolled out and back is rebuilt with
        // empty ratings and text, and it replaces the earlier entry.
        convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView price = (TextView) convertView.findViewById(R.id.price);
        RatingBar ratingbar1 = (RatingBar) convertView.findViewById(R.id.ratingbar1);
        RatingBar ratingbar2 = (RatingBar) convertView.findViewById(R.id.ratingbar2);
        RatingBar ratingbar3 = (RatingBar) convertView.findViewById(R.id.ratingbar3);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        EditText edit = (EditText) convertView.findViewById(R.id.edit);
        name.setText(list.get(position).getName());
        price.setText("￥" + list.get(position).getPrice());
        Picasso.with(context).load(list.get(position).getHead()).placeholder(R.mipmap.morentu).error(R.mipmap.morentu).into(image);
        rows.put(position, convertView);

        return convertView;
    }

    /**
     * 提交订单评论
     */

    private void makeHttptijiao() {


        // Builds one object per list item, in list order, with the keys quality, creative,
        // function, content and goods_id.
        JSONArray jsonArray = new JSONArray();
        // Any exception stops the loop, and the array built so far is still sent below.
        try {
            for (int i = 0; i < list.size(); i++) {
                JSONObject j1 = new JSONObject();
                View row = rows.get(i);// 没显示过的行按默认的5分、空内容
                // Ratings are cut to whole numbers, so 4.5 stars is sent as "4".
                j1.put("quality", row == null ? "5" : (int) ((RatingBar) row.findViewById(R.id.ratingbar1)).getRating() + "");
                j1.put("creative", row == null ? "5" : (int) ((RatingBar) row.findViewById(R.id.ratingbar2)).getRating() + "");
                j1.put("function", row == null ? "5" : (int) ((RatingBar) row.findViewById(R.id.ratingbar3)).getRating() + "");
                j1.put("content", row == null ? "" : ((EditText) row.findViewById(R.id.edit)).getText().toString());
                j1.put("goods_id", list.get(i).getGoods_id());
                jsonArray.put(j1);
            }
        } catch (Exception e) {
        }


        String url = "https://api.shop.example/order/order/commentNew";
        Map<String, String> map = new HashMap<String, String>();

        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("from", "Android");
        map.put("order_id", order_id);
        map.put("is_anonymous", "0");
        // All reviews travel together as a single JSON string in one form field.
        map.put("comments", jsonArray.toString());

        requesttijiao = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {

                    String s = response.getString("error");
                    // Only an "error" of "0" counts as success and closes the Activity. Any other
                    // value only logs the response and shows nothing to the user.
                    if (s.equals("0")) {
                        UtilTools.toast(context, "发表成功");
                        ((Activity) context).finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing "error" key or any other failure inside the success callback ends
                    // up here.
                    UtilTools.toast(context, "网络状态不好");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilTools.toast(context, "网络状态不好");

            }
        }, map);
        requestQueue.add(requesttijiao);


    }

}
