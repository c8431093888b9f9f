/*
 * Stand-in for the host framework's activity callback (com.bzsuper.sdk): the members the plug-in
 * overrides.
 */
package com.bzsuper.sdk;

public class ActivityCallbackAdapter {
    public void onDestroy() {
    }

    public void onBackPressed() {
    }
}
