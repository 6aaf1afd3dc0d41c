// Starts every stub server in this JVM on 127.0.0.1: the backend (BackendServer), the gateway
// (GatewayServer), the card-reading server (CardReaderServer) and, here, a stand-in for the app's
// download host service.example:8081, which serves the version file /apk/version_json.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final ExecutorService POOL = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });

    private static boolean started;
    private static SSLContext ssl;

    private StubServers() {
    }

    /** Starts the servers once per JVM; later calls return at once. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        StubData data = StubData.get();
        try {
            ssl = sslContext();
        } catch (IOException e) {
            throw new IllegalStateException("stub keystore", e);
        }
        IOException[] failure = new IOException[1];
        // Started from a daemon thread: the servers' dispatcher threads inherit it and never keep
        // the JVM alive.
        Thread starter = new Thread(() -> {
            try {
                BackendServer.start(data);
                GatewayServer.start(data);
                startVersionFile();
                CardReaderServer.start(data);
            } catch (IOException e) {
                failure[0] = e;
            }
        }, "stub-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure[0] != null) {
            throw new IllegalStateException("stub servers did not start", failure[0]);
        }
        started = true;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend  https://service.example:9001/vRegister/");
        System.out.println("version  https://service.example:8081/apk/version_json.json");
        System.out.println("gateway  https://gateway.example:19910/h5platform/identity/");
        System.out.println("cardread cardreader.example:9989, reader-gateway.example:9989 (tcp)");
        new CountDownLatch(1).await();
    }

    private static void startVersionFile() throws IOException {
        HttpsServer server = https(8081);
        server.createContext("/apk/version_json.json", ex -> {
            try (InputStream in = StubServers.class.getClassLoader()
                    .getResourceAsStream("stubdata/version_json.json")) {
                send(ex, 200, new String(readAll(in), StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    /** An HTTPS server on 127.0.0.1:port with the key of the stub keystore. */
    static HttpsServer https(int port) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(POOL);
        return server;
    }

    /** The key of the keystore that the app's JVM trusts (javax.net.ssl.trustStore). */
    private static SSLContext sslContext() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(
                System.getProperty("javax.net.ssl.trustStore", "stubs/stub-keystore.p12"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
    }

    /** The fields of a form-encoded (UTF-8) request body. */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body(ex).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
