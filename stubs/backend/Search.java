/*
 * Part of the backend replacement (see BackendServer): the GIF search (GifSearchService, v1/search at the search host),
 * answering in the Tenor shape that GifSearchResult declares ({"next": ..., "results": [...]}, not wrapped). The
 * searchable GIFs are data/search.json (files made here, in data/files/search); a GIF matches when every word of q is
 * found in its title or tags; results are paged by pos/limit and "next" is the position after the page, "0" at the end.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Search {

    static final String FILES = "http://downloads.example/";

    private Search() {
    }

    static void register(Routes routes) {
        routes.on("v1/search", r -> {
            String q = r.param("q") == null ? "" : r.param("q").trim().toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : routes.readJson("search.json").getAsJsonArray()) {
                if (!q.isEmpty() && matches(e.getAsJsonObject(), q)) found.add(e.getAsJsonObject());
            }
            int pos = Math.max(r.intParam("pos", 0), 0);
            int limit = r.intParam("limit", 20);
            JsonArray results = new JsonArray();
            for (int i = pos; i < found.size() && results.size() < limit; i++) {
                results.add(result(found.get(i), new File(routes.data, "files/" + found.get(i).get("file").getAsString())));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("next", pos + results.size() < found.size() ? String.valueOf(pos + results.size()) : "0");
            answer.add("results", results);
            return BackendServer.Response.json(200, answer.toString());
        });
    }

    private static boolean matches(JsonObject gif, String q) {
        StringBuilder text = new StringBuilder(gif.get("title").getAsString());
        for (JsonElement tag : gif.getAsJsonArray("tags")) text.append(' ').append(tag.getAsString());
        String haystack = text.toString().toLowerCase(Locale.ROOT);
        for (String word : q.split("\\s+")) {
            if (!haystack.contains(word)) return false;
        }
        return true;
    }

    private static JsonObject result(JsonObject gif, File file) {
        String url = FILES + gif.get("file").getAsString();
        JsonObject format = new JsonObject();
        format.add("dims", gif.get("dims"));
        format.addProperty("preview", url);
        format.addProperty("size", file.length());
        format.addProperty("url", url);
        JsonObject media = new JsonObject();
        // Every format shares one object with the same file, dims and size, unlike Tenor, whose
        // tinygif and nanogif are smaller renditions.
        for (String name : new String[]{"gif", "mediumgif", "tinygif", "nanogif"}) media.add(name, format);
        JsonArray medias = new JsonArray();
        medias.add(media);
        JsonObject result = new JsonObject();
        result.addProperty("id", gif.get("id").getAsString());
        result.addProperty("title", gif.get("title").getAsString());
        result.addProperty("content_description", gif.get("title").getAsString());
        result.addProperty("h1_title", gif.get("title").getAsString());
        result.addProperty("itemurl", url);
        result.addProperty("url", url);
        result.add("tags", gif.get("tags"));
        result.add("media", medias);
        return result;
    }
}
