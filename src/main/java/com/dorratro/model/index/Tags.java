/*
 * Holds an id and a tag_name, both Strings, read and written through plain accessors.
 */
package com.dorratro.model.index;

public class Tags {
	private String id;
	private String tag_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}
}
