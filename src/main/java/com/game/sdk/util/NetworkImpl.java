package com.game.sdk.util;

import android.content.Context;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * 网络客户端，跟随设备的代理设置
 */
public class NetworkImpl {

    /**
     * @return 无网络时返回null
     */
    public static HttpClient getHttpClient(Context context) {
        if (!Util.isNetWorkConneted(context)) {
            return null;
        }
        HttpClientBuilder builder = HttpClientBuilder.create().setDefaultRequestConfig(RequestConfig.custom()
                .setConnectTimeout(10000).setSocketTimeout(15000).build());
        String host = android.net.Proxy.getDefaultHost();
        int port = android.net.Proxy.getDefaultPort();
        if (host != null && port > 0) {
            builder.setProxy(new HttpHost(host, port));
        }
        return builder.build();
    }
}
