/*
 * Lists push messages and lets the user like or comment on each one. onCreate binds an empty list
 * to the adapter and asks the server for the messages. Each row's 赞 and 评论 buttons call back into
 * the Activity, which sends the message id with the login fields. Messages are kept as raw
 * JSONObjects, so a like updates the stored object in place and a redraw shows the new count. All
 * three kinds of request share one queue and one request field.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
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
 * 推送消息：消息列表（PUSHLIST），每条可以点赞（PRAISE）和评论（COMMENT）
 */
public class PushActivity extends Activity {
    private TextView back;
    private ListView listView;
    /**
     * Holds the raw message objects from the server. Rows read keys with optString, so a missing
     * key shows as an empty string instead of throwing.
     */
    private List<JSONObject> list;
    private PushAdapter pushAdapter;
    private User user;
    private RequestQueue requestQueue;
    /**
     * Reused for every kind of request, so it only refers to the most recent one; the Volley queue
     * keeps the earlier requests itself.
     */
    private Request<JSONObject> requestPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_activity);
        back = (TextView) findViewById(R.id.back);
        listView = (ListView) findViewById(R.id.listview);
        list = new ArrayList<JSONObject>();
        // The adapter reads the list field directly, so the list must exist before the adapter is
        // set on the ListView.
        pushAdapter = new PushAdapter();
        listView.setAdapter(pushAdapter);
        user = SaveUser.readuser(this);
        requestQueue = Volley.newRequestQueue(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This is the only call, so the list loads once per screen. A like changes one entry
        // locally, and a comment does not reload the list.
        makeHttpPushList();
    }

    /**
     * Returns a new map on each call, so praise and comment can add their own keys without
     * touching another request's parameters.
     */
    private Map<String, String> params() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("uuid", Installation.id(this));
        map.put("from", "Android");
        return map;
    }

    private void makeHttpPushList() {
        requestPush = new NormalPostRequest(Util.PUSHLIST, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                // The list is cleared before parsing, so a reply without a data array leaves the
                // screen empty instead of showing old messages. The adapter is notified either
                // way.
                list.clear();
                try {
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        // Entries keep the server's order; for example, a data array of two
                        // objects gives two rows.
                        list.add(data.getJSONObject(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pushAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(PushActivity.this, "网络状态不好");
            }
        }, params());
        requestQueue.add(requestPush);
    }

    /**
     * 赞
     */
    private void makeHttpPraise(final JSONObject message) {
        Map<String, String> map = params();
        // optString sends an empty id when the message has none.
        map.put("id", message.optString("id"));
        requestPush = new NormalPostRequest(Util.PRAISE, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    if (response.getString("error").equals("0")) {
                        // The new count from data.praise is written into the same JSONObject the
                        // row shows, so notifyDataSetChanged redraws it without a reload. This is
                        // why the message parameter is final and shared with the callback.
                        message.put("praise", response.getJSONObject("data").getString("praise"));
                        pushAdapter.notifyDataSetChanged();
                    } else {
                        UtilTools.toast(PushActivity.this, response.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(PushActivity.this, "网络状态不好");
            }
        }, map);
        requestQueue.add(requestPush);
    }

    /**
     * 评论
     */
    private void makeHttpComment(JSONObject message, String content) {
        Map<String, String> map = params();
        map.put("id", message.optString("id"));
        map.put("content", content);
        requestPush = new NormalPostRequest(Util.COMMENT, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    // The server's message is shown for success and failure alike. The list is not
                    // refreshed, so a new comment does not appear on this screen.
                    UtilTools.toast(PushActivity.this, response.getString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(PushActivity.this, "网络状态不好");
            }
        }, map);
        requestQueue.add(requestPush);
    }

    private void dialog(final JSONObject message) {
        // The text is sent exactly as typed, including an empty string; 取消 sends nothing.
        final EditText edit = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(PushActivity.this);
        builder.setTitle("评论");
        builder.setView(edit);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                makeHttpComment(message, edit.getText().toString());
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private class PushAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // No holder is kept, so the views are looked up on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(PushActivity.this).inflate(R.layout.push_activity_item, null);
            }
            // Declared final so each row's listeners act on this row's message. Both listeners are
            // replaced on every bind, so a recycled row never keeps a listener for an earlier
            // message.
            final JSONObject message = list.get(position);
            ((TextView) convertView.findViewById(R.id.title)).setText(message.optString("title"));
            ((TextView) convertView.findViewById(R.id.content)).setText(message.optString("content"));
            ((TextView) convertView.findViewById(R.id.time)).setText(message.optString("add_time"));
            TextView praise = (TextView) convertView.findViewById(R.id.praise);
            // For example, a praise of "5" shows as "赞 5".
            praise.setText("赞 " + message.optString("praise"));
            praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeHttpPraise(message);
                }
            });
            convertView.findViewById(R.id.comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog(message);
                }
            });
            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
