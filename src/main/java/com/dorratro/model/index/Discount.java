package com.dorratro.model.index;

/**
 * Holds one record as fourteen String fields, each with a plain getter and setter and no derived
 * values. Amounts, ids, flags and dates are all unparsed text. Any check such as a minimum amount
 * or a date window has to parse them first.
 */
public class Discount {
	/**
	 * act_range and act_range_ext are separate, and nothing links or checks them against each
	 * other.
	 */
	private String act_range;
	private String act_range_ext;
	/**
	 * available and status are independent strings; setting one never changes the other.
	 */
	private String available;
	private String bonus_id;
	private String bonus_sn;
	private String bonus_type_id;
	/**
	 * min_goods_amount and type_money must be parsed before they are compared with anything. As
	 * strings, "9" sorts after "100", but as numbers 9 is less than 100.
	 */
	private String min_goods_amount;
	private String order_id;
	private String show_name;
	private String status;
	private String type_money;
	private String type_name;
	/**
	 * The two use dates are not checked, so an end date before the start date is stored as given.
	 */
	private String use_end_date;
	private String use_start_date;

	public String getAct_range() {
		return act_range;
	}

	public void setAct_range(String act_range) {
		this.act_range = act_range;
	}

	public String getAct_range_ext() {
		return act_range_ext;
	}

	public void setAct_range_ext(String act_range_ext) {
		this.act_range_ext = act_range_ext;
	}

	public String getAvailable() {
		return available;
	}

	public void setAvailable(String available) {
		this.available = available;
	}

	public String getBonus_id() {
		return bonus_id;
	}

	public void setBonus_id(String bonus_id) {
		this.bonus_id = bonus_id;
	}

	public String getBonus_sn() {
		return bonus_sn;
	}

	public void setBonus_sn(String bonus_sn) {
		this.bonus_sn = bonus_sn;
	}

	public String getBonus_type_id() {
		return bonus_type_id;
	}

	public void setBonus_type_id(String bonus_type_id) {
		this.bonus_type_id = bonus_type_id;
	}

	public String getMin_goods_amount() {
		return min_goods_amount;
	}

	public void setMin_goods_amount(String min_goods_amount) {
		this.min_goods_amount = min_goods_amount;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getShow_name() {
		return show_name;
	}

	public void setShow_name(String show_name) {
		this.show_name = show_name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType_money() {
		return type_money;
	}

	public void setType_money(String type_money) {
		this.type_money = type_money;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getUse_end_date() {
		return use_end_date;
	}

	public void setUse_end_date(String use_end_date) {
		this.use_end_date = use_end_date;
	}

	public String getUse_start_date() {
		return use_start_date;
	}

	public void setUse_start_date(String use_start_date) {
		this.use_start_date = use_start_date;
	}
}
