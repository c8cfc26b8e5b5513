// Local replacement of the app's backend: one request as the app sends it (HttpUtil/MyHttpBean,
// Retrofit GET for getIndexInfo). Not part of the app.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class Request {

    /** An uploaded file part. */
    public static class Part {
        public String filename;
        public String contentType;
        public byte[] bytes;
    }

    public String method;
    /** The endpoint name: the path after /appApi/. */
    public String name;
    /** Query parameters; the raw value of "data" is kept undecoded. */
    public final Map<String, String> query = new HashMap<String, String>();
    /** Form fields (urlencoded body or multipart text parts). */
    public final Map<String, String> form = new HashMap<String, String>();
    /** Multipart file parts by field name. */
    public final Map<String, Part> files = new HashMap<String, Part>();
    /** The raw request body (saveGiftInfo sends a zip as the whole body). */
    public byte[] body;
    /** The decoded `data` JSON (form first, then query); an empty object when none was sent. */
    public JsonObject data = new JsonObject();
    /** X-TOKEN, or null when anonymous (missing, empty or "null"). */
    public String token;
    /** X-UUID (device id), or null. */
    public String uuid;
    /** X-VERSION-CODE, or null. */
    public String versionCode;

    static Request parse(HttpExchange ex) throws Exception {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        r.name = ex.getRequestURI().getPath().substring("/appApi/".length());
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                // Base64 in the query is not URL-encoded by the app: keep '+' as '+'.
                r.query.put(decode(k), "data".equals(k) ? decode(v.replace("+", "%2B")) : decode(v));
            }
        }
        String token = ex.getRequestHeaders().getFirst("X-TOKEN");
        r.token = token == null || token.isEmpty() || "null".equals(token) ? null : token;
        r.uuid = ex.getRequestHeaders().getFirst("X-UUID");
        r.versionCode = ex.getRequestHeaders().getFirst("X-VERSION-CODE");

        byte[] body = readAll(ex.getRequestBody());
        r.body = body;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            r.parseMultipart(body, type);
        } else if (body.length > 0 && (type == null || type.toLowerCase().contains("urlencoded"))) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    r.form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        String data = r.form.containsKey("data") ? r.form.get("data") : r.query.get("data");
        if (data != null && !data.trim().isEmpty()) {
            r.data = json(data);
        }
        return r;
    }

    /** Decodes the app's Base64 JSON: ' ' back to '+', line breaks ignored, JSON read leniently (single quotes). */
    static JsonObject json(String base64) {
        String b = base64.replace(' ', '+').replace('-', '+').replace('_', '/');
        String text = new String(Base64.getMimeDecoder().decode(b), StandardCharsets.UTF_8);
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The standard Base64 of a JSON object, as the app sends `data`. */
    static String base64(JsonObject o) {
        return Base64.getEncoder().encodeToString(o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A data field as a string ("" when missing). */
    public String str(String key) {
        return Backend.str(data, key);
    }

    /** A data field as an int (def when missing or not a number). */
    public int num(String key, int def) {
        try {
            return Integer.parseInt(str(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void parseMultipart(byte[] body, String type) throws Exception {
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) {
                boundary = p.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // With a leading CRLF every part starts right after a delimiter.
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        int pos = indexOf(all, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-') {
                break;
            }
            int next = indexOf(all, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[next - headEnd - 4];
            System.arraycopy(all, headEnd + 4, content, 0, content.length);
            String field = param(head, "name");
            String filename = param(head, "filename");
            String partType = null;
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) {
                    partType = line.substring("content-type:".length()).trim();
                }
            }
            if (filename != null) {
                Part f = new Part();
                f.filename = filename;
                f.contentType = partType;
                f.bytes = content;
                files.put(field, f);
            } else if (field != null) {
                Charset cs = StandardCharsets.UTF_8;
                String charset = partType == null ? null : param(partType, "charset");
                if (charset != null) {
                    cs = Charset.forName(charset);
                }
                form.put(field, new String(content, cs));
            }
            pos = next;
        }
    }

    /** The value of name="..." (or name=...) in a header text, or null. */
    private static String param(String head, String name) {
        for (String p : head.split("[;\r\n]")) {
            p = p.trim();
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String decode(String s) throws Exception {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
