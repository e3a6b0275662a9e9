/*
 * Pairs a name with a content string; both are plain Strings with no checks.
 */
package com.dorratro.model.index;

public class GoodsManjian {
	private String content;
	private String name;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
