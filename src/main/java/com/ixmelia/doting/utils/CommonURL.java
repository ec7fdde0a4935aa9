/*
 * Builds every server endpoint string from one host:port value read from the doting.server system
 * property, with a built-in default when the property is absent. The HTTP endpoints are BASE_URL
 * plus a path, the WebSocket URL uses the ws scheme on the same host, and a few action strings
 * name broadcasts and services. All values are computed once when the class initializes, so the
 * property must be set before the class is first used.
 */
package com.ixmelia.doting.utils;

/**
 * 描述：常用的URL
 */
public class CommonURL {
	/** 服务器地址：系统属性 doting.server（host:port）可指向本机 */
	public static final String SERVER = System.getProperty("doting.server", "203.0.113.1:7000");
	public static final String BASE_URL = "http://" + SERVER;
	/**
	 * Holds the same text as BASE_URL but is a separate constant, so download links and API calls
	 * are configured independently.
	 */
	public static final String DOWNLOAD_BASE_URL = "http://" + SERVER;      //下载链接地址
	/**
	 * WebSocket连接
	 */
	public static final String WS_URL = "ws://" + SERVER + "/testWS";

	//基本数据
	/**
	 * 概述：手表推送的广播注册
	 */
	public static String MESSAGE_RECEIVRR = "android.action.MESSAGE";
	/**
	 * 概述：服务状态停止的广播注册
	 */
	public static final String SERVICE_STOP_RECEIVER ="android.intent.action.STOP_SERVICE";
	/**
	 * 检测服务器端消息连接service的action
	 */
	private static final String HEARTBEAT_SERVICE = "android.action.HEARTBEAT_SERVICE";
	/**
	 * 概述：登出返回登录页面广播调用
	 */
	public static String LOGIN_OUT_RECEIVRR = "android.action.LOGIN_OUT";

	/**
	 * 消息发送service的action
	 */
	private static final String WS_SEND__SERVICE = "android.action.WS_SEND__SERVICE_SERVICE";

	//用户登录注册
	public static String LOGIN = BASE_URL + "/user/app/login";
	/**
	 * Fields without final can be reassigned at runtime. Each one copied BASE_URL when the class
	 * loaded, so reassigning one leaves all the others unchanged.
	 */
	public static String REGIST = BASE_URL + "/user/app/regist";
	public static String IDENTIFYINGCODE = BASE_URL + "/identifyingcode";
	/**
	 * Unlike its neighbours, this is final, so it cannot be redirected at runtime.
	 */
	public static final String KEEP_ALIVE  = BASE_URL + "/user/keepAlive";
	public static String FEEDBACK  = BASE_URL + "/feedback";

	//手表地址
	public static String GET_KID_LIST   = BASE_URL + "/kid/getKidList";
	public static String SAVE_KID   = BASE_URL + "/kid/save";
	public static String GET_KID   = BASE_URL + "/kid/getKidFromIMEI";
	public static String UPDATE_KID   = BASE_URL + "/kid/update";
	public static String DELETE_KID   = BASE_URL + "/kid/delete";
	public static String WATCHLOCATION   = BASE_URL + "/watchPoint/getNewPoint";
	/**
	 * This path, like WATCHGEO_DELETE and WATCHGEO_SINGLE, ends in a slash, so appended text forms
	 * the next path segment; appending 12, for example, yields /rail/getRailList/12.
	 */
	public static String WATCHGEOLIST   = BASE_URL + "/rail/getRailList/";
	public static String WATCHGEO_ENABLED   = BASE_URL + "/rail/enabled";
	public static String WATCHGEO_DELETE   = BASE_URL + "/rail/delete/";
	public static String WATCHGEO_SINGLE   = BASE_URL + "/rail/getRail/";
	public static String WATHC_HISTORY   = BASE_URL + "/watchPoint/getHistoryPoints";
	public static String VERSION_APK   = BASE_URL + "/apkversion/getApkVersion";
	/**
	 * Ends with an open kidIds query parameter, so whatever is appended becomes its value.
	 */
	public static String SAVE_GEO_POINT   = BASE_URL + "/rail/save?kidIds=";
	public static String UPDATE_GEO_POINT   = BASE_URL + "/rail/update";

	//群聊信息
	/**概述：下载所有群组列表*/
	public static String GET_ALL_GROUP_INFO  = BASE_URL + "/chat/getGroupList/";
	/**概述：获取所有未读消息*/
	public static String GET_NOT_READ_INFO  = BASE_URL + "/chat/getUnreadMsgList/";
	/**概述：获取群组成员*/
	public static String GET_GROUP_MEMBER_LIST  = BASE_URL + "/chat/getGroupMemberList/";
	/**
	 * 概述：查询聊天消息列表
	 */
	public static String GET_MSG_LIST  = BASE_URL + "/chat/getMsgList";
	/**
	 * 概述：上传语音
	 */
	public static String UP_LOAD_AUDIO  = BASE_URL + "/chat/uploadAudio";
	/**
	 * 概述:上传反馈
	 */
	public static String UP_LOAD_FEEDBACK  = BASE_URL + "/suggest/add";
	/**
	 * 概述:获取反馈详情
	 */
	public static String GET_FEEDBACK_DETAIL  = BASE_URL + "/suggest/getSuggestInfo";
	/**
	 * 概述:获取反馈列表
	 */
	public static String GET_FEEDBACK_LIST  = BASE_URL + "/suggest/getSuggestList";
	/**
	 * 获取用户信息和基本数据
	 */
	public static String GET_USER_INFO  = BASE_URL + "/chat/getUserInfo";
	/**
	 * 修改密码
	 */
	public static String CHANGE_PED  = BASE_URL + "/user/updatePsw";
	/**
	 * 修改用户资料
	 */
	public static String UPDATE_USERINFO  = BASE_URL + "/user/update";
	/**
	 *上传小孩头像
	 */
	public static String UP_LOAD_KIDICON  = BASE_URL + "/kid/uploadKidImg";
	/**
	 * 上传用户头像
	 */
	public static String UPLOAD_USERIMG  = BASE_URL + "/user/uploadUserImg";
	/**
	 * 手表环境参数设置
	 */
	public static String INSTRUCTION_SEND  = BASE_URL + "/instruction/send";

	public static String COMMUNITY_ADD  = BASE_URL + "/community/add";
	public static String COMMUNITY_LIST  = BASE_URL + "/community/getCommunityList";
	/**
	 * 修改群名称
	 */
	public static String GROUPNAME_UPDATE  = BASE_URL + "/group/update";
	/**
	 * 上传群图标
	 */
	public static String UPLOAD_GROUPIMG  = BASE_URL + "/group/uploadGroupImg";
	/**
	 * 用户铃铛时间设置
	 */
	public static String USER_BELLTIME  = BASE_URL + "/user/bellTime";

	/**
	 * 保存闹钟
	 */
	public static String CLOCK_SAVE  = BASE_URL + "/clock/save";
	/**
	 * 获取闹钟列表
	 */
	public static String CLOCK_GETCLOCKLIST  = BASE_URL + "/clock/getClockList";
	/**
	 * 修改闹钟
	 */
	public static String CLOCK_UPDATE  = BASE_URL + "/clock/update";
	/**
	 * 删除闹钟
	 */
	public static String CLOCK_DELETE  = BASE_URL + "/clock/delete";
	public static String CLOCK_ENABLED  = BASE_URL + "/clock/enabled";

}
