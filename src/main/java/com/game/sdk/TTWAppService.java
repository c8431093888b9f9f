/*
 * Android service whose class doubles as a process-wide holder of channel, game and device
 * settings in static fields. Each instance owns at most one FloatView. Callers start or stop it
 * through the static helpers, and bind to it to reach the instance through FloatViewBinder.
 */
package com.game.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.floatwindow.FloatView;

/**
 * SDK后台服务：保存渠道、游戏和设备信息，并管理悬浮球
 */
public class TTWAppService extends Service {
	public static DeviceMsg dm = new DeviceMsg();
	public static String appid;
	public static String gameid;
	public static String agentid;
	public static String service_tel;
	public static String service_qq;
	public static int ttbrate;
	public static String notice;
	public static int isgift;

	private final FloatViewBinder binder = new FloatViewBinder();
	private FloatView floatView;

	/**
	 * Bound clients cast the IBinder to this type to call createFloatView and removeView on the
	 * running service.
	 */
	public class FloatViewBinder extends Binder {
		public TTWAppService getService() {
			return TTWAppService.this;
		}
	}

	public static void startService(Context context) {
		context.startService(new Intent(context, TTWAppService.class));
	}

	public static void stopService(Context context) {
		context.stopService(new Intent(context, TTWAppService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** 显示悬浮球 */
	public void createFloatView() {
		// The first call builds the view, and later calls reuse the same FloatView and only show
		// it again. So removeView followed by createFloatView never creates a second one.
		if (floatView == null) {
			floatView = new FloatView(this);
		} else {
			floatView.showView();
		}
	}

	/** 移除悬浮球及其菜单 */
	public void removeView() {
		if (floatView != null) {
			floatView.hideView();
		}
	}

	@Override
	public void onDestroy() {
		// Hides the ball before the service goes away.
		removeView();
		super.onDestroy();
	}
}
