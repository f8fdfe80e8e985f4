// Stand-in for pl.droidsonroids.gif.InputSource (android-gif-drawable), whose decoder is a native library that
// can't load on this JVM: where a GIF's bytes come from (a file, or a Uri through a ContentResolver), read by
// the pure Java GifStream.
package pl.droidsonroids.gif;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class InputSource {

    abstract byte[] read() throws IOException;

    static byte[] readAll(InputStream in) throws IOException {
        if (in == null) throw new IOException("no input");
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = s.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    public static class FileSource extends InputSource {
        private final File file;

        public FileSource(File file) {
            this.file = file;
        }

        public FileSource(String filePath) {
            this(new File(filePath));
        }

        @Override
        byte[] read() throws IOException {
            return readAll(new FileInputStream(file));
        }
    }

    public static class UriSource extends InputSource {
        private final ContentResolver resolver;
        private final Uri uri;

        public UriSource(ContentResolver contentResolver, Uri uri) {
            this.resolver = contentResolver;
            this.uri = uri;
        }

        @Override
        byte[] read() throws IOException {
            if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
                return readAll(new FileInputStream(uri.getPath()));
            }
            return readAll(resolver.openInputStream(uri));
        }
    }
}
