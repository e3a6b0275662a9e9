/*
 * Shows one goods item's comments under a header of read-only rating bars. onCreateView inflates
 * the layout, calls init to build the list, adapter and header, reads the goods id and four score
 * strings from the arguments, fills the header and requests page 1. Each pull-up load-more raises
 * the page number and calls http again, which appends parsed comments to the list backing the
 * adapter and closes the refresh indicators. The request queue is made in init and stopped in
 * onDestroyView.
 */
package com.dorratro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dorratro.adapter.GoodsFragment2Adapter;
import com.dorratro.model.index.Comment;
import com.dorratro.model.index.User;
import com.dorratro.ui.GoodsFragment2ListView;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsFragment2 extends Fragment {

    private View view;
    private Context context;
    private User user;
    private GoodsFragment2Adapter goodsFragment2Adapter;
    /**
     * Backing list shared with the adapter; every response appends to it and nothing here clears
     * it, so pages pile up in order.
     */
    private List<Comment> list;
    private MaterialRefreshLayout materialRefreshLayout;
    //评论列表的header头部
    private ViewGroup headerView;
    /**
     * star1 is shown as text in num1, while star2, star3 and star4 drive ratingbar1, ratingbar2
     * and ratingbar3.
     */
    private String star1;
    private String star2;
    private String star3;
    private String star4;
    private String goodsId;//商品id
    /**
     * Holds the page number sent as "page", not a page size; it starts at 1 and goes up by one on
     * each load-more.
     */
    private int pagesize = 1;//评论请求页数
    private Activity activity;
    private GoodsFragment2ListView listView;
    private RequestQueue requestQueue;//请求队列
    //评论
    private Request<JSONObject> requestcomment;

    private RatingBar ratingbar1, ratingbar2, ratingbar3;
    private TextView num1;

    @Nullable
    @Override
    //与界面交互
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        activity = getActivity();
        // The view must be inflated before init runs, because init looks up the list and the
        // refresh layout inside it.
        view = LayoutInflater.from(context).inflate(R.layout.goods_fragment2, null);
        //初始化控件
        init();
        //获得商品id
        goodsId = getArguments().getString("goodsId");
        //获取评分
        star1 = getArguments().getString("star1");
        star2 = getArguments().getString("star2");
        star3 = getArguments().getString("star3");
        star4 = getArguments().getString("star4");
        // Disabled so the bars only display the scores and cannot be changed by touch.
        ratingbar1.setEnabled(false);
        ratingbar2.setEnabled(false);
        ratingbar3.setEnabled(false);
        // Each score string must parse as a float, e.g. "4.5" gives four and a half stars; a
        // missing key gives null and parseFloat then throws, failing the whole view creation.
        ratingbar1.setRating(Float.parseFloat(star2));
        ratingbar2.setRating(Float.parseFloat(star3));
        ratingbar3.setRating(Float.parseFloat(star4));
        num1.setText(star1);
        //请求获得评论
        http(pagesize + "", goodsId);

        return view;
    }

    private void init() {
        list = new ArrayList<>();
        // Reset so a recreated view starts again from the first page.
        pagesize = 1;
        requestQueue = Volley.newRequestQueue(context);
        // The stored user must be non-null, since http reads its token for every request.
        user = SaveUser.readuser(context);
        //评论适配器
        goodsFragment2Adapter = new GoodsFragment2Adapter(context, list);
        //头部
        headerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.goods_fragment2_head, null);
        //总评分
        ratingbar1 = (RatingBar) headerView.findViewById(R.id.ratingbar1);
        //服务评分
        ratingbar2 = (RatingBar) headerView.findViewById(R.id.ratingbar2);
        //快递评分
        ratingbar3 = (RatingBar) headerView.findViewById(R.id.ratingbar3);
        //评分
        num1 = (TextView) headerView.findViewById(R.id.num1);

        listView = (GoodsFragment2ListView) view.findViewById(R.id.list);
        // The header is attached before the adapter is set, so it sits above the first comment.
        listView.addHeaderView(headerView);
        listView.setAdapter(goodsFragment2Adapter);

        materialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh);

        // Only load-more does work; the pull-to-refresh callback is empty.
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setIsOverLay(false);

        materialRefreshLayout.finishRefreshLoadMore();

        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {

            }

            @Override
            public void onfinish() {

            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                // The page goes up before the request, e.g. the first pull asks for page 2; a
                // failed request does not roll it back, so the next pull asks for page 3.
                pagesize = pagesize + 1;
                http(pagesize + "", goodsId);
                //停止刷新
                materialRefreshLayout.finishRefresh();
            }

        });
    }

    /**
     * Posts the page number and goods id with a fixed page size of 10; Volley delivers both
     * callbacks on the main thread, so they can touch the views directly.
     */
    private void http(String page, String goodsId) {
        //正式地址
        String url = "https://api.shop.example/goods/goods_info/get_link_goods_comment";
        //请求参数
        Map<String, String> map = new HashMap<>();
        map.put("token", user.getToken());
        map.put("act", "cart_goods_count");
        map.put("from", "Android");
        map.put("page", page);
        map.put("pagesize", "10");
        map.put("goods_id", goodsId);
        requestcomment = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                UtilTools.log(jsonObject.toString());
                try {
                    // The local array named context hides the Context field only inside the try
                    // block; the catch block's toast still gets the Context field.
                    JSONArray context = jsonObject.getJSONObject("data").getJSONArray("context");
                    //每个内容
                    for (int i = 0; i < context.length(); i++) {
                        JSONObject objectdata = context.getJSONObject(i);
                        Comment comment = new Comment();
                        //用户名
                        comment.setUser_name(objectdata.getString("user_name"));
                        //用户ID
                        comment.setUser_id(objectdata.getString("user_id"));
                        //评论内容
                        comment.setContent(objectdata.getString("content"));
                        //用户头像
                        comment.setUser_head(objectdata.getString("user_head"));
                        list.add(comment);
                        goodsFragment2Adapter.notifyDataSetChanged();
                    }
                    //通知停止加载
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilTools.toast(context, "网络状态不好");
                    //通知停止加载
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //通知停止加载
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
                UtilTools.toast(context, "网络状态不好");
            }
        }, map);
        requestQueue.add(requestcomment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue's dispatchers once the view is gone; the next onCreateView makes a fresh
        // queue through init.
        requestQueue.stop();
    }
}
