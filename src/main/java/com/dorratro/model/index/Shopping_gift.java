/*
 * Holds one activity entry: id, name, minimum and maximum amounts, a list of goods ids and a list
 * of Goods objects.
 */
package com.dorratro.model.index;

import java.util.List;

public class Shopping_gift {
	private String act_id;
	private String act_name;
	/**
	 * Unlike the single goods_id String in other types, goods_id here is a List; both lists are
	 * stored and returned by reference, not copied.
	 */
	private List<String> goods_id;
	private List<Goods> goods_list;
	private String max_amount;
	private String min_amount;

	public String getAct_id() {
		return act_id;
	}

	public void setAct_id(String act_id) {
		this.act_id = act_id;
	}

	public String getAct_name() {
		return act_name;
	}

	public void setAct_name(String act_name) {
		this.act_name = act_name;
	}

	public List<String> getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(List<String> goods_id) {
		this.goods_id = goods_id;
	}

	public List<Goods> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(List<Goods> goods_list) {
		this.goods_list = goods_list;
	}

	public String getMax_amount() {
		return max_amount;
	}

	public void setMax_amount(String max_amount) {
		this.max_amount = max_amount;
	}

	public String getMin_amount() {
		return min_amount;
	}

	public void setMin_amount(String min_amount) {
		this.min_amount = min_amount;
	}
}
