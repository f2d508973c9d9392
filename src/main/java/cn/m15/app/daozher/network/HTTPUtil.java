package cn.m15.app.daozher.network;

/**
 * Holds only constants; DEFAULT_CHARSET names the UTF-8 encoding.
 */
public class HTTPUtil {
	
	private static final String DEFAULT_CHARSET = "utf-8";
	private static final String TAG = "HTTPUtil"; 

}
