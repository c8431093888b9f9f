/*
 * Reversible Base64 coding of UTF-8 text, with null in giving null out; encode("ab") yields
 * "YWI=".
 */
package com.game.sdk.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 请求与返回数据的编码：UTF-8 文本的 Base64，客户端与服务器两端相同。
 */
public class Encrypt {

    public static String encode(String str) {
        if (str == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String str) {
        if (str == null) {
            return null;
        }
        try {
            // The MIME decoder and trim tolerate line breaks and surrounding whitespace; malformed
            // input is logged and returns null.
            return new String(Base64.getMimeDecoder().decode(str.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            Logger.msg("decode error:" + e.getMessage());
            return null;
        }
    }
}
