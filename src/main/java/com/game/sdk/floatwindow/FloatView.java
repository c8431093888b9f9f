/*
 * Shows a draggable floating button in a system overlay window and animates it with Rebound
 * springs: after a drag it snaps to the nearer horizontal edge, and after a delay it slides half
 * off-screen. The layout params, window manager and layout are static, so the most recently
 * created instance owns the single overlay, and its position carries over to later instances.
 * Delayed handler messages chain the states: a spring reaching an edge posts message 5, which
 * calls floatScale, and reaching the half-hidden position posts message 4 to change the button's
 * alpha. Tapping a button at an edge toggles a side panel, and touching the button resets the
 * state so pending messages 5 and 4 do nothing.
 */
package com.game.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.game.sdk.TTWAppService;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.game.sdk.util.Logger;
import com.game.sdk.util.Md5Util;
import com.game.sdk.util.UserManager;

import java.lang.reflect.Field;

public class FloatView {
	protected static final String TAG = "FloatActivity";
	private Context mContext;
	private static LinearLayout mFloatLayout;
	/**
	 * Gravity is top-left, so x and y are pixel offsets from the screen's top-left corner; drags
	 * and every spring frame write x here.
	 */
	public static WindowManager.LayoutParams wmParams;
	private static WindowManager mWindowManager;
	private ImageView mFloatView;
	/**
	 * Filled from the icon's measured size in initWidget.
	 */
	public static int floatLayoutWidth = 0, floatLayoutHeight = 0;
	/**
	 * Guards updateViewLayout and showView, which must not act on a layout that is not attached to
	 * the window manager.
	 */
	private boolean isAddFloatView = false;
	private boolean isShow = false;
	private static int statusBarHeight;

	boolean isOne = true;
	/**
	 * Distance in pixels that a single move event must exceed to start a drag; capped at 15 in
	 * init.
	 */
	private int mTouchSlop;

	private final int SCALE_INIT = 0;
	private final int SCALE_START = 1;
	private final int SCALE_ING = 2;
	private final int SCALE_END = 3;
	private int FLOAT_SCALE_STATE = SCALE_INIT;

	private SpringSystem springSystem;
	private Spring spring;

	public FloatView(Context context) {
		init(context);
	}

	/**
	 * Closes any open side panel, then detaches the overlay. A removal error, such as the layout
	 * already being detached, is swallowed, and isAddFloatView is cleared only if removal
	 * succeeded.
	 */
	public void hideView() {
		if (FloatRightView.isShowing) {
			FloatRightView.getInstance(mContext).hideView();
		}
		if (FloatLeftView.isShowing) {
			FloatLeftView.getInstance(mContext).hideView();
		}
		try {
			mWindowManager.removeView(mFloatLayout);
			mFloatLayout.setVisibility(View.GONE);
			isAddFloatView = false;
		} catch (Exception e) {
		}
	}

	/**
	 * Re-attaches with the current wmParams, so the button reappears where it was; the flag
	 * prevents a second add.
	 */
	public void showView() {
		if (!isAddFloatView) {
			try {
				mWindowManager.addView(mFloatLayout, wmParams);
				mFloatLayout.setVisibility(View.VISIBLE);
				isAddFloatView = true;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Snaps the button to the nearer side after a drag, using the icon's measured height as its
	 * size. With width 1080, icon 120 and x 300, (1080-300)-60 = 720 > 300, so the spring runs
	 * from 300 to 0; at x 700, 320 is not greater than 700, so it runs to 960.
	 */
	public void free() {
		springSystem = SpringSystem.create();
		spring = springSystem.createSpring();
		// 添加弹簧效果
		spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(10, 7));
		// 添加监听
		spring.addListener(springListener);
		// 获取实时的x轴坐标值
		int x = FloatView.wmParams.x;
		// 获取全屏宽度
		int width = mWindowManager.getDefaultDisplay().getWidth();

		// 吸附到较近的屏幕边缘
		if ((width - x) - (mFloatView.getMeasuredHeight() / 2) > x) {
			spring.setCurrentValue(x);
			spring.setEndValue(0);
		} else {
			spring.setCurrentValue(x);
			spring.setEndValue(width - mFloatView.getMeasuredHeight());
		}
	}

	/**
	 * Runs each spring frame. Exactly 0, or the right resting position (width minus icon width),
	 * arms a tuck-in 3 s later. A half-hidden position marks SCALE_END and queues the alpha change
	 * 1.5 s later. Any other off-screen value marks SCALE_ING.
	 */
	SimpleSpringListener springListener = new SimpleSpringListener() {
		@Override
		public void onSpringUpdate(Spring spring) {
			// 获取当前Spring的值
			double value = spring.getCurrentValue();
			if (value == 0) {
				FLOAT_SCALE_STATE = SCALE_START;
				Message msg = new Message();
				msg.what = 5;
				handler.sendMessageDelayed(msg, 3 * 1000);
			} else if ((int) value == mWindowManager.getDefaultDisplay().getWidth()
					- mFloatView.getMeasuredWidth()) {
				FLOAT_SCALE_STATE = SCALE_START;
				Message msg = new Message();
				msg.what = 5;
				handler.sendMessageDelayed(msg, 3 * 1000);
			} else if ((int) value == -mFloatView.getMeasuredWidth() / 2
					|| (int) value == mWindowManager.getDefaultDisplay().getWidth()
							- mFloatView.getMeasuredWidth() / 2) {
				FLOAT_SCALE_STATE = SCALE_END;
				Message ms = new Message();
				ms.what = 4;
				handleAlpha.sendMessageDelayed(ms, 1500);
			} else if ((int) value < 0
					|| (int) value > mWindowManager.getDefaultDisplay().getWidth()
							- mFloatView.getMeasuredWidth()) {
				FLOAT_SCALE_STATE = SCALE_ING;
			}
			// The window follows the spring because x is written on every frame, whichever branch
			// ran.
			FloatView.wmParams.x = (int) value;
			if (isAddFloatView) {
				mWindowManager.updateViewLayout(mFloatLayout, wmParams);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handleAlpha = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// Acts only if no touch or new animation has changed the state since the message
				// was posted.
				if (FLOAT_SCALE_STATE == SCALE_END) {
					mFloatView.setAlpha(100);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Tucks the button half off-screen, but only in SCALE_START and with neither side panel
	 * showing. It replaces any running spring and starts 1 px past the edge; on the left, this
	 * keeps the start value away from the exact 0 that re-posts message 5. If x is not exactly at
	 * an edge, the new spring gets no end value.
	 */
	private void floatScale() {
		if (!FloatRightView.isShowing && !FloatLeftView.isShowing && FLOAT_SCALE_STATE == SCALE_START) {
			if (spring != null) {
				spring.destroy();
			}

			FLOAT_SCALE_STATE = SCALE_ING;
			// Create a system to run the physics loop for a group of
			// springs.
			springSystem = SpringSystem.create();
			// Add a spring to the system.
			spring = springSystem.createSpring();
			// 添加弹簧效果
			spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(20, 10));
			// 添加监听
			spring.addListener(springListener);
			// 获取实时的x轴坐标值
			int x = FloatView.wmParams.x;

			// FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edge, which the
			// half-hidden position needs; touch handling sets the flags back to FLAG_NOT_FOCUSABLE
			// alone.
			FloatView.wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

			// 获取全屏宽度
			int width = mWindowManager.getDefaultDisplay().getWidth();

			// 贴边后缩进一半
			if (x == 0) {
				spring.setCurrentValue(x - 1);
				spring.setEndValue(-mFloatView.getMeasuredHeight() / 2);
			} else if (x == width - mFloatView.getMeasuredHeight()) {
				spring.setCurrentValue(x + 1);
				spring.setEndValue(width - mFloatView.getMeasuredHeight() / 2);
			}
		}
	}

	/**
	 * Messages 2 and 3 follow the closing of the left or right panel. Unless that panel is showing
	 * again, each sets SCALE_START, runs the tuck-in and queues the alpha change 3 s later.
	 * Message 5 runs the tuck-in only if the state is still SCALE_START.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (!FloatLeftView.isShowing) {
					FLOAT_SCALE_STATE = SCALE_START;
					floatScale();
					Message ms = new Message();
					ms.what = 4;
					handleAlpha.sendMessageDelayed(ms, 3000);
				}
				break;
			case 3:
				if (!FloatRightView.isShowing) {
					FLOAT_SCALE_STATE = SCALE_START;
					floatScale();
					Message m = new Message();
					m.what = 4;
					handleAlpha.sendMessageDelayed(m, 3000);
				}
				break;
			case 5:
				floatScale();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * After creating the overlay, posts floatScale for 3 s later; it acts only if the state is
	 * SCALE_START by then.
	 */
	protected void init(Context context) {
		mContext = context;
		createSdkFloatView();
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		if (mTouchSlop > 15) {
			mTouchSlop = 15;
		}

		new View(mContext).postDelayed(new Runnable() {
			@Override
			public void run() {
				floatScale();
			}
		}, 3000);
	}

	private void createSdkFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Picks the window type by API level: TYPE_PHONE below 19, TYPE_TOAST for 19 to 24,
		// TYPE_PHONE for 25, and TYPE_APPLICATION_OVERLAY from 26.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
				wmParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
			else
				wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		} else {
			wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}

		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		try {
			// The layout an earlier FloatView attached is removed before it is replaced; a failure
			// here is expected when there is none or it was never added.
			mWindowManager.removeViewImmediate(mFloatLayout);
		} catch (Exception e) {
		}
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// The layout is looked up by name at runtime, so the host package must contain float_lay
		// with a LinearLayout root, or the cast fails.
		mFloatLayout = (LinearLayout) inflater.inflate(mContext.getResources()
				.getIdentifier("float_lay", "layout", mContext.getPackageName()), null);
		
		mWindowManager.addView(mFloatLayout, wmParams);

		isAddFloatView = true;
		initWidget();
		Logger.msg("createFloatView floatview is create!");
	}

	/**
	 * Unlike hideView, this hides both panels unconditionally and lets a removal failure
	 * propagate. It resets the position so the next add starts at the top-left.
	 */
	public void removeSdkFloatView() {
		FloatLeftView.getInstance(mContext).hideView();
		FloatRightView.getInstance(mContext).hideView();

		mWindowManager.removeView(mFloatLayout);
		isAddFloatView = false;

		wmParams.x = 0;
		wmParams.y = 0;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initWidget() {
		mFloatView = (ImageView) mFloatLayout.findViewById(mContext.getResources()
				.getIdentifier("iv_float", "id", mContext.getPackageName()));

		// Measuring unconstrained gives real measured sizes before any layout pass; every edge
		// target and drag offset depends on them.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mFloatLayout.measure(w, h);

		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mFloatView.measure(width, height);
		final int floatHeight = mFloatView.getMeasuredHeight();
		final int floatWidth = mFloatView.getMeasuredWidth();

		floatLayoutWidth = floatWidth;
		floatLayoutHeight = floatHeight;

		// Returns ismove, so a drag consumes the events and suppresses the click, while a plain
		// tap falls through to onclick.
		mFloatView.setOnTouchListener(new View.OnTouchListener() {
			float mLastX;
			float mLastY;
			boolean ismove;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mLastX = event.getRawX();
					mLastY = event.getRawY();

					
					// A tucked-in button is pulled back inside the screen as soon as it is
					// pressed.
					if(FloatView.wmParams.x<0) FloatView.wmParams.x = 0;
					if (FloatView.wmParams.x > (mWindowManager.getDefaultDisplay().getWidth()
							- mFloatView.getMeasuredWidth())){
						FloatView.wmParams.x = mWindowManager.getDefaultDisplay().getWidth()
								- mFloatView.getMeasuredWidth();
					}

					mFloatView.setAlpha(255);
					ismove = false;
					FloatView.wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					
					if (isAddFloatView) {
						mWindowManager.updateViewLayout(mFloatLayout,
								wmParams);
					}

					// Resetting to SCALE_INIT makes pending messages 5 and 4 do nothing when they
					// arrive.
					FLOAT_SCALE_STATE = SCALE_INIT;
					break;
				case MotionEvent.ACTION_MOVE:
					mFloatView.setAlpha(255);
					wmParams.alpha = 10.0f;
					int disX = (int) (event.getRawX() - mLastX);
					int disY = (int) (event.getRawY() - mLastY);
					mLastX = event.getRawX();
					mLastY = event.getRawY();

					// ismove latches true once one event moves beyond the slop and is cleared only
					// on the next ACTION_DOWN; the running spring is destroyed so it stops
					// overwriting x.
					if (mTouchSlop < Math.abs(disX) || mTouchSlop < Math.abs(disY)) {

						if (spring != null) {
							spring.destroy();
						}

						ismove = true;

						if (FloatRightView.isShowing) {
							FloatRightView.getInstance(mContext).hideView();
						}
						if (FloatLeftView.isShowing) {
							FloatLeftView.getInstance(mContext).hideView();
						}
					}

					if (ismove) {

						// Centres the icon horizontally under the finger.
						FloatView.wmParams.x = (int) event.getRawX() - floatWidth / 2;

						// In portrait, raw y 800, status bar 72 and icon 120 give y = 800 - 72 -
						// 60 = 668; in landscape the full icon height is subtracted. Results at or
						// below the bar height snap to 0.
						if (((int) event.getRawY() - getStatusBarHeight()) > 0) {
							FloatView.wmParams.y = (int) event.getRawY() - getStatusBarHeight()
									- (isScreenOriatationPortrait(mContext) ? floatHeight / 2 : floatHeight);
							if (FloatView.wmParams.y <= getStatusBarHeight()) {
								FloatView.wmParams.y = 0;
							}
						} else {
							if (FloatView.wmParams.y <= getStatusBarHeight()) {
								FloatView.wmParams.y = 0;
							} else {
								FloatView.wmParams.y = (int) event.getRawY();
							}
						}

						FloatView.wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
						if (isAddFloatView) {
							mWindowManager.updateViewLayout(mFloatLayout,
									wmParams);
						}
					}

					FLOAT_SCALE_STATE = SCALE_INIT;
					break;
				case MotionEvent.ACTION_UP:

					// The button snaps to an edge on release only after a drag, not after a tap.
					if (ismove) {
						free();
					}
					
					break;
				}
				return ismove;
			}
		});

		mFloatView.setOnClickListener(onclick);

		// Arms the first tuck-in 3 s after creation through message 3, which runs unless the right
		// panel is open.
		Message msg = new Message();
		msg.what = 3;
		handler.sendMessageDelayed(msg, 3 * 1000);
	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == mFloatView.getId()) {
				FLOAT_SCALE_STATE = SCALE_START;
				contentViewShow();
			}
		}
	};

	/**
	 * Toggles a panel only when x is within 2 px of an edge (for example -2 to 2 at the left): the
	 * left edge toggles FloatRightView and the right edge toggles FloatLeftView. Closing a panel
	 * schedules a tuck-in 5 s later. A button caught mid-spring opens nothing, but ACTION_DOWN has
	 * already pulled a tucked-in one back to the edge.
	 */
	private void contentViewShow() {
		int floatX = wmParams.x;
		if (floatX > -3 && floatX < 3) {
			if (FloatRightView.isShowing) {
				FloatRightView.getInstance(mContext).hideView();
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessageDelayed(msg, 5000);
			} else {
				FloatRightView.getInstance(mContext).showView();
			}

			FloatRightView.getInstance(mContext).setFloatView(this);

		} else if (floatX > mWindowManager.getDefaultDisplay().getWidth() - mFloatView.getMeasuredWidth() - 3
				&& floatX < mWindowManager.getDefaultDisplay().getWidth()
						- mFloatView.getMeasuredWidth() + 3) {
			if (FloatLeftView.isShowing) {
				FloatLeftView.getInstance(mContext).hideView();
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessageDelayed(msg, 5000);
			} else {
				FloatLeftView.getInstance(mContext).showView();
			}

			FloatLeftView.getInstance(mContext).setFloatView(this);
		}
		mFloatView.setAlpha(255);
	}

	/**
	 * Appends gameid, username, logintime and sign query parameters, so the input is expected to
	 * have no query string yet. logintime is the millisecond clock with its last three digits
	 * removed, in seconds. sign is the MD5 of username, appkey and logintime joined in query form;
	 * appkey goes only into the signature and is not sent.
	 */
	public String url(String url) {
		String appkey = "YOUR_APP_KEY";
		String time = String.valueOf(System.currentTimeMillis());
		String timeStr = time.substring(0, time.length() - 3);

		String sign = "username=" + UserManager.getInstance(mContext).getUserInfo().username + "&appkey=" + appkey
				+ "&logintime=" + timeStr;
		sign = Md5Util.md5(sign);
		url = url + "?gameid=" + TTWAppService.gameid + "&username="
				+ UserManager.getInstance(mContext).getUserInfo().username + "&logintime=" + timeStr
				+ "&sign=" + sign;
		return url;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Context that is not an
	 * Activity.
	 */
	public void web(String name, String url) {
		Intent intent_view = new Intent(mContext, FloatWebActivity.class);
		intent_view.putExtra("url", url);
		intent_view.putExtra("title", name);
		intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent_view);
	}

	/**
	 * Reads the status bar height once by reflection on the internal dimen class and caches it
	 * statically; a failure leaves it 0, so the next call retries. Landscape returns 0, so the y
	 * math ignores the bar there.
	 */
	private int getStatusBarHeight() {
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = mContext.getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		boolean isPortrait = isScreenOriatationPortrait(mContext);
		return isPortrait ? statusBarHeight : 0;
	}

	public boolean isScreenOriatationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
}
