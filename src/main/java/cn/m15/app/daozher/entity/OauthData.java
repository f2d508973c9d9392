/*
 * Holds what WeiboOAuth.getAccessToken reads from the token reply, which NetworkManager posts on
 * in oauthLogin and oauthUpdate; a null uid marks a failed exchange.
 */
package cn.m15.app.daozher.entity;

/**
 * A third-party account binding; type 1 is Sina Weibo.
 */
public class OauthData {
	/**
	 * getAccessToken sets it to 1 before the reply fields are read.
	 */
	private int type;
	private String uid;
	private String token;
	private String secret;
	private String name;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
