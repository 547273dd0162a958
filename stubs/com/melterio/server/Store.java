// Stand-in for the app backend's data: users, nests, channels, flaps, flapbacks and notifications, held in memory.
package com.melterio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every reply is computed here from the request and from what was stored before. Votes,
 * user_vote, back_flaps and is_creator are always the asking user's view: "votes" leaves out the
 * asker's own vote, which the app adds back from "user_vote".
 */
class Store {

    static final int PAGE = 10;

    /** Thrown for a refused request; the server answers with its status and message. */
    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class User {
        String id, handle, nest, told, gcm;
        int nestChanges, referred;
        Set<Integer> follows = new HashSet<>();
        Map<String, Notif> notifs = new LinkedHashMap<>();
    }

    /** A flap (flap == 0) or a flapback (flap = its flap's id). */
    static class Post {
        int id, flap;
        Integer channel;
        User by;
        String place, message, image, linkMeta;
        long time, changed;
        boolean visible = true;
        Map<String, Integer> votes = new HashMap<>();
        Set<String> reporters = new HashSet<>();
    }

    static class Notif {
        String group, noun, body;
        int type, flapId, last;
        long time;
        boolean seen;
        Set<String> events = new HashSet<>();
    }

    final String url;
    final JsonObject seed;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, JsonObject> nests = new LinkedHashMap<>();
    final Map<Integer, JsonObject> channels = new LinkedHashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Map<String, String> referralCodes = new HashMap<>();
    final Set<String> completedCodes = new HashSet<>();
    final List<JsonObject> feedback = new ArrayList<>();
    int nextPost = 1, nextNotif = 1;
    boolean seeding;

    Store(String url, JsonObject seed) {
        this.url = url;
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("nests"))
            nests.put(str(e.getAsJsonObject(), "place_id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("channels"))
            channels.put(num(e.getAsJsonObject(), "pk", 0), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = user(str(e.getAsJsonObject(), "id"));
            u.nest = u.told = str(e.getAsJsonObject(), "nest");
        }
        // Seeded flaps and their flapbacks go through the same paths as the app's posts, with the
        // nest and channel rules left aside; their age is given in minutes before the start.
        seeding = true;
        for (JsonElement e : seed.getAsJsonArray("flaps")) {
            JsonObject f = e.getAsJsonObject();
            Post flap = seedPost(f, f.has("channel_id") ? "/channel/post/" : "/post/flap/", "/vote/flap/", "flap_id");
            for (JsonElement b : f.getAsJsonArray("flapbacks")) {
                b.getAsJsonObject().addProperty("flap_id", flap.id);
                seedPost(b.getAsJsonObject(), "/post/flapback/", "/vote/flapback/", "flap_back_id");
            }
        }
        seeding = false;
    }

    private Post seedPost(JsonObject p, String path, String votePath, String key) {
        Post made = posts.get(num(json(reply(str(p, "by"), path, p)), key, 0));
        made.time = made.changed = System.currentTimeMillis() - num(p, "age", 0) * 60000L;
        for (JsonElement v : p.getAsJsonArray("voters")) reply(v.getAsString(), votePath, json(obj(key, made.id, "vote", 1)));
        return made;
    }

    User user(String id) {
        User u = users.get(id);
        if (u == null) {
            // Handles are made from the seed's two word lists, with a number once they run out.
            JsonArray a = seed.getAsJsonArray("handle_first"), b = seed.getAsJsonArray("handle_second");
            int n = users.size();
            u = new User();
            u.id = id;
            u.handle = a.get(n % a.size()).getAsString() + b.get(n % b.size()).getAsString()
                    + (n >= a.size() * b.size() ? String.valueOf(n / (a.size() * b.size())) : "");
            users.put(id, u);
        }
        return u;
    }

    Object reply(String userId, String path, JsonObject in) {
        User u = user(userId);
        switch (path) {
            case "/flaps/": {
                // Every flap of the user's nest that changed after last_timestamp, deleted ones too.
                long since = time(str(in, "last_timestamp"));
                List<Object> out = new ArrayList<>();
                for (Post f : flaps())
                    if (f.channel == null && f.place.equals(u.nest) && f.changed > since) out.add(flap(f, u));
                return out;
            }
            case "/growth-hack/home/": {
                int required = num(seed, "growth_required_count", 1);
                String nest = u.nest == null ? "your nest" : str(nests.get(u.nest), "nest_name_short");
                String message = u.referred >= required ? "You brought " + u.referred + " friends to " + nest + "!"
                        : "Invite " + (required - u.referred) + " more friends to grow " + nest + ".";
                return obj("show_hack", u.referred < required, "message", message, "image_url", "", "show_counter", true,
                        "show_invite_button", u.referred < required, "count", u.referred, "required_count", required);
            }
            case "/discover/": {
                List<Object> places = new ArrayList<>(), names = new ArrayList<>(), chans = new ArrayList<>();
                List<JsonObject> byFlaps = new ArrayList<>(nests.values());
                byFlaps.sort(Comparator.comparingInt(n -> -nestFlaps(str(n, "place_id")).size()));
                places.addAll(byFlaps);
                for (JsonObject c : channels.values()) {
                    chans.add(channel(c, u));
                    names.add(obj("name", str(c, "channel_name"), "pk", num(c, "pk", 0)));
                }
                Map<String, Object> display = page(trending(), new JsonObject(), u);
                display.put("isMutable", false);
                // The app is told of its nest again only when the server holds another one than
                // it last handed out.
                boolean moved = u.nest != null && !u.nest.equals(u.told);
                Map<String, Object> out = obj("places", places, "all_melterio", names, "update_required", moved,
                        "channels", chans, "display_flaps", display);
                if (moved) out.put("nest_update", nests.get(u.told = u.nest));
                return out;
            }
            case "/discover/trending/": {
                Map<String, Object> out = page(trending(), in, u);
                out.put("isMutable", false);
                return out;
            }
            case "/nest/flaps/": {
                String place = str(in, "place_id");
                for (JsonObject n : nests.values())
                    if (place == null && str(n, "nest_name").equals(str(in, "nest_name"))) place = str(n, "place_id");
                Map<String, Object> out = page(nestFlaps(place), in, u);
                out.put("isMutable", place != null && place.equals(u.nest));
                return out;
            }
            case "/notifications/": {
                long since = time(str(in, "last_timestamp"));
                List<Object> out = new ArrayList<>();
                for (Notif n : u.notifs.values()) if (n.time > since) out.add(notif(n));
                return out;
            }
            case "/user-stat/":
                return userStat(u);
            case "/nest-change/": {
                // A nest may be changed once: the user loses it and chooses again.
                boolean ok = u.nest != null && u.nestChanges == 0;
                if (ok) {
                    u.nestChanges++;
                    u.nest = u.told = null;
                }
                return obj("status", ok);
            }
            case "/user-activity/": {
                List<Post> mine = new ArrayList<>();
                for (Post p : posts.values()) if (p.by == u && p.visible) mine.add(p);
                mine.sort(Comparator.comparingLong(p -> -p.time));
                List<Object> out = new ArrayList<>();
                for (int i = num(in, "current_length", 0); i < mine.size() && out.size() < PAGE; i++) {
                    Post p = mine.get(i);
                    out.add(obj("timestamp", iso(p.time), "type", p.flap == 0 ? 0 : 1, "message_body", p.message,
                            "message_head", p.flap == 0 ? "" : posts.get(p.flap).message, "activity_id", p.flap == 0 ? p.id : p.flap));
                }
                return obj("total", mine.size(), "activity_list", out);
            }
            case "/channel/flaps/": {
                JsonObject c = existing(channels.get(num(in, "channel_id", 0)), "No such channel");
                List<Post> list = new ArrayList<>();
                for (Post f : flaps()) if (f.visible && f.channel != null && f.channel == num(c, "pk", 0)) list.add(0, f);
                if ("hot".equals(str(in, "mode"))) list.sort(hottestFirst());
                Map<String, Object> out = page(list, in, u);
                out.put("channel", channel(c, u));
                return out;
            }
            case "/channel/subscribe/": {
                int pk = num(existing(channels.get(num(in, "id", 0)), "No such channel"), "pk", 0);
                if (bool(in, "subscribe")) u.follows.add(pk);
                else u.follows.remove(pk);
                return obj("id", pk, "is_follow", u.follows.contains(pk));
            }
            case "/channel/all/": {
                List<Object> out = new ArrayList<>();
                for (JsonObject c : channels.values()) out.add(channel(c, u));
                return obj("channels", out, "is_god", (int) userStat(u).get("holiness_level") == seed.getAsJsonObject("holiness").getAsJsonArray("labels").size());
            }
            case "/nest/search/":
            case "/nest/list/": {
                String term = str(in, "query_term") == null ? "" : str(in, "query_term").toLowerCase();
                List<Object> out = new ArrayList<>();
                for (JsonObject n : nests.values())
                    if ((str(n, "nest_name") + " " + str(n, "nest_name_short")).toLowerCase().contains(term)) out.add(n);
                return obj("place_list", out);
            }
            case "/nest/join/": {
                JsonObject n = existing(nests.get(str(in, "place_id")), "No such nest");
                // Joining is for a user without a nest; moving to another one goes through /nest-change/.
                if (u.nest == null) u.nest = u.told = str(n, "place_id");
                return obj("status", u.nest.equals(str(n, "place_id")), "place", nests.get(u.nest));
            }
            case "/vote/flap/":
            case "/vote/flapback/": {
                boolean isFlap = path.equals("/vote/flap/");
                Post p = touchable(u, posts.get(num(in, isFlap ? "flap_id" : "flap_back_id", 0)), isFlap);
                int vote = Integer.signum(num(in, "vote", 0));
                if (vote == 0) p.votes.remove(u.id);
                else p.votes.put(u.id, vote);
                flapOf(p).changed = System.currentTimeMillis();
                if (vote != 0) notify(p.by, u, isFlap ? 1 : 2, p, u.id);
                return isFlap ? flap(p, u) : flapback(p, u);
            }
            case "/delete/flapback/": {
                Post b = existing(posts.get(num(in, "id", 0)), "No such flapback");
                if (b.flap == 0 || b.by != u) throw new Refusal(403, "Only its poster may delete a flapback");
                b.visible = false;
                b.message = "[deleted]";
                flapOf(b).changed = System.currentTimeMillis();
                return flapback(b, u);
            }
            case "/report/flap/":
            case "/report/flapback/": {
                Post p = touchable(u, posts.get(num(in, "item_id", 0)), path.equals("/report/flap/"));
                p.reporters.add(u.id);
                // Enough reports from different users strike an item off.
                if (p.visible && p.reporters.size() >= num(seed, "strike_reports", 3)) {
                    p.visible = false;
                    flapOf(p).changed = System.currentTimeMillis();
                    notify(p.by, null, 3, p, "strike");
                }
                return obj("item_id", p.id, "reports", p.reporters.size(), "visible", p.visible);
            }
            case "/feedback/":
                feedback.add(in);
                return obj("message", "Thanks! Feedback #" + feedback.size() + " received.");
            case "/referral/send/":
                for (JsonElement code : in.getAsJsonArray("referral_codes"))
                    referralCodes.putIfAbsent(code.getAsString(), u.id);
                return obj("status", true);
            case "/referral/complete/": {
                String code = str(in, "referral_code"), sender = referralCodes.get(code);
                boolean ok = sender != null && !sender.equals(u.id) && completedCodes.add(code);
                if (ok) users.get(sender).referred++;
                return obj("status", ok);
            }
            case "/post/flap/":
            case "/channel/post/":
            case "/post/flapback/":
                return post(u, path, in);
            case "/flapbacks/": {
                Post f = existing(posts.get(num(in, "flap_id", 0)), "No such flap");
                if (f.flap != 0) throw new Refusal(404, "No such flap");
                List<Object> out = new ArrayList<>();
                for (Post b : posts.values()) if (b.flap == f.id) out.add(flapback(b, u));
                // The owner reading a flap has seen its notifications.
                for (Notif n : u.notifs.values())
                    if (n.flapId == f.id && !n.seen) {
                        n.seen = true;
                        n.time = System.currentTimeMillis();
                    }
                return obj("flap", flap(f, u), "flapbacks", out);
            }
            case "/gcm/register/":
                u.gcm = str(in, "registration_id");
                return obj("status", u.gcm != null);
            default:
                throw new Refusal(404, "No such path: " + path);
        }
    }

    private Object post(User u, String path, JsonObject in) {
        Post p = new Post();
        if (path.equals("/post/flapback/")) {
            Post f = touchable(u, posts.get(num(in, "flap_id", 0)), true);
            if (f.channel != null && num(channels.get(f.channel), "channel_type", 0) == 2)
                throw new Refusal(403, "Flap-backs not allowed on this channel.");
            p.flap = f.id;
            p.place = f.place;
            p.channel = f.channel;
        } else if (path.equals("/channel/post/")) {
            JsonObject c = existing(channels.get(num(in, "channel_id", 0)), "No such channel");
            // Only channel types 0 (votes, comments, flaps) and 3 (flaps, comments) take posts.
            if (!seeding && num(c, "channel_type", 0) != 0 && num(c, "channel_type", 0) != 3)
                throw new Refusal(403, "This channel takes no flaps");
            p.channel = num(c, "pk", 0);
            p.place = str(seed, "channel_place_id");
        } else {
            if (u.nest == null) throw new Refusal(403, "Choose a nest first");
            p.place = u.nest;
        }
        p.message = str(in, "message") == null ? "" : str(in, "message").trim();
        p.image = str(in, "image_url") == null ? "" : str(in, "image_url");
        p.linkMeta = str(in, "link_meta") == null ? "" : str(in, "link_meta");
        if (p.message.isEmpty() && p.image.isEmpty()) throw new Refusal(400, "Nothing to post");
        p.id = nextPost++;
        p.by = u;
        p.time = p.changed = System.currentTimeMillis();
        posts.put(p.id, p);
        if (p.flap == 0) return flap(p, u);
        Post f = posts.get(p.flap);
        f.changed = p.time;
        notify(f.by, u, 0, f, "b" + p.id);
        return flapback(p, u);
    }

    /** Votes, flapbacks and reports stay inside the user's nest; channels are open to all. */
    private Post touchable(User u, Post p, boolean isFlap) {
        if (p == null || (p.flap == 0) != isFlap || !p.visible) throw new Refusal(404, isFlap ? "No such flap" : "No such flapback");
        if (!seeding && p.channel == null && !p.place.equals(u.nest)) throw new Refusal(403, "This is read-only. You can act only in your nest.");
        return p;
    }

    /** Events on a user's item from someone else, grouped per item and kind. */
    private void notify(User owner, User actor, int type, Post item, String event) {
        if (owner == actor) return;
        Notif n = owner.notifs.get(type + ":" + item.id);
        if (n == null) {
            n = new Notif();
            n.group = type + ":" + item.id;
            n.type = type;
            n.noun = item.flap == 0 ? "flap" : "flapback";
            n.flapId = flapOf(item).id;
            owner.notifs.put(n.group, n);
        }
        n.body = item.message.length() > 60 ? item.message.substring(0, 60) : item.message;
        n.events.add(event);
        n.last = nextNotif++;
        n.time = System.currentTimeMillis();
        n.seen = false;
    }

    private Map<String, Object> notif(Notif n) {
        int count = n.events.size();
        String head = n.type == 3 ? " " + n.noun + " of yours was struck off: "
                : " " + (n.type == 0 ? "flapback" : "vote") + (count == 1 ? "" : "s") + " on your " + n.noun + " ";
        return obj("notif_group_id", n.group, "last_notif_id", n.last, "notif_head", head, "notif_body", n.body,
                "count", count, "notif_type", n.type, "timestamp", iso(n.time), "seen", n.seen, "flap_id", n.flapId);
    }

    private Map<String, Object> userStat(User u) {
        int flaps = 0, backs = 0, received = 0, cast = 0;
        for (Post p : posts.values()) {
            if (p.by == u) {
                if (p.flap == 0) flaps++;
                else backs++;
                for (int v : p.votes.values()) received += v;
            }
            if (p.votes.containsKey(u.id)) cast++;
        }
        // Holiness is earned by posting, voting and inviting.
        int holiness = flaps + backs + cast + 5 * u.referred;
        JsonObject h = seed.getAsJsonObject("holiness");
        JsonArray levels = h.getAsJsonArray("achievement_indexes");
        int level = 0;
        for (int i = 0; i + 1 < levels.size(); i++) if (holiness >= levels.get(i).getAsInt()) level = i + 1;
        int inNest = 0;
        for (User o : users.values()) if (u.nest != null && u.nest.equals(o.nest)) inNest++;
        return obj("user_stat", List.of(
                        obj("stat_label", "Flaps", "stat_count", flaps, "stat_explanation", "Flaps you posted"),
                        obj("stat_label", "Flapbacks", "stat_count", backs, "stat_explanation", "Flapbacks you posted"),
                        obj("stat_label", "Votes", "stat_count", received, "stat_explanation", "Votes others gave your flaps and flapbacks"),
                        obj("stat_label", "Invites", "stat_count", u.referred, "stat_explanation", "Friends who came with your invites")),
                "nest_name", u.nest == null ? "" : str(nests.get(u.nest), "nest_name"), "nest_size", inNest,
                "achievement_labels", h.get("labels"), "achievement_indexes", h.get("achievement_indexes"),
                "segment_colors", h.get("colors"), "scaled_holiness", Math.min(holiness, levels.get(levels.size() - 1).getAsInt()),
                "holiness_level", level);
    }

    private Map<String, Object> page(List<Post> list, JsonObject in, User u) {
        int from = Math.max(0, (num(in, "page", 1) - 1) * PAGE), last = num(in, "last_flap", -1);
        for (int i = 0; i < list.size(); i++) if (list.get(i).id == last) from = i + 1;
        int to = Math.min(list.size(), from + PAGE);
        List<Object> out = new ArrayList<>();
        for (int i = from; i < to; i++) out.add(flap(list.get(i), u));
        return obj("flaps", out, "total_remaining", list.size() - Math.max(to, from));
    }

    private List<Post> flaps() {
        List<Post> out = new ArrayList<>();
        for (Post p : posts.values()) if (p.flap == 0) out.add(p);
        return out;
    }

    /** A nest's visible flaps, newest first. */
    private List<Post> nestFlaps(String place) {
        List<Post> out = new ArrayList<>();
        for (Post f : flaps()) if (f.visible && f.channel == null && f.place.equals(place)) out.add(0, f);
        return out;
    }

    /** Visible flaps of every nest, hottest first. */
    private List<Post> trending() {
        List<Post> out = new ArrayList<>();
        for (Post f : flaps()) if (f.visible && f.channel == null) out.add(f);
        out.sort(hottestFirst());
        return out;
    }

    private Post flapOf(Post p) {
        return p.flap == 0 ? p : posts.get(p.flap);
    }

    private int backFlaps(Post f) {
        int n = 0;
        for (Post b : posts.values()) if (b.flap == f.id && b.visible) n++;
        return n;
    }

    private int others(Post p, User u) {
        int sum = 0;
        for (Map.Entry<String, Integer> v : p.votes.entrySet()) if (!v.getKey().equals(u.id)) sum += v.getValue();
        return sum;
    }

    /** Hottest first, all scored at one moment, so each page's request sees the same order. */
    private Comparator<Post> hottestFirst() {
        long now = System.currentTimeMillis();
        return Comparator.comparingDouble(f -> -hot(f, now));
    }

    /** Votes and flapbacks raise a flap, age lowers it. */
    private double hot(Post f, long now) {
        int votes = 0;
        for (int v : f.votes.values()) votes += v;
        double hours = (now - f.time) / 3600000.0;
        return (votes + backFlaps(f) + 1) / Math.pow(hours + 2, 1.5);
    }

    private Map<String, Object> flap(Post f, User u) {
        String nestShort = f.channel != null ? str(channels.get(f.channel), "channel_name") : str(nests.get(f.place), "nest_name_short");
        return obj("flap_id", f.id, "place_id", f.place, "nest_name_short", nestShort, "timestamp", iso(f.time),
                "message", f.message, "votes", others(f, u), "creator", f.by.handle, "user_vote", f.votes.getOrDefault(u.id, 0),
                "back_flaps", backFlaps(f), "is_creator", f.by == u, "visible", f.visible, "image_url", absolute(f.image),
                "flap_url", "/flap/" + f.id, "link_meta", f.linkMeta, "popularity", hot(f, System.currentTimeMillis()));
    }

    private Map<String, Object> flapback(Post b, User u) {
        return obj("flap_back_id", b.id, "flap_id", b.flap, "place_id", b.place, "message", b.message, "timestamp", iso(b.time),
                "votes", others(b, u), "user_vote", b.votes.getOrDefault(u.id, 0), "creator", b.by.handle,
                "is_creator", b.by == u, "visible", b.visible, "image_url", absolute(b.image));
    }

    private Map<String, Object> channel(JsonObject c, User u) {
        int pk = num(c, "pk", 0);
        return obj("channel_name", str(c, "channel_name"), "channel_icon_url", absolute(str(c, "channel_icon_url")),
                "channel_description", str(c, "channel_description"), "channel_image_url", absolute(str(c, "channel_image_url")),
                "channel_type", num(c, "channel_type", 0), "view_type", num(c, "view_type", 0),
                "is_follow", u.follows.contains(pk), "id", pk, "pk", pk);
    }

    /** The seed stores image paths on this server; the app gets them as full URLs. */
    private String absolute(String path) {
        return path != null && path.startsWith("/") ? url + path : path;
    }

    private static <T> T existing(T thing, String message) {
        if (thing == null) throw new Refusal(404, message);
        return thing;
    }

    static String iso(long millis) {
        return Instant.ofEpochMilli(millis).toString();
    }

    /** last_timestamp as the app sends it (ISO-8601 with an offset); anything else means "all". */
    static long time(String iso) {
        try {
            return OffsetDateTime.parse(iso).toInstant().toEpochMilli();
        } catch (Exception e) {
            return 0;
        }
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static int num(JsonObject o, String key, int absent) {
        try {
            return o.has(key) ? o.get(key).getAsInt() : absent;
        } catch (RuntimeException e) {
            throw new Refusal(400, key + " must be a number");
        }
    }

    static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    static JsonObject json(Object value) {
        return AppServer.GSON.toJsonTree(value).getAsJsonObject();
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }
}
