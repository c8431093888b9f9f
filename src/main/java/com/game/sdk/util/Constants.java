/*
 * Holds the fixed server endpoints the SDK posts to, and the key names for values it stores
 * locally. The URL constants cover announcements, gift lists and details, the startup ping,
 * username generation, login and registration, floating-menu pages, the user agreement, update
 * checks, payment, notices, password recovery, support contacts, logout, verification codes, IMSI
 * lookup and login type. GetDataImpl reads the announcement and gift URLs when it builds its POST
 * requests. The strings after the URLs are keys, not addresses: CONFIG names the config store, and
 * the others name entries such as the device id, payment mode, last payment id, first-install flag
 * and the saved login username and password.
 */
package com.game.sdk.util;

/**
 * 网络接口拼接字符串
 * 
 */
public class Constants {
	// 获取公告
	public static final String URL_GAME_ANNOUNCEMENT = "http://sdk-api.example/sdk/announce.php";
	// 获取礼包
	public static final String URL_GAME_LIBAO = "http://sdk-api.example/sdk/getNewGiftList.php";
	// 获取礼包详情
	public static final String URL_GAME_LIBAO_DETAIL = "http://sdk-api.example/sdk/getNewGiftInfo.php";

	// 游戏启动接口
	public static final String URL_SDK_PING = "http://sdk-api.example/sdk/ping.php";
	// 自动生成用户名接口
	public static final String URL_USERNAME_REGISTER_GET_USERNAME ="http://sdk-api.example/sdk/getUserName.php";

	// 老号登录
	public static final String URL_OLD_USER_LOGIN = "http://sdk-api.example/sdk/login.php";
	// 用户注册接口
	public static final String URL_USER_SDK_REGISTER = "http://sdk-api.example/sdk/register.php";
	// 浮标用户中心接口
	public static final String URL_Float_USER = "http://sdk-api.example/cysdkfloat/ps-user.php";
	// 浮标客服
	public static final String URL_Float_Kefu = "http://sdk-api.example/cysdkfloat/kefu.php";
	// 用户协议
	public static final String URL_USER_AGREMENT = "http://sdk-api.example/sdk/xieyi.php";

	// 检测更新接口
	public static final String URL_UPDATE_VERSION = "http://sdk-api.example/sdk/version.php";

	// 支付接口
	public static final String URL_DIANZUI_PAY = "http://sdk-api.example/sdk/dianzhui/dianzhui.php";
	// 获取iapppay支付配置
	public static final String URL_IAPPPAY_KEY="http://sdk-api.example/sdk/get_iapppay_config.php";
	// 提交iapppay支付
	public static final String URL_IAPPPAY_SUMBIT="http://sdk-api.example/sdk/iapppay/iapppay.php";
	// 游戏公告
	public static final String URL_Notice = "http://sdk-api.example/sdk/borad.php";
	// 忘记密码
	public static final String URL_Forgetpwd = "http://sdk-api.example/cysdkfloat/ps-forgetpwd.php";
	// 获取客服电话和QQ
	public static final String URL_GETSERVICE_TELANDQQ = "http://sdk-api.example/sdk/getKefu.php";
	// 实名认证
	public static final String URL_IS_REAL_NAME = null;
	// 快速注册转正
	public static final String URL_USER_ONKEY2REGISTER = null;
	// 用户退出接口
	public static final String URL_USER_LOGIN_OUT = "http://sdk-api.example/sdk/logout.php";
	// 验证码接口
	public static final String URL_PHONE_IDENTIFICATION = "http://sdk-api.example/sdk/sendCode.php";
	// 通过IMSI获取用户信息
	public static final String URL_NEW_IMSI_USERINFO = "http://sdk-api.example/sdk/newSearchUserBuImeil.php";
	// 登录类型接口
	public static final String URL_LOGIN_TYPE = "http://passport.sdk-api.example/api/usertype";
	// 是否允许登陆接口
	public static final String URL_USER_PERMIT_LOGIN = null;

	// 存配置表
	public static final String CONFIG = "config";
	// 存IMEI
	public static final String DEVICE_ID = "device_id";
	// 存来自用户名注册还是号码注册
	public static final String PAY_MODEL = "pay_model";
	// 存最后一次登陆成功的支付方式
	public static final String PAY_ID = "pay_id";
	// 存游戏启动接口是否返回的是第一次，如果是，需要提醒用户创建更详细的账号
	public static final String NEWVERSION_ISFIRST_INSTALL = "new_version_isfirst_install_config";
	// 存用户登陆的用户名密码
	public static final String LOGIN_USER_USERNAME = "login_user_username";
	/**
	 * Key for the saved password. It sits beside LOGIN_USER_USERNAME, which shares the comment
	 * above, so the two credentials of a login are kept as separate entries.
	 */
	public static final String LOGIN_USER_PWD = "login_user_pwd";
}
