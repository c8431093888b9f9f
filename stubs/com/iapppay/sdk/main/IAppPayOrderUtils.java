/*
 * Stand-in for the billing SDK's signature check (com.iapppay): a paid answer is
 * "transdata=<order data>&sign=<HMAC-SHA256 of the order data, hex>", checked against the key.
 */
package com.iapppay.sdk.main;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class IAppPayOrderUtils {
    private static final String SIGN = "&sign=";

    public static boolean checkPayResult(String signvalue, String key) {
        if (signvalue == null || key == null || key.length() == 0 || !signvalue.startsWith("transdata=")) {
            return false;
        }
        int at = signvalue.lastIndexOf(SIGN);
        if (at < 0) {
            return false;
        }
        String transdata = signvalue.substring("transdata=".length(), at);
        String expected = sign(transdata, key);
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                signvalue.getBytes(StandardCharsets.UTF_8));
    }

    static String sign(String transdata, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(transdata.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return "transdata=" + transdata + SIGN + hex;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
