/*
 * Part of the backend replacement (see BackendServer): the dynamic-effect feed (DynamicEffectService, v1/resource/*).
 * The items are data/feed.json (GIFs and covers made here, in data/files/feed), listed by skip/limit with the
 * current counts and, for the asking open_id, is_like/is_unlike. Likes and unlikes are counted per item and per
 * open_id: one like or unlike per user and item, a like takes back the user's unlike and the other way round.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Feed {

    private static final Map<String, Set<String>> LIKES = new HashMap<>();
    private static final Map<String, Set<String>> UNLIKES = new HashMap<>();

    private Feed() {
    }

    private static synchronized int count(String id, boolean like, int base) {
        return base + (like ? LIKES : UNLIKES).getOrDefault(id, new HashSet<>()).size();
    }

    static void register(Routes routes) {
        routes.on("v1/resource/list", r -> {
            String openId = r.param("open_id") == null ? "" : r.param("open_id");
            JsonArray page = routes.page("feed.json", r.intParam("skip", 0), r.intParam("limit", 10));
            JsonArray items = new JsonArray();
            synchronized (Feed.class) {
                for (JsonElement e : page) {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    String id = item.get("_id").getAsString();
                    item.addProperty("like", count(id, true, item.get("like").getAsInt()));
                    item.addProperty("unlike", count(id, false, item.get("unlike").getAsInt()));
                    item.addProperty("is_like", LIKES.getOrDefault(id, new HashSet<>()).contains(openId));
                    item.addProperty("is_unlike", UNLIKES.getOrDefault(id, new HashSet<>()).contains(openId));
                    item.addProperty("origin", Search.FILES + item.get("origin").getAsString());
                    item.addProperty("cover", Search.FILES + item.get("cover").getAsString());
                    item.addProperty("share_url", "http://api.example/v1/resource/share?id=" + id);
                    item.addProperty("status", 1);
                    items.add(item);
                }
            }
            return routes.ok(items);
        });
        routes.on("v1/resource/like", r -> mark(routes, r, LIKES, UNLIKES, true));
        routes.on("v1/resource/cancel_like", r -> mark(routes, r, LIKES, null, false));
        routes.on("v1/resource/unlike", r -> mark(routes, r, UNLIKES, LIKES, true));
        routes.on("v1/resource/cancel_unlike", r -> mark(routes, r, UNLIKES, null, false));
    }

    private static BackendServer.Response mark(Routes routes, BackendServer.Request r, Map<String, Set<String>> marks,
                                               Map<String, Set<String>> opposite, boolean add) {
        String id = r.param("id");
        String openId = r.param("open_id");
        if (openId == null || openId.isEmpty()) return routes.result(1, "open_id required", new JsonObject());
        boolean known = false;
        for (JsonElement e : routes.readJson("feed.json").getAsJsonArray()) {
            known |= e.getAsJsonObject().get("_id").getAsString().equals(id);
        }
        if (!known) return routes.result(1, "no such resource: " + id, new JsonObject());
        synchronized (Feed.class) {
            if (add) {
                marks.computeIfAbsent(id, k -> new HashSet<>()).add(openId);
                if (opposite != null) opposite.getOrDefault(id, new HashSet<>()).remove(openId);
            } else {
                marks.getOrDefault(id, new HashSet<>()).remove(openId);
            }
        }
        return routes.ok(new JsonObject());
    }
}
