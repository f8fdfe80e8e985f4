/*
 * Part of the backend replacement (see BackendServer): the ciphers ("call name", CallMyNameService v1/call_name/*) and
 * the upload of their GIFs. A cipher is stored by save with its sender, receiver, wish and GIF URL under the saver's
 * open_id; random_cipher proposes free ones or says whether one is free; edit changes the saver's own; list pages a
 * user's ciphers; get finds one (is_self when the asker saved it) and its share_url page shows it.
 * Uploads: v1/upload/call_name_token hands out a Qiniu upload token (access key, signature, put policy with the
 * bucket) and the URL the GIF will have; the Qiniu SDK (7.5.2, default config: AutoZone over https) asks
 * uc.qbox.me/v2/query for the bucket's up hosts and posts the file there as a form (token, key, file); the bytes
 * are kept and served back at the token's URL.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Ciphers {

    static final String ACCESS_KEY = "backend-ak";
    static final String BUCKET = "call-name";
    static final String UP_HOST = "upload.qiniup.com";

    /** cipher → the stored cipher bean (without is_self). */
    private static final Map<String, JsonObject> CIPHERS = new LinkedHashMap<>();
    /** upload token → the path its file will be served at. */
    private static final Map<String, String> TOKENS = new LinkedHashMap<>();
    private static final Random RANDOM = new Random();

    private Ciphers() {
    }

    static void register(Routes routes) {
        routes.on("v1/call_name/random_cipher", r -> {
            String cipher = r.param("cipher") == null ? "" : r.param("cipher").trim();
            JsonObject answer = new JsonObject();
            JsonArray list = new JsonArray();
            synchronized (Ciphers.class) {
                if (cipher.isEmpty()) {
                    while (list.size() < 3) {
                        String proposal = "GIF" + (1000 + RANDOM.nextInt(9000));
                        if (!CIPHERS.containsKey(proposal)) list.add(proposal);
                    }
                    answer.addProperty("avaliable", true);
                } else {
                    answer.addProperty("avaliable", !CIPHERS.containsKey(cipher));
                    list.add(cipher);
                }
            }
            answer.add("list", list);
            return routes.ok(answer);
        });
        routes.on("v1/call_name/save", r -> {
            String cipher = r.param("cipher") == null ? "" : r.param("cipher").trim();
            String openId = r.param("open_id");
            if (cipher.isEmpty() || openId == null || openId.isEmpty()) return routes.result(1, "cipher and open_id required", new JsonObject());
            synchronized (Ciphers.class) {
                if (CIPHERS.containsKey(cipher)) return routes.result(2, "cipher taken", new JsonObject());
                JsonObject bean = new JsonObject();
                bean.addProperty("_id", Routes.newId());
                bean.addProperty("atime", System.currentTimeMillis() / 1000);
                bean.addProperty("usetime", "");
                bean.addProperty("cipher", cipher);
                for (String field : new String[]{"aname", "bname", "msg", "gif_url", "gif_size", "gif_pixel"}) {
                    bean.addProperty(field, r.param(field) == null ? "" : r.param(field));
                }
                bean.addProperty("model_id", "");
                bean.addProperty("use", false);
                bean.addProperty("type", "gif");
                bean.addProperty("open_id", openId);
                CIPHERS.put(cipher, bean);
            }
            JsonObject saved = new JsonObject();
            saved.addProperty("share_url", shareUrl(cipher));
            return routes.ok(saved);
        });
        routes.on("v1/call_name/edit", r -> {
            String cipher = r.param("cipher") == null ? "" : r.param("cipher").trim();
            synchronized (Ciphers.class) {
                JsonObject bean = null;
                for (JsonObject c : CIPHERS.values()) {
                    if (c.get("_id").getAsString().equals(r.param("id"))) bean = c;
                }
                if (bean == null || !bean.get("open_id").getAsString().equals(r.param("open_id"))) {
                    return routes.result(1, "no such cipher of this user", new JsonObject());
                }
                String old = bean.get("cipher").getAsString();
                if (cipher.isEmpty() || (!cipher.equals(old) && CIPHERS.containsKey(cipher))) {
                    return routes.result(2, "cipher taken", new JsonObject());
                }
                for (String field : new String[]{"aname", "bname", "msg", "gif_url"}) {
                    if (r.param(field) != null && !(field.equals("gif_url") && r.param(field).isEmpty())) {
                        bean.addProperty(field, r.param(field));
                    }
                }
                bean.addProperty("cipher", cipher);
                CIPHERS.remove(old);
                CIPHERS.put(cipher, bean);
            }
            return routes.ok(new JsonObject());
        });
        routes.on("v1/call_name/list", r -> {
            String openId = r.param("open_id");
            List<JsonObject> mine = new ArrayList<>();
            synchronized (Ciphers.class) {
                for (JsonObject c : CIPHERS.values()) {
                    if (c.get("open_id").getAsString().equals(openId)) mine.add(0, view(c, openId));
                }
            }
            JsonArray page = new JsonArray();
            int skip = Math.max(r.intParam("skip", 0), 0);
            for (int i = skip; i < mine.size() && page.size() < r.intParam("limit", 10); i++) page.add(mine.get(i));
            return routes.ok(page);
        });
        routes.on("v1/call_name/get", r -> {
            String cipher = r.param("cipher") == null ? "" : r.param("cipher").trim();
            synchronized (Ciphers.class) {
                JsonObject bean = CIPHERS.get(cipher);
                if (bean == null) return routes.result(1, "no such cipher", new JsonObject());
                if (!bean.get("open_id").getAsString().equals(r.param("open_id")) && !bean.get("use").getAsBoolean()) {
                    bean.addProperty("use", true);
                    bean.addProperty("usetime", String.valueOf(System.currentTimeMillis() / 1000));
                }
                return routes.ok(view(bean, r.param("open_id")));
            }
        });
        routes.on("v1/call_name/share", r -> {
            JsonObject bean;
            synchronized (Ciphers.class) {
                bean = CIPHERS.get(r.param("cipher"));
            }
            if (bean == null) return BackendServer.Response.json(404, "{\"code\":404,\"msg\":\"no such cipher\"}");
            String html = "<html><body><p>" + escape(bean.get("aname").getAsString()) + " → "
                    + escape(bean.get("bname").getAsString()) + "</p><img src=\"" + escape(bean.get("gif_url").getAsString())
                    + "\"><p>" + escape(bean.get("msg").getAsString()) + "</p></body></html>";
            return BackendServer.Response.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });

        routes.on("v1/upload/call_name_token", r -> {
            String key = r.param("key");
            if (key == null || key.isEmpty()) return routes.result(1, "key required", new JsonObject());
            JsonObject policy = new JsonObject();
            policy.addProperty("scope", BUCKET + ":" + key);
            policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
            String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
            // The middle part is a fresh random id. Qiniu's real upload tokens carry the URL-safe
            // Base64 of an HMAC-SHA1 of the encoded policy there, so this token would not verify
            // against Qiniu itself.
            String token = ACCESS_KEY + ":" + Routes.newId() + ":" + encoded;
            String path = "call_name/" + Routes.newId() + "/" + key;
            synchronized (Ciphers.class) {
                TOKENS.put(token, path);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("token", token);
            answer.addProperty("url", Search.FILES + path);
            return routes.ok(answer);
        });
        // the Qiniu SDK's zone query: the up hosts of the bucket the token names
        routes.on("uc.qbox.me/v2/query", r -> {
            if (!ACCESS_KEY.equals(r.param("ak")) || !BUCKET.equals(r.param("bucket"))) {
                return BackendServer.Response.json(612, "{\"error\":\"no such bucket\"}");
            }
            JsonObject hosts = new JsonObject();
            JsonArray main = new JsonArray();
            main.add(UP_HOST);
            hosts.add("main", main);
            hosts.add("backup", new JsonArray());
            JsonObject up = new JsonObject();
            for (String kind : new String[]{"acc", "src", "old_acc", "old_src"}) up.add(kind, hosts);
            JsonObject zone = new JsonObject();
            zone.addProperty("ttl", 86400);
            zone.add("up", up);
            return BackendServer.Response.json(200, zone.toString());
        });
        // the Qiniu form upload: token, key and file; the bytes are served back at the token's URL
        routes.on(UP_HOST + "/", r -> {
            String path;
            synchronized (Ciphers.class) {
                // Removing the token makes it single-use, so a second upload with the same token
                // gets 401. Qiniu accepts a token repeatedly until its deadline. The deadline put
                // in the policy is never checked here, whereas Qiniu refuses an expired token.
                path = TOKENS.remove(r.param("token"));
            }
            byte[] file = r.files.get("file");
            if (path == null) return BackendServer.Response.json(401, "{\"error\":\"bad token\"}");
            if (file == null || !path.endsWith("/" + r.param("key"))) {
                return BackendServer.Response.json(400, "{\"error\":\"file and its key required\"}");
            }
            String type = path.toLowerCase().endsWith(".gif") ? "image/gif" : "application/octet-stream";
            routes.on(path, get -> BackendServer.Response.bytes(type, file));
            JsonObject answer = new JsonObject();
            answer.addProperty("key", r.param("key"));
            // The Java array hash code in hex, not the content etag that Qiniu returns as the
            // file's hash.
            answer.addProperty("hash", Integer.toHexString(java.util.Arrays.hashCode(file)));
            return BackendServer.Response.json(200, answer.toString());
        });
    }

    private static JsonObject view(JsonObject bean, String openId) {
        JsonObject copy = bean.deepCopy();
        copy.remove("open_id");
        copy.addProperty("is_self", bean.get("open_id").getAsString().equals(openId));
        return copy;
    }

    private static String shareUrl(String cipher) {
        return "http://api.example/v1/call_name/share?cipher="
                + java.net.URLEncoder.encode(cipher, StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
