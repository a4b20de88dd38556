/*
 * Server endpoints and local names as compile-time constants. Each API URL is SERVER_NAME followed
 * by a path, so changing SERVER_NAME moves every endpoint together; ClientUpdater builds its
 * download address the same way, and DatabaseUtil opens its database under DATABASE_NAME.
 */
package com.lorredor.util;

/**
 * <p> 服务器配置 </p>
 */
public class Config {

	
	public static final String SERVER_NAME = "http://api.sample-service.example";
	
	/**
	 * 文件服务器名称
	 */
	public static final String FILE_SERVER_NAME = "http://api.sample-service.example";
	public static final String LOGIN_URL = SERVER_NAME+"/index.php/Api/Login/loginWithoutPassword";
	public static final String GET_VERIFYCODE_URL = SERVER_NAME+"/index.php/Api/Login/sendLoginVerificationCode";
	
	public static final String CHECK_VERSION_URL = SERVER_NAME+"/index.php/Api/App/checkUpdate";
	public static final String UPDATE_INFO_URL = SERVER_NAME+"/index.php/Api/User/save";
	public static final String GET_INFO_URL = SERVER_NAME+"/index.php/Api/User/returnUserInfo";
	
	/**
	 * 应用更新文件名 update.apk
	 */
	public static final String UPDATE_NAME = "update.apk";
	
	/**
	 * 应用服务器上数据文件夹
	 */
    public static final String DATA_PATH = "/data/";

    public static final String DATABASE_NAME = "xxxxxx";
}
