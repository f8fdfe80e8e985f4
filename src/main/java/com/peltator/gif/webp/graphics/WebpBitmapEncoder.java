package com.peltator.gif.webp.graphics;

import android.graphics.Bitmap;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Writes an animated WebP file: RIFF/WEBP with a VP8X header, an ANIM chunk (loops) and one ANMF chunk per
 * frame. Each frame's image is the bitmap compressed by Android itself (lossless at quality 100, lossy below),
 * its chunks (VP8 / VP8L, with ALPH when lossy with alpha) are lifted out of that one-image WebP.
 * The header is written first and patched by {@link #close()} with the canvas size and file length.
 */
public class WebpBitmapEncoder {

    private static final int HEADER_SIZE = 12 + 18 + 14; // RIFF header, VP8X chunk, ANIM chunk
    private static final int FLAG_ALPHA = 0x10;
    private static final int FLAG_ANIMATION = 0x02;

    private final File file;
    private final RandomAccessFile raf;
    private int loops = 0;
    private int duration = 100;
    private int canvasWidth = 0;
    private int canvasHeight = 0;
    private boolean hasAlpha = false;
    private int frameCount = 0;
    private boolean closed = false;

    public WebpBitmapEncoder(File file) throws IOException {
        this.file = file;
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        raf = new RandomAccessFile(file, "rw");
        raf.setLength(0);
        raf.write(new byte[HEADER_SIZE]);
    }

    /** How many times the animation plays; 0 = forever. */
    public void setLoops(int loops) {
        this.loops = Math.max(0, Math.min(0xFFFF, loops));
    }

    /** How long each frame written from now on shows, in milliseconds. */
    public void setDuration(int duration) {
        this.duration = Math.max(0, Math.min(0xFFFFFF, duration));
    }

    /** Adds a frame: lossless when quality is 100 or more, lossy at that quality below. */
    public synchronized void writeFrame(Bitmap bitmap, int quality) throws IOException {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        int q = Math.max(0, Math.min(100, quality));
        Bitmap.CompressFormat format;
        if (Build.VERSION.SDK_INT >= 30) {
            format = q >= 100 ? Bitmap.CompressFormat.WEBP_LOSSLESS : Bitmap.CompressFormat.WEBP_LOSSY;
        } else {
            format = Bitmap.CompressFormat.WEBP;
        }
        ByteArrayOutputStream single = new ByteArrayOutputStream();
        if (!bitmap.compress(format, q, single)) {
            throw new IOException("the bitmap could not be compressed to WebP");
        }
        byte[] image = imageChunks(single.toByteArray());

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        ByteArrayOutputStream anmf = new ByteArrayOutputStream(image.length + 16);
        put24(anmf, 0);              // x / 2
        put24(anmf, 0);              // y / 2
        put24(anmf, width - 1);
        put24(anmf, height - 1);
        put24(anmf, duration);
        anmf.write(0x02);            // do not blend, do not dispose: each frame replaces the canvas
        anmf.write(image, 0, image.length);

        raf.seek(raf.length());
        writeChunk("ANMF", anmf.toByteArray());
        canvasWidth = Math.max(canvasWidth, width);
        canvasHeight = Math.max(canvasHeight, height);
        hasAlpha |= bitmap.hasAlpha();
        frameCount++;
    }

    /** Completes the header (canvas size, loops, length) and closes the file. */
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        try {
            if (frameCount == 0) {
                throw new IOException("no frames were written");
            }
            long length = raf.length();
            ByteArrayOutputStream header = new ByteArrayOutputStream(HEADER_SIZE);
            header.write(ascii("RIFF"), 0, 4);
            put32(header, (int) (length - 8));
            header.write(ascii("WEBP"), 0, 4);
            header.write(ascii("VP8X"), 0, 4);
            put32(header, 10);
            header.write(FLAG_ANIMATION | (hasAlpha ? FLAG_ALPHA : 0));
            put24(header, 0);
            put24(header, canvasWidth - 1);
            put24(header, canvasHeight - 1);
            header.write(ascii("ANIM"), 0, 4);
            put32(header, 6);
            put32(header, 0xFFFFFFFF);   // background: white (B, G, R, A)
            header.write(loops & 0xFF);
            header.write((loops >> 8) & 0xFF);
            raf.seek(0);
            raf.write(header.toByteArray());
            raf.close();
        } catch (IOException e) {
            raf.close();
            file.delete();
            throw e;
        }
    }

    /** The image chunks (ALPH, VP8, VP8L) of a one-image WebP file, as they stand in it. */
    static byte[] imageChunks(byte[] webp) throws IOException {
        if (webp.length < 20 || !"RIFF".equals(fourCc(webp, 0)) || !"WEBP".equals(fourCc(webp, 8))) {
            throw new IOException("not a WebP image");
        }
        ByteArrayOutputStream chunks = new ByteArrayOutputStream(webp.length);
        int pos = 12;
        while (pos + 8 <= webp.length) {
            String type = fourCc(webp, pos);
            int size = (webp[pos + 4] & 0xFF) | (webp[pos + 5] & 0xFF) << 8
                    | (webp[pos + 6] & 0xFF) << 16 | (webp[pos + 7] & 0xFF) << 24;
            int total = 8 + size + (size & 1);
            if (size < 0 || pos + 8 + size > webp.length) {
                throw new IOException("broken WebP chunk " + type);
            }
            if ("VP8 ".equals(type) || "VP8L".equals(type) || "ALPH".equals(type)) {
                chunks.write(webp, pos, Math.min(total, webp.length - pos));
                if ((size & 1) == 1 && pos + total > webp.length) {
                    chunks.write(0);
                }
            }
            pos += total;
        }
        if (chunks.size() == 0) {
            throw new IOException("no image data in the WebP");
        }
        return chunks.toByteArray();
    }

    private void writeChunk(String type, byte[] data) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream(8);
        head.write(ascii(type), 0, 4);
        put32(head, data.length);
        raf.write(head.toByteArray());
        raf.write(data);
        if ((data.length & 1) == 1) {
            raf.write(0);
        }
    }

    private static String fourCc(byte[] b, int at) {
        return new String(b, at, 4, StandardCharsets.US_ASCII);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static void put24(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
        out.write((v >> 8) & 0xFF);
        out.write((v >> 16) & 0xFF);
    }

    private static void put32(ByteArrayOutputStream out, int v) {
        put24(out, v);
        out.write((v >>> 24) & 0xFF);
    }
}
