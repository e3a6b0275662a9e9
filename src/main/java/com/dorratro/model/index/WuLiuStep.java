/*
 * Holds one step of a tracking history as two Strings, its time and its description, with plain
 * accessors and no validation.
 */
package com.dorratro.model.index;

public class WuLiuStep {
	private String step_time;// 时间
	private String step_desc;// 更新描述
	public String getStep_time() {
		return step_time;
	}
	public void setStep_time(String step_time) {
		this.step_time = step_time;
	}
	public String getStep_desc() {
		return step_desc;
	}
	public void setStep_desc(String step_desc) {
		this.step_desc = step_desc;
	}
	

}
