/*
 * Stand-in for the market's outside servers (file hosts and statistics API); see the class comment.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the market's outside servers, which the app reaches at fixed HTTPS addresses:
 * the file server behind www.market.example (catalogue XML files, icons, APKs) and
 * download.market.example (APKs by name), and the statistics API at
 * stats.appvendor.example/romapi/market/ (getHot, getDownloadCount, reportDownload).
 *
 * One HTTPS server on port 443 of the address the hosts file gives www.market.example answers all
 * three names, told apart by the Host header. It works only from its data folder:
 * root/www.market.example/PATH and root/download.market.example/NAME are served as files (404 when
 * absent); getHot pages through the array in root/stats.appvendor.example/hot.json (404 when
 * that file is absent); getDownloadCount reports the reportDownload calls it has counted, with the
 * duration from root/stats.appvendor.example/duration.json (package -> ms, 0 when absent).
 * Key store: target/tls/server.p12 (made by android-res.sh), relative to the project directory.
 */
public final class MarketServer implements Closeable {
    private static final String STATS_PREFIX = "/romapi/market/";

    private final File root;
    private final HttpsServer server;
    private final ExecutorService executor;
    private final Map<String, Integer> reports = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private final AtomicBoolean closed = new AtomicBoolean();

    private MarketServer(File root, HttpsServer server, ExecutorService executor) {
        this.root = root;
        this.server = server;
        this.executor = executor;
    }

    public static MarketServer start(File root) throws IOException {
        SSLContext ssl;
        try (InputStream in = new FileInputStream("target/tls/server.p12")) {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            // The first TLS provider: under Robolectric that is Conscrypt, as for the app's client.
            ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot load target/tls/server.p12", e);
        }
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("www.market.example"), 443);
        HttpsServer server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "market-server");
            t.setDaemon(true);
            return t;
        });
        MarketServer marketServer = new MarketServer(root, server, executor);
        server.createContext("/", marketServer::handle);
        server.setExecutor(executor);
        server.start();
        return marketServer;
    }

    /** The number of reportDownload calls received for pkg. */
    public int reportCount(String pkg) {
        return reports.getOrDefault(pkg, 0);
    }

    /** Stops at once: closes the listening socket and every open connection. */
    @Override
    public void close() {
        if (closed.getAndSet(true)) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = exchange.getRequestURI().getPath();
            if (host.equals("stats.appvendor.example")) {
                handleStats(exchange, path);
            } else if (host.equals("www.market.example") || host.equals("download.market.example")) {
                serveFile(exchange, new File(root, host), path);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, File base, String path) throws IOException {
        File file = new File(base, path);
        boolean inside = file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator);
        if (!inside || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private void handleStats(HttpExchange exchange, String path) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !path.startsWith(STATS_PREFIX)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        JsonObject request;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(reader);
            if (!body.isJsonObject()) {
                throw new IllegalArgumentException("not a JSON object");
            }
            request = body.getAsJsonObject();
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        String pkg = request.has("pkg") ? request.get("pkg").getAsString() : "";
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "success");
        JsonObject data = new JsonObject();
        switch (path.substring(STATS_PREFIX.length())) {
            case "getHot":
                // Without a hot list there is nothing to page through.
                if (!new File(new File(root, "stats.appvendor.example"), "hot.json").isFile()) {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                hotPage(request, reply);
                break;
            case "getDownloadCount":
                data.addProperty("count", reportCount(pkg));
                JsonElement duration = readJson("duration.json", new JsonObject()).getAsJsonObject().get(pkg);
                data.addProperty("duration", duration == null ? 0 : duration.getAsInt());
                reply.add("data", data);
                break;
            case "reportDownload":
                // ReportDownloadData's data.pkg is a number; it carries the new count for the package.
                data.addProperty("pkg", reports.merge(pkg, 1, Integer::sum));
                reply.add("data", data);
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
                return;
        }
        send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    // Page pageNum (1-based) of size pageSize of hot.json, shaped as RecommendAppsData.
    private void hotPage(JsonObject request, JsonObject reply) throws IOException {
        JsonArray all = readJson("hot.json", new JsonArray()).getAsJsonArray();
        int pageNum = request.has("pageNum") ? request.get("pageNum").getAsInt() : 1;
        int pageSize = request.has("pageSize") ? request.get("pageSize").getAsInt() : 0;
        JsonArray page = new JsonArray();
        long from = (long) (pageNum - 1) * pageSize;
        for (long i = Math.max(from, 0); pageSize > 0 && i < all.size() && i < from + pageSize; i++) {
            page.add(all.get((int) i));
        }
        reply.addProperty("pageSize", pageSize);
        reply.addProperty("pageNum", pageNum);
        reply.addProperty("total", all.size());
        reply.add("datalist", page);
    }

    private JsonElement readJson(String name, JsonElement absent) throws IOException {
        File file = new File(new File(root, "stats.appvendor.example"), name);
        if (!file.isFile()) {
            return absent;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
