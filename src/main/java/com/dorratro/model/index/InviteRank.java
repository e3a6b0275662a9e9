/*
 * Holds one ranking entry as Strings with plain accessors: user_id, nickname, user_head and total.
 */
package com.dorratro.model.index;

public class InviteRank {
	private String nickname;
	/**
	 * total is text, so ranking entries needs numeric parsing; as strings "9" sorts after "12".
	 */
	private String total;
	private String user_head;
	private String user_id;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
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
}
