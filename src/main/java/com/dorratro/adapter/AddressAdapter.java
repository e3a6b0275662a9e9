/*
 * Binds each saved address to a row and handles the row's three controls. Clicks go through one
 * listener class that remembers the row position and switches on the view id. The box makes this
 * address the default on the server, 编辑 hands the address to the edit screen, and 删除 asks for
 * confirmation and then deletes. Successful server replies change the caller's list in place and
 * then redraw.
 */
package com.dorratro.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorratro.activity.UpdateAddressActivity;
import com.dorratro.application.Myapplication;
import com.dorratro.model.index.Address;
import com.dorratro.model.index.User;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.Util;
import com.dorratro.utils.UtilTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Rows of the address list: consignee, phone, full address and the default box, with 编辑
 * (UpdateAddressActivity, which reads the row from Myapplication) and 删除.
 */
public class AddressAdapter extends BaseAdapter {

	/**
	 * The caller's list, kept by reference; deletes and default changes write into it directly.
	 */
	private List<Address> list;
	private Context context;
	private User user;
	private RequestQueue requestQueue;
	/**
	 * Each field only refers to the latest request of its kind.
	 */
	private Request<JSONObject> requestDelete, requestDefault;
	private Myapplication myapplication;

	public AddressAdapter(List<Address> list, Context context) {
		this.list = list;
		this.context = context;
		user = SaveUser.readuser(context);
		requestQueue = Volley.newRequestQueue(context);
		myapplication = (Myapplication) context.getApplicationContext();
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
		ViewHolder viewHolder;
		// Views are looked up once for each inflated row and kept in the tag; recycled rows reuse
		// them.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.address_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
			viewHolder.address = (TextView) convertView.findViewById(R.id.address);
			viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			viewHolder.edit = (TextView) convertView.findViewById(R.id.edit);
			viewHolder.delete = (TextView) convertView.findViewById(R.id.delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Address item = list.get(position);
		viewHolder.name.setText(item.getConsignee());
		viewHolder.phone.setText(item.getMobile());
		// Joined with no separator, as AddressActivity returns it to the order screen.
		viewHolder.address.setText(item.getProvince() + item.getCity() + item.getDistrict() + item.getAddress());
		// is_default is compared as the string "1". Any other value, including "0", leaves the box
		// clear.
		viewHolder.checkbox.setChecked(item.getIs_default().equals("1"));

		// New listeners are attached on every bind, so a recycled row acts on its current position
		// and not on the one it was first built for.
		viewHolder.checkbox.setOnClickListener(new MYOnClick(position));
		viewHolder.edit.setOnClickListener(new MYOnClick(position));
		viewHolder.delete.setOnClickListener(new MYOnClick(position));
		return convertView;
	}

	class ViewHolder {
		private TextView name, phone, address, edit, delete;
		private CheckBox checkbox;
	}

	class MYOnClick implements View.OnClickListener {
		private int position;

		public MYOnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.checkbox:
				// By the time onClick runs, the CheckBox has already toggled itself. Clicking the
				// default unchecks it, and the next line checks it back.
				if (list.get(position).getIs_default().equals("1")) {
					// The default address stays the default until another one is chosen.
					((CheckBox) v).setChecked(true);
				} else {
					// The box stays checked while the request runs; the redraw after the reply
					// sets it from the model.
					makeHttpDefault(list.get(position));
				}
				break;
			case R.id.edit:
				// The address is stored before the start, so it is in place when the edit screen
				// reads it.
				myapplication.setAddress(list.get(position));
				// Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
				// so this expects the context to be an Activity.
				context.startActivity(new Intent(context, UpdateAddressActivity.class));
				break;
			case R.id.delete:
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("确认删除地址？");
				// The dialog cannot be cancelled, so the user must choose one of the two buttons.
				builder.setCancelable(false);
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The position is read when the user confirms, not when the dialog
								// opens.
								makeHttpDelete(list.get(position));
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				builder.create().show();
				break;
			}
		}
	}

	// 删除地址
	private void makeHttpDelete(final Address address) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", user.getUser_id());
		map.put("token", user.getToken());
		map.put("timestamp", user.getTimestamp());
		map.put("from", "Android");
		map.put("uuid", Installation.id(context));
		map.put("address_id", address.getAddress_id());
		requestDelete = new NormalPostRequest(Util.DELADDRESS,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						UtilTools.log(response.toString());
						try {
							if (response.getString("error").equals("0")) {
								// The Address is removed from the shared list only after the
								// server confirms, so a failure leaves the row in place.
								list.remove(address);
								notifyDataSetChanged();
								UtilTools.toast(context, "地址已删除");
							} else {
								UtilTools.toast(context, response.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A reply without the error or message key also shows the network
							// message.
							UtilTools.toast(context, "网络状态不好");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilTools.toast(context, "网络状态不好");
					}
				}, map);
		requestQueue.add(requestDelete);
	}

	// 设为默认地址: the address is saved again with is_default "1", as UpdateAddressActivity saves it
	private void makeHttpDefault(final Address address) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", user.getUser_id());
		map.put("token", user.getToken());
		map.put("timestamp", user.getTimestamp());
		map.put("from", "Android");
		map.put("address", address.getAddress());
		// Sends the region ids rather than the names shown in the row; the other details are sent
		// unchanged.
		map.put("city", address.getCity_id());
		map.put("consignee", address.getConsignee());
		map.put("district", address.getDistrict_id());
		map.put("is_default", "1");
		map.put("mobile", address.getMobile());
		map.put("province", address.getProvince_id());
		map.put("address_id", address.getAddress_id());
		requestDefault = new NormalPostRequest(Util.UPDATEADDRESS,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						UtilTools.log(response.toString());
						try {
							if (response.getString("error").equals("0")) {
								// Every local address is cleared first and then the chosen one is
								// set, so exactly one box is checked after the redraw. For
								// example, defaults [1,0,0] with the third address chosen become
								// [0,0,1].
								for (int i = 0; i < list.size(); i++) {
									list.get(i).setIs_default("0");
								}
								address.setIs_default("1");
							} else {
								UtilTools.toast(context, response.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							UtilTools.toast(context, "网络状态不好");
						}
						// Also puts the box back when the change failed.
						notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilTools.toast(context, "网络状态不好");
						// The redraw resets the box from the unchanged model.
						notifyDataSetChanged();
					}
				}, map);
		requestQueue.add(requestDefault);
	}
}
