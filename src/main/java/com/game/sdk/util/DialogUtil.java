/*
 * Keeps one ProgressDialog at a time in a static field. Showing a new one closes the one already
 * on screen, and the user cannot cancel it.
 */
package com.game.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 全局唯一的加载进度框
 */
public class DialogUtil {
    private static ProgressDialog dialog;

    public static void showDialog(Context context, String msg) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    /** 可在任意线程调用，关闭在主线程进行 */
    public static void dismissDialog() {
        // Capturing the current dialog makes the posted close act on that dialog alone. The field
        // is cleared only if no newer dialog replaced it in the meantime.
        final ProgressDialog shown = dialog;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shown != null && shown.isShowing()) {
                    shown.dismiss();
                }
                if (dialog == shown) {
                    dialog = null;
                }
            }
        });
    }
}
