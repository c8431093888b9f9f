/*
 * Stand-in for the host framework's UserExtraData (com.bzsuper.sdk); the plug-in reads nothing from it.
 */
package com.bzsuper.sdk;

public class UserExtraData {
}
