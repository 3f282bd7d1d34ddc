package com.belrevex.stub;

import com.google.gson.Gson;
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
 * Stand-in for the servers the SDK talks to: the overseas account server (/api/...) and the BI
 * data server (/bi), on 127.0.0.1 at the port of the build info (src/main/assets). It keeps its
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
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!available) {
            send(exchange, 503, "server down");
            return;
        }
        Map<String, String> request = read(exchange);
        String product = request.get("productId");
        Object answer;
        synchronized (this) {
            switch (exchange.getRequestURI().getPath()) {
                case "/api/init":
                    answer = products.containsKey(product) ? ok(products.get(product)) : error(1001, "unknown product " + product);
                    break;
                case "/api/activation":
                    activations.add(request);
                    answer = ok("activation " + request.get("type") + " recorded");
                    break;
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
