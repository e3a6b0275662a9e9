/*
 * Shows the signed-in user's invite code, invite earnings and an inviter ranking, and lets the
 * user share an invite link. onCreateView inflates the layout, wires views and listeners in init,
 * then makeHttp posts the user's id, token and timestamp; a successful reply fills the code boxes
 * and money, stores the share link, title, detail and icon in fields, and appends ranking rows to
 * the adapter's list. The invite button opens a share board whose platform click shares those
 * stored fields and then posts a points change through fenxiang. Share data therefore comes only
 * from the last successful makeHttp reply; until then those fields are null.
 */
package com.dorratro.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorratro.adapter.InviteAdapter;
import com.dorratro.model.index.InviteRank;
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

/**
 * 邀请
 */
public class InviteFragment1 extends Fragment {
    private View view;
    //上下文
    private Context context;
    private Activity activity;
    //请求队列
    private RequestQueue requestQueue;
    //请求
    private Request<JSONObject> request;
    //请求
    private Request<JSONObject> requestShare;
    //用户
    private User user;
    //邀请排行
    private List<InviteRank> list;
    //邀请排行适配器
    private InviteAdapter inviteAdapter;
    //listview
    private ListView listView;
    //邀请码
    private TextView invite_code;
    //邀请金额
    private TextView invite_money;
    //邀请码每一个字符
    private TextView num1,num2,num3,num4,num5,num6;
    //邀请按钮
    private TextView invite_button;
    //邀请码
    private String code = "";
    //金额
    private String money;
    //总的link
    private String link;
    //总的title
    private String title;
    //总的detail
    private String detail;
    //总的icon
    private String icon;
    //分享的图片对象
    private UMImage image;
    //监听事件
    private MyShareBoardlistener myShareBoardlistener;
    private LinearLayout num_lin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        activity = getActivity();
        view = LayoutInflater.from(context).inflate(R.layout.invite_fragment1, null);
        //初始化控件
        init();
        //初始化网络请求
        makeHttp();
        return view;
    }

    private void init() {
        num1= (TextView) view.findViewById(R.id.num1);
        num2= (TextView) view.findViewById(R.id.num2);
        num3= (TextView) view.findViewById(R.id.num3);
        num4= (TextView) view.findViewById(R.id.num4);
        num5= (TextView) view.findViewById(R.id.num5);
        num6= (TextView) view.findViewById(R.id.num6);
        invite_code = (TextView) view.findViewById(R.id.invite_code);
        invite_money = (TextView) view.findViewById(R.id.invite_money);
        invite_button = (TextView) view.findViewById(R.id.invite_button);
        listView = (ListView) view.findViewById(R.id.listview);
        num_lin = (LinearLayout) view.findViewById(R.id.num_lin);
        listView.setFocusable(false);

        // The stored user must supply id, token and timestamp, which both requests send.
        user = SaveUser.readuser(context);
        requestQueue = Volley.newRequestQueue(context);
        //排行列表
        list = new ArrayList<>();
        //分享事件
        myShareBoardlistener = new MyShareBoardlistener();
        //邀请排行适配器
        inviteAdapter = new InviteAdapter(context, list);
        listView.setAdapter(inviteAdapter);

        num_lin.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The toast is shown before the copy; returning false leaves the long press
                // unconsumed.
                UtilTools.toast(context, "已复制到剪贴板！");
                // 得到剪贴板管理器
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(code);
                return false;
            }
        });

        //邀请按钮点击事件
        invite_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享展示列表
                SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                        SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE
                };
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

    private void makeHttp() {
        //正式地址
        String url = "https://api.shop.example/user/invite/index";
        //请求参数
        Map<String,String>map=new HashMap<>();
        map.put("user_id",user.getUser_id());
        map.put("token",user.getToken());
        map.put("timestamp",user.getTimestamp());
        map.put("from","Android");
        request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                UtilTools.log(jsonObject.toString());
                try {
                    // Only an "error" value of "0" is handled; any other value is ignored with no
                    // toast.
                    if (jsonObject.getString("error").equals("0")) {
                        //取得data对象
                        JSONObject data = jsonObject.getJSONObject("data");
                        code = data.getString("invite_code");
                        // The unit is appended to the amount, e.g. "12.5" is shown as "12.5元".
                        money = data.getString("invite_money")+"元";
                        invite_code.setText(code);
                        invite_money.setText(money);
                        // The code must have at least six characters, e.g. "AB12CD" puts A, B, 1,
                        // 2, C, D in the six boxes; a shorter code throws in substring, the catch
                        // shows a toast, and the share fields and ranking below are never set.
                        num1.setText(code.substring(0,1));
                        num2.setText(code.substring(1,2));
                        num3.setText(code.substring(2,3));
                        num4.setText(code.substring(3,4));
                        num5.setText(code.substring(4,5));
                        num6.setText(code.substring(5,6));




                        // Kept in fields because the share listener reads them later, on a
                        // platform click.
                        JSONObject share = data.getJSONObject("share");
                        link = share.getString("link");
                        title = share.getString("title");
                        detail = share.getString("detail");
                        icon = share.getString("icon");
                        JSONArray rank = data.getJSONArray("rank");
                        //每个内容
                        for (int i = 0; i < rank.length(); i++) {
                            JSONObject obj = rank.getJSONObject(i);
                            InviteRank inviteRank = new InviteRank();
                            //用户ID
                            inviteRank.setUser_id(obj.getString("user_id"));
                            //昵称
                            inviteRank.setNickname(obj.getString("nickname"));
                            //次数
                            inviteRank.setTotal(obj.getString("total"));
                            //头像
                            inviteRank.setUser_head(obj.getString("user_head"));
                            // Rows are appended in server order and the adapter is notified once
                            // after the loop.
                            list.add(inviteRank);
                        }

                        UtilTools.log("rank                "+list.size());
                        inviteAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilTools.toast(context, "网络状态不好");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilTools.toast(context, "网络状态不好");
            }
        },map);

        requestQueue.add(request);
    }

    //积分变化
    private void fenxiang(){
        //正式地址
        String url = "https://api.shop.example/integral/integral/integral_change";

        // Posts a points change of type "13" for this user; it runs after every platform click,
        // without waiting for the share result.
        Map<String,String> map=new HashMap<>();
        map.put("user_id",user.getUser_id());
        map.put("token",user.getToken());
        map.put("timestamp",user.getTimestamp());
        map.put("from","Android");
        map.put("type","13");


        requestShare=new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                UtilTools.log(jsonObject.toString());
                try {
                    // A toast appears only for error "0"; any other value, or a parse failure, is
                    // passed over silently.
                    if (jsonObject.getString("error").equals("0")) {
                        UtilTools.toast(context,"每日分享积分+10");
                    }
                } catch (Exception e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilTools.toast(context, "网络状态不好");
            }
        },map);
        requestQueue.add(requestShare);
    }

    //分享监听事件
    private class MyShareBoardlistener implements ShareBoardlistener{

        //share_media 分享媒体平台
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // Shares the stored detail, title and link, building image from the icon each time and
            // keeping it in the field.
            new ShareAction(activity).setPlatform(share_media)
                    .setCallback(umShareListener)
                    .withText(detail)
                    .withTitle(title)
                    .withTargetUrl(link)
                    .withMedia(image=new UMImage(activity,icon))
                    .setShareboardclickCallback(myShareBoardlistener)
                    .share();
            // Called right after share() starts, so the points request goes out even when the
            // share is later cancelled or fails.
            fenxiang();
        }
    }

    //分享状态的监听器
    private UMShareListener umShareListener = new UMShareListener() {
        // share_media 分享平台
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // Each callback shows the platform name with the outcome; these run only for shares
            // started by the platform click.
            Toast.makeText(activity, share_media + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(activity, share_media + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(activity, share_media + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
}
