/*
 * Bean pairing a place name with its latitude and longitude strings; fields start as null and no
 * conversion or range check happens here.
 */
package cn.m15.app.daozher.entity;

/**
 * A named place with its coordinates as text.
 */
public class LocationEntity {
	private String name;
	private String lat;
	private String lon;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
}
