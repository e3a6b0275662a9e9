/*
 * Inflates a fixed layout and uses no arguments or data.
 */
package com.dorratro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.XSF.quwan.R;

/**
 * 购买须知
 */
public class GoodsFragment3 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent is not passed to inflate, so layout_* attributes on the root in the XML are
        // ignored.
        return LayoutInflater.from(getActivity()).inflate(R.layout.goods_fragment3, null);
    }
}
