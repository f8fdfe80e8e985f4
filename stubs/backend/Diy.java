/*
 * Part of the backend replacement (see BackendServer): the DIY GIF's parts (DiyGifService: v1/diy/outline, the
 * bodies, and v1/diy/feature, the faces, paged by skip/limit) and its texts (DiyTextService: /v1/texts/list), in
 * the DIY service's own envelope {"code":0,"msg":"ok","res":...}. Items are data/diy_*.json; their images are
 * data/files/diy/.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Diy {

    private Diy() {
    }

    static void register(Routes routes) {
        routes.on("v1/diy/outline", r -> {
            JsonArray all = routes.readJson("diy_outlines.json").getAsJsonArray();
            List<JsonElement> ordered = new ArrayList<>();
            all.forEach(ordered::add);
            // order=new: the newest first
            if ("new".equals(r.param("order"))) {
                ordered.sort(Comparator.comparingDouble((JsonElement e) -> e.getAsJsonObject().get("atime").getAsDouble()).reversed());
            }
            JsonObject res = new JsonObject();
            res.add("outline", page(ordered, r.intParam("skip", 0), r.intParam("limit", 20)));
            return answer(res);
        });
        routes.on("v1/diy/feature", r -> {
            List<JsonElement> all = new ArrayList<>();
            routes.readJson("diy_features.json").getAsJsonArray().forEach(all::add);
            JsonObject res = new JsonObject();
            res.add("feature", page(all, r.intParam("skip", 0), r.intParam("limit", 20)));
            return answer(res);
        });
        routes.on("v1/texts/list", r -> answer(routes.readJson("diy_texts.json")));
    }

    private static JsonArray page(List<JsonElement> items, int skip, int limit) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(skip, 0); i < items.size() && page.size() < limit; i++) page.add(items.get(i));
        return page;
    }

    private static BackendServer.Response answer(JsonElement res) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 0);
        result.addProperty("msg", "ok");
        result.add("res", res);
        return BackendServer.Response.json(200, result.toString());
    }
}
