// Stand-in for pl.droidsonroids.gif.GifDecoder (android-gif-drawable), whose decoder is a native library that
// can't load on this JVM: reads the GIF through the pure Java GifStream; the callers ask its size.
package pl.droidsonroids.gif;

import java.io.IOException;

/**
 * Unlike the library's GifDecoder, which also gives frame count, frame durations, loop count and
 * frame seeking, this stub gives only the size.
 */
public class GifDecoder {

    private final GifStream stream;

    public GifDecoder(InputSource inputSource) throws IOException {
        stream = GifStream.parse(inputSource.read());
    }

    public int getWidth() {
        return stream.width;
    }

    public int getHeight() {
        return stream.height;
    }
}
