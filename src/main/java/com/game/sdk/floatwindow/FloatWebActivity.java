/*
 * Page that shows the "title" extra in a header and loads the "url" extra in a WebView with
 * JavaScript on; the close icon finishes the activity. The layout and views are found by resource
 * name at run time, in the app's own package.
 */
package com.game.sdk.floatwindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 网页页面：标题为 title，显示 url
 */
public class FloatWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("activity_float_web", "layout", getPackageName()));
        TextView title = (TextView) findViewById(getResources().getIdentifier("tv_web_title", "id", getPackageName()));
        title.setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(getResources().getIdentifier("wv_float_web", "id", getPackageName()));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(getResources().getIdentifier("iv_web_close", "id", getPackageName()))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }
}
