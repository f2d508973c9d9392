/*
 * Mutable holder for one feed entry: image and avatar ids, the user's name and location, a
 * discovery's location and description, view, thanks and comment counts, and a featured flag.
 * Every field has a plain getter and setter with no checks, so strings may be null and counts any
 * int.
 */
package cn.m15.app.daozher.entity;

public class Feed {
	/**
	 * Int fields stay 0 and the flag stays false until their setters are called.
	 */
	private int discoveryImgId;
	private int userIconId;
	private String userName;
	private String userLocation;
	private String discoveryLocation;
	private String discoveryDescription;
	private int viewCount;
	private int thanksCount;
	private int commentCount;
	/**
	 * Exposed as getIsFeatured/setIsFeatured rather than isFeatured().
	 */
	private boolean isFeatured;

	public void setDiscoveryImgId(int discoverImgId) {
		this.discoveryImgId = discoverImgId;
	}

	public int getDiscoveryImgId() {
		return discoveryImgId;
	}

	public void setUserIconId(int userIconId) {
		this.userIconId = userIconId;
	}

	public int getUserIconId() {
		return userIconId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserLocation(String userLocation) {
		this.userLocation = userLocation;
	}

	public String getUserLocation() {
		return userLocation;
	}

	public void setDiscoveryLocation(String discoveryLocation) {
		this.discoveryLocation = discoveryLocation;
	}

	public String getDiscoveryLocation() {
		return discoveryLocation;
	}

	public void setDiscoveryDescription(String discoveryDescription) {
		this.discoveryDescription = discoveryDescription;
	}

	public String getDiscoveryDescription() {
		return discoveryDescription;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setThanksCount(int thanksCount) {
		this.thanksCount = thanksCount;
	}

	public int getThanksCount() {
		return thanksCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setIsFeatured(boolean isFeatured) {
		this.isFeatured = isFeatured;
	}

	public boolean getIsFeatured() {
		return isFeatured;
	}
}
