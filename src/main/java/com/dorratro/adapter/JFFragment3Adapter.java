/*
 * Lists JFRules entries as points tasks with the description, info, detail, an icon from the
 * available flag and an action label chosen by the rule type. Rows are inflated fresh on every
 * call, so hiding the action for one type cannot leak into another row.
 */
package com.dorratro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.model.index.JFRules;

import java.util.List;

public class JFFragment3Adapter extends BaseAdapter {

	private Context context;
	private List<JFRules> list;
	private Activity activity;

	public JFFragment3Adapter(Context context, List<JFRules> list) {
		this.context = context;
		this.list = list;
		// The cast throws ClassCastException unless the context passed in is an Activity.
		activity = (Activity) context;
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
		convertView = LayoutInflater.from(context).inflate(
				R.layout.jf_fragment3_list_item, null);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView content = (TextView) convertView.findViewById(R.id.content);
		TextView jifen = (TextView) convertView.findViewById(R.id.jifen);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView fenxiang = (TextView) convertView.findViewById(R.id.fenxiang);

		name.setText(list.get(position).getDescription());
		content.setText(list.get(position).getInfo());
		jifen.setText(list.get(position).getDetail());

		// Types "0", "13" and "15" relabel the action, "2" and "12" hide it, and any other type
		// keeps the layout's default text. A null type throws NullPointerException in the string
		// switch. Type "13" is the same type that IndexEverydaynewAdapter.fenxiang posts for share
		// points.
		switch (list.get(position).getType()) {
		case "0":
			fenxiang.setText("去购买");
			break;
		case "2":
			fenxiang.setVisibility(View.GONE);
			break;
		case "12":
			fenxiang.setVisibility(View.GONE);
			break;
		case "13":
			fenxiang.setText("去分享");
			break;
		case "15":
			fenxiang.setText("去发言");
			break;

		default:
			break;
		}

		// Only the string "1" counts as available; any other value shows the unchecked icon.
		if (list.get(position).getAvailable().equals("1")) {
			image.setBackgroundResource(R.mipmap.jf_check_yes);
		} else {
			image.setBackgroundResource(R.mipmap.jf_check_no);
		}

		return convertView;

	}

}
