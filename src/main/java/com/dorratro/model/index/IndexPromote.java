/*
 * Holds one product as fourteen String fields with plain getters and setters. Timing is spread
 * over several fields: start_date, end_date, time and daojishi. Nothing here derives one from
 * another or keeps them consistent, so code that changes one must update the others itself.
 */
package com.dorratro.model.index;

public class IndexPromote {
	private String app_original_img;
	/**
	 * app_promote_number is text, so any count it holds must be parsed; a null or empty value is
	 * stored as given.
	 */
	private String app_promote_number;
	private String daojishi;
	private String end_date;
	private String goods_id;
	private String goods_name;
	private String is_like;
	private String original_img;
	/**
	 * promote_price and shop_price are both text, so any difference must be computed after
	 * parsing. For example, "99" and "59" give 40 only once both are converted to numbers.
	 */
	private String promote_price;
	private String share_link;
	private String shop_price;
	private String start_date;
	/**
	 * status does not depend on the dates; setting end_date in the past leaves it unchanged.
	 */
	private String status;
	private String time;

	public String getApp_original_img() {
		return app_original_img;
	}

	public void setApp_original_img(String app_original_img) {
		this.app_original_img = app_original_img;
	}

	public String getApp_promote_number() {
		return app_promote_number;
	}

	public void setApp_promote_number(String app_promote_number) {
		this.app_promote_number = app_promote_number;
	}

	public String getDaojishi() {
		return daojishi;
	}

	public void setDaojishi(String daojishi) {
		this.daojishi = daojishi;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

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

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
