/*
 * Holds the fields of one user record (user id, password, nickname, avatar and last time); only
 * the nickname has a getter, while the other fields can be set but not read back here.
 */
package com.lorredor.user;

/**
 * 本地数据库 user_tb 中的一条用户记录
 */
public class UserData {
	private String userid;
	private String password;
	private String nickname;
	private String avatar;
	private String lastTime;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
}
