/*
 * Fills the points history list from JFMX entries. Each getView inflates jf_detail_item and copies
 * three strings into it: desc, log_time and integral. The integral is shown exactly as the server
 * string, with nothing added.
 */
package com.dorratro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.model.index.JFMX;

import java.util.List;

/**
 * The points history: what each change was for, when, and the points it added or took.
 */
public class JFDetailAdapter extends BaseAdapter {

	private List<JFMX> list;
	private Context context;

	public JFDetailAdapter(List<JFMX> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Null for every position, so AdapterView.getItemAtPosition yields null for this list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call.
		convertView = LayoutInflater.from(context).inflate(R.layout.jf_detail_item, null);
		TextView content = (TextView) convertView.findViewById(R.id.content);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView integral = (TextView) convertView.findViewById(R.id.integral);

		content.setText(list.get(position).getDesc());
		time.setText(list.get(position).getLog_time());
		// The points text gets no prefix or suffix, so the server string decides how an addition
		// or a deduction reads.
		integral.setText(list.get(position).getIntegral());
		return convertView;
	}
}
