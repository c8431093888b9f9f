/*
 * Shows a modal payment-method chooser and submits the order. setData stores the order details and
 * listener. Tapping either method icon records payMethod and toggles the matching check mark. The
 * pay button builds a JSON order request and passes it to UserManager.dianzuiPay. A result with
 * code 1 opens the returned URL in FloatWebActivity and closes the dialog; other outcomes report a
 * PaymentErrorMsg to the listener with the server code, or with -1, -2 or -3. setData must run
 * before pay is pressed, because toPay reads those fields.
 */
package com.game.sdk.ui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import okhttp3.Call;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.sdkhttp.OnHttpRequest;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: PayDialog
 * @Description: 支付方式选择Dialog
 */
public class PayDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    /**
     * Filled by name lookup in initWidget; only ivClose, btnPay, ivZfb and ivWx get click
     * listeners, while the two check views only change visibility.
     */
    private View ivClose, btnPay, ivZfb, ivZfbCheck, ivWx, ivWxCheck;
    // 0表示未选择支付方式，1表示选择支付宝， 2表示选择微信
    private int payMethod = 0;
    private String roleId;
    private String serverId;

    // 商品名称
    private String productName;
    // 商品介绍
    private String productDesc;
    // 传入的自定义参数
    private String Attach;
    // 金额
    private String Money;
    // 订单
    private String orderId;

    /**
     * May be null; every error path checks it before calling paymentError.
     */
    private OnPaymentListener payListener;

    public PayDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // The layout is resolved by name at runtime, so the host package must contain a layout
        // named dialog_pay.
        int id = context.getResources().getIdentifier("dialog_pay", "layout", context.getPackageName());
        setContentView(id);
        // Both calls block outside taps and back, so the dialog closes only through the close icon
        // or after an order succeeds.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initWidget();
    }

    private void initWidget() {
        // Each view id is looked up by resource name in the host package rather than through a
        // generated R class.
        ivClose = findViewById(getContext().getResources().getIdentifier("iv_close_pay_dialog", "id", getContext().getPackageName()));
        btnPay = findViewById(getContext().getResources().getIdentifier("btn_pay", "id", getContext().getPackageName()));
        ivZfb = findViewById(getContext().getResources().getIdentifier("iv_zfb_icon", "id", getContext().getPackageName()));
        ivZfbCheck = findViewById(getContext().getResources().getIdentifier("im_check_zfb", "id", getContext().getPackageName()));
        ivWx = findViewById(getContext().getResources().getIdentifier("iv_wx_icon", "id", getContext().getPackageName()));
        ivWxCheck = findViewById(getContext().getResources().getIdentifier("im_check_wx", "id", getContext().getPackageName()));
        ivClose.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        ivZfb.setOnClickListener(this);
        ivWx.setOnClickListener(this);
    }

    public void setData(String roleid, String money, String serverid, String productname,
                        String productdesc, String attach, OnPaymentListener paylistener) {
        this.roleId = roleid;
        this.Money = money;
        this.serverId = serverid;
        this.productName = productname;
        this.productDesc = productdesc;
        this.Attach = attach;
        this.payListener = paylistener;
    }


    @Override
    public void onClick(View v) {
        // Views are matched by id, and only the four views with listeners can reach this method.
        if (v.getId() == ivClose.getId()) {
            dismiss();
        } else if (v.getId() == ivZfb.getId()) {
            // Choosing one method hides the other's check mark, so at most one check is visible;
            // payMethod keeps its value until the other icon is tapped.
            payMethod = 1;
            ivZfbCheck.setVisibility(View.VISIBLE);
            ivWxCheck.setVisibility(View.GONE);
        } else if (v.getId() == ivWx.getId()) {
            payMethod = 2;
            ivWxCheck.setVisibility(View.VISIBLE);
            ivZfbCheck.setVisibility(View.GONE);
        } else if (v.getId() == btnPay.getId()) {
            // payMethod 1 or 2 becomes the paytype string "1" or "2"; 0 sends no request and only
            // shows a toast.
            if (payMethod == 1) {
                toPay("1");
            } else if (payMethod == 2) {
                toPay("2");
            } else {
                Toast.makeText(mContext, "请选择支付方式", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void toPay(String paytype) {
        try {
            JSONObject json = new JSONObject();
            json.put("a", paytype);
            json.put("b", Money);
            // The username comes from the user info currently held by UserManager.
            json.put("c", UserManager.getInstance(mContext).getUserInfo().username);
            json.put("d", roleId);
            json.put("e", serverId);
            json.put("f", TTWAppService.gameid);
            // 时间戳加四位随机数生成订单号
            Random rand = new Random();
            int randpre = rand.nextInt(9999);
            // nextInt(9999) yields 0..9998; % 9000 maps this to 0..8999 and +1000 to 1000..9999,
            // so the suffix is always four digits (9500 gives 500 then 1500, 123 gives 1123).
            int add = (randpre % 9000) + 1000;
            // The order id is the millisecond timestamp digits followed by that suffix; each press
            // of pay overwrites orderId.
            orderId = "" + System.currentTimeMillis() + add;
            json.put("g", orderId);
            json.put("h", TTWAppService.dm.imeil);
            json.put("j", TTWAppService.appid);
            json.put("k", TTWAppService.agentid);
            json.put("l", productName);
            json.put("m", productDesc);
            json.put("n", Attach);
            json.put("o", getCurrentApplicationName(mContext));
            json.put("p", getAppProcessName(mContext));
            json.put("fcallbackurl", "");

            UserManager.getInstance(mContext).dianzuiPay(mContext, json.toString(), new OnHttpRequest() {

                @Override
                public void onSuccess(ResultCode resultCode) {
                    if (resultCode != null) {
                        if (resultCode.code == 1) {
                            // Runs on data before resultCode.url is read, so keep this order.
                            resultCode.parseOrderJsonToStr(resultCode.data);
                            web("充值中心", resultCode.url);
                            // The web page is started first, then the dialog closes.
                            dismiss();
                        } else {
                            Util.shortToastShow(mContext, resultCode.msg);
                            if (payListener != null) {
                                PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
                                paymentErrorMsg.resultCode = resultCode.code;
                                paymentErrorMsg.msg = resultCode.msg;
                                payListener.paymentError(paymentErrorMsg);
                            }
                        }
                    } else {
                        // A null result is reported as code -1.
                        Util.shortToastShow(mContext, "提交支付订单失败！");
                        if (payListener != null) {
                            PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
                            paymentErrorMsg.resultCode = -1;
                            paymentErrorMsg.msg = "ResultCode is null!";
                            payListener.paymentError(paymentErrorMsg);
                        }
                    }
                }

                @Override
                public void onFailed(Call request, IOException e) {
                    e.printStackTrace();
                    Util.shortToastShow(mContext, "网络连接出错,请确认！！");

                    if (payListener != null) {
                        PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
                        // Network failures are reported as code -2.
                        paymentErrorMsg.resultCode = -2;
                        // getMessage may be null; the listener then gets a null message.
                        paymentErrorMsg.msg = e.getMessage();
                        payListener.paymentError(paymentErrorMsg);
                    }
                }
            });

        } catch (JSONException e) {
            // JSON errors are reported as code -3, and this path shows no toast.
            e.printStackTrace();
            if (payListener != null) {
                PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
                paymentErrorMsg.resultCode = -3;
                paymentErrorMsg.msg = e.getMessage().toString();
                payListener.paymentError(paymentErrorMsg);
            }

        }

    }

    /**
     * 获取当前的应用名称
     */
    private String getCurrentApplicationName(Context context) {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;

        try {
            packageManager = context.getApplicationContext().getPackageManager();
            // The label is read for the application's own package.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);

        return applicationName;
    }


    /**
     * Finds the name of the current process by matching this pid against the running process list;
     * it returns "" when no entry matches.
     */
    public static String getAppProcessName(Context context) {
        //当前应用pid
        int pid = android.os.Process.myPid();
        //任务管理类
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //遍历所有运行中的进程
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == pid)//得到当前应用
                return info.processName;//返回进程名
        }
        return "";
    }

    private void web(String name, String url) {
        Intent intent_view = new Intent(mContext, FloatWebActivity.class);
        intent_view.putExtra("url", url);
        intent_view.putExtra("title", name);
        // NEW_TASK lets startActivity work even when mContext is not an Activity.
        intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent_view);
    }

}
