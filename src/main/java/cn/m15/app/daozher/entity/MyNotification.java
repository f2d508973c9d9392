/*
 * Bean for one notification entry. Unlike Comment and Discovery it keeps the date as a long, so it
 * can be compared or converted without parsing.
 */
package cn.m15.app.daozher.entity;

/**
 * One notification: who did what (type share, comment, follow, thank, reply or other) to which
 * discovery; date is epoch seconds.
 */
public class MyNotification {
	/**
	 * Kept as the raw string; nothing here limits it to the listed kinds.
	 */
	private String type;
	private int userId;
	private String userName;
	/**
	 * discoveryId and photoId point at the discovery acted on; they stay 0 and null when not set.
	 */
	private int discoveryId;
	private String photoId;
	private String info;
	private long date;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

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

	public int getDiscoveryId() {
		return discoveryId;
	}

	public void setDiscoveryId(int discoveryId) {
		this.discoveryId = discoveryId;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
