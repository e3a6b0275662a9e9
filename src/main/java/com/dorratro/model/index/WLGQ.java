/*
 * Holds one goods entry with id, name, image, two prices, share link, is_like and wenan, each a
 * String stored and returned as given.
 */
package com.dorratro.model.index;

public class WLGQ {
	private String goods_id;
	private String goods_name;
	/**
	 * is_like is a String rather than a boolean.
	 */
	private String is_like;
	private String original_img;
	private String promote_price;
	/**
	 * share_link is kept as plain text; nothing here builds or validates it.
	 */
	private String share_link;
	/**
	 * shop_price and promote_price are both text with no parsing or comparison here, and any unset
	 * field reads as null.
	 */
	private String shop_price;
	private String wenan;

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

	public String getIs_like() {
		return is_like;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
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

	public String getShare_link() {
		return share_link;
	}

	public void setShare_link(String share_link) {
		this.share_link = share_link;
	}

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getWenan() {
		return wenan;
	}

	public void setWenan(String wenan) {
		this.wenan = wenan;
	}
}
