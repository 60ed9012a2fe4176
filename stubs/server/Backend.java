// Stands in for the app's backend (https://<name>.example/index/<Controller>/<action>): an in-memory
// HTTPS server on 127.0.0.1, content from data.json beside it, uploads under target/uploads.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    static final String[] HOSTS = {"api.example", "api.seedling.example", "app-server.example", "app.example",
            "backend.example", "media-host.example", "miaomu.example", "nursery.example", "seedling-api.example",
            "seedling.example", "shop.example"};
    /** The app's sign-up (Logreg/register); an invite QR code holds it with the inviter's id as yqm. */
    private static final String SIGN_UP = "https://backend.example/index/Logreg/register?yqm=";
    private static final char[] PASS = "miaomu".toCharArray();
    private static final File UPLOADS = new File("target/uploads");
    // A 4x4 grey PNG answered for every image path the server does not hold.
    private static final byte[] PLACEHOLDER = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAD0lEQVR4XmO4iwQYiOMAADXQKXEL7RfbAAAAAElFTkSuQmCC");
    private static Backend instance;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Api api = new Api();

    private Backend() {
    }

    public static synchronized Backend start() {
        if (instance == null) {
            try {
                Backend b = new Backend();
                b.listen();
                instance = b;
            } catch (Exception e) {
                throw new IllegalStateException("backend did not start", e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[backend] listening on https://127.0.0.1:" + Integer.getInteger("miaomu.port", 443));
        Thread.currentThread().join();
    }

    /** The last SMS code sent to the phone, or null. */
    public String lastCode(String phone) {
        synchronized (api) {
            return api.codes.get(phone);
        }
    }

    public void setRank(String phone, int userRank) {
        synchronized (api) {
            api.setRank(phone, userRank);
        }
    }

    public void markPaid(String orderSn) {
        synchronized (api) {
            api.markPaid(orderSn);
        }
    }

    public void reset() {
        synchronized (api) {
            api.reset();
        }
    }

    private void listen() throws Exception {
        File store = new File("target/backend.p12");
        if (!store.exists()) keytool(store);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("miaomu.port", 443)), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static void keytool(File store) throws IOException, InterruptedException {
        store.getAbsoluteFile().getParentFile().mkdirs();
        StringBuilder san = new StringBuilder("SAN=");
        for (String h : HOSTS) san.append("dns:").append(h).append(',');
        san.append("dns:localhost,ip:127.0.0.1");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-keysize", "2048", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "miaomu", "-keypass", "miaomu", "-alias", "backend", "-dname", "CN=backend.example",
                "-ext", san.toString(), "-validity", "36500").inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // repeated slashes are folded, as web servers do (unfolded, "//uploads/..." would read as a host)
            String path = URI.create(ex.getRequestURI().toString().replaceAll("/{2,}", "/")).getPath().trim();
            if (!path.startsWith("/index/")) {
                File f = new File(UPLOADS.getParentFile(), path).getCanonicalFile();
                boolean held = path.startsWith("/uploads/") && f.isFile()
                        && f.getPath().startsWith(UPLOADS.getCanonicalPath());
                byte[] qr = path.matches("/ewm/\\d+\\.png") ? invite(path.substring(5, path.length() - 4)) : null;
                send(ex, 200, held ? "application/octet-stream" : "image/png",
                        held ? Files.readAllBytes(f.toPath()) : qr != null ? qr : PLACEHOLDER);
                return;
            }
            String route = path.substring(7).trim();
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject r;
            if (route.equals("Common/upload")) {
                r = type != null && type.contains("boundary=")
                        ? upload(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "")) : Api.fail("请选择文件");
            } else {
                form(new String(body, StandardCharsets.UTF_8), p);
                synchronized (api) {
                    r = api.call(route, p);
                }
            }
            if (r == null) r = Api.fail("接口不存在");
            System.out.println("[backend] " + route + " -> " + r.get("code").getAsString() + " " + r.get("msg").getAsString());
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** /ewm/<id>.png (User/tuiGuang): the member's sign-up link, with their id as the invite code yqm, as a QR code. */
    private byte[] invite(String id) throws WriterException, IOException {
        synchronized (api) {
            if (api.user(id) == null) return null;
        }
        BitMatrix code = new QRCodeWriter().encode(SIGN_UP + id, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) image.setRGB(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Common/upload: stores the multipart part "file" and answers its path relative to the site root. */
    private static JsonObject upload(byte[] body, String boundary) throws IOException {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"file\"")) continue;
            String headers = part.substring(0, head), name = "";
            int fn = headers.indexOf("filename=\"");
            if (fn >= 0) name = headers.substring(fn + 10, headers.indexOf('"', fn + 10));
            String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : ".jpg";
            String rel = "uploads/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/"
                    + UUID.randomUUID().toString().replace("-", "") + ext;
            File f = new File(UPLOADS.getParentFile(), rel);
            f.getParentFile().mkdirs();
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Files.write(f.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
            JsonObject r = Api.ok("上传成功", null);
            r.addProperty("data", rel);
            return r;
        }
        return Api.fail("请选择文件");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
