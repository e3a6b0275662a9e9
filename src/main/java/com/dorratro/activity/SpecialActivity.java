/*
 * Shows a product list under a header for the special whose id and config_specname arrive in the
 * intent extras. httpSearchInfo fetches one page at a time, picking one of two endpoints by
 * config_specname. Each response resets the header views, stores the share fields (wenan,
 * specname, picture_url, share, umimage) and appends goods to list, which backs SpecialAdapter.
 * Pull-to-refresh sets pagesize back to 0 and load-more raises it by one. The share button stays
 * unclickable until a response is handled; picking a platform then shares the stored text and link
 * and posts fenxiang.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dorratro.adapter.SpecialAdapter;
import com.dorratro.model.index.Special;
import com.dorratro.model.index.User;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialActivity extends Activity {
    private GridViewWithHeaderAndFooter gridView;
    private ImageView back,fenxiang,image;
    private TextView title,context;
    private View head;
    private RequestQueue requestQueue;
    private SpecialAdapter specialAdapter;
    private Request<JSONObject> requestSpeical;
    private List<Special> list;
    private SVProgressHUD mSVProgressHUD;
    /**
     * speical and config_specname come from the intent; wenan, picture_url, specname and share are
     * overwritten from every parsed response and read when sharing.
     */
    private String speical,share,wenan,picture_url,specname,config_specname;
    private MaterialRefreshLayout materialRefreshLayout;
    /**
     * Zero-based page counter sent as a string; the first request and every refresh use 0.
     */
    private int pagesize=0;
    private User user;
    private Request<JSONObject> requestShare;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_activity);
        init();
        // Assigned after init, which is enough because the share click handler only reads this
        // field when tapped, after onCreate has returned.
        myShareBoardlistener=new MyShareBoardlistener();
        httpSearchInfo(speical,pagesize+"");
    }
    private void init(){
        // The header is inflated without a parent and added to the grid before setAdapter; its
        // image and text views are filled from each response's "top" object.
        head= LayoutInflater.from(this).inflate(R.layout.special_head,null);
        back= (ImageView) findViewById(R.id.back);
        fenxiang= (ImageView) findViewById(R.id.fenxiang);
        image= (ImageView) head.findViewById(R.id.image);
        title= (TextView) head.findViewById(R.id.title);
        context= (TextView) head.findViewById(R.id.context);
        gridView= (GridViewWithHeaderAndFooter) findViewById(R.id.content_view);
        requestQueue = Volley.newRequestQueue(this);
        user= SaveUser.readuser(this);
        mSVProgressHUD = new SVProgressHUD(this);
        // The progress HUD stays up until the first response or error dismisses it.
        mSVProgressHUD.showWithStatus("加载中...");
        // Both extras must be present: config_specname is compared with equals on every request,
        // and speical is sent as the id.
        Bundle bundle=this.getIntent().getExtras();
        speical=bundle.getString("speical");
        config_specname=bundle.getString("config_specname");
        list=new ArrayList<Special>();
        specialAdapter=new SpecialAdapter(SpecialActivity.this,list);
        gridView.addHeaderView(head);
        gridView.setAdapter(specialAdapter);
        materialRefreshLayout= (MaterialRefreshLayout) findViewById(R.id.refresh);
        materialRefreshLayout.setLoadMore(true);
        // 加载完成（否则一直是加载中的状态）
        materialRefreshLayout.finishRefreshLoadMore();
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A refresh asks for page "0"; the old items are cleared only if that response's
                // message is "0".
                pagesize=0;
                httpSearchInfo(speical,"0");
            }

            @Override
            public void onfinish() {

            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more raises the counter before asking, so starting from 0, two load-mores
                // request pages "1" and then "2".
                pagesize++;
                httpSearchInfo(speical,pagesize+"");
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpecialActivity.this.finish();
            }
        });
        fenxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                        SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                };
                new ShareAction(SpecialActivity.this).setDisplayList(displaylist)
                        .withText("错误")
                        .withTitle("title")
                        .withTargetUrl("http://www.baidu.com")
                        .withMedia(umimage)
                        .setShareboardclickCallback(myShareBoardlistener)
                        .open();
            }
        });
        // Sharing is blocked until a response is handled, because the share text, link and image
        // fields are still unset before that.
        fenxiang.setClickable(false);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(SpecialActivity.this,GoodsActivity.class);
                Bundle bundle=new Bundle();
                // The tapped position is used directly as an index into list to get the goods id
                // passed to the detail screen.
                bundle.putString("goodsId",list.get(position).getGoods_id());
                UtilTools.log(list.get(position).getGoods_id()+"           bundle");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
    private void httpSearchInfo(String id,final String page){
        //专题
        String url;
        // A config_specname equal to this fixed value selects the first endpoint; any other value
        // selects the second.
        if (config_specname.equals("每周精选")){
            url = "https://api.funshop.example/zhuanti/zhuanti/everyweekSelect";
        }else {
            url = "https://api.funshop.example/zhuanti/zhuanti/zhuantiNew";
        }
        Map<String,String> map=new HashMap<String,String>();
        map.put("id",id);
        // Ten items per page; together with page this gives the offset, so page "2" asks for items
        // 20 to 29.
        map.put("pagesize","10");
        map.put("page",page);
        map.put("token",user.getToken());
        map.put("used_id",user.getUser_id());
        map.put("from","Android");
        requestSpeical=new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log("SpecialActivity搜索"+response.toString());
            try {
                // Dismissed on every response; it only has an effect on the first one.
                mSVProgressHUD.dismiss();
                // This message only adds a toast; parsing still goes on, and if "data" is then
                // missing the exception is caught and logged.
                if (response.getString("message").equals("暂无相关数据")){
                    UtilTools.toast(SpecialActivity.this,response.getString("message"));
                }
                // The list is cleared only when the message is "0" and the page is "0", so page
                // "1" or later always appends to what is already shown.
                if (response.getString("message").equals("0")){
                    fenxiang.setClickable(true);
                    if (page.equals("0")){
                        list.clear();
                    }
                }
                // The header and share fields are reset from "top" on every page, not only on the
                // first.
                JSONObject datajson=response.getJSONObject("data");
                JSONObject top=datajson.getJSONObject("top");
                title.setText(top.getString("specname"));
                context.setText(top.getString("wenan"));
                Picasso.with(SpecialActivity.this).load(top.getString("picture_url")).placeholder(R.mipmap.morentu_rectangle)
                        .error(R.mipmap.morentu_rectangle).into(image);
                picture_url=top.getString("picture_url");
                specname=top.getString("specname");
                wenan=top.getString("wenan");
                share=datajson.getString("share_link");
                umimage=new UMImage(SpecialActivity.this,picture_url);
                JSONArray array =datajson.getJSONArray("goods_list");
                // Every goods entry must have all eight keys; if one is missing, the entries
                // already added from this page stay in list but the adapter is not notified.
                for (int i=0;i<array.length();i++){
                    JSONObject jsonObject=array.getJSONObject(i);
                    Special special=new Special();
                    special.setGoods_id(jsonObject.getString("goods_id"));
                    special.setPromote_price(jsonObject.getString("promote_price"));
                    special.setShop_price(jsonObject.getString("shop_price"));
                    special.setGoods_name(jsonObject.getString("goods_name"));
                    special.setOriginal_img(jsonObject.getString("original_img"));
                    special.setWenan(jsonObject.getString("wenan"));
                    special.setApp_original_img(jsonObject.getString("app_original_img"));
                    special.setIs_like(jsonObject.getString("is_like"));
                    list.add(special);
                }
                UtilTools.log(""+list.size());
                specialAdapter.notifyDataSetChanged();
                fenxiang.setClickable(true);
            }catch (Exception e){
                UtilTools.log("SpecialActivity json"+e.getMessage());
            }
                // Runs after the try block whether or not parsing failed, so the refresh and
                // load-more indicators always stop.
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the HUD is dismissed, a toast is shown and both indicators
                // stop, leaving the list as it was.
                UtilTools.log("SpecialActivity 搜索"+error.getMessage());
                mSVProgressHUD.dismiss();
                UtilTools.toast(SpecialActivity.this,"网络状态不好");
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        },map);
        requestQueue.add(requestSpeical);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause below, so analytics count the time this screen is in
        // front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * Read by the share click handler in init and by MyShareBoardlistener; umimage is first set
     * from a response's picture_url.
     */
    private MyShareBoardlistener myShareBoardlistener;
    private UMImage umimage;
    private class MyShareBoardlistener implements ShareBoardlistener {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // Uses wenan, specname, share and picture_url from the latest parsed response, so the
            // content shared is that of the last page loaded.
            new ShareAction(SpecialActivity.this).setPlatform(share_media).setCallback(umShareListener)
                    .withText(wenan)
                    .withTitle(specname).withTargetUrl(share)
                    .withMedia(umimage=new UMImage(SpecialActivity.this,picture_url))
                    .setShareboardclickCallback(myShareBoardlistener).share();
            // Posted right after the share starts, no matter what umShareListener later reports.
            fenxiang();
        }
    }
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(SpecialActivity.this,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(SpecialActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(SpecialActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Same request as the settings screen: posts the stored user id, token and timestamp with
     * from=Android and type=13; a toast appears only when "error" equals "0", parse errors are
     * ignored, and network errors show a toast.
     */
    private void fenxiang(){
        String url="https://api.funshop.example/integral/integral/integral_change";
        Map<String,String> map=new HashMap<String,String>();
        map.put("user_id",user.getUser_id());
        map.put("token",user.getToken());
        map.put("timestamp",user.getTimestamp());
        map.put("from","Android");
        map.put("type","13");
        requestShare=new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    if (response.getString("error").equals("0")){
                        UtilTools.toast(SpecialActivity.this,"每日分享积分+10");
                    }
                }catch (Exception e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(SpecialActivity.this,"网络状态不好");
            }
        },map);
        requestQueue.add(requestShare);
    }
}
