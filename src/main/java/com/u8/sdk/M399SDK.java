/*
 * Bridges the TTWSDKManager channel SDK to the BzSDK facade. Calls for init, login, account
 * switch, logout, exit and payment go to the channel manager, whose callbacks come back to BzSDK
 * as numeric result codes or login JSON. One shared instance keeps an ordered state that gates
 * login and pay. initSDK(Activity, SDKParams) stores the Activity that later calls pass to the
 * channel.
 */
package com.u8.sdk;

import android.app.Activity;
import android.widget.Toast;

import com.bzsuper.sdk.ActivityCallbackAdapter;
import com.bzsuper.sdk.BzSDK;
import com.bzsuper.sdk.PayParams;
import com.bzsuper.sdk.SDKParams;
import com.bzsuper.sdk.SDKTools;
import com.bzsuper.sdk.UserExtraData;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnLogoutListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;

import org.json.JSONObject;

public class M399SDK {

	private static M399SDK instance = null;
	
	private M399SDK() {
		
	}
	
	/**
	 * Created on the first call and reused afterwards, so the state and manager are shared by
	 * every caller.
	 */
	public static M399SDK getInstance(){
		if(instance == null){
			instance = new M399SDK();
		}
		return instance;
	}
	
	/**
	 * Checks compare ordinals, so the order in which SDKState declares its constants decides which
	 * states count as initialized or logged in.
	 */
	private SDKState state = SDKState.StateDefault;
	
	private Activity context;
	
	private TTWSDKManager sdkmanager;
	
	public void initSDK(Activity context, SDKParams params){
		this.context = context;
		parseSDKParams(params);
		initSDK();
	}
	
	public void initSDK(){
		state = SDKState.StateIniting;
		sdkmanager = TTWSDKManager.getInstance(this.context);
		
		BzSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
			
			@Override
			public void onDestroy() {
			}
			
			@Override
			public void onBackPressed() {
			}
		});
		
		// Success is reported with code 1 before the state is set to StateInited.
		BzSDK.getInstance().onResult(1, "init success");
		state = SDKState.StateInited;
		
	}
	
	private void parseSDKParams(SDKParams params){
		
		
	}
	
	public void login(){
		// StateDefault (0) or StateIniting (1) is below StateInited (2), so either one triggers a
		// lazy init that reuses the stored context.
		if(state.ordinal() < SDKState.StateInited.ordinal()){
			this.initSDK();
		}
		
		if(!SDKTools.isNetworkAvailable(BzSDK.getInstance().getContext())){
			BzSDK.getInstance().onResult(0, "The network now is unavailable");
			return ;
		}
		
		sdkmanager.showLogin(context, true, new OnLoginListener() {

			@Override
			public void loginSuccess(LogincallBack logincallback) {
				state = SDKState.StateLogined;
				JSONObject json = new JSONObject();
				try {
					// If a put throws, the JSON built so far is still sent to onLoginResult.
					json.put("logintime", logincallback.logintime);
					json.put("sign", logincallback.sign);
					json.put("username", logincallback.username);
				} catch (Exception e){
					e.printStackTrace();
				}
				BzSDK.getInstance().onLoginResult(json.toString());
			}

			@Override
			public void loginError(LoginErrorMsg errorMsg) {
				// A failed login drops back to StateInited, so isLogined stays false and pay
				// refuses with code 2.
				state = SDKState.StateInited;
				String msg = errorMsg.msg;
				BzSDK.getInstance().onResult(5, msg);
			}
		});
	}
	
	public void switchLogin(){
		sdkmanager.logoutUser(new OnLogoutListener() {
			
			@Override
			public void logoutEvent() {
				// Switching account and logging out both reset to StateInited and differ only in
				// the BzSDK callback they fire.
				state = SDKState.StateInited;
				BzSDK.getInstance().onSwitchAccount();
			}
		});
	}

	public void logout(){
		sdkmanager.logoutUser(new OnLogoutListener() {
			
			@Override
			public void logoutEvent() {
				state = SDKState.StateInited;
				BzSDK.getInstance().onLogout();
			}
		});
	}
	
	public void showUserCenter(){
	}
	
	public void exit(){
		// the SDK shows its exit dialog; on confirmation the whole process is terminated
		sdkmanager.onKeyDownEvent(new OnLogoutListener() {
			
			@Override
			public void logoutEvent() {
				context.finish();
				System.exit(0);
			}
		});
	}

	public void submitGameData(UserExtraData data){
	}

	public void pay(PayParams data){
		if(!isLogined()){
			BzSDK.getInstance().onResult(2, "The sdk is not logined.");
			return ;
		}
		
		if(!SDKTools.isNetworkAvailable(BzSDK.getInstance().getContext())){
			BzSDK.getInstance().onResult(0, "The network now is unavailable");
			return ;
		}
		
		Toast.makeText(context, "OrderID:" + data.getOrderID() + " Extension:" + data.getExtension(), Toast.LENGTH_LONG).show();
		
		// The price is passed as text, so a price of 6 becomes "6".
		sdkmanager.showPay(context, data.getRoleId(), data.getPrice()+"", data.getServerId(),
				data.getProductName(),data.getProductDesc(), data.getOrderID(), new OnPaymentListener() {
					
					@Override
					public void paymentSuccess(PaymentCallbackInfo callbackInfo) {
						String result = callbackInfo.msg;
						// Code 10 carries the channel's success message and code 11 its error
						// message.
						BzSDK.getInstance().onResult(10, "" + result);
					}
					
					@Override
					public void paymentError(PaymentErrorMsg errorMsg) {
						String result = errorMsg.msg;
						BzSDK.getInstance().onResult(11, "" + result);
					}
				});
	}
	
	public boolean isLogined(){
		
		// StateLogined is the last constant, so it is the only state that passes.
		return state.ordinal() >= SDKState.StateLogined.ordinal();
	}
	
	enum SDKState{
		StateDefault,
		StateIniting,
		StateInited,
		StateLogin,
		StateLogined,
	}

}
