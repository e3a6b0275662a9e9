/*
 * Runs the invite screen: inflating the layout, wiring two buttons and sending two POST requests
 * at once, one for share content and one for the invite rule, whose results land in fields. The
 * confirm button submits the typed invite code, and the server's error code picks a dialog, a
 * toast or nothing. The share button opens a share board, and picking a platform runs
 * MyShareBoardlistener. That listener shares the fetched link, title, detail and icon, then posts
 * a points request. Every request goes through one Volley queue and carries the saved user's id,
 * token and timestamp.
 */
package com.dorratro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InviteFragment2 extends Fragment {

    /**
     * Read from saved storage in init; its id, token and timestamp go into every request this
     * fragment sends.
     */
    private User user;
    private Context context;
    private View view;

    /**
     * Created in init and shared by all four requests, so init must run before any request method.
     */
    private RequestQueue requestQueue;
    private Request<JSONObject> requestInvite;
    private Request<JSONObject> invite;
    private Request<JSONObject> requestShare;
    private Request<JSONObject> request;
    private EditText edit;
    private TextView queding;
    /**
     * Set as the board-click callback, so choosing a platform on the board runs its onclick rather
     * than sharing straight away.
     */
    private MyShareBoardlistener myShareBoardlistener;
    private Activity activity;
    /**
     * Attached only to the per-platform ShareAction built in MyShareBoardlistener; each toast puts
     * the platform's enum name before the status text.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(activity, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(activity, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(activity, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
    // 发送图片
    private UMImage image;
    /**
     * link, title, detail and icon stay null until makeHttp gets a success response, and are only
     * read when a platform is picked.
     */
    private String link;
    private String detail;
    private String title;
    private String icon;
    /**
     * Filled by makeHttprule on success; nothing else in this fragment reads it.
     */
    private String invite_money;
    private TextView yaoqing;
    private TextView money;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both fields hold the same host activity: toasts go through one or the other, and dialogs
        // and share actions need the activity.
        context = getActivity();
        activity = getActivity();
        view = LayoutInflater.from(context).inflate(R.layout.invite_fragment2, null);
        // init must come before the two requests, because it creates the user and requestQueue
        // they read; reversed, the first params.put would throw.
        init();
        makeHttp();
        makeHttprule();

        return view;
    }

    private void init() {
        edit = (EditText) view.findViewById(R.id.edit);
        queding = (TextView) view.findViewById(R.id.queding);
        yaoqing = (TextView) view.findViewById(R.id.yaoqing);
        money = (TextView) view.findViewById(R.id.money);


        user = SaveUser.readuser(context);
        requestQueue = Volley.newRequestQueue(context);
        myShareBoardlistener = new MyShareBoardlistener();
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected, so a code of spaces alone is still sent to the
                // server.
                if (edit.getText().toString().length() != 0) {
                    makeHttpinvite(edit.getText().toString());
                } else {
                    UtilTools.toast(context, "请输入邀请码！");
                }
            }
        });
        yaoqing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Five platforms appear on the board, in this order.
                SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE
                };
                // This action only opens the board; because a board callback is set, the content
                // actually shared is built in MyShareBoardlistener from the fetched fields.
                new ShareAction(activity).setDisplayList(displaylist)
                        .withText("呵呵")
                        .withTitle("title")
                        .withTargetUrl("http://www.baidu.com")
                        .withMedia(image)
                        .setShareboardclickCallback(myShareBoardlistener)
                        .open();
            }
        });
    }

    // 从服务器获取分享信息
    private void makeHttp() {
        String url = "https://api.shop.example/user/invite/index";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user.getUser_id());
        params.put("token", user.getToken());
        params.put("timestamp", user.getTimestamp());
        params.put("from", "Android");
        // The listener acts only when error is "0"; any other code leaves the share fields as they
        // were, with no message.
        requestInvite = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    // getString coerces a numeric error value to text, so a JSON 0 also matches
                    // "0"; a missing key throws and shows the network toast.
                    if (response.getString("error").equals("0")) {
                        JSONObject data = response.getJSONObject("data");
                        JSONObject share = data.getJSONObject("share");
                        link = share.getString("link");
                        title = share.getString("title");
                        detail = share.getString("detail");
                        icon = share.getString("icon");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilTools.toast(context, "网络状态不好");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers transport failures and non-success HTTP status, which Volley reports here
                // rather than to the listener.
                UtilTools.toast(context, "网络状态不好");
            }
        }, params);
        requestQueue.add(requestInvite);
    }

    /**
     * 从服务器获取邀请规则
     */
    private void makeHttprule() {
        String url = "https://api.shop.example/user/invite/rule";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user.getUser_id());
        params.put("token", user.getToken());
        params.put("timestamp", user.getTimestamp());
        params.put("from", "Android");

        // Same auth parameters as makeHttp; success stores only invite_money from the data object.
        request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    if (response.getString("error").equals("0")) {
                        JSONObject data = response.getJSONObject("data");
                        invite_money = data.getString("invite_money");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilTools.toast(context, "网络状态不好");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(context, "网络状态不好");
            }
        }, params);
        requestQueue.add(request);
    }

    /**
     * Sends the typed invite code along with the same auth parameters as the other requests.
     */
    private void makeHttpinvite(String invite_code) {
        String url = "https://api.shop.example/user/invite/add";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user.getUser_id());
        params.put("token", user.getToken());
        params.put("timestamp", user.getTimestamp());
        params.put("invite_code", invite_code);
        params.put("from", "Android");

        invite = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    String error = response.getString("error");
                    // "0" opens the success dialog, "123" opens the phone-binding prompt, and
                    // "108" toasts the server's own message; any other code is ignored without
                    // feedback.
                    switch (error) {
                        case "0":
                            dialog2();
                            break;
                        case "123":
                            // 手机未绑定
                            dialog1();
                            break;
                        case "108":
                            Toast.makeText(activity, response.getString("message"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilTools.toast(context, "网络状态不好");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(context, "网络状态不好");
            }
        }, params);
        requestQueue.add(invite);
    }


    // 分享开始，积分
    private class MyShareBoardlistener implements ShareBoardlistener {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // Builds a fresh share for the chosen platform from the fields makeHttp filled, and
            // creates the image from the icon URL here, storing it in the image field.
            new ShareAction(activity).setPlatform(share_media)
                    .setCallback(umShareListener)
                    .withText(detail)
                    .withTitle(title)
                    .withTargetUrl(link)
                    .withMedia(image = new UMImage(activity, icon))
                    .setShareboardclickCallback(myShareBoardlistener)
                    .share();
            // Sent right after share() starts, without waiting for umShareListener, so the points
            // request goes out whether the share later succeeds, fails or is cancelled.
            fenxiang();
        }
    }

    /**
     * 分享邀请获得积分+10
     */
    private void fenxiang() {
        String url = "https://api.shop.example/integral/integral/integral_change";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user.getUser_id());
        params.put("token", user.getToken());
        params.put("timestamp", user.getTimestamp());
        params.put("from", "Android");
        // Besides the auth fields, the request carries only this fixed type value.
        params.put("type", "13");

        requestShare = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    // A success toast appears only on error "0"; parse failures are swallowed with
                    // no message, unlike the other requests.
                    if (response.getString("error").equals("0")) {
                        UtilTools.toast(context, "每日分享积分+10");
                    }
                } catch (Exception e) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(context, "网络状态不好");
            }
        }, params);
        requestQueue.add(requestShare);
    }

    /**
     * 手机未绑定
     */
    private void dialog1() {
        // Shown for error "123"; both buttons only close the dialog and toast their which value,
        // for example tapping the positive button shows 确认-1, since
        // DialogInterface.BUTTON_POSITIVE is -1.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("亲，请先绑定手机号再进行兑换！");
        builder.setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Toast.makeText(activity, "确认" + which, Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Toast.makeText(activity, "取消" + which, Toast.LENGTH_SHORT).show();
            }
        });
        builder.create().show();
    }


    /**
     * 绑定成功
     */
    private void dialog2() {
        // Shown for error "0"; the positive button labelled 取消 toasts 确认-1 and the negative button
        // labelled 去看看 toasts 取消-2, and neither does more than close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("绑定成功");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Toast.makeText(activity, "确认" + which, Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("去看看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Toast.makeText(activity, "取消" + which, Toast.LENGTH_SHORT).show();
            }
        });
        builder.create().show();
    }
}
