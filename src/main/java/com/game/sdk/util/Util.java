/*
 * Static helpers for the SDK. They fill TTWAppService's app, game and agent ids from manifest
 * meta-data or from a config class found by reflection, read a channel name from the APK's own zip
 * entries, build and cache a device id, make order and random ids, and append text to files. They
 * also wrap small platform checks: network, orientation, toast and clipboard. getGameAndAppId
 * calls getChannel, so a channel entry packed into the APK overrides the manifest agent id.
 * getDeviceId keeps its result in SharedPreferences, so the id is built on the first call and read
 * back on later calls.
 */
package com.game.sdk.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.game.sdk.TTWAppService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * util类
 */
public class Util {
    /**
     * 获取订单ID
     */
    public static String getOrderId() {
        // The order id is just the current time in milliseconds as decimal text, so two calls
        // within the same millisecond return the same id.
        String orderId = "";
        orderId += System.currentTimeMillis();
        return orderId;
    }

    public static String getRandom16() {
        String digits = "";
        Random random = new Random();
        // The first digit is 1 to 9, so the number never starts with 0, and the fifteen digits
        // after it give exactly 16 digits. The BigInteger round trip therefore returns the same
        // text, which is also printed to standard output.
        digits += (random.nextInt(9) + 1);
        for (int i = 0; i < 15; i++) {
            digits += random.nextInt(10);
        }

        BigInteger bigint = new BigInteger(digits);
        System.out.println(bigint);
        return bigint.toString();
    }

    /**
     * 获取用户代理
     *
     * @param context
     * @return
     */
    public static String getUserUa(Context context) {
        // A throwaway WebView is built only to read its default user agent string, and it is
        // destroyed right after.
        WebView webView = new WebView(context);
        webView.layout(0, 0, 0, 0);
        WebSettings settings = webView.getSettings();
        String userAgent = settings.getUserAgentString();
        webView.destroy();
        Logger.msg(userAgent);
        return userAgent;
    }

    /**
     * 获取游戏在渠道上的id和游戏id
     * 在清单文件的便用name
     *
     * @param context
     */
    public static void getGameAndAppId(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // The channel is read first so that, after the manifest agent id is stored, a
            // non-empty channel can replace it.
            String channel = getChannel(context);



            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // If the manifest has no meta-data, none of the three ids is touched and they keep any
            // earlier values.
            if (metaData != null) {
                // getInt returns 0 when a key is absent or not an integer, so a missing CY_APPID
                // or CY_GAMEID becomes the text "0" rather than null.
                TTWAppService.appid = metaData.getInt("CY_APPID")+"";
                TTWAppService.gameid = metaData.getInt("CY_GAMEID")+"";
                // getString gives null when CY_AGENT is missing; a channel found in the APK still
                // overrides it.
                TTWAppService.agentid = metaData.getString("CY_AGENT");
                if (channel != null && !"".equals(channel)) {
                    TTWAppService.agentid = channel;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 用反射拿到游戏id和appid
     *
     * @param context
     */
    public static void reflectGameAndAppId(Context context) {
        //反射 拿到ttwconfig
        try {
            // All three methods and the instance are obtained before any field is written. A
            // missing class, method or constructor therefore leaves appid, gameid and agentid
            // unchanged. Only a failure inside one of the invocations can leave them partly
            // updated, in the order game id, app id, agent id.
            Class<?> cls = Class.forName("com.tiantianwan.game.sdk.TTWconfig");
            Method method_gameid = cls.getDeclaredMethod("getGameId", Context.class);
            method_gameid.setAccessible(true);

            Method method_appid = cls.getDeclaredMethod("getAppId", Context.class);
            method_appid.setAccessible(true);

            Method method_agent = cls.getDeclaredMethod("getAgent", Context.class);
            method_agent.setAccessible(true);

            // Needs an accessible no-argument constructor on the config class. Otherwise the
            // exception is printed and nothing is assigned.
            Object obj = cls.newInstance();

            TTWAppService.gameid = (String) method_gameid.invoke(obj, context);
            TTWAppService.appid = (String) method_appid.invoke(obj, context);
            TTWAppService.agentid = (String) method_agent.invoke(obj, context);

            Logger.msg("反射获取的tiantianwan_____>appid：" + TTWAppService.appid + "    " + "gameid:" + TTWAppService.gameid);
            Logger.msg("agentid:" + TTWAppService.agentid);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }


    /**
     * 获取渠道号
     *
     * @param context
     * @return
     */
    public static String getChannel(Context context) {
        // Scans the installed APK file itself and stops at the first entry whose name begins with
        // META-INF/gamechannel.
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/gamechannel")) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            // On a read error the loop stops and ret keeps whatever it held, usually the empty
            // string. The zip file is still closed in finally.
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The channel is everything after the first underscore. An entry
        // META-INF/gamechannel_abc_01 splits into three parts and yields abc_01. With no matching
        // entry, ret stays empty, split gives one part and the result is the empty string; the
        // same happens for an entry with no underscore.
        String[] split = ret.split("_");
        if (split != null && split.length >= 2) {
            return ret.substring(split[0].length() + 1);
        }
        return "";
    }


    /**
     * 获取设备ID
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {

        SharedPreferences userDeviceInfo = context.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);
        // A stored non-empty id is returned as it is, so later changes to the hardware values
        // never alter an id once saved.
        String deviceAllId = userDeviceInfo.getString(Constants.DEVICE_ID, "");
        if (deviceAllId.length() > 0) {
            Logger.msg("deviceId " + deviceAllId);
            return deviceAllId;
        }
        String androidId = null;
        Uri gsfUri = Uri.parse("content://com.google.android.gsf.gservices");
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String macAddress = null;
        try {
            // Any failure here, including a null MAC or a missing WifiManager, leaves macAddress
            // null. Colons are removed so only the hex digits remain.
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  //取得WiFiManager
            WifiInfo info = wifi.getConnectionInfo(); //取得WifiInfo
            macAddress = info.getMacAddress(); //取得mac地址,有':'号哒
            macAddress = macAddress.replace(":", "");  //去掉':'号
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] selectionArgs = {"android_id"};

        String gsfIdKey = null;
        // Queries a content provider, passing android_id as the selection argument. A null cursor
        // makes moveToFirst throw NullPointerException, which the first catch logs, leaving
        // gsfIdKey null.
        Cursor cursor = context.getContentResolver().query(gsfUri, null, null, selectionArgs, null);

        try {
            if (cursor.moveToFirst()) {
                final int count = cursor.getColumnCount();
                if (count >= 2) {
                    Logger.msg("getDeviced-i " + count);
                    Logger.msg("getDeviced-localCursor.getString(1) " + cursor.getString(1));
                    Logger.msg("getDeviced-Long.parseLong(localCursor.getString(1) " + Long.parseLong(cursor.getString(1)));
                    Logger.msg("getDeviced-Long.parseLong(localCursor.getString(1) " + Long.toHexString(Long.parseLong(cursor.getString(1))));

                    // Column 1 is parsed as a decimal long and written as hex, so "255" becomes
                    // "ff". A non-numeric value lands in the NumberFormatException catch.
                    gsfIdKey = Long.toHexString(Long.parseLong(cursor.getString(1)));
                }
            } else {
                Logger.msg("not gsf Google Account not added / GSF have not been started before");
            }
        } catch (NullPointerException e) {
            Logger.msg("not gsf NullPointerException Your device do not have GSF / GTalk");
        } catch (NumberFormatException e) {
            Logger.msg("not gsf NumberFormatException Your device do not have GSF / GTalk");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.msg("not gsf Exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The IMEI and SIM serial reads can throw, for instance a SecurityException without the
        // phone permission. Each failure just leaves its own value null.
        String deviceId = null;
        try {
            // imei
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String simSerialNumber = null;
        try {
            // sim卡序列号
            simSerialNumber = tm.getSimSerialNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset so that the joins below start from nothing rather than from the empty cached
        // string.
        deviceAllId = null;

        // 依次拼接 mac、android_id、gsf id、imei、sim卡序列号
        if (macAddress != null) {
            // Each available piece is appended to what came before without a separator. A piece
            // becomes the start when every earlier one was null.
            deviceAllId = macAddress;
            if (androidId != null) {
                deviceAllId = deviceAllId + androidId;
            }
        } else if (androidId != null) {
            deviceAllId = androidId;
        }
        if (deviceAllId != null) {
            if (gsfIdKey != null) {
                deviceAllId = deviceAllId + gsfIdKey;
            }
        } else {
            if (gsfIdKey != null)
                deviceAllId = gsfIdKey;
        }
        if (deviceAllId != null) {
            if (deviceId != null) {
                deviceAllId = deviceAllId + deviceId;
            }
        } else {
            if (deviceId != null)
                deviceAllId = deviceId;
        }
        if (deviceAllId != null) {
            if (simSerialNumber != null) {
                deviceAllId = deviceAllId + simSerialNumber;
            }
        } else {
            if (simSerialNumber != null)
                deviceAllId = simSerialNumber;
        }
        // Only the first 30 characters survive. For example, a 12-character MAC plus a
        // 16-character Android id gives 28 characters, so only 2 characters of the provider's hex
        // id remain and the IMEI and SIM serial are dropped entirely. If all five pieces are null,
        // 30 random characters are used instead.
        if (deviceAllId != null) {
            deviceAllId = deviceAllId.trim();
            if (deviceAllId.length() > 30) {
                deviceAllId = deviceAllId.substring(0, 30);
            }
        } else {
            deviceAllId = getRandomString(30);
        }
        // commit writes synchronously, so the id is stored before it is returned and the next call
        // takes the early return.
        SharedPreferences.Editor editor = userDeviceInfo.edit();
        editor.putString(Constants.DEVICE_ID, deviceAllId);
        editor.commit();
        Logger.msg("deviceAllId " + deviceAllId);
        return deviceAllId;
    }


    public static String getRandomString(int len) {
        // Each of the len characters is drawn independently from the 62 digits and letters. A len
        // of 0 or less gives an empty string, since the loop never runs.
        String base = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuffer sb = new StringBuffer();
        Random random = new Random();
        int range = base.length();
        for (int i = 0; i < len; i++) {
            sb.append(base.charAt(random.nextInt(range)));
        }
        return sb.toString();
    }

    /**
     * 追加写入文本到文件
     *
     * @param strcontent
     */
    public static void writeTxtToFile(String strcontent, String mPath, String mName) {
        // The path is built by plain concatenation of mPath and mName, so mPath needs a trailing
        // separator. makeFilePath has already tried to create the directory and an empty file
        // before the existence check runs.
        makeFilePath(mPath, mName);
        String strFilePath = mPath + mName;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Logger.msg("TestFile Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Mode rwd writes the content through to storage on each write. Seeking to the current
            // length makes every call append, and each line ends with CR LF in the platform
            // default charset. Any failure is only logged, and the text is lost.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            Logger.msg("TestFile Error on write File:" + e);
        }
    }

    /**
     * 生成指定文件
     *
     * @param mPath 路径
     * @param mName 名字
     * @return
     */
    public static File makeFilePath(String mPath, String mName) {
        File file = null;
        // makeRootDirectory creates only the last directory level. When parents are missing,
        // createNewFile fails with a printed trace, and the returned File then does not exist on
        // disk.
        makeRootDirectory(mPath);
        try {
            file = new File(mPath + mName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 目录不存在时创建目录
     *
     * @param filePath
     */
    public static void makeRootDirectory(String filePath) {
        File file;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // mkdir makes only the last path level, and its result is ignored.
                file.mkdir();
            }
        } catch (Exception e) {
            Logger.msg("error: " + e);
        }
    }

    /**
     * 判断网络是否连接
     *
     * @param ctx 上下文
     * @return true 网络可以 false  网络不可用
     */
    public static boolean isNetWorkConneted(Context ctx) {
        boolean bConneted = false;
        try {
            ConnectivityManager cmr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cmr != null) {
                NetworkInfo networkinfo = cmr.getActiveNetworkInfo();
                // True only when an active network exists and reports itself available. Any
                // exception, or a missing ConnectivityManager, leaves the answer false.
                if (networkinfo != null && networkinfo.isAvailable()) {
                    bConneted = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bConneted;
    }


    /**
     * 显示 Toast
     *
     * @param context 上下文
     * @param msg     文字
     */
    public static void shortToastShow(Context context, String msg) {
        try {
            // Any exception from building or showing the toast is printed and swallowed.
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否竖屏显示
     *
     * @param context 上下文
     * @return true 竖屏显示 其他情况 false
     */
    public static boolean isScreenPORTRAIT(Context context) {
        Configuration mConfiguration = context.getResources().getConfiguration();
        int ori = mConfiguration.orientation;
        // An undefined or any other orientation falls through to false, so only an explicit
        // portrait counts.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return false;
    }

    /**
     * 复制粘贴
     *
     * @param mContext
     * @param ll_value
     * @return
     */
    public static boolean CopyToClipboar(Context mContext, String ll_value) {
        //获取剪贴板管理器：
        ClipboardManager cbx = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns true whenever setText returns; a failure surfaces as an exception, never as
        // false.
        cbx.setText(ll_value);
        return true;
    }


}
