/*
 * Single-field bean; title is null until set.
 */
package cn.m15.app.daozher.entity;

/**
 * A note (album) title.
 */
public class Note {
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
