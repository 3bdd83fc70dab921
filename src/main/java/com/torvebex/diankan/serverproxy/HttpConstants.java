/*
 * Holds every server endpoint as a full address string built from one base, for callers that post
 * or download. Each constant is the base with a path appended and is computed once when the class
 * initializes, so changing the system property or environment afterwards has no effect.
 */
package com.torvebex.diankan.serverproxy;

/**
 * 服务器地址。The base address is a setting: the system property diankan.server, else the
 * environment variable DIANKAN_SERVER, else the server on this machine.
 */
public class HttpConstants {

	/**
	 * The base is joined to paths with no separator, so it must end in a slash: a base ending in
	 * "/" plus "login" gives ".../login", while a base without the slash would run the path into
	 * the host part. An environment value is used exactly as set.
	 */
	public static final String HTTP_BASE = System.getProperty("diankan.server",
			System.getenv("DIANKAN_SERVER") != null ? System.getenv("DIANKAN_SERVER")
					: "http://127.0.0.1:8686/");

	public static final String HTTP_REGISTER = HTTP_BASE + "register";
	public static final String HTTP_LOGIN = HTTP_BASE + "login";
	public static final String HTTP_UPDATE_USERINFO = HTTP_BASE + "updateUserInfo";
	public static final String HTTP_DELETE_USER = HTTP_BASE + "deleteUser";
	public static final String HTTP_GET_USERINFO = HTTP_BASE + "getUserInfo";
	public static final String HTTP_SEND_MESSAGE = HTTP_BASE + "sendMessage";
	public static final String HTTP_GET_MESSAGES = HTTP_BASE + "getMessages";
	public static final String HTTP_GET_MESSAGES_BY_LL = HTTP_BASE + "getMessagesByLL";
	public static final String HTTP_GET_MESSAGES_PAGE_BY_LL2 = HTTP_BASE + "getMessagesPageByLL2";
	public static final String HTTP_DEL_MESSAGES = HTTP_BASE + "delMessages";
	public static final String HTTP_GET_LIST_BY_MODULE = HTTP_BASE + "getListByModule";
	public static final String HTTP_ADD_LOCATION = HTTP_BASE + "addLocation";
	public static final String HTTP_GET_MSG_LOCATION = HTTP_BASE + "getMsgLocation";
	public static final String HTTP_ADD_COLLECTION = HTTP_BASE + "addCollection";
	public static final String HTTP_GET_COLLECTIONS = HTTP_BASE + "getCollections";
	public static final String HTTP_DEL_COLLECTIONS = HTTP_BASE + "delCollections";
	public static final String HTTP_ADD_FEEDBACK = HTTP_BASE + "addFeedback";
	public static final String HTTP_GET_FEEDBACKSS = HTTP_BASE + "getFeedbacks";
	public static final String HTTP_UPDATE_PWD = HTTP_BASE + "updatePwd";
	public static final String HTTP_UPLOAD_HEAD_PIC_FILE = HTTP_BASE + "uploadHeadPic";
	public static final String HTTP_UPLOAD_MESSAGE_FILE = HTTP_BASE + "uploadMessageFile";
	/**
	 * These two prefixes end in "/" so that a file name can be appended directly to form a
	 * download address.
	 */
	public static final String HTTP_DOWNLOWN_FILE = HTTP_BASE + "sto/";
	public static final String HTTP_DOWNLOWN_MESSAGE_FILE = HTTP_BASE + "msgfile/";
	public static final String HTTP_GET_NEW_VERSION_INFO = HTTP_BASE + "version/info";
	public static final String HTTP_GET_JUHE_VERSION_INFO = HTTP_BASE + "version/juhe";
	/** 短信网关（stand-in on the same server） */
	public static final String HTTP_SMS_SEND = HTTP_BASE + "sms/send";
}
