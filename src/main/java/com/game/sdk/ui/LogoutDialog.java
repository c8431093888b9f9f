/*
 * Exit confirmation dialog built by resource name, with the caller's listener captured by the
 * confirm handler. Outside taps do not close it, although it is not marked uncancelable.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.game.sdk.domain.OnLogoutListener;

/**
 * 退出游戏确认Dialog
 */
public class LogoutDialog extends Dialog {

    public LogoutDialog(Context context, int themeResId, final OnLogoutListener onLogoutListener) {
        super(context, themeResId);
        int id = context.getResources().getIdentifier("dialog_logout", "layout", context.getPackageName());
        setContentView(id);
        setCanceledOnTouchOutside(false);
        findViewById(getContext().getResources().getIdentifier("btn_logout_confirm", "id", getContext().getPackageName()))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        onLogoutListener.logoutEvent();
                    }
                });
        findViewById(getContext().getResources().getIdentifier("btn_logout_cancel", "id", getContext().getPackageName()))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
    }
}
