// Stands in for the outside servers' request handling: one request to the stub server, its parameters and its reply.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Parses one HTTP/1.1 request into method, host, path, headers, and query and form parameters. It
 * writes one reply on the same connection and reads the data files that the stub handlers serve.
 */
final class Exchange {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final String scheme;
    final String method;
    final String host;
    final String path;
    final String body;
    final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final Map<String, String> query;
    final Map<String, String> form;
    private final OutputStream out;
    boolean replied;

    /** Reads one HTTP/1.1 request: request line, headers, and a body of Content-Length bytes. */
    Exchange(String scheme, InputStream in, OutputStream out) throws IOException {
        this.scheme = scheme;
        this.out = out;
        String[] line = readLine(in).split(" ");
        if (line.length < 3) throw new IOException("not an HTTP request");
        // A header repeated in the request keeps only its last value here, where HTTP would
        // combine the repeated values.
        for (String h; !(h = readLine(in)).isEmpty(); ) {
            int colon = h.indexOf(':');
            if (colon > 0) headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
        }
        // Only a Content-Length body is read; a chunked request body, which HTTP/1.1 allows, is
        // left unread and the body comes out empty.
        byte[] data = new byte[headers.containsKey("Content-Length") ? Integer.parseInt(headers.get("Content-Length")) : 0];
        for (int n = 0, r; n < data.length && (r = in.read(data, n, data.length - n)) > 0; ) n += r;
        this.method = line[0];
        this.body = new String(data, StandardCharsets.UTF_8);
        String h = headers.get("Host");
        this.host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String target = line[1].replaceFirst("^https?://[^/]*", "");
        int q = target.indexOf('?');
        this.path = q < 0 ? target : target.substring(0, q);
        this.query = params(q < 0 ? null : target.substring(q + 1));
        String type = headers.get("Content-Type");
        this.form = type != null && type.startsWith("application/x-www-form-urlencoded") ? params(body) : new LinkedHashMap<String, String>();
    }

    /** The scheme and host the request came in on, for links back to this server. */
    String base() {
        return scheme + "://" + host;
    }

    String param(String name) {
        String v = query.get(name);
        return v != null ? v : form.get(name);
    }

    void reply(int code, String type, String text) throws IOException {
        reply(code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    /** One reply per connection: the connection closes after it. */
    void reply(int code, String type, byte[] data) throws IOException {
        replied = true;
        // Only 200, 404 and 400 get their standard reason phrases; any other code, such as 500, is
        // sent with the phrase Error.
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : code == 404 ? " Not Found" : code == 400 ? " Bad Request" : " Error")
                + "\r\nContent-Type: " + type + "\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(method)) out.write(data);
        out.flush();
    }

    void json(int code, Object value) throws IOException {
        reply(code, "application/json; charset=UTF-8", value instanceof String ? (String) value : GSON.toJson(value));
    }

    void xml(String text) throws IOException {
        reply(200, "text/xml; charset=UTF-8", text);
    }

    void notFound() throws IOException {
        reply(404, "text/plain", "Not Found\n");
    }

    /** Sends a data file, or 404 when there is none under that name. */
    void file(String dataPath) throws IOException {
        File f = dataFile(dataPath);
        if (dataPath.contains("..") || !f.isFile()) {
            notFound();
            return;
        }
        String n = f.getName();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".pls") ? "audio/x-scpls" : "application/octet-stream";
        reply(200, type, Files.readAllBytes(f.toPath()));
    }

    /** Root of the data files: the system property stubserver.data, else stubs/server/data under the working folder. */
    static File dataFile(String relative) {
        return new File(System.getProperty("stubserver.data", "stubs/server/data"), relative);
    }

    static JsonElement data(String relative) {
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(dataFile(relative).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stub data missing: " + relative, e);
        }
    }

    static String xmlEscape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> params(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') line.write(c);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
