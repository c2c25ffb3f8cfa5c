// Stand-in for the platform (cloud) server that Session talks to, with the services it hands out:
// domain lookup (QueryA and the "114" HTTP-DNS GET), the files behind its URLs and the IP/point
// location look-ups of LocationUtils. In memory, on a loopback port; codes a real server would
// mail or text go to its log.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.jni.DanaPush;
import com.velravik.video.sdk.platform.constant.DeviceType;

import stubs.shadows.ShadowDanaPush;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

public class PlatformServer {
    private static final int OK = 0;
    private static final int BAD_REQUEST = 100;
    private static final int SESSION_INVALID = 307;
    private static final int LOGGED_ELSEWHERE = 331;
    private static final int USER_EXISTS = 1001;
    private static final int NO_USER = 1002;
    private static final int BAD_CODE = 1003;
    private static final int BAD_PASSWORD = 1004;
    private static final int NO_NEW_VERSION = 1301;
    private static final int NO_DEVICE = 5001;
    private static final int DEVICE_ADDED = 5002;
    private static final int NOT_OWNER = 5003;
    private static final int NO_ORDER = 5101;
    private static final int NO_SERVICE = 5102;

    private static final String[] MAKER = {"Example Camera Works", "shop.example.com", "+1-555-0100"};
    private static final int[][] SERVICES = {{1, 7, 1000}, {2, 30, 3000}}; // id, days kept, cents per 30 days
    private static final String[][] PLACES = {{"116.40,39.90", "Beijing", "Beijing", "203.0.113."},
            {"121.47,31.23", "Shanghai", "Shanghai", "198.51.100."}, {"113.26,23.13", "Guangdong", "Guangzhou", "192.0.2."}};

    private static HttpServer server;
    private static Thread alarms;
    private static String addr, base;
    private static final Random random = new Random();
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, Account> pending = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, Login> logins = new HashMap<>();
    private static final Map<String, Dev> devices = new LinkedHashMap<>();
    private static final List<JsonObject> pushMsgs = new ArrayList<>();
    private static final List<SysMsg> sysMsgs = new ArrayList<>();
    private static final List<Order> orders = new ArrayList<>();
    private static final List<long[]> cloudRecords = new ArrayList<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static String clientVersion;
    private static int clientVersionCode;

    private static class Account {
        String name, pass, alias = "", photoUrl = "";
        int id;
    }

    private static class Login {
        String did;
        boolean expired;
    }

    private static class Dev {
        String id, sn, owner, alias, ip, point, model;
        int index, type, channels, totalDays = 7;
        boolean pub;
        final Set<String> shares = new LinkedHashSet<>(), likes = new LinkedHashSet<>();
        final Map<Integer, Integer> services = new HashMap<>();
    }

    private static class SysMsg {
        int id, type;
        String user, deviceId, alias, from;
        long time;
        boolean read;
    }

    private static class Order {
        String id, deviceId;
        int channel, serviceId, days;
        long start, expire;
        boolean paid;
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    /** One command: its envelope, the caller's account and the paging of a list reply. */
    private static class Call {
        String cmd, did;
        int page, pageSize, count;
        JsonObject body;
        Account me;

        JsonArray page(List<? extends JsonElement> all) {
            count = all.size();
            int from = pageSize > 0 ? Math.max(page - 1, 0) * pageSize : 0;
            int to = pageSize > 0 ? Math.min(from + pageSize, all.size()) : all.size();
            JsonArray out = new JsonArray();
            for (int i = from; i < to; i++) {
                out.add(all.get(i));
            }
            return out;
        }

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        int num(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        }

        List<String> ids() {
            List<String> ids = new ArrayList<>();
            JsonElement e = body.get("device_ids");
            if (e != null && e.isJsonArray()) {
                for (JsonElement id : e.getAsJsonArray()) {
                    ids.add(id.getAsString());
                }
            }
            return ids;
        }
    }

    public static synchronized int start(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", PlatformServer::serve);
        server.start();
        addr = InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        base = "http://" + addr;
        alarms = new Thread(PlatformServer::takeAlarms);
        alarms.setDaemon(true);
        alarms.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            alarms.interrupt();
        }
    }

    /** Arguments: port, then accounts to seed as user:password[:deviceId,deviceId...]. */
    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            String[] a = args[i].split(":");
            addAccount(a[0], a[1], a.length > 2 ? a[2].split(",") : new String[0]);
        }
        log("listening on " + port);
        Thread.currentThread().join();
    }

    /** An activated account, owning the given cameras. */
    public static synchronized void addAccount(String user, String password, String... deviceIds) {
        Account a = new Account();
        a.name = user;
        a.pass = password;
        a.id = 10000 + accounts.size() + 1;
        accounts.put(user, a);
        for (String id : deviceIds) {
            devices.get(id).owner = user;
        }
    }

    /** The last verification code mailed or texted to this account name. */
    public static synchronized String lastCode(String user) {
        return codes.get(user);
    }

    /** Lets the account's session run out: its next command gets SESSION_INVALID. */
    public static synchronized void expireSession(String user) {
        Login login = logins.get(user);
        if (login != null) {
            login.expired = true;
        }
    }

    /** A login of the account from another app: it takes over, the earlier one gets LOGGED_ELSEWHERE. */
    public static synchronized void loginElsewhere(String user) {
        Login login = new Login();
        login.did = "elsewhere-" + user;
        logins.put(user, login);
    }

    /** The nickname and photo the account set from another app. */
    public static synchronized void setProfile(String user, String alias, byte[] jpeg) {
        Account a = account(user);
        a.alias = alias;
        setPhoto(a, jpeg);
    }

    /** The owner shares a camera with the user from another app, or (add false) stops sharing it. */
    public static synchronized void share(String deviceId, String user, boolean add) {
        Dev d = device(deviceId);
        if (add ? d.shares.add(user) : d.shares.remove(user)) {
            sysMsg(user, d, add ? 1 : 2, d.owner);
        }
    }

    private static void setPhoto(Account a, byte[] jpeg) {
        a.photoUrl = putFile("/files/photo/" + a.id + "_" + (files.size() + 1) + ".jpg", jpeg);
    }

    /** The version a client may update to; the package behind its URL is made from it. */
    public static synchronized void setClientVersion(String version, int versionCode) {
        clientVersion = version;
        clientVersionCode = versionCode;
        files.put("/files/update/" + versionCode + ".apk", ("update " + version + " " + versionCode).getBytes(StandardCharsets.UTF_8));
    }

    /** A cloud order of a device; a paid one is in force from now for its days. */
    public static synchronized String addOrder(String deviceId, int channel, int serviceId, int days, boolean paid) {
        serviceRow(serviceId);
        Order o = new Order();
        o.paid = paid;
        o.id = "O" + (orders.size() + 1001);
        o.deviceId = deviceId;
        o.channel = channel;
        o.serviceId = serviceId;
        o.days = days;
        o.start = now();
        o.expire = o.start + days * 86400L;
        orders.add(o);
        return o.id;
    }

    private static void reset() throws IOException {
        accounts.clear();
        pending.clear();
        codes.clear();
        logins.clear();
        devices.clear();
        pushMsgs.clear();
        sysMsgs.clear();
        orders.clear();
        cloudRecords.clear();
        files.clear();
        clientVersion = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("velravik.cameras", "stubs/cameras.txt")))) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.trim().split("\\s*\\|\\s*");
            Dev d = new Dev();
            d.id = f[0];
            d.sn = "SN" + d.id;
            d.alias = d.id;
            d.type = DeviceType.valueOf(f[1]).getNum();
            d.channels = Integer.parseInt(f[2]);
            d.model = f[1] + "-" + f[2] + "CH";
            d.index = devices.size();
            String[] place = PLACES[d.index % PLACES.length];
            d.point = place[0];
            d.ip = place[3] + (10 + d.index);
            devices.put(d.id, d);
        }
    }

    /** Takes the alarms the cameras raise: a push message for the owner, a cloud recording under a paid order. */
    private static void takeAlarms() {
        try {
            while (true) {
                String[] a = DanaDevSession.ALARMS.take().split(",");
                int ch = Integer.parseInt(a[1]);
                long startMs = Long.parseLong(a[2]), lengthMs = Long.parseLong(a[3]);
                DanaPush.PushMsg msg = new DanaPush.PushMsg();
                synchronized (PlatformServer.class) {
                    Dev d = devices.get(a[0]);
                    if (d == null || d.owner == null) {
                        continue;
                    }
                    int id = pushMsgs.size() + 1;
                    byte[] jpeg = jpeg(DanaDevSession.renderVideo(d.id, ch, startMs, 320, 180), 320, 180);
                    JsonObject m = obj("msg_id", id, "device_id", d.id, "chan_no", ch, "msg_type", 1, "att_flag", 1,
                            "att_path", putFile("/files/att/" + id + ".jpg", jpeg), "record_flag", 1, "save_site", 1,
                            "start_time", startMs / 1000, "time_len", lengthMs / 1000, "create_time", startMs / 1000, "is_read", 0);
                    pushMsgs.add(m);
                    if (current(d.id, ch) != null) {
                        cloudRecords.add(new long[]{d.index, ch, startMs / 1000, lengthMs / 1000, 1});
                    }
                    Login login = logins.get(d.owner);
                    if (login == null || login.expired || serviceState(d, 1) != 1) {
                        continue;
                    }
                    msg.msgId = String.valueOf(id);
                    msg.deviceId = d.id;
                    msg.channel = ch;
                    msg.type = 1;
                    msg.attFlag = 1;
                    msg.attPath = m.get("att_path").getAsString();
                    msg.recordFlag = 1;
                    msg.saveSite = 1;
                    msg.startTime = startMs;
                    msg.timeLen = lengthMs;
                    msg.occurrenceTime = startMs;
                }
                ShadowDanaPush.deliver(msg);
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        byte[] out;
        synchronized (PlatformServer.class) {
            if ("POST".equals(ex.getRequestMethod())) {
                out = command(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else if (path.equals("/d")) {
                type = "text/plain";
                out = addr.getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/location/ip")) {
                out = locationByIp(query(ex, "ip")).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/maps/api/geocode")) {
                out = locationByPoint(query(ex, "latlng")).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
                out = files.get(path);
            }
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getRawQuery();
        for (String kv : q == null ? new String[0] : q.split("&")) {
            if (kv.startsWith(key + "=")) {
                return URLDecoder.decode(kv.substring(key.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static byte[] command(String text) {
        JsonObject req = JsonParser.parseString(text).getAsJsonObject();
        Call c = new Call();
        c.cmd = req.get("cmd").getAsString();
        c.did = req.has("app_did") && !req.get("app_did").isJsonNull() ? req.get("app_did").getAsString() : "";
        c.page = req.has("page") ? req.get("page").getAsInt() : 0;
        c.pageSize = req.has("page_size") ? req.get("page_size").getAsInt() : 0;
        JsonElement b = req.get("body");
        c.body = b != null && b.isJsonObject() ? b.getAsJsonObject() : new JsonObject();
        int code = OK;
        JsonElement body = null;
        try {
            body = run(c, req);
        } catch (Fail f) {
            code = f.code;
        }
        JsonObject reply = obj("cmd", c.cmd, "request_id", req.get("request_id").getAsInt(), "code", code,
                "code_msg", code == OK ? "" : "error " + code, "page", c.page, "page_size", c.pageSize, "count", c.count);
        reply.add("body", body == null ? new JsonPrimitive("") : body);
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Checks the session key: user + " " + MD5(cmd + request_id + dana_time + password) + " " + api type. */
    private static Account keyOwner(JsonObject req, Call c) {
        String[] key = req.has("session_key") ? req.get("session_key").getAsString().split(" ") : new String[0];
        Account a = key.length == 3 ? accounts.get(key[0]) : null;
        if (a == null) {
            return null;
        }
        String hash = md5(c.cmd + req.get("request_id").getAsInt() + req.get("dana_time").getAsLong() + a.pass);
        return hash.equalsIgnoreCase(key[1]) ? a : null;
    }

    private static Account session(JsonObject req, Call c) {
        Account a = keyOwner(req, c);
        Login login = a == null ? null : logins.get(a.name);
        if (login == null || login.expired) {
            throw new Fail(SESSION_INVALID);
        }
        if (!login.did.equals(c.did)) {
            throw new Fail(LOGGED_ELSEWHERE);
        }
        return a;
    }

    private static JsonElement run(Call c, JsonObject req) {
        switch (c.cmd) {
            case "QueryA":
                return queryA(c);
            case "UserReg":
                return userReg(c);
            case "UserRegCheck":
                return userRegCheck(c);
            case "UserForgetPwd":
                return forgetPwd(c);
            case "UserForgetPwdCheck":
                return forgetPwdCheck(c);
            case "UserAuth":
                return userAuth(c, req);
            case "AppVerCheck":
                return appVerCheck(c);
            case "GetCloudServices":
                return cloudServices(c);
            case "GetServicesPriceInfo":
                return priceItem(c, price(c.num("service_id"), c.num("time_len")));
            case "DeviceInfo":
                return deviceInfo(c);
            case "UserDeviceList":
                if (c.num("get_type") == 3) {
                    c.me = keyOwner(req, c);
                    return deviceList(c);
                }
                break;
            default:
                break;
        }
        c.me = session(req, c);
        switch (c.cmd) {
            case "UserLogout":
                logins.remove(c.me.name);
                return null;
            case "UserInfo":
                return userInfo(c);
            case "UserEdit":
                c.me.pass = c.str("new_pass");
                return null;
            case "UserSetLikeName":
                c.me.alias = c.str("like_name");
                return null;
            case "UserSetPhoto":
                setPhoto(c.me, Base64.getMimeDecoder().decode(c.str("photo_str")));
                return null;
            case "UserDeviceList":
                return deviceList(c);
            case "DeviceCheckIsAdded":
                return addState(c);
            case "UserDeviceAdd":
                return deviceAdd(c);
            case "UserDeviceDel":
                Dev d = owned(c);
                dropShares(c, d, true);
                d.owner = null;
                return null;
            case "UserDeviceEdit":
                owned(c).alias = c.str("like_name");
                return null;
            case "UserSetLike":
                if (c.num("active") == 1) {
                    device(c.str("device_id")).likes.add(c.me.name);
                } else {
                    device(c.str("device_id")).likes.remove(c.me.name);
                }
                return null;
            case "UserDevicesShareList":
                return shareList(c);
            case "UserDeviceShare":
                return share(c);
            case "UserDeviceShareDel":
                device(c.str("device_id")).shares.remove(c.me.name);
                return null;
            case "UserDeviceServicesGet":
                return servicesGet(c);
            case "UserDeviceServicesApply":
                JsonObject s = c.body.getAsJsonObject("service");
                owned(c).services.put(s.get("service_type").getAsInt(), s.get("service_value").getAsInt());
                return null;
            case "RecordGet":
                return obj("device_id", owned(c).id, "total_days", owned(c).totalDays);
            case "RecordSet":
                owned(c).totalDays = c.num("total_days");
                return null;
            case "GetPushList":
                return pushList(c);
            case "PushSetRead":
                pushMsg(c, c.num("msg_id")).addProperty("is_read", 1);
                return null;
            case "GetSysPushList":
                return sysPushList(c);
            case "SysPushSetRead":
                for (SysMsg m : sysMsgs) {
                    if (m.id == c.num("id") && m.user.equals(c.me.name)) {
                        m.read = true;
                    }
                }
                return null;
            case "DeviceGetCloudState":
                return cloudState(c);
            case "DeviceOrderCloudList":
                return orderList(c);
            case "DeviceGetUpdateCloudInfo":
                return updatePrice(c);
            case "DeviceRenewCloudServices":
                return renewPrice(c);
            case "DeviceOrderCloudAdd":
                return obj("order_id", addOrder(owned(c).id, c.num("chan_no"), c.num("service_id"), c.num("time_len"), false));
            case "UserDelCloudService":
                owned(c);
                for (Order o : orders) {
                    if (o.deviceId.equals(c.str("device_id")) && o.channel == c.num("chan_no")) {
                        o.expire = Math.min(o.expire, now());
                    }
                }
                return null;
            case "UserRecordList":
                return recordList(c);
            case "UserDeviceGetRecordInfo":
                return recordInfo(c);
            default:
                throw new Fail(BAD_REQUEST);
        }
    }

    private static JsonElement queryA(Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement name : c.body.getAsJsonArray("domain_name")) {
            JsonArray ips = new JsonArray();
            ips.add(addr);
            JsonObject a = obj("domain_name", name.getAsString());
            a.add("ip_addr", ips);
            out.add(a);
        }
        c.count = out.size();
        return out;
    }

    private static JsonElement userReg(Call c) {
        String name = c.str("user_name");
        if (accounts.containsKey(name)) {
            throw new Fail(USER_EXISTS);
        }
        Account a = new Account();
        a.name = name;
        a.pass = c.str("user_pass");
        pending.put(name, a);
        sendCode(name);
        return null;
    }

    private static JsonElement userRegCheck(Call c) {
        String name = c.str("user_name");
        Account a = pending.get(name);
        if (a == null) {
            throw new Fail(NO_USER);
        }
        checkCode(name, c.str("active_code"));
        pending.remove(name);
        a.id = 10000 + accounts.size() + 1;
        accounts.put(name, a);
        return null;
    }

    private static JsonElement forgetPwd(Call c) {
        account(c.str("user_name"));
        sendCode(c.str("user_name"));
        return null;
    }

    private static JsonElement forgetPwdCheck(Call c) {
        Account a = account(c.str("user_name"));
        checkCode(a.name, c.str("active_code"));
        a.pass = c.str("new_pass");
        return null;
    }

    private static JsonElement userAuth(Call c, JsonObject req) {
        String[] key = req.get("session_key").getAsString().split(" ");
        Account a = account(key[0]);
        if (keyOwner(req, c) != a) {
            throw new Fail(BAD_PASSWORD);
        }
        Login login = new Login();
        login.did = c.did;
        logins.put(a.name, login);
        return obj("user_id", String.valueOf(a.id));
    }

    private static JsonElement userInfo(Call c) {
        Account a = c.str("user_name").isEmpty() ? c.me : account(c.str("user_name"));
        return obj("user_name", a.name, "like_name", a.alias, "photo_url", a.photoUrl);
    }

    private static JsonElement appVerCheck(Call c) {
        if (clientVersion == null || c.num("client_verid") >= clientVersionCode) {
            throw new Fail(NO_NEW_VERSION);
        }
        String path = "/files/update/" + clientVersionCode + ".apk";
        return obj("soft_ver", clientVersion, "soft_verid", clientVersionCode, "downurl", base + path,
                "file_md5", md5(files.get(path)), "change_log", "");
    }

    private static JsonElement deviceList(Call c) {
        int type = c.num("get_type");
        List<JsonObject> all = new ArrayList<>();
        for (Dev d : devices.values()) {
            boolean mine = c.me != null && c.me.name.equals(d.owner);
            boolean in = type == 1 ? mine
                    : type == 2 ? c.me != null && d.shares.contains(c.me.name)
                    : type == 3 ? d.pub && d.owner != null
                    : type == 4 ? c.me != null && d.likes.contains(c.me.name)
                    : type == 5 && mine && (d.pub || !d.shares.isEmpty());
            if (in) {
                all.add(deviceItem(c, d, type));
            }
        }
        return c.page(all);
    }

    private static JsonObject deviceItem(Call c, Dev d, int getType) {
        Account owner = d.owner == null ? null : accounts.get(d.owner);
        return obj("device_id", d.id, "like_name", d.alias, "sn", d.sn, "device_type", d.type,
                "channel_num", d.channels, "location", d.point, "ip", d.ip,
                "owner_name", owner == null ? "" : owner.name, "owner_like_name", owner == null ? "" : owner.alias,
                "online", online(d) ? 1 : 2, "is_like", c.me != null && d.likes.contains(c.me.name) ? 1 : 0,
                "share_type", d.pub ? 1 : d.shares.isEmpty() ? 0 : 2, "get_type", getType);
    }

    private static JsonElement addState(Call c) {
        List<JsonObject> all = new ArrayList<>();
        for (String id : c.ids()) {
            Dev d = device(id);
            Account owner = d.owner == null ? null : accounts.get(d.owner);
            all.add(obj("device_id", d.id, "is_added", owner == null ? 0 : owner == c.me ? 1 : 2,
                    "online", online(d) ? 1 : 2, "owner_name", owner == null ? "" : owner.name,
                    "owner_like_name", owner == null ? "" : owner.alias));
        }
        return c.page(all);
    }

    private static JsonElement deviceAdd(Call c) {
        Dev d = device(c.str("device_id"));
        if (d.owner != null) {
            throw new Fail(DEVICE_ADDED);
        }
        d.owner = c.me.name;
        d.alias = c.str("like_name").isEmpty() ? d.id : c.str("like_name");
        return null;
    }

    private static JsonElement shareList(Call c) {
        List<JsonObject> all = new ArrayList<>();
        for (String id : c.ids()) {
            JsonArray users = new JsonArray();
            for (String u : device(id).shares) {
                users.add(u);
            }
            JsonObject item = obj("device_id", id);
            item.add("share_users", users);
            all.add(item);
        }
        return c.page(all);
    }

    private static JsonElement share(Call c) {
        for (JsonElement e : c.body.getAsJsonArray("shares")) {
            JsonObject s = e.getAsJsonObject();
            c.body = s;
            Dev d = owned(c);
            String user = c.str("user_name");
            boolean add = c.num("action") == 1;
            if ("xxxx".equals(user) || user.isEmpty() && add) {
                d.pub = add;
            } else if (user.isEmpty()) {
                d.pub = false;
                dropShares(c, d, false);
            } else if (add) {
                if (!d.shares.contains(account(user).name) && !user.equals(c.me.name)) {
                    d.shares.add(user);
                    sysMsg(user, d, 1, c.me.name);
                }
            } else if (d.shares.remove(user)) {
                sysMsg(user, d, 2, c.me.name);
            }
        }
        return null;
    }

    private static void dropShares(Call c, Dev d, boolean all) {
        for (String user : d.shares) {
            sysMsg(user, d, 2, c.me.name);
        }
        d.shares.clear();
        if (all) {
            d.pub = false;
            d.likes.clear();
            d.services.clear();
        }
    }

    private static void sysMsg(String user, Dev d, int type, String from) {
        SysMsg m = new SysMsg();
        m.id = sysMsgs.size() + 1;
        m.user = user;
        m.deviceId = d.id;
        m.alias = d.alias;
        m.type = type;
        m.from = from;
        m.time = now();
        sysMsgs.add(m);
    }

    private static JsonElement sysPushList(Call c) {
        List<JsonObject> all = new ArrayList<>();
        for (int i = sysMsgs.size() - 1; i >= 0; i--) {
            SysMsg m = sysMsgs.get(i);
            if (m.user.equals(c.me.name) && (c.str("device_id").isEmpty() || c.str("device_id").equals(m.deviceId))) {
                JsonObject item = obj("id", m.id, "device_id", m.deviceId, "msg_type", m.type,
                        "create_time", m.time, "is_read", m.read ? 1 : 0);
                item.add("share", obj("device_id", m.deviceId, "like_name", m.alias, "user_name", m.from,
                        "action", m.type));
                all.add(item);
            }
        }
        return c.page(all);
    }

    private static JsonElement pushList(Call c) {
        List<JsonObject> all = new ArrayList<>();
        for (int i = pushMsgs.size() - 1; i >= 0; i--) {
            String id = pushMsgs.get(i).get("device_id").getAsString();
            Dev d = devices.get(id);
            if (d != null && c.me.name.equals(d.owner) && (c.str("device_id").isEmpty() || c.str("device_id").equals(id))) {
                all.add(pushMsgs.get(i));
            }
        }
        return c.page(all);
    }

    private static JsonObject pushMsg(Call c, int id) {
        for (JsonObject m : pushMsgs) {
            Dev d = devices.get(m.get("device_id").getAsString());
            if (m.get("msg_id").getAsInt() == id && d != null && c.me.name.equals(d.owner)) {
                return m;
            }
        }
        throw new Fail(BAD_REQUEST);
    }

    private static JsonElement servicesGet(Call c) {
        Dev d = owned(c);
        JsonArray out = new JsonArray();
        for (int type = 1; type <= 2; type++) {
            out.add(obj("service_type", type, "service_value", serviceState(d, type)));
        }
        c.count = out.size();
        return out;
    }

    private static JsonElement cloudServices(Call c) {
        JsonArray out = new JsonArray();
        for (int[] s : SERVICES) {
            out.add(service(s[0]));
        }
        c.count = out.size();
        return out;
    }

    private static int[] serviceRow(int id) {
        for (int[] s : SERVICES) {
            if (s[0] == id) {
                return s;
            }
        }
        throw new Fail(NO_SERVICE);
    }

    private static JsonObject service(int id) {
        return obj("service_id", id, "service_name", serviceRow(id)[1] + "-day cloud recording");
    }

    /** Price of a service for a number of days, from its price per 30 days. */
    private static BigDecimal price(int serviceId, long days) {
        return BigDecimal.valueOf(serviceRow(serviceId)[2] * days).divide(BigDecimal.valueOf(3000), 2, RoundingMode.HALF_UP);
    }

    private static JsonObject priceItem(Call c, BigDecimal money) {
        return obj("total_fee", money, "currency", "CN".equals(c.str("country")) ? "CNY" : "USD");
    }

    private static Order current(String deviceId, int channel) {
        Order current = null;
        for (Order o : orders) {
            if (o.paid && o.deviceId.equals(deviceId) && o.channel == channel && o.start <= now() && o.expire > now()) {
                current = o;
            }
        }
        return current;
    }

    private static JsonElement cloudState(Call c) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : c.body.getAsJsonArray("device_inf")) {
            JsonObject inf = e.getAsJsonObject();
            String id = inf.get("device_id").getAsString();
            int ch = inf.get("chan_no").getAsInt();
            all.add(obj("device_id", id, "chan_no", ch, "state", current(id, ch) != null ? 1 : 0));
        }
        return c.page(all);
    }

    private static JsonObject orderItem(Order o) {
        JsonObject item = obj("order_id", o.id, "device_id", o.deviceId, "chan_no", o.channel,
                "status", o.paid ? 0 : 1, "total_fee", price(o.serviceId, o.days), "currency", "CNY",
                "time_len", o.days, "start_time", o.start, "expire_time", o.expire);
        item.add("service", service(o.serviceId));
        return item;
    }

    private static JsonElement orderList(Call c) {
        long start = c.body.get("start_time").getAsLong();
        long end = c.body.get("end_time").getAsLong();
        JsonArray inf = c.body.has("device_inf") ? c.body.getAsJsonArray("device_inf") : new JsonArray();
        List<JsonObject> all = new ArrayList<>();
        if (start == 0 && end == 0) {
            for (JsonElement e : inf) {
                JsonObject ch = e.getAsJsonObject();
                Order o = current(ch.get("device_id").getAsString(), ch.get("chan_no").getAsInt());
                if (o != null) {
                    all.add(orderItem(o));
                }
            }
            return c.page(all);
        }
        for (Order o : orders) {
            Dev d = devices.get(o.deviceId);
            boolean asked = inf.size() == 0;
            for (JsonElement e : inf) {
                asked |= e.getAsJsonObject().get("device_id").getAsString().equals(o.deviceId)
                        && e.getAsJsonObject().get("chan_no").getAsInt() == o.channel;
            }
            if (asked && d != null && c.me.name.equals(d.owner) && o.start >= start && o.start <= end) {
                all.add(orderItem(o));
            }
        }
        return c.page(all);
    }

    private static Order order(Call c) {
        owned(c);
        for (Order o : orders) {
            if (o.id.equals(c.str("order_id")) && o.deviceId.equals(c.str("device_id"))) {
                return o;
            }
        }
        throw new Fail(NO_ORDER);
    }

    private static JsonElement updatePrice(Call c) {
        Order o = order(c);
        long days = Math.max(0, (o.expire - now()) / 86400); // whole days left, as the app shows them
        BigDecimal diff = price(c.num("new_service_id"), days).subtract(price(o.serviceId, days));
        return priceItem(c, diff.max(BigDecimal.ZERO));
    }

    private static JsonElement renewPrice(Call c) {
        return priceItem(c, price(order(c).serviceId, c.num("time_len")));
    }

    private static JsonElement recordList(Call c) {
        long index = owned(c).index;
        long day = c.body.get("data_time").getAsLong();
        List<JsonObject> all = new ArrayList<>();
        for (long[] r : cloudRecords) {
            if (r[0] == index && r[1] == c.num("chan_no") && r[2] >= day && r[2] < day + 86400) {
                all.add(obj("start_time", r[2], "time_len", r[3], "record_type", r[4]));
            }
        }
        return c.page(all);
    }

    private static JsonElement recordInfo(Call c) {
        Dev d = owned(c);
        long t = c.body.get("cur_time").getAsLong();
        JsonArray out = new JsonArray();
        for (long[] r : cloudRecords) {
            if (r[0] == d.index && r[1] == c.num("chan_no") && r[2] <= t && t < r[2] + r[3]) {
                out.add(obj("device_id", d.id, "chan_no", r[1], "cloud_type", 1, "host", base, "bucket", "records",
                        "file_id", d.id + "_" + r[1] + "_" + r[2], "pos_offset", t - r[2], "start_time", r[2], "time_len", r[3], "video_type", 1, "audio_type", 1,
                        "secret_id", d.id, "secret_key", md5(d.id + r[2])));
            }
        }
        c.count = out.size();
        return out;
    }

    private static JsonElement deviceInfo(Call c) {
        List<JsonObject> all = new ArrayList<>();
        for (String id : c.ids()) {
            Dev d = device(id);
            all.add(obj("device_id", d.id, "fac_name", MAKER[0], "fac_mallsite", MAKER[1], "fac_phone", MAKER[2],
                    "fac_logopath", putFile("/files/logo.png", png(MAKER[0])),
                    "photo_path", putFile("/files/picture/" + d.model + ".png", png(d.model)),
                    "product_code", d.model));
        }
        return c.page(all);
    }

    private static JsonObject locationByIp(String ip) {
        for (String[] p : PLACES) {
            if (ip.startsWith(p[3])) {
                return obj("status", 0, "address", "CN|" + p[1] + "|" + p[2] + "|None|None|0|0");
            }
        }
        return obj("status", 2, "message", "no location for " + ip);
    }

    /**
     * Every point is snapped to the nearest of the three PLACES, and only formatted_address
     * entries are returned. A real reverse-geocoding reply describes the point itself, with
     * address components and geometry.
     */
    private static JsonObject locationByPoint(String latLng) {
        String[] ll = latLng.split(",");
        double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]), best = Double.MAX_VALUE;
        String[] near = null;
        for (String[] p : PLACES) {
            String[] q = p[0].split(",");
            double dx = Double.parseDouble(q[0]) - lng, dy = Double.parseDouble(q[1]) - lat;
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                near = p;
            }
        }
        JsonArray results = new JsonArray();
        results.add(obj("formatted_address", near[2] + ", " + near[1] + ", China"));
        results.add(obj("formatted_address", near[1] + ", China"));
        results.add(obj("formatted_address", "China"));
        JsonObject out = obj("status", "OK");
        out.add("results", results);
        return out;
    }

    private static Account account(String name) {
        Account a = accounts.get(name);
        if (a == null) {
            throw new Fail(NO_USER);
        }
        return a;
    }

    private static Dev device(String id) {
        Dev d = devices.get(id);
        if (d == null) {
            throw new Fail(NO_DEVICE);
        }
        return d;
    }

    private static Dev owned(Call c) {
        Dev d = device(c.str("device_id"));
        if (!c.me.name.equals(d.owner)) {
            throw new Fail(NOT_OWNER);
        }
        return d;
    }

    /** Alarm push (1) is on until turned off, cloud storage (2) off until turned on. */
    private static int serviceState(Dev d, int type) {
        return d.services.getOrDefault(type, type == 1 ? 1 : 0);
    }

    private static boolean online(Dev d) {
        return DanaDevSession.isOnline(d.id);
    }

    private static void sendCode(String user) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(user, code);
        log("verification code for " + user + ": " + code);
    }

    private static void checkCode(String user, String code) {
        if (!code.equals(codes.get(user))) {
            throw new Fail(BAD_CODE);
        }
        codes.remove(user);
    }

    private static String putFile(String path, byte[] data) {
        files.put(path, data);
        return base + path;
    }

    private static byte[] png(String seed) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(seed.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(24, 24, 48, 48);
        g.dispose();
        return encode(img, "png");
    }

    private static byte[] encode(BufferedImage img, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] jpeg(byte[] rgb, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < w * h; i++) {
            img.setRGB(i % w, i / w, (rgb[i * 3] & 0xFF) << 16 | (rgb[i * 3 + 1] & 0xFF) << 8 | rgb[i * 3 + 2] & 0xFF);
        }
        return encode(img, "jpg");
    }

    private static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else {
                o.addProperty((String) kv[i], String.valueOf(v));
            }
        }
        return o;
    }

    private static void log(String s) {
        System.out.println("[PlatformServer] " + s);
    }
}
