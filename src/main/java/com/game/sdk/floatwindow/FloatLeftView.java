/*
 * Builds a side menu shown as an overlay window just left of the floating ball, and turns taps on
 * its items into web pages, the login screen or a gift list fetch. The window manager, layout
 * params and inflated layout are static, so every instance shares one window. FloatView's static
 * params must already exist when this is built, and setFloatView must be called before any tap,
 * since each tap ends by calling free on it. showView and hideView attach and detach the window
 * and keep isShowing in step.
 */
package com.game.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.Libao;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.Md5Util;
import com.game.sdk.util.UserManager;

import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class FloatLeftView {
	/** 全局上下文 */
	private Context mContext;
	/** 用于控制在屏幕上添加或移除悬浮窗 */
	private static WindowManager mWindowManager;
	/** 小悬浮窗View的参数 */
	private static WindowManager.LayoutParams wmParams;
	/** 小悬浮窗View */
	private static LinearLayout mFloatLayout;
	private static FloatLeftView instance = null;

	/**
	 * Static flag that showView sets and hideView clears, so other classes can read whether the
	 * menu is on screen.
	 */
	public static boolean isShowing = false;
	
	private LinearLayout float_item_server_lay_left, float_item_gift_lay_left, float_item_user_lay_left, float_item_libao_lay_left, float_item_message_lay_left;

	private UserInfo userInfo;

	private FloatView mFloatview;

	/**
	 * Badge on the message item. It follows TTWSDKManager.hasMessage each time the menu appears,
	 * and it is hidden once the message item is opened.
	 */
	private ImageView messageLeftTishiIcon;

	public FloatLeftView(Context context) {
		init(context);
	}
	
	public void setFloatView(FloatView floatview){
		this.mFloatview = floatview;
	}
	
	private void init(Context context) {
		this.mContext = context;
		createFloatView();
	}

	/**
	 * Lazily creates the shared instance under the class lock. A later call with another context
	 * still returns the first instance, along with its first context.
	 */
	public static synchronized FloatLeftView getInstance(Context context) {
		if (instance == null) {
			instance = new FloatLeftView(context);
		}
		return instance;
	}

	/**
	 * 创建左侧悬浮菜单并放在悬浮球左边
	 */
	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();
		// 获取WindowManager服务
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Below API 19 and at API 25 the window type is TYPE_PHONE, API 19 to 24 use TYPE_TOAST,
		// and API 26 and later use TYPE_APPLICATION_OVERLAY.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
				wmParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
			} else {
				wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
			}
		} else {
			wmParams.type = LayoutParams.TYPE_PHONE;
		}
		wmParams.format = PixelFormat.RGBA_8888;

		// 设置Window flag：不获取焦点
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;

		// 调整悬浮窗口至左上角
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mFloatLayout = (LinearLayout) inflater
				.inflate(mContext.getResources().getIdentifier("float_left", "layout", mContext.getPackageName()), null);
		// Measuring with unbounded specs gives the layout's natural width before it is attached,
		// which the x position below needs.
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		int w_spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h_spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mFloatLayout.measure(w_spec, h_spec);
		// Puts the menu's right edge at the ball's x. For example, ball x 600 and menu width 400
		// give x 200. showView recomputes this every time it runs.
		wmParams.x = FloatView.wmParams.x - mFloatLayout.getMeasuredWidth();
		wmParams.y = FloatView.wmParams.y;
		// Removal errors are swallowed, so this step runs whether or not the layout is attached.
		try {
			mWindowManager.removeViewImmediate(mFloatLayout);
		} catch (Exception e) {
		}
		initWidget();
	}

	public void showView() {

		// Removing first keeps a repeated showView from adding the same view twice, which the
		// window manager rejects with an exception.
		try {
			mWindowManager.removeViewImmediate(mFloatLayout);
		} catch (Exception e) {
		}
		// When the ball sits at the display's right edge, the ball's own width is also subtracted.
		// The dip2px term then shifts the menu back right by 10 dp. With display width 1080, ball
		// x 1080, menu width 400, ball width 120 and dip2px returning 30, x becomes 590.
		if (mWindowManager.getDefaultDisplay().getWidth() == FloatView.wmParams.x) {
			wmParams.x = FloatView.wmParams.x - mFloatLayout.getMeasuredWidth() - FloatView.floatLayoutWidth + DensityUtil.dip2px(mContext, 10);
		} else {
			wmParams.x = FloatView.wmParams.x - mFloatLayout.getMeasuredWidth() + DensityUtil.dip2px(mContext, 10);
		}
		wmParams.y = FloatView.wmParams.y;
		mWindowManager.addView(mFloatLayout, wmParams);
		mFloatLayout.setVisibility(View.VISIBLE);
		Animation startAnimation = AnimationUtils.loadAnimation(mContext, mContext.getResources().getIdentifier("float_appear_right_to_left", "anim", mContext.getPackageName()));
		mFloatLayout.startAnimation(startAnimation);
		isShowing = true;

		// The badge is refreshed on every show, so a message that arrives while the menu is hidden
		// appears the next time it opens.
		if (TTWSDKManager.hasMessage) {
			messageLeftTishiIcon.setVisibility(View.VISIBLE);
		} else {
			messageLeftTishiIcon.setVisibility(View.GONE);
		}
	}

	public void hideView() {

		try {
			mWindowManager.removeViewImmediate(mFloatLayout);
		} catch (Exception e) {
		}
		// Clearing the animation stops a running appear animation before the view is hidden.
		mFloatLayout.clearAnimation();
		mFloatLayout.setVisibility(View.GONE);
		isShowing = false;
	}

	private void initWidget() {
		float_item_user_lay_left = (LinearLayout) mFloatLayout.findViewById(mContext.getResources().getIdentifier("float_item_user_lay_left", "id", mContext.getPackageName()));
		float_item_gift_lay_left = (LinearLayout) mFloatLayout.findViewById(mContext.getResources().getIdentifier("float_item_gift_lay_left", "id", mContext.getPackageName()));
		float_item_server_lay_left = (LinearLayout) mFloatLayout.findViewById(mContext.getResources().getIdentifier("float_item_server_lay_left", "id", mContext.getPackageName()));

		float_item_libao_lay_left = (LinearLayout) mFloatLayout.findViewById(mContext.getResources().getIdentifier("float_item_libao_lay_left", "id", mContext.getPackageName()));

		messageLeftTishiIcon = (ImageView) mFloatLayout.findViewById(mContext.getResources().getIdentifier("messageLeftTishiIcon", "id", mContext.getPackageName()));
		float_item_message_lay_left = (LinearLayout) mFloatLayout.findViewById(mContext.getResources().getIdentifier("float_item_message_lay_left", "id", mContext.getPackageName()));

		float_item_gift_lay_left.setOnClickListener(onclick);
		float_item_server_lay_left.setOnClickListener(onclick);
		float_item_user_lay_left.setOnClickListener(onclick);
		float_item_libao_lay_left.setOnClickListener(onclick);

		float_item_message_lay_left.setOnClickListener(onclick);
	}

	/**
	 * Each branch compares the tapped id with one item's id, and the branches are separate ifs. A
	 * tap on the gift item matches no branch, so it only reaches the final free call.
	 */
	private OnClickListener onclick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == float_item_user_lay_left.getId()) {

				// Logged-in users get the user center page with a signed url. Others get the login
				// screen with isExit set.
				if (UserManager.getInstance(mContext).checkLogin()) {
					web("用户中心", url("http://float-sdk.example/cysdkfloat/ps-user.php"));
				} else {
					Intent intent = new Intent(mContext, SDKLoginActivity.class);
					intent.putExtra("isExit", true);
					mContext.startActivity(intent);
				}
				hideView();
			}

			if (v.getId() == float_item_libao_lay_left.getId()) {
				// Fetches the first gift page off the main thread, then opens the gift screen or
				// shows a toast on the main thread.
				AsyncTask<Void, Void, List<Libao>> asyncTask = new AsyncTask<Void, Void, List<Libao>>() {
					@Override
					protected List<Libao> doInBackground(Void... params) {
						JSONObject obj = new JSONObject();
						List<Libao> glist = null;
						// User info is read on the worker thread. If it is null, the exception is
						// caught and the result is null, which shows the toast.
						userInfo = UserManager.getInstance(mContext).getUserInfo();
						try {
							obj.put("a", TTWAppService.appid);
							obj.put("b", TTWAppService.gameid);
							obj.put("c", userInfo.username);
							// Sent as keys a to e: app id, game id, username, then the values 1
							// and "10".
							obj.put("d", 1);
							obj.put("e", "10");
							glist = GetDataImpl.getInstance(mContext).getGameLibao(obj.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}

						return glist;
					}

					@Override
					protected void onPostExecute(List<Libao> result) {
						super.onPostExecute(result);
						// An empty but non-null list still opens the activity. NEW_TASK lets the
						// start work from a non-Activity context.
						if (result != null) {
							Intent intent = new Intent(mContext, SDKLoginActivity.class);
							intent.putExtra("isLibao", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						} else {
							Toast.makeText(mContext, "暂无礼包信息", Toast.LENGTH_SHORT).show();
						}
					}
				};
				// Each tap runs on a new cached thread pool, and the menu hides at once without
				// waiting for the result.
				asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
				hideView();
			}

			if (v.getId() == float_item_message_lay_left.getId()) {
				if (UserManager.getInstance(mContext).checkLogin()) {
					// Opens the specific message url only when a message is flagged and its url is
					// non-empty; otherwise it falls back to the list url. A user who is not logged
					// in just sees the menu close.
					if (TTWSDKManager.hasMessage && TTWSDKManager.messageUrl.length() > 0) {
						web("消息", TTWSDKManager.messageUrl);
					} else {
						web("消息", TTWSDKManager.listUrl);
					}
					messageLeftTishiIcon.setVisibility(View.GONE);
					// Clearing the shared flag keeps the badge hidden on later shows until
					// something sets hasMessage again.
					TTWSDKManager.hasMessage = false;
				}
				hideView();

			}

			if (v.getId() == float_item_server_lay_left.getId()) {
				// The service page is opened without the signed query that url() adds.
				web("客服中心", "http://float-sdk.example/cysdkfloat/kefu.php");
				hideView();

			}
			// Runs after every tap on any item, so mFloatview must have been set through
			// setFloatView.
			mFloatview.free();
		}
	};

	/**
	 * 生成带用户名、登录时间和签名的url
	 */
	public String url(String url) {
		String appkey = "YOUR_APP_KEY";
		String time = String.valueOf(System.currentTimeMillis());
		// Drops the last three digits of the millisecond string to get seconds, so "1234567890123"
		// becomes "1234567890".
		String timeStr = time.substring(0, time.length() - 3);
		String username = UserManager.getInstance(mContext).getUserInfo().username;
		// The signature is the Md5Util.md5 hash of username, app key and login time in this exact
		// order and format.
		String sign = "username=" + username + "&appkey=" + appkey + "&logintime=" + timeStr;
		sign = Md5Util.md5(sign);
		// Appends with "?", so the url passed in must not already carry a query string.
		url = url + "?gameid=" + TTWAppService.gameid + "&username=" + username + "&logintime=" + timeStr + "&sign=" + sign;
		return url;
	}

	public void web(String name, String url) {
		Intent intent_view = new Intent(mContext, FloatWebActivity.class);
		intent_view.putExtra("url", url);
		intent_view.putExtra("title", name);
		// NEW_TASK is needed because mContext may not be an Activity when the page is started from
		// the overlay.
		intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent_view);
	}
}
