package com.peltator.gif.constants

import android.os.Environment
import com.peltator.gif.app.GifApplication
import java.io.File

/**
 * The folders the maker writes to, each ending in "/" (callers append file names).
 * Results and downloads the app keeps (GIFs, WebP, APNG, videos, fonts, stickers, drafts, brands) are in
 * the app's external files dir (GifApplication.getExternalPath); work files (frames, camera shots, copies)
 * are in the cache dir. Each read works the path out anew from the current Application.
 */
object GifConstants {

    private fun external(type: String, sub: String): String =
        GifApplication.getExternalPath(type) + File.separator + sub + File.separator

    private fun cache(sub: String): String =
        GifApplication.getCachePath() + File.separator + sub + File.separator

    /** the GIFs made (my GIFs list reads this folder) */
    val DIR_GIF: String get() = external(Environment.DIRECTORY_PICTURES, "gif")

    /** animated WebP exports */
    val DIR_WEBP: String get() = external(Environment.DIRECTORY_PICTURES, "webp")

    /** APNG exports */
    val DIR_APNG: String get() = external(Environment.DIRECTORY_PICTURES, "apng")

    /** GIFs downloaded from the dynamic-effect feed and the GIF search */
    val DIR_GIF_EFFECTS: String get() = external(Environment.DIRECTORY_PICTURES, "effects")

    /** trimmed / recorded / cut videos */
    val DIR_VIDEO: String get() = external(Environment.DIRECTORY_MOVIES, "video")

    /** frames of a GIF opened for editing (copies and their extracted frames) */
    val DIR_PREVIEW: String get() = external("preview", "frames")

    /** covers of saved drafts */
    val DIR_DRAFT: String get() = external("draft", "cover")

    /** downloaded fonts */
    val DIR_TYPEFACE: String get() = external("typeface", "fonts")

    /** downloaded stickers (zips and their unpacked folders) and canvas backgrounds */
    val DIR_STICKER: String get() = external("sticker", "res")

    /** downloaded template frames */
    val DIR_TEMPLATE_FRAMES: String get() = external("template", "frames")

    /** cropped brand (watermark) images */
    val DIR_CROP_BRAND: String get() = external("brand", "crop")

    /** graffiti drawn as stickers */
    val DIR_GRAFFITI: String get() = external("graffiti", "draw")

    /** camera shots and picture copies (Luban's compress cache lives beneath) */
    val DIR_IMAGE_CACHE: String get() = cache("image")

    /** frames extracted from a video */
    val DIR_VIDEO_FRAMES: String get() = cache("video_frames")

    /** frames of the GIFs of a puzzle */
    val DIR_PUZZLE_FRAME: String get() = cache("puzzle_frame")

    /** shots of the puzzle board */
    val DIR_PUZZLE_SHOOT: String get() = cache("puzzle_shoot")

    /** frames of the text GIFs the Flutter font page renders */
    val DIR_FLUTTER_TEXT: String get() = cache("flutter_text")

    /** work files of the DIY GIF (body, stickers), cleared when it closes */
    val DIR_DIY: String get() = cache("diy")

    /** cropped template pictures */
    val DIR_CROP_TEMPLATE: String get() = cache("crop_template")

    /** frames of the selfie emoji */
    val DIR_SELFIE_FRAME: String get() = cache("selfie_frame")
}
