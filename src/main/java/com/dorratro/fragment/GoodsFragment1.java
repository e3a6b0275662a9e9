/*
 * Shows the HTML string passed in the arguments inside a WebView.
 */
package com.dorratro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.XSF.quwan.R;

/**
 * 图文详情：参数 "web" 是商品详情的 HTML（不是网址），没有参数时页面空着
 */
public class GoodsFragment1 extends Fragment {
    private View view;
    private WebView webview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.goods_fragment1, null);
        webview = (WebView) view.findViewById(R.id.webview);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The base URL is null, so relative links and images in the HTML have nothing to
            // resolve against.
            webview.loadDataWithBaseURL(null, bundle.getString("web"), "text/html", "utf-8", null);
        }
        return view;
    }
}
