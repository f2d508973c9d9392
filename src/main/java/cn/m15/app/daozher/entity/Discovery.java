/*
 * Mutable bean holding one discovery record. Every field starts at Java's default (0 or null)
 * until a setter fills it, and getters return the stored value unchanged, so callers handle null
 * strings and zero counts themselves. Coordinates, date and distance stay as text, leaving any
 * parsing or formatting to the code that shows them.
 */
package cn.m15.app.daozher.entity;

import java.io.Serializable;

/**
 * One shared discovery as the server lists it: photo, note, place and counts. Serializable, so it
 * travels in Intent extras. lat and lon are decimal degrees, date is epoch seconds, distance is km.
 */
public class Discovery implements Serializable {
	/**
	 * A fixed stream version id, which Java serialization compares when reading the object back;
	 * changing it, or letting it be computed, stops instances written under the old value from
	 * being read.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Server-side id of the discovery itself, distinct from userId, which names its poster.
	 */
	private int id;
	private int userId;
	private String userName;
	private String avatarId;
	private String medal;
	/**
	 * An image id, not a URL: GridViewAdapter builds the thumbnail URL from it.
	 */
	private String photoId;
	private String lat;
	private String lon;
	private String location;
	private String description;
	private String date;
	private String distance;
	private int viewCount;
	private int thanksCount;
	private int commentCount;
	private int featured;
	/**
	 * noteId and noteName describe the note the discovery belongs to; both stay null unless set.
	 */
	private String noteId;
	private String noteName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(String avatarId) {
		this.avatarId = avatarId;
	}

	public String getMedal() {
		return medal;
	}

	public void setMedal(String medal) {
		this.medal = medal;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public int getThanksCount() {
		return thanksCount;
	}

	public void setThanksCount(int thanksCount) {
		this.thanksCount = thanksCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getFeatured() {
		return featured;
	}

	public void setFeatured(int featured) {
		this.featured = featured;
	}

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public String getNoteName() {
		return noteName;
	}

	public void setNoteName(String noteName) {
		this.noteName = noteName;
	}
}
