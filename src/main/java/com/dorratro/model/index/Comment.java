/*
 * Holds a text value together with user_id, user_name and user_head, all as Strings with plain
 * accessors.
 */
package com.dorratro.model.index;

public class Comment {
	/**
	 * content is stored exactly as set, with no length limit and no escaping.
	 */
	private String content;
	private String user_head;
	private String user_id;
	private String user_name;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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
