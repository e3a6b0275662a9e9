/*
 * Shows the account page: it reads the saved user, fills the name and avatar area, asks the server
 * for order counts and balances, and routes taps to other screens. onCreateView finds the views,
 * shows the stored user and sends the homepage request. onResume repeats the stored-user display
 * and the request, so the first showing sends two requests. Each response updates the badges,
 * counters and images, copies any non-empty profile fields into the cached user and saves it.
 * setuser reads that saved copy on the next resume. A single onClick handles every tappable view,
 * and most screens that need an account open the login screen while the user id is empty.
 */
package com.dorratro.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.mechat.mechatlibrary.MCClient;
import com.mechat.mechatlibrary.MCOnlineConfig;
import com.mechat.mechatlibrary.MCUserConfig;
import com.dorratro.activity.AddressActivity;
import com.dorratro.activity.DiscountActvity;
import com.dorratro.activity.IntegralActivity;
import com.dorratro.activity.InviteActivity;
import com.dorratro.activity.LikeActivity;
import com.dorratro.activity.LoginAcitivty;
import com.dorratro.activity.OrderActivity;
import com.dorratro.activity.RegisterAcitvity;
import com.dorratro.activity.SheZhiActivity;
import com.dorratro.model.index.User;
import com.dorratro.ui.CircleImageView;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener, so every view registered in init is dispatched by view id in
 * onClick.
 */
public class MeFragment extends Fragment implements View.OnClickListener {

    /**
     * A new queue is created each time the view is built, and every homepage request is added to
     * it.
     */
    private RequestQueue requestQueue;
    /**
     * The in-memory user, replaced by setuser on each resume. The response handler changes it and
     * writes it back to storage.
     */
    private User user;
    /**
     * Holds only the most recently built homepage request; each call to makeHttpHomepage
     * overwrites it.
     */
    private Request<JSONObject> requestme;
    private TextView wait_pay_text, wait_deliver_text,wait_take_text, wait_pay_num,
            wait_deliver_num, wait_take_num,register, login, user_name, jifen_text,yue_text, youhuiquan_text,return_take_text,return_take_num;
    private RelativeLayout index_all_indent_lin, index_like_lin, index_address_lin, index_about, index_phone, index_friend,index_wallet_lin,index_fayan_lin;
    private View view;
    private Context context;
    private CircleImageView head;
    private ImageView shezhi,bg;
    private LinearLayout user_lin, jifen, yue, youhuiquan;

    /**
     * Order matters here: context and the queue must exist before the request, and the user must
     * be loaded before init, because init reads the user id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Inflated with no parent; the returned root is attached to the container by the fragment
        // framework.
        view = LayoutInflater.from(context).inflate(R.layout.me_fragment, null);
        requestQueue = Volley.newRequestQueue(context);
        user = SaveUser.readuser(context);
        init(view);
        setuser(context);

        // Records an analytics event each time the page view is created, separately from the page
        // start and end calls in onResume and onPause.
        MobclickAgent.onEvent(context, "EnterMine");
        makeHttpHomepage();
        return view;
    }

    /**
     * Rereads the stored user. With no name it hides the name text and shows the login/register
     * row. With a name it loads a non-empty avatar URL, hides that row and shows the name.
     */
    private void setuser(Context context) {
        user = SaveUser.readuser(context);
        if (user.getUser_name() == null || user.getUser_name().equals("")) {
            user_name.setVisibility(View.GONE);
            user_lin.setVisibility(View.VISIBLE);
        } else {
            if (user.getUser_head()!=null){
                // An empty avatar URL leaves whatever image the head view already shows.
                if (user.getUser_head().equals("")) {

                } else {
                    Picasso.with(context).load(user.getUser_head()).into(head);
                }
            }
            user_lin.setVisibility(View.GONE);
            // The head view opens the login screen when clicked. Turning clickability off keeps a
            // signed-in user from reaching login through the avatar.
            head.setClickable(false);
            user_name.setVisibility(View.VISIBLE);
            user_name.setText(user.getUser_name());
        }
    }

    /**
     * Binds the views and registers this fragment as their listener. It expects the user field to
     * be non-null, because it calls getUser_id on it at the end.
     */
    private void init(View view) {
        login = (TextView) view.findViewById(R.id.login);
        wait_pay_text = (TextView) view.findViewById(R.id.wait_pay_text);
        wait_deliver_text = (TextView) view.findViewById(R.id.wait_deliver_text);
        wait_take_text = (TextView) view.findViewById(R.id.wait_take_text);
        wait_pay_num = (TextView) view.findViewById(R.id.wait_pay_num);
        wait_deliver_num = (TextView) view.findViewById(R.id.wait_deliver_num);
        wait_take_num = (TextView) view.findViewById(R.id.wait_take_num);
        user_name = (TextView) view.findViewById(R.id.user_name);
        yue_text = (TextView) view.findViewById(R.id.yue_text);
        youhuiquan_text = (TextView) view.findViewById(R.id.youhuiquan_text);
        jifen_text = (TextView) view.findViewById(R.id.jifen_text);
        register = (TextView) view.findViewById(R.id.register);
        return_take_text = (TextView) view.findViewById(R.id.return_take_text);
        return_take_num = (TextView) view.findViewById(R.id.return_take_num);
        shezhi = (ImageView) view.findViewById(R.id.shezhi);
        bg = (ImageView) view.findViewById(R.id.bg);
        yue = (LinearLayout) view.findViewById(R.id.yue);
        youhuiquan = (LinearLayout) view.findViewById(R.id.youhuiquan);
        jifen = (LinearLayout) view.findViewById(R.id.jifen);
        index_all_indent_lin = (RelativeLayout) view.findViewById(R.id.index_all_indent_lin);
        index_like_lin = (RelativeLayout) view.findViewById(R.id.index_like_lin);
        index_address_lin = (RelativeLayout) view.findViewById(R.id.index_address_lin);
        index_about = (RelativeLayout) view.findViewById(R.id.index_about);
        index_phone = (RelativeLayout) view.findViewById(R.id.index_phone);
        index_friend = (RelativeLayout) view.findViewById(R.id.index_friend);
        index_fayan_lin = (RelativeLayout) view.findViewById(R.id.index_fayan_lin);
        head = (CircleImageView) view.findViewById(R.id.head);
        user_lin = (LinearLayout) view.findViewById(R.id.user_lin);

        login.setOnClickListener(this);
        wait_pay_text.setOnClickListener(this);
        wait_deliver_text.setOnClickListener(this);
        wait_take_text.setOnClickListener(this);
        index_all_indent_lin.setOnClickListener(this);
        index_like_lin.setOnClickListener(this);
        index_address_lin.setOnClickListener(this);
        index_about.setOnClickListener(this);
        index_phone.setOnClickListener(this);
        index_friend.setOnClickListener(this);
        youhuiquan.setOnClickListener(this);
        register.setOnClickListener(this);
        head.setOnClickListener(this);
        shezhi.setOnClickListener(this);
        index_fayan_lin.setOnClickListener(this);
        jifen.setOnClickListener(this);
        return_take_text.setOnClickListener(this);
        // When the user id is empty, nothing extra happens; otherwise the coupon row gets this
        // listener again.
        if(user.getUser_id().equals("")){}else{
            youhuiquan.setOnClickListener(this);
        }


    }

    /**
     * Posts the user id, token and timestamp from the cached user to the homepage endpoint, with
     * "Android" as the source. Volley delivers the response on the main thread, so the handler can
     * update views directly.
     */
    private void makeHttpHomepage() {
        String url = "https://api.shop.example/user/homepage/index";
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("from", "Android");
        requestme = new NormalPostRequest(url, new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    // Any error code other than "0" resets the counters to zero and restores the
                    // default banner and avatar. Parsing continues afterward, so a data object in
                    // the same response still overwrites these values. Without one, getJSONObject
                    // throws, and the reset values remain.
                    if (!response.getString("error").equals("0")) {
                        wait_pay_num.setVisibility(View.INVISIBLE);
                        wait_deliver_num.setVisibility(View.INVISIBLE);
                        wait_pay_num.setText("0");
                        wait_deliver_num.setText("0");
                        wait_take_num.setVisibility(View.INVISIBLE);
                        yue_text.setText("0");
                        youhuiquan_text.setText("0");jifen_text.setText("0");
                        bg.setImageBitmap(UtilTools.readBitMap(context, R.mipmap.index_me_banner_bg));
                        head.setImageBitmap(UtilTools.readBitMap(context, R.mipmap.index_moren_head));
                    }
                    // A missing key anywhere below throws JSONException. The catch only prints it,
                    // so views updated before the failing key keep their new values and the user
                    // is not saved.
                    JSONObject datajson = response.getJSONObject("data");
                    JSONObject order_count = datajson.getJSONObject("order_count");
                    JSONObject user_data = datajson.getJSONObject("user_data");

                    // Each badge follows the same rule: "0" hides it, and any other string becomes
                    // its text and shows it. For example, unpayed "3" displays a visible 3 on the
                    // pending-payment row.
                    if (order_count.getString("unpayed").equals("0")) {
                        wait_pay_num.setVisibility(View.INVISIBLE);
                    } else {
                        wait_pay_num.setText(order_count.getString("unpayed"));
                        wait_pay_num.setVisibility(View.VISIBLE);
                    }
                    if (order_count.getString("unshipped").equals("0")) {
                        wait_deliver_num.setVisibility(View.INVISIBLE);
                    } else {
                        wait_deliver_num.setText(order_count.getString("unshipped"));
                        wait_deliver_num.setVisibility(View.VISIBLE);
                    }
                    // Sets both texts again whatever the counts are, so a hidden badge still holds
                    // the latest value, including "0".
                    wait_pay_num.setText(order_count.getString("unpayed"));
                    wait_deliver_num.setText(order_count.getString("unshipped"));
                    if (order_count.getString("unreceive").equals("0")) {
                        wait_take_num.setVisibility(View.INVISIBLE);
                    } else {
                        wait_take_num.setText(order_count.getString("unreceive"));
                        wait_take_num.setVisibility(View.VISIBLE);
                    }
                    // The return badge is not touched by the error-branch reset above; only this
                    // check changes it.
                    if (order_count.getString("return").equals("0")) {
                        return_take_num.setVisibility(View.INVISIBLE);
                    } else {
                        return_take_num.setText(order_count.getString("return"));
                        return_take_num.setVisibility(View.VISIBLE);
                    }
                    // Balance, coupon count and points are shown as the server's strings, without
                    // parsing.
                    yue_text.setText(datajson.getString("mypocket"));
                    youhuiquan_text.setText(datajson.getString("bonus_count"));
                    jifen_text.setText(datajson.getString("integral_count"));
                    // Each profile field overwrites the cached user only when non-empty. An empty
                    // string keeps the stored value rather than clearing it.
                    if (!user_data.getString("user_id").equals("")) {
                        user.setUser_id(user_data.getString("user_id"));
                    }
                    if (!user_data.getString("nickname").equals("")) {
                        user.setUser_name(user_data.getString("nickname"));
                        // Only the nickname is pushed to the screen here. The name/login-row
                        // visibility is switched only by setuser on the next resume.
                        user_name.setText(user.getUser_name());
                    }
                    if (!user_data.getString("mobile_phone").equals("")) {
                        user.setMobile_phone(user_data.getString("mobile_phone"));
                    }
                    if (!user_data.getString("user_head").equals("")) {

                        UtilTools.log("1                       "+user_data.getString("user_head"));
                        user.setUser_head(user_data.getString("user_head"));
                        UtilTools.log("2                       "+user.getUser_head());
                        // Drops Picasso's cached copy of this URL first, so a new avatar uploaded
                        // under the same address is fetched again instead of served from cache.
                        Picasso.with(context).invalidate(user.getUser_head());
                        // The default avatar is shown while loading and also if loading fails.
                        Picasso.with(context).load(user.getUser_head()).placeholder(R.mipmap.index_moren_head).error(R.mipmap.index_moren_head).into(head);
                    }
                    if (!user_data.getString("background_pic").equals("")) {
                        user.setBackground_pic(user_data.getString("background_pic"));
                        // Unlike the avatar, the background URL is not invalidated, so a cached
                        // image for the same URL can be reused.
                        Picasso.with(context).load(user.getBackground_pic()).placeholder(R.mipmap.index_me_banner_bg).error(R.mipmap.index_me_banner_bg).into(bg);
                    }
                    // org.json's getString returns the text "null" for a JSON null, so this skips
                    // a null value while accepting any other string.
                    if (!user_data.getString("is_modify").equals("null")) {
                        user.setIs_modify(user_data.getString("is_modify"));
                    }
                    // Persists the merged user so setuser and later requests read the updated id,
                    // name and images.
                    SaveUser.writeuser(context, user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            // Errors are ignored, so on a network failure the page keeps whatever values it last
            // showed.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, map);
        requestQueue.add(requestme);
    }

    /**
     * Screens needing an account first check for an empty user id and open login instead. The four
     * order-status rows, points and settings skip this check and open directly.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        switch (v.getId()) {
            // This case also sends a coupon-click analytics event, whichever screen opened.
            case R.id.youhuiquan://优惠券
                if (user.getUser_id().equals("")){
                    MeFragment.this.startActivity(new Intent(context, LoginAcitivty.class));

                }else{
                    MeFragment.this.startActivity(new Intent(context, DiscountActvity.class));
                }
                MobclickAgent.onEvent(context, "ClickCoupon");
                break;
            case R.id.head://登陆
                MeFragment.this.startActivity(new Intent(context, LoginAcitivty.class));
                break;
            case R.id.jifen://积分
                MeFragment.this.startActivity(new Intent(context, IntegralActivity.class));
                break;
            case R.id.register://注册
                MeFragment.this.startActivity(new Intent(context, RegisterAcitvity.class));
                break;
            case R.id.login://登陆
                MeFragment.this.startActivity(new Intent(context, LoginAcitivty.class));

                break;
            case R.id.shezhi://设置
                MeFragment.this.startActivity(new Intent(context, SheZhiActivity.class));
                break;
            case R.id.index_all_indent_lin://全部订单
                if (user.getUser_id().equals("")) {
                    MeFragment.this.startActivity(new Intent(context, LoginAcitivty.class));
                } else {
                    intent = new Intent(context, OrderActivity.class);
                    bundle = new Bundle();
                    // OrderActivity reads the string under key "MeFragment": "0" comes from all
                    // orders, and "1" to "4" from the pending payment, pending shipment, pending
                    // receipt and return rows below.
                    bundle.putString("MeFragment", "0");
                    intent.putExtras(bundle);
                    MeFragment.this.startActivity(intent);
                }
                break;

            case R.id.wait_pay_text://待支付
                intent = new Intent(context, OrderActivity.class);
                bundle = new Bundle();
                bundle.putString("MeFragment", "1");
                intent.putExtras(bundle);
                MeFragment.this.startActivity(intent);
                break;
            case R.id.wait_deliver_text://待发货
                intent = new Intent(context, OrderActivity.class);
                bundle = new Bundle();
                bundle.putString("MeFragment", "2");
                intent.putExtras(bundle);
                MeFragment.this.startActivity(intent);
                break;

            case R.id.wait_take_text://待收货
                intent = new Intent(context, OrderActivity.class);
                bundle = new Bundle();
                bundle.putString("MeFragment", "3");
                intent.putExtras(bundle);
                MeFragment.this.startActivity(intent);
                break;
            case R.id.return_take_text://退货
                intent = new Intent(context, OrderActivity.class);
                bundle = new Bundle();
                bundle.putString("MeFragment", "4");
                intent.putExtras(bundle);
                MeFragment.this.startActivity(intent);
                break;

            case R.id.index_like_lin://我的收藏
                if (user.getUser_id().equals("")) {
                    MeFragment.this.startActivity(new Intent(context, LoginAcitivty.class));
                } else {
                    MeFragment.this.startActivity(new Intent(context, LikeActivity.class));
                }
                break;
            case R.id.index_address_lin://地址管理
                if (user.getUser_id().equals("")) {
                    MeFragment.this.startActivity(new Intent(context, LoginAcitivty.class));
                } else {
                    intent = new Intent(context, AddressActivity.class);
                    bundle = new Bundle();
                    // Tells the address screen it was opened from this page.
                    bundle.putString("from", "MeFragment");
                    intent.putExtras(bundle);
                    MeFragment.this.startActivity(intent);
                }
                break;


            // Opens the support chat. The user info is registered with the chat client before the
            // conversation starts, so the order of these calls matters.
            case R.id.index_phone://联系客服
                MCOnlineConfig onlineConfig = new MCOnlineConfig();


                //提供MCUserConfig对象
                MCUserConfig mcUserConfig = new MCUserConfig();
                //初始化用户信息
                Map<String, String> userInfo = new HashMap<String, String>();
                //设置用户信息
                userInfo.put("realName", "real_name");
                userInfo.put("tel", "130000000");
                // A signed-out user is identified by the installation id instead, so the chat side
                // still gets a stable appUserId for this device.
                if (user.getUser_id().equals("")) {
                    userInfo.put("appUserId", Installation.id(context));
                } else {
                    userInfo.put("appUserId", user.getUser_id());
                }

                //初始化扩展信息
                final Map<String, String> userInfoExtra = new HashMap<String, String>();

                //设置提供客户进线用户信息
                mcUserConfig.setUserInfo(context, userInfo, userInfoExtra, null);

                MCClient.getInstance().startMCConversationActivity(onlineConfig);


                break;
            case R.id.index_friend://邀请好友
                // Gated the same way as the other account screens: an empty id opens login.
                if (user.getUser_id().equals("") || user.getUser_id().length() == 0) {
                    MeFragment.this.startActivity(new Intent(context, LoginAcitivty.class));
                } else {
                    MeFragment.this.startActivity(new Intent(context, InviteActivity.class));
                }
                break;
        }
    }

    /**
     * Refreshes on every return to the page, so changes made on other screens, such as logging in
     * or editing the profile, appear here. The stored user is shown first, then the request
     * updates it.
     */
    @Override
    public void onResume() {
        super.onResume();
        setuser(context);
        makeHttpHomepage();
        // Starts analytics page timing under "MeFragment", ended by the matching call in onPause.
        MobclickAgent.onPageStart("MeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same page name as onResume so the analytics agent can pair the start and end
        // calls.
        MobclickAgent.onPageEnd("MeFragment");
    }
}
