/*
 * Holds five text values, available, description, detail, info and type, each read and written
 * through a plain getter and setter pair with no checking or conversion.
 */
package com.dorratro.model.index;

public class JFRules {
	/**
	 * Every field starts as null and stays null until its setter runs.
	 */
	private String available;
	private String description;
	private String detail;
	private String info;
	private String type;

	public String getAvailable() {
		return available;
	}

	public void setAvailable(String available) {
		this.available = available;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
