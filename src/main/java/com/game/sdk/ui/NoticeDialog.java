/*
 * Dialog that loads the given url into a WebView and closes from its close icon, ignoring outside
 * taps. JavaScript stays at the WebView default.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 公告Dialog：显示公告网页
 */
public class NoticeDialog extends Dialog {

    public NoticeDialog(Context context, int themeResId, String url) {
        super(context, themeResId);
        int id = context.getResources().getIdentifier("dialog_notice", "layout", context.getPackageName());
        setContentView(id);
        setCanceledOnTouchOutside(false);
        WebView webView = (WebView) findViewById(getContext().getResources().getIdentifier("wv_notice", "id", getContext().getPackageName()));
        // Keeps followed links inside the dialog's WebView rather than opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        findViewById(getContext().getResources().getIdentifier("iv_close_notice", "id", getContext().getPackageName()))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
    }
}
