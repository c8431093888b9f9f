/*
 * Shows a panel of shortcut items as its own overlay window, placed just right of the floating
 * button's window by reading FloatView's static layout params. One instance is built through
 * getInstance, which sets up the window params and inflates the layout by resource name. showView
 * attaches the panel to the WindowManager and hideView removes it, and the static isShowing flag
 * records which was called last. A single click listener sends each item to a web page, the login
 * activity or a background gift-package query. It then calls free on the FloatView given to
 * setFloatView, so that must be set before any tap.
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
import android.view.WindowManager;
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
import com.game.sdk.util.Logger;
import com.game.sdk.util.Md5Util;
import com.game.sdk.util.UserManager;

import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatRightView {

    private Context mContext;
    /**
     * Static and shared with showView, which recomputes x and y on each show so the panel follows
     * the button's current position.
     */
    private static WindowManager.LayoutParams wmParams;
    private static WindowManager mWindowManager;
    private static FloatRightView instance = null;
    private static LinearLayout mFloatLayout;
    public static boolean isShowing = false;
    /**
     * Set only through setFloatView; the click listener calls free on it after every tap.
     */
    private FloatView mFloatview;
    private LinearLayout float_item_user_lay;
    private LinearLayout float_item_gift_lay;
    private LinearLayout float_item_server_lay;
    private LinearLayout float_item_libao_lay;
    private LinearLayout float_item_message_lay;
    /**
     * Badge whose visibility is synced with TTWSDKManager.hasMessage on each showView and hidden
     * once the message item is opened.
     */
    private ImageView messageTishiIcon;

    public FloatRightView(Context context) {
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        createFloatView();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the context passed on
     * later calls is ignored and the first one is kept.
     */
    public synchronized static FloatRightView getInstance(Context context) {
        if (instance == null) {
            instance = new FloatRightView(context);
        }
        return instance;
    }

    public void setFloatView(FloatView floatview) {
        mFloatview = floatview;
    }

    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Picks the window type by API level: 26 and above use TYPE_APPLICATION_OVERLAY, 25 uses
        // TYPE_PHONE, 19 to 24 use TYPE_TOAST, and below 19 uses TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                wmParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        wmParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the app window underneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Starts the panel at the button's right edge; a button at x=0 with floatLayoutWidth 120
        // puts the panel at x=120.
        wmParams.x = FloatView.wmParams.x + FloatView.floatLayoutWidth;
        wmParams.y = FloatView.wmParams.y;
        wmParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        wmParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mFloatLayout = (LinearLayout) inflater.inflate(
                mContext.getResources().getIdentifier("float_right", "layout", mContext.getPackageName()),
                null);
        try {
            // The freshly inflated layout is not attached to any window yet, so this removal fails
            // and the empty catch absorbs the failure.
            mWindowManager.removeViewImmediate(mFloatLayout);
        } catch (Exception e) {
        }
        initWidget();
    }

    public void showView() {
        try {
            // Removing first means a second showView call does not try to add a view that is
            // already attached.
            mWindowManager.removeViewImmediate(mFloatLayout);
        } catch (Exception e) {
        }
        // Pulls the panel 10dp left so it overlaps the button; at density 2 with the button at x=0
        // and width 120px, 10dp is 20px and x becomes 100.
        wmParams.x = FloatView.wmParams.x + FloatView.floatLayoutWidth - DensityUtil.dip2px(mContext, 10.0F);
        wmParams.y = FloatView.wmParams.y;
        mWindowManager.addView(mFloatLayout, wmParams);
        mFloatLayout.setVisibility(View.VISIBLE);
        mFloatLayout.startAnimation(AnimationUtils.loadAnimation(mContext,
                mContext.getResources().getIdentifier("float_appear_left_to_right", "anim", mContext.getPackageName()))); // 设置显示动画
        isShowing = true;
        if (TTWSDKManager.hasMessage) {
            messageTishiIcon.setVisibility(View.VISIBLE);
        } else {
            messageTishiIcon.setVisibility(View.GONE);
        }
    }

    public void hideView() {
        try {
            // Errors are swallowed so hideView can be called when the panel is not attached.
            mWindowManager.removeViewImmediate(mFloatLayout);
        } catch (Exception e) {
        }
        mFloatLayout.setVisibility(View.GONE); // 修改视图显示状态
        mFloatLayout.clearAnimation();
        isShowing = false;
    }

    private void initWidget() {
        // Ids are resolved by name at runtime, so the float_right layout must define each of these
        // ids with these view types; otherwise the lookup gives null and attaching the listeners
        // fails.
        float_item_user_lay = (LinearLayout) mFloatLayout.findViewById(mContext.getResources().getIdentifier("float_item_user_lay", "id", mContext.getPackageName()));
        float_item_gift_lay = (LinearLayout) mFloatLayout.findViewById(mContext.getResources().getIdentifier("float_item_gift_lay", "id", mContext.getPackageName()));
        float_item_server_lay = (LinearLayout) mFloatLayout.findViewById(mContext.getResources().getIdentifier("float_item_server_lay", "id", mContext.getPackageName()));
        float_item_libao_lay = (LinearLayout) mFloatLayout.findViewById(mContext.getResources().getIdentifier("float_item_libao_lay", "id", mContext.getPackageName()));
        float_item_message_lay = (LinearLayout) mFloatLayout.findViewById(mContext.getResources().getIdentifier("float_item_message_lay", "id", mContext.getPackageName()));
        messageTishiIcon = (ImageView) mFloatLayout.findViewById(mContext.getResources().getIdentifier("messageTishiIcon", "id", mContext.getPackageName()));
        float_item_gift_lay.setOnClickListener(onclick);
        float_item_server_lay.setOnClickListener(onclick);
        float_item_user_lay.setOnClickListener(onclick);
        float_item_libao_lay.setOnClickListener(onclick);
        float_item_message_lay.setOnClickListener(onclick);
    }

    private View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each item is tested in its own if rather than else-if, and every branch that matches
            // ends by hiding the panel.
            if (v.getId() == float_item_user_lay.getId()) {
                // 点击个人中心
                if (UserManager.getInstance(mContext).checkLogin()) {// 验证了账号密码有效性
                    String url = url("http://sdk-host.example/cysdkfloat/ps-user.php");
                    String title = "用户中心";
                    web(title, url);
                } else {
                    Intent intent = new Intent(mContext, SDKLoginActivity.class);
                    intent.putExtra("isExit", true);
                    mContext.startActivity(intent);
                }
                hideView();
            }
            if (v.getId() == float_item_libao_lay.getId()) {
                // 点击礼包
                new AsyncTask<Void, Void, List<Libao>>() {

                    @Override
                    protected List<Libao> doInBackground(Void... params) {
                        // Builds the query as a JSON string with short keys from the app, the game
                        // and the current username; a JSONException returns null, which makes
                        // onPostExecute show the no-gift toast.
                        JSONObject json = new JSONObject();
                        UserInfo user = UserManager.getInstance(mContext).getUserInfo();
                        try {
                            json.put("a", TTWAppService.appid);
                            json.put("b", TTWAppService.gameid);
                            json.put("c", user.username);
                            json.put("d", 1);
                            json.put("e", "10");
                            List<Libao> consult = GetDataImpl.getInstance(mContext).getGameLibao(json.toString());
                            return consult;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(List<Libao> result) {
                        super.onPostExecute(result);
                        // Any non-null list, even an empty one, opens the login activity in gift
                        // mode; the list itself is not passed on.
                        if (result != null) {
                            Intent intent = new Intent(mContext, SDKLoginActivity.class);
                            intent.putExtra("isLibao", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        } else {
                            Toast.makeText(mContext, "暂无礼包信息！", Toast.LENGTH_LONG).show();
                        }

                    }
                }.executeOnExecutor(Executors.newCachedThreadPool());
                hideView();
            }
            if (v.getId() == float_item_message_lay.getId()) {
                if (UserManager.getInstance(mContext).checkLogin()) {// 验证了账号密码有效性
                    // Opens the specific message page only when a message is flagged and its URL
                    // is non-empty; otherwise it falls back to the list page.
                    if (TTWSDKManager.hasMessage && TTWSDKManager.messageUrl.length() > 0) {
                        web("消息", TTWSDKManager.messageUrl);
                    } else {
                        web("消息", TTWSDKManager.listUrl);
                    }
                    // Clearing both the badge and the shared flag keeps the badge hidden on the
                    // next showView.
                    messageTishiIcon.setVisibility(View.GONE);
                    TTWSDKManager.hasMessage = false;
                }
                // The panel hides even when the user is not signed in and nothing was opened.
                hideView();
            }
            if (v.getId() == float_item_server_lay.getId()) {
                // 点击客服中心
                web("客服中心", "http://sdk-host.example/cysdkfloat/kefu.php");
                hideView();
            }
            // Runs after every tap, whether or not the view matched an item.
            mFloatview.free();
        }
    };

    /**
     * Appends gameid, username, logintime and sign to the given base URL. logintime is the epoch
     * in milliseconds with its last three characters cut off, which gives whole seconds:
     * 1234567890123 becomes "1234567890". sign is Md5Util.md5 of the string
     * username=…&appkey=…&logintime=…, built in that order.
     */
    public String url(String url) {
        String appkey = "APP_KEY_PLACEHOLDER";
        String logintime = String.valueOf(System.currentTimeMillis());
        logintime = logintime.substring(0, logintime.length() - 3);
        String username = UserManager.getInstance(mContext).getUserInfo().username;
        String sign1 = "username=" + username + "&appkey=" + appkey + "&logintime=" + logintime;
        sign1 = Md5Util.md5(sign1);
        String result_float = url + "?gameid=" + TTWAppService.gameid + "&username=" + username + "&logintime=" + logintime + "&sign=" + sign1;
        // Logs the base address that was passed in, not the signed result.
        Logger.msg("result_float_url=" + url);
        return result_float;
    }

    public void web(String title, String url) {
        // Opens FloatWebActivity with url and title extras; FLAG_ACTIVITY_NEW_TASK lets the
        // activity start from a context that is not an Activity.
        Intent intent_view = new Intent(mContext, FloatWebActivity.class);
        intent_view.putExtra("url", url);
        intent_view.putExtra("title", title);
        intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent_view);
    }
}
