/*
 * Sends POST requests whose body is the Encrypt-encoded string, gzip-compressed, and turns each
 * gzip response back into a ResultCode. postStream checks connectivity, then builds the body with
 * Encrypt.encode followed by compress and enqueues it on the shared OkHttp client. The response is
 * parsed on OkHttp's worker thread by analyzeInStream, which calls unzip (gunzip, then
 * Encrypt.decode) and feeds the JSON to ResultCode. Both outcomes are reposted to the main looper
 * before the OnHttpRequest listener sees them. One shared instance is created lazily by
 * initClient, and every later caller reuses it.
 */
package com.game.sdk.sdkhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.Encrypt;
import com.game.sdk.util.Logger;
import com.game.sdk.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络通信
 * 所有的请求和返回都是Gzip压缩格式,并做了相应的加密处理。
 */
public class SDKHttp {

    private Context mContext;
    /**
     * volatile so the double-checked locking in initClient never publishes a half-built instance
     * to another thread.
     */
    private static volatile SDKHttp mInstance;
    private Platform mPlatform;
    private OkHttpClient mOkHttpClient;
    //默认超时时间，10s
    public static final long DEFAULT_MILLISECONDS = 10_000l;
    public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");

    //构造方法私有化，确保只有一个OkhttpClient对象的存在
    private SDKHttp(Context context, OkHttpClient okHttpClient) {
        // With no client supplied, a default one is built with 10 s connect, 15 s read and 20 s
        // write timeouts.
        if (okHttpClient == null) {
            mOkHttpClient = new OkHttpClient().newBuilder()
                    //设置连接超时
                    .connectTimeout(10, TimeUnit.SECONDS)
                    //设置读取超时
                    .readTimeout(15, TimeUnit.SECONDS)
                    //设置回写超时
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        } else {
            mOkHttpClient = okHttpClient;
        }
        this.mContext = context;
        mPlatform = Platform.get();
    }

    /**
     * 静态初始化，简单单例方式，主要针对全局初始化或者APP中只存在一个okhttp继承对象时
     * 一次就设置好，后续请求都是调用不带okhttpclient参数的getInstance方法
     */
    public static SDKHttp initClient(Context context, OkHttpClient okHttpClient) {
        // Only the first call constructs the instance; later calls ignore their context and
        // client, so a custom client takes effect only if initClient runs before any getInstance.
        if (mInstance == null) {
            synchronized (SDKHttp.class) {
                if (mInstance == null) {
                    mInstance = new SDKHttp(context, okHttpClient);
                }
            }
        }
        return mInstance;
    }

    /**
     * 调用单例，针对全局调用
     */
    public static SDKHttp getInstance(Context context) {
        // Passing null means the first caller through this path gets the default-timeout client.
        return initClient(context, null);
    }

    /**
     * 适用于post请求
     *
     * @param url      请求的url
     * @param data     需要发送的数据
     * @param listener 请求响应回调
     */
    public void postStream(final String url, String data, final OnHttpRequest listener) {
        // When offline, only a toast is shown and neither listener callback is ever invoked.
        if(!Util.isNetWorkConneted(mContext)){
            Util.shortToastShow(mContext, "网络不可用，请检查网络！");
            return;
        }
        //使用Gzip压缩传输格式
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, compress(Encrypt.encode(data).getBytes()));
        // The body bytes come from Encrypt.encode(data), converted with the platform default
        // charset and then gzip-compressed.
        Request request = new Request.Builder()
                .addHeader("content-type", "text/html")
                .url(url)
                .post(requestBody)
                .build();
        final Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once; the callbacks below run on an OkHttp worker thread, not the
        // caller's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // An anonymous main-looper Handler plus an empty message moves the listener call
                // onto the UI thread.
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        //返回失败的结果，在外部方面调用失败处理的方法
                        listener.onFailed(call, e);
                    }
                }.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked: any response with a body is parsed. If the body
                // is null, the listener is not called.
                if (response.body() != null) {
                    // Parsing happens here on the worker thread; resultCode may be null, and
                    // onSuccess then receives null.
                    final ResultCode resultCode = analyzeInStream(response.body().byteStream());
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            //返回结果到外部
                            listener.onSuccess(resultCode);
                        }
                    }.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 解析服务器返回的流信息
     */
    private ResultCode analyzeInStream(InputStream inputStream) {

        // Returns null when unzip yields null or the decoded text is not valid JSON; otherwise the
        // ResultCode is filled from the JSON object.
        ResultCode resultCode = null;
        try {
            resultCode = new ResultCode();
            String data = unzip(inputStream);
            if (data != null) {
                JSONObject obj = new JSONObject(data);
                resultCode.parseCommonJsonToStr(obj);
            } else {
                resultCode = null;
            }
        } catch (JSONException e) {
            Logger.msg("analyzeInStream");
            e.printStackTrace();
            resultCode = null;
        }
        return resultCode;
    }

    /**
     * 压缩数据
     */
    private byte[] compress(byte[] data) {
        // Returns the gzip bytes, or null if any exception occurs while compressing.
        byte[] output;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            compress(bais, baos);

            output = baos.toByteArray();
            baos.flush();
            baos.close();
            bais.close();

        } catch (Exception e) {
            Logger.msg("数据压缩异常！");
            e.printStackTrace();
            output = null;
        }
        return output;
    }

    /**
     * 压缩方法
     */
    private void compress(InputStream is, OutputStream os) throws Exception {

        GZIPOutputStream gos = new GZIPOutputStream(os);

        int count;
        // The input is copied in 1024-byte chunks; a 2500-byte input takes reads of 1024, 1024 and
        // 452 bytes.
        byte data[] = new byte[1024];
        while ((count = is.read(data, 0, data.length)) != -1) {
            gos.write(data, 0, count);
        }
        // finish writes the gzip trailer; without it the receiver would see a truncated stream.
        gos.finish();
        // close also closes the wrapped stream, but closing a ByteArrayOutputStream has no effect,
        // so the caller can still call toByteArray.
        gos.close();
    }


    /**
     * 解压并解密服务器返回的数据
     */

    private String unzip(InputStream in) {
        if (in != null) {
            try {
                // The whole response is decompressed into memory before decoding; an IOException
                // or a missing stream makes the method return null.
                GZIPInputStream gin = new GZIPInputStream(new BufferedInputStream(in));
                Logger.msg("kd 文件解压中1。。。");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len = 0;
                // The loop stops when read returns -1 at end of stream, or 0.
                while ((len = gin.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                // 关闭流
                in.close();
                gin.close();
                out.close();
                // The bytes are turned into a String with the platform default charset before
                // Encrypt.decode runs.
                String str_result = new String(out.toByteArray());
                Logger.msg("service Encrypt data:" + Encrypt.decode(str_result));
                return Encrypt.decode(str_result);
            } catch (IOException e) {
                Logger.msg("解压文件异常:" + e.getMessage());
                e.printStackTrace();
            }

        } else {
            Logger.msg("没有输入流========");

        }
        return null;

    }


}
