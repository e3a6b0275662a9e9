/*
 * Holds one activity entry with id, name, act_type_ext, amount bounds, reduce and a list of goods
 * ids, each behind a plain getter and setter.
 */
package com.dorratro.model.index;

import java.util.List;

public class Shopping_give_goods {
	private String act_id;
	private String act_name;
	private String act_type_ext;
	/**
	 * goods_ids is stored and returned by reference, so edits to the caller's list show through
	 * here.
	 */
	private List<String> goods_ids;
	/**
	 * min_amount, max_amount and reduce are text; no ordering between the two bounds is enforced.
	 */
	private String max_amount;
	private String min_amount;
	private String reduce;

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

	public String getAct_type_ext() {
		return act_type_ext;
	}

	public void setAct_type_ext(String act_type_ext) {
		this.act_type_ext = act_type_ext;
	}

	public List<String> getGoods_ids() {
		return goods_ids;
	}

	public void setGoods_ids(List<String> goods_ids) {
		this.goods_ids = goods_ids;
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

	public String getReduce() {
		return reduce;
	}

	public void setReduce(String reduce) {
		this.reduce = reduce;
	}
}
