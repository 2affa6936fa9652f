/*
 * Stand-in for the shop's HTTP API, which is not part of this project: a small working server
 * over an in-memory store seeded from seed.json beside this file. It answers the app's
 * IHttpService calls ("/api.php/Area/action", form or multipart POSTs) with the envelope the app
 * parses: {"errno":"0","errdesc":"...","data":...}. Each *Api class in this folder registers
 * the endpoints of one area.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class ShopServer {

    /** One endpoint: returns the reply's data, or a {@link Reply} for a whole envelope. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A refused call: its errno and the message the app shows. */
    public static class ApiError extends Exception {
        public final String errno;

        public ApiError(String errno, String errdesc) {
            super(errdesc);
            this.errno = errno;
        }
    }

    /** A whole reply envelope, for endpoints that send fields beside data. */
    public static class Reply {
        public final JSONObject json;

        public Reply(JSONObject json) {
            this.json = json;
        }
    }

    /** One call: its form fields and uploaded files. */
    public class Request {
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        public String p(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }

        public int intP(String name, int defaultValue) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        /** The signed-in user that uid and token name; refused with 10002 otherwise. */
        public JSONObject user() throws ApiError {
            JSONObject user = store.userById(p("uid"));
            if (user == null || p("token").isEmpty() || !p("token").equals(user.optString("token"))) {
                throw new ApiError("10002", "登录已失效，请重新登录");
            }
            return user;
        }
    }

    public static final int DEFAULT_PORT = 8089;

    public final Store store;
    private final HttpServer http;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** The paths called so far, in order. */
    public final java.util.List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** See answerAll. */
    private volatile int answerStatus;
    private volatile byte[] answerBody;

    public ShopServer(int port) throws Exception {
        store = new Store(new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8)));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/api.php/", this::serveApi);
        http.createContext("/uploads/", this::serveUpload);
        UserApi.register(this);
        HomeApi.register(this);
        GoodsApi.register(this);
        CartApi.register(this);
        OrderApi.register(this);
        MeApi.register(this);
        CheckoutApi.register(this);
    }

    public void on(String path, Handler handler) {
        if (handlers.put(path, handler) != null) {
            throw new IllegalStateException("registered twice: " + path);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Keeps an uploaded file and gives the address it is served at. */
    public String saveUpload(byte[] data, String extension) {
        String name = UUID.randomUUID() + extension;
        synchronized (uploads) {
            uploads.put(name, data);
        }
        return baseUrl() + "uploads/" + name;
    }

    public ShopServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * For the tests of failed calls: while status is non-zero, every API call gets this HTTP
     * status and body instead of its reply; -1 drops the connection unanswered, as a lost network does.
     */
    public void answerAll(int status, String body) {
        answerBody = body.getBytes(StandardCharsets.UTF_8);
        answerStatus = status;
    }

    /** The reply envelope. */
    public static JSONObject envelope(String errno, String errdesc, Object data) {
        try {
            return new JSONObject().put("errno", errno).put("errdesc", errdesc).put("data", data == null ? "" : data);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void serveApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api.php/".length());
        JSONObject reply;
        calls.add(path);
        if (answerStatus != 0) {
            if (answerStatus > 0) {
                exchange.sendResponseHeaders(answerStatus, answerBody.length == 0 ? -1 : answerBody.length);
                exchange.getResponseBody().write(answerBody);
            }
            exchange.close();
            return;
        }
        try {
            Handler handler = handlers.get(path);
            if (handler == null) {
                throw new ApiError("404", "接口不存在: " + path);
            }
            Request request = parse(exchange);
            Object data;
            synchronized (store) {
                data = handler.handle(request);
            }
            if (data instanceof Reply) {
                reply = ((Reply) data).json;
            } else {
                reply = envelope("0", "成功", data);
            }
        } catch (ApiError e) {
            reply = envelope(e.errno, e.getMessage(), "");
        } catch (Exception e) {
            e.printStackTrace();
            reply = envelope("500", "服务器错误", "");
        }
        send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An uploaded file, else one of the placeholder pictures in pictures/ beside this file that the seed names. */
    private void serveUpload(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/uploads/".length());
        byte[] data;
        synchronized (uploads) {
            data = uploads.get(name);
        }
        File picture = new File("stubs/server/pictures", name);
        if (data == null && !name.contains("/") && picture.isFile()) {
            data = Files.readAllBytes(picture.toPath());
        }
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        } else {
            send(exchange, "image/jpeg", data);
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, request.fields);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request.fields);
        }
        return request;
    }

    private static void parseForm(String form, Map<String, String> fields) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            key = URLDecoder.decode(key, StandardCharsets.UTF_8);
            value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            // An array field ("ids[]") comes once per element: its values are joined with commas.
            fields.put(key, key.endsWith("[]") && fields.containsKey(key) ? fields.get(key) + "," + value : value);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headersStart = at + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    request.files.put(name, content);
                } else {
                    request.fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Starts the server on the app's port and keeps it running. */
    public static void main(String[] args) throws Exception {
        ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
        System.out.println("shop server on " + server.baseUrl());
    }
}
