/*
 * Plain request fields that UserManager reads when logging in and registering.
 */
package com.lorredor.util;

public class UserInfo {
	public String userName;
	public String password;
	public String phone;
	public String verifyCode;
	
	public String randomCode;
	public String receivePhone;
}
