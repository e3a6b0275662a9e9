/*
 * Holds one log entry as three Strings: desc, integral and log_time.
 */
package com.dorratro.model.index;

public class JFMX {
	private String desc;
	private String integral;
	/**
	 * log_time is unparsed text, so sorting entries by it as a string works only if every value
	 * uses the same fixed-width format.
	 */
	private String log_time;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getLog_time() {
		return log_time;
	}

	public void setLog_time(String log_time) {
		this.log_time = log_time;
	}
}
