/*
 * The constructor reads the whole list into an insertion-ordered map keyed by lower-cased country
 * code, throwing IOException before any port is bound if a line is malformed. Both handlers then
 * only read that map, so /countries lists codes in first-seen file order and /credentials matches
 * a code regardless of case, giving the first listed address as ip. stop() ends serving with no
 * delay.
 */
package com.anchorfree.hydrasdk.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's API server, which is not to be had here: a small HTTP server on this
 * machine's loopback. GET /countries lists each country of the server list file with its number
 * of servers; GET /credentials?country=CODE hands out a new login and that country's servers, and
 * 404 for a country the file does not hold. The file has a country code and a server address a
 * line; the addresses must be loopback or localhost.
 */
public class ApiServer {
    private final Map<String, List<String>> servers = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public ApiServer(int port, File serverList) throws IOException {
        for (String line : Files.readAllLines(serverList.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            String[] parts = line.trim().split("\\s+");
            if (parts.length != 2 || !InetAddress.getByName(parts[1]).isLoopbackAddress()) {
                throw new IOException("Not a country and a loopback address: " + line);
            }
            String country = parts[0].toLowerCase(Locale.ROOT);
            if (!servers.containsKey(country)) {
                servers.put(country, new ArrayList<String>());
            }
            servers.get(country).add(parts[1]);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/countries", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    JSONArray countries = new JSONArray();
                    for (Map.Entry<String, List<String>> entry : servers.entrySet()) {
                        countries.put(new JSONObject().put("country", entry.getKey()).put("servers", entry.getValue().size()));
                    }
                    send(exchange, 200, new JSONObject().put("countries", countries).toString());
                } catch (JSONException e) {
                    send(exchange, 500, e.getMessage());
                }
            }
        });
        server.createContext("/credentials", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                List<String> addresses = query == null || !query.startsWith("country=") ? null
                        : servers.get(query.substring("country=".length()).toLowerCase(Locale.ROOT));
                if (addresses == null) {
                    send(exchange, 404, "{\"error\":\"unknown country\"}");
                    return;
                }
                try {
                    JSONArray list = new JSONArray();
                    for (String address : addresses) {
                        list.put(new JSONObject().put("address", address));
                    }
                    send(exchange, 200, new JSONObject()
                            .put("username", "user-" + token(4))
                            .put("password", token(16))
                            .put("ip", addresses.get(0))
                            .put("servers", list).toString());
                } catch (JSONException e) {
                    send(exchange, 500, e.getMessage());
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private String token(int bytes) {
        byte[] token = new byte[bytes];
        random.nextBytes(token);
        return String.format("%0" + bytes * 2 + "x", new BigInteger(1, token));
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
