/*
 * Feeds a FancyCoverFlow carousel with a fixed number of items, each a vertical panel holding an
 * image and a caption. getCount follows the images array, and getItem returns its resource id.
 * getCoverFlowItem reuses a panel when one is offered or builds a new one at 600 by 600, then
 * loads one fixed remote picture through Picasso and captions it with the position. No content
 * comes from outside the adapter, so the item count changes only by editing the images array.
 */
package com.dorratro.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.android.XSF.quwan.R;
import com.squareup.picasso.Picasso;

public class FancyCoverFlowSampleAdapter extends FancyCoverFlowAdapter {
    /**
     * Sets the item count (six) and what getItem returns; the pictures on screen come from the URL
     * in getCoverFlowItem instead.
     */
    private int[] images = new int[]{
            R.mipmap.yingdao_01,
            R.mipmap.yingdao_01,
            R.mipmap.yingdao_01,
            R.mipmap.yingdao_01,
            R.mipmap.yingdao_01,
            R.mipmap.yingdao_01

    };
    private String[] strings = new String[]{
            "https://api.shop.example/images/shopapp/plate/APP-IMG-1453887992.jpeg",
            "https://api.shop.example/images/shopapp/plate/APP-IMG-1453887992.jpeg"
    };
    private Context context;

    public FancyCoverFlowSampleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Integer getItem(int i) {
        return images[i];
    }

    @Override
    public long getItemId(int i) {
        // Item ids are simply the positions 0 to 5.
        return i;
    }

    @Override
    public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
        CustomViewGroup customViewGroup = null;

        // The cast expects reuseableView to be a panel created in the branch below.
        if (reuseableView != null) {
            customViewGroup = (CustomViewGroup) reuseableView;
        } else {
            customViewGroup = new CustomViewGroup(viewGroup.getContext());
            // The 600 by 600 size is applied only when a panel is created; reused panels keep it.
            customViewGroup.setLayoutParams(new FancyCoverFlow.LayoutParams(600, 600));
        }

        Picasso.with(context).load("https://api.shop.example/images/shopapp/plate/APP-IMG-1453887992.jpeg").placeholder(R.mipmap.morentu).error(R.mipmap.morentu).into(customViewGroup.getImageView());

        // Positions 0 to 5 become the captions "Item 0" to "Item 5".
        customViewGroup.getTextView().setText(String.format("Item %d", i));

        return customViewGroup;
    }

    /**
     * Builds its children in code: an inner vertical layout filling the panel, holding the image
     * at its natural size and then the caption centred with 30 px margins on every side. Only the
     * image and the caption are added to the view tree.
     */
    private static class CustomViewGroup extends LinearLayout {
        private TextView textView;
        private ImageView imageView;
        private Button button;
        private LinearLayout linearLayout;

        private CustomViewGroup(Context context) {
            super(context);

            this.setOrientation(LinearLayout.VERTICAL);

            this.textView = new TextView(context);
            this.imageView = new ImageView(context);
            this.button = new Button(context);
            this.linearLayout = new LinearLayout(context);

            LayoutParams layoutParamsRoot =
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Centres the inner layout within the panel.
            layoutParamsRoot.gravity = Gravity.CENTER;

            LinearLayout layoutRoot = new LinearLayout(context);
            layoutRoot.setLayoutParams(layoutParamsRoot);
            layoutRoot.setOrientation(LinearLayout.VERTICAL);

            LayoutParams layoutParamsImageMain =
                    new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutRoot.addView(imageView, layoutParamsImageMain);

            LayoutParams layoutParamsTextInfo =
                    new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsTextInfo.topMargin = 30;
            layoutParamsTextInfo.bottomMargin = 30;
            layoutParamsTextInfo.leftMargin = 30;
            layoutParamsTextInfo.rightMargin = 30;
            layoutParamsTextInfo.gravity = Gravity.CENTER_HORIZONTAL;


            TextView textInfo = this.textView;
            textInfo.setGravity(Gravity.CENTER_HORIZONTAL);
            textInfo.setTextSize(18);

            layoutRoot.addView(textInfo, layoutParamsTextInfo);
            this.addView(layoutRoot);

        }

        private TextView getTextView() {
            return textView;
        }

        private ImageView getImageView() {
            return imageView;
        }

    }
}
