/*
 * Part of the backend replacement (see BackendServer): the template list of the app's StickerResourceService
 * (v1/model/list). Templates are read from data/templates.json, kept to the category asked for (cid; none asked:
 * all), paged by skip/limit, and each one's "data" (its baseInfo and stickerInfo) handed over as the JSON string
 * TemplateBean.data holds. The template's files (cover, preview, material and sticker zips) are served from
 * data/files/templates/ by their path.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Templates {

    private Templates() {
    }

    static void register(Routes routes) {
        routes.on("v1/model/list", r -> {
            String cid = r.param("cid");
            JsonArray matching = new JsonArray();
            for (JsonElement item : routes.readJson("templates.json").getAsJsonArray()) {
                JsonObject template = item.getAsJsonObject();
                if (cid == null || cid.isEmpty() || cid.equals(template.get("cid").getAsString())) matching.add(template);
            }
            int skip = Math.max(r.intParam("skip", 0), 0);
            int limit = r.intParam("limit", 20);
            JsonArray page = new JsonArray();
            for (int i = skip; i < matching.size() && page.size() < limit; i++) {
                JsonObject template = matching.get(i).getAsJsonObject().deepCopy();
                template.addProperty("data", template.get("data").toString());
                page.add(template);
            }
            return routes.ok(page);
        });
    }
}
