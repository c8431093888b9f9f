/*
 * Stand-in for the SDK's own server (sign-in, accounts, gift packs, announcements and pay orders),
 * which can't be had here. A small HTTP server on a loopback port; the SDK reaches it through the
 * standard proxy setting (http.proxyHost / http.proxyPort), so the SDK's URLs stay as they are.
 * It speaks the SDK's protocol: the request body is gzip of Encrypt.encode(json), the answer is
 * gzip of Encrypt.encode({"code":…,"msg":…,"data":…}). Every answer is worked out from the request
 * and the accounts, codes, sessions and packs it holds in memory. No money moves here.
 */
package com.game.sdk.server;

import com.game.sdk.util.Encrypt;
import com.game.sdk.util.Md5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {

    /** An account as registered. */
    public static class Account {
        public String username;
        public String password;
        public String device;
        public String type;
        public int uid;
    }

    /** A gift pack and the codes handed out from it, by user. */
    public static class Pack {
        public String id;
        public String title;
        public int total;
        public int residue;
        public String content;
        public String duration;
        public String guide;
        public final Map<String, String> codes = new HashMap<String, String>();
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final String secret = Long.toHexString(random.nextLong());
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String[]> smsCodes = new HashMap<String, String[]>();
    private final List<Pack> packs = new ArrayList<Pack>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, JSONArray> announcements = new HashMap<String, JSONArray>();
    private int counter = 1000;

    /** Settings a run or a test may change. */
    public volatile String maintenance;
    public volatile int version;
    public volatile String versionName = "1.0";
    public volatile boolean forcedUpdate;
    public volatile String messageUrl = "";
    public volatile String noticeUrl;
    public volatile String payAppId = "3001";
    public volatile String payAppKey = "appkey-" + Long.toHexString(random.nextLong());
    public volatile String payPlatformKey = "platkey-" + Long.toHexString(random.nextLong());
    public volatile String tel = "400-800-0000";
    public volatile String qq = "800000000";
    /** Requests (such as "logout.php") the server takes but can't answer: HTTP 404, no body. */
    public final java.util.Set<String> unanswered = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private SdkServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server and points the standard proxy setting at it. */
    public static SdkServer start() throws IOException {
        SdkServer server = new SdkServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
        return server;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        http.stop(0);
    }

    /** Each request as "name.php {json}", in the order they came. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /** The requests to one endpoint, their JSON bodies. */
    public List<JSONObject> requestsTo(String name) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (String r : requests()) {
            if (r.startsWith(name + " ")) {
                String body = r.substring(name.length() + 1);
                try {
                    list.add(body.isEmpty() ? new JSONObject() : new JSONObject(body));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return list;
    }

    public synchronized Account account(String username) {
        return accounts.get(username);
    }

    public synchronized Account addAccount(String username, String password, String device) {
        Account a = new Account();
        a.username = username;
        a.password = password;
        a.device = device;
        a.type = "0";
        a.uid = ++counter;
        accounts.put(username, a);
        return a;
    }

    public synchronized boolean loggedIn(String username) {
        return sessions.containsKey(username);
    }

    /** The code the server would have texted to this mobile number. */
    public synchronized String smsCodeFor(String mobile) {
        for (String[] c : smsCodes.values()) {
            if (c[0].equals(mobile)) {
                return c[1];
            }
        }
        return null;
    }

    public synchronized Pack addPack(String title, int total, int residue, String content, String guide) {
        Pack p = new Pack();
        p.id = String.valueOf(++counter);
        p.title = title;
        p.total = total;
        p.residue = residue;
        p.content = content;
        p.duration = "2026-01-01至2027-12-31";
        p.guide = guide;
        packs.add(p);
        return p;
    }

    /** category is official, person, multigame or game; a personal one is dated today. */
    public synchronized void addAnnouncement(String category, String title, String content) throws JSONException {
        JSONArray list = announcements.get(category);
        if (list == null) {
            list = new JSONArray();
            announcements.put(category, list);
        }
        list.put(new JSONObject().put("id", String.valueOf(++counter)).put("title", title).put("content", content)
                .put("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                .put("url", "http://img.example/announce/" + counter + ".png").put("type", category));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String body = decodeRequest(ex.getRequestBody());
        JSONObject answer;
        try {
            JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            answer = unanswered.contains(name) ? null : answer(path, in);
        } catch (JSONException e) {
            answer = result(0, "参数错误", null);
        }
        // recorded once answered, so a recorded request has already changed the server's state
        requests.add(name + " " + body);
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(Encrypt.encode(answer.toString()).getBytes(StandardCharsets.UTF_8));
        gz.close();
        ex.sendResponseHeaders(200, out.size());
        OutputStream os = ex.getResponseBody();
        os.write(out.toByteArray());
        os.close();
    }

    private static String decodeRequest(InputStream in) throws IOException {
        byte[] raw = in.readAllBytes();
        if (raw.length == 0) {
            return "";
        }
        String text = new String(new GZIPInputStream(new java.io.ByteArrayInputStream(raw)).readAllBytes(),
                StandardCharsets.UTF_8);
        String decoded = Encrypt.decode(text);
        return decoded == null ? "" : decoded;
    }

    private synchronized JSONObject answer(String path, JSONObject in) throws JSONException {
        if (path.endsWith("/sdk/ping.php")) {
            return maintenance != null ? result(1, maintenance, null) : result(0, "正常", null);
        } else if (path.endsWith("/sdk/get_iapppay_config.php")) {
            return result(1, "", new JSONObject().put("app_id", payAppId).put("appkey", payAppKey)
                    .put("platpkey", payPlatformKey));
        } else if (path.endsWith("/sdk/getKefu.php")) {
            return result(1, "", new JSONObject().put("a", tel).put("b", qq).put("c", 10).put("d", "").put("e", packs.isEmpty() ? 0 : 1));
        } else if (path.endsWith("/sdk/version.php")) {
            int current = in.optInt("c");
            JSONObject v = new JSONObject().put("version_name", versionName)
                    .put("version", String.valueOf(version > 0 ? version : current))
                    .put("url", "http://download.example/game-" + versionName + ".apk").put("size", "45.6M")
                    .put("is_last", forcedUpdate ? "1" : "0").put("agent", in.optString("b"));
            return result(1, "", new JSONArray().put(v));
        } else if (path.endsWith("/sdk/getUserName.php")) {
            String name;
            do {
                name = "sdk" + (10000000 + random.nextInt(90000000));
            } while (accounts.containsKey(name));
            return result(1, "", new JSONObject().put("a", name));
        } else if (path.endsWith("/sdk/sendCode.php")) {
            String mobile = in.optString("a");
            if (!mobile.matches("1[0-9]{10}")) {
                return result(0, "手机号格式错误", null);
            }
            String id = String.valueOf(++counter);
            smsCodes.put(id, new String[]{mobile, String.valueOf(100000 + random.nextInt(900000))});
            return result(1, "验证码已发送", new JSONObject().put("id", id).put("mobile", mobile));
        } else if (path.endsWith("/sdk/register.php")) {
            return register(in);
        } else if (path.endsWith("/sdk/login.php")) {
            Account a = accounts.get(in.optString("a"));
            if (a == null) {
                return result(0, "用户不存在", null);
            }
            if (!a.password.equals(in.optString("b"))) {
                return result(0, "密码错误", null);
            }
            return login(a, "登录成功");
        } else if (path.endsWith("/sdk/newSearchUserBuImeil.php")) {
            JSONArray list = new JSONArray();
            for (Account a : accounts.values()) {
                if (a.device != null && (a.device.equals(in.optString("c")) || a.device.equals(in.optString("b")))) {
                    list.put(new JSONObject().put("a", a.username).put("b", a.password).put("c", a.type));
                }
            }
            return result(1, "", list);
        } else if (path.endsWith("/sdk/logout.php")) {
            return sessions.remove(in.optString("a")) != null ? result(1, "已退出", null) : result(0, "未登录", null);
        } else if (path.endsWith("/sdk/borad.php")) {
            String flag = in.optString("c");
            String url = "4".equals(flag) ? messageUrl : "1".equals(flag) ? noticeUrl : null;
            if (url == null) {
                return result(0, "暂无", null);
            }
            return result(1, "", new JSONObject().put("url", url).put("type", flag)
                    .put("list_url", "http://sdk.example/sdk/message_list.php?u=" + in.optString("b")));
        } else if (path.endsWith("/sdk/announce.php")) {
            JSONObject data = new JSONObject();
            for (Map.Entry<String, JSONArray> e : announcements.entrySet()) {
                data.put(e.getKey(), e.getValue().toString());
            }
            return data.length() == 0 ? result(0, "暂无公告", null) : result(1, "", data);
        } else if (path.endsWith("/sdk/getNewGiftList.php")) {
            return giftList(in);
        } else if (path.endsWith("/sdk/getNewGiftInfo.php")) {
            return giftInfo(in);
        } else if (path.endsWith("/sdk/iapppay/iapppay.php")) {
            String refused = refuseOrder(in);
            if (refused != null) {
                return result(0, refused, null);
            }
            return result(1, "", new JSONObject().put("transid", "T" + (++counter)).put("appid", payAppId));
        } else if (path.endsWith("/sdk/dianzhui/dianzhui.php")) {
            String refused = refuseOrder(in);
            if (refused == null && !in.optString("a").matches("[12]")) {
                refused = "支付方式错误";
            }
            if (refused != null) {
                return result(0, refused, null);
            }
            return result(1, "", new JSONObject().put("url", "http://pay.example/dianzhui/pay.php?order="
                    + in.optString("g") + "&type=" + ("1".equals(in.optString("a")) ? "alipay" : "wechat")));
        }
        return null;
    }

    private JSONObject register(JSONObject in) throws JSONException {
        String username = in.optString("a");
        String password = in.optString("b");
        String phone = in.optString("i");
        if (username.isEmpty() || password.isEmpty()) {
            return result(0, "用户名和密码不能为空", null);
        }
        if (accounts.containsKey(username)) {
            return result(0, "用户名已存在", null);
        }
        if (!phone.isEmpty() && username.equals(phone)) {
            String[] sent = smsCodes.get(in.optString("k"));
            if (sent == null || !sent[0].equals(phone) || !sent[1].equals(in.optString("j"))) {
                return result(0, "验证码错误", null);
            }
            smsCodes.remove(in.optString("k"));
        }
        return login(addAccount(username, password, in.optString("f")), "注册成功");
    }

    private JSONObject login(Account a, String msg) throws JSONException {
        long logintime = System.currentTimeMillis() / 1000;
        String sign = Md5Util.md5("username=" + a.username + "&logintime=" + logintime + "&key=" + secret);
        sessions.put(a.username, sign);
        return result(1, msg, new JSONObject().put("username", a.username).put("password", a.password)
                .put("sign", sign).put("logintime", logintime).put("uid", a.uid));
    }

    private String refuseOrder(JSONObject in) {
        if (!sessions.containsKey(in.optString("c"))) {
            return "请先登录";
        }
        if (!in.optString("b").matches("[0-9]+") || Long.parseLong(in.optString("b")) <= 0) {
            return "金额错误";
        }
        return null;
    }

    private JSONObject giftList(JSONObject in) throws JSONException {
        int page = in.optInt("d", 1);
        int size = Integer.parseInt(in.optString("e", "10"));
        String user = in.optString("c");
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < packs.size() && i < page * size; i++) {
            Pack p = packs.get(i);
            String code = p.codes.get(user);
            list.put(packJson(p, code, in.optString("b")));
        }
        return list.length() == 0 ? result(0, "暂无礼包", null) : result(1, "", list);
    }

    private JSONObject giftInfo(JSONObject in) throws JSONException {
        Pack p = null;
        for (Pack each : packs) {
            if (each.id.equals(in.optString("d"))) {
                p = each;
            }
        }
        if (p == null) {
            return result(0, "礼包不存在", null);
        }
        String user = in.optString("c");
        String code = p.codes.get(user);
        if (in.optInt("e") == 2) {
            if (code != null) {
                return result(0, "已领取过该礼包", null);
            }
            if (p.residue <= 0) {
                return result(0, "礼包已领完", null);
            }
            code = Long.toHexString(random.nextLong()).toUpperCase();
            p.codes.put(user, code);
            p.residue--;
            return result(1, "领取成功", new JSONObject().put("id", String.valueOf(++counter)).put("libao_id", p.id)
                    .put("ll_value", code).put("ll_user", user).put("ll_time", System.currentTimeMillis() / 1000)
                    .put("status", "1").put("gameid", in.optString("b")));
        }
        return result(1, "", packJson(p, code, in.optString("b")).put("intro", p.content).put("content", p.content)
                .put("direction", "").put("duration", p.duration).put("guide", p.guide));
    }

    /** A pack as the list and the detail both show it; sequence is the user's code, if held. */
    private static JSONObject packJson(Pack p, String code, String gameid) throws JSONException {
        return new JSONObject().put("id", p.id).put("icon", "http://img.example/libao/" + p.id + ".png")
                .put("title", p.title).put("type", "1").put("total", String.valueOf(p.total))
                .put("residue", String.valueOf(p.residue)).put("ll_id", "").put("sequence", code == null ? "" : code)
                .put("gameid", gameid);
    }

    private static JSONObject result(int code, String msg, Object data) {
        try {
            JSONObject r = new JSONObject().put("code", code).put("msg", msg);
            if (data != null) {
                r.put("data", data.toString());
            }
            return r;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
