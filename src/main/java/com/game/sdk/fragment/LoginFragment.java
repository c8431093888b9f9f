/*
 * Drives the account login screen inside SDKLoginActivity. It fills the username and password
 * fields from the locally saved account list. When no account is saved, it fetches the accounts
 * tied to the device identifiers from the server, stores them and fills in the first one through a
 * Handler. A single onClick dispatches by view id to version display, the account drop-down,
 * password visibility, login, the forgot-password page and registration. Login validates the
 * fields and sends the activity's shared userInfo to the server. On success it rewrites the local
 * record, notifies both listeners, starts TTWAppService and closes the activity. The
 * userLoginInfos list is shared by the loader, the drop-down popup and its adapter, which deletes
 * entries from both the list and the local store.
 */
package com.game.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Call;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.sdkhttp.OnHttpRequest;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.Logger;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Backs the drop-down adapter, and popup row positions index straight into it, so any change
	 * to it must be followed by notifyDataSetChanged before the rows are used again.
	 */
	private List<UserInfo> userLoginInfos;//用户登录列表数据
	/**
	 * Created on the first drop-down click and reused afterwards; the same instance is toggled
	 * between shown and dismissed.
	 */
	private PopupWindow pw_select_user;
	private PwAdapter  pw_adapter;
	private UserInfo userinfo_select;//被选择的用户信息对象
	//登录界面控件
		private ImageView loginLogo;//游戏logo

	private TextView forgetBtn;//忘记密码按钮
	private Button loginBtn;//登录按钮
	private LinearLayout registerBtn;
	//用户切换list控件
	private ImageView dropownBtn;//用户切换list
	private CheckBox posswordVisible;//显示密码
	private TextView titleTxt;//游戏名
	private EditText usernamEt;//账户输入
	private EditText passwordEt;//密码输入
	private ImageView userIcon;//用户图标
	private ImageView pwdIcon;//密码图标
	
	
	/**
	 * Obtained from SDKLoginActivity.getUserInfo(), so username, password, sign and login time
	 * written here are seen through the activity's object as well.
	 */
	private UserInfo userInfo;//用户信息的对象

	/**
	 * Called on every login result path without a null check, so it must be set before login()
	 * runs.
	 */
	private OnLoginListener loginListener;

	/**
	 * Called only after a successful login, before loginListener, and without a null check.
	 */
	private TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;	//悬浮球回调接口

	
	public OnLoginListener getLoginListener() {
		return loginListener;
	}

	public void setLoginListener(OnLoginListener loginListener) {
		this.loginListener = loginListener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		int layout_id=getLayoutId("login_view_layout");
		
		View loginView=inflater.inflate(layout_id, null);
		//初始化数据和控件
		userInfo=((SDKLoginActivity)this.getActivity()).getUserInfo();
		
		// Must exist before loadOnlineUserInfo appends to it and before the adapter reads it.
		userLoginInfos = new ArrayList<UserInfo>() ;
		
		initView(loginView);
		
		// Runs after initView because it writes into usernamEt and passwordEt.
		loadOnlineUserInfo() ;
		return loginView;
		
	}
	private void initView(View loginView) {
		loginLogo=(ImageView)loginView.findViewById(getViewId("loginLogo"));
		usernamEt=(EditText)loginView.findViewById(getViewId("usernamEt"));
		//用户名或者邮箱
		dropownBtn=(ImageView)loginView.findViewById(getViewId("dropownBtn"));
		//用户切换
		passwordEt=(EditText)loginView.findViewById(getViewId("passwordEt"));//密码
		posswordVisible=(CheckBox)loginView.findViewById(getViewId("posswordVisible"));//切换密码明暗：
		loginBtn=(Button)loginView.findViewById(getViewId("loginBtn"));//登录
		forgetBtn=(TextView)loginView.findViewById(getViewId("forgetBtn"));//忘记密码
		
		titleTxt=(TextView)loginView.findViewById(getViewId("titleTxt"));//游戏名称
		registerBtn=(LinearLayout)loginView.findViewById(getViewId("registerBtn"));
		userIcon=(ImageView)loginView.findViewById(getViewId("userIcon"));
		pwdIcon=(ImageView)loginView.findViewById(getViewId("pwdIcon"));
		
		//版本号
		loginLogo.setOnClickListener(this);
		dropownBtn.setOnClickListener(this);//用户数据切换
		posswordVisible.setOnClickListener(this);//密码：
		loginBtn.setOnClickListener(this);//登录
		forgetBtn.setOnClickListener(this);//忘记密码
		registerBtn.setOnClickListener(this);
		titleTxt.setOnClickListener(this);
		
		//根据输入框焦点切换用户名和密码图标
		usernamEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					userIcon.setImageResource(getDrawableId("icon_user_hi"));
					pwdIcon.setImageResource(getDrawableId("icon_pwd_nor"));
				}else {
					userIcon.setImageResource(getDrawableId("icon_user_nor"));
					pwdIcon.setImageResource(getDrawableId("icon_pwd_hi"));

				}
				
			}
		});
		passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					userIcon.setImageResource(getDrawableId("icon_user_nor"));
					pwdIcon.setImageResource(getDrawableId("icon_pwd_hi"));
				}else {
					userIcon.setImageResource(getDrawableId("icon_user_hi"));
					pwdIcon.setImageResource(getDrawableId("icon_pwd_nor"));

				}
				
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// && binds tighter than ||, so the logo pair and the title pair are each tested as a unit;
		// both show the version string looked up by the resource name versionTxt at run time.
		if ((this.loginLogo != null) && (v.getId() == this.loginLogo.getId()) || (this.titleTxt!=null)&&(v.getId()==this.titleTxt.getId())) {
			String version=getActivity().getString(getActivity().getResources().getIdentifier("versionTxt", "string", getActivity().getPackageName()));//获取版本号
			makeToastLong("SDK版本为" + version);
		}else if((this.dropownBtn!=null)&&(v.getId()==this.dropownBtn.getId())){//用户数据切换
			userselect(usernamEt);
		}else if((this.posswordVisible!=null)&&(v.getId()==this.posswordVisible.getId())){//切换密码明文显示
			// By the time the click listener runs the box already holds its new state, so checked
			// means show the password as plain text.
			if(posswordVisible.isChecked()){
				passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else {
				passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		}else if ((this.loginBtn != null) && (v.getId() == this.loginBtn.getId())) {
			this.loginEvent();
		}else if((this.forgetBtn!=null)&&(v.getId()==this.forgetBtn.getId())){
			//打开忘记密码网页
			((SDKLoginActivity)getActivity()).web("忘记密码", "http://gamesdk.example/cysdkfloat/ps-forgetpwd.php");
		}else if((this.registerBtn!=null)&&(v.getId()==this.registerBtn.getId())){
			((SDKLoginActivity)getActivity()).goRegister();
		}
		
	}
	/**
	 * loginEvent--登录按钮事件
	 */
	private void loginEvent() {
		if(this.loginSubmit()){
			// Fields are re-read and trimmed after validation, so " abc " is sent as "abc".
			userInfo.username=this.usernamEt.getText().toString().trim();
			userInfo.password=this.passwordEt.getText().toString().trim();
			this.login(userInfo);
		}
		
	}
	//在线账号加载完成后，将第一个账号填充到输入框
	@SuppressLint("HandlerLeak")
	private  Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			//填充到输入框
			if (!userLoginInfos.isEmpty()) {
				usernamEt.setText(userLoginInfos.get(0).username);
				passwordEt.setText(userLoginInfos.get(0).password);
			}
			DialogUtil.dismissDialog();
		};
	};
	/**
	 * loadOnlineUserInfo--本地没有账号时，按设备串号从服务器加载账号列表
	 */
	private void loadOnlineUserInfo(){
		try {
			/*
			 * 获取手机串号
			 */
			TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			// Stays null if getDeviceId throws; JSONObject.put then drops the "b" key instead of
			// storing it.
			String oldimeil=null;
			try {
				oldimeil=tm.getDeviceId();//获取唯一串号
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Device data is built once and kept in the static TTWAppService.dm, rebuilt only when
			// it or its imeil is missing; if getLine1Number returns null, deviceinfo becomes
			// "null||android" followed by the release string.
			if(TTWAppService.dm==null||TTWAppService.dm.imeil==null){
				DeviceMsg dm= new DeviceMsg();
				dm.imeil=Util.getDeviceId(getActivity());
				dm.deviceinfo=tm.getLine1Number()// 获取本机电话
						+"||android"+Build.VERSION.RELEASE;//系统版本
				dm.userua=Util.getUserUa(getActivity());
				TTWAppService.dm = dm;
			}
			
			// The last saved local account picks the path: none saved means ask the server,
			// otherwise load the whole local list and fill the fields from that account.
			UserInfo userinfo = UserLoginInfodao.getInstance(getActivity()).getUserInfoLast() ;
			if(userinfo==null){
				JSONObject json = new JSONObject();
				json.put("a", TTWAppService.appid) ;
				json.put("b", oldimeil) ;
				json.put("c", TTWAppService.dm.imeil) ;
				
				// Closed in every branch below: by the handler after parsing, or directly on a
				// non-1 code, a null result or a failed request.
				DialogUtil.showDialog(getActivity(), "正在加载用户数据");
				UserManager.getInstance(getActivity()).loadOnlineUserInfo(getActivity(), json.toString(), new OnHttpRequest() {
					@SuppressWarnings("unused")
					@Override
					public void onSuccess(final ResultCode resultCode) {
						if(resultCode!=null){
							if (resultCode.code == 1) {
								// Parsing and database writes run on a new thread; the fields are
								// filled afterwards through handler.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											JSONArray jos = new JSONArray(resultCode.data) ;
											// This first instance is replaced on each pass; only
											// objects built inside the loop are added to the list.
											UserInfo userInfo = new UserInfo() ;
											for(int i = 0;i<jos.length() ; i++){
												JSONObject jo_item=jos.getJSONObject(i);
												//先查询数据库如果有相同的用户名的元素则先删除后在添加
												if(UserLoginInfodao.getInstance(getActivity()).findUserLoginInfoByName(jo_item.getString("a"))){
													UserLoginInfodao.getInstance(getActivity()).deleteUserLoginByName(jo_item.getString("a"));//删除重复用户名
												}
												UserLoginInfodao.getInstance(getActivity()).saveUserLoginInfo(jo_item.getString("a"), jo_item.getString("b"), jo_item.getString("c"));//重新添加新用户名到数据库
												
												userInfo = new UserInfo() ;
												userInfo.username = jo_item.getString("a") ;
												userInfo.password = jo_item.getString("b") ;
												userInfo.userType = jo_item.getString("c") ;
												userLoginInfos.add(userInfo) ;
												}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// Sent even after a JSONException, so the dialog still
										// closes; accounts parsed before the bad item stay in the
										// list.
										handler.sendEmptyMessage(0) ;
									}
								}).start() ;
							}else {
							DialogUtil.dismissDialog();
							}
						}else {
							makeToastShort("ResultCode is null of URL_NEW_IMSI_USERINFO");
							DialogUtil.dismissDialog();
						}
					}
					@Override
					public void onFailed(Call call, IOException e) {
						Util.shortToastShow(getActivity(),e.getMessage());
						Logger.msg("sdkuserlogin:" + e.getLocalizedMessage());
						e.printStackTrace();
						DialogUtil.dismissDialog();
					}
				});
			}else{
				// Replaces the list reference; the adapter reads the field on each call, so it
				// sees the local accounts.
				userLoginInfos = UserLoginInfodao.getInstance(getActivity()).getUserLoginInfos() ;
				usernamEt.setText(userinfo.username);
				passwordEt.setText(userinfo.password);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 
	 * login--用户登录
	 * @param   ui
	 */
	public void login(UserInfo ui){
		
		//登录请求
		UserManager.getInstance(getActivity()).userLogin(getActivity(), ui.buildJson().toString(), new OnHttpRequest() {
			@Override
			public void onSuccess(ResultCode resultCode) {
				LogincallBack loginCallback = new LogincallBack();
				if (resultCode != null) {
					if (resultCode.code == 1) {//登录成功
						// Must run before the fields below are read, since it fills username,
						// sign, logintime and uid from the response.
						resultCode.parseLoginJsonToStr() ;
						//先查询数据库如果有相同的用户名的元素则先删除后在添加
						if(UserLoginInfodao.getInstance(getActivity()).findUserLoginInfoByName(resultCode.username)){
							UserLoginInfodao.getInstance(getActivity()).deleteUserLoginByName(resultCode.username);//删除重复用户名
						}
						// The name stored is the one the server returned, which may differ from
						// what was typed, while password and type come from the entered or picked
						// userInfo.
						UserLoginInfodao.getInstance(getActivity()).saveUserLoginInfo(resultCode.username, userInfo.password, userInfo.userType);//重新添加新用户名到数据库
						userInfo.username = resultCode.username ;
						userInfo.sign = resultCode.sign ;
						userInfo.loginTime = resultCode.logintime ;
						UserManager.getInstance(getActivity()).setUserInfo(userInfo);
						
						loginCallback.logintime = resultCode.logintime  ;
						loginCallback.sign = resultCode.sign ;
						loginCallback.username = resultCode.username ;
						// String concatenation turns uid into text for the callback.
						loginCallback.uid=resultCode.uid+"";
						
						// Order kept here: float ball listener, then login listener, then the
						// service start marked by the login_success extra, then finish closes the
						// hosting activity.
						onLoginFloatShowListener.loginSuccessFloatEvent(true);//显示悬浮球 回调
						
						loginListener.loginSuccess(loginCallback);
						//登录成功后通知TTWAppService
						Intent app_intent = new Intent(getActivity(), TTWAppService.class);
						app_intent.putExtra("login_success", "login_success");
						getActivity().startService(app_intent);
						
						
						getActivity().finish();
					}else {//登录失败
						// The server's code and message go to the listener unchanged; -1 is used
						// for a null result and -2 for a network failure.
						int code=resultCode.code;
						String msg=resultCode.msg;
						LoginErrorMsg errorMsg=new LoginErrorMsg(code, msg);
						loginListener.loginError(errorMsg);
						makeToastShort(resultCode.msg);
					}
				}else {
					int code=-1;
					String msg="ResultCode is null!";
					LoginErrorMsg errorMsg=new LoginErrorMsg(code, msg);
					loginListener.loginError(errorMsg);
					
					makeToastShort("ResultCode is null of URL_OLD_USER_LOGIN");
				}
				// Reached after both the success and the server-error branches, closing any dialog
				// still shown.
				DialogUtil.dismissDialog();
			}
			@Override
			public void onFailed(Call call, IOException e) {
				Util.shortToastShow(getActivity(),e.getMessage());
				e.printStackTrace();
				int code=-2;
				String msg=e.getMessage();
				LoginErrorMsg errorMsg=new LoginErrorMsg(code, msg);
				loginListener.loginError(errorMsg);
				
				DialogUtil.dismissDialog();
			}
		});
	}
	
	 /** 判断是否是中文
     * @param text
     * @return 是否是中文
     */
    public boolean isChineseChar(String text) {
        boolean temp = false;
        // find() is true if any single character in that range appears anywhere: "ab中1" gives
        // true, "abc1" gives false.
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            temp = true;
        }
        return temp;
    }
	
	/**
	 * Checks run in order — empty username, username with Chinese, empty password, password with
	 * Chinese — and stop at the first failure with one toast; a field that fails the Chinese check
	 * is cleared.
	 */
	private boolean loginSubmit() {
		boolean result = false;
		//用户名为空
		String usernamEtString=this.usernamEt.getText().toString().trim();
		if (TextUtils.isEmpty(usernamEtString)) {
			makeToastShort("用户名/手机号/邮箱");
		}else if (isChineseChar(usernamEtString)) {
			usernamEt.setText("");
			makeToastShort("账号只能由8到12位英文或数字组成");
		//密码为空
		} else if (TextUtils.isEmpty(this.passwordEt.getText().toString().trim())) 
		{
			makeToastShort("请输入游戏密码");
		}else if (isChineseChar(passwordEt.getText().toString().trim())) 	
		{
			passwordEt.setText("");
			makeToastShort("密码只能由6到16位英文或数字组成");		   
	     }else{
			result=true;
		}

		return result;
	}
	
	/**
	 * userselect(用户名列表切换事件）
	 * @param v
	 */
	private void userselect(View v) {
		// A second click on the arrow while the popup is open closes it instead of reopening it.
		if(pw_select_user!=null&&pw_select_user.isShowing()){
			pw_select_user.dismiss();
		}else{
			if(userLoginInfos != null){
				if(pw_adapter == null){
					pw_adapter = new PwAdapter() ;
				}
				// Measured width is zero before layout; it is taken only when the popup is first
				// built, so later openings keep that width.
				int pwidth = usernamEt.getMeasuredWidth();
				if(pw_select_user==null){
					View view= LayoutInflater.from(getActivity()).inflate(getLayoutId("ttw_pw_list"), null);
					ListView lv_pw = (ListView) view.findViewById(getViewId("lv_pw"));
					lv_pw.setCacheColorHint(Color.TRANSPARENT);
					lv_pw.setAdapter(pw_adapter);
					
					lv_pw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterview, View view,
								int position, long row) {
							pw_select_user.dismiss();
							// Position indexes userLoginInfos directly, and the picked account's
							// name, password and type are copied into the shared userInfo for the
							// next login.
							userinfo_select = userLoginInfos.get(position);
							usernamEt.setText(userinfo_select.username);
							passwordEt.setText(userinfo_select.password);//填充选中的用户名和密码
							usernamEt.setEnabled(true);
							userInfo.username = userinfo_select.username;
							userInfo.password = userinfo_select.password;
							userInfo.userType = userinfo_select.userType;
						}
					});
					// Focusable together with the non-null background set next lets a touch
					// outside or the back key close the popup.
					pw_select_user = new PopupWindow(view, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
					pw_select_user.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					pw_select_user.setContentView(view);
				}else {
					// Later openings only refresh rows, since the list may have been replaced or
					// shortened since the last showing.
					pw_adapter.notifyDataSetChanged();
				}
				pw_select_user.showAsDropDown(v, 0, 0);
			}
		}
	}
	public TTWSDKManager.OnLoginFloatShowListener getOnLoginFloatShowListener() {
		return onLoginFloatShowListener;
	}

	public void setOnLoginFloatShowListener(TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener) {
		this.onLoginFloatShowListener = onLoginFloatShowListener;
	}

	/**
	 * One row per entry in userLoginInfos, each showing a username and a delete button bound to
	 * that row's position.
	 */
	private class PwAdapter extends BaseAdapter{
		private ImageView iv_delete ;
		@Override
		public int getCount() {
			return userLoginInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return userLoginInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = LayoutInflater.from(getActivity()).inflate(getLayoutId("ttw_pw_list_item"), null);
			}
			TextView tv =(TextView) convertView.findViewById(getViewId("tv_username"));
			// Overwritten on every getView call; each click listener captures its own final
			// position instead.
			iv_delete = (ImageView) convertView.findViewById(getViewId("ib_delete"));
		
			iv_delete.setOnClickListener(new View.OnClickListener() { //删除按钮监听
				@Override
				public void onClick(View v) {
					
	    				// Clearing both fields when the deleted account is the one shown keeps a
	    				// removed account from being submitted.
	    				if(usernamEt.getText().toString().trim().equals(userLoginInfos.get(position).username)){
	    					usernamEt.setText("");
	    					passwordEt.setText("");
	    				}
	    				// Removes by name from the store, then by index from the list, then
	    				// refreshes: deleting row 1 of three makes the former row 2 become row 1.
	    				UserLoginInfodao.getInstance(getActivity()).deleteUserLoginByName(userLoginInfos.get(position).username);
					//这里同步list和数据库里的账号密码
					userLoginInfos.remove(position);
					if(pw_adapter!=null){
						pw_adapter.notifyDataSetChanged();
					}
					
				}
			});
			tv.setText(userLoginInfos.get(position).username);
			return convertView;
		}
	}

}
