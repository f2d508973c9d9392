/*
 * Declares a public class with no members, so it holds no data and no code runs in it.
 */
package cn.m15.app.daozher.network;

public class HTTParserOld {
	
}
