// Stand-in for libpag's org.libpag.PAGFile (com.tencent.tav:libpag: a native renderer that can't run on this
// JVM): Load() checks that the file or asset is there and keeps its path; the animation is not decoded.
package org.libpag;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PAGFile extends PAGComposition {

    private final String path;

    private PAGFile(String path) {
        super(1);
        this.path = path;
    }

    /** the file at path, or null when there is none */
    public static PAGFile Load(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return new PAGFile(path);
    }

    /** the asset fileName, or null when the assets hold none */
    public static PAGFile Load(AssetManager manager, String fileName) {
        if (manager == null || fileName == null) {
            return null;
        }
        try (InputStream ignored = manager.open(fileName)) {
            return new PAGFile("assets://" + fileName);
        } catch (IOException e) {
            return null;
        }
    }

    public String path() {
        return path;
    }
}
