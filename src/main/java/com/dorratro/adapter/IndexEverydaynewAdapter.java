/*
 * Shows daily new items as full-width rows with a picture, name, promotional price, description
 * and two actions: a like toggle and a share board. Liking needs a stored user id. It posts the
 * pre-toggle state to the server and flips the item's is_like flag and icon at once, without
 * waiting for the reply. Sharing opens a board; picking a platform shares that item's text, title,
 * link and image, then posts a request for share points. One Volley queue built in the constructor
 * carries both kinds of request.
 */
package com.dorratro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorratro.activity.LoginAcitivty;
import com.dorratro.model.index.IndexEverydaynew;
import com.dorratro.model.index.User;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IndexEverydaynewAdapter extends BaseAdapter {

    private List<IndexEverydaynew> list;
    private Activity context;
    /**
     * The user is read here and again on every like click, so a login made after the adapter was
     * built is seen before a like is sent; fenxiang uses whichever user was read last.
     */
    private User user;
    private Request<JSONObject> request;
    /**
     * This field is replaced on every getView call, so it holds the listener for the most recently
     * bound position. MyShareBoardlistener.onclick passes this field, not itself, as the board
     * callback.
     */
    private MyShareBoardlistener myShareBoardlistener;
    private UMusic music;
    /**
     * This starts as a fixed image and is overwritten by MyShareBoardlistener.onclick with the
     * chosen item's picture. Boards opened later from any row then carry the last shared item's
     * image.
     */
    private UMImage image;
    private UMVideo video;
    private Request<JSONObject> requestShare;
    private RequestQueue requestQueue;

    public IndexEverydaynewAdapter(List<IndexEverydaynew> list,
                                   Activity context) {
        this.list = list;
        this.context = context;
        user = SaveUser.readuser(context);
        // One queue lasts for the adapter's lifetime and is shared by the like and share-points
        // requests.
        requestQueue = Volley.newRequestQueue(context);

        /**
         * 分享图片
         */
        image = new UMImage(context, "http://www.baidu.com/img/bdlogo.png");
        /**
         * 分享音乐
         */
        music = new UMusic("http://music.huoxing.com/upload/20130330/1364651263157_1085.mp3");
        music.setTitle("sdasdasd");
        music.setThumb(new UMImage(context, "http://www.umeng.com/images/pic/social/chart_1.png"));
        /**
         * 分享视频
         */
        video = new UMVideo("http://video.sina.com.cn/p/sports/cba/v/2013-10-22/144463050817.html");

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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        myShareBoardlistener = new MyShareBoardlistener(position);

        // Views are inflated only when nothing can be recycled; the holder kept in the tag spares
        // repeated findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.index_every_item, null);
            holder = new MyViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.like_image = (ImageView) convertView.findViewById(R.id.like_image);
            holder.like_lin = (RelativeLayout) convertView.findViewById(R.id.like_lin);
            holder.fenxiang_lin = (RelativeLayout) convertView.findViewById(R.id.fenxiang_lin);
            holder.chakan_lin = (RelativeLayout) convertView.findViewById(R.id.chakan_lin);
            holder.name_lin = (RelativeLayout) convertView.findViewById(R.id.name_lin);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.content = (TextView) convertView.findViewById(R.id.content);

            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        Picasso.with(context).load(list.get(position).getOriginal_img()).placeholder(R.mipmap.morentu)
                .error(R.mipmap.morentu).into(holder.image);

        // Only the string "1" shows the liked icon; any other value shows the default one.
        if (list.get(position).getIs_like().equals("1")) {
            holder.like_image.setBackgroundResource(R.mipmap.xihuan_yes);
        } else {
            holder.like_image.setBackgroundResource(R.mipmap.index_like);
        }

        holder.name.setText(list.get(position).getGoods_name());
        holder.price.setText("￥" + list.get(position).getPromote_price());
        holder.content.setText("     " + list.get(position).getWenan());

        // Alpha 123 on the 0–255 scale makes the name bar's background about half transparent.
        holder.name_lin.getBackground().setAlpha(123);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The picture is made a square as wide as the display, for example 1080 by 1080 on a
        // 1080-pixel screen.
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams para;
        para = holder.image.getLayoutParams();
        para.height = width;
        para.width = width;
        holder.image.setLayoutParams(para);

        final MyViewHolder holder1 = holder;

        // Listeners are set again on every bind, so a recycled row's buttons act on the position
        // bound last.
        holder.like_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user = SaveUser.readuser(context);
                // An empty user id means nobody is logged in: the login screen opens and no
                // request is sent.
                if (user.getUser_id().equals("")) {
                    context.startActivity(new Intent(context,
                            LoginAcitivty.class));
                } else {
                    // The request carries the status from before the toggle. For example, an item
                    // at "0" sends favs_status "0" and then shows "1" locally. The local flag
                    // flips even if the request later fails, because the error listener does
                    // nothing.
                    makeHttpAddLike(list.get(position).getIs_like(), list
                            .get(position).getGoods_id());
                    if (list.get(position).getIs_like().equals("0")) {
                        list.get(position).setIs_like("1");
                        holder1.like_image
                                .setBackgroundResource(R.mipmap.xihuan_yes);
                    } else {
                        list.get(position).setIs_like("0");
                        holder1.like_image
                                .setBackgroundResource(R.mipmap.index_like);
                    }
                }

            }
        });

        holder.fenxiang_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These five platforms are offered on the board. The text, title, link and media
                // given here are what the board opens with; the content actually shared is set by
                // the callback once a platform is picked.
                SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,};
                new ShareAction(context).setDisplayList(displaylist)
                        .withText("呵呵")
                        .withTitle("title")
                        .withTargetUrl("http://www.baidu.com")
                        .withMedia(image)
                        .setShareboardclickCallback(new MyShareBoardlistener(position))
                        .open();

            }
        });
        return convertView;
    }


    /**
     * Posts a like change with the user's credentials, the installation id and the item. The
     * response is only logged and failures are ignored, so the list's flag is never rolled back.
     */
    private void makeHttpAddLike(String favs_status, String goods_id) {
        String url = "https://api.shop.example/goods/shop/add_like";
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("from", "Android");
        map.put("uuid", Installation.id(context));
        map.put("act", "favs");
        map.put("favs_status", favs_status);
        map.put("goods_id", goods_id);
        request = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UtilTools.log(response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, map);
        requestQueue.add(request);

    }

    /**
     * Posts a points claim of type "13" for the current user. A reply whose error field is "0"
     * shows a points toast, and a network failure shows a network toast. A reply without an error
     * field is swallowed by the empty catch.
     */
    private void fenxiang() {
        String url = "https://api.shop.example/integral/integral/integral_change";
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("from", "Android");
        map.put("type", "13");

        requestShare = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        UtilTools.log(response.toString());
                        try {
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
        }, map);
        requestQueue.add(requestShare);
    }

    /**
     * Shares item i on the platform chosen on the board. Each instance remembers the row position
     * it was made for, so the content comes from that row even when the myShareBoardlistener field
     * points at another.
     */
    private class MyShareBoardlistener implements ShareBoardlistener {
        private int i;

        public MyShareBoardlistener(int i) {
            this.i = i;
        }

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            image = new UMImage(context, list.get(i).getOriginal_img());
            new ShareAction(context).setPlatform(share_media)
                    .setCallback(umShareListener).withText(list.get(i).getWenan())
                    .withTitle(list.get(i).getGoods_name())
                    .withTargetUrl(list.get(i).getShare_link())
                    .withMedia(image)
                    .setShareboardclickCallback(myShareBoardlistener)
                    .share();
            // The points request does not wait for umShareListener; it is sent whatever the
            // share's outcome.
            fenxiang();
        }

    }

    /**
     * 分享监听器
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

    private class MyViewHolder {
        private ImageView image, like_image;
        private RelativeLayout like_lin, fenxiang_lin, chakan_lin, name_lin;
        private TextView name, price, content;
    }

}
