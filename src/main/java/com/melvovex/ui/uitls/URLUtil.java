/*
 * Holds the server's base address and the API paths that AppService and WebViewActivity append to
 * it. HOST is a mutable static read each time a request is built. The edm.host system property, or
 * an assignment at run time as the tests make, therefore redirects every later request.
 */
package com.melvovex.ui.uitls;

/**
 * 服务器地址和接口路径
 */
public class URLUtil {
	/** 服务器地址: 本机的服务 (系统属性 edm.host 可改), 测试指向自己的服务 */
	public static String HOST = System.getProperty("edm.host", "http://127.0.0.1:8080");

	/** 登录页面: 发送验证码到会员手机, 返回会员id */
	public static final String LOG_SEND = "/edm/index.php?act=api_login&op=sendCaptcha";
	public static final String LOG_CHECK = "/edm/index.php?act=api_login&op=checkCaptcha";
	public static final String LOG_REST = "/edm/index.php?act=api_login&op=resetPassword";

	/** '我'页面: 同上, 用登录的key */
	public static final String MY_SEND = "/edm/index.php?act=api_edm_info&op=sendCaptcha";
	public static final String MY_CHECK = "/edm/index.php?act=api_edm_info&op=checkCaptcha";
	public static final String MY_RESET = "/edm/index.php?act=api_edm_info&op=resetPassword";

	/** 注册协议 */
	public static final String AGREEMENT = "/edm/index.php?act=api_login&op=agreement";
}
