// Local replacement of the app's backend (the servers behind app1.autogroup.example and
// app1.dealer.example), for tests and manual runs. Not part of the app.
//
// Adding endpoints: write one class per area in package backend, implementing Backend.Api:
//
//     public class AccountApi implements Backend.Api {
//         public void register(Backend b) {
//             b.on("userLoginByCode", r -> {          // served at /appApi/userLoginByCode
//                 JsonObject user = b.find("users", "phone", r.str("phone"));
//                 ...
//                 return Reply.ok(dataList).token(newToken);
//             });
//         }
//     }
//
// Classes named in AREAS are registered on start (a name whose class does not exist yet is skipped);
// add a new area's name there. Seed data for an area goes in its own top-level section of data.json;
// read and change it through b.data / b.section(name) / b.find(...). Every reply is computed from
// that state and the Request; Reply builds the {"code","msg","dataList"[,"nextPageURL"]} envelope
// (Reply.page for paged lists). Handlers run one at a time (synchronized on the Backend).
// Login state: b.sessions() is the token → phone table ("sessions" section), b.user(r) the caller's
// user record or null; a login handler adds the token there and returns Reply...token(token).
// Web pages (news, activities): b.page(kind, id -> html) serves /page/<kind>/<id>.
// getLoadPage (StartApi) hands out http://app1.autogroup.example/appApi/<name> for every endpoint
// name the app reads from HttpUrlStore.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    /** One area's endpoints. */
    public interface Api {
        void register(Backend b);
    }

    /** One endpoint: computes the reply from the backend state and the request. */
    public interface Handler {
        Reply handle(Request r) throws Exception;
    }

    /** A web page under /page/<kind>/<id> (news details, activity pages): returns HTML or null. */
    public interface Page {
        String html(String id);
    }

    /** Area classes registered on start, in this order. */
    static final String[] AREAS = {"StartApi", "AccountApi", "BrowseApi", "DealApi", "SaleApi", "OrderApi", "PointsApi"};

    public static final String HOST = "app1.autogroup.example";
    public static final String BASE = "http://" + HOST;

    private static final String KEEPER = "backend-keeper";
    private static Backend current;

    /** The whole state: the data file's JSON, changed in place by the handlers. */
    public final JsonObject data;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final Map<String, Page> pages = new HashMap<String, Page>();
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    private Backend(JsonObject data) {
        this.data = data;
    }

    // ------------------------------------------------------------------ start / stop

    /** Starts the backend on :80 and :443 of the address HOST resolves to. dataFile null = the default data. */
    public static synchronized Backend start(String dataFile) throws Exception {
        stop();
        File file = dataFile != null ? new File(dataFile) : locate("backend.data", "stubs/backend/data.json");
        JsonObject state;
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(in).getAsJsonObject();
        }
        Backend b = new Backend(state);
        for (String area : AREAS) {
            Class<?> c;
            try {
                c = Class.forName("backend." + area);
            } catch (ClassNotFoundException e) {
                continue;
            }
            ((Api) c.getDeclaredConstructor().newInstance()).register(b);
        }
        b.listen();
        // The keeper closes the servers when interrupted, so stop() also reaches a backend started
        // from another class loader (another Robolectric sandbox) in the same JVM.
        Thread keeper = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                b.close();
            }
        }, KEEPER);
        keeper.setDaemon(true);
        keeper.start();
        current = b;
        return b;
    }

    /** Stops the running backend, if any. */
    public static synchronized void stop() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (KEEPER.equals(t.getName())) {
                t.interrupt();
                try {
                    t.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        current = null;
    }

    /** The running backend (null when stopped). */
    public static Backend get() {
        return current;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : null);
        System.out.println("[backend] listening on " + InetAddress.getByName(HOST).getHostAddress() + ":80 and :443");
    }

    private void listen() throws Exception {
        InetAddress addr = InetAddress.getByName(HOST);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(addr, 80), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress(addr, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::serve);
        https.setExecutor(pool);
        http.start();
        https.start();
    }

    private void close() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    private static SSLContext sslContext() throws Exception {
        File jks = locate("backend.keystore", "stubs/backend.jks");
        char[] pass = System.getProperty("backend.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(jks)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** A file named by a system property, else the path relative to the working dir (/work/main). */
    private static File locate(String property, String path) {
        String p = System.getProperty(property);
        return new File(p != null && !p.isEmpty() ? p : path);
    }

    // ------------------------------------------------------------------ registration

    /** Serves /appApi/<name> with the handler. */
    public void on(String name, Handler h) {
        handlers.put(name, h);
    }

    /** Serves /page/<kind>/<id> with the page. */
    public void page(String kind, Page p) {
        pages.put(kind, p);
    }

    // ------------------------------------------------------------------ state helpers

    /** The URL of an endpoint, as handed out by getLoadPage. */
    public String url(String name) {
        return BASE + "/appApi/" + name;
    }

    /** The URL of a page served under /page/. */
    public String pageUrl(String kind, String id) {
        return BASE + "/page/" + kind + "/" + id;
    }

    /** A top-level array section of the data (created empty when missing). */
    public JsonArray section(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray()) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** A top-level object section of the data (created empty when missing). */
    public JsonObject object(String name) {
        if (!data.has(name) || !data.get(name).isJsonObject()) {
            data.add(name, new JsonObject());
        }
        return data.getAsJsonObject(name);
    }

    /** The first item of an array section whose field equals value (compared as strings), or null. */
    public JsonObject find(String section, String field, String value) {
        for (JsonElement e : section(section)) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && value.equals(str(o, field))) {
                return o;
            }
        }
        return null;
    }

    /** Token → phone table ("sessions" section); login/register fill it. */
    public JsonObject sessions() {
        return object("sessions");
    }

    /** The logged-in user of a request (by X-TOKEN), or null. */
    public JsonObject user(Request r) {
        if (r.token == null || !sessions().has(r.token)) {
            return null;
        }
        return find("users", "phone", sessions().get(r.token).getAsString());
    }

    /** A field as a string ("" when missing or null). */
    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ------------------------------------------------------------------ serving

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            String type;
            int status = 200;
            if (path.startsWith("/appApi/")) {
                Request r = Request.parse(ex);
                Handler h = handlers.get(r.name);
                Reply reply;
                if (h == null) {
                    reply = Reply.fail("接口不存在: " + r.name);
                    status = 404;
                } else {
                    synchronized (this) {
                        reply = h.handle(r);
                    }
                }
                System.out.println("[backend] " + ex.getRequestMethod() + " " + r.name + " token=" + r.token
                        + " data=" + r.data + " -> " + reply.body);
                if (reply.token != null) {
                    ex.getResponseHeaders().set("X-TOKEN", reply.token);
                }
                body = reply.body.toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=UTF-8";
            } else if (path.startsWith("/img/") || path.startsWith("/uploadfile/")) {
                // Uploaded files (AccountApi's "uploads" section: path → Base64) are served as stored.
                String upload;
                synchronized (this) {
                    upload = str(object("uploads"), path);
                }
                body = upload.isEmpty() ? png(path) : java.util.Base64.getDecoder().decode(upload);
                type = upload.isEmpty() ? "image/png" : "image/jpeg";
            } else if (path.startsWith("/page/") && path.split("/").length == 4) {
                String[] parts = path.split("/");
                Page p = pages.get(parts[2]);
                String html;
                synchronized (this) {
                    html = p == null ? null : p.html(parts[3]);
                }
                if (html == null) {
                    status = 404;
                    html = "<html><body>页面不存在</body></html>";
                }
                body = html.getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=UTF-8";
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=UTF-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    /** A small solid-colour PNG; the colour follows the path, so different images look different. */
    static byte[] png(String path) throws Exception {
        int h = path.hashCode();
        Color c = new Color(64 + (h & 0x7f), 64 + ((h >> 8) & 0x7f), 64 + ((h >> 16) & 0x7f));
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
