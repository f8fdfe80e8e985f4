/*
 * Part of the backend replacement (see BackendServer): the editor's sticker groups (v1/paster/list) and fonts
 * (v1/font/list), listed from stubs/backend/data; their files are served from data/files. The font is DejaVu Sans
 * ExtraLight (Debian's fonts-dejavu-extra, free licence).
 */
package backend;

final class Stickers {

    private Stickers() {
    }

    static void register(Routes routes) {
        routes.on("v1/paster/list", r -> routes.ok(routes.readJson("stickers.json")));
        routes.on("v1/font/list", r -> routes.ok(routes.readJson("fonts.json")));
    }
}
