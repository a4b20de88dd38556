/*
 * Shared keys, codes and names used across the app: JSON field names for server replies, the
 * success message, request codes for starting activities, and identifiers for chat and push
 * features. ClientUpdater reads KEY_MSG and KEY_DATA and compares the message with
 * RET_MSG_SUCCESS. SESSION_KEY is the only non-final member, a global that any code can reassign.
 */
package com.lorredor.util;

public class Constant {

	/**
	 * 返回消息共同key
	 */
	public static final String KEY_RET_CODE = "status";
	public static final String KEY_MSG = "message";
	public static final String KEY_DATA = "data";
	public static final String KEY_PAY_RESULT = "pay_result";
	
	public static final String KEY_USER_ID = "userId";
	/**
	 * 返回消息共同值
	 */
    public static final int RET_CODE_SUCCESS = 0;
    public static final int CHANGE_NICK_NAME = 0x21;
    public static final String RET_MSG_SUCCESS = "OK";
    public static final String SESSION_INVALIDATE = "SESSION_INVALIDATE";
    
    /**
     * 获取从服务器取下来的信息失败
     */
    public static final String MSG_FAILED = "获取数据失败";
    
    /**
     * 启动Activity时请求码
     */
    public static final int REQUEST_OPEN_CAMERA = 0x11;
    /**
     * Request codes 0x11 to 0x13 are distinct so that camera, gallery and crop results can be told
     * apart by code.
     */
    public static final int REQUEST_OPEN_GALLERY = 0x12;
    public static final int REQUEST_CODE_CUT_IMG = 0x13;
    
    public static final String CAMERA_PATH = "/com.lorredor.xiaozhentou/camera/";
    
    /**
     * 微信APPID
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	/**
     * 微信支付结果广播接收者
     */
    public static final String ACTION_WX_PAY = "com.lorredor.xzt.wxpay";
    
    
    /**
     * 相关key
     */
    public static String SESSION_KEY = "";
    
    
    public static final String GROUP_USERNAME = "item_groups";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

    public static final String DEFAULT_IM_PW = "12345678";
    
    public static final String BD_PUSH_CHANNEL_ID = "BDPushChannelId";
    public static final String BD_PUSH_USER_ID = "BDPushUserId";

    public static final String CHAT_NAME_KEY = "chat_name";
    public static final String STRING_SEPARATOR = ";";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

    public static final String APP_KEY = "YOUR_APP_KEY";
}
