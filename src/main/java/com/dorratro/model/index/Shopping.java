/*
 * Holds one cart line: record id, goods id, name, count, price, stock, lack count, image and other
 * text values, plus a boolean selection flag. The Strings are stored as given and are null until
 * set, while the flag starts true.
 */
package com.dorratro.model.index;

public class Shopping {
	private String goods_id;
	private String goods_name;
	/**
	 * goods_number, stock and lack_number are separate texts; nothing here checks the count
	 * against the stock.
	 */
	private String goods_number;
	private String goods_price;
	private String hgintegral;
	private String is_gift;
	private boolean ischeck = true;// 购物车里默认选中（全选框初始为选中）
	private String lack_number;
	private String original_img;
	private String rec_id;
	private String stock;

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

	public String getHgintegral() {
		return hgintegral;
	}

	public void setHgintegral(String hgintegral) {
		this.hgintegral = hgintegral;
	}

	public String getIs_gift() {
		return is_gift;
	}

	public void setIs_gift(String is_gift) {
		this.is_gift = is_gift;
	}

	/**
	 * This getter lacks an is or get prefix, so JavaBeans introspection does not treat it as the
	 * ischeck property's getter; call it by this name.
	 */
	public boolean ischeck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	public String getLack_number() {
		return lack_number;
	}

	public void setLack_number(String lack_number) {
		this.lack_number = lack_number;
	}

	public String getOriginal_img() {
		return original_img;
	}

	public void setOriginal_img(String original_img) {
		this.original_img = original_img;
	}

	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}
}
