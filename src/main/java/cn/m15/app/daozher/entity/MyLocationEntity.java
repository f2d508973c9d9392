/*
 * Holds latitude, longitude and address as plain strings; GeneralUtil saves and loads it and
 * treats an empty lat or lon as no location.
 */
package cn.m15.app.daozher.entity;

public class MyLocationEntity {
  private String mLat;
  private String mLon;
  private String mAdd;

  public void setLat(String lat) {
    mLat =lat;
  }

  public String getLat() {
    return mLat;
  }

  public void setLon(String lon) {
    mLon = lon;
  }

  public String getLon() {
    return mLon;
  }

  public void setAdd(String add) {
    mAdd = add;
  }

  public String getAdd() {
    return mAdd;
  }
}
