/*
 * Mutable holder for a followed user's id, name, medal and avatar id, with unchecked getters and
 * setters.
 */
package cn.m15.app.daozher.entity;

public class Follow {
	private int userId;
	private String userName;
	private String medal;
	private String avatarId;	
	public void setUserId(int UserId){
		this.userId=UserId;
	}
	public void setUserName(String userName){
		this.userName=userName;
	}	
	public void setAvatarId(String avatarId){
		this.avatarId=avatarId;
	}
	public int getUserId(){
		return this.userId;
	}
	public String getAvatarId(){
		return this.avatarId;
	}
	/**
	 * The name accessor is spelled getuserName, with a lowercase u, so callers must use that exact
	 * name.
	 */
	public String getuserName(){
		return this.userName;
	}
	public String getMedal() {
		return medal;
	}
	public void setMedal(String medal) {
		this.medal = medal;
	}	
}
