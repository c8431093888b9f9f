/*
 * Shows a spinning icon and the most recent saved account name while it logs that account in
 * automatically, then reports the outcome to the login listener. initView reads the newest saved
 * login from UserLoginInfodao and copies its username and password into the activity's UserInfo.
 * It then calls initDate to send the login request; with no saved login it hands control straight
 * to the activity's goLogin. Each result is handled after a delay: on code 1 it refreshes the
 * stored login, updates the activity's UserInfo and UserManager, notifies both listeners and
 * finishes the activity. The cancelLogin flag, set by the switch-account button or by onDestroy,
 * makes the next result be dropped and then resets; both listeners are called on a result, so set
 * them before the fragment is shown.
 */
package com.game.sdk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.game.sdk.TTWSDKManager;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.sdkhttp.OnHttpRequest;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

import java.io.IOException;

public class AutoLoginFragment extends BaseFragment {

    private ImageView iconRotate;
    private TextView loginUsername;
    private Button switchAccountBtn;
    private UserInfo currentUserInfo;

    /**
     * Read by both login callbacks: when true, the callback returns without reporting anything and
     * sets it back to false, so each setting discards exactly one result.
     */
    private boolean cancelLogin = false;

    /**
     * Receives loginSuccess or loginError for every login result that is not discarded through
     * cancelLogin.
     */
    private OnLoginListener loginListener;
    /**
     * Told loginSuccessFloatEvent(true) just before loginListener hears of a success.
     */
    private TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;

    public OnLoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public TTWSDKManager.OnLoginFloatShowListener getOnLoginFloatShowListener() {
        return onLoginFloatShowListener;
    }

    public void setOnLoginFloatShowListener(TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener) {
        this.onLoginFloatShowListener = onLoginFloatShowListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is found by name at runtime through getLayoutId, so a missing resource gives
        // id 0 rather than a compile error.
        int layout_id = getLayoutId("login_rotate_view_layout");
        View loginView = inflater.inflate(layout_id, null);
        initView(loginView);
        return loginView;
    }

    private void initView(View loginView) {
        iconRotate = (ImageView) loginView.findViewById(getViewId("icon_rotate"));
        loginUsername = (TextView) loginView.findViewById(getViewId("logining_uname"));
        switchAccountBtn = (Button) loginView.findViewById(getViewId("switch_account"));

        // This UserInfo gets the saved username and password below and is then serialized by
        // buildJson in initDate for the request.
        currentUserInfo = ((SDKLoginActivity) getActivity()).getUserInfo();
        // The most recent saved login decides the path: with one, an automatic login starts; with
        // null, the normal login screen is opened through goLogin.
        UserInfo lastUserInfo = UserLoginInfodao.getInstance(getActivity()).getUserInfoLast();
        if (lastUserInfo != null) {
            loginUsername.setText("账号 " + lastUserInfo.username);
            currentUserInfo.username = lastUserInfo.username;
            currentUserInfo.password = lastUserInfo.password;
            // One full turn about the icon's centre (pivot at 0.5 of its own width and height)
            // every 888 ms, repeated without end at a constant speed.
            RotateAnimation ra = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);//设置动画特性
            ra.setInterpolator(new LinearInterpolator());
            ra.setDuration(888);   //动画持续时间
            ra.setRepeatCount(Animation.INFINITE); //运动次数， -1即是一直转圈
            ra.setStartOffset(0); //开始运动的偏移 单位是毫秒
            ra.setRepeatMode(Animation.RESTART);   //每次重复都从头开始
            iconRotate.startAnimation(ra);

            switchAccountBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /**
                     * 如果之前有登录帐号就去进行切换账号操作
                     */
                    cancelLogin = true;
                    // cancelLogin was set just before this, so the pending automatic login result
                    // is dropped. If UserManager reports a logged-in user, that user is logged out
                    // first, and goLogin runs after the logout whether it succeeds or fails.
                    if (UserManager.getInstance(getActivity()).checkLogin()) {
                        ((SDKLoginActivity) getActivity()).getUserInfo();
                        UserManager.getInstance(getActivity()).userLogout(getActivity(), new OnHttpRequest() {
                            @Override
                            public void onSuccess(ResultCode resultCode) {
                                // The try blocks around goLogin swallow any exception from the
                                // cast or from getActivity once the fragment is detached.
                                try {
                                    ((SDKLoginActivity) getActivity()).goLogin();
                                } catch (Exception e) {

                                }

                            }

                            @Override
                            public void onFailed(Call call, IOException e) {
                                Util.shortToastShow(getActivity(), e.getMessage());
                                try {
                                    ((SDKLoginActivity) getActivity()).goLogin();
                                } catch (Exception e1) {

                                }


                            }
                        });


                    } else {
                        try {
                            ((SDKLoginActivity) getActivity()).goLogin();

                        } catch (Exception e) {

                        }


                    }


                }
            });
            // The request is sent only after the switch button is wired, so the user can cancel
            // while it is in flight.
            initDate(currentUserInfo);
        } else {
            ((SDKLoginActivity) getActivity()).goLogin();
        }
    }

    private void initDate(UserInfo ui) {
        // Sends the UserInfo as JSON through UserManager.userLogin; the answer arrives in one of
        // the two callbacks below.
        UserManager.getInstance(getActivity()).userLogin(getActivity(), ui.buildJson().toString(),
                new OnHttpRequest() {
                    @Override
                    public void onSuccess(final ResultCode resultCode) {
                        // Handling waits 2000 ms, which keeps the spinner visible and gives the
                        // user time to press switch account; a press in that window sets
                        // cancelLogin and this run then discards the result.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (cancelLogin) {
                                    cancelLogin = false;
                                    return;
                                }
                                LogincallBack loginCallback = new LogincallBack();
                                if (null != resultCode) {
                                    // Code 1 is a success; any other code is passed to loginError
                                    // together with the server's msg and shown as a toast.
                                    if (resultCode.code == 1) {
                                        // Called before username, password, sign, logintime and
                                        // uid are read from resultCode below.
                                        resultCode.parseLoginJsonToStr();
                                        /**
                                         * 重点,这个我们获取到正确的用户信息,我们这里首先判断有没有保存过数据库,
                                         * 有的话更新数据库,无就添加到数据库那个表中,从数据库来说就是更新和添加.
                                         */
                                        // 首先判断是否有用户名
                                        boolean userIsEmpty = UserLoginInfodao.getInstance(getActivity()).findUserLoginInfoByName(resultCode.username);
                                        // 存在的情况下才去删除
                                        if (userIsEmpty) {
                                            // When the lookup returns true, the row for that
                                            // username is deleted before saving, so the stored
                                            // list keeps one entry per name.
                                            UserLoginInfodao.getInstance(getActivity()).deleteUserLoginByName(resultCode.username);

                                        }
                                        // 登录成功后保存用户名和密码,供切换账号显示
                                        UserLoginInfodao.getInstance(getActivity()).saveUserLoginInfo(
                                                resultCode.username, resultCode.password,
                                                "0");

                                        // The activity's UserInfo takes the returned credentials,
                                        // sign and login time, and is then made UserManager's
                                        // current user.
                                        UserInfo userInfo = ((SDKLoginActivity) getActivity()).getUserInfo();

                                        userInfo.username = resultCode.username;
                                        userInfo.password = resultCode.password;
                                        userInfo.sign = resultCode.sign;
                                        userInfo.loginTime = resultCode.logintime;


                                        UserManager.getInstance(getActivity()).setUserInfo(userInfo);

                                        loginCallback.logintime = resultCode.logintime;
                                        loginCallback.sign = resultCode.sign;
                                        loginCallback.username = resultCode.username;
                                        // uid is turned into text by concatenation, e.g. 42
                                        // becomes "42".
                                        loginCallback.uid = resultCode.uid + "";
                                        onLoginFloatShowListener.loginSuccessFloatEvent(true);
                                        loginListener.loginSuccess(loginCallback);
                                        // The activity is finished only after both listeners have
                                        // been told of the success.
                                        getActivity().finish();
                                    } else {
                                        int code = resultCode.code;
                                        String msg = resultCode.msg;
                                        LoginErrorMsg errorMsg = new LoginErrorMsg(code, msg);
                                        loginListener.loginError(errorMsg);
                                        makeToastShort(resultCode.msg);

                                    }
                                } else {
                                    // A null result is reported with code -1 and a network failure
                                    // below with -2, so the two local failures have distinct
                                    // codes.
                                    LoginErrorMsg errorMsg = new LoginErrorMsg(-1, "ResultCode is null!");
                                    loginListener.loginError(errorMsg);
                                    makeToastShort("ResultCode is null of URL_OLD_USER_LOGIN");
                                }
                            }
                        }, 2000);
                    }

                    @Override
                    public void onFailed(Call call, IOException e) {
                        // Unlike a success, a failure is handled at once with no delay;
                        // cancelLogin still drops exactly one.
                        e.printStackTrace();
                        if (cancelLogin) {
                            cancelLogin = false;
                            return;
                        }
                        Util.shortToastShow(getActivity(), e.getMessage());
                        LoginErrorMsg errorMsg = new LoginErrorMsg(-2, e.getMessage());
                        loginListener.loginError(errorMsg);
                    }
                });
    }

    @Override
    public void onDestroy() {
        // leaving the screen cancels the login, so a later result finds no activity to use
        cancelLogin = true;
        super.onDestroy();
    }
}
