// Stand-in for the app's backend server, which cannot be had: the HTTP side (com.sun.net.httpserver),
// request parsing and routing. Serves SERVER_URL, SERVER_URL_SHARE_CLS (/mobile.n) and FILE_SVR_URL from one port.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ZskdServer {

    /** An API call: gets the request, answers a JSON object. */
    interface Api {
        JSONObject call(Req r) throws Exception;
    }

    /** A non-JSON answer (pages, images, files). */
    record Reply(int status, String type, byte[] body) {
        static Reply text(int status, String type, String text) {
            return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An uploaded part of a multipart body. */
    record Part(String name, String fileName, byte[] data) {}

    /** One request: its merged params (query, JSON body, form body, multipart fields), cookies and files. */
    static final class Req {
        final String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, String> cookies = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        Store.User user;

        Req(HttpExchange ex) throws IOException {
            path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            form(ex.getRequestURI().getRawQuery());
            for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
                for (String c : h.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                multipart(body, type);
            } else if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JSONObject json = text.startsWith("{") ? J.parse(text) : null;
                if (json != null) {
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String k = it.next();
                        Object v = json.opt(k);
                        if (v != null && v != JSONObject.NULL) p.put(k, v.toString());
                    }
                } else if (!type.toLowerCase(Locale.ROOT).contains("json")) {
                    form(text);
                }
            }
        }

        private void form(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                if (!k.isEmpty()) p.put(k, v);
            }
        }

        private void multipart(byte[] body, String type) {
            int bi = type.indexOf("boundary=");
            if (bi < 0) return;
            String boundary = type.substring(bi + 9).split(";")[0].trim().replace("\"", "");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delim, start);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4; // part data ends before CRLF--boundary
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
                String name = headerParam(head, "name"), fileName = headerParam(head, "filename");
                if (fileName != null) files.add(new Part(name, fileName, data));
                else if (name != null) p.put(name, new String(data, StandardCharsets.UTF_8));
                pos = next;
            }
        }

        private static String headerParam(String head, String key) {
            for (String line : head.split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
                for (String seg : line.split(";")) {
                    seg = seg.trim();
                    if (seg.startsWith(key + "*=")) // RFC 5987: charset''percent-encoded
                        return URLDecoder.decode(seg.substring(seg.indexOf("''") + 2), StandardCharsets.UTF_8);
                    if (seg.startsWith(key + "=")) return seg.substring(key.length() + 1).replace("\"", "");
                }
            }
            return null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int k = 0; k < needle.length; k++) if (hay[i + k] != needle[k]) continue outer;
                return i;
            }
            return -1;
        }

        /** A param, "" when absent or null. */
        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        boolean has(String k) {
            return !s(k).isEmpty();
        }

        long l(String k, long def) {
            try {
                return Long.parseLong(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    final Store store;
    private final Map<String, Api> apis = new HashMap<>();
    private final Set<String> authApis = new HashSet<>();

    private ZskdServer(int port) throws IOException {
        String files = System.getProperty("zskd.files");
        Path dir = files != null ? Files.createDirectories(Path.of(files)) : Files.createTempDirectory("zskd-files");
        store = new Store(Store.loadSeed(), dir);
        Accounts.register(this);
        Infos.register(this);
        Resumes.register(this);
        // The server only listens on the loopback address, so only programs on the same machine
        // can reach it, unlike the backend it imitates, which the app reaches over the network.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(8, task -> {
            Thread t = new Thread(task, "zskd-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        store.base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static ZskdServer start(int port) throws IOException {
        ZskdServer s = new ZskdServer(port);
        s.http.start();
        System.out.println("[zskd-server] listening on " + s.baseUrl() + ", files in " + s.store.fileDir);
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT": the value for SERVER_URL and FILE_SVR_URL; SERVER_URL_SHARE_CLS is this + "/mobile.n". */
    public String baseUrl() {
        return store.base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code made for this mobile (the one the SMS gateway would have sent), or null. */
    public String lastAuthCode(String mobile) {
        synchronized (store) {
            return store.lastAuthCode(mobile);
        }
    }

    /** The feedback received so far (lId, lUserId, strUserName, strContent, dtCreateTime). */
    public JSONArray feedbacks() {
        synchronized (store) {
            return J.arr(store.feedbacks);
        }
    }

    void api(String path, boolean auth, Api fn) {
        apis.put(path, fn);
        if (auth) authApis.add(path);
    }

    /** A transaction of the /mobile.n dispatcher, chosen by strServiceName and strTransName. */
    void trans(String service, String name, boolean auth, Api fn) {
        api("/mobile.n#" + service + "." + name, auth, fn);
    }

    private void handle(HttpExchange ex) {
        try {
            Reply reply;
            try {
                reply = route(new Req(ex));
            } catch (Exception e) {
                e.printStackTrace();
                reply = json(ex.getRequestURI().getPath().startsWith("/rest/") ? J.rest(500, "服务器数据异常", null)
                        : J.err(500, "服务器数据异常"));
            }
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            if (reply.body().length > 0) ex.getResponseBody().write(reply.body());
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Reply route(Req r) throws Exception {
        String key = r.path.equals("/mobile.n") ? "/mobile.n#" + r.s("strServiceName") + "." + r.s("strTransName") : r.path;
        Api fn = apis.get(key);
        boolean rest = r.path.startsWith("/rest/");
        synchronized (store) {
            r.user = store.userByToken(r.cookies.get("jobhuntertoken"), r.cookies.get("luserid"));
            if (fn != null) {
                if (r.user == null && authApis.contains(key))
                    return json(rest ? J.rest(6, "用户未登录或身份已失效", null) : J.err(6, "用户未登录或身份已失效"));
                return json(fn.call(r));
            }
            if (r.path.startsWith("/Servlet/")) return json(Resumes.upload(this, r));
            if (r.path.endsWith(".m") || r.path.equals("/mobile.n")) return json(J.err(400, "请求参数异常"));
            if (rest) return json(J.rest(400, "请求参数异常", null));
            Reply page = Pages.serve(store, r);
            return page != null ? page : Reply.text(404, "text/plain; charset=utf-8", "not found: " + r.path);
        }
    }

    private static Reply json(JSONObject o) {
        return Reply.text(200, "application/json; charset=utf-8", o.toString());
    }

    /** Standalone: java server.ZskdServer PORT */
    public static void main(String[] args) throws Exception {
        ZskdServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[zskd-server] SERVER_URL = FILE_SVR_URL = " + s.baseUrl()
                + ", SERVER_URL_SHARE_CLS = " + s.baseUrl() + "/mobile.n");
        Thread.currentThread().join();
    }
}
