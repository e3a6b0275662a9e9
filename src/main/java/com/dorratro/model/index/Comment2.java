/*
 * Four String fields with plain accessors. Unlike Comment, it holds goods_id and price and uses
 * bare head and name fields.
 */
package com.dorratro.model.index;

public class Comment2 {
	private String goods_id;
	private String head;
	private String name;
	private String price;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
