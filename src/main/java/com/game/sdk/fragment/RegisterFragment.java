/*
 * Android fragment that registers a new account in one of two modes: a phone number with an SMS
 * code and password, or a username (suggested by the server) with a password. Radio buttons switch
 * which input layout is visible, and a single onClick dispatches every tap by view id. Submitting
 * validates the fields, copies them into the userInfo object shared with the hosting
 * SDKLoginActivity and posts it through UserManager; on success it stores the credentials locally,
 * notifies both listeners, starts TTWAppService and closes the activity. Requesting a code starts
 * a 120-second countdown in which a background Timer ticks recLen down and a main-thread Handler
 * redraws the label; timer, task and recLen are always reset together.
 */
package com.game.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import okhttp3.Call;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.sdkhttp.OnHttpRequest;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Logger;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view wired in initView, so onClick must tell taps
 * apart by comparing view ids.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 手机注册
     */
    private RadioButton phoneRegisterRbtn;
    /**
     * 用户注册 user register controller
     */
    private RadioButton usernameRegisterRbtn;
    private ImageView usernameRegister_ic;
    private EditText usernameRegisterEt;
    private ImageView usernameRegister_pwd_ic;
    private EditText usernameRegisterPwdEt;
    private CheckBox usernameRegister_pwd_view;
    private LinearLayout usernameRegisterLayout;
    /**
     * phone register controller
     */
    private ImageView register_phonenumber_ic;
    private EditText phoneRegisterEt;
    private ImageView register_identification_ic;
    private EditText phoneRegisterIdentificationEt;
    private TextView getIdentificationTxt;
    private ImageView phoneRegister_pwd_ic;
    private EditText phoneRegisterPwdEt;
    private CheckBox phoneRegister_pwd_view;
    private LinearLayout phoneRegisterLayout;
    private Button registerBtn;
    private TextView backBtn;
    private TextView agreementTxt;
    private UserInfo userInfo;
    /**
     * Called on every register outcome with no null check, so setLoginListener must run before a
     * register request can complete; the same holds for onLoginFloatShowListener on the success
     * path.
     */
    private OnLoginListener loginListener;
    private TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;
    /**
     * Countdown length in ticks; because the task runs once per second, 120 ticks is 120 seconds.
     */
    private int defaultGetIdentificationTime = 120;
    /**
     * Seconds left on the code countdown. It equals the default whenever no countdown is running,
     * which is how the phone-mode switch in onClick detects an active countdown.
     */
    private int recLen = defaultGetIdentificationTime;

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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layout_id = getLayoutId("login_register_view_layout");
        // A null root means the layout's root layout_* attributes are not resolved against a
        // parent; the view is returned and attached by the fragment machinery.
        View loginView = inflater.inflate(layout_id, null);
        initView(loginView);
        // The cast ties this fragment to SDKLoginActivity. The same userInfo instance is filled by
        // the submit paths and later passed back through setUserInfo.
        userInfo = ((SDKLoginActivity) getActivity()).getUserInfo();
        return loginView;
    }

    private void initView(View loginView) {
        // Views are resolved by resource name through getViewId; some names differ from the fields
        // (username input is "registerUsernameEt").
        phoneRegisterRbtn = (RadioButton) loginView.findViewById(getViewId("phoneRegisterRbtn"));
        usernameRegisterRbtn = (RadioButton) loginView.findViewById(getViewId("usernameRegisterRbtn"));

        usernameRegister_ic = (ImageView) loginView.findViewById(getViewId("usernameRegister_ic"));
        usernameRegisterEt = (EditText) loginView.findViewById(getViewId("registerUsernameEt"));
        usernameRegister_pwd_ic = (ImageView) loginView.findViewById(getViewId("usernameRegister_pwd_ic"));
        usernameRegisterPwdEt = (EditText) loginView.findViewById(getViewId("usernameRegister_pwd"));
        usernameRegister_pwd_view = (CheckBox) loginView.findViewById(getViewId("usernameRegister_view"));
        usernameRegisterLayout = (LinearLayout) loginView.findViewById(getViewId("usernameRegisterLayout"));

        register_phonenumber_ic = (ImageView) loginView.findViewById(getViewId("register_phonenumber_ic"));
        phoneRegisterEt = (EditText) loginView.findViewById(getViewId("register_phonenumber_et"));
        register_identification_ic = (ImageView) loginView.findViewById(getViewId("register_identification_ic"));
        phoneRegisterIdentificationEt = (EditText) loginView.findViewById(getViewId("register_identification_et"));
        getIdentificationTxt = (TextView) loginView.findViewById(getViewId("getIdentificationTxt"));
        phoneRegister_pwd_ic = (ImageView) loginView.findViewById(getViewId("phoneRegister_pwd_ic"));
        phoneRegisterPwdEt = (EditText) loginView.findViewById(getViewId("phoneRegister_pwd_et"));
        phoneRegister_pwd_view = (CheckBox) loginView.findViewById(getViewId("phoneRegister_pwd_view"));
        phoneRegisterLayout = (LinearLayout) loginView.findViewById(getViewId("phoneRegisterLayout"));

        registerBtn = (Button) loginView.findViewById(getViewId("registerBtn"));
        backBtn = (TextView) loginView.findViewById(getViewId("backBtn"));
        agreementTxt = (TextView) loginView.findViewById(getViewId("agreementTxt"));

        // All of these share this fragment's onClick, which routes by id.
        registerBtn.setOnClickListener(this);
        phoneRegisterRbtn.setOnClickListener(this);
        usernameRegisterRbtn.setOnClickListener(this);
        usernameRegister_pwd_view.setOnClickListener(this);
        phoneRegister_pwd_view.setOnClickListener(this);
        getIdentificationTxt.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        agreementTxt.setOnClickListener(this);

        // Only gaining focus is handled: whichever phone-mode field gains focus repaints all three
        // icons, highlighting its own and resetting the other two.
        phoneRegisterEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    register_phonenumber_ic.setImageResource(getDrawableId("phone_true"));
                    register_identification_ic.setImageResource(getDrawableId("identification_false"));
                    phoneRegister_pwd_ic.setImageResource(getDrawableId("icon_pwd_nor"));
                }
            }
        });

        phoneRegisterIdentificationEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    register_phonenumber_ic.setImageResource(getDrawableId("phone_false"));
                    register_identification_ic.setImageResource(getDrawableId("identification_true"));
                    phoneRegister_pwd_ic.setImageResource(getDrawableId("icon_pwd_nor"));
                }
            }
        });

        phoneRegisterPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    register_phonenumber_ic.setImageResource(getDrawableId("phone_false"));
                    register_identification_ic.setImageResource(getDrawableId("identification_false"));
                    phoneRegister_pwd_ic.setImageResource(getDrawableId("icon_pwd_hi"));
                }
            }
        });

        // Losing focus here highlights the password icon, treating the password field as the next
        // focus target.
        usernameRegisterEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    usernameRegister_ic.setImageResource(getDrawableId("icon_user_hi"));
                    usernameRegister_pwd_ic.setImageResource(getDrawableId("icon_pwd_nor"));
                } else {
                    usernameRegister_ic.setImageResource(getDrawableId("icon_user_nor"));
                    usernameRegister_pwd_ic.setImageResource(getDrawableId("icon_pwd_hi"));
                }
            }
        });

        // Gives the phone field focus at start-up when the layout has the phone mode checked by
        // default.
        if (phoneRegisterRbtn.isChecked()) phoneRegisterEt.requestFocus();

    }

    @Override
    public void onClick(View v) {
        // Register tap: the checked radio button picks which form is validated and submitted.
        if (registerBtn != null && v.getId() == registerBtn.getId()) {
            if (phoneRegisterRbtn.isChecked()) {
                boolean phoneRegisterSubmit = phoneRegisterSubmit();
                if (phoneRegisterSubmit) {
                    String phoneregister = phoneRegisterEt.getText().toString().trim();
                    String identification = phoneRegisterIdentificationEt.getText().toString().trim();
                    String phoneregisterpwd = phoneRegisterPwdEt.getText().toString().trim();
                    // Blocks repeat taps for one second; the delayed runnable re-enables the
                    // button after that second whether or not the server has answered.
                    registerBtn.setClickable(false);
                    userInfo.phone = phoneregister;
                    // In phone mode the phone number doubles as the username sent to the server.
                    userInfo.username = phoneregister;
                    userInfo.password = phoneregisterpwd;
                    userInfo.identification = identification;
                    SDKUserRegister();
                    // A Handler created here binds to the main looper, so the re-enable runs on
                    // the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            registerBtn.setClickable(true);
                        }
                    }, 1000);
                }
            } else if (usernameRegisterRbtn.isChecked()) {
                boolean usernameRegisterSubmit = usernameRegisterSubmit();
                if (usernameRegisterSubmit) {
                    String usernameregister = usernameRegisterEt.getText().toString().trim();
                    String usernamepwd = usernameRegisterPwdEt.getText().toString().trim();
                    registerBtn.setClickable(false);
                    userInfo.username = usernameregister;
                    userInfo.password = usernamepwd;
                    SDKUserRegister();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            registerBtn.setClickable(true);
                        }
                    }, 1000);
                }
            }
        } else if (phoneRegisterRbtn != null && v.getId() == phoneRegisterRbtn.getId()) {
            // Switching to phone mode clears all phone inputs. If a countdown is running, a new
            // Timer and task are built, because a cancelled Timer rejects new tasks and a
            // TimerTask can be scheduled only once.
            if (phoneRegisterRbtn.isChecked()) {
                phoneRegisterLayout.setVisibility(View.VISIBLE);
                usernameRegisterLayout.setVisibility(View.GONE);
                phoneRegisterPwdEt.setText("");
                phoneRegisterEt.setText("");
                phoneRegisterIdentificationEt.setText("");
                phoneRegisterEt.requestFocus();
                if (recLen != defaultGetIdentificationTime) {
                    timer.cancel();
                    timer.purge();
                    task = new MyTimerTask();
                    timer = new Timer();
                    recLen = defaultGetIdentificationTime;
                    getIdentificationTxt.setText(getStringId("get_identification"));
                    getIdentificationTxt.setClickable(true);
                }

            }
        } else if (usernameRegisterRbtn != null && v.getId() == usernameRegisterRbtn.getId()) {
            // Switching to username mode clears the inputs and asks the server for a suggested
            // name, which userRegisterGetName writes into the username field when it arrives.
            if (usernameRegisterRbtn.isChecked()) {
                phoneRegisterLayout.setVisibility(View.GONE);
                usernameRegisterLayout.setVisibility(View.VISIBLE);
                usernameRegisterEt.setText("");
                usernameRegisterEt.setHint("");
                usernameRegisterPwdEt.setText("");
                usernameRegisterEt.requestFocus();
                userRegisterGetName();
            }
        } else if (usernameRegister_pwd_view != null && v.getId() == usernameRegister_pwd_view.getId()) {
            // The checked state toggles between plain and masked text for the password field.
            if (usernameRegister_pwd_view.isChecked()) {
                usernameRegisterPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                usernameRegisterPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (phoneRegister_pwd_view != null && v.getId() == phoneRegister_pwd_view.getId()) {
            if (phoneRegister_pwd_view.isChecked()) {
                phoneRegisterPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                phoneRegisterPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (getIdentificationTxt != null && v.getId() == getIdentificationTxt.getId()) {
            String phoneregister = phoneRegisterEt.getText().toString().trim();
            // Only the length is checked: exactly 11 characters after trimming; a 10-character
            // entry shows a toast and sends nothing.
            if (phoneregister.length() != 11) {
                makeToastShort("输入的手机号位数不对");
            } else {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneRegisterEt.getWindowToken(), 0); //隐藏键盘
                userInfo.phone = phoneregister;
                // The countdown starts before the server replies: first tick after one second,
                // then every second. Making the label unclickable prevents scheduling the same
                // task twice, which Timer would reject with an IllegalStateException.
                timer.schedule(task, 1000, 1000);
                getIdentificationTxt.setClickable(false);
                getRegisterIdentification(phoneregister, "2");
                makeToastShort("正在发送验证码...");
            }
        } else if (backBtn != null && v.getId() == backBtn.getId()) {
            ((SDKLoginActivity) getActivity()).goLogin();
        } else if (agreementTxt != null && v.getId() == agreementTxt.getId()) {
            ((SDKLoginActivity) getActivity()).web("用户协议", "http://agreement.example/xieyi.php");
        }
    }

    /**
     * Checks the phone number, then the password, then the code. The first empty one shows a toast
     * and the method returns false; whitespace-only input counts as empty because it is trimmed.
     */
    private boolean phoneRegisterSubmit() {
        boolean result = false;
        String registerUsernameEtString = phoneRegisterEt.getText().toString().trim();
        if (TextUtils.isEmpty(registerUsernameEtString)) {
            makeToastShort("请输入注册手机号");
        } else {
            String pwd = phoneRegisterPwdEt.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                makeToastShort("请输入注册密码");
            } else {
                String identification = phoneRegisterIdentificationEt.getText().toString().trim();
                if (TextUtils.isEmpty(identification)) {
                    makeToastShort("请输入验证码");
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Same pattern as phoneRegisterSubmit for the username form: username first, then password,
     * and the first missing value stops with a toast.
     */
    private boolean usernameRegisterSubmit() {
        boolean result = false;
        String registerUsernameEtString = usernameRegisterEt.getText().toString().trim();
        if (TextUtils.isEmpty(registerUsernameEtString)) {
            makeToastShort("请输入注册用户名");
        } else {
            String pwd = usernameRegisterPwdEt.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                makeToastShort("请输入注册密码");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Posts the JSON built from userInfo. A result code of 1 means success; any other code, a null
     * result or a network failure is reported to loginListener.loginError.
     */
    private void SDKUserRegister() {
        JSONObject json = userInfo.buildRegisterJson();
        UserManager.getInstance(getActivity()).SDKUserRegister(getActivity(), json.toString(),
                new OnHttpRequest() {
                    @Override
                    public void onSuccess(ResultCode resultCode) {
                        if (resultCode != null) {
                            if (resultCode.code == 1) {
                                resultCode.parseLoginJsonToStr();
                                // Removes any stored login already held under the server's
                                // username before saving, so that name does not end up stored
                                // twice.
                                if (UserLoginInfodao.getInstance(getActivity()).findUserLoginInfoByName(resultCode.username)) {
                                    UserLoginInfodao.getInstance(getActivity()).deleteUserLoginByName(resultCode.username);
                                }
                                // Saves under userInfo.username as entered (the phone number in
                                // phone mode), since the server's username replaces it only a few
                                // lines below.
                                UserLoginInfodao.getInstance(getActivity()).saveUserLoginInfo(userInfo.username, userInfo.password, "0");
                                userInfo.loginTime = resultCode.logintime;
                                userInfo.sign = resultCode.sign;
                                userInfo.username = resultCode.username;
                                ((SDKLoginActivity) getActivity()).setUserInfo(userInfo);
                                UserManager.getInstance(getActivity()).setUserInfo(userInfo);

                                // Builds the callback from the server's values; uid is converted
                                // to a string.
                                final LogincallBack loginCallback = new LogincallBack();
                                loginCallback.logintime = resultCode.logintime;
                                loginCallback.sign = resultCode.sign;
                                loginCallback.username = resultCode.username;
                                loginCallback.uid = String.valueOf(resultCode.uid);

                                // Success order: float event, login listener, TTWAppService start
                                // with a login_success extra, toast, then finish() closes the
                                // whole login activity.
                                onLoginFloatShowListener.loginSuccessFloatEvent(true);
                                loginListener.loginSuccess(loginCallback);
                                Intent app_intent = new Intent(getActivity(), TTWAppService.class);
                                app_intent.putExtra("login_success", "login_success");
                                getActivity().startService(app_intent);

                                makeToastShort(resultCode.msg);

                                getActivity().finish();

                            } else {
                                // The server rejected the request; its own code and message are
                                // passed on to the listener.
                                makeToastShort(resultCode.msg);
                                final LoginErrorMsg errorMsg = new LoginErrorMsg(resultCode.code, resultCode.msg);
                                loginListener.loginError(errorMsg);
                            }
                        } else {
                            makeToastShort("ResultCode is null of URL_USER_PERMIT");
                            // A missing result is reported with code -1.
                            final LoginErrorMsg errorMsg = new LoginErrorMsg(-1, "注册失败");
                            loginListener.loginError(errorMsg);
                        }
                    }

                    @Override
                    public void onFailed(Call call, IOException e) {
                        Util.shortToastShow(getActivity(), e.getMessage());
                        Logger.msg("SDKUserRegister:" + e.getLocalizedMessage());
                        e.printStackTrace();
                        final LoginErrorMsg errorMsg = new LoginErrorMsg(-1, e.getMessage());
                        loginListener.loginError(errorMsg);
                    }
                });
    }

    /**
     * Requests a suggested username for the username form. A code of 1 puts the "a" field of the
     * returned data into the username input, using an empty string when it is null. Unparsable
     * data leaves the input unchanged, and failures only toast or log, without calling
     * loginListener.
     */
    private void userRegisterGetName() {
        JSONObject json = userInfo.buildJson();
        UserManager.getInstance(getActivity()).userRegisterGetName(getActivity(), json.toString(),
                new OnHttpRequest() {
                    @Override
                    public void onSuccess(ResultCode resultCode) {
                        if (resultCode != null) {
                            if (resultCode.code == 1) {
                                try {
                                    JSONObject jo = new JSONObject(resultCode.data);
                                    String s = jo.isNull("a") ? "" : jo.getString("a");
                                    usernameRegisterEt.setText(s);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                makeToastShort(resultCode.msg);
                            }
                        } else {
                            makeToastShort("ResultCode is null of URL_USERNAME_REGISTER_GET_USERNAME");
                        }
                    }

                    @Override
                    public void onFailed(Call call, IOException e) {
                        Util.shortToastShow(getActivity(), e.getMessage());
                        Logger.msg("userRegisterGetName:" + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Requests an SMS code for the given phone. On success the returned "id" and "mobile" are
     * stored on userInfo; mobile overwrites the phone entered, and missing keys become empty
     * strings.
     */
    private void getRegisterIdentification(String phone, String type) {
        UserManager.getInstance(getActivity()).getRegisterIdentification(getActivity(), phone, type, new OnHttpRequest() {
            @Override
            public void onSuccess(ResultCode resultCode) {
                if (resultCode != null) {
                    if (resultCode.code == 1) {
                        try {
                            JSONObject jo = new JSONObject(resultCode.data);
                            userInfo.identificationId = jo.isNull("id") ? "" : jo.getString("id");
                            userInfo.phone = jo.isNull("mobile") ? "" : jo.getString("mobile");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Rejected request: stops the countdown and restores the clickable label
                        // so the user can ask again right away.
                        timer.cancel();
                        timer.purge();
                        task = new MyTimerTask();
                        timer = new Timer();
                        recLen = defaultGetIdentificationTime;
                        getIdentificationTxt.setText(getStringId("get_identification"));
                        getIdentificationTxt.setClickable(true);
                        makeToastShort(resultCode.msg);
                    }
                } else {
                    // A null result leaves the countdown running until it reaches zero.
                    makeToastShort("ResultCode is null of URL_PHONE_IDENTIFICATION");
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                Util.shortToastShow(getActivity(), e.getMessage());
                Logger.msg("getRegisterIdentification:" + e.getLocalizedMessage());
                e.printStackTrace();
                // Same reset as a rejected request, so a network failure does not lock the label
                // for the full countdown.
                timer.cancel();
                timer.purge();
                task = new MyTimerTask();
                timer = new Timer();
                recLen = defaultGetIdentificationTime;
                getIdentificationTxt.setText(getStringId("get_identification"));
                getIdentificationTxt.setClickable(true);
            }
        });
    }

    @Override
    public void onDestroy() {
        // the countdown stops with the screen it counts on
        timer.cancel();
        // Cancelling stops further ticks from posting messages to the handler after the fragment
        // is gone.
        super.onDestroy();
    }

    /**
     * time task
     */
    Timer timer = new Timer();
    /**
     * task and timer are always replaced as a pair in all four reset paths (mode switch, rejected
     * request, failed request, countdown end), because a used task or cancelled Timer cannot be
     * scheduled again.
     */
    MyTimerTask task = new MyTimerTask();

    /**
     * Runs on the Timer's own background thread, so it only decrements the count and hands the
     * redraw to the main-thread handler.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // First tick: 120 becomes 119, and the label shows 119 followed by the seconds unit.
            recLen--;
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The remaining seconds are shown underlined through Html.fromHtml.
                    getIdentificationTxt.setText(Html.fromHtml("<u>" + recLen + "秒" + "</u>"));
                    // Checked after drawing, so a 0 label is set and then at once replaced by the
                    // get-code text. After 120 ticks (about 120 seconds) the timer is rebuilt,
                    // recLen returns to 120 and the label becomes clickable again.
                    if (recLen == 0) {
                        timer.cancel();
                        timer.purge();
                        task = new MyTimerTask();
                        timer = new Timer();
                        recLen = defaultGetIdentificationTime;
                        getIdentificationTxt.setText(getStringId("get_identification"));
                        getIdentificationTxt.setClickable(true);
                    }
                    break;
            }
        }
    };
}
