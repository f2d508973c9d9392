/*
 * Plain data holder for one comment row: the author's id and name, the text and the date. Values
 * are set field by field through the setters and read back unchanged, with no validation.
 */
package cn.m15.app.daozher.entity;

/**
 * A comment on a discovery; date is epoch seconds.
 */
public class Comment {
	private int userId;
	private String userName;
	private String userComment;
	/**
	 * Kept as text; nothing here parses it.
	 */
	private String date;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserComment() {
		return userComment;
	}

	public void setUserComment(String userComment) {
		this.userComment = userComment;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
