/*
 * Part of the backend replacement (see BackendServer): the selfie emoji's stickers (StickerResourceService
 * v1/selfie_emoji/list, paged by skip/limit, from data/selfie_emoji.json, files in data/files/selfie/) and the
 * cut-out server (KouTuService's POST v2/upload_file at the fixed address 192.168.0.147:8859, which the proxy
 * answers here, no connection to that address is made). The cut-out is real, by a simple rule: the background
 * is the colour of the photo's border; the pixels reached from the border through colours near it are made
 * transparent, the rest is the person. It answers KouTuResp: the mask (the person opaque white, the rest
 * transparent) and the foreground (the photo's own pixels on a transparent background) as PNG data URLs, and
 * the time the cut-out took, in seconds.
 */
package backend;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Base64;

import javax.imageio.ImageIO;

final class Selfie {

    /** how far (the sum of the channels' differences) a background pixel may be from the border's colour */
    static final int TOLERANCE = 96;

    private Selfie() {
    }

    static void register(Routes routes) {
        routes.on("v1/selfie_emoji/list", r -> routes.ok(routes.page("selfie_emoji.json", r.intParam("skip", 0),
                r.intParam("limit", 20))));
        routes.on("v2/upload_file", r -> {
            long start = System.nanoTime();
            byte[] upload = r.files.get("file");
            BufferedImage photo = upload == null ? null : ImageIO.read(new ByteArrayInputStream(upload));
            if (photo == null) return routes.result(1, "no image in the upload's part \"file\"", new JsonObject());
            boolean[] background = background(photo);
            int w = photo.getWidth(), h = photo.getHeight();
            BufferedImage mask = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            BufferedImage foreground = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (background[y * w + x]) continue;
                    mask.setRGB(x, y, 0xFFFFFFFF);
                    foreground.setRGB(x, y, 0xFF000000 | photo.getRGB(x, y));
                }
            }
            JsonObject resp = new JsonObject();
            resp.addProperty("mask", dataUrl(mask));
            resp.addProperty("forground", dataUrl(foreground));
            resp.addProperty("time", (System.nanoTime() - start) / 1e9);
            return routes.ok(resp);
        });
    }

    /** the pixels that are background: reached from the border through colours near the border's mean colour */
    static boolean[] background(BufferedImage photo) {
        int w = photo.getWidth(), h = photo.getHeight();
        long r = 0, g = 0, b = 0, n = 0;
        for (int x = 0; x < w; x++) {
            for (int y : new int[]{0, h - 1}) {
                int c = photo.getRGB(x, y);
                r += c >> 16 & 0xFF; g += c >> 8 & 0xFF; b += c & 0xFF; n++;
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x : new int[]{0, w - 1}) {
                int c = photo.getRGB(x, y);
                r += c >> 16 & 0xFF; g += c >> 8 & 0xFF; b += c & 0xFF; n++;
            }
        }
        int br = (int) (r / n), bg = (int) (g / n), bb = (int) (b / n);
        boolean[] seen = new boolean[w * h];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int x = 0; x < w; x++) { queue.add(x); queue.add((h - 1) * w + x); }
        for (int y = 0; y < h; y++) { queue.add(y * w); queue.add(y * w + w - 1); }
        while (!queue.isEmpty()) {
            int i = queue.poll();
            if (seen[i]) continue;
            int c = photo.getRGB(i % w, i / w);
            if (Math.abs((c >> 16 & 0xFF) - br) + Math.abs((c >> 8 & 0xFF) - bg) + Math.abs((c & 0xFF) - bb) > TOLERANCE) continue;
            seen[i] = true;
            int x = i % w, y = i / w;
            if (x > 0) queue.add(i - 1);
            if (x < w - 1) queue.add(i + 1);
            if (y > 0) queue.add(i - w);
            if (y < h - 1) queue.add(i + w);
        }
        return seen;
    }

    private static String dataUrl(BufferedImage image) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
