/*
 * Holds one listed user's fields as strings, set through setters. Getters exist for id, name,
 * avatar, age, sex and summary. Voice signature, total call time, interest tag and online flag
 * have setters only.
 */
package com.lorredor.model;

/**
 * 用户列表(在线用户、关注、粉丝、黑名单)中的一个用户
 */
public class ChatUser {
	private String id;
	private String name;
	private String avatar;
	/**
	 * Kept as text, as every field here is, so no number conversion happens when it is set.
	 */
	private String age;
	// "0" hides the gender badge: the blacklist's entries carry no sex
	private String sex = "0";
	private String summary;
	private String voiceSignature;
	private String totalCallTime;
	private String interestTag;
	/**
	 * The online state is a string, not a boolean.
	 */
	private String isOnline;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setVoiceSignature(String voiceSignature) {
		this.voiceSignature = voiceSignature;
	}

	public void setTotalCallTime(String totalCallTime) {
		this.totalCallTime = totalCallTime;
	}

	public void setInterestTag(String interestTag) {
		this.interestTag = interestTag;
	}

	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}
}
