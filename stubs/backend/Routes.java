/*
 * Part of the backend replacement (see BackendServer): what each path answers. Lists are read from the JSON files
 * of stubs/backend/data and paged by the request's arguments; files are served from stubs/backend/data/files by
 * their path, whatever the host. Pay, VIP and sign-in are not rebuilt: they answer unpaid.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Routes {

    /** One endpoint. */
    public interface Handler {
        BackendServer.Response handle(BackendServer.Request request) throws IOException;
    }

    final File data;
    final Gson gson = new Gson();
    private final Map<String, Handler> handlers = new java.util.concurrent.ConcurrentHashMap<>();

    Routes(File data) {
        this.data = data;
        on("config/kv", r -> ok(readJson("config_kv.json").getAsJsonObject().get(r.param("pkg"))));
        on("time.paysvc.example/", r -> {
            JsonObject time = new JsonObject();
            time.addProperty("unix_time", System.currentTimeMillis() / 1000);
            time.addProperty("str_time", new java.util.Date().toString());
            return ok(time);
        });
        Billing.register(this);
        GiveMember.register(this);
        Stickers.register(this);
        Diy.register(this);
        Selfie.register(this);
        Templates.register(this);
        Search.register(this);
        Ciphers.register(this);
        Feed.register(this);
    }

    /** Registers a handler for a path ("v1/model/list"), or for one host's path ("time.paysvc.example/"). */
    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    BackendServer.Response handle(BackendServer.Request request) throws IOException {
        String path = request.path.startsWith("/") ? request.path.substring(1) : request.path;
        Handler handler = handlers.get(request.host + "/" + path);
        if (handler == null) handler = handlers.get(path);
        if (handler != null) return handler.handle(request);
        File file = new File(new File(data, "files"), request.path);
        if (file.isFile() && file.getCanonicalPath().startsWith(data.getCanonicalPath())) {
            return BackendServer.Response.bytes(contentType(file.getName()), Files.readAllBytes(file.toPath()));
        }
        return BackendServer.Response.json(404, "{\"code\":404,\"msg\":\"not found: " + request.path + "\"}");
    }

    /** The app's envelope: {"code":0,"msg":"ok","data":...}. */
    public BackendServer.Response ok(Object data) {
        return result(0, "ok", data);
    }

    public BackendServer.Response result(int code, String msg, Object data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        result.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return BackendServer.Response.json(200, result.toString());
    }

    /** The items of data/<name> from skip, at most limit of them. */
    public JsonArray page(String name, int skip, int limit) {
        JsonArray all = readJson(name).getAsJsonArray();
        JsonArray page = new JsonArray();
        for (int i = Math.max(skip, 0); i < all.size() && page.size() < limit; i++) page.add(all.get(i));
        return page;
    }

    public JsonElement readJson(String name) {
        try (Reader reader = Files.newBufferedReader(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".json")) return "application/json";
        if (lower.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }
}
