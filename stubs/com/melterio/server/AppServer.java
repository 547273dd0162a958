// Stand-in for the app's backend and its image service: an HTTP server on 127.0.0.1 over an in-memory Store seeded from seed.json.
package com.melterio.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The app's paths are POSTs of a JSON body by the user named in the header X-User-Id (see
 * Store). The same server is the image service: GET /i/NAME serves an image, GET /W/H/... and
 * /random/WxH serve a seeded image picked at random, GET /3/memegen/defaults lists the meme
 * templates and POST /3/image {"image": base64} uploads one; the /3/ paths take the header
 * Authorization: Client-ID ID instead.
 */
public class AppServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Store store;
    private final JsonObject seed;
    private final Map<String, byte[]> images = new HashMap<>();
    private final Random random = new Random();

    private AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        seed = new JsonParser().parse(new String(resource("seed.json"), UTF_8)).getAsJsonObject();
        for (JsonElement name : seed.getAsJsonArray("images")) images.put(name.getAsString(), resource(name.getAsString()));
        store = new Store(url(), seed);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a freshly seeded server on a free port of 127.0.0.1. */
    public static AppServer start() {
        try {
            return new AppServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Plays another user, or the same user on another device: the reply to a POST of body to path
     * with X-User-Id: userId. A nest the app was already told of stays the one it was told of, so
     * a change made here reaches the app as /discover/'s nest_update.
     */
    public synchronized String call(String userId, String path, String body) {
        Store.User user = store.user(userId);
        String told = user.told;
        String reply = GSON.toJson(store.reply(userId, path, body(body)));
        if (told != null) user.told = told;
        return reply;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        try {
            synchronized (this) {
                if (path.startsWith("/i/")) {
                    out = images.get(path.substring(3));
                    if (out == null) throw new Store.Refusal(404, "No such image");
                    type = path.endsWith(".jpg") ? "image/jpeg" : "image/png";
                } else if (path.matches("/\\d+/\\d+/.*|/random/\\d+x\\d+")) {
                    JsonArray seeded = seed.getAsJsonArray("images");
                    out = images.get(seeded.get(random.nextInt(seeded.size())).getAsString());
                    type = "image/png";
                } else if (path.startsWith("/3/")) {
                    String auth = ex.getRequestHeaders().getFirst("Authorization");
                    if (auth == null || !auth.startsWith("Client-ID ")) throw new Store.Refusal(403, "Authorization: Client-ID missing");
                    out = GSON.toJson(imageService(path, body)).getBytes(UTF_8);
                } else {
                    String user = ex.getRequestHeaders().getFirst("X-User-Id");
                    if (user == null || user.isEmpty()) throw new Store.Refusal(401, "X-User-Id missing");
                    out = GSON.toJson(store.reply(user, path, body(body))).getBytes(UTF_8);
                }
            }
        } catch (Store.Refusal r) {
            status = r.status;
            out = GSON.toJson(Store.obj("message", r.getMessage())).getBytes(UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            out = GSON.toJson(Store.obj("message", String.valueOf(e))).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Replies in the image service's shape: {"data": ..., "success": true, "status": 200}. */
    private Object imageService(String path, String body) {
        Object data;
        if (path.equals("/3/memegen/defaults")) {
            List<Object> templates = new ArrayList<>();
            for (JsonElement m : seed.getAsJsonArray("memes")) {
                JsonObject t = m.getAsJsonObject();
                templates.add(Store.obj("id", Store.str(t, "id"), "title", Store.str(t, "title"), "link", store.url + Store.str(t, "link")));
            }
            data = templates;
        } else if (path.equals("/3/image")) {
            String base64 = Store.str(body(body), "image");
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
            } catch (IllegalArgumentException e) {
                throw new Store.Refusal(400, "image must be base64");
            }
            if (image.length == 0) throw new Store.Refusal(400, "image missing");
            String id = "u" + images.size();
            String name = id + ((image[0] & 0xff) == 0xff ? ".jpg" : ".png");
            images.put(name, image);
            data = Store.obj("id", id, "link", store.url + "/i/" + name);
        } else {
            throw new Store.Refusal(404, "No such path: " + path);
        }
        return Store.obj("data", data, "success", true, "status", 200);
    }

    private static JsonObject body(String body) {
        if (body == null || body.trim().isEmpty()) return new JsonObject();
        try {
            return new JsonParser().parse(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Store.Refusal(400, "The body must be a JSON object");
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = AppServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("Missing " + name + " beside AppServer");
            return in.readAllBytes();
        }
    }
}
