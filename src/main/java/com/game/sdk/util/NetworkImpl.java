/*
 * Builds a fresh DefaultHttpClient on each call, with a 10 s connect timeout and a 15 s read
 * timeout, routed through the device's default proxy when one is set.
 */
package com.game.sdk.util;

import android.content.Context;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 网络客户端，跟随设备的代理设置
 */
public class NetworkImpl {

    /**
     * @return 无网络时返回null
     */
    public static HttpClient getHttpClient(Context context) {
        // Returns null whenever Util.isNetWorkConneted reports false, so callers must check for
        // null.
        if (!Util.isNetWorkConneted(context)) {
            return null;
        }
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 15000);
        String host = android.net.Proxy.getDefaultHost();
        int port = android.net.Proxy.getDefaultPort();
        // Both the host and the port must be valid; otherwise the client connects directly.
        if (host != null && port > 0) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
        }
        return new DefaultHttpClient(params);
    }
}
