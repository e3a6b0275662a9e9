/*
 * Holds one line of goods within an order: id, image, name, count, price and a gift marker, all as
 * Strings with plain accessors.
 */
package com.dorratro.model.index;

public class OrderDetail {
	private String goods_id;
	private String goods_img;
	private String goods_name;
	/**
	 * goods_number and goods_price are text and is_gift is a String, not a boolean; callers parse
	 * them, and unset fields read as null.
	 */
	private String goods_number;
	private String goods_price;
	private String is_gift;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getIs_gift() {
		return is_gift;
	}

	public void setIs_gift(String is_gift) {
		this.is_gift = is_gift;
	}
}
