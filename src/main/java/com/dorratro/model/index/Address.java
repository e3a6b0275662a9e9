/*
 * Holds one address record with a plain getter and setter for each field and no checks or logic.
 * Every value is a String, so ids and the default flag stay as text and the caller must compare or
 * parse them.
 */
package com.dorratro.model.index;

public class Address {
	private String address;
	private String address_id;
	/**
	 * Each place level is stored twice, as a display name and as an id: province and province_id,
	 * city and city_id, district and district_id. The setters do not keep each pair in step, so
	 * set both together.
	 */
	private String city;
	private String city_id;
	private String consignee;
	private String district;
	private String district_id;
	/**
	 * is_default is text, not a boolean, so the caller must compare it against the exact string
	 * the data uses.
	 */
	private String is_default;
	private String mobile;
	private String province;
	private String province_id;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getDistrict_id() {
		return district_id;
	}

	public void setDistrict_id(String district_id) {
		this.district_id = district_id;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}
}
