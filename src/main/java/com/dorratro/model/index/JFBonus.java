/*
 * Carries one coupon record as eleven String fields with a getter and setter each and no logic of
 * its own: amounts, flags and dates are stored exactly as given.
 */
package com.dorratro.model.index;

public class JFBonus {
	private String type_id;
	private String show_name;
	/**
	 * type_money, integral and min_goods_amount are Strings, so a threshold test such as comparing
	 * an order total against min_goods_amount must convert them first; nothing here rejects
	 * non-numeric text.
	 */
	private String type_money;
	private String integral;
	private String min_goods_amount;
	private String is_integral;
	/**
	 * use_start_date and use_end_date are stored independently, with no check that the start comes
	 * before the end.
	 */
	private String use_start_date;
	private String send_type;
	private String status;// 优惠券使用状态
	private String use_end_date;// 优惠券使用结束时间(时间戳)
	/**
	 * status and used are separate fields; neither setter updates the other.
	 */
	private String used;// 该优惠券是否被使用

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public String getShow_name() {
		return show_name;
	}

	public void setShow_name(String show_name) {
		this.show_name = show_name;
	}

	public String getType_money() {
		return type_money;
	}

	public void setType_money(String type_money) {
		this.type_money = type_money;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getMin_goods_amount() {
		return min_goods_amount;
	}

	public void setMin_goods_amount(String min_goods_amount) {
		this.min_goods_amount = min_goods_amount;
	}

	public String getIs_integral() {
		return is_integral;
	}

	public void setIs_integral(String is_integral) {
		this.is_integral = is_integral;
	}

	public String getUse_start_date() {
		return use_start_date;
	}

	public void setUse_start_date(String use_start_date) {
		this.use_start_date = use_start_date;
	}

	public String getSend_type() {
		return send_type;
	}

	public void setSend_type(String send_type) {
		this.send_type = send_type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUse_end_date() {
		return use_end_date;
	}

	public void setUse_end_date(String use_end_date) {
		this.use_end_date = use_end_date;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

}
