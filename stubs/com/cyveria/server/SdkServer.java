// Stand-in for the growth SDK's service: an HTTP server on 127.0.0.1 over an in-memory store seeded from seed.json.
package com.cyveria.server;

import com.google.gson.Gson;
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
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The calls of com.cyveria.android.CyveriaApiClient and CampaignManager. GET /ri/RI/APIKEY answers
 * "true" with a session token in the header X-Session-Token for a registered app key, and "false"
 * otherwise. Every other call is POST /api/NAME of a JSON body holding apikey and userkey, sent
 * with that header; getuser and getuseronsignup register the userkey they are given. GET
 * /images/FILE serves the campaign images. GET /s/SHORTCODE/ACTION is a shared link: it records a
 * click and redirects to the app's store page with "avclk=CLICKID-REFERRALCODE" in the install
 * referrer.
 * A user's referrer is set once (by a click id or a referral code). A referred user's conversion
 * event earns the user ("friend") and the referrer the amounts of the campaign's "rewards" for that
 * event, once each; a reward goes from pending to accepted (updaterewardstate) to redeemed
 * (redeemrewards, which issues a coupon of their sum).
 */
public class SdkServer {

    static final Gson GSON = new Gson();
    static final String SESSION = "X-Session-Token";

    private final HttpServer http;
    private final JsonObject db = new JsonObject();
    private final JsonObject users = new JsonObject();
    private final Map<String, byte[]> images = new HashMap<>();
    private int next = 1;

    /** A refused request: the server answers with its status and {"success": "false", "message": ...}. */
    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private SdkServer() throws IOException {
        JsonObject seed = new JsonParser().parse(new String(resource("seed.json"), UTF_8)).getAsJsonObject();
        for (JsonElement name : seed.getAsJsonArray("images")) images.put(name.getAsString(), resource(name.getAsString()));
        JsonObject apps = new JsonObject();
        for (JsonElement app : seed.getAsJsonArray("apps")) apps.add(str(app.getAsJsonObject(), "apikey"), app);
        db.add("apps", apps);
        db.add("campaigns", seed.getAsJsonArray("campaigns"));
        db.add("users", users);
        db.add("sessions", new JsonObject());
        for (String table : new String[] {"socialactions", "stats", "clicks", "conversions", "rewards", "coupons", "requests"}) {
            db.add(table, new JsonArray());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a freshly seeded server on a free port of 127.0.0.1. */
    public static SdkServer start() {
        try {
            return new SdkServer();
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

    /** Plays another device: the reply to POST /api/NAME of body, without the session handshake. */
    public synchronized String call(String name, String body) {
        return GSON.toJson(reply(name, new JsonParser().parse(body).getAsJsonObject()));
    }

    /**
     * A copy of the store: apps, campaigns, users (by userkey), sessions, socialactions, stats,
     * clicks, conversions, rewards, coupons and the requests received ("METHOD path").
     */
    public synchronized JsonObject store() {
        return db.deepCopy();
    }

    /** Starts or ends a campaign, as its owner would. */
    public synchronized void setCampaignActive(String campaignId, boolean active) {
        find("campaigns", "CampaignId", campaignId).addProperty("active", active);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        try {
            synchronized (this) {
                db.getAsJsonArray("requests").add(ex.getRequestMethod() + " " + path);
                if (path.startsWith("/ri/RI/")) {
                    String token = null;
                    if (db.getAsJsonObject("apps").has(path.substring(7))) {
                        token = UUID.randomUUID().toString();
                        db.getAsJsonObject("sessions").addProperty(token, path.substring(7));
                        ex.getResponseHeaders().set(SESSION, token);
                    }
                    out = String.valueOf(token != null).getBytes(UTF_8);
                    type = "text/plain";
                } else if (path.startsWith("/images/") && images.containsKey(path.substring(8))) {
                    out = images.get(path.substring(8));
                    type = "image/png";
                } else if (path.startsWith("/s/")) {
                    ex.getResponseHeaders().set("Location", click(path.substring(3).split("/")));
                    status = 302;
                    out = new byte[0];
                } else if (path.startsWith("/api/")) {
                    if (!db.getAsJsonObject("sessions").has(String.valueOf(ex.getRequestHeaders().getFirst(SESSION)))) {
                        throw new Refusal(401, "No session: GET /ri/RI/APIKEY first");
                    }
                    JsonObject request;
                    try {
                        request = new JsonParser().parse(body).getAsJsonObject();
                    } catch (RuntimeException e) {
                        throw new Refusal(400, "The body must be a JSON object");
                    }
                    out = GSON.toJson(reply(path.substring(5), request)).getBytes(UTF_8);
                } else {
                    throw new Refusal(404, "No such path: " + path);
                }
            }
        } catch (Refusal r) {
            status = r.status;
            out = GSON.toJson(obj("success", "false", "message", r.getMessage())).getBytes(UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            out = GSON.toJson(obj("success", "false", "message", String.valueOf(e))).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonObject reply(String name, JsonObject body) {
        JsonObject app = db.getAsJsonObject("apps").getAsJsonObject(String.valueOf(str(body, "apikey")));
        if (app == null) throw new Refusal(401, "Unknown app key");
        String key = String.valueOf(str(body, "userkey"));
        JsonObject user = users.getAsJsonObject(key);
        if (name.equals("getuser") || name.equals("getuseronsignup")) {
            if (user == null) {
                user = obj("userkey", key, "apikey", str(app, "apikey"), "referralcode", id("R"), "shortcode", id("k"),
                        "customurl", "", "regdate", now());
                users.add(key, user);
            }
            copy(body, user, "deviceId", "EmailId", "isExistingUser", "DeviceModel", "OSVersion", "city", "state", "country");
            JsonObject click = find("clicks", "clickid", str(body, "ReferrerKey"));
            attribute(user, click == null ? null : users.getAsJsonObject(str(click, "userkey")));
            attribute(user, byCode(app, str(body, "ReferrerCode")));
            return account(app, user);
        }
        if (user == null || !str(user, "apikey").equals(str(app, "apikey"))) throw new Refusal(401, "Unknown user");
        JsonObject success = obj("success", "true");
        JsonObject campaign = find("campaigns", "CampaignId", str(body, "campaignid"));
        switch (name) {
            case "getcampaign": {
                if (body.has("remindlatercampaigns")) user.add("remindlatercampaigns", body.get("remindlatercampaigns"));
                JsonArray current = new JsonArray(), data = new JsonArray();
                for (JsonObject c : campaigns(app)) {
                    current.add(obj("campaignid", str(c, "CampaignId"), "growthhacktype", str(c, "growthhacktype")));
                    JsonObject d = c.deepCopy();
                    d.addProperty("shortcode", str(user, "shortcode"));
                    d.addProperty("referralcode", str(user, "referralcode"));
                    data.add(d);
                }
                return obj("currentcampaigns", current, "campaigndata", data, "whitelabel", str(app, "whitelabel"));
            }
            case "recordsocialactions":
                db.getAsJsonArray("socialactions").add(obj("userkey", key, "campaignid", str(body, "campaignid"),
                        "socialActionId", str(body, "socialActionId"), "shortcode", str(body, "shortcode"),
                        "shareMessage", str(body, "shareMessage"), "date", now()));
                return success;
            case "recordimpressionsclicks": {
                JsonObject stat = find("stats", "statsid", str(body, "CampaignStatsId"), "userkey", key);
                if (stat == null) {
                    stat = obj("statsid", id("s"), "userkey", key, "CampaignId", str(body, "CampaignId"), "impression", "false", "click", "false");
                    db.getAsJsonArray("stats").add(stat);
                }
                for (String kind : new String[] {"impression", "click"}) {
                    if ("true".equals(str(body, kind))) stat.addProperty(kind, "true");
                }
                success.addProperty("statsid", str(stat, "statsid"));
                return success;
            }
            case "saveconversionevent": {
                String event = str(body, "eventName");
                if (find("conversions", "userkey", key, "tskey", str(body, "tskey")) == null) db.getAsJsonArray("conversions").add(body);
                JsonObject referrer = users.getAsJsonObject(String.valueOf(str(user, "referrer")));
                if (referrer == null || "1".equals(str(body, "onlyref"))) return success;
                for (JsonObject c : campaigns(app)) {
                    for (JsonElement e : c.getAsJsonArray("rewards")) {
                        JsonObject rule = e.getAsJsonObject();
                        if (!str(rule, "event").equalsIgnoreCase(event)) continue;
                        JsonObject earned = reward(user, c, str(rule, "event"), str(rule, "friend"), null);
                        if (earned != null) success.add("friend", earned);
                        reward(referrer, c, str(rule, "event"), str(rule, "referrer"), key);
                    }
                }
                return success;
            }
            case "getuserpoints":
                success.addProperty("message", sum(key, str(body, "campaignid"), null) + " " + unit(app));
                return success;
            case "getuserdata": {
                String cid = str(body, "campaignid");
                long all = sum(key, cid, null), pending = sum(key, cid, "pending"), accepted = sum(key, cid, "accepted");
                JsonArray referred = new JsonArray();
                for (Map.Entry<String, JsonElement> e : users.entrySet()) {
                    JsonObject u = e.getValue().getAsJsonObject();
                    if (key.equals(str(u, "referrer"))) {
                        referred.add(obj("name", or(u, "AppUserName"), "emailid", or(u, "EmailId"), "profileimage", or(u, "ProfileImage"), "regdate", or(u, "regdate")));
                    }
                }
                JsonArray points = new JsonArray();
                points.add(obj("total", "" + all, "pending", "" + pending, "claimed", "" + (all - pending), "toredeem", "" + accepted, "rewardtype", enc(unit(app))));
                success.add("userpoints", points);
                success.add("referredusers", referred);
                return success;
            }
            case "getuserrewards":
                success.add("rewards", rows("rewards", key));
                return success;
            case "getusercoupons":
                success.add("coupons", rows("coupons", key));
                return success;
            case "updaterewardstate":
                for (JsonObject w : owned(body, key, "pending")) w.addProperty("status", "accepted");
                return success;
            case "redeemrewards": {
                List<JsonObject> redeemed = owned(body, key, "accepted");
                if (redeemed.isEmpty()) return obj("success", "false", "message", "No accepted reward to redeem");
                long value = 0;
                for (JsonObject w : redeemed) {
                    w.addProperty("status", "redeemed");
                    value += Long.parseLong(str(w, "reward"));
                }
                JsonObject c = find("campaigns", "CampaignId", str(redeemed.get(0), "campaignid"));
                db.getAsJsonArray("coupons").add(obj("userkey", key, "campaignID", str(c, "CampaignId"),
                        "campaignName", URLDecoder.decode(str(c, "CampaignName"), UTF_8), "couponCode", id("C"),
                        "couponUnit", unit(app), "couponValue", "" + value, "couponExpiry", now().substring(0, 10)));
                return success;
            }
            case "campaignterms":
                return campaign == null ? obj("success", "false", "message", "null") : obj("success", "true", "message", str(campaign, "CampaignTerms"));
            case "setcustomurl": {
                String tag = str(body, "customUrlTag");
                if (tag == null || tag.isEmpty()) return obj("success", "false", "message", "No tag");
                for (Map.Entry<String, JsonElement> e : users.entrySet()) {
                    if (!e.getKey().equals(key) && tag.equalsIgnoreCase(str(e.getValue().getAsJsonObject(), "customurl"))) {
                        return obj("success", "false", "message", "The tag is taken");
                    }
                }
                user.addProperty("customurl", tag);
                return success;
            }
            case "setclickid": {
                JsonObject click = find("clicks", "clickid", str(body, "ReferrerKey"));
                JsonObject sharer = click == null ? null : users.getAsJsonObject(str(click, "userkey"));
                if (!attribute(user, sharer)) return obj("success", "false", "message", "No such click, or already referred");
                JsonObject r = account(app, user);
                r.addProperty("result", str(sharer, "referralcode"));
                return r;
            }
            case "setreferrercode": {
                boolean referred = attribute(user, byCode(app, str(body, "ReferrerCode")));
                JsonObject r = account(app, user);
                r.addProperty("success", referred ? "True" : "False");
                return r;
            }
            case "updateappuserinfo":
                copy(body, user, "EmailId", "AppUserName", "ProfileImage", "UserIdInstore", "city", "state", "country",
                        "isExistingUser", "Phone", "pushDeviceToken");
                return success;
            case "updateuserlocationinfo":
                copy(body, user, "address", "city", "state", "country", "street");
                return success;
            case "recordappuserstats":
                user.add("stats", body);
                return success;
            case "debugregister":
                if (!app.has("debugdevices")) app.add("debugdevices", new JsonArray());
                app.getAsJsonArray("debugdevices").add(str(body, "deviceId"));
                return success;
            default:
                throw new Refusal(404, "No such call: " + name);
        }
    }

    /**
     * The registration reply: the user's key and referrer, and, for a referred user, the referrer
     * and the friend's reward of the app's campaign.
     */
    private JsonObject account(JsonObject app, JsonObject user) {
        JsonObject referrer = users.getAsJsonObject(String.valueOf(str(user, "referrer")));
        String referred = referrer == null ? "False" : "True";
        JsonObject r = obj("success", "true", "userkey", str(user, "userkey"),
                "ReferrerCode", referrer == null ? "" : str(referrer, "referralcode"), "hasReferrer", referred,
                "attributionSetting", str(app, "attributionSetting"), "isReferrerConfirmed", referred,
                "customurl", str(user, "customurl"), "isExistingUser", Objects.toString(str(user, "isExistingUser"), "false"));
        List<JsonObject> campaigns = campaigns(app);
        if (referrer == null || campaigns.isEmpty()) return r;
        JsonObject c = campaigns.get(0);
        for (String field : new String[] {"UserMessage", "RewardType", "FriendRewardUnit", "FriendIncentiveDesc", "WelcomeMessage",
                "OfferTitleColor", "OfferDescriptionColor", "CampaignBGColor"}) {
            r.addProperty(field, str(c, field));
        }
        r.addProperty("ProfileImage", or(referrer, "ProfileImage"));
        r.addProperty("ReferrerName", or(referrer, "AppUserName"));
        for (JsonElement e : c.getAsJsonArray("rewards")) {
            if (!"0".equals(str(e.getAsJsonObject(), "friend"))) {
                r.addProperty("FriendReward", str(e.getAsJsonObject(), "friend"));
                r.addProperty("FriendRewardEvent", str(e.getAsJsonObject(), "event"));
                break;
            }
        }
        return r;
    }

    /** A user's referrer is set once, and never to the user itself. */
    private boolean attribute(JsonObject user, JsonObject sharer) {
        if (sharer == null || user.has("referrer") || str(sharer, "userkey").equals(str(user, "userkey"))) return false;
        user.addProperty("referrer", str(sharer, "userkey"));
        return true;
    }

    /** The reward owner earned by event (for friend's event when friend is set): granted once, none for amount "0". */
    private JsonObject reward(JsonObject owner, JsonObject c, String event, String amount, String friend) {
        if (amount == null || amount.equals("0")) return null;
        JsonObject w = find("rewards", "userkey", str(owner, "userkey"), "campaignid", str(c, "CampaignId"), "event", event, "friend", friend);
        if (w == null) {
            String id = id("w");
            w = obj("rewardid", id, "rewarddtlid", id, "userkey", str(owner, "userkey"), "campaignid", str(c, "CampaignId"),
                    "event", event, "friend", friend, "reward", amount, "unit", str(c, "FriendRewardUnit"), "status", "pending", "date", now());
            db.getAsJsonArray("rewards").add(w);
        }
        return w;
    }

    /** Sum of the user's rewards, of one campaign and in one status when these are given. */
    private long sum(String userkey, String campaignId, String status) {
        long sum = 0;
        for (JsonElement e : db.getAsJsonArray("rewards")) {
            JsonObject w = e.getAsJsonObject();
            if (userkey.equals(str(w, "userkey")) && (campaignId == null || campaignId.equals(str(w, "campaignid")))
                    && (status == null || status.equals(str(w, "status")))) {
                sum += Long.parseLong(str(w, "reward"));
            }
        }
        return sum;
    }

    /** The user's rewards in status named in the request's "rewards" (ids, or rewards with their "rewardid"). */
    private List<JsonObject> owned(JsonObject body, String userkey, String status) {
        List<JsonObject> found = new ArrayList<>();
        if (!body.has("rewards") || !body.get("rewards").isJsonArray()) return found;
        for (JsonElement e : body.getAsJsonArray("rewards")) {
            String id = e.isJsonObject() ? str(e.getAsJsonObject(), "rewardid") : e.getAsString();
            JsonObject w = find("rewards", "rewardid", id, "userkey", userkey, "status", status);
            if (w != null) found.add(w);
        }
        return found;
    }

    /** A shared link SHORTCODE/ACTION[/TAG]: records the click and returns the store page it leads to. */
    private String click(String[] parts) {
        JsonObject sharer = null;
        for (Map.Entry<String, JsonElement> e : users.entrySet()) {
            if (parts[0].equals(str(e.getValue().getAsJsonObject(), "shortcode"))) sharer = e.getValue().getAsJsonObject();
        }
        if (sharer == null) throw new Refusal(404, "No such link");
        String id = id("c");
        db.getAsJsonArray("clicks").add(obj("clickid", id, "userkey", str(sharer, "userkey"),
                "socialActionId", parts.length > 1 ? parts[1] : null, "date", now()));
        String pkg = str(db.getAsJsonObject("apps").getAsJsonObject(str(sharer, "apikey")), "package");
        return "market://details?id=" + pkg + "&referrer=" + enc("utm_source=cyveria&avclk=" + id + "-" + str(sharer, "referralcode"));
    }

    private List<JsonObject> campaigns(JsonObject app) {
        List<JsonObject> active = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("campaigns")) {
            JsonObject c = e.getAsJsonObject();
            if (str(app, "apikey").equals(str(c, "apikey")) && c.get("active").getAsBoolean()) active.add(c);
        }
        return active;
    }

    private String unit(JsonObject app) {
        List<JsonObject> campaigns = campaigns(app);
        return campaigns.isEmpty() ? "points" : str(campaigns.get(0), "FriendRewardUnit");
    }

    private JsonObject byCode(JsonObject app, String code) {
        for (Map.Entry<String, JsonElement> e : users.entrySet()) {
            JsonObject u = e.getValue().getAsJsonObject();
            if (str(u, "referralcode").equalsIgnoreCase(String.valueOf(code)) && str(u, "apikey").equals(str(app, "apikey"))) return u;
        }
        return null;
    }

    /** The first row of table whose fields equal the given values (null: the field is absent). */
    private JsonObject find(String table, String... fieldsAndValues) {
        for (JsonElement e : db.getAsJsonArray(table)) {
            JsonObject row = e.getAsJsonObject();
            boolean match = true;
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                match &= Objects.equals(str(row, fieldsAndValues[i]), fieldsAndValues[i + 1]);
            }
            if (match) return row;
        }
        return null;
    }

    private JsonArray rows(String table, String userkey) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : db.getAsJsonArray(table)) {
            if (userkey.equals(str(e.getAsJsonObject(), "userkey"))) rows.add(e);
        }
        return rows;
    }

    private String id(String prefix) {
        return prefix + (1000 + next++);
    }

    private static void copy(JsonObject from, JsonObject to, String... fields) {
        for (String field : fields) {
            if (str(from, field) != null) to.addProperty(field, str(from, field));
        }
    }

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).withNano(0).toString().replace('T', ' ');
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, UTF_8);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The field's text, or "null" as the SDK reads a missing value. */
    private static String or(JsonObject o, String key) {
        return Objects.toString(str(o, key), "null");
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            if (v instanceof JsonElement) o.add((String) keysAndValues[i], (JsonElement) v);
            else if (v != null) o.addProperty((String) keysAndValues[i], v.toString());
        }
        return o;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = SdkServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("Missing " + name + " beside SdkServer");
            return in.readAllBytes();
        }
    }
}
