/*
 * Banner page holder for ConvenientBanner: createView builds one ImageView per holder, and
 * UpdateUI loads the page's image URL into it and attaches a click handler. A click looks up the
 * IndexBanner at the same position in indexContentList and opens a screen chosen by its
 * config_type. That list must therefore be in the same order as the image URLs given to the
 * banner.
 */
package com.dorratro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorratro.activity.ActivityActivity;
import com.dorratro.activity.GoodsActivity;
import com.dorratro.activity.SpecialActivity;
import com.dorratro.activity.SpecialActivity2;
import com.dorratro.model.index.IndexBanner;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 加载网络图片
 *
 */
public class NetworkImageHolderView implements Holder<String>{
    /**
     * Set by createView and used by UpdateUI, so createView must run first for each holder.
     */
    private ImageView imageView;
    private List<IndexBanner> indexContentList;
    /**
     * @param indexContentList 就是一个List<IndexBanner> 的语句
     */
    public NetworkImageHolderView(List<IndexBanner> indexContentList){
        this.indexContentList=indexContentList;
    }
    @Override
    public View createView(Context context) {
        //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
        imageView = new ImageView(context);
        // FIT_XY stretches the image to fill the view and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);//设置放置方式
        return imageView;
    }

    @Override
    public void UpdateUI(final Context context, final int position, String data) {
        //设置点击事件
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent on every click, even for types that open nothing.
                MobclickAgent.onEvent(context, "ClickActivityFromBanner");
                switch (indexContentList.get(position).getConfig_type()) {
                    // Types "1" and "2", and any value not listed below, do nothing on click.
                    case "1":
                        break;
                    case "2":
                        break;
                    case "3":
                        Intent intent;
                        // Topic type "0" or "1" opens SpecialActivity2, "2" opens SpecialActivity,
                        // and anything else opens ActivityActivity; all three get the same four
                        // extras.
                        if (indexContentList.get(position).getZhuanti_type().equals("0") || indexContentList.get(position).getZhuanti_type().equals("1")) {
                            intent = new Intent(context, SpecialActivity2.class);
                        } else if (indexContentList.get(position).getZhuanti_type().equals("2")) {
                            intent = new Intent(context, SpecialActivity.class);
                        } else {
                            intent = new Intent(context, ActivityActivity.class);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("speical", indexContentList.get(position).getId());
                        bundle.putString("activity", indexContentList.get(position).getZhuanti_url());
                        bundle.putString("config_specname", indexContentList.get(position).getConfig_specname());
                        bundle.putString("picture_url", indexContentList.get(position).getPicture_url());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        break;
                    case "4":
                        // intent and bundle were declared in case "3". Java scopes them over the
                        // whole switch, but they are not initialised here, so each is assigned
                        // again.
                        intent = new Intent(context, GoodsActivity.class);
                        bundle = new Bundle();
                        bundle.putString("goodsId", indexContentList.get(position).getIndexContentGood().getGoods_id());
                        intent.putExtras(bundle);
                        context.startActivity(intent);

                        break;
                    //http链接
                    case "5":
                        // For links, the banner's address is passed under the same "activity" key
                        // that case "3" fills from the topic URL.
                        intent = new Intent(context, ActivityActivity.class);
                        bundle = new Bundle();
                        bundle.putString("activity", indexContentList.get(position).getAddress());
                        bundle.putString("config_specname", indexContentList.get(position).getConfig_specname());
                        bundle.putString("picture_url", indexContentList.get(position).getPicture_url());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        break;
                }
            }
        });
        // Runs after the listener is set; Universal Image Loader loads the URL into the view
        // asynchronously.
        ImageLoader.getInstance().displayImage(data, imageView);
    }
}
