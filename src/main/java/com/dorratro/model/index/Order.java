/*
 * Holds one order's summary: ids, status, creation time, goods name and price, count, total and a
 * set of allow_ flags, plus a list of Strings. All scalar values are Strings stored and returned
 * as given, so numbers and flags must be parsed by whoever reads them.
 */
package com.dorratro.model.index;

import java.util.List;

public class Order {
	/**
	 * The six allow_ fields are independent Strings; nothing here keeps them consistent with
	 * order_status or with each other.
	 */
	private String allow_cancel;
	private String allow_comment;
	private String allow_confirm;
	private String allow_delete;
	private String allow_pay;
	private String allow_rebuy;
	private String create_time;
	private String goods_name;
	private String goods_price;
	private String have_shipping;
	/**
	 * setList keeps the caller's List reference itself, so later changes to that list are seen
	 * through getList, and getList lets callers change the stored list.
	 */
	private List<String> list;
	/**
	 * number, goods_price and total are text; no check ties total to price times number.
	 */
	private String number;
	/**
	 * order_id and order_sn are separate values and neither is derived from the other here.
	 */
	private String order_id;
	private String order_sn;
	private String order_status;
	private String total;

	public String getAllow_cancel() {
		return allow_cancel;
	}

	public void setAllow_cancel(String allow_cancel) {
		this.allow_cancel = allow_cancel;
	}

	public String getAllow_comment() {
		return allow_comment;
	}

	public void setAllow_comment(String allow_comment) {
		this.allow_comment = allow_comment;
	}

	public String getAllow_confirm() {
		return allow_confirm;
	}

	public void setAllow_confirm(String allow_confirm) {
		this.allow_confirm = allow_confirm;
	}

	public String getAllow_delete() {
		return allow_delete;
	}

	public void setAllow_delete(String allow_delete) {
		this.allow_delete = allow_delete;
	}

	public String getAllow_pay() {
		return allow_pay;
	}

	public void setAllow_pay(String allow_pay) {
		this.allow_pay = allow_pay;
	}

	public String getAllow_rebuy() {
		return allow_rebuy;
	}

	public void setAllow_rebuy(String allow_rebuy) {
		this.allow_rebuy = allow_rebuy;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getHave_shipping() {
		return have_shipping;
	}

	public void setHave_shipping(String have_shipping) {
		this.have_shipping = have_shipping;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
