/*
 * Holds a single product; every field is a String with a plain getter and setter and no checks.
 */
package com.dorratro.model.index;

public class ClassifyOne {
	private String goods_id;
	private String goods_name;
	private String original_img;
	/**
	 * Both prices stay as text and a missing promote_price is simply null. Formatting or comparing
	 * prices is left to the caller.
	 */
	private String promote_price;
	private String shop_price;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getOriginal_img() {
		return original_img;
	}

	public void setOriginal_img(String original_img) {
		this.original_img = original_img;
	}

	public String getPromote_price() {
		return promote_price;
	}

	public void setPromote_price(String promote_price) {
		this.promote_price = promote_price;
	}

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}
}
