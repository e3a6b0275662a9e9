/*
 * Holds three String fields with plain accessors and no logic.
 */
package com.dorratro.model.index;

public class JFGoodsList {
	/**
	 * check is a String, not a boolean, so a selected state is whatever text the caller stores
	 * here.
	 */
	private String check;
	private String config_id;
	private String config_specname;

	public String getCheck() {
		return check;
	}

	public void setCheck(String check) {
		this.check = check;
	}

	public String getConfig_id() {
		return config_id;
	}

	public void setConfig_id(String config_id) {
		this.config_id = config_id;
	}

	public String getConfig_specname() {
		return config_specname;
	}

	public void setConfig_specname(String config_specname) {
		this.config_specname = config_specname;
	}
}
