// Stand-in for talvorix.apng.encoder.ApngEncoder of the APNG library the app uses (not served by any
// registry): writes an animated PNG (PNG + the APNG chunks acTL, fcTL, fdAT) of the frames given to
// writeFrame, each shown for its delay in milliseconds, looping forever. Written from the app's calls.
package talvorix.apng.encoder;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class ApngEncoder {

    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private final OutputStream out;
    private final int width;
    private final int height;
    private final int frameCount;

    /** The frames' chunks (fcTL, IDAT/fdAT) wait here until writeEnd knows how many frames there are. */
    private File spillFile;
    private OutputStream spill;
    private int framesWritten = 0;
    private int sequence = 0;
    private boolean ended = false;

    /**
     * @param out        where the APNG goes (left open by writeEnd)
     * @param width      canvas width: every frame is scaled to it
     * @param height     canvas height
     * @param frameCount frames the caller means to write
     */
    public ApngEncoder(OutputStream out, int width, int height, int frameCount) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("size " + width + "x" + height);
        }
        this.out = out;
        this.width = width;
        this.height = height;
        this.frameCount = frameCount;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /** Adds a frame shown for {@code delay} milliseconds. */
    public synchronized void writeFrame(Bitmap bitmap, int delay) throws IOException {
        if (ended) {
            throw new IllegalStateException("writeEnd was already called");
        }
        Bitmap frame = bitmap;
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            frame = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        if (frame != bitmap) {
            frame.recycle();
        }
        if (spill == null) {
            spillFile = File.createTempFile("apng", ".part");
            spill = new BufferedOutputStream(new FileOutputStream(spillFile));
        }

        int delayNum = Math.max(0, delay);
        int delayDen = 1000;
        while (delayNum > 0xFFFF) {
            delayNum /= 10;
            delayDen /= 10;
        }
        ByteArrayOutputStream fctl = new ByteArrayOutputStream(26);
        DataOutputStream d = new DataOutputStream(fctl);
        d.writeInt(sequence++);
        d.writeInt(width);
        d.writeInt(height);
        d.writeInt(0);               // x offset
        d.writeInt(0);               // y offset
        d.writeShort(delayNum);
        d.writeShort(Math.max(1, delayDen));
        d.writeByte(0);              // dispose: none
        d.writeByte(0);              // blend: source
        writeChunk(spill, "fcTL", fctl.toByteArray());

        byte[] data = compress(argb);
        if (framesWritten == 0) {
            writeChunk(spill, "IDAT", data);
        } else {
            ByteArrayOutputStream fdat = new ByteArrayOutputStream(data.length + 4);
            new DataOutputStream(fdat).writeInt(sequence++);
            fdat.write(data);
            writeChunk(spill, "fdAT", fdat.toByteArray());
        }
        framesWritten++;
    }

    /** Writes the whole APNG to the stream and flushes it. */
    public synchronized void writeEnd() throws IOException {
        if (ended) {
            return;
        }
        ended = true;
        if (framesWritten == 0) {
            throw new IOException("no frames were written");
        }
        try {
            spill.close();
            out.write(SIGNATURE);

            ByteArrayOutputStream ihdr = new ByteArrayOutputStream(13);
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(width);
            h.writeInt(height);
            h.writeByte(8);   // bit depth
            h.writeByte(6);   // colour type: RGBA
            h.writeByte(0);   // deflate
            h.writeByte(0);   // adaptive filtering
            h.writeByte(0);   // no interlace
            writeChunk(out, "IHDR", ihdr.toByteArray());

            ByteArrayOutputStream actl = new ByteArrayOutputStream(8);
            DataOutputStream a = new DataOutputStream(actl);
            a.writeInt(framesWritten);
            a.writeInt(0);    // plays: forever
            writeChunk(out, "acTL", actl.toByteArray());

            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = new FileInputStream(spillFile)) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            writeChunk(out, "IEND", new byte[0]);
            out.flush();
        } finally {
            if (spillFile != null) {
                spillFile.delete();
            }
        }
    }

    /** Filters each row (the filter of the smallest sum of absolute values, as libpng does) and deflates. */
    private byte[] compress(int[] argb) throws IOException {
        int stride = width * 4;
        byte[] prev = new byte[stride];
        byte[] cur = new byte[stride];
        byte[][] candidates = new byte[5][stride];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(stride * height / 3 + 64);
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION);
        try (DeflaterOutputStream z = new DeflaterOutputStream(bytes, deflater, 64 * 1024)) {
            for (int y = 0; y < height; y++) {
                int row = y * width;
                for (int x = 0; x < width; x++) {
                    int c = argb[row + x];
                    int p = x * 4;
                    cur[p] = (byte) (c >> 16);
                    cur[p + 1] = (byte) (c >> 8);
                    cur[p + 2] = (byte) c;
                    cur[p + 3] = (byte) (c >>> 24);
                }
                int best = 0;
                long bestSum = Long.MAX_VALUE;
                for (int f = 0; f < 5; f++) {
                    byte[] line = candidates[f];
                    long sum = 0;
                    for (int i = 0; i < stride; i++) {
                        int raw = cur[i] & 0xFF;
                        int left = i >= 4 ? cur[i - 4] & 0xFF : 0;
                        int up = prev[i] & 0xFF;
                        int upLeft = i >= 4 ? prev[i - 4] & 0xFF : 0;
                        int v;
                        switch (f) {
                            case 1: v = raw - left; break;
                            case 2: v = raw - up; break;
                            case 3: v = raw - ((left + up) >> 1); break;
                            case 4: v = raw - paeth(left, up, upLeft); break;
                            default: v = raw;
                        }
                        line[i] = (byte) v;
                        int s = (byte) v;
                        sum += s < 0 ? -s : s;
                    }
                    if (sum < bestSum) {
                        bestSum = sum;
                        best = f;
                    }
                }
                z.write(best);
                z.write(candidates[best]);
                byte[] t = prev;
                prev = cur;
                cur = t;
            }
        } finally {
            deflater.end();
        }
        return bytes.toByteArray();
    }

    private static int paeth(int a, int b, int c) {
        int p = a + b - c;
        int pa = Math.abs(p - a);
        int pb = Math.abs(p - b);
        int pc = Math.abs(p - c);
        if (pa <= pb && pa <= pc) {
            return a;
        }
        return pb <= pc ? b : c;
    }

    private static void writeChunk(OutputStream os, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes("US-ASCII");
        DataOutputStream d = new DataOutputStream(os);
        d.writeInt(data.length);
        d.write(typeBytes);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        d.writeInt((int) crc.getValue());
        d.flush();
    }
}
