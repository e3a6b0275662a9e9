/*
 * RecyclerView that adds only a single-argument constructor, for creating it from code.
 */
package com.dorratro.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * Recyclerview的重写
 */

public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context context) {
        super(context);
    }
}
