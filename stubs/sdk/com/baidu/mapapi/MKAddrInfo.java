/*
 * Stand-in for the Baidu map SDK (v1.x, package com.baidu.mapapi), which cannot be had here:
 * a reverse geocode result.
 */
package com.baidu.mapapi;

public class MKAddrInfo {
	public String strAddr;
}
