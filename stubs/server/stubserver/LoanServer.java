// Stand-in for the app's server: a small working replacement over JDK HttpServer + Gson, state in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POST /&lt;method&gt; for each remote.Interator call (form fields; emergency_contanct_post a JSON array; post_image
 * and post_images a multipart part "file"), plus moxie_notify {userId, taskType} and pay_notify {no_order}.
 * Header "token" names the user. Every answer is HTTP 200 JSON {"code","message","data"}. GET /image/&lt;n&gt;.png
 * serves the stored images (1-3 are the banners), GET /page/&lt;name&gt; the HTML pages.
 */
public class LoanServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store = new Store();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "loan-server");
        t.setDaemon(true);
        return t;
    });

    private LoanServer(int port) throws IOException {
        int[][] colours = {{0xFF8A3D, 0xFF4E50}, {0x36D1DC, 0x5B86E5}, {0x56AB2F, 0xA8E063}};
        for (int[] c : colours) {
            store.saveImage(Pages.banner(720, 300, c[0], c[1]), "image/png");
        }
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on port (0 = a free port). */
    public static LoanServer start(int port) {
        try {
            return new LoanServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** How long verifications and loans stay under review (ms). */
    public void setReviewDelay(long ms) {
        synchronized (store) {
            store.reviewDelay = ms;
        }
    }

    /** The last SMS code sent to phone for type "1" (register) or "2" (forgot password), or null. */
    public String lastCode(String phone, String type) {
        synchronized (store) {
            return store.lastCode(phone, type);
        }
    }

    /** Moves a loan's times ms into the past (for overdue days and late fees in tests). */
    public void shiftLoanTime(String loanId, long ms) {
        synchronized (store) {
            store.shift(loanId, ms);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        LoanServer server = start(Integer.getInteger("server.port", 8080));
        server.setReviewDelay(Long.getLong("server.reviewDelay", 20000L));
        System.out.println("LoanServer on http://localhost:" + server.getPort() + "/ (review delay "
                + Long.getLong("server.reviewDelay", 20000L) + " ms)");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "localhost:" + getPort() : host) + "/";
            byte[] body = read(ex.getRequestBody());
            if (path.startsWith("/image/")) {
                int n = imageNumber(path);
                synchronized (store) {
                    if (n >= 1 && n <= store.images.size()) {
                        send(ex, 200, store.imageTypes.get(n - 1), store.images.get(n - 1));
                        return;
                    }
                }
            } else if (path.startsWith("/page/") && Pages.page(path.substring(6)) != null) {
                send(ex, 200, "text/html; charset=utf-8", Pages.page(path.substring(6)).getBytes(StandardCharsets.UTF_8));
                return;
            } else if ("POST".equals(ex.getRequestMethod())) {
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                String text = new String(body, StandardCharsets.UTF_8);
                Map<String, String> form = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), form);
                byte[][] file = null;
                if (type.startsWith("multipart/")) {
                    file = filePart(body, type);
                } else if (type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(text, form);
                }
                String token = ex.getRequestHeaders().getFirst("token");
                Map<String, Object> reply;
                synchronized (store) {
                    reply = store.call(path.substring(1), form, text, file == null ? null : file[0],
                            file == null ? null : new String(file[1], StandardCharsets.UTF_8),
                            token == null || token.trim().isEmpty() ? null : token.trim(), base);
                }
                if (reply != null) {
                    send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static int imageNumber(String path) {
        try {
            return Integer.parseInt(path.substring(7).replaceFirst("\\.\\w+$", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void parseForm(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) {
                // a malformed pair is left out
            }
        }
    }

    /** The bytes and the Content-Type of the multipart part named "file", or null. */
    private static byte[][] filePart(byte[] body, String contentType) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String delim = "--" + contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int pos = text.indexOf(delim); pos >= 0; ) {
            int head = pos + delim.length() + 2, headEnd = text.indexOf("\r\n\r\n", head);
            int next = headEnd < 0 ? -1 : text.indexOf("\r\n" + delim, headEnd + 4);
            if (next < 0) {
                return null;
            }
            String headers = text.substring(head, headEnd);
            if (headers.matches("(?is).*name=\"?file\"?(;|\\s|$).*")) {
                String type = headers.replaceFirst("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1");
                return new byte[][]{Arrays.copyOfRange(body, headEnd + 4, next),
                        (type.equals(headers) ? "" : type.trim()).getBytes(StandardCharsets.UTF_8)};
            }
            pos = next + 2;
        }
        return null;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
