// Stand-in for the music service's server: a JDK HTTP server on 127.0.0.1 (port picked at run time) answering from catalogue.json.
package com.netease.cloudmusic.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers {"code","message","data"}; calls other than sign-in, media and res need a live token
 * (profile and like a user's token) and answer 301 without one. Song details carry the token's
 * user's likes. A paid song (fee 1) plays as a 30 s trial only, for every account.
 */
public class StubMusicServer {
    private static final int TRIAL_MS = 30000, FRAME_MS = 36, FRAME_BYTES = 144;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<Long, JsonObject> songs = new LinkedHashMap<>();
    private final Map<String, String[]> accessTokens = new ConcurrentHashMap<>(); // token -> {userId, expiresAt, refresh}
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>(); // refresh -> userId ("" anonymous)
    private final Map<String, Set<Long>> likes = new ConcurrentHashMap<>();
    private final List<String[]> logs = Collections.synchronizedList(new ArrayList<>());
    private volatile long tokenSeconds = 7200;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private HttpServer server;
    private String base;

    /** Starts serving; returns the base URL "http://127.0.0.1:PORT/". */
    public String start() throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                StubMusicServer.class.getResourceAsStream("/catalogue.json"), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("songs")) {
                songs.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Lifetime of the tokens issued from now on. */
    public void setTokenSeconds(long seconds) {
        tokenSeconds = seconds;
    }

    /** Every log upload so far, as {action, content}. */
    public List<String[]> uploadedLogs() {
        return new ArrayList<>(logs);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = params(ex);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String[] token = auth == null ? null : accessTokens.get(auth.replaceFirst("^Bearer ", ""));
            if (token != null && Long.parseLong(token[1]) < System.currentTimeMillis()) token = null;
            String user = token == null || token[0].isEmpty() ? null : token[0];
            if (path.startsWith("media/")) {
                JsonObject song = songs.get(parseId(path.substring(6)));
                if (song == null) send(ex, 404, "text/plain", "no such song".getBytes());
                else send(ex, 200, "audio/mpeg", mp3(playableMs(song)));
            } else if (path.startsWith("res/")) {
                String page = "<html><head><title>" + path.substring(4) + "</title></head><body>web resource "
                        + path.substring(4) + "</body></html>";
                send(ex, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("api/auth/")) {
                auth(ex, path.substring(9), p);
            } else if (token == null || (user == null && (path.equals("api/user/profile") || path.equals("api/song/like")))) {
                answer(ex, 301, "need login", null);
            } else {
                api(ex, path, p, user);
            }
        } catch (RuntimeException e) {
            answer(ex, 400, "bad request: " + e.getMessage(), null);
        }
    }

    private void auth(HttpExchange ex, String call, Map<String, String> p) throws IOException {
        String arg = p.getOrDefault(call.equals("anonymous") ? "deviceId" : call.equals("code") ? "code" : "refreshToken", "");
        if (arg.isEmpty()) {
            answer(ex, 400, call + ": parameter missing", null);
        } else if (call.equals("anonymous")) {
            answer(ex, 200, "ok", issue(""));
        } else if (call.equals("code")) {
            answer(ex, 200, "ok", issue(String.valueOf(10000 + Math.floorMod(arg.hashCode(), 90000))));
        } else {
            String userId = refreshTokens.remove(arg);
            if (userId == null) {
                answer(ex, 301, "need login", null);
                return;
            }
            accessTokens.values().removeIf(t -> t[2].equals(arg));
            answer(ex, 200, "ok", issue(userId));
        }
    }

    private JsonObject issue(String userId) {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new String[]{userId, String.valueOf(System.currentTimeMillis() + tokenSeconds * 1000), refresh});
        refreshTokens.put(refresh, userId);
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", access);
        o.addProperty("refreshToken", refresh);
        o.addProperty("expiresIn", tokenSeconds);
        o.addProperty("userId", userId.isEmpty() ? null : userId);
        return o;
    }

    private void api(HttpExchange ex, String path, Map<String, String> p, String user) throws IOException {
        JsonObject o = new JsonObject();
        switch (path) {
            case "api/user/profile":
                o.addProperty("userId", user);
                o.addProperty("nickname", "user" + user);
                answer(ex, 200, "ok", o);
                return;
            case "api/song/detail": {
                JsonArray list = new JsonArray();
                for (String id : p.getOrDefault("ids", "").split(",")) {
                    JsonObject song = id.isEmpty() ? null : songs.get(parseId(id));
                    if (song == null) continue;
                    JsonObject s = song.deepCopy();
                    s.addProperty("coverUrl", base + "res/cover_" + id);
                    s.addProperty("liked", user != null && likes.getOrDefault(user, Set.of()).contains(song.get("id").getAsLong()));
                    list.add(s);
                }
                answer(ex, 200, "ok", list);
                return;
            }
            case "api/song/url": {
                JsonObject song = songs.get(parseId(p.get("id")));
                if (song == null) break;
                int fee = song.get("fee").getAsInt();
                o.add("id", song.get("id"));
                o.addProperty("url", base + "media/" + song.get("id"));
                o.addProperty("br", 32000);
                o.addProperty("size", mp3(playableMs(song)).length);
                o.addProperty("type", "mp3");
                o.addProperty("fee", fee);
                JsonObject trial = null;
                if (fee == 1) {
                    trial = new JsonObject();
                    trial.addProperty("start", 0);
                    trial.addProperty("end", playableMs(song));
                }
                o.add("freeTrialPrivilege", trial == null ? JsonNull.INSTANCE : trial);
                answer(ex, 200, "ok", o);
                return;
            }
            case "api/song/like": {
                long id = parseId(p.get("id"));
                if (!songs.containsKey(id)) break;
                boolean like = Boolean.parseBoolean(p.get("like"));
                Set<Long> mine = likes.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet());
                if (like) mine.add(id); else mine.remove(id);
                o.addProperty("id", id);
                o.addProperty("liked", mine.contains(id));
                answer(ex, 200, "ok", o);
                return;
            }
            case "api/log/upload":
                logs.add(new String[]{p.getOrDefault("action", ""), p.getOrDefault("content", "")});
                answer(ex, 200, "ok", null);
                return;
            default:
                answer(ex, 404, "no such call: " + path, null);
                return;
        }
        answer(ex, 404, "no such song", null);
    }

    private static long parseId(String id) {
        return Long.parseLong(id == null ? "" : id.trim());
    }

    private static int playableMs(JsonObject song) {
        int ms = song.get("duration").getAsInt();
        return song.get("fee").getAsInt() == 1 ? Math.min(ms, TRIAL_MS) : ms;
    }

    /** Silent MPEG-1 Layer III frames (32 kbps, 32 kHz, mono) lasting about ms. */
    private static byte[] mp3(int ms) {
        int frames = (ms + FRAME_MS - 1) / FRAME_MS;
        byte[] out = new byte[frames * FRAME_BYTES];
        for (int i = 0; i < frames; i++) {
            int at = i * FRAME_BYTES;
            out[at] = (byte) 0xFF;
            out[at + 1] = (byte) 0xFB;
            out[at + 2] = (byte) 0x18;
            out[at + 3] = (byte) 0xC0;
        }
        return out;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String q : new String[]{ex.getRequestURI().getRawQuery(), body}) {
            if (q == null || q.isEmpty()) continue;
            for (String kv : q.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private void answer(HttpExchange ex, int code, String message, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        send(ex, 200, "application/json", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
