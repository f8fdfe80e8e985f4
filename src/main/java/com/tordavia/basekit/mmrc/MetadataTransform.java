/*
 * Translates an integer metadata key code into the string key that a particular
 * IMediaMetadataRetriever implementation expects. A static SparseArray, filled once when the class
 * loads, maps each supported code to a MetadataKey pair of FFmpeg key name and system key.
 * transform looks up the pair and picks a side by the retriever class it is given.
 */
package com.tordavia.basekit.mmrc;

import android.util.SparseArray;

/**
 * MediaMetadataRetriever Metadata 转换
 */


public class MetadataTransform {

    // metadata key code -> (FFmpeg metadata key, system metadata key)
    private static SparseArray<MetadataKey> METADATA_KEYS = new SparseArray<>();

    static {
        // The system side of each pair is the code itself as a decimal string, so code 9 pairs
        // "duration" with "9".
        METADATA_KEYS.put(1,
                new MetadataKey(
                        "album",
                        String.valueOf(1)
                ));
        METADATA_KEYS.put(2,
                new MetadataKey(
                        "artist",
                        String.valueOf(2)
                ));
        METADATA_KEYS.put(3,
                new MetadataKey(
                        "album_artist",
                        String.valueOf(3)
                ));
        METADATA_KEYS.put(4,
                new MetadataKey(
                        "composer",
                        String.valueOf(4)
                ));
        METADATA_KEYS.put(5,
                new MetadataKey(
                        "date",
                        String.valueOf(5)
                ));
        METADATA_KEYS.put(7,
                new MetadataKey(
                        "title",
                        String.valueOf(7)
                ));
        METADATA_KEYS.put(9,
                new MetadataKey(
                        "duration",
                        String.valueOf(9)
                ));
        METADATA_KEYS.put(10,
                new MetadataKey(
                        "track",
                        String.valueOf(10)
                ));
        // Codes 3 and 13 share the FFmpeg name "album_artist", so both resolve to the same FFmpeg
        // key.
        METADATA_KEYS.put(13,
                new MetadataKey(
                        "album_artist",
                        String.valueOf(13)
                ));
        METADATA_KEYS.put(14,
                new MetadataKey(
                        "disc",
                        String.valueOf(14)
                ));
        METADATA_KEYS.put(18,
                new MetadataKey(
                        "video_width",
                        String.valueOf(18)
                ));
        METADATA_KEYS.put(19,
                new MetadataKey(
                        "video_height",
                        String.valueOf(19)
                ));
        METADATA_KEYS.put(24,
                new MetadataKey(
                        "rotate",
                        String.valueOf(24)
                ));
        METADATA_KEYS.put(25,
                new MetadataKey(
                        "framerate",
                        String.valueOf(25)
                ));
    }

    /**
     * Transform Metadata
     *
     * @param retriever         IMediaMetadataRetriever impl class
     * @param metadataSingleKey the key of the desired metadata.
     * @return return origin metadata key
     */
    public static String transform(Class<? extends IMediaMetadataRetriever> retriever, final int metadataSingleKey) {
        // SparseArray.get returns null for absent codes such as 6 or 8, so unsupported codes give
        // null.
        final MetadataKey metadataKey = METADATA_KEYS.get(metadataSingleKey);
        if (metadataKey == null) {
            return null;
        }
        // Classes are matched by exact name, so a subclass of either implementation falls through
        // to the final branch and gets null.
        if (retriever.getName().equals(FFmpegMediaMetadataRetrieverImpl.class.getName())) {
            // Code 9 therefore resolves through getFfmpegMetadatakey here and through
            // getMetadatakey in the next branch.
            return metadataKey.getFfmpegMetadatakey();
        } else if (retriever.getName().equals(MediaMetadataRetrieverImpl.class.getName())) {
            return metadataKey.getMetadatakey();
        } else {
            return null;
        }
    }
}
