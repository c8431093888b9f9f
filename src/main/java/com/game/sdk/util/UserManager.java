/*
 * Keeps one process-wide holder for the signed-in user and sends each SDK account, service,
 * payment and registration request to its own server endpoint through SDKHttp.postStream, which
 * hands the reply to the caller's OnHttpRequest. Requests that build their own JSON body read the
 * ids in TTWAppService. Util.getGameAndAppId or Util.reflectGameAndAppId fill those ids, so one of
 * them is expected to run before such a request. Logout and notice read the stored UserInfo and do
 * nothing until setUserInfo has been called. The other request methods post a body string that the
 * caller has already built.
 */
package com.game.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.sdkhttp.OnHttpRequest;
import com.game.sdk.sdkhttp.SDKHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
    /**
     * Holds the Context from the first call only. Later getInstance calls with another Context
     * still return the instance holding this one, and the request methods use their own Context
     * parameter instead of this field.
     */
    private Context mContext;
    private static volatile UserManager mInstance = null;

    /**
     * The signed-in user. Null means no login has been recorded, and logout and notice then skip
     * their requests.
     */
    private UserInfo userInfo;

    private UserManager(Context mContext) {
        this.mContext = mContext;
    }

    public static UserManager initClient(Context context) {
        // Double-checked creation: the outer check avoids locking once the instance exists, and
        // the inner one stops two threads that both saw null from creating two instances. Volatile
        // on mInstance makes the finished object visible to other threads.
        if (mInstance == null) {
            synchronized (SDKHttp.class) {
                if (mInstance == null) {
                    mInstance = new UserManager(context);
                }
            }
        }
        return mInstance;
    }

    public static UserManager getInstance(Context context) {
        // Same as initClient, so the context matters only on the very first call in the process.
        return initClient(context);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 检查用户是否已经登录
     *
     * @return
     */
    public boolean checkLogin() {
        // Only a null userInfo or a sign equal to the empty string counts as logged out. Any other
        // sign value counts as logged in.
        if (userInfo != null && !"".equals(userInfo.sign)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 服务器测试
     *
     * @param mContext
     * @param onHttpRequest
     */
    public void SDKServerPingCheck(Context mContext, OnHttpRequest onHttpRequest) {
        // Posts an empty body; only the reply delivered to onHttpRequest carries information.
        SDKHttp.getInstance(mContext).postStream("http://sdk.example/sdk/ping.php", "", onHttpRequest);//发消息

    }

    /**
     * 获取qq，tel
     *
     * @param mContext
     * @param onHttpRequest
     */
    public void getTelAndQQ(Context mContext, OnHttpRequest onHttpRequest) {
        try {
            JSONObject json = new JSONObject();
            // Key a carries the app id. If building the JSON throws, the stack trace is printed
            // and no request is sent, so the callback never fires.
            json.put("a", TTWAppService.appid);
            SDKHttp.getInstance(mContext).postStream("http://sdk.example/sdk/getKefu.php", json.toString(), onHttpRequest);//发消息
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * APP版本检测更新
     *
     * @param mContext
     * @param onHttpRequest
     */
    public void appUpdateCheck(Context mContext, OnHttpRequest onHttpRequest) {
        try {
            PackageManager pManager = mContext.getPackageManager();
            // Reads the installed host app's versionCode, which is sent as key c beside the game
            // id (a) and the agent id (b).
            PackageInfo pinfo = pManager.getPackageInfo(mContext.getApplicationContext().getPackageName(), 0);
            JSONObject json = new JSONObject();
            json.put("a", TTWAppService.gameid);
            json.put("b", TTWAppService.agentid);
            json.put("c", pinfo.versionCode);

            SDKHttp.getInstance(mContext).postStream("http://sdk.example/sdk/version.php", json.toString(), onHttpRequest);//发消息

        } catch (JSONException e) {
            // Either failure only prints the trace. Nothing is posted and onHttpRequest is not
            // called.
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户登出
     *
     * @param mContext
     * @param onHttpRequest
     */
    public void userLogout(Context mContext, OnHttpRequest onHttpRequest) {
        // Without a stored user nothing is sent and onHttpRequest is never called, so a caller
        // waiting on the callback gets no reply at all.
        if (userInfo != null) {
            // The body is whatever UserInfo.outInfoToJson produces for the stored user.
            SDKHttp.getInstance(mContext).postStream("http://sdk.example/sdk/logout.php", userInfo.outInfoToJson().toString(), onHttpRequest);//发消息
        }
    }

    /**
     * 获取notice
     *
     * @param mContext
     * @param onHttpRequest
     */
    public void notice(Context mContext, String typeFlag, OnHttpRequest onHttpRequest) {
        // Skips silently when no user is stored, as logout does. The body puts the game id, the
        // stored username and the caller's typeFlag under keys a, b and c.
        if (userInfo != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("a", TTWAppService.gameid);
                json.put("b", userInfo.username);
                json.put("c", typeFlag);
                SDKHttp.getInstance(mContext).postStream("http://sdk.example/sdk/borad.php", json.toString(), onHttpRequest);//发消息
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载用户信息
     *
     * @param mContext
     * @param onHttpRequest
     */
    public void loadOnlineUserInfo(Context mContext, String paramStr, OnHttpRequest onHttpRequest) {
        // Passes paramStr through unchanged, as do login, the two payment calls, registration and
        // the user-name request below. Building and encoding that string is the caller's job.
        SDKHttp.getInstance(mContext).postStream("http://sdk.example/sdk/newSearchUserBuImeil.php", paramStr, onHttpRequest);//发消息
    }


    /**
     * 用户登陆
     *
     * @param mContext
     * @param paramStr
     * @param onHttpRequest
     */
    public void userLogin(Context mContext, String paramStr, OnHttpRequest onHttpRequest) {
        SDKHttp.getInstance(mContext).postStream("http://sdk.example/sdk/login.php", paramStr, onHttpRequest);//发消息
    }

    /**
     * 用户充值（爱贝支付)
     *
     * @param mContext
     * @param paramStr
     * @param onHttpRequest
     */
    public void orderSubmission(Context mContext, String paramStr, OnHttpRequest onHttpRequest) {
        // The order data comes fully prepared from the caller; this method adds nothing to it.
        SDKHttp.getInstance(mContext).postStream("http://sdk.example/sdk/iapppay/iapppay.php", paramStr, onHttpRequest);//发消息
    }

    /**
     * 用户充值（电嘴)
     *
     * @param mContext
     * @param paramStr
     * @param onHttpRequest
     */
    public void dianzuiPay(Context mContext, String paramStr, OnHttpRequest onHttpRequest) {
        SDKHttp.getInstance(mContext).postStream("http://sdk.example/sdk/dianzhui/dianzhui.php", paramStr, onHttpRequest);//发消息
    }

    /**
     * 获取爱贝的配置
     *
     * @param mContext
     * @param onHttpRequest
     */
    public void getIApppayKey(Context mContext, OnHttpRequest onHttpRequest) {
        // Fetches the payment configuration with an empty body, like the ping request.
        SDKHttp.getInstance(mContext).postStream("http://sdk.example/sdk/get_iapppay_config.php", "", onHttpRequest);//发消息
    }

    /**
     * 注册
     *
     * @param mContext
     * @param paramStr
     * @param onHttpRequest
     */
    public void SDKUserRegister(Context mContext, String paramStr, OnHttpRequest onHttpRequest) {
        SDKHttp.getInstance(mContext).postStream("http://sdk.example/sdk/register.php", paramStr, onHttpRequest);//发消息
    }

    /**
     * 注册时获取用户名
     *
     * @param mContext
     * @param paramStr
     * @param onHttpRequest
     */
    public void userRegisterGetName(Context mContext, String paramStr, OnHttpRequest onHttpRequest) {
        SDKHttp.getInstance(mContext).postStream("http://sdk.example/sdk/getUserName.php", paramStr, onHttpRequest);//发消息
    }

    /**
     * 注册获取验证码
     *
     * @param mContext
     * @param phoneNum
     * @param type
     * @param onHttpRequest
     */
    public void getRegisterIdentification(Context mContext, String phoneNum, String type, OnHttpRequest onHttpRequest) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // The phone number goes under a and the caller's type flag under b. On a JSON failure
            // nothing is sent.
            json.put("a", phoneNum);
            json.put("b", type);
            SDKHttp.getInstance(mContext).postStream("http://sdk.example/sdk/sendCode.php", json.toString(), onHttpRequest);//发送
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 公告
     *
     * @param mContext
     * @param gid
     * @param appid
     * @param onHttpRequest
     */
    public void getAnouncement(final Context mContext, int gid, final String appid, OnHttpRequest onHttpRequest) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // gid goes in as a JSON number and appid as a string. A JSON failure is swallowed
            // without even a log, so the callback just never fires.
            json.put("a", gid);
            json.put("b", appid);
            SDKHttp.getInstance(mContext).postStream("http://sdk.example/sdk/announce.php", json.toString(), onHttpRequest);//发送
        } catch (JSONException e) {
        }
    }

}
