package com.dorratro.adapter;

import android.content.Context;

/**
 * GoodsActivity builds one of these but never attaches it to a view or calls it, so it only keeps
 * its context.
 */
public class GoodListAdapter {

	private Context context;

	public GoodListAdapter(Context context) {
		this.context = context;
	}
}
