/*
 * Stand-in for the host framework's BzSDK (com.bzsuper.sdk), which can't be had here. It keeps the
 * game's activity and every result the plug-in hands back, in order, and logs each one.
 */
package com.bzsuper.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BzSDK {
    private static BzSDK instance;
    private Activity context;
    private final List<String> results = new ArrayList<String>();

    public static BzSDK getInstance() {
        if (instance == null) {
            instance = new BzSDK();
        }
        return instance;
    }

    /** The game hands in its activity before calling the plug-in. */
    public void setContext(Activity context) {
        this.context = context;
    }

    public Activity getContext() {
        return context;
    }

    /** The plug-in's activity callbacks are empty; this stand-in takes them and calls none. */
    public void setActivityCallback(ActivityCallbackAdapter callback) {
    }

    /** What the plug-in handed back, oldest first, e.g. "onResult(1, init success)". */
    public List<String> getResults() {
        return results;
    }

    public void onResult(int code, String msg) {
        record("onResult(" + code + ", " + msg + ")");
    }

    public void onLoginResult(String json) {
        record("onLoginResult(" + json + ")");
    }

    public void onLogout() {
        record("onLogout()");
    }

    public void onSwitchAccount() {
        record("onSwitchAccount()");
    }

    private void record(String result) {
        results.add(result);
        Log.i("BzSDK", result);
        System.out.println("[host] " + result);
    }
}
