/*
 * Callback contract through which SDKHttp hands back either a transport failure or a parsed server
 * result.
 */
package com.game.sdk.sdkhttp;

import okhttp3.Call;

import com.game.sdk.domain.ResultCode;

import java.io.IOException;

/**
 * 网络请求回调处理
 */
public interface OnHttpRequest {
    void onFailed(Call call, IOException e);

    void onSuccess(ResultCode resultCode);
}
