/*
 * Holds eight user values, including id, name, phone, images, a token and a timestamp, as Strings
 * behind plain accessors.
 */
package com.dorratro.model.index;

public class User {
	/**
	 * Unlike the other model types, every field starts as an empty String, so getters on a fresh
	 * object return empty text rather than null; a setter can still store null.
	 */
	private String background_pic = "";
	private String is_modify = "";
	private String mobile_phone = "";
	/**
	 * timestamp is text; nothing here relates it to token or checks it.
	 */
	private String timestamp = "";
	private String token = "";
	private String user_head = "";
	private String user_id = "";
	private String user_name = "";

	public String getBackground_pic() {
		return background_pic;
	}

	public void setBackground_pic(String background_pic) {
		this.background_pic = background_pic;
	}

	public String getIs_modify() {
		return is_modify;
	}

	public void setIs_modify(String is_modify) {
		this.is_modify = is_modify;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUser_head() {
		return user_head;
	}

	public void setUser_head(String user_head) {
		this.user_head = user_head;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
}
