/*
 * Stand-in for the host framework's SDKParams (com.bzsuper.sdk); the plug-in reads nothing from it.
 */
package com.bzsuper.sdk;

public class SDKParams {
}
