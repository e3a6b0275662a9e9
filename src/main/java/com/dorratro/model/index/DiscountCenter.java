/*
 * Holds nine String fields with plain accessors. It shares min_goods_amount, show_name, status,
 * type_money and both use dates with Discount, but has no bonus or order fields.
 */
package com.dorratro.model.index;

public class DiscountCenter {
	private String min_goods_amount;
	private String send_type;
	private String show_name;
	private String status;
	/**
	 * This field is named type_id, while Discount names it bonus_type_id, so copying data between
	 * the two classes needs explicit mapping.
	 */
	private String type_id;
	private String type_money;
	private String use_end_date;
	private String use_start_date;
	/**
	 * used is a String separate from status, and the two are never reconciled here.
	 */
	private String used;

	public String getMin_goods_amount() {
		return min_goods_amount;
	}

	public void setMin_goods_amount(String min_goods_amount) {
		this.min_goods_amount = min_goods_amount;
	}

	public String getSend_type() {
		return send_type;
	}

	public void setSend_type(String send_type) {
		this.send_type = send_type;
	}

	public String getShow_name() {
		return show_name;
	}

	public void setShow_name(String show_name) {
		this.show_name = show_name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public String getType_money() {
		return type_money;
	}

	public void setType_money(String type_money) {
		this.type_money = type_money;
	}

	public String getUse_end_date() {
		return use_end_date;
	}

	public void setUse_end_date(String use_end_date) {
		this.use_end_date = use_end_date;
	}

	public String getUse_start_date() {
		return use_start_date;
	}

	public void setUse_start_date(String use_start_date) {
		this.use_start_date = use_start_date;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}
}
