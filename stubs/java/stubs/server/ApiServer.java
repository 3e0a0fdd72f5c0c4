/*
 * Stand-in for the app's API server (the real one can't be had): a JDK HTTP server on 127.0.0.1 that
 * answers every HttpURL path at base URL + "/client/...", reading form, query and multipart fields,
 * and serves the images, activity page and update package that its answers name. Point the app at it
 * with the system property clouddocumentary.api.url (baseUrl()).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class ApiServer {
    private final HttpServer http;
    private final Api api = new Api();
    private final String root;
    private static volatile ApiServer last;

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        root = "http://127.0.0.1:" + http.getAddress().getPort();
        last = this;
    }

    public static String code(String phone, String type) {
        return ApiServer.last.api.codes.get(phone + "#" + type);
    }

    public static ApiServer start() {
        return start(0);
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        }
        catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return root + "/Finance";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("API server at " + server.baseUrl() + " (run the app with -Dclouddocumentary.api.url=" + server.baseUrl() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        HashMap<String, String> fields = new HashMap<String, String>();
        HashMap<String, byte[]> files = new HashMap<String, byte[]>();
        parseForm(ex.getRequestURI().getRawQuery(), fields);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), fields, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
        }
        int at = path.lastIndexOf("/client/");
        if (at >= 0) {
            String json = api.call(path.substring(at + 8), fields, files).toJSONString();
            send(ex, 200, "application/json;charset=utf-8", json.replace("\"/files/", "\"" + root + "/files/").getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/img/") && path.endsWith(".png")) {
            send(ex, 200, "image/png", placeholder(path.substring(11)));
        } else if (path.startsWith("/files/head/") && api.heads.containsKey(path.substring(12))) {
            send(ex, 200, "image/png", api.heads.get(path.substring(12)));
        } else if (path.equals("/files/activity.html")) {
            send(ex, 200, "text/html;charset=utf-8", api.activityPage(fields).replace("/files/", root + "/files/").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/files/app.apk")) {
            send(ex, 200, "application/vnd.android.package-archive", apk());
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody();){
            out.write(bytes);
        }
    }

    private static void parseForm(String text, Map<String, String> fields) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, head).contains("filename=")) {
                files.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
                continue;
            }
            fields.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    static byte[] placeholder(String name) {
        boolean small = name.startsWith("head") || name.startsWith("avatar");
        BufferedImage image = new BufferedImage(small ? 96 : 320, small ? 96 : 180, 1);
        int rgb = Color.HSBtoRGB((float)(name.hashCode() & 0xFF) / 255.0f, 0.45f, 0.85f);
        for (int y = 0; y < image.getHeight(); ++y) {
            for (int x = 0; x < image.getWidth(); ++x) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write((RenderedImage)image, "png", out);
        }
        catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out);){
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Update package " + api.content.getJSONObject("version").getString("versionName") + " served by the stand-in API server.\n").getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
