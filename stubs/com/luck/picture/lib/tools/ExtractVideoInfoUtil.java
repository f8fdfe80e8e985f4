// Stands in for com.luck.picture.lib.tools.ExtractVideoInfoUtil (the app's PictureSelector fork; not in the
// served library): the length, size, frame rate and frame count of a video file. On a device the fork read
// them with MediaMetadataRetriever, which Robolectric doesn't implement: here Debian's ffprobe reads them.
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ExtractVideoInfoUtil {

    private final Map<String, String> info = new HashMap<>();

    public ExtractVideoInfoUtil(Context context, String path) {
        if (path == null || !new File(path).exists()) {
            return;
        }
        String ffprobe = new File("/usr/bin/ffprobe").exists() ? "/usr/bin/ffprobe" : "ffprobe";
        try {
            Process process = new ProcessBuilder(ffprobe, "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "stream=width,height,nb_frames,avg_frame_rate,r_frame_rate:format=duration",
                    "-of", "default=noprint_wrappers=1", path).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int eq = line.indexOf('=');
                    if (eq > 0 && !info.containsKey(line.substring(0, eq))) {
                        info.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    }
                }
            }
            process.waitFor();
        } catch (Exception ignored) {
        }
    }

    /** Length in milliseconds, as text; null when unknown. */
    public String getVideoLength() {
        try {
            return String.valueOf(Math.round(Double.parseDouble(info.get("duration")) * 1000));
        } catch (Exception e) {
            return null;
        }
    }

    /** Number of frames of the video stream, as text; null when unknown. */
    public String getVideoFrameCount() {
        String frames = info.get("nb_frames");
        if (frames != null && frames.matches("\\d+")) {
            return frames;
        }
        String length = getVideoLength();
        float rate = getVideoFrameRate();
        if (length == null || rate <= 0) {
            return null;
        }
        return String.valueOf(Math.round(Long.parseLong(length) / 1000f * rate));
    }

    public int getVideoWidth() {
        return toInt(info.get("width"));
    }

    public int getVideoHeight() {
        return toInt(info.get("height"));
    }

    /** Frames per second of the video stream; 0 when unknown. */
    public float getVideoFrameRate() {
        float rate = toRate(info.get("avg_frame_rate"));
        return rate > 0 ? rate : toRate(info.get("r_frame_rate"));
    }

    public void release() {
        info.clear();
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private static float toRate(String value) {
        try {
            String[] parts = value.split("/");
            float num = Float.parseFloat(parts[0]);
            float den = parts.length > 1 ? Float.parseFloat(parts[1]) : 1f;
            return den > 0 ? num / den : 0f;
        } catch (Exception e) {
            return 0f;
        }
    }
}
