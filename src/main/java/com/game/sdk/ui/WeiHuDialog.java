/*
 * Shows a dialog built from the dialog_weihu layout whose text view is set through
 * setWeiHuTiShiStr. Back and outside taps cannot close it, so the caller must dismiss it.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 维护Dialog
 */
public class WeiHuDialog extends Dialog {
    private TextView weiHuTiShiTxt;

    public WeiHuDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        int id = context.getResources().getIdentifier("dialog_weihu", "layout", context.getPackageName());
        setContentView(id);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        weiHuTiShiTxt = (TextView) findViewById(getContext().getResources().getIdentifier("weiHuTiShiTxt", "id", getContext().getPackageName()));
    }

    /**
     * Valid only after init has found weiHuTiShiTxt, which the constructor guarantees.
     */
    public void setWeiHuTiShiStr(String str) {
        weiHuTiShiTxt.setText(str);
    }

}
