/*
 * Holds seven String fields with plain accessors. It matches IndexBanner field for field, except
 * that it has no zhuanti_url and no nested IndexContentGood.
 */
package com.dorratro.model.index;

public class IndexActivity {
	private String address;
	private String config_specname;
	private String config_type;
	private String id;
	private String picture_url;
	/**
	 * sort is text, so a string sort puts "10" before "2"; parse it to an int before ordering
	 * records.
	 */
	private String sort;
	private String zhuanti_type;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getZhuanti_type() {
		return zhuanti_type;
	}

	public void setZhuanti_type(String zhuanti_type) {
		this.zhuanti_type = zhuanti_type;
	}
}
