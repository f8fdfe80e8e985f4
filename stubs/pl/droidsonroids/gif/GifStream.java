// Stand-in for the native GIF decoder of pl.droidsonroids.gif (android-gif-drawable), whose .so can't load on
// this JVM: a pure Java GIF reader (blocks, palettes, LZW, interlace, transparency, delays, disposal, loop
// count) that renders whole frames as ARGB pixels. Used by GifDecoder and GifDrawable in this package.
package pl.droidsonroids.gif;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class GifStream {

    /** GIF delays of 0 or 1 hundredths are shown at this pace, as browsers do */
    static final int DEFAULT_FRAME_DURATION_MS = 100;

    private static final int MAX_CODES = 4096;

    static final class Frame {
        int x, y, w, h;
        boolean interlaced;
        int[] palette;
        int transparentIndex = -1;
        int disposal;
        int delayMs;
        int minCodeSize;
        byte[] lzw;
    }

    final int width;
    final int height;
    final int loopCount;
    final List<Frame> frames;

    private final int[] canvas;
    private int[] saved;
    private int rendered = -1;

    private GifStream(int width, int height, int loopCount, List<Frame> frames) {
        this.width = width;
        this.height = height;
        this.loopCount = loopCount;
        this.frames = frames;
        this.canvas = new int[width * height];
    }

    int frameCount() {
        return frames.size();
    }

    int frameDuration(int index) {
        return frames.get(index).delayMs;
    }

    int duration() {
        int sum = 0;
        for (Frame f : frames) sum += f.delayMs;
        return sum;
    }

    /** the whole picture (ARGB, width * height) as shown at frame {@code index} */
    synchronized int[] render(int index) {
        if (index < 0 || index >= frames.size()) throw new IndexOutOfBoundsException("frame " + index + " of " + frames.size());
        if (index <= rendered) {
            Arrays.fill(canvas, 0);
            saved = null;
            rendered = -1;
        }
        while (rendered < index) {
            if (rendered >= 0) dispose(frames.get(rendered));
            rendered++;
            draw(frames.get(rendered));
        }
        return canvas.clone();
    }

    private void dispose(Frame f) {
        if (f.disposal == 2) {
            for (int row = Math.max(0, f.y); row < Math.min(height, f.y + f.h); row++) {
                int from = row * width + Math.max(0, f.x);
                int to = row * width + Math.min(width, f.x + f.w);
                if (to > from) Arrays.fill(canvas, from, to, 0);
            }
        } else if (f.disposal == 3 && saved != null) {
            System.arraycopy(saved, 0, canvas, 0, canvas.length);
        }
    }

    private void draw(Frame f) {
        if (f.disposal == 3) saved = canvas.clone();
        byte[] indices = decodeLzw(f.lzw, f.minCodeSize, f.w * f.h);
        int[] palette = f.palette;
        int line = 0;
        for (int pass = 0, srcRow = 0; pass < (f.interlaced ? 4 : 1); pass++) {
            int start = f.interlaced ? new int[]{0, 4, 2, 1}[pass] : 0;
            int step = f.interlaced ? new int[]{8, 8, 4, 2}[pass] : 1;
            for (int row = start; row < f.h; row += step, srcRow++) {
                int y = f.y + row;
                line = srcRow * f.w;
                if (y < 0 || y >= height) continue;
                for (int col = 0; col < f.w; col++) {
                    int x = f.x + col;
                    if (x < 0 || x >= width) continue;
                    int idx = indices[line + col] & 0xff;
                    if (idx == f.transparentIndex || idx >= palette.length) continue;
                    canvas[y * width + x] = palette[idx];
                }
            }
        }
    }

    /** GIF's variable-length LZW: codes packed LSB first, clear / end codes, dictionary up to 4096 entries */
    static byte[] decodeLzw(byte[] data, int minCodeSize, int pixelCount) {
        byte[] out = new byte[pixelCount];
        if (minCodeSize < 1 || minCodeSize > 11) return out;
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int codeSize = minCodeSize + 1;
        int next = end + 1;
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        for (int i = 0; i < clear; i++) {
            prefix[i] = -1;
            suffix[i] = (byte) i;
        }
        int old = -1;
        int first = 0;
        int pos = 0;
        int bits = 0;
        int datum = 0;
        int bytePos = 0;
        while (pos < pixelCount) {
            while (bits < codeSize) {
                if (bytePos >= data.length) return out;
                datum |= (data[bytePos++] & 0xff) << bits;
                bits += 8;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = end + 1;
                old = -1;
                continue;
            }
            if (code == end) break;
            if (old == -1) {
                if (code >= clear) break;
                out[pos++] = suffix[code];
                old = code;
                first = code;
                continue;
            }
            int in = code;
            int sp = 0;
            if (code >= next) {
                if (code > next) break;
                stack[sp++] = (byte) first;
                code = old;
            }
            while (code > clear) {
                stack[sp++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[sp++] = (byte) first;
            if (next < MAX_CODES) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                if (next == (1 << codeSize) && codeSize < 12) codeSize++;
            }
            old = in;
            while (sp > 0 && pos < pixelCount) out[pos++] = stack[--sp];
        }
        return out;
    }

    static GifStream parse(byte[] b) throws IOException {
        if (b == null || b.length < 13 || b[0] != 'G' || b[1] != 'I' || b[2] != 'F') throw new IOException("not a GIF");
        Reader r = new Reader(b);
        r.skip(6);
        int width = r.u16();
        int height = r.u16();
        int packed = r.u8();
        r.skip(2); // background colour index, aspect ratio
        if (width <= 0 || height <= 0) throw new IOException("GIF without a size");
        int[] globalPalette = (packed & 0x80) != 0 ? r.palette(2 << (packed & 7)) : null;
        List<Frame> frames = new ArrayList<>();
        int loopCount = 1;
        int disposal = 0, delay = 0, transparent = -1;
        loop:
        while (r.left() > 0) {
            int block = r.u8();
            switch (block) {
                case 0x21: {
                    int label = r.u8();
                    if (label == 0xF9) {
                        int size = r.u8();
                        int p = r.u8();
                        delay = r.u16() * 10;
                        int t = r.u8();
                        r.skip(size - 4);
                        disposal = (p >> 2) & 7;
                        transparent = (p & 1) != 0 ? t : -1;
                        r.skipBlocks();
                    } else if (label == 0xFF) {
                        int size = r.u8();
                        String app = new String(b, r.pos, Math.min(size, r.left()), StandardCharsets.US_ASCII);
                        r.skip(size);
                        if (app.startsWith("NETSCAPE2.0") || app.startsWith("ANIMEXTS1.0")) {
                            int sub;
                            while ((sub = r.u8()) > 0) {
                                if (sub >= 3 && r.u8() == 1) {
                                    loopCount = r.u16();
                                    r.skip(sub - 3);
                                } else {
                                    r.skip(sub - 1);
                                }
                            }
                        } else {
                            r.skipBlocks();
                        }
                    } else {
                        r.skipBlocks();
                    }
                    break;
                }
                case 0x2C: {
                    Frame f = new Frame();
                    f.x = r.u16();
                    f.y = r.u16();
                    f.w = r.u16();
                    f.h = r.u16();
                    int p = r.u8();
                    f.interlaced = (p & 0x40) != 0;
                    f.palette = (p & 0x80) != 0 ? r.palette(2 << (p & 7)) : globalPalette;
                    if (f.palette == null) f.palette = grayPalette();
                    f.minCodeSize = r.u8();
                    f.lzw = r.blocks();
                    f.disposal = disposal;
                    f.transparentIndex = transparent;
                    f.delayMs = delay <= 10 ? DEFAULT_FRAME_DURATION_MS : delay;
                    if (f.w > 0 && f.h > 0) frames.add(f);
                    disposal = 0;
                    delay = 0;
                    transparent = -1;
                    break;
                }
                case 0x3B:
                    break loop;
                default:
                    break loop; // damaged stream: keep the frames read so far
            }
        }
        if (frames.isEmpty()) throw new IOException("GIF without frames");
        return new GifStream(width, height, loopCount, frames);
    }

    private static int[] grayPalette() {
        int[] p = new int[256];
        for (int i = 0; i < 256; i++) p[i] = 0xFF000000 | (i << 16) | (i << 8) | i;
        return p;
    }

    private static final class Reader {
        final byte[] b;
        int pos;

        Reader(byte[] b) {
            this.b = b;
        }

        int left() {
            return b.length - pos;
        }

        int u8() {
            return pos < b.length ? b[pos++] & 0xff : 0;
        }

        int u16() {
            return u8() | (u8() << 8);
        }

        void skip(int n) {
            pos = Math.min(b.length, pos + Math.max(0, n));
        }

        int[] palette(int n) {
            int[] p = new int[n];
            for (int i = 0; i < n; i++) p[i] = 0xFF000000 | (u8() << 16) | (u8() << 8) | u8();
            return p;
        }

        void skipBlocks() {
            int n;
            while (left() > 0 && (n = u8()) > 0) skip(n);
        }

        byte[] blocks() {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            int n;
            while (left() > 0 && (n = u8()) > 0) {
                int len = Math.min(n, left());
                out.write(b, pos, len);
                pos += len;
            }
            return out.toByteArray();
        }
    }
}
