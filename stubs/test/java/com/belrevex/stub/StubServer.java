package com.belrevex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the servers the SDK talks to: the overseas account server (/api/...), its captcha
 * page (/captcha), the BI data server (/bi), the channel framework's fastaccess server
 * (/fastaccess/...) and charge server (/charge/...), and the ReYun receiver (/receiver/api/sdk/...: JSON
 * {status, data} out, status 0 on success), on 127.0.0.1 at the port of the build info
 * (src/main/assets), and the third parties' payment pages (/thirdPay/page). It keeps its
 * state in memory and answers from that state and the request. Account server requests are form
 * POSTs with the SDK's common headers (productId, channelId, udid, ...) and get JSON
 * {code, msg, data}, code 0 on success. Tests start it with get() and set its state.
 */
public class StubServer {
    public static final int PORT = 38017;

    private static StubServer instance;

    /** init's answer (the channel's settings) for each product id the server knows */
    public final Map<String, JsonObject> products = new HashMap<>();
    /** product ids whose players may pay through third parties */
    public final Set<String> thirdPayProducts = new HashSet<>();
    /** each request the server took, as its headers and form fields */
    public final List<Map<String, String>> activations = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> biData = Collections.synchronizedList(new ArrayList<>());
    /** false: every request gets HTTP 503, as from a server that is down */
    public volatile boolean available = true;
    /** the accounts by uid; a guest has its device's udid and a recovery id and code */
    public final Map<Long, Account> users = new LinkedHashMap<>();
    /** trial logins taken without a captcha ticket; past it, a trial login needs one */
    public int verifyLimit;
    /** the password that switches the package's payments to the sandbox; null refuses every one */
    public String sandboxPassword;
    /** the Google Play purchases delivered: the order's fields, the purchase token and the uid */
    public final List<Map<String, String>> deliveries = Collections.synchronizedList(new ArrayList<>());
    /** the third parties' payments by order id: their form fields and the uid */
    public final Map<String, Map<String, String>> thirdPayOrders = new LinkedHashMap<>();
    /** the third parties' orders that are paid; only a test marks one */
    public final Set<String> paidOrders = Collections.synchronizedSet(new HashSet<>());
    /** the ReYun receiver's events as it received them */
    public final List<JsonObject> reyunEvents = Collections.synchronizedList(new ArrayList<>());
    /** the ReYun receiver's one id of each device id */
    public final Map<String, String> oneIds = new HashMap<>();
    /** the fastaccess and charge servers' requests, each with its path */
    public final List<Map<String, String>> fastaccess = Collections.synchronizedList(new ArrayList<>());
    /** false: the fastaccess and charge servers answer HTTP 503, as when they are down */
    public volatile boolean fastaccessAvailable = true;
    /** the charge server's products: itemId, itemName, price */
    public final List<Map<String, String>> items = new ArrayList<>();
    /** the orders saved at the charge server, by the ids it gave them */
    public final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private int trialLogins;
    private final Set<String> tickets = new HashSet<>();
    private long nextUid;

    /** An account of the account server. */
    public static class Account {
        public long uid;
        public String username;
        public String password;
        public String email;
        public String nikeName;
        public String udid;
        public String recoveryId;
        public String recoveryCode;
        public String accessToken;
        /** third party -> its account id */
        public final Map<String, String> channels = new HashMap<>();
    }

    private StubServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
        reset();
    }

    public static synchronized StubServer get() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("cannot listen on " + PORT, e);
            }
        }
        return instance;
    }

    /** One product (1001, the build info's), with every switch off. */
    public synchronized void reset() {
        products.clear();
        products.put("1001", JsonParser.parseString(
                "{\"debug\":false,\"useAiHelp\":false,\"useThirdPay\":false,\"biGameId\":\"\"}").getAsJsonObject());
        thirdPayProducts.clear();
        activations.clear();
        biData.clear();
        available = true;
        users.clear();
        verifyLimit = Integer.MAX_VALUE;
        sandboxPassword = null;
        deliveries.clear();
        thirdPayOrders.clear();
        paidOrders.clear();
        reyunEvents.clear();
        oneIds.clear();
        fastaccess.clear();
        fastaccessAvailable = true;
        items.clear();
        orders.clear();
        trialLogins = 0;
        tickets.clear();
        nextUid = 10001;
    }

    /** a new account with a password */
    public synchronized Account addUser(String username, String password) {
        Account account = newUser();
        account.username = username;
        account.password = password;
        return account;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!available) {
            send(exchange, 503, "server down");
            return;
        }
        if (exchange.getRequestURI().getPath().startsWith("/receiver/")) {
            receiver(exchange);
            return;
        }
        Map<String, String> request = read(exchange);
        String product = request.get("productId");
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/fastaccess/") || path.startsWith("/charge/")) {
            if (!fastaccessAvailable) {
                send(exchange, 503, "server down");
                return;
            }
            request.put("path", path);
            fastaccess.add(request);
        }
        Object answer;
        synchronized (this) {
            switch (path) {
                case "/fastaccess/initConfig":
                    answer = products.containsKey(product) ? ok(Collections.singletonMap("value", new Gson().toJson(init(products.get(product), request))))
                            : error(1001, "unknown product " + product);
                    break;
                case "/fastaccess/validateSid":
                    answer = validateSid(request);
                    break;
                case "/fastaccess/loginCallback":
                case "/fastaccess/invokeChannelLogin":
                case "/fastaccess/equipment":
                    answer = ok("recorded");
                    break;
                case "/charge/getItemsList.hl":
                    Map<String, Object> list = error(0, "ok");
                    list.put("appstoreProducts", items);
                    answer = list;
                    break;
                case "/charge/saveCallbackInfo.hl":
                    answer = saveOrder(request);
                    break;
                case "/api/init":
                    answer = products.containsKey(product) ? ok(init(products.get(product), request)) : error(1001, "unknown product " + product);
                    break;
                case "/api/login":
                    answer = login(request);
                    break;
                case "/api/trialLogin":
                    answer = trialLogin(request);
                    break;
                case "/api/accessTokenLogin":
                    answer = accessTokenLogin(request);
                    break;
                case "/api/bindChannelOrLogin":
                    answer = bindChannelOrLogin(request);
                    break;
                case "/api/channelLogin":
                    answer = channelLogin(request);
                    break;
                case "/api/repeatCodeAccount":
                    answer = repeatCodeAccount(request);
                    break;
                case "/api/bindEmail":
                    answer = bindEmail(request);
                    break;
                case "/api/bindAccount":
                    answer = bindAccount(request);
                    break;
                case "/api/changePassword":
                    answer = changePassword(request);
                    break;
                case "/api/sandboxPassword":
                    answer = sandboxPassword != null && sandboxPassword.equals(request.get("password"))
                            ? ok("1") : error(1005, "wrong sandbox password");
                    break;
                case "/api/deleteAccount":
                    answer = current(request) == null ? error(1013, "the token no longer logs in")
                            : ok(String.valueOf(users.remove(current(request).uid).uid));
                    break;
                case "/captcha":
                    send(exchange, 200, "<html><body><button onclick=\"fetch('captcha/verify').then(r => r.text())"
                            + ".then(t => captcha.onResult(t))\">Verify</button></body></html>");
                    return;
                case "/captcha/verify":
                    answer = captchaResult();
                    break;
                case "/api/activation":
                    activations.add(request);
                    answer = ok("activation " + request.get("type") + " recorded");
                    break;
                case "/api/googleVerify":
                    answer = googleVerify(request);
                    break;
                case "/api/thirdPay":
                    answer = thirdPay(request);
                    break;
                case "/api/thirdPayState":
                    answer = current(request) == null ? error(1013, "the token no longer logs in")
                            : thirdPayOrders.containsKey(request.get("orderId")) ? ok(paidOrders.contains(request.get("orderId")))
                            : error(1022, "no order " + request.get("orderId"));
                    break;
                case "/thirdPay/page":
                    String query = exchange.getRequestURI().getQuery();
                    Map<String, String> order = thirdPayOrders.get(query == null ? "" : query.substring(query.indexOf('=') + 1));
                    send(exchange, order == null ? 404 : 200, order == null ? "no such order" : "<html><body>" + order.get("itemName")
                            + ": " + order.get("amount") + " " + order.get("currency") + "</body></html>");
                    return;
                case "/api/isSupportThirdPay":
                    answer = ok(thirdPayProducts.contains(product));
                    break;
                case "/bi":
                    answer = bi(request);
                    break;
                default:
                    send(exchange, 404, "no such endpoint");
                    return;
            }
        }
        send(exchange, 200, new Gson().toJson(answer));
    }

    /**
     * The ReYun receiver: a device's one id (a new one for a device it does not know) from the
     * query's _device_id, and the events, JSON objects with a _type, that it keeps.
     */
    private void receiver(HttpExchange exchange) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/receiver/api/sdk/sysid")) {
            Map<String, String> query = query(exchange.getRequestURI().getQuery());
            String deviceId = query.get("_device_id");
            synchronized (this) {
                answer.put("status", deviceId == null || deviceId.isEmpty() ? 1 : 0);
                answer.put("data", deviceId == null || deviceId.isEmpty() ? "_device_id is required"
                        : oneIds.computeIfAbsent(deviceId, id -> "one" + (oneIds.size() + 1)));
            }
        } else if (path.equals("/receiver/api/sdk/event")) {
            JsonElement event;
            try {
                event = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                event = null;
            }
            if (event == null || !event.isJsonObject() || !event.getAsJsonObject().has("_type")) {
                send(exchange, 400, "{\"status\":1,\"data\":\"an event is a JSON object with a _type\"}");
                return;
            }
            reyunEvents.add(event.getAsJsonObject());
            answer.put("status", 0);
            answer.put("data", reyunEvents.size());
        } else {
            send(exchange, 404, "no such endpoint");
            return;
        }
        send(exchange, 200, new Gson().toJson(answer));
    }

    /** the channel's settings, with the account that this device's guest was bound to, if any */
    private JsonObject init(JsonObject settings, Map<String, String> request) {
        JsonObject answer = settings.deepCopy();
        JsonObject bindLoginInfo = new JsonObject();
        Account guest = guest(request.get("udid"));
        if (guest != null && (guest.email != null || !guest.username.startsWith("游客"))) {
            bindLoginInfo.addProperty("email", guest.email);
            bindLoginInfo.addProperty("username", guest.username);
            answer.addProperty("currentDeviceBindAccount", guest.email != null ? guest.email : guest.username);
            answer.add("bindLoginInfo", bindLoginInfo);
        }
        return answer;
    }

    private Object login(Map<String, String> request) {
        for (Account account : users.values()) {
            String name = request.get("account");
            boolean named = name != null && (name.equals(account.username) || name.equals(account.email));
            if (named && account.password != null && account.password.equals(request.get("password"))) {
                return ok(user(account, "belrevex", 0));
            }
        }
        return error(1002, "wrong account or password");
    }

    /** the device's guest, a new one on its first login; past verifyLimit only with a captcha ticket */
    private Object trialLogin(Map<String, String> request) {
        if (!products.containsKey(request.get("productId"))) {
            return error(1001, "unknown product " + request.get("productId"));
        }
        if (trialLogins >= verifyLimit && !tickets.remove(String.valueOf(request.get("ticket")))) {
            return error(1010, "verification required");
        }
        trialLogins++;
        Account guest = guest(request.get("udid"));
        if (guest == null) {
            guest = newUser();
            guest.username = "游客" + guest.uid;
            guest.udid = request.get("udid");
            guest.recoveryId = "R" + guest.uid;
            guest.recoveryCode = Long.toString(Math.abs(new java.util.Random().nextLong()) % 1000000);
        }
        return ok(user(guest, "belrevex", 0));
    }

    @SuppressWarnings("unchecked")
    private Object accessTokenLogin(Map<String, String> request) {
        Account account = users.get(Long.valueOf(request.get("uid")));
        if (account == null || account.accessToken == null || !account.accessToken.equals(request.get("accessToken"))) {
            return error(1013, "the token no longer logs in");
        }
        Map<String, Object> user = user(account, request.get("channel"), 0);
        ((Map<String, Object>) user.get("extendInfo")).put("codeId", account.recoveryId);
        return ok(user);
    }

    /**
     * A third party's account: with isAuthorize, the quick login of the account bound to it
     * (its token must match); else its login (bindChannelTag 0, a new account when none is
     * bound), or for a logged-in user (headers uid, token): bound to that user 0, bound to another
     * user 2 (the answer is that user), that user already has another account of the third party 1
     * (the answer is a new account for this one), else it is bound to that user, 0.
     */
    private Object bindChannelOrLogin(Map<String, String> request) {
        String channel = request.get("channel");
        Account bound = bound(channel, request.get("channelUid"));
        if ("true".equals(request.get("isAuthorize"))) {
            if (bound == null || bound.accessToken == null || !bound.accessToken.equals(request.get("accessToken"))) {
                return error(1013, "the token no longer logs in");
            }
            return ok(user(bound, channel, 0));
        }
        if (request.get("sessionId") == null || request.get("sessionId").isEmpty()) {
            return error(1011, "the " + channel + " token was refused");
        }
        Account current = current(request);
        if (current == null) {
            return channelLogin(request);
        }
        if (bound == current) {
            return ok(user(current, channel, 0));
        }
        if (bound != null) {
            return ok(user(bound, channel, 2));
        }
        if (current.channels.containsKey(channel)) {
            return ok(user(newChannelUser(request), channel, 1));
        }
        current.channels.put(channel, request.get("channelUid"));
        return ok(user(current, channel, 0));
    }

    /** a third party's account logs in: the account bound to it, or a new one */
    private Object channelLogin(Map<String, String> request) {
        String channel = request.get("channel");
        if (request.get("sessionId") == null || request.get("sessionId").isEmpty()) {
            return error(1011, "the " + channel + " token was refused");
        }
        Account bound = bound(channel, request.get("channelUid"));
        return ok(user(bound != null ? bound : newChannelUser(request), channel, 0));
    }

    /** a guest's recovery id and code log its account in; sameUid tells whether it is the uid asked */
    @SuppressWarnings("unchecked")
    private Object repeatCodeAccount(Map<String, String> request) {
        for (Account account : users.values()) {
            if (account.recoveryId != null && account.recoveryId.equals(request.get("recoveryId"))
                    && account.recoveryCode.equals(request.get("recoveryCode"))) {
                Map<String, Object> user = user(account, "belrevexAccount", 0);
                ((Map<String, Object>) user.get("extendInfo")).put("sameUid", String.valueOf(account.uid).equals(request.get("uid")));
                return ok(user);
            }
        }
        return error(1002, "wrong recovery id or code");
    }

    /** binds the email to the logged-in user, when no other account has it */
    private Object bindEmail(Map<String, String> request) {
        Account current = current(request);
        String email = request.get("email");
        if (current == null) {
            return error(1013, "the token no longer logs in");
        }
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(1006, "not an email address");
        }
        if (named(email) != null) {
            return error(1004, email + " is used by another account");
        }
        current.email = email;
        return ok(email);
    }

    /** the logged-in user's account name and password, when no other account has the name */
    private Object bindAccount(Map<String, String> request) {
        Account current = current(request);
        String name = request.get("account");
        if (current == null) {
            return error(1013, "the token no longer logs in");
        }
        Account named = named(name);
        if (named != null && named != current) {
            return error(1004, name + " is used by another account");
        }
        current.username = name;
        current.password = request.get("password");
        return ok(name);
    }

    private Object changePassword(Map<String, String> request) {
        Account current = current(request);
        if (current == null) {
            return error(1013, "the token no longer logs in");
        }
        if (current.password == null || !current.password.equals(request.get("oldPassword"))) {
            return error(1002, "wrong password");
        }
        current.password = request.get("newPassword");
        return ok("password changed");
    }

    /**
     * The purchase (Play's purchase data) of the order's item is delivered to the logged-in user,
     * once per purchase token. Play's signature is not checked: no Play key signs these.
     */
    private Object googleVerify(Map<String, String> request) {
        Account current = current(request);
        if (current == null) {
            return error(1013, "the token no longer logs in");
        }
        JsonObject order;
        JsonObject purchase;
        try {
            order = JsonParser.parseString(request.get("order")).getAsJsonObject();
            purchase = JsonParser.parseString(request.get("purchaseData")).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(1020, "the order or the purchase is not JSON");
        }
        if (!order.has("itemId") || !purchase.has("productId") || !purchase.has("purchaseToken")
                || !order.get("itemId").getAsString().equals(purchase.get("productId").getAsString())) {
            return error(1020, "the purchase is not of the order's item");
        }
        String token = purchase.get("purchaseToken").getAsString();
        for (Map<String, String> delivery : deliveries) {
            if (token.equals(delivery.get("purchaseToken"))) {
                return error(1021, "the purchase was delivered already");
            }
        }
        Map<String, String> delivery = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> field : order.entrySet()) {
            delivery.put(field.getKey(), field.getValue().getAsString());
        }
        delivery.put("purchaseToken", token);
        delivery.put("uid", String.valueOf(current.uid));
        deliveries.add(delivery);
        return ok(delivery.get("orderId"));
    }

    /** a new third party's order of the logged-in user, unpaid, with its page */
    private Object thirdPay(Map<String, String> request) {
        Account current = current(request);
        if (current == null) {
            return error(1013, "the token no longer logs in");
        }
        if (!thirdPayProducts.contains(request.get("productId"))) {
            return error(1023, "the product does not take third-party payments");
        }
        String orderId = "P" + (thirdPayOrders.size() + 1);
        Map<String, String> order = new LinkedHashMap<>(request);
        order.put("uid", String.valueOf(current.uid));
        thirdPayOrders.put(orderId, order);
        Map<String, String> payment = new LinkedHashMap<>();
        payment.put("orderId", orderId);
        payment.put("payUrl", "http://127.0.0.1:" + PORT + "/thirdPay/page?orderId=" + orderId);
        return ok(payment);
    }

    /** the logged-in user of the request (headers uid and token), null when the token is not its */
    private Account current(Map<String, String> request) {
        Account current = request.get("uid") == null ? null : users.get(Long.valueOf(request.get("uid")));
        return current == null || current.accessToken == null || !current.accessToken.equals(request.get("token")) ? null : current;
    }

    /** the account of that user name or email */
    private Account named(String name) {
        for (Account account : users.values()) {
            if (name != null && (name.equals(account.username) || name.equalsIgnoreCase(account.email))) {
                return account;
            }
        }
        return null;
    }

    /** the captcha page's result: a ticket that one trial login may use */
    private Object captchaResult() {
        String ticket = "t" + (tickets.size() + 1) + "-" + System.nanoTime();
        tickets.add(ticket);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("ret", 0);
        result.put("randstr", "r" + System.nanoTime());
        result.put("ticket", ticket);
        return result;
    }

    private Account newUser() {
        Account account = new Account();
        account.uid = nextUid++;
        users.put(account.uid, account);
        return account;
    }

    private Account newChannelUser(Map<String, String> request) {
        Account account = newUser();
        account.username = request.get("channel") + "_" + request.get("channelUid");
        account.email = request.get("email") == null || request.get("email").isEmpty() ? null : request.get("email");
        account.nikeName = request.get("nickName");
        account.channels.put(request.get("channel"), request.get("channelUid"));
        return account;
    }

    private Account guest(String udid) {
        for (Account account : users.values()) {
            if (udid != null && udid.equals(account.udid)) {
                return account;
            }
        }
        return null;
    }

    private Account bound(String channel, String channelUid) {
        for (Account account : users.values()) {
            if (channelUid != null && channelUid.equals(account.channels.get(channel))) {
                return account;
            }
        }
        return null;
    }

    /** the user as the SDK reads it, with a new access token */
    private static Map<String, Object> user(Account account, String channel, int bindChannelTag) {
        account.accessToken = "tk" + account.uid + "-" + System.nanoTime();
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", account.uid);
        user.put("username", account.username);
        user.put("email", account.email);
        user.put("nikeName", account.nikeName);
        user.put("accessToken", account.accessToken);
        user.put("channel", channel);
        user.put("channelUid", account.channels.get(channel));
        user.put("recovery_id", account.recoveryId);
        user.put("recovery_code", account.recoveryCode);
        user.put("bindChannelTag", bindChannelTag);
        Map<String, Object> extendInfo = new LinkedHashMap<>();
        extendInfo.put("originChannel", channel);
        user.put("extendInfo", extendInfo);
        return user;
    }

    /**
     * The overseas login that the channel hands on: extendInfo names the account
     * (hoolaioverseas_uid) and its token, which must be the session too.
     */
    private Object validateSid(Map<String, String> request) {
        Map<String, String> info = query(request.get("extendInfo"));
        Account account = users.get(parseUid(info.get("hoolaioverseas_uid")));
        if (account == null || account.accessToken == null || !account.accessToken.equals(request.get("sessionId"))
                || !account.accessToken.equals(info.get("hoolaioverseas_access_token"))) {
            return error(1013, "the token no longer logs in");
        }
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("uid", account.uid);
        login.put("channelUid", request.get("channelUid"));
        login.put("channel", info.get("hoolaioverseas_channel"));
        login.put("accessToken", account.accessToken);
        login.put("nickName", account.username);
        login.put("extendInfo", new LinkedHashMap<>());
        return ok(login);
    }

    /** an order of a known user, kept under a new id */
    private Object saveOrder(Map<String, String> request) {
        if (!users.containsKey(parseUid(request.get("uid")))) {
            return error(1013, "no user " + request.get("uid"));
        }
        String orderId = "c-" + (orders.size() + 1);
        orders.put(orderId, request);
        return ok(orderId);
    }

    private static Long parseUid(String uid) {
        try {
            return Long.valueOf(uid);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** name=value pairs split at '&' */
    private static Map<String, String> query(String query) {
        Map<String, String> fields = new HashMap<>();
        for (String field : String.valueOf(query).split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                fields.put(field.substring(0, eq), field.substring(eq + 1));
            }
        }
        return fields;
    }

    private Object bi(Map<String, String> request) {
        try {
            JsonParser.parseString(request.get("jsonString")).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(1, "jsonString is not a JSON object");
        }
        if (request.get("metric") == null || request.get("gameid") == null) {
            return error(1, "metric and gameid are required");
        }
        biData.add(request);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("metric", request.get("metric"));
        data.put("count", biData.size());
        return ok(data);
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = error(0, "ok");
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> error(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    /** The request's headers (lower-case names, but productId) and form fields in one map. */
    private static Map<String, String> read(HttpExchange exchange) throws IOException {
        Map<String, String> request = new HashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            request.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
        }
        request.put("productId", exchange.getRequestHeaders().getFirst("productId"));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : body.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                request.put(URLDecoder.decode(field.substring(0, eq), "UTF-8"), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
            }
        }
        return request;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
