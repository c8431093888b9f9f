/*
 * Eager singleton: get always returns the one instance created when the class loads.
 */
package com.game.sdk.sdkhttp;

/**
 * 运行平台（Android）
 */
public class Platform {
    private static final Platform PLATFORM = new Platform();

    public static Platform get() {
        return PLATFORM;
    }
}
