/*
 * Holds six String fields with plain accessors. Unlike IndexBanner, it has name and type fields
 * but no id, address or nested product.
 */
package com.dorratro.model.index;

public class IndexPlate {
	private String name;
	private String picture_url;
	/**
	 * sort is text; parse it before ordering, since as strings "10" comes before "2".
	 */
	private String sort;
	private String type;
	private String zhuanti_type;
	private String zhuanti_url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getZhuanti_type() {
		return zhuanti_type;
	}

	public void setZhuanti_type(String zhuanti_type) {
		this.zhuanti_type = zhuanti_type;
	}

	public String getZhuanti_url() {
		return zhuanti_url;
	}

	public void setZhuanti_url(String zhuanti_url) {
		this.zhuanti_url = zhuanti_url;
	}
}
