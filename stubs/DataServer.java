/*
 * Stand-in for the servers the app calls, which cannot be had here: the data host (an availability
 * check on its root, then api/json for the version check by ETag and the download with
 * Last-Modified) and the site's subscribe and unsubscribe form handlers. Not the real service: a
 * small HTTP server for runs and tests on this machine, pointed at by the app's "server" setting
 * (see README, "Stand-ins (stubs/)").
 *
 * Run: java stubs/DataServer.java <port, 0 for any free one> <data file.json> [<posts file>]
 * It prints "listening on http://127.0.0.1:<port>/" once it serves.
 *   HEAD/GET /                       200 (the availability check)
 *   GET/HEAD /api/json               the data file; ETag json-1|||||||<epoch seconds of its
 *                                    "lastUpdatedText", else of the file's time>, unquoted as the app
 *                                    compares it; Last-Modified of the same instant; 304 when
 *                                    If-None-Match equals the ETag
 *   POST /apps/handle_subscribe.jsp   form first_name, last_name, email
 *   POST /apps/handle_unsubscribe.jsp form email
 * Each accepted POST is appended to the posts file (default: posts.log in the working directory)
 * as one line: the handler's name, then each field as name=value, tab-separated. A POST without a
 * well-formed email is refused with 400 and not recorded.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataServer {

    private static final Pattern UPDATED = Pattern.compile("\"lastUpdatedText\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");

    private final Path data;
    private final Path posts;

    DataServer(Path data, Path posts) {
        this.data = data;
        this.posts = posts;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java stubs/DataServer.java <port> <data file.json> [<posts file>]");
            System.exit(2);
        }
        DataServer s = new DataServer(Path.of(args[1]), Path.of(args.length > 2 ? args[2] : "posts.log"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        http.createContext("/", ex -> {
            try {
                s.handle(ex);
            } catch (IOException e) {
                // the client went away, e.g. after reading only the headers
            } finally {
                ex.close();
            }
        });
        http.start();
        System.out.println("listening on http://127.0.0.1:" + http.getAddress().getPort() + "/");
        System.out.flush();
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.equals("/")) {
            if (method.equals("GET") || method.equals("HEAD")) {
                reply(ex, 200, "text/html", "<html><body>data server</body></html>", method);
            } else {
                reply(ex, 405, "text/plain", "method not allowed", method);
            }
        } else if (path.equals("/api/json")) {
            if (method.equals("GET") || method.equals("HEAD")) {
                json(ex, method);
            } else {
                reply(ex, 405, "text/plain", "method not allowed", method);
            }
        } else if (path.equals("/apps/handle_subscribe.jsp") || path.equals("/apps/handle_unsubscribe.jsp")) {
            if (method.equals("POST")) {
                form(ex, path.substring("/apps/".length(), path.length() - ".jsp".length()));
            } else {
                reply(ex, 405, "text/plain", "method not allowed", method);
            }
        } else {
            reply(ex, 404, "text/plain", "not found", method);
        }
    }

    private void json(HttpExchange ex, String method) throws IOException {
        byte[] body = Files.readAllBytes(data);
        long seconds = version(new String(body, StandardCharsets.UTF_8));
        String etag = "json-1|||||||" + seconds;
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.getResponseHeaders().set("ETag", etag);
        ex.getResponseHeaders().set("Last-Modified", http.format(new java.util.Date(seconds * 1000)));
        if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            ex.sendResponseHeaders(304, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, 200, body, method);
    }

    /** Epoch seconds of the data's "lastUpdatedText" (e.g. 10/06/2025 09:34:44 EST), else of the file. */
    private long version(String json) throws IOException {
        Matcher m = UPDATED.matcher(json);
        if (m.find()) {
            try {
                return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z", Locale.US).parse(m.group(1)).getTime() / 1000;
            } catch (java.text.ParseException e) {
                // fall back to the file's time
            }
        }
        return Files.getLastModifiedTime(data).toMillis() / 1000;
    }

    private void form(HttpExchange ex, String handler) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            fields.put(name, value);
        }
        String email = fields.get("email");
        if (email == null || !EMAIL.matcher(email).matches()) {
            reply(ex, 400, "text/html", "<html><body>Please enter a valid email address.</body></html>", "POST");
            return;
        }
        StringBuilder line = new StringBuilder(handler);
        for (Map.Entry<String, String> f : fields.entrySet()) {
            line.append('\t').append(f.getKey()).append('=').append(f.getValue().replaceAll("[\\t\\r\\n]", " "));
        }
        synchronized (this) {
            Files.writeString(posts, line + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        String text = handler.equals("handle_subscribe")
                ? "A confirmation email has been sent to " + email + "."
                : "An unsubscribe link has been sent to " + email + ".";
        reply(ex, 200, "text/html", "<html><body>" + text + "</body></html>", "POST");
    }

    private static void reply(HttpExchange ex, int code, String type, String text, String method) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        send(ex, code, text.getBytes(StandardCharsets.UTF_8), method);
    }

    private static void send(HttpExchange ex, int code, byte[] body, String method) throws IOException {
        if (method.equals("HEAD")) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
