package com.dorratro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.model.index.InviteRank;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The invitation ranking: place, head picture, nickname and number of friends invited.
 */
public class InviteAdapter extends BaseAdapter {

	private Context context;
	private List<InviteRank> list;

	public InviteAdapter(Context context, List<InviteRank> list) {
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call.
		convertView = LayoutInflater.from(context).inflate(R.layout.invite_item, null);
		TextView num = (TextView) convertView.findViewById(R.id.num);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView total = (TextView) convertView.findViewById(R.id.total);

		// The server sends the ranking in order, so the place is the row number.
		num.setText((position + 1) + "");
		name.setText(list.get(position).getNickname());
		total.setText("邀请" + list.get(position).getTotal() + "人");
		// A user without a head picture has "" here, which Picasso cannot load.
		if (!list.get(position).getUser_head().equals("")) {
			Picasso.with(context).load(list.get(position).getUser_head()).placeholder(R.mipmap.index_moren_head)
					.error(R.mipmap.index_moren_head).into(image);
		} else {
			image.setImageResource(R.mipmap.index_moren_head);
		}
		return convertView;
	}
}
