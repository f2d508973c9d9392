/*
 * Bean for one topic: a string id, a title, a description and a list of Discovery items. The
 * setter stores the caller's list and the getter returns that same list, so a change made through
 * either side shows in the other.
 */
package cn.m15.app.daozher.entity;

import java.util.ArrayList;

/**
 * A topic with the first discoveries posted in it.
 */
public class Topic {
	private String id;
	private String title;
	private String description;
	private ArrayList<Discovery> discoverys;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<Discovery> getDiscoverys() {
		return discoverys;
	}

	public void setDiscoverys(ArrayList<Discovery> discoverys) {
		this.discoverys = discoverys;
	}
}
