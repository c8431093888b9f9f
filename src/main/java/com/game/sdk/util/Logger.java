/*
 * Writes debug logs under one tag; concatenating with "" turns a null message into the text
 * "null".
 */
package com.game.sdk.util;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {
    private static final String TAG = "GameSDK";

    public static void msg(String msg) {
        Log.d(TAG, "" + msg);
    }
}
