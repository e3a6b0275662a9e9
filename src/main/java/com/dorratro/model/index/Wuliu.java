/*
 * Holds one order's goods and shipping values: order id and number, goods name, count and price,
 * an image list, invoice_no, shipping_name and a list of WuLiuStep entries.
 */
package com.dorratro.model.index;

import java.util.List;

public class Wuliu {
	private String goods_name;
	private String goods_number;
	private String goods_price;
	/**
	 * images and list are stored and returned by reference, with no copy, so changes to the
	 * caller's lists are visible here.
	 */
	private List<String> images;
	/**
	 * invoice_no and shipping_name are plain text and are not checked against each other.
	 */
	private String invoice_no;
	/**
	 * The order of WuLiuStep entries is whatever the setter was given; nothing here sorts them.
	 */
	private List<WuLiuStep> list;
	private String order_id;
	private String order_sn;
	private String shipping_name;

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

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public String getInvoice_no() {
		return invoice_no;
	}

	public void setInvoice_no(String invoice_no) {
		this.invoice_no = invoice_no;
	}

	public List<WuLiuStep> getList() {
		return list;
	}

	public void setList(List<WuLiuStep> list) {
		this.list = list;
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

	public String getShipping_name() {
		return shipping_name;
	}

	public void setShipping_name(String shipping_name) {
		this.shipping_name = shipping_name;
	}
}
