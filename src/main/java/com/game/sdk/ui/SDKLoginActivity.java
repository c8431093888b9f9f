/*
 * Hosts the login-related fragments in one container and switches them by hiding the current
 * fragment and showing or adding the next, with currentTag tracking which is visible. onCreate
 * reads the isLibao and isExit extras. With isLibao it shows only LibaoFragment. Otherwise it
 * makes sure TTWAppService.dm holds device data, fills a UserInfo from TTWAppService fields and
 * gives it to UserManager. It then opens LoginFragment when isExit is set, or AutoLoginFragment
 * otherwise. The static listeners must be set before launch, because each is copied into a
 * fragment only when that fragment is created.
 */
package com.game.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.fragment.AutoLoginFragment;
import com.game.sdk.fragment.LoginFragment;
import com.game.sdk.fragment.RegisterFragment;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

/**
 * @ClassName: SDKLoginActivity
 * @Description: 登录页面 集自动登录，登录，注册，礼包于一体
 */
public class SDKLoginActivity extends FragmentActivity {

    /**
     * Static and assigned by the caller; changing it later does not reach fragments that already
     * exist.
     */
    public static OnLoginListener onLoginListener;
    public static TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;
    private static final String TAG_AUTOLOGIN = "autologin";
    private static final String TAG_LOGIN = "login";
    private static final String TAG_REGISTER = "register";
    private static final String TAG_LIBAO = "libao";

    private FragmentManager sfm;
    /**
     * Each fragment is created lazily at most once per activity instance and reused on later
     * switches.
     */
    private AutoLoginFragment autoLoginFragment;
    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;
    private LibaoFragment libaoFragment;

    // 当前页面的tag，页面的跳转主要采用hide和show的形式。
    private String currentTag = "";
    /**
     * Supplies the container id that addFragment adds fragments into.
     */
    private View content;

    private boolean isExit = false;
    private boolean isLibao = false;

    private UserInfo userInfo;


    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        sfm = getSupportFragmentManager();
        int id = getResources().getIdentifier("activity_sdklogin_layout", "layout", getPackageName());
        setContentView(id);

        content = findViewById(getResources().getIdentifier("content", "id", getPackageName()));
        // Both extras default to false, which leads to the auto-login path.
        isExit = getIntent().getBooleanExtra("isExit", false);
        isLibao = getIntent().getBooleanExtra("isLibao", false);

        if (isLibao) {
            goLibaoFragment();
        } else {
            userInfo = new UserInfo();
            // Device data is built only when no imeil is present yet, so an existing
            // TTWAppService.dm is reused as is.
            if (TTWAppService.dm.imeil == null) {
                Util.getGameAndAppId(this);
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                DeviceMsg dm = new DeviceMsg();
                dm.imeil = Util.getDeviceId(this);
                // Concatenation turns a null line number into the text "null"; for example,
                // release 9 gives "<line>||android9".
                dm.deviceinfo = telephonyManager.getLine1Number() + "||android" + Build.VERSION.RELEASE;
                dm.userua = Util.getUserUa(this);
                TTWAppService.dm = dm;
            }
            userInfo.imeil = TTWAppService.dm.imeil;
            userInfo.deviceinfo = TTWAppService.dm.deviceinfo;
            userInfo.agent = TTWAppService.agentid;
            userInfo.device = 2;
            userInfo.appid = TTWAppService.appid;
            userInfo.gameid = TTWAppService.gameid;
            setUserInfo(userInfo);

            // Hands the prepared UserInfo to UserManager so it is available outside this activity.
            UserManager.getInstance(this).setUserInfo(userInfo);
            if (isExit) {
                goLogin();
            } else {
                goAutoLogin();
            }
        }

    }


    private void goLibaoFragment() {
        if (libaoFragment == null) {
            libaoFragment = new LibaoFragment();
        }
        addFragment(libaoFragment, TAG_LIBAO);
    }

    /**
     * 自动登录
     */
    public void goAutoLogin() {
        // Listeners are attached only at creation, so a fragment made before the statics were set
        // keeps null listeners.
        if (autoLoginFragment == null) {
            autoLoginFragment = new AutoLoginFragment();
            autoLoginFragment.setLoginListener(onLoginListener);
            autoLoginFragment.setOnLoginFloatShowListener(onLoginFloatShowListener);
        }
        addFragment(autoLoginFragment, TAG_AUTOLOGIN);
    }

    /**
     * 登录
     */
    public void goLogin() {
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
            loginFragment.setLoginListener(onLoginListener);
            loginFragment.setOnLoginFloatShowListener(onLoginFloatShowListener);
        }
        addFragment(loginFragment, TAG_LOGIN);
    }

    /**
     * 注册
     */
    public void goRegister() {
        if (registerFragment == null) {
            registerFragment = new RegisterFragment();
            registerFragment.setLoginListener(onLoginListener);
            registerFragment.setOnLoginFloatShowListener(onLoginFloatShowListener);
        }
        addFragment(registerFragment, TAG_REGISTER);
    }


    /**
     * 作用： 只隐藏   不销毁Fragment
     */
    public void hideFragmentByTag(String tag) {
        // Hiding keeps the fragment and its state in the manager, so a later show restores it.
        Fragment fragment = sfm.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction bts = sfm.beginTransaction();
            bts.hide(fragment);
            bts.commit();
        }
    }


    /**
     * 作用： 只隐藏之前的再展示 否则 在往后边加
     */
    protected void addFragment(Fragment fragment, String TAG) {
        // On the first call currentTag is empty, so nothing is hidden.
        if (currentTag.length() > 0) {
            hideFragmentByTag(currentTag);
        }
        currentTag = TAG;
        FragmentTransaction bts = sfm.beginTransaction();
        Fragment f = sfm.findFragmentByTag(TAG);
        // If a fragment with this tag is already in the manager, it is shown instead of adding a
        // second copy; the passed instance is then unused.
        if (f != null) {
            bts.show(f);
        } else {
            bts.add(content.getId(), fragment, TAG);
        }
        bts.commit();
    }

    public void web(String name, String url) {
        Intent intent_view = new Intent(this, FloatWebActivity.class);
        intent_view.putExtra("url", url);
        intent_view.putExtra("title", name);
        intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opens FloatWebActivity with the given title and URL.
        startActivity(intent_view);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int orientation = getResources().getConfiguration().orientation;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so it never closes this activity; other keys go to the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
