// Stand-in for the TMS template service (a second server of the operator): waybill templates by
// order number, and the orders made from them. HTTP with JSON on 127.0.0.1.
package com.qd.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TmsServer {
    private final HttpServer server;
    private final Map<String, JSONObject> templates = new HashMap<>();
    /** The orders made: the request with the number given to it under "no". */
    private final List<JSONObject> orders = new ArrayList<>();

    public TmsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public TmsServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds the template of an order number, as the operator would. */
    public synchronized void addTemplate(String orderNo, JSONObject template) {
        templates.put(orderNo, template);
    }

    public synchronized List<JSONObject> orders() {
        return new ArrayList<>(orders);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject request;
        try (InputStream in = exchange.getRequestBody()) {
            request = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONObject answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath().substring(1), request == null ? new JSONObject() : request);
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String method, JSONObject request) {
        JSONObject template = templates.get(request.getString("orderno"));
        JSONObject answer = new JSONObject();
        answer.put("zres", new JSONArray());
        if (template == null || !(method.equals("getVehOrderTemplate") || method.equals("addTmsOrder"))) {
            answer.put("type", "E");
            answer.put("message", template == null ? "无此运单模板" : "未知接口");
            return answer;
        }
        answer.put("type", "S");
        answer.put("message", "成功");
        if (method.equals("getVehOrderTemplate")) {
            answer.getJSONArray("zres").add(template);
        } else {
            request.put("no", String.format("TMS%06d", orders.size() + 1));
            orders.add(request);
            JSONObject made = new JSONObject();
            made.put("no", request.getString("no"));
            answer.getJSONArray("zres").add(made);
        }
        return answer;
    }
}
