/*
 * Lists the points rules in a ListView and reacts when a rule is tapped, including a share flow
 * that earns points. init builds the list and adapter, reads the saved user, makes a request
 * queue, starts rules and sets the item click listener. rules fills the list from the rules_v15
 * endpoint and drops every rule whose type is 15. Tapping a type 13 rule opens a share board;
 * picking a platform there starts the share through MyShareBoardlistener and right away calls
 * fenxiang to report the share to the integral_change endpoint. Type 0 opens MainActivity, and
 * every other type does nothing.
 */
package com.dorratro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorratro.activity.MainActivity;
import com.dorratro.adapter.JFFragment3Adapter;
import com.dorratro.model.index.JFRules;
import com.dorratro.model.index.User;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JFFragment3 extends Fragment {
    private View view;

    private Context context;

    private Activity activity;

    private User user;

    private RequestQueue requestQueue;
    private Request<JSONObject> requestShare;
    private Request<JSONObject> rules_v15;

    private ListView listView;
    private List<JFRules> list;
    private JFFragment3Adapter jfFragment3Adapter;

    /**
     * One instance is made in init and used both as the board callback when the board opens and
     * again inside its own onclick.
     */
    private MyShareBoardlistener myShareBoardlistener;

    /**
     * Stays null until MyShareBoardlistener.onclick assigns it inside withMedia; the type 13
     * branch passes whatever value it holds at that moment.
     */
    private UMImage umimage;

    /**
     * Reports the share result for the chosen platform as a toast, with the platform's enum name
     * put before the message.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.jf_fragment3, null);

        context = getContext();

        // Stored because ShareAction is built from an Activity, not a plain Context.
        activity = getActivity();

        init();
        return view;
    }


    private void init() {
        myShareBoardlistener = new MyShareBoardlistener();

        listView = (ListView) view.findViewById(R.id.list);
        list = new ArrayList<>();
        jfFragment3Adapter = new JFFragment3Adapter(context, list);
        listView.setAdapter(jfFragment3Adapter);

        user = SaveUser.readuser(context);
        requestQueue = Volley.newRequestQueue(context);

        rules();

        // Items are matched by the type string of the tapped JFRules; types that match no case
        // fall through the switch with no effect.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (list.get(position).getType()) {
                    case "2":

                        break;
                    case "12":

                        break;
                    case "0":
                        context.startActivity(new Intent(context, MainActivity.class));
                        break;
                    case "13":
                        // The board offers these five platforms; whichever one is picked is passed
                        // to MyShareBoardlistener.onclick as share_media.
                        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                                SHARE_MEDIA.SINA,
                                SHARE_MEDIA.WEIXIN,
                                SHARE_MEDIA.WEIXIN_CIRCLE,
                                SHARE_MEDIA.QQ,
                                SHARE_MEDIA.QZONE,

                        };
                        new ShareAction(activity).setDisplayList(displaylist)
                                .withText("错误")
                                .withTitle("title")
                                .withTargetUrl("http://www.baidu.com")
                                .withMedia(umimage)
                                .setShareboardclickCallback(myShareBoardlistener)
                                .open();
                        break;
                }
            }
        });

    }


    private void rules() {
        String url = "https://api.shop.example/integral/integral/rules_v15";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user.getUser_id());
        params.put("token", user.getToken());
        params.put("timestamp", user.getTimestamp());
        params.put("from", "Android");
        params.put("page", "1");
        params.put("pagesize", "100");
        // Same request pattern as the other integral screens: saved-user credentials, from set to
        // Android, and one page of up to 100 rules.
        rules_v15 = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                // If data is missing nothing is shown; a missing field in any element throws,
                // which skips the refresh and shows the toast, leaving already-parsed rules in
                // list.
                if (response.has("data")) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = jsonArray.getJSONObject(i);
                            JFRules jfRules = new JFRules();
                            jfRules.setType(temp.getString("type"));
                            jfRules.setDescription(temp.getString("description"));
                            jfRules.setAvailable(temp.getString("available"));
                            jfRules.setInfo(temp.getString("info"));
                            jfRules.setDetail(temp.getString("detail"));
                            list.add(jfRules);
                        }

                        // 不显示类型为15的规则
                        for (int i = 0; i < list.size(); i++) {
                            // Removing at i moves the next rule into slot i, so i-- checks that
                            // slot again. For types [15, 15, 3]: i=0 removes and becomes 0 again,
                            // removes again leaving [3], then 3 is kept.
                            if (list.get(i).getType().equals("15")) {
                                list.remove(i);
                                i--;
                            }
                        }
                        jfFragment3Adapter.notifyDataSetChanged();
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
                UtilTools.toast(context, "网络状态不好");
            }
        }, params);
        requestQueue.add(rules_v15);
    }

    /**
     * Runs when a platform is picked on the share board opened from a type 13 rule.
     */
    private class MyShareBoardlistener implements ShareBoardlistener {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // share() starts the share for the picked platform, and its outcome is reported only
            // through umShareListener's toasts.
            new ShareAction(activity).setPlatform(share_media)//传入平台
                    .setCallback(umShareListener)//回调监听器
                    .withText("买东西要挑有意思，全是好玩的商品集合，我在用你还不快来")
                    .withTitle("趣玩—邂逅全球创意商品")
                    .withTargetUrl("http://www.shop.example/")
                    .withMedia(umimage = new UMImage(context, R.mipmap.ic_launcher))
                    .setShareboardclickCallback(myShareBoardlistener)
                    .share();

            // The points request goes out as soon as a platform is picked and does not wait for
            // umShareListener to report success, failure or cancel.
            fenxiang();
        }
    }

    private void fenxiang() {
        String url = "https://api.shop.example/integral/integral/integral_change";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user.getUser_id());
        params.put("token", user.getToken());
        params.put("timestamp", user.getTimestamp());
        params.put("from", "Android");
        // Type 13 matches the rule type whose tap opens the share board.
        params.put("type", "13");
        requestShare = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    // Only an error value of "0" gives feedback; other values and any exception,
                    // such as a missing error key, end without a message.
                    if (response.getString("error").equals("0")) {

                        UtilTools.toast(context, "每日分享积分+10");
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed points request shows the generic network toast, whatever the share
                // itself returned.
                UtilTools.toast(context, "网络状态不好");
            }
        }, params);
        requestQueue.add(requestShare);
    }
}
