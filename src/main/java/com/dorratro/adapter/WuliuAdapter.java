/*
 * Shows one row per Wuliu shipment: a header with carrier, waybill number, goods name, price and
 * pictures, a nested ListView of tracking steps, and a footer that toggles the step list. getView
 * builds the header and footer once per new row, keeps them in the ViewHolder, and fills them from
 * the shipment at that position on each bind. The footer's Myonclik listener flips the holder's
 * ischeck flag and swaps in a fresh MyAdapter whose count is either 1 or the full step count.
 * Collapsing and expanding therefore only change how many steps the nested list asks for.
 */
package com.dorratro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.model.index.WuLiuStep;
import com.dorratro.model.index.Wuliu;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WuliuAdapter extends BaseAdapter {

	private List<Wuliu> list;
	private Context context;
	private List<WuLiuStep> wuLiuStepList;

	public WuliuAdapter(Context context, List<Wuliu> list) {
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

	class ViewHolder {
		private TextView kuaidi, dingdan, name, price, num, quanbu, more_num;
		private ImageView image, quanbuimage, image1, image2, image3, image4;
		private ListView listView;
		private RelativeLayout relativeLayout, rel_one, rel_more;
		private View viewheader, viewfooter;
		/**
		 * Collapsed state of this row's step list: true shows only the first step, and getView
		 * resets it to false on each bind.
		 */
		private boolean ischeck = false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		wuLiuStepList = list.get(position).getList();

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.wuliu_list_list, null);
			holder = new ViewHolder();
			// Header and footer are inflated and attached only when the row is new; a recycled row
			// already carries them, and attaching them again would add a second header and footer
			// to the nested list.
			holder.viewheader = LayoutInflater.from(context).inflate(R.layout.wuliu_head, null);
			holder.viewfooter = LayoutInflater.from(context).inflate(R.layout.wuliu_foot, null);
			holder.listView = (ListView) convertView.findViewById(R.id.listview);
			holder.image = (ImageView) holder.viewheader.findViewById(R.id.image);
			holder.more_num = (TextView) holder.viewheader.findViewById(R.id.more_num);
			holder.image1 = (ImageView) holder.viewheader.findViewById(R.id.image1);
			holder.image2 = (ImageView) holder.viewheader.findViewById(R.id.image2);
			holder.image3 = (ImageView) holder.viewheader.findViewById(R.id.image3);
			holder.image4 = (ImageView) holder.viewheader.findViewById(R.id.image4);
			holder.kuaidi = (TextView) holder.viewheader.findViewById(R.id.kuaidi);
			holder.dingdan = (TextView) holder.viewheader.findViewById(R.id.dingdan);
			holder.name = (TextView) holder.viewheader.findViewById(R.id.name);
			holder.price = (TextView) holder.viewheader.findViewById(R.id.price);
			holder.num = (TextView) holder.viewheader.findViewById(R.id.num);
			holder.rel_more = (RelativeLayout) holder.viewheader.findViewById(R.id.rel_more);
			holder.rel_one = (RelativeLayout) holder.viewheader.findViewById(R.id.rel_one);
			holder.relativeLayout = (RelativeLayout) holder.viewfooter.findViewById(R.id.rel);
			holder.quanbuimage = (ImageView) holder.viewfooter.findViewById(R.id.quanbuimage);
			holder.quanbu = (TextView) holder.viewfooter.findViewById(R.id.quanbu);
			holder.listView.addHeaderView(holder.viewheader);
			holder.listView.addFooterView(holder.viewfooter);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The nested list starts fully expanded on every bind, showing every step of this shipment,
		// also in a recycled row.
		holder.ischeck = false;
		holder.quanbuimage.setBackgroundResource(R.mipmap.shouqi);
		holder.quanbu.setText("收起全部");
		holder.listView.setAdapter(new MyAdapter(list.get(position).getList(), list.get(position).getList().size()));
		holder.kuaidi.setText("配送快递：" + list.get(position).getShipping_name());
		// A waybill equal to this exact server text is shown as a short placeholder label; any
		// other value, including an empty one, is shown as it is.
		if (list.get(position).getInvoice_no().equals("暂时没有该订单的运单号")) {
			holder.dingdan.setText("运单号：暂无");
		} else {
			holder.dingdan.setText("运单号：" + list.get(position).getInvoice_no());
		}

		holder.name.setText(list.get(position).getGoods_name());
		holder.price.setText("￥" + list.get(position).getGoods_price());
		holder.num.setText("  ×  " + list.get(position).getGoods_number());
		holder.more_num.setText("共" + list.get(position).getGoods_number() + "件");
		// A new listener is created on each bind, so a recycled footer toggles the shipment now at
		// this position, not the one the row was first built for.
		holder.relativeLayout.setOnClickListener(new Myonclik(position, holder));
		// One picture uses the single-image layout, while two to four use the multi-image layout
		// and hide image3 and image4 when they have no picture. Any other count matches no case,
		// so the header keeps the visibility and pictures set by the row's previous bind.
		switch (list.get(position).getImages().size()) {
		case 1:
			holder.rel_more.setVisibility(View.GONE);
			holder.rel_one.setVisibility(View.VISIBLE);
			Picasso.with(context).load(list.get(position).getImages().get(0)).into(holder.image);
			break;
		case 2:
			holder.rel_more.setVisibility(View.VISIBLE);
			holder.rel_one.setVisibility(View.GONE);
			Picasso.with(context).load(list.get(position).getImages().get(0)).into(holder.image1);
			Picasso.with(context).load(list.get(position).getImages().get(1)).into(holder.image2);
			holder.image3.setVisibility(View.GONE);
			holder.image4.setVisibility(View.GONE);
			break;
		case 3:
			holder.rel_more.setVisibility(View.VISIBLE);
			holder.rel_one.setVisibility(View.GONE);
			Picasso.with(context).load(list.get(position).getImages().get(0)).into(holder.image1);
			Picasso.with(context).load(list.get(position).getImages().get(1)).into(holder.image2);
			Picasso.with(context).load(list.get(position).getImages().get(2)).into(holder.image3);
			holder.image3.setVisibility(View.VISIBLE);
			holder.image4.setVisibility(View.GONE);
			break;
		case 4:
			holder.rel_more.setVisibility(View.VISIBLE);
			holder.rel_one.setVisibility(View.GONE);
			// Only the four-picture case gives Picasso placeholder and error images.
			Picasso.with(context).load(list.get(position).getImages().get(0)).placeholder(R.mipmap.morentu)
					.error(R.mipmap.morentu).into(holder.image1);
			Picasso.with(context).load(list.get(position).getImages().get(1)).placeholder(R.mipmap.morentu)
					.error(R.mipmap.morentu).into(holder.image2);
			Picasso.with(context).load(list.get(position).getImages().get(2)).placeholder(R.mipmap.morentu)
					.error(R.mipmap.morentu).into(holder.image3);
			Picasso.with(context).load(list.get(position).getImages().get(3)).placeholder(R.mipmap.morentu)
					.error(R.mipmap.morentu).into(holder.image4);
			holder.image3.setVisibility(View.VISIBLE);
			holder.image4.setVisibility(View.VISIBLE);
			break;
		}
		return convertView;
	}

	class Myonclik implements View.OnClickListener {
		private int position;
		private ViewHolder viewHolder;

		public Myonclik(int position, ViewHolder viewHolder) {
			this.position = position;
			this.viewHolder = viewHolder;
		}

		@Override
		public void onClick(View v) {
			// Flipping first and then branching means the first click after a bind collapses the
			// list to its first step, and the next click restores every step.
			viewHolder.ischeck = !viewHolder.ischeck;
			if (viewHolder.ischeck) {
				viewHolder.quanbuimage.setBackgroundResource(R.mipmap.zhankai);
				viewHolder.quanbu.setText("查看全部");
				// Count 1 makes the nested list ask for step 0 only, so the shipment's step list
				// must then hold at least one entry, since MyAdapter reads that index directly.
				viewHolder.listView.setAdapter(new MyAdapter(list.get(position).getList(), 1));
			} else {
				viewHolder.quanbuimage.setBackgroundResource(R.mipmap.shouqi);
				viewHolder.quanbu.setText("收起全部");
				viewHolder.listView.setAdapter(new MyAdapter(list.get(position).getList(), list.get(position).getList().size()));
			}
		}
	}

	/**
	 * Shows the first count steps of the given list; count is set by the caller and must not
	 * exceed the list size, because getView indexes the list without a check.
	 */
	class MyAdapter extends BaseAdapter {
		private int count;
		private List<WuLiuStep> list;

		public MyAdapter(List<WuLiuStep> list, int count) {
			this.list = list;
			this.count = count;
		}

		@Override
		public int getCount() {
			return count;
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
			// Each call inflates a new row and ignores convertView, so a step view never carries
			// the red colour from another position.
			View view = LayoutInflater.from(context).inflate(R.layout.wuliu_list_list_item, null);
			TextView step_desc = (TextView) view.findViewById(R.id.step_desc);
			TextView step_time = (TextView) view.findViewById(R.id.step_time);
			step_desc.setText(list.get(position).getStep_desc());
			step_time.setText(list.get(position).getStep_time());
			// Step 0 is drawn in red (rgb 214, 28, 34), marking the first entry in the list.
			if (position == 0) {
				step_desc.setTextColor(Color.rgb(214, 28, 34));
			}
			return view;
		}
	}

}
