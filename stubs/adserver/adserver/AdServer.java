/** A plain stand-in for the ad server, not the real one: a JDK HTTP proxy on 127.0.0.1 answering from stubs/adserver/inventory.json. */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class AdServer {
    /** Every absolute url requested by GET, in order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static final String NO_AD = "{\"res\":1,\"msg\":\"no ad\"}";
    private static final AtomicInteger clicks = new AtomicInteger();
    private static HttpServer server;

    /** Starts the server once per JVM and (re)points http.proxyHost/http.proxyPort at it. */
    public static synchronized void start() {
        try {
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", AdServer::handle);
                server.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    /** The port the server listens on, 0 before start(). */
    public static synchronized int port() {
        return server == null ? 0 : server.getAddress().getPort();
    }

    private static void handle(HttpExchange x) throws IOException {
        String type = "text/html", path = x.getRequestURI().getPath();
        byte[] out;
        if ("POST".equals(x.getRequestMethod())) {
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
