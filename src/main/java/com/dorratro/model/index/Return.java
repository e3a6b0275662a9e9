/*
 * Describes one return or exchange request: order numbers, amounts, timestamps and a set of allow_
 * flags are all kept as Strings, and the affected products are held as a list of Goods. The class
 * only stores and hands back values and never decides which actions are allowed, so the allow_
 * flags read back whatever the code that fills the object has set.
 */
package com.dorratro.model.index;

import java.util.List;

public class Return {
	/**
	 * Every field starts as null, so a Return filled field by field may be read before all of its
	 * values are present.
	 */
	private String rid;// 退货列表item_id
	private String order_sn;// 退货订单号
	private String is_goodsreturn;// 退货订单状态
	private String desc;
	private String status;// 退货状态 否认 同意退货 等待退货 已退货
	private String type;// 类型 退货 换货
	private String add_time;// 申请时间
	private String order_sn_new;// 兑换订单号
	/**
	 * order_amount and order_amount_real are set independently; nothing here ties the real amount
	 * to the requested one.
	 */
	private String order_amount;// 退款金额
	private String order_amount_real;// 退款金额
	/**
	 * Each allow_ flag is a String with no meaning attached here, and an unset flag reads back as
	 * null rather than as any false value.
	 */
	private String allow_cancel;// 允许被取消
	/**
	 * invoice_no is not checked against have_shipping; the two are set separately.
	 */
	private String invoice_no;
	private String have_shipping;// 允许物流查询
	private String allow_delete;// 允许删除
	private String allow_confirm;// 允许确认收货
	
	private String allow_reapply;//允许再次申请
	/**
	 * setList does not copy the list, so items added to the caller's list afterwards appear
	 * through getList.
	 */
	private List<Goods> list;
	private String allow_modify;// 允许修改
	

	public String getAllow_modify() {
		return allow_modify;
	}

	public void setAllow_modify(String allow_modify) {
		this.allow_modify = allow_modify;
	}

	public String getAllow_reapply() {
		return allow_reapply;
	}

	public void setAllow_reapply(String allow_reapply) {
		this.allow_reapply = allow_reapply;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAllow_cancel() {
		return allow_cancel;
	}

	public void setAllow_cancel(String allow_cancel) {
		this.allow_cancel = allow_cancel;
	}

	public String getAllow_delete() {
		return allow_delete;
	}

	public void setAllow_delete(String allow_delete) {
		this.allow_delete = allow_delete;
	}

	public String getHave_shipping() {
		return have_shipping;
	}

	public void setHave_shipping(String have_shipping) {
		this.have_shipping = have_shipping;
	}

	public String getAllow_confirm() {
		return allow_confirm;
	}

	public void setAllow_confirm(String allow_confirm) {
		this.allow_confirm = allow_confirm;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getInvoice_no() {
		return invoice_no;
	}

	public void setInvoice_no(String invoice_no) {
		this.invoice_no = invoice_no;
	}

	public String getOrder_sn_new() {
		return order_sn_new;
	}

	public void setOrder_sn_new(String order_sn_new) {
		this.order_sn_new = order_sn_new;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getOrder_amount_real() {
		return order_amount_real;
	}

	public void setOrder_amount_real(String order_amount_real) {
		this.order_amount_real = order_amount_real;
	}

	public String getIs_goodsreturn() {
		return is_goodsreturn;
	}

	public void setIs_goodsreturn(String is_goodsreturn) {
		this.is_goodsreturn = is_goodsreturn;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public List<Goods> getList() {
		return list;
	}

	public void setList(List<Goods> list) {
		this.list = list;
	}

}
