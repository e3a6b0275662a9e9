/*
 * toString returns the name unchanged, so a null name yields null.
 */
package com.dorratro.model.index;

/** 省（地址选择器第一级滚轮的一项，滚轮上显示它的名字） */
public class ProvinceBean {
	private String name;

	public ProvinceBean(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
