// Stand-in for the game's servers (the obvelix account, upgrade and tracking API that
// com.obvelix.three calls; the Fennemex platform API joins it here), which are not rebuilt: one
// plain HTTP server on 127.0.0.1:18080 answering each route from its input, accounts kept in
// memory. The string resources point the clients here.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    private static GameServer running;

    /** One route: answers a request; a String is sent as text, anything else as JSON. */
    public interface Route {
        Object answer(Call call) throws IOException;
    }

    /** A request: its path, query and form parameters, and headers. */
    public static class Call {
        public final String path;
        public final Map<String, String> params;
        final HttpExchange exchange;

        Call(HttpExchange exchange, Map<String, String> params) {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            this.params = params;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    /** How many requests it has answered, so that a waiting starter can tell when work stops. */
    public final AtomicInteger answered = new AtomicInteger();
    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> answers = new ConcurrentHashMap<>(); // a starter's own, until reset
    private final Gson gson = new Gson();

    // obvelix state
    private final Map<String, String> passwords = new HashMap<>(); // email -> password
    private final Map<String, String> visitors = new HashMap<>(); // device -> visitor account
    private final Map<String, String> tokens = new HashMap<>(); // token -> account
    private final Set<String> banned = new HashSet<>();
    private int upgradeVersion;

    // fennemex state
    /** One platform account: fxUid, token, its bound third-party accounts. */
    static class FxUser {
        String fxUid;
        String token;
        final List<Map<String, Object>> thirdBindInfoList = new ArrayList<>();
    }
    private final Map<String, FxUser> fxUsers = new HashMap<>(); // fxUid -> user
    private final Map<String, FxUser> fxTokens = new HashMap<>(); // token -> user
    private final Map<String, FxUser> fxOpenIds = new HashMap<>(); // "type:openId" -> user
    private final Map<String, Long> fxBanned = new HashMap<>(); // openId or fxUid -> relieveTime
    /** What api/common/init answers: its code and message, string pairs, notices, startNewGameMode. */
    public int initCode = 200;
    public String initMsg = "ok";
    public final Map<String, String> strings = new LinkedHashMap<>();
    public final List<Map<String, String>> notices = new ArrayList<>();
    public int startNewGameMode = 1;
    /** The pay channels (pcList) that logins answer: maps of id, name, mode, icon. */
    public final List<Map<String, Object>> payChannels = new ArrayList<>();
    private boolean upgradeForce;
    /** Orders by orderId: fxUid, goodsId, pcId, cpOrderId and status (created, paid, failed, consumed...). */
    public final Map<String, Map<String, String>> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Set<String> forbiddenGoods = new HashSet<>();
    private int orderCount;
    /** The fields of each account's last role report, by fxUid. */
    public final Map<String, Map<String, String>> roles = Collections.synchronizedMap(new HashMap<>());
    // ads: the platform configs of each ad unit, and the ad orders with their status
    /** The platform configs that api/ad/getAdUnitConfig answers for each fxAdUnitId: maps of
     * adUnitConfigId, adPlatformId (0 sample, 1 AdMob, 2 Facebook), platformAdUnitId, sort. */
    public final Map<String, List<Map<String, Object>>> adUnits = new LinkedHashMap<>();
    /** The ad orders by orderId: what createAdOrder was given, fxUid, and the last status. */
    public final Map<String, Map<String, String>> adOrders = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Query parameters of each GET .../pb.txt, in arrival order. */
    public final List<Map<String, String>> points = Collections.synchronizedList(new ArrayList<>());
    /** Form parameters of each POST /UploadError. */
    public final List<Map<String, String>> errors = Collections.synchronizedList(new ArrayList<>());

    private GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        // One entry a route: its path and the method that answers it.
        routes.put("/user/register", this::register);
        routes.put("/user/login", this::login);
        routes.put("/user/silentlogin", this::silentLogin);
        routes.put("/upgrade", this::upgrade);
        routes.put("/UploadError", call -> {
            errors.add(call.params);
            return obvelix(200, "ok");
        });
        routes.put("/android/sports/pb.txt", call -> {
            points.add(call.params);
            return "ok";
        });
        routes.put("/connectMonitor", call -> "EVERYTHING_IS_OK");
        routes.put("/api/common/init", this::init);
        routes.put("/api/user/login", this::guestLogin);
        routes.put("/api/user/thirdLogin", this::thirdLogin);
        routes.put("/api/user/bindAccount", this::bindAccount);
        routes.put("/api/user/unbindAccount", this::unbindAccount);
        routes.put("/api/user/logout", call -> {
            FxUser user = fxUser(call);
            if (user == null) {
                return fennemex(401, "invalid token", null);
            }
            synchronized (this) {
                fxTokens.remove(user.token);
            }
            return fennemex(200, "ok", null);
        });
        routes.put("/api/data/roleReport", call -> {
            if (fxUser(call) == null) {
                return fennemex(401, "invalid token", null);
            }
            for (String key : new String[] {"serverId", "roleId"}) {
                if (call.param(key) == null || call.param(key).isEmpty()) {
                    return fennemex(400, key + " required", null);
                }
            }
            roles.put(fxUser(call).fxUid, call.params);
            return fennemex(200, "ok", null);
        });
        routes.put("/api/data/crashLogReport", call -> fennemex(200, "ok", null));
        // pay: orders, the sample pay's test result, Google purchase verification and consumption;
        // billing answers unpaid: no order is ever marked paid here
        routes.put("/api/bill/purchase", this::purchase);
        routes.put("/api/bill/markTestResult", call -> "1".equals(call.param("result")) ? unpaid(call) : setOrderStatus(call, "failed"));
        routes.put("/api/bill/verifyPurchase", this::unpaid);
        routes.put("/api/bill/updateConsumeResult", call -> setOrderStatus(call, "1".equals(call.param("result")) ? "consumed" : "not consumed"));
        routes.put("/bill/webPay", call -> "Pay order " + call.param("orderId"));
        // ads
        routes.put("/api/ad/getAdUnitConfig", this::adUnitConfig);
        routes.put("/api/ad/createAdOrder", this::createAdOrder);
        routes.put("/api/ad/updateAdStatus", this::updateAdStatus);
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized GameServer start() throws IOException {
        if (running == null) {
            running = new GameServer();
            running.reset();
            running.server.start();
        }
        return running;
    }

    // ---- state setters for whoever starts the stand-in

    /** Offers versionCode version from /upgrade (0: no update), forced or not. */
    public synchronized void setUpgrade(int version, boolean force) {
        upgradeVersion = version;
        upgradeForce = force;
    }

    /** Bans an account: its logins answer status 402. */
    public synchronized void ban(String account) {
        banned.add(account);
    }

    /** Registers an email account, as /user/register does; false when the email is taken. */
    public synchronized boolean addAccount(String email, String password) {
        if (passwords.containsKey(email)) {
            return false;
        }
        passwords.put(email, password);
        return true;
    }

    /** The visitor account of a device, made on first use (as a visitor login does). */
    public synchronized String visitor(String device) {
        String account = visitors.get(device);
        if (account == null) {
            account = "visitor" + (visitors.size() + 1) + "-" + device.hashCode();
            visitors.put(device, account);
        }
        return account;
    }

    /** Bans an openId or fxUid on the platform: its logins answer 310 with relieveTime. */
    public synchronized void banOnPlatform(String openIdOrFxUid, long relieveTime) {
        fxBanned.put(openIdOrFxUid, relieveTime);
    }

    /** The fxUid of the account that the platform's openId logs in to, or null. */
    public synchronized String fxUid(int type, String openId) {
        FxUser user = fxOpenIds.get(type + ":" + openId);
        return user == null ? null : user.fxUid;
    }

    /** Refuses orders of a goods id with code 348. */
    public synchronized void forbidGoods(String goodsId) {
        forbiddenGoods.add(goodsId);
    }

    /** Answers path with the starter's own route, in place of the stand-in's, until reset. */
    public void route(String path, Route answer) {
        answers.put(path, answer);
    }

    /** Forgets accounts, bans, the upgrade, the records and the starter's own routes. */
    public synchronized void reset() {
        answers.clear();
        roles.clear();
        fxUsers.clear();
        fxTokens.clear();
        fxOpenIds.clear();
        fxBanned.clear();
        initCode = 200;
        initMsg = "ok";
        strings.clear();
        notices.clear();
        startNewGameMode = 1;
        payChannels.clear();
        payChannels.add(channel(1, "Google Play", 1));
        orders.clear();
        forbiddenGoods.clear();
        passwords.clear();
        visitors.clear();
        tokens.clear();
        banned.clear();
        upgradeVersion = 0;
        upgradeForce = false;
        points.clear();
        errors.clear();
        // ads: the game's three units, each served by AdMob first, then Facebook, then the sample
        adUnits.clear();
        adOrders.clear();
        int configId = 0;
        for (String unit : new String[] {"com.elletia.booman.adunitid.10", "com.elletia.booman.adunitid.21",
                "com.elletia.booman.adunitid.22"}) {
            List<Map<String, Object>> configs = new ArrayList<>();
            configs.add(adUnitConfig(++configId, 1, "admob:" + unit, 3));
            configs.add(adUnitConfig(++configId, 2, "facebook:" + unit, 2));
            configs.add(adUnitConfig(++configId, 0, "sample:" + unit, 1));
            adUnits.put(unit, configs);
        }
    }

    /** Sets the sort of a unit's config for that platform (the bigger sort is tried first). */
    public synchronized void setAdSort(String fxAdUnitId, int adPlatformId, int sort) {
        for (Map<String, Object> config : adUnits.get(fxAdUnitId)) {
            if (config.get("adPlatformId").equals(adPlatformId)) {
                config.put("sort", sort);
            }
        }
    }

    // ---- obvelix routes (reply: NetResultBean JSON, HTTP 200, "status" tells the outcome)

    private Map<String, Object> obvelix(int status, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("msg", msg);
        return reply;
    }

    private synchronized Object register(Call call) {
        String email = call.param("email");
        String password = call.param("password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return obvelix(400, "email and password required");
        }
        return addAccount(email, password) ? obvelix(200, "registered") : obvelix(409, "email already registered");
    }

    /** account_type 1: email account and password; 4: the visitor account of the device header. */
    private synchronized Object login(Call call) {
        String type = call.param("account_type");
        String account;
        boolean isNew = false;
        if ("1".equals(type)) {
            account = call.param("account");
            String password = passwords.get(account);
            if (password == null || !password.equals(call.param("password"))) {
                return obvelix(401, "wrong account or password");
            }
        } else if ("4".equals(type)) {
            String device = call.header("device");
            if (device == null || device.isEmpty()) {
                return obvelix(400, "device header required");
            }
            isNew = !visitors.containsKey(device);
            account = visitor(device);
        } else {
            return obvelix(400, "unsupported account_type " + type);
        }
        if (banned.contains(account)) {
            return obvelix(402, "account banned");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        Map<String, Object> reply = obvelix(200, "ok");
        reply.put("account", account);
        reply.put("token", token);
        reply.put("is_register", isNew ? 1 : 0);
        return reply;
    }

    private synchronized Object silentLogin(Call call) {
        String account = tokens.get(call.param("token"));
        if (account == null) {
            return obvelix(401, "unknown token");
        }
        if (banned.contains(account)) {
            return obvelix(402, "account banned");
        }
        Map<String, Object> reply = obvelix(200, "ok");
        reply.put("account", account);
        reply.put("token", call.param("token"));
        return reply;
    }

    private synchronized Object upgrade(Call call) {
        Map<String, Object> reply = obvelix(200, upgradeVersion == 0 ? "no update" : "update");
        if (upgradeVersion != 0) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("url", BASE + "download/" + call.header("product") + ".apk");
            data.put("version", upgradeVersion);
            data.put("is_force", upgradeForce ? 1 : 0);
            reply.put("data", data);
        }
        return reply;
    }

    // ---- fennemex routes (reply: {"code","msg","data"}; any sign is accepted)

    public static Map<String, Object> fennemex(int code, String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    public static Map<String, Object> channel(int id, String name, int mode) {
        Map<String, Object> channel = new LinkedHashMap<>();
        channel.put("id", id);
        channel.put("name", name);
        channel.put("mode", mode);
        channel.put("icon", BASE + "icon/" + id + ".png");
        return channel;
    }

    private synchronized Object init(Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        List<Map<String, String>> pairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : strings.entrySet()) {
            Map<String, String> pair = new LinkedHashMap<>();
            pair.put("key", entry.getKey());
            pair.put("value", entry.getValue());
            pairs.add(pair);
        }
        data.put("clientInternational", pairs);
        data.put("noticeList", notices);
        data.put("startNewGameMode", startNewGameMode);
        return fennemex(initCode, initMsg, initCode == 200 ? data : null);
    }

    synchronized FxUser fxUser(Call call) {
        return fxTokens.get(call.param("token"));
    }

    private FxUser newFxUser() {
        FxUser user = new FxUser();
        user.fxUid = String.valueOf(100000 + fxUsers.size() + 1);
        fxUsers.put(user.fxUid, user);
        return user;
    }

    /** A login reply for user, with a new token; 310 when the user or openId is banned. */
    private Object loginReply(FxUser user, String openId, boolean isRegist) {
        Long relieveTime = fxBanned.containsKey(user.fxUid) ? fxBanned.get(user.fxUid) : fxBanned.get(openId);
        if (relieveTime != null) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("relieveTime", relieveTime);
            return fennemex(310, "account banned", data);
        }
        user.token = UUID.randomUUID().toString();
        fxTokens.put(user.token, user);
        return fennemex(200, "ok", userData(user, isRegist));
    }

    private Map<String, Object> userData(FxUser user, boolean isRegist) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("fxUid", user.fxUid);
        data.put("token", user.token);
        data.put("thirdBindInfoList", user.thirdBindInfoList);
        data.put("pcList", payChannels);
        data.put("isRegist", isRegist);
        return data;
    }

    /** Guest login: the given fxUid's account, or a new one (none given, unknown, or isCreateNew=1). */
    private synchronized Object guestLogin(Call call) {
        FxUser user = "1".equals(call.param("isCreateNew")) ? null : fxUsers.get(call.param("fxUid"));
        boolean isRegist = user == null;
        if (isRegist) {
            user = newFxUser();
        }
        return loginReply(user, call.param("fxUid"), isRegist);
    }

    /** Third-party login: the same type and openId always find the same account. */
    private synchronized Object thirdLogin(Call call) {
        String openId = call.param("openId");
        if (openId == null || openId.isEmpty()) {
            return fennemex(302, "openId required", null);
        }
        String key = call.param("type") + ":" + openId;
        FxUser user = fxOpenIds.get(key);
        boolean isRegist = user == null;
        if (isRegist) {
            user = newFxUser();
            fxOpenIds.put(key, user);
            user.thirdBindInfoList.add(bindInfo(call));
        }
        return loginReply(user, openId, isRegist);
    }

    private static Map<String, Object> bindInfo(Call call) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("type", Integer.parseInt(call.param("type")));
        info.put("nickName", call.param("nickName"));
        info.put("email", call.param("email"));
        info.put("openId", call.param("openId"));
        return info;
    }

    private synchronized Object bindAccount(Call call) {
        FxUser user = fxUser(call);
        if (user == null) {
            return fennemex(401, "invalid token", null);
        }
        String key = call.param("type") + ":" + call.param("openId");
        if (fxOpenIds.containsKey(key)) {
            return fennemex(409, "account already bound", null);
        }
        removeBind(user, call.param("type"));
        fxOpenIds.put(key, user);
        user.thirdBindInfoList.add(bindInfo(call));
        return fennemex(200, "ok", userData(user, false));
    }

    private synchronized Object unbindAccount(Call call) {
        FxUser user = fxUser(call);
        if (user == null) {
            return fennemex(401, "invalid token", null);
        }
        if (!removeBind(user, call.param("type"))) {
            return fennemex(404, "not bound", null);
        }
        return fennemex(200, "ok", userData(user, false));
    }

    /** Removes the user's bind of that type, if any, and frees its openId. */
    private boolean removeBind(FxUser user, String type) {
        for (Map<String, Object> info : user.thirdBindInfoList) {
            if (String.valueOf(info.get("type")).equals(type)) {
                user.thirdBindInfoList.remove(info);
                fxOpenIds.remove(type + ":" + info.get("openId"));
                return true;
            }
        }
        return false;
    }

    // ---- pay routes

    /** A goods id's price in US dollars: its last number, in cents ("gems_499" costs 4.99); 0 without one. */
    public static float usdPrice(String goodsId) {
        Matcher number = Pattern.compile("(\\d+)\\D*$").matcher(goodsId);
        return number.find() ? Long.parseLong(number.group(1)) / 100f : 0;
    }

    /** A goods id's productType: 3 (subscription) when it holds "sub", else 1 (in-app). */
    public static int productType(String goodsId) {
        return goodsId.contains("sub") ? 3 : 1;
    }

    private synchronized Object purchase(Call call) {
        FxUser user = fxUser(call);
        if (user == null) {
            return fennemex(401, "invalid token", null);
        }
        String goodsId = call.param("goodsId");
        if (forbiddenGoods.contains(goodsId)) {
            return fennemex(348, "goods " + goodsId + " cannot be bought now", null);
        }
        String orderId = "FX" + (100000 + ++orderCount);
        Map<String, String> order = new LinkedHashMap<>();
        order.put("fxUid", user.fxUid);
        order.put("goodsId", goodsId);
        order.put("pcId", call.param("pcId"));
        order.put("cpOrderId", call.param("cpOrderId"));
        order.put("status", "created");
        orders.put(orderId, order);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", orderId);
        data.put("productId", goodsId);
        data.put("productType", productType(goodsId));
        data.put("usdPrice", usdPrice(goodsId));
        for (Map<String, Object> channel : payChannels) {
            if (String.valueOf(channel.get("id")).equals(call.param("pcId")) && Integer.valueOf(2).equals(channel.get("mode"))) {
                data.put("jumpUrl", BASE + "bill/webPay?orderId=" + orderId);
            }
        }
        return fennemex(200, "ok", data);
    }

    /** The caller's order named by orderId, or null. */
    private Map<String, String> order(Call call) {
        FxUser user = fxUser(call);
        Map<String, String> order = orders.get(call.param("orderId"));
        return user == null || order == null || !user.fxUid.equals(order.get("fxUid")) ? null : order;
    }

    private synchronized Object setOrderStatus(Call call, String status) {
        Map<String, String> order = order(call);
        if (order == null) {
            return fennemex(404, "unknown order", null);
        }
        order.put("status", status);
        return fennemex(200, "ok", null);
    }

    /** A paid result or a purchase to verify: refused, the order left as it was (nothing here can check Play's signature). */
    private synchronized Object unpaid(Call call) {
        return order(call) == null ? fennemex(404, "unknown order", null) : fennemex(402, "order not paid", null);
    }

    // ---- ad routes

    private static Map<String, Object> adUnitConfig(int adUnitConfigId, int adPlatformId, String platformAdUnitId, int sort) {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("adUnitConfigId", adUnitConfigId);
        config.put("adPlatformId", adPlatformId);
        config.put("platformAdUnitId", platformAdUnitId);
        config.put("sort", sort);
        return config;
    }

    private synchronized Object adUnitConfig(Call call) {
        if (fxUser(call) == null) {
            return fennemex(401, "invalid token", null);
        }
        List<Map<String, Object>> configs = adUnits.get(call.param("fxAdUnitId"));
        if (configs == null) {
            return fennemex(404, "unknown fxAdUnitId", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("adUnitConfigs", new ArrayList<>(configs));
        return fennemex(200, "ok", data);
    }

    /** Keeps a new order for a known adUnitConfigId, with status 0 until the first update. */
    private synchronized Object createAdOrder(Call call) {
        FxUser user = fxUser(call);
        if (user == null) {
            return fennemex(401, "invalid token", null);
        }
        String orderId = call.param("orderId");
        if (orderId == null || orderId.isEmpty() || adOrders.containsKey(orderId)) {
            return fennemex(409, "orderId missing or already used", null);
        }
        boolean known = false;
        for (List<Map<String, Object>> configs : adUnits.values()) {
            for (Map<String, Object> config : configs) {
                known |= String.valueOf(config.get("adUnitConfigId")).equals(call.param("adUnitConfigId"));
            }
        }
        if (!known) {
            return fennemex(404, "unknown adUnitConfigId", null);
        }
        Map<String, String> order = new LinkedHashMap<>(call.params);
        order.remove("token");
        order.remove("sign");
        order.put("fxUid", user.fxUid);
        order.put("status", "0");
        adOrders.put(orderId, order);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", orderId);
        return fennemex(200, "ok", data);
    }

    private synchronized Object updateAdStatus(Call call) {
        FxUser user = fxUser(call);
        if (user == null) {
            return fennemex(401, "invalid token", null);
        }
        Map<String, String> order = adOrders.get(call.param("orderId"));
        if (order == null || !order.get("fxUid").equals(user.fxUid)) {
            return fennemex(404, "unknown orderId", null);
        }
        order.put("status", call.param("status"));
        return fennemex(200, "ok", null);
    }

    // ---- plumbing

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            readParams(exchange.getRequestURI().getRawQuery(), params);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                readParams(readBody(exchange.getRequestBody()), params);
            }
            Call call = new Call(exchange, params);
            Route route = answers.getOrDefault(call.path, routes.get(call.path));
            if (route == null) {
                send(exchange, 404, "text/plain", "no route " + call.path);
                return;
            }
            Object answer = route.answer(call);
            if (answer instanceof String) {
                send(exchange, 200, "text/plain", (String) answer);
            } else {
                send(exchange, 200, "application/json", gson.toJson(answer));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
            answered.incrementAndGet();
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void readParams(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
