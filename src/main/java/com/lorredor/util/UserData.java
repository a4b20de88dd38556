/*
 * Mutable profile record that UserManager fills from login and user-info replies.
 */
package com.lorredor.util;

public class UserData {
	/**
	 * Unlike the other strings, id and phone start as null rather than empty.
	 */
	public String id;
	public String phone;
	public String name = "";
	public String uid = "";
	public String avatar = "";
	public String avatar1 = "";
	public String avatar2 = "";
	public String avatar3 = "";
	public String avatar4 = "";
	public String avatar5 = "";
	public String avatar6 = "";
	public String avatar7 = "";
	public int sex = 0;
	public String age = "";
	public String summary = "";
	public String interestTag = "";
	public String province = "";
	public String city = "";
	public String money = "";
	public String jobs = "";
	public String voiceSign = "";
	/**
	 * The field holds a double; the float literal only sets it to zero.
	 */
	public double oneMinute = 0.0f;
	public boolean isPackage = false;
	public int balance = 0;
	public int totalCallTime = 0;
	
	
	public String hxUsername = "";
	public String hxPassword = "";
}
