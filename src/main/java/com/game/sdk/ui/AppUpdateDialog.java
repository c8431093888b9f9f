/*
 * Forced-update dialog that the back key and outside touches cannot close, so its button is the
 * only way forward. The constructor inflates the layout and wires the button, and setAppUpdateData
 * then supplies the address and the labels.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

/**
 * 强制更新Dialog：显示新版本号和大小，点击按钮打开下载地址
 */
public class AppUpdateDialog extends Dialog {
    private TextView tvVersion;
    private TextView tvSize;
    private View btnUpdate;
    private String url;

    public AppUpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        int id = context.getResources().getIdentifier("dialog_app_update", "layout", context.getPackageName());
        setContentView(id);
        // The dialog also stays up after the button is tapped, since the click handler never
        // dismisses it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        tvVersion = (TextView) findViewById(getContext().getResources().getIdentifier("tv_update_version", "id", getContext().getPackageName()));
        tvSize = (TextView) findViewById(getContext().getResources().getIdentifier("tv_update_size", "id", getContext().getPackageName()));
        btnUpdate = findViewById(getContext().getResources().getIdentifier("btn_update", "id", getContext().getPackageName()));
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The new-task flag lets the view start even when the dialog's context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Call this before the button can be tapped, because url is null until then; a versionName of
     * "2.0" shows as 最新版本：2.0.
     */
    public void setAppUpdateData(String url, String size, String versionName) {
        this.url = url;
        tvVersion.setText("最新版本：" + versionName);
        tvSize.setText("安装包大小：" + size);
    }
}
