/**
 * A plain stand-in for the ad server, not the real one: a JDK HTTP proxy on 127.0.0.1 answering from
 * stubs/adserver/inventory.json. Its API is served over https only, through a CONNECT tunnel to a JDK
 * HTTPS server holding the test key in stubs/adserver/adserver.p12, which the JVM is set to trust.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class AdServer {
    /** Every absolute url requested by GET, in order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static final String NO_AD = "{\"res\":1,\"msg\":\"no ad\"}";
    private static final AtomicInteger clicks = new AtomicInteger();
    private static HttpServer server;
    private static HttpsServer secure;
    private static ServerSocket tunnel;

    /** Starts the servers once per JVM and (re)points the http and https proxy settings at them. */
    public static synchronized void start() {
        try {
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", AdServer::handle);
                server.start();
                char[] pass = "adserver".toCharArray();
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(Path.of("stubs/adserver/adserver.p12"))) {
                    keys.load(in, pass);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, pass);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keys);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
                secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                secure.setHttpsConfigurator(new HttpsConfigurator(tls));
                secure.createContext("/", AdServer::handle);
                secure.start();
                tunnel = new ServerSocket(0, 50, server.getAddress().getAddress());
                daemon(AdServer::connect);
                // a JVM's first TLS handshake is slow: make it here, so that requests keep their time
                HttpsURLConnection first = (HttpsURLConnection) new URL("https://127.0.0.1:"
                        + secure.getAddress().getPort() + "/").openConnection(Proxy.NO_PROXY);
                first.setHostnameVerifier((host, session) -> true);
                first.getInputStream().close();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    /** Answers each CONNECT and joins the client to the HTTPS server, which does the TLS. */
    private static void connect() {
        while (true) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                // the CONNECT request ends with an empty line
                for (int last = 0, c; last != 0x0d0a0d0a; last = last << 8 | c) {
                    if ((c = in.read()) < 0) throw new IOException("CONNECT cut short");
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
                Socket target = new Socket(secure.getAddress().getAddress(), secure.getAddress().getPort());
                daemon(() -> pipe(client, target));
                daemon(() -> pipe(target, client));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException closed) {
            // the other side is gone: the tunnel ends
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /** The port the server listens on, 0 before start(). */
    public static synchronized int port() {
        return server == null ? 0 : server.getAddress().getPort();
    }

    private static void handle(HttpExchange x) throws IOException {
        String type = "text/html", path = x.getRequestURI().getPath();
        byte[] out;
        if ("POST".equals(x.getRequestMethod())) {
            if (!(x instanceof HttpsExchange)) {
                x.sendResponseHeaders(403, -1); // the API is served over https only
                x.close();
                return;
            }
            out = answer(new String(x.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
            type = "application/json; charset=utf-8";
        } else {
            requests.add(x.getRequestURI().toString());
            if ("click.example".equals(x.getRequestURI().getHost())) {
                String id = "ck" + clicks.incrementAndGet();
                out = ("{\"ret\":\"0\",\"data\":{\"clickid\":\"" + id + "\",\"dstlink\":\"http://landing.example"
                        + path + "?clickid=" + id + "\"}}").getBytes(UTF_8);
                type = "application/json; charset=utf-8";
            } else if (path.endsWith(".apk")) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                try (ZipOutputStream z = new ZipOutputStream(b)) {
                    z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                    z.write("<manifest package=\"com.wz.game\"/>".getBytes(UTF_8));
                }
                out = b.toByteArray();
                type = "application/vnd.android.package-archive";
            } else {
                out = "<html><body>ok</body></html>".getBytes(UTF_8);
            }
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    /** The inventory ad for the request's app id, slot and size, or "no ad". */
    private static String answer(String q) throws IOException {
        String inv = Files.readString(Path.of("stubs/adserver/inventory.json"));
        Matcher ids = Pattern.compile("\"appids\":\\[([^\\]]*)").matcher(inv);
        if (!ids.find() || !ids.group(1).contains('"' + field(q, "appid") + '"')) return NO_AD;
        for (String line : inv.split("\n")) {
            line = line.trim().replaceAll(",$", "");
            if (line.startsWith("{\"slotid\"") && field(line, "slotid").equals(field(q, "slotid"))
                    && field(line, "adw").equals(field(q, "adw")) && field(line, "adh").equals(field(q, "adh"))) {
                return line;
            }
        }
        return NO_AD;
    }

    /** First value of key k in the JSON text s: a string's text or a number. */
    private static String field(String s, String k) {
        Matcher m = Pattern.compile("\"" + k + "\":\\s*\"?([^\",}]*)").matcher(s);
        return m.find() ? m.group(1) : "";
    }
}
