/*
 * Holds one picture entry as plain String fields plus an optional nested IndexContentGood, all set
 * and read through bean-style accessors with no checks.
 */
package com.dorratro.model.index;

/**
 * 首页图片内容
 */
public class IndexContent {

	private String picture_url;// 图片链接
	/**
	 * sort is kept as a String, so ordering by it needs a numeric conversion first; compared as
	 * text, "10" would come before "2".
	 */
	private String sort;// 排序号
	private String id;// id
	private String config_type;// 图片对应页面
	private String config_specname;// 图片对应页面名称
	private IndexContentGood IndexContentGood;
	private String address;// 不同页面关联的关联信息
	private String zhuanti_url;// 如果是专题的话这里给了一个专题链接
	private String zhuanti_type;// 如果是专题的话这里给出专题的id

	public String getZhuanti_url() {
		return zhuanti_url;
	}

	public void setZhuanti_url(String zhuanti_url) {
		this.zhuanti_url = zhuanti_url;
	}

	public String getZhuanti_type() {
		return zhuanti_type;
	}

	public void setZhuanti_type(String zhuanti_type) {
		this.zhuanti_type = zhuanti_type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public com.dorratro.model.index.IndexContentGood getIndexContentGood() {
		return IndexContentGood;
	}

	/**
	 * The field shares its simple name with its type, so the accessors spell the type fully
	 * qualified and the setter assigns without this., which works only because the parameter name
	 * differs in case; renaming the parameter to match would assign it to itself and leave the
	 * field unchanged.
	 */
	public void setIndexContentGood(
			com.dorratro.model.index.IndexContentGood indexContentGood) {
		IndexContentGood = indexContentGood;
	}

	public String getConfig_specname() {
		return config_specname;
	}

	public void setConfig_specname(String config_specname) {
		this.config_specname = config_specname;
	}

	public String getConfig_type() {
		return config_type;
	}

	public void setConfig_type(String config_type) {
		this.config_type = config_type;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
