/*
 * Stand-in for the host framework's activity callback (com.bzsuper.sdk): the host calls these from
 * the game's activity.
 */
package com.bzsuper.sdk;

public class ActivityCallbackAdapter {
    public void onDestroy() {
    }

    public void onBackPressed() {
    }
}
