/*
 * Replacement of the GIF maker's own backend (the *.example hosts of the Retrofit services, KouTuService's fixed
 * address) and a stand-in for WeChat's sign-in API, none of which can be had here. It runs on this machine as an
 * HTTP proxy: startForThisJvm() points the JVM's http(s).proxyHost/Port at it, so the app's URLs stay as they are
 * and no request leaves the machine; https hosts are tunnelled (CONNECT) and answered with the certificate the
 * build makes (target/backend/backend.p12, trusted through javax.net.ssl.trustStore). What it answers is in Routes.
 */
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class BackendServer {

    public static final String PASSWORD = "changeit";
    private static BackendServer running;

    private final ServerSocket serverSocket;
    private final SSLContext tls;
    private final Routes routes;

    BackendServer(File dataDir, File keyStore) throws Exception {
        routes = new Routes(dataDir);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // set up the JDK's TLS now, before Robolectric puts Conscrypt first among the providers, with a key exchange
        // (secp256r1) that Conscrypt's key pair generators also serve (its XDH one takes no parameters)
        System.setProperty("jdk.tls.namedGroups", "secp256r1");
        tls.createSSLEngine();
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "backend-replacement");
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Starts the replacement (once per JVM) with the data of stubs/backend/data and the build's key store, and
     * points this JVM's HTTP and HTTPS traffic at it. Returns its port.
     */
    public static synchronized int startForThisJvm(File dataDir, File keyStore) throws Exception {
        if (running == null) {
            running = new BackendServer(dataDir, keyStore);
            String port = String.valueOf(running.serverSocket.getLocalPort());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
            System.setProperty("javax.net.ssl.trustStore", new File(keyStore.getParentFile(), "trust.p12").getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return running.serverSocket.getLocalPort();
    }

    /** Standalone: java backend.BackendServer <data dir> <key store>; prints the port to point a proxy at. */
    public static void main(String[] args) throws Exception {
        System.out.println("backend replacement on 127.0.0.1:" + startForThisJvm(new File(args[0]), new File(args[1])));
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> serve(socket), "backend-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            Request request = Request.read(in, null);
            if (request == null) return;
            if ("CONNECT".equals(request.method)) {
                // a tunnel to an https host: say yes, then speak TLS as that host
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String host = request.target.substring(0, request.target.lastIndexOf(':'));
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, in, true);
                ssl.setUseClientMode(false);
                try (SSLSocket tunnel = ssl) {
                    Request inner = Request.read(new BufferedInputStream(tunnel.getInputStream()), host);
                    if (inner != null) respond(tunnel.getOutputStream(), inner);
                }
            } else {
                respond(s.getOutputStream(), request);
            }
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private void respond(OutputStream out, Request request) throws IOException {
        Response response;
        try {
            response = routes.handle(request);
        } catch (RuntimeException e) {
            response = Response.json(500, "{\"code\":500,\"msg\":\"" + e + "\"}");
        }
        String head = "HTTP/1.1 " + response.status + (response.status < 400 ? " OK" : " Error") + "\r\n"
                + "Content-Type: " + response.contentType + "\r\n"
                + "Content-Length: " + response.body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(request.method)) out.write(response.body);
        out.flush();
    }

    /** One HTTP request as the app sends it: to a proxy (absolute URL), or inside a tunnel (Host header). */
    public static final class Request {
        public String method;
        public String target;
        public String host;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** Form fields, or for multipart: the parts' text values. */
        public final Map<String, String> form = new LinkedHashMap<>();
        /** Multipart file parts: field name → bytes. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String param(String name) {
            String value = query.get(name);
            return value != null ? value : form.get(name);
        }

        public int intParam(String name, int orElse) {
            String value = param(name);
            try {
                return value == null ? orElse : Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return orElse;
            }
        }

        static Request read(InputStream in, String tunnelHost) throws IOException {
            String line = readLine(in);
            if (line == null || line.isEmpty()) return null;
            String[] parts = line.split(" ");
            Request r = new Request();
            r.method = parts[0];
            r.target = parts[1];
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                int colon = h.indexOf(':');
                if (colon > 0) r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            if ("CONNECT".equals(r.method)) return r;
            URI uri = URI.create(r.target);
            r.host = uri.getHost() != null ? uri.getHost() : tunnelHost != null ? tunnelHost : r.headers.get("host");
            r.path = uri.getRawPath();
            parseParams(uri.getRawQuery(), r.query);
            r.body = readBody(in, r.headers);
            String type = r.headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseParams(new String(r.body, StandardCharsets.UTF_8), r.form);
            } else if (type.startsWith("multipart/")) {
                Multipart.parse(r.body, type.substring(type.indexOf("boundary=") + 9), r.form, r.files);
            }
            return r;
        }

        private static void parseParams(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                    body.write(in.readNBytes(size));
                }
                readLine(in);
            } else if (headers.containsKey("content-length")) {
                body.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
            }
            return body.toByteArray();
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int c; (c = in.read()) != -1 && c != '\n'; ) {
                if (c != '\r') line.write(c);
            }
            return line.size() == 0 && in.available() < 0 ? null : line.toString(StandardCharsets.UTF_8);
        }
    }

    /** What a route answers. */
    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, String json) {
            return new Response(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response bytes(String contentType, byte[] body) {
            return new Response(200, contentType, body);
        }
    }
}
