/*
 * Minimal game screen with five buttons that call login, pay, logout, switch account and exit on
 * M399SDK. onCreate then hands the activity to BzSDK and starts the SDK's init. The buttons are
 * public so tests can click them directly.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bzsuper.sdk.BzSDK;
import com.bzsuper.sdk.PayParams;
import com.bzsuper.sdk.SDKParams;
import com.u8.sdk.M399SDK;

/** A game's activity as the host framework runs it: it hands itself to BzSDK and calls the plug-in. */
public class GameActivity extends Activity {
    public Button loginButton, payButton, logoutButton, switchButton, exitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        loginButton = button(layout, "登录", v -> M399SDK.getInstance().login());
        // The order id includes the current millisecond, so taps in different milliseconds send
        // different orders.
        payButton = button(layout, "充值6元", v -> M399SDK.getInstance().pay(
                new PayParams("order-" + System.currentTimeMillis(), "ext", "role1", 6, "s1", "元宝", "60元宝")));
        logoutButton = button(layout, "注销", v -> M399SDK.getInstance().logout());
        switchButton = button(layout, "切换账号", v -> M399SDK.getInstance().switchLogin());
        exitButton = button(layout, "退出", v -> M399SDK.getInstance().exit());
        setContentView(layout);

        // BzSDK receives the activity before initSDK runs.
        BzSDK.getInstance().setContext(this);
        M399SDK.getInstance().initSDK(this, new SDKParams());
    }

    private Button button(LinearLayout layout, String text, View.OnClickListener listener) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(listener);
        layout.addView(b);
        return b;
    }
}
