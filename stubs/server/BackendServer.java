// Stand-in for the app's PHP backend: the HTTP side (server, proxy setting, request bodies,
// multipart uploads, serving uploaded files), and the same over https (a CONNECT proxy that hands
// each tunnel to a TLS listener whose certificate is made at start). The endpoints are in Backend.java.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class BackendServer implements HttpHandler {

    private static final Pattern API_PATH = Pattern.compile(".*/Api/([^/]+)/([^/]+?)(\\.html)?/?$");

    private static HttpServer server;
    private static int port;
    private static Backend backend;

    private final Gson gson = new Gson();

    /** An uploaded file part of a multipart body. */
    static class Upload {
        String name;
        byte[] bytes;
    }

    /** Starts the server once per JVM on a free loopback port and points the JVM's HTTP proxy at it. */
    public static synchronized int start() {
        if (server != null) {
            return port;
        }
        try {
            String seed = System.getProperty("backend.seed", "stubs/server/seed.json");
            File uploads = Files.createTempDirectory("backend-uploads").toFile();
            backend = new Backend(new File(seed), uploads);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new BackendServer());
            ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "backend-worker");
                    t.setDaemon(true);
                    return t;
                }
            });
            server.setExecutor(pool);
            // The server's dispatcher thread takes the daemon flag of the thread that starts it,
            // so a JVM that only uses the server (tests, app runs) can still end.
            Thread starter = new Thread(new Runnable() {
                public void run() {
                    server.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            port = server.getAddress().getPort();
            startHttps(pool);
        } catch (Exception e) {
            server = null;
            throw new IllegalStateException("backend stand-in did not start", e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        System.out.println("[backend] listening on 127.0.0.1:" + port);
        return port;
    }

    /** Host names the app calls over https; the certificate names them all. */
    private static final String[] HTTPS_HOSTS = {"app-server.example", "www.app.example", "api.example"};

    /**
     * The https side: a key pair and self-signed certificate made now (the JDK's keytool), a TLS listener
     * with the same handler, a CONNECT proxy in front of it that the JVM's https proxy setting points at,
     * and the JVM's https connections trusting that certificate.
     */
    private static void startHttps(ExecutorService pool) throws Exception {
        File dir = Files.createTempDirectory("backend-tls").toFile();
        File store = new File(dir, "backend.p12");
        char[] pass = "backend".toCharArray();
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HTTPS_HOSTS) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "backend", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
                "-dname", "CN=" + HTTPS_HOSTS[0], "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(pass), "-keypass", new String(pass))
                .redirectErrorStream(true).start();
        String out = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool: " + out);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        Certificate cert = keys.getCertificate("backend");
        trusted.setCertificateEntry("backend", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        // Sets up the TLS classes now: a Robolectric test later puts Conscrypt first among the
        // security providers, and the JDK's TLS classes cannot set themselves up with its EC parameters.
        serverContext.createSSLEngine();
        clientContext.createSSLEngine();

        final HttpsServer tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        tls.createContext("/", new BackendServer());
        tls.setExecutor(pool);
        final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread starter = new Thread(tls::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        final int tlsPort = tls.getAddress().getPort();
        pool.execute(() -> {
            while (true) {
                try {
                    final Socket client = proxy.accept();
                    pool.execute(() -> tunnel(client, tlsPort));
                } catch (IOException e) {
                    return;
                }
            }
        });
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        System.out.println("[backend] https through CONNECT on 127.0.0.1:" + proxy.getLocalPort());
    }

    /** Answers one CONNECT and then copies bytes both ways between the client and the TLS listener. */
    private static void tunnel(Socket client, int tlsPort) {
        try (Socket c = client; Socket upstream = new Socket(InetAddress.getLoopbackAddress(), tlsPort)) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            int b;
            while (!head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0) {
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            c.getOutputStream().flush();
            Thread back = new Thread(() -> pump(upstream, c));
            back.setDaemon(true);
            back.start();
            pump(c, upstream);
            back.join();
        } catch (IOException | InterruptedException ignored) {
            // the tunnel ends with either side
        }
    }

    private static void pump(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
            // closed
        }
    }

    /** The last verification code generated for a phone number or email address, or null. */
    public static String lastCode(String phoneOrEmail) {
        return backend == null ? null : backend.lastCode(phoneOrEmail);
    }

    /** For tests: the app version the stand-in offers at Public/getversion (force "1" or "0"). */
    public static void offerVersion(String name, String force) {
        backend.offerVersion(name, force);
    }

    /** The push device token the backend keeps for the account (set by login or Member/editUserInfo), or null. */
    public static String deviceToken(String phoneOrEmail) {
        return backend == null ? null : backend.deviceToken(phoneOrEmail);
    }

    public static void main(String[] args) throws InterruptedException {
        int p = start();
        System.out.println(p);
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher m = API_PATH.matcher(path);
            if (m.matches()) {
                byte[] body = readAll(exchange.getRequestBody());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                JsonObject params = new JsonObject();
                Upload upload = null;
                if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                    upload = parseMultipart(body, boundary(type), params);
                } else {
                    params = parseJson(new String(body, StandardCharsets.UTF_8));
                }
                String route = (m.group(1) + "/" + m.group(2)).toLowerCase();
                System.out.println("[backend] " + route + " " + params);
                JsonObject reply = backend.handle(route, params, upload);
                if (reply == null) {
                    reply = new JsonObject();
                    reply.addProperty("code", 404);
                    reply.addProperty("msg", "接口不存在");
                    send(exchange, 404, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            File file = "GET".equals(exchange.getRequestMethod()) ? backend.uploadedFile(path) : null;
            if (file != null) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The body is JSON whatever its content type; an empty or non-object body counts as {}. */
    private static JsonObject parseJson(String text) {
        text = text.trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        return m.find() ? m.group(1) : "";
    }

    /** Puts the text fields into params and returns the (first) file part, if any. */
    private static Upload parseMultipart(byte[] body, String boundary, JsonObject params) {
        Upload upload = null;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (filename.find()) {
                if (upload == null) {
                    upload = new Upload();
                    upload.name = filename.group(1);
                    upload.bytes = content;
                }
            } else if (name.find()) {
                params.addProperty(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return upload;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
