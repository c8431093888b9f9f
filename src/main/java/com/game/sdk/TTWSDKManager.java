/*
 * Acts as the single entry point a game uses for login, payment, logout and shutdown, with most
 * server replies handled in OnHttpRequest callbacks. The first getInstance call starts and binds
 * TTWAppService and stores device details in TTWAppService.dm. It then requests the IAppPay keys
 * and pings the server; unless the ping reports maintenance, the ping goes on to fetch support
 * contact data and run the update check. showLogin opens SDKLoginActivity and gives it a listener
 * that, on success, shows the float view and fetches messages, notices and announcements. showPay
 * submits an order and starts IAppPay, whose shared result callback reports to the listener saved
 * by the latest showPay.
 */
package com.game.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import okhttp3.Call;

import com.game.sdk.domain.Announcement;
import com.game.sdk.domain.AnnouncementType;
import com.game.sdk.domain.AppDownLoad;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.NoticeCode;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnLogoutListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.sdkhttp.OnHttpRequest;
import com.game.sdk.ui.AnnouncementDialog;
import com.game.sdk.ui.AppUpdateDialog;
import com.game.sdk.ui.LogoutDialog;
import com.game.sdk.ui.NoticeDialog;
import com.game.sdk.ui.PayDialog;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.ui.WeiHuDialog;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.Logger;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class TTWSDKManager {

	/**
	 * Passed to SDKLoginActivity through a static field in showLogin; its one method carries the
	 * login outcome back to this manager.
	 */
	public interface OnLoginFloatShowListener{
		public void loginSuccessFloatEvent(boolean isLoginSucess);
	}
	private static TTWSDKManager instance;
	/**
	 * Set only when a new instance is built, so later getInstance calls with other contexts do not
	 * replace it until recycle clears instance. IAppPay.init and startPay cast it to Activity, so
	 * the first context must be an Activity.
	 */
	private static Context acontext;
	private LogoutDialog logoutDialog=null;
	private AppUpdateDialog appUpdateDialog=null;
	private PayDialog payDialog=null;
	/**
	 * Set true only when the server demands an update; while it is true, showLogin returns without
	 * doing anything.
	 */
	private boolean isHaveAppupdate=false;
	/**
	 * Holds what bindService returned; recycle unbinds and clears the singleton only while this is
	 * true.
	 */
	private boolean isBind=false;
	/**
	 * Filled in by the message() callbacks and kept static so they can be read without an
	 * instance.
	 */
	public static String messageUrl="";
	public static String listUrl="";
	public static String noticeUrl="";
	public static boolean hasMessage=false;
	private SharedPreferences mSharePre;
	/**
	 * Replaced on every showPay call, so if payments overlap, the order errors and
	 * iPayResultCallback all report to the newest listener.
	 */
	private OnPaymentListener paymentListener;
	private String appPackageName;
	private int appVersionCode;
	/**
	 * Null until binding finishes (binding is asynchronous) and again after a disconnect, so every
	 * use checks it first.
	 */
	private TTWAppService ttwAppService;
	/**
	 * Does nothing unless the activity reports success and UserManager also confirms a logged-in
	 * user. It then shows the float view if the service is bound, and starts getMessage (which
	 * goes on to the notice request) and getAnnouncement.
	 */
	private OnLoginFloatShowListener onLoginFloatShowListener=new OnLoginFloatShowListener() {
		
		@Override
		public void loginSuccessFloatEvent(boolean isLoginSucess) {
			if (isLoginSucess&&UserManager.getInstance(acontext).checkLogin()) {
				Logger.msg("浮点启动 loginSuccessFloatEvent");
				if (ttwAppService!=null) {
					ttwAppService.createFloatView();
				}
				getMessage();
				getAnnouncement();
			}
		}
	};
	/**
	 * Lazy initialisation with a double check: the fast path reads instance without locking, and
	 * syncInit checks again under the class lock so only one manager is built.
	 */
	public static TTWSDKManager getInstance(Context context){
		if(instance == null){
			syncInit(context);
		}
		return instance;
	}
	
	private  static synchronized void syncInit(Context context){
		if(instance == null){
			instance = new TTWSDKManager(context);
		}
	}
	
	/**
	 * Building the manager runs init at once, so the first getInstance call starts the service
	 * binding and every startup request.
	 */
	private TTWSDKManager(Context context){
		this.acontext = context;
		init();
	}

	/**
	 * Binding result: the binder is cast to TTWAppService.FloatViewBinder to reach the service; a
	 * disconnect clears the reference.
	 */
	private final ServiceConnection mService = new ServiceConnection() {	
		@Override
		public void onServiceDisconnected(ComponentName name) {
			ttwAppService=null;
		}	
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ttwAppService=((TTWAppService.FloatViewBinder)service).getService();
		}
	};
	
	/**
	 * A bind failure is swallowed and leaves isBind false, so later teardown skips unbindService.
	 */
	private void init(){
    	TTWAppService.startService(acontext);
		try {
			isBind =acontext.bindService(new Intent(acontext, TTWAppService.class), mService, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			
		}
		Util.getGameAndAppId(acontext);
		try {
			// appVersionCode stays 0 if this lookup fails, so any server versionId above 0 with
			// isLast "1" would force an update.
			appVersionCode = acontext.getPackageManager().getPackageInfo(acontext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		TelephonyManager tm = (TelephonyManager) acontext.getSystemService(Context.TELEPHONY_SERVICE);
		DeviceMsg dm=new DeviceMsg();
		dm.imeil=Util.getDeviceId(acontext);
		String line1Number=null;
		try {
			line1Number=tm.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If getLine1Number throws or returns null, the text "null" is joined in, e.g.
		// "null||android9".
		dm.deviceinfo=line1Number+"||"+"android"+Build.VERSION.RELEASE;
		dm.userua=Util.getUserUa(acontext);
		TTWAppService.dm=dm;
		//获取支付秘钥
		UserManager.getInstance(acontext).getIApppayKey(acontext,new OnHttpRequest(){
			@Override
			public void onSuccess(ResultCode resultCode) {
				if (resultCode!=null) {
					// Only code 1 carries keys; any other code just shows the server message and
					// leaves PayConfig unchanged.
					if (resultCode.code==1) {
						try {
							JSONObject jsonObject=new JSONObject(resultCode.data);
							// JSONObject.isNull is true for both a missing key and a JSON null, so
							// either one gives an empty string; PLATP_KEY is used later to check
							// payment signatures.
							PayConfig.APP_ID=jsonObject.isNull("app_id")?"":jsonObject.getString("app_id");
							PayConfig.APPV_KEY=jsonObject.isNull("appkey")?"":jsonObject.getString("appkey");
							PayConfig.PLATP_KEY=jsonObject.isNull("platpkey")?"":jsonObject.getString("platpkey");
							// acontext must be an Activity here; a ClassCastException is not
							// caught by the JSONException handler below.
							IAppPay.init((Activity) acontext, 1,PayConfig.APP_ID);
						} catch (JSONException e) {
							e.printStackTrace();
							Util.shortToastShow(acontext, "URL_IAPPPAY_KEY JSONException");
						}
					}else{
						Util.shortToastShow(acontext, resultCode.msg);
					}
				}else{
					Util.shortToastShow(acontext, "ResultCode is null of URL_IAPPPAY_KEY");
				}
			}
			
			@Override
			public void onFailed(Call call,IOException e) {
				Util.shortToastShow(acontext, e.getMessage()); 
				Logger.msg("getIApppayKey:"+e.getLocalizedMessage());
				e.printStackTrace();
			}
		});
		// Started right after the key request without waiting for it, so the two requests run
		// independently.
		SDKServerPingCheck();
	}
	
	/**
	 * Code 1 means maintenance: a dialog that can't be dismissed is shown and the chain stops. A
	 * null reply shows a toast but still goes on to getTelAndQQ and appUpdateCheck, and so does
	 * any other code; a network failure stops the chain.
	 */
	private void SDKServerPingCheck(){
		//获取服务器状态
		UserManager.getInstance(acontext).SDKServerPingCheck(acontext,new OnHttpRequest(){
			@Override
			public void onSuccess(ResultCode resultCode) {
				if (resultCode!=null) {
					if (resultCode.code==1) {
						// The style is looked up by name at run time; getIdentifier returns 0 if
						// no such style exists.
						int style_id= acontext.getResources().getIdentifier("app_dialog_theme_transparent", "style", acontext.getPackageName());
						WeiHuDialog weiHuDialog=new WeiHuDialog(acontext, style_id);
						weiHuDialog.setWeiHuTiShiStr(resultCode.msg);
						weiHuDialog.setCancelable(false);
						weiHuDialog.show();
						return ;
					}
				}else{
					Util.shortToastShow(acontext, "ResultCode is null of URL_SDK_PING");			
				}
				//获取服务器qq“及电话”
				getTelAndQQ();
				//获取更新信息
				appUpdateCheck();
			}
			
			@Override
			public void onFailed(Call call,IOException e) {
				Logger.msg("sdkserverping:"+e.getLocalizedMessage());
				Util.shortToastShow(acontext, e.getMessage());
				e.printStackTrace();
			}
		});
	}
	
	/**
	 * Forces an update only when the local versionCode is lower than the server versionId and the
	 * trimmed isLast equals "1". For example, local 3 with server "4" and "1" shows the dialog,
	 * while server "4" and "0" does not. A network failure leaves isHaveAppupdate as it was.
	 */
	private void appUpdateCheck(){
				//App更新判断
				UserManager.getInstance(acontext).appUpdateCheck(acontext,new OnHttpRequest(){
					@Override
					public void onSuccess(ResultCode resultCode) {
						AppDownLoad appDownLoad=new AppDownLoad();
						if (resultCode!=null) {
							appDownLoad.code=resultCode.code;
							appDownLoad.data=resultCode.data;
							appDownLoad.msg=resultCode.msg;
							appDownLoad.parseJsonToStr();
							if(appDownLoad.code==1){
								// A versionId that is not numeric throws NumberFormatException out
								// of this callback.
								int versionid=Integer.valueOf(appDownLoad.versionId);
								String islast=appDownLoad.isLast.trim();
								if(appVersionCode<versionid&&islast.equals("1")){//必须更新
									isHaveAppupdate=true;
									int style_id= acontext.getResources().getIdentifier("app_dialog_theme_transparent", "style",  acontext.getPackageName());
									// The dialog is built and shown only the first time; later
									// checks that also require an update do not show it again.
									if (appUpdateDialog==null) {
										appUpdateDialog=new AppUpdateDialog( acontext, style_id);
										appUpdateDialog.setAppUpdateData(appDownLoad.urlStr, appDownLoad.size, appDownLoad.versionName);
										appUpdateDialog.show();
									}
								}else{
									isHaveAppupdate=false;
								}
							}else{
								isHaveAppupdate=false;
							}
						}else{
							Util.shortToastShow(acontext, "ResultCode is null of URL_UPDATE_VERSION");
							isHaveAppupdate=false;
						}
					}
					
					@Override
					public void onFailed(Call call,IOException e) {
						Logger.msg("appUpdate:"+e.getLocalizedMessage());
						Util.shortToastShow(acontext, e.getMessage());
						e.printStackTrace();
					}
				});
	}
	
	/**
	 * Keys a to e fill the TTWAppService statics, and each key that is missing or null gets its
	 * fallback value. A non-1 code, a null reply or any parse exception resets only tel and qq, so
	 * ttbrate, notice and isgift keep earlier values. A network failure changes nothing.
	 */
	private void getTelAndQQ(){
				Logger.msg("获取qq与tel");
				//获取qq电话
				UserManager.getInstance(acontext).getTelAndQQ(acontext, new OnHttpRequest() {
					@Override
					public void onSuccess(ResultCode resultCode) {
						try {
							if (resultCode!=null) {
								if (resultCode.code==1) {
									String tel_qq_str=resultCode.data;
									JSONObject jo=new JSONObject(tel_qq_str);
									TTWAppService.service_tel=jo.isNull("a")?"000-0000000":jo.getString("a");
									TTWAppService.service_qq=jo.isNull("b")?"10000000":jo.getString("b");
									TTWAppService.ttbrate=jo.isNull("c")?10:jo.getInt("c");
									TTWAppService.notice=jo.isNull("d")?"":jo.getString("d");
									TTWAppService.isgift=jo.isNull("e")?0:jo.getInt("e");
								}else{
									Util.shortToastShow(acontext, resultCode.msg);
									TTWAppService.service_tel="000-0000000";
									TTWAppService.service_qq="10000000";
								}
							}else{
								TTWAppService.service_tel="000-0000000";
								TTWAppService.service_qq="10000000";
								Util.shortToastShow(acontext, "ResultCode is null of URL_GETSERVICE_TELANDQQ");
							}
						} catch (Exception e) {
							TTWAppService.service_tel="000-0000000";
							TTWAppService.service_qq="10000000";
							e.printStackTrace();
						}
					}
					@Override
					public void onFailed(Call call,IOException e) {
						Logger.msg("getqqandtel:"+e.getLocalizedMessage());
						Util.shortToastShow(acontext, e.getMessage());
						e.printStackTrace();
					}
				});
	
	}
	
	
	/**
	 * @param context 当前活动的Activity
	 * @param isShowQuikLogin 是否显示快速登录
	 * @param loginlist  登录结果返回监听器
	 */
	public void showLogin(final Context context, final boolean isShowQuikLogin, final OnLoginListener loginlist){
		// A login call while a forced update is pending is dropped silently, and the listener is
		// never called.
		if (isHaveAppupdate) {
			return ;
		}
		if (!Util.isNetWorkConneted(context)) {
			Util.shortToastShow(context, "网络连接错误，请检查网络");
		}else{
			try {
				// Calling login while already logged in first clears the user and removes the
				// float view, so each call starts a fresh login.
				if (UserManager.getInstance(context).checkLogin()) {
					/**
					 * 注销登录
					 */
					UserManager.getInstance(context).setUserInfo(null);
					removeFloatAllView();
				}
				// Checked again after the possible reset above; the login screen opens only if no
				// user is logged in now.
				if (!UserManager.getInstance(context).checkLogin()) {
					//显示登陆窗口
					SDKLoginActivity.onLoginListener=loginlist;
					SDKLoginActivity.onLoginFloatShowListener=onLoginFloatShowListener;
					// The listeners travel through static fields of SDKLoginActivity, so the
					// latest call's listener wins. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
					// context start it, and isExit false separates this path from logout, which
					// passes true.
					Intent intent=new Intent(acontext,SDKLoginActivity.class);
					intent.putExtra("isExit", false);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
		
	/**
	 * @param context 当前活动的Activity
	 * @param onlogoutlistener  退出结果返回监听器
	 */
	public void showExit(Context context, OnLogoutListener onlogoutlistener){
	}
		
	
	/**
	 * @param context 当前活动的Activity
	 * @param roleid 角色id
	 * @param money 金额
	 * @param serverid 服务器id
	 * @param productname 商品名称
	 * @param productdesc 商品描述
	 * @param attach 附加信息
	 * @param payListener 支付结果返回监听器
	 */
	public void showPay(Context context,  String  roleid, final String money, final String serverid, final String productname, final String productdesc, final String attach , final OnPaymentListener payListener){
		// Saved before any check, so even a call rejected for being offline or not logged in
		// replaces the previous listener.
		this.paymentListener=payListener;
		if (!Util.isNetWorkConneted(context)) {
			Util.shortToastShow(context, "网络连接错误，请检查网络");
		}else{
			if (!UserManager.getInstance(acontext).checkLogin()) {
				Util.shortToastShow(context, "请先登录！");
				return ;
			}
			
			if (!Util.isNetWorkConneted(context)) {
				Util.shortToastShow(context, "网络连接错误，请检查网络");
			}else{
				// matches() tests the whole string, so only plain digits pass: "6" and "600" are
				// accepted, while "6.00", "-1" and " 6" are rejected.
				if(money==null||"".equals(money)||!money.matches("[0-9]+")){
					Util.shortToastShow(context, "请输入金额,金额为数字");
					return ;
				}
			
				try {
				// The order is sent as JSON with single-letter keys; "a" fixes the pay channel,
				// and the user, role, server, game, device and agent fill the rest.
				JSONObject json=new JSONObject();
				json.put("a", "iapppay");
				json.put("b", money);
				json.put("c", UserManager.getInstance(acontext).getUserInfo().username);
				json.put("d", roleid);
				json.put("e", serverid);
				json.put("f", TTWAppService.gameid);
				// Math.random()*9000 lies in [0, 9000), so after the cast and +1000 ran is 1000 to
				// 9999. The millisecond time is joined with these four digits as text: a time
				// ending 123 with ran 4821 ends in "1234821".
				int ran=(int)(Math.random()*9000.0)+1000;
				json.put("g", System.currentTimeMillis()+""+ran);
				json.put("h", TTWAppService.dm.imeil);
				json.put("j", TTWAppService.appid);
				json.put("k", TTWAppService.agentid);
				json.put("l", productname);
				json.put("n", attach);
				json.put("fcallbackurl", "");
				// On code 1 the reply data holds transid and appid, which become the query
				// "transid=...&appid=..." passed to IAppPay with the shared callback. Failures
				// reach the listener with the server's own code, -1 for a null reply, -2 for a
				// network failure or -3 for a JSON build error.
				UserManager.getInstance(acontext).orderSubmission(acontext,json.toString(),new OnHttpRequest(){
					@Override
					public void onSuccess(ResultCode resultCode) {
						if (resultCode!=null) {
							if (resultCode.code==1) {
								resultCode.parseOrderJsonToStr(resultCode.data);
								String param="transid="+resultCode.transid+"&appid="+resultCode.appid;
								IAppPay.startPay((Activity) acontext, param, iPayResultCallback);
							}else{
								Util.shortToastShow(acontext, resultCode.msg);
								if (paymentListener!=null) {
									PaymentErrorMsg paymentErrorMsg=new  PaymentErrorMsg();
									paymentErrorMsg.resultCode=resultCode.code;
									paymentErrorMsg.msg=resultCode.msg;
									paymentListener.paymentError(paymentErrorMsg);
								}
							}
						}else{
							Util.shortToastShow(acontext, "提交支付订单失败！");
							if (paymentListener!=null) {
								PaymentErrorMsg paymentErrorMsg=new  PaymentErrorMsg();
								paymentErrorMsg.resultCode=-1;
								paymentErrorMsg.msg="ResultCode is null!";
								paymentListener.paymentError(paymentErrorMsg);
							}
						}
					}
					@Override
					public void onFailed(Call call,IOException e) {
						e.printStackTrace();
						Util.shortToastShow(acontext, "网络连接出错,请确认！！");
						if (paymentListener!=null) {
							PaymentErrorMsg paymentErrorMsg=new  PaymentErrorMsg();
							paymentErrorMsg.resultCode=-2;
							paymentErrorMsg.msg=e.getMessage();
							paymentListener.paymentError(paymentErrorMsg);
						}
					}
				} );
			} catch (JSONException e) {
				e.printStackTrace();
				if (paymentListener!=null) {
					PaymentErrorMsg paymentErrorMsg=new  PaymentErrorMsg();
					paymentErrorMsg.resultCode=-3;
					paymentErrorMsg.msg=e.getMessage().toString();
					paymentListener.paymentError(paymentErrorMsg);
				}
			}
		 }
		}
	}
	
	/**
	 * 支付信息回调
	 * requestCode 返回码，0 为支付成功，其他为失败
	 */
	IPayResultCallback iPayResultCallback=new IPayResultCallback(){
		@Override
		public void onPayResult(int requestCode, String signvalue, String resultInfo) {
			// payState only receives the signature check result; the listener calls depend on the
			// branches below.
			boolean payState=false;
			switch (requestCode) {
			case 0://支付成功
				// Success is reported only when the signature checks out against PLATP_KEY; if it
				// does not, neither paymentSuccess nor paymentError is called.
				if (payState=IAppPayOrderUtils.checkPayResult(signvalue, PayConfig.PLATP_KEY)) {
					if (paymentListener!=null) {
						PaymentCallbackInfo paymentCallbackInfo=new  PaymentCallbackInfo();
						paymentCallbackInfo.msg=resultInfo;
						paymentCallbackInfo.resultCode=requestCode;
						paymentListener.paymentSuccess(paymentCallbackInfo);
					}
				}
				break;
			// Any code other than 0 reaches the listener as an error carrying that code and
			// IAppPay's result text.
			default:
				if (paymentListener!=null) {
					PaymentErrorMsg paymentErrorMsg=new  PaymentErrorMsg();
					paymentErrorMsg.resultCode=requestCode;
					paymentErrorMsg.msg=resultInfo;
					paymentListener.paymentError(paymentErrorMsg);
				}
				break;
			}
			Log.d("TTWSDKManager", "requestCode:"+requestCode+",signvalue:"+signvalue+",resultInfo:"+resultInfo);
		}
	};
	/**
	 * Does nothing while the service is not bound.
	 */
	private void removeFloatAllView() {
		if (ttwAppService!=null) {
			ttwAppService.removeView();
		}
	}
	
	/**
	 * When offline, this returns without calling the listener. When logged in, the listener is
	 * called after the server replies or fails; when not logged in, it is called at once.
	 */
	public void logoutUser(final OnLogoutListener onlogoutlistener){
		if (!Util.isNetWorkConneted( acontext)) {
			Util.shortToastShow(acontext, "网络连接错误，请检查网络");
			return ;
		}
		if (UserManager.getInstance( acontext).checkLogin()) {
			UserManager.getInstance( acontext).userLogout( acontext,new OnHttpRequest(){
				@Override
				public void onSuccess(ResultCode resultCode) {
					// Only code 1 removes the float view and reopens the login screen with isExit
					// true; any other result just shows a toast.
					if (resultCode!=null&&resultCode.code==1) {
						removeFloatAllView();
						Intent  intent2=new Intent(acontext,SDKLoginActivity.class);
						intent2.putExtra("isExit", true);
						acontext.startActivity(intent2);
					}else{
						Util.shortToastShow(acontext, "网络连接错误，请检查网络");
					}
					onlogoutlistener.logoutEvent();
				}
				@Override
				public void onFailed(Call call,IOException e) {
					Logger.msg("sdkautologin:"+e.getLocalizedMessage());
					Util.shortToastShow(acontext, e.getMessage());
					e.printStackTrace();
					onlogoutlistener.logoutEvent();
				}
			});
		}else{
			onlogoutlistener.logoutEvent();
		}
	}
	/**
	 * Full shutdown. When offline, it returns without calling the listener. After a successful
	 * server logout, or at once when nobody is logged in, it removes the float view, unbinds,
	 * clears the singleton and stops the service, then calls the listener. A network failure calls
	 * the listener without any of this.
	 */
	public void recycle(final OnLogoutListener onlogoutlistener){
		if (!Util.isNetWorkConneted( acontext)) {
			Util.shortToastShow(acontext, "网络连接错误，请检查网络");
			return ;
		}
		if (UserManager.getInstance( acontext).checkLogin()) {
			UserManager.getInstance( acontext).userLogout( acontext,new OnHttpRequest(){
				@Override
				public void onSuccess(ResultCode resultCode) {
					// On a non-1 code or no answer the user stays logged in, nothing is torn
					// down and the listener is not called.
					if (resultCode!=null&&resultCode.code==1) {
						UserManager.getInstance(acontext).setUserInfo(null);
						try {
							Intent serviceIntent=new Intent(acontext,TTWAppService.class);
							serviceIntent.setAction("com.game.sdk.TTWAppService");
							// Exceptions from unbinding or stopping are swallowed, so the listener
							// below is still called.
							if (isBind) {
								removeFloatAllView();
								acontext.unbindService(mService);
								isBind =false;
								// Clearing the singleton makes the next getInstance build a new
								// manager, which starts and binds the service again and repeats
								// every startup request.
								instance=null;
								ttwAppService=null;
							}
							// The service is stopped even when it was never bound.
							TTWAppService.stopService(acontext);
						} catch (Exception e) {
						}
						onlogoutlistener.logoutEvent();
					}else{
						Util.shortToastShow(acontext, "网络连接错误，请检查网络");
					}
				}
				@Override
				public void onFailed(Call call,IOException e) {
					Logger.msg("sdkautologin:"+e.getLocalizedMessage());
					Util.shortToastShow(acontext, e.getMessage());
					e.printStackTrace();
					// A failed logout request still reports completion, while the service stays
					// bound and the user stays logged in.
					onlogoutlistener.logoutEvent();
				}
			});
		}else{
			try {
				if (isBind) {
					removeFloatAllView();
					acontext.unbindService(mService);
					isBind =false;
					instance=null;
					ttwAppService=null;
				}
				TTWAppService.stopService(acontext);
			} catch (Exception e) {
			}
			onlogoutlistener.logoutEvent();
		}
	}
	
	//退出游戏跳转
	public void onKeyDownEvent(final OnLogoutListener onlogoutlistener){
		// The dialog is built once with the first listener; later calls show the same dialog,
		// which still holds that first listener.
		int style_id= acontext.getResources().getIdentifier("app_dialog_theme_transparent", "style",  acontext.getPackageName());
		if (logoutDialog==null) {
			logoutDialog= new LogoutDialog(acontext, style_id,onlogoutlistener);
		}
		logoutDialog.show();
	}

	/**
	 * Flag "4" asks for messages and "1" for notices; a messages request always goes on to a
	 * notices request, whether it succeeds or fails.
	 */
	public void getMessage(){
		message("4");
	}
	public void getNotice(){
		message("1");
	}
	
	/**
	 * Stores the URLs or shows a dialog depending on the type the server returns, not the flag
	 * that was sent. Type "4" saves messageUrl and listUrl, type "1" opens a NoticeDialog, and any
	 * other type saves messageUrl and clears hasMessage.
	 */
	private void message(final String flag){
		UserManager.getInstance(acontext).notice(acontext, flag, new OnHttpRequest() {
			@Override
			public void onSuccess(ResultCode resultCode) {
				NoticeCode noticeCode=new NoticeCode();
				noticeCode.code=resultCode!=null?resultCode.code:0;
				noticeCode.msg=resultCode!=null?resultCode.msg:"";
				noticeCode.data=resultCode!=null?resultCode.data:"";
				// No answer or an empty data string skips parsing, but the notice request still
				// follows for flag "4".
				if(!"".equals(noticeCode.data)){
					noticeCode.parseNoticeJsonToStr(noticeCode.data);
					// noticeCode is never null here, so the reply code from the server alone
					// decides whether the type branches run.
					if(noticeCode!=null&&noticeCode.code==1){
						if (noticeCode.type.equals("4")) {
							messageUrl=noticeCode.url;
							listUrl=noticeCode.listurl;
							// An empty URL leaves hasMessage as it was instead of clearing it.
							if(messageUrl.length()>0){
								hasMessage=true;
							}
						}else if(noticeCode.type.equals("1")){
							noticeUrl=noticeCode.url;
							int styleId=acontext.getResources().getIdentifier("app_pay_dialog_theme_transparent", "style",                          
									acontext.getPackageName());
							NoticeDialog noticeDialog=new NoticeDialog(acontext, styleId, noticeUrl);
							noticeDialog.show();
						}else{
							messageUrl=noticeCode.url;
							hasMessage=false;
						}
					}
				}
				// This chaining runs only for flag "4", so the notice request made here does not
				// start another request.
				if(flag.equals("4")){
					getNotice();
				}
			}
			@Override
			public void onFailed(Call call,IOException e) {
				Logger.msg("getqqandtel:"+e.getLocalizedMessage());
				Util.shortToastShow(acontext, e.getMessage());
				e.printStackTrace();
				if(flag.equals("4")){
					getNotice();
				}
			}
		});
	}
	
	
	//游戏公告
	private void getAnnouncement() {
		// Builds "-" plus the day of the month, e.g. "-7" on the 7th; the person group is hidden
		// when the stored isToday text contains this suffix.
		final Calendar c = Calendar.getInstance();
		final String date = "-" + c.get(Calendar.DAY_OF_MONTH);
		// The network call runs on a worker from a new cached thread pool, and the dialogs are
		// built in onPostExecute. A JSONException leaves the result null, so nothing is shown.
		new AsyncTask<Void, Void, AnnouncementType>(){
			@Override
			protected AnnouncementType doInBackground(Void... params) {
				JSONObject json=new JSONObject();
				// getUserInfo is read on the worker thread; this path is reached from the login
				// listener, which first checks for a logged-in user.
				UserInfo userInfo =UserManager.getInstance(acontext).getUserInfo();
				AnnouncementType encent = null;
				try {
				json.put("a", TTWAppService.gameid);
				json.put("b", userInfo.username);
				encent=GetDataImpl.getInstance(acontext).getGameAnnouncement(json.toString());
				} catch (JSONException e) {
				}
				return encent;
			}
			@Override
			protected void onPostExecute(AnnouncementType result) {
				if(result != null){
					int style_id=acontext.getResources().getIdentifier("app_dialog_theme_transparent", "style",  acontext.getPackageName());
					List<Announcement> game;
					List<Announcement> multigame;
					List<Announcement> person;
					List<Announcement> official;
				   // Each group is a JSON string turned into a List<Announcement> by Gson; a null
				   // string gives a null list, and that group is skipped.
				   Gson gson=new Gson();
				   official=gson.fromJson(result.official,new TypeToken<List<Announcement>>() {
				}.getType());
				   person=gson.fromJson(result.person, new TypeToken<List<Announcement>>() {
				}.getType());
				   multigame=gson.fromJson(result.multigame, new TypeToken<List<Announcement>>() {
				}.getType());
				   game=gson.fromJson(result.game, new TypeToken<List<Announcement>>() {
				}.getType());
				   // The groups appear in this order: game, multigame, person, official. Each
				   // announcement gets its own dialog that can't be cancelled, and all of them are
				   // shown without waiting for earlier ones to close.
				   if(game != null){
					   for(final Announcement announcement:game){
						   final AnnouncementDialog announcementDialog=new AnnouncementDialog(acontext, style_id);
							//游戏实时公告
							announcementDialog.setTextStr(announcement.content+"");
							announcementDialog.setAnnounceImage(acontext, announcement.url);
							announcementDialog.setTitle(announcement.title);
							announcementDialog.setCloseGone();
							announcementDialog.setCheckGone();
							announcementDialog.setCancelable(false);
							announcementDialog.setBtnConfirmClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									announcementDialog.dismiss();
								}
							});
							announcementDialog.show();
					   }
				   }
				   if(multigame != null){
					   for(final Announcement announcement:multigame){
						   final AnnouncementDialog announcementDialog=new AnnouncementDialog(acontext, style_id);
							//多游公告
							announcementDialog.setTextStr(announcement.content+"");
							announcementDialog.setAnnounceImage(acontext, announcement.url);
							
							announcementDialog.setTitle(announcement.title);
							announcementDialog.setCloseGone();
							announcementDialog.setCheckGone();
							announcementDialog.setCancelable(false);
								announcementDialog.setBtnConfirmClickListener(new View.OnClickListener() {
		
								@Override
								public void onClick(View v) {
									announcementDialog.dismiss();
								}
							});
							announcementDialog.show();
					   }
				   }
				   if(person != null){
					   // Unlike the other groups, these dialogs hide the confirm button and keep
					   // the close control and the "show again" checkbox.
					   mSharePre = acontext.getSharedPreferences("announcement", Context.MODE_PRIVATE);
					   boolean isShow = mSharePre.getBoolean("isShow",false);
					   String isToday = mSharePre.getString("isToday", "");
					   // The stored isShow value is overwritten here, so only the isToday match
					   // decides whether this group is shown.
					   isShow = true;
					   // A match hides every person announcement in this batch, not just the one
					   // whose time was saved.
					   if(isToday.contains(date)){
						   isShow=false;
					   }
					   for(final Announcement announcement:person){
						   if(isShow){
							   final AnnouncementDialog announcementDialog=new AnnouncementDialog(acontext, style_id);
							   announcementDialog.setTextStr(announcement.content+"");
							   announcementDialog.setAnnounceImage(acontext, announcement.url);
							   announcementDialog.setTitle(announcement.title);
							   announcementDialog.setCancelable(false);
			   				   announcementDialog.setBtnGone();
			   				   announcementDialog.setCloseClickListener( new View.OnClickListener() {
								
			   					   @Override
			   					    public void onClick(View v) {
									 // If the user ticks the option while closing, that
									 // announcement's time is saved as isToday; later runs compare
									 // it against the day suffix built above.
									 if (announcementDialog.checkShowAgain()) {
										 SharedPreferences preferences =acontext.getSharedPreferences("announcement", Context.MODE_PRIVATE);
										 SharedPreferences.Editor editor = preferences.edit();
										 editor.putString("isToday", announcement.time);
										 editor.putBoolean("isShow", true);
										 editor.commit();
									 }
									 announcementDialog.dismiss();
			   					  }
								});
							   announcementDialog.show();
						   }
					   }
				   }
				   // Official announcements are shown last, each with only a confirm button that
				   // dismisses its own dialog.
				   if(official != null){
					   for(final Announcement announcement:official){
						   final AnnouncementDialog announcementDialog=new AnnouncementDialog(acontext, style_id);
						   //官方公告
							announcementDialog.setTextStr(announcement.content+"");
							announcementDialog.setAnnounceImage(acontext, announcement.url);
							announcementDialog.setTitle(announcement.title);
							announcementDialog.setCloseGone();
							announcementDialog.setCheckGone();
							announcementDialog.setCancelable(false);
							announcementDialog.setBtnConfirmClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									announcementDialog.dismiss();
								}
							});
							announcementDialog.show();
					   }
				   }
				
				}
			}
			
		}.executeOnExecutor(Executors.newCachedThreadPool());	
		
	}

	
}
