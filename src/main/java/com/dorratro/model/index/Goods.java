/*
 * A mutable data holder for one product: every scalar value, prices and stock counts included, is
 * kept as an uninterpreted String, and the class does no parsing, checking or derivation. It is
 * filled through the setters and read back through the matching getters, with no required order
 * between calls. A nested GoodsParameter and several String lists can hang off it, and all of
 * these are stored by reference.
 */
package com.dorratro.model.index;

import java.util.List;

/**
 * 商品
 */
public class Goods {
	/**
	 * All fields start as null except isonclik, so a caller reading any getter before the matching
	 * setter has run must handle null.
	 */
	private String goods_id;// 商品id
	private String goods_name;// 商品名称
	private String goods_brand;// 商品品牌
	private String goods_sellingpoint;// 商品卖点
	/**
	 * goods_num and the later stock field are independent; nothing in this class keeps them in
	 * step.
	 */
	private String goods_num;// 库存
	private String shop_price;// 商品价格
	private String promote_price;// 促销价格
	private String is_like;
	private String small_pic;
	private List<String> goods_list;

	/**
	 * The String "0" is the only initial value in the class, so a freshly built Goods reports this
	 * flag as "0" rather than null.
	 */
	private String isonclik = "0";// 是否选中
	private GoodsParameter goodsParameter;

	/**
	 * key and value are separate lists with no shared size or pairing enforced here.
	 */
	private List<String> key;
	private List<String> value;
	private String goods_limit;// 限价状态
	private String share_link;// 分享连接
	private String stock;
	/**
	 * 皇购 开始
	 */
	private String huangou_price;// 如果是皇购抢购价格的话这里相应的有dj
	/**
	 * Like huangou_price, the limit and integral fields are plain Strings, so any numeric use must
	 * parse them outside this class.
	 */
	private String huangou_buy_limit;
	private String huangou_integral;

	public String getHuangou_integral() {
		return huangou_integral;
	}

	public void setHuangou_integral(String huangou_integral) {
		this.huangou_integral = huangou_integral;
	}

	public String getHuangou_buy_limit() {
		return huangou_buy_limit;
	}

	public void setHuangou_buy_limit(String huangou_buy_limit) {
		this.huangou_buy_limit = huangou_buy_limit;
	}

	public String getHuangou_price() {
		return huangou_price;
	}

	public void setHuangou_price(String huangou_price) {
		this.huangou_price = huangou_price;
	}

	/**
	 * 皇购 结束
	 */
	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getIsonclik() {
		return isonclik;
	}

	public void setIsonclik(String isonclik) {
		this.isonclik = isonclik;
	}

	public List<String> getKey() {
		return key;
	}

	/**
	 * The setter keeps the caller's list itself, so later changes to that list show through
	 * getKey; the same holds for setValue and setGoods_list.
	 */
	public void setKey(List<String> key) {
		this.key = key;
	}

	public List<String> getValue() {
		return value;
	}

	public void setValue(List<String> value) {
		this.value = value;
	}

	public GoodsParameter getGoodsParameter() {
		return goodsParameter;
	}

	public void setGoodsParameter(GoodsParameter goodsParameter) {
		this.goodsParameter = goodsParameter;
	}

	public List<String> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(List<String> goods_list) {
		this.goods_list = goods_list;
	}

	public String getSmall_pic() {
		return small_pic;
	}

	public void setSmall_pic(String small_pic) {
		this.small_pic = small_pic;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getPromote_price() {
		return promote_price;
	}

	public void setPromote_price(String promote_price) {
		this.promote_price = promote_price;
	}

	public String getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getIs_like() {
		return is_like;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_sellingpoint() {
		return goods_sellingpoint;
	}

	public void setGoods_sellingpoint(String goods_sellingpoint) {
		this.goods_sellingpoint = goods_sellingpoint;
	}

	public String getGoods_brand() {
		return goods_brand;
	}

	public void setGoods_brand(String goods_brand) {
		this.goods_brand = goods_brand;
	}

	public String getGoods_limit() {
		return goods_limit;
	}

	public void setGoods_limit(String goods_limit) {
		this.goods_limit = goods_limit;
	}

	public String getShare_link() {
		return share_link;
	}

	public void setShare_link(String share_link) {
		this.share_link = share_link;
	}
}
