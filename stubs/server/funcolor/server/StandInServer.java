/**
 * Stand-in for the app's three hosts, which are placeholders under .example: the config host
 * (http://colorweb.example/color/app/com.example.colorapp/VERSION/pic.zip), the picture host
 * (pictures.json PicturePrefix) and the log host (https://log.example, events posted to /log).
 * It serves them on 127.0.0.1 from the files in stubs/server/data (read relative to the working
 * directory, the project's root):
 * <ul>
 * <li>GET /color/app/ANY/ANY/pic.zip: a zip of the six files in data/config, with "{server}"
 * replaced by this server's base URL. Sends an ETag; an If-None-Match equal to it gets 304.</li>
 * <li>GET /pic/PATH: data/pic/PATH as is, except PATH.bin, which is data/pic/PATH.svg encrypted
 * (16-byte IV, then AES/CBC/PKCS5 ciphertext under the content key in data/content.key), and
 * PATH.zip, a zip holding NAME.bin (the encrypted PATH.svg) and NAME.img (the encrypted
 * PATH.png), NAME being PATH's last part (the picture's uuid).</li>
 * <li>POST /log: one log event; printed as one line and kept in memory (logEvents()).</li>
 * </ul>
 * Run main (optional port argument; 0 or none picks a free port) and point the app at the printed
 * base URL with the system property funcolor.server.
 */
package funcolor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    static final File DATA = new File("stubs/server/data");
    static final String[] CONFIG_FILES = {"bundle.json", "banner.json", "category.json", "pictures.json", "theme.json", "daily.json"};

    private static final List<String> LOG_EVENTS = new ArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static HttpServer server;
    private static String baseUrl;

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    public static String start() throws IOException {
        return start(0);
    }

    /**
     * Starts the server and returns its base URL, e.g. http://127.0.0.1:41234 (no trailing slash).
     */
    public static synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/color/app/", StandInServer::config);
        server.createContext("/pic/", StandInServer::picture);
        server.createContext("/log", StandInServer::log);
        server.start();
        return baseUrl;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The bodies of the log events posted so far, oldest first.
     */
    public static List<String> logEvents() {
        synchronized (LOG_EVENTS) {
            return new ArrayList<>(LOG_EVENTS);
        }
    }

    /**
     * The content key's bytes, as the app gets them from getNetKey().getBytes("utf-8").
     */
    public static byte[] contentKey() throws IOException {
        return new String(Files.readAllBytes(new File(DATA, "content.key").toPath()), StandardCharsets.UTF_8).trim().getBytes(StandardCharsets.UTF_8);
    }

    private static void config(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith("/pic.zip")) {
            send(exchange, 404, null, null);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : CONFIG_FILES) {
                String text = new String(Files.readAllBytes(new File(DATA, "config/" + name).toPath()), StandardCharsets.UTF_8);
                addEntry(zip, name, text.replace("{server}", baseUrl).getBytes(StandardCharsets.UTF_8));
            }
        }
        byte[] body = bytes.toByteArray();
        String etag = "\"" + md5(body) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            send(exchange, 304, null, null);
        } else {
            send(exchange, 200, "application/zip", body);
        }
    }

    private static void picture(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/pic/".length());
        File file = new File(DATA, "pic/" + path);
        byte[] body = null;
        String type = "application/octet-stream";
        try {
            if (path.endsWith(".bin")) {
                File svg = new File(DATA, "pic/" + path.substring(0, path.length() - 4) + ".svg");
                if (svg.isFile()) {
                    body = encrypt(Files.readAllBytes(svg.toPath()));
                }
            } else if (path.endsWith(".zip")) {
                String stem = path.substring(0, path.length() - 4);
                String name = new File(stem).getName();
                File svg = new File(DATA, "pic/" + stem + ".svg");
                File image = new File(DATA, "pic/" + stem + ".png");
                if (svg.isFile() && image.isFile()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                        addEntry(zip, name + ".bin", encrypt(Files.readAllBytes(svg.toPath())));
                        addEntry(zip, name + ".img", encrypt(Files.readAllBytes(image.toPath())));
                    }
                    body = bytes.toByteArray();
                    type = "application/zip";
                }
            } else if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                type = path.endsWith(".png") ? "image/png" : type;
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        if (body == null) {
            send(exchange, 404, null, null);
        } else {
            send(exchange, 200, type, body);
        }
    }

    private static void log(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
        }
        String event = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        synchronized (LOG_EVENTS) {
            LOG_EVENTS.add(event);
        }
        System.out.println("[log] " + event.replace('\n', ' ').replace('\r', ' '));
        send(exchange, 200, null, null);
    }

    /**
     * 16 random IV bytes followed by the AES/CBC/PKCS5 ciphertext, the layout AesUtil reads.
     */
    static byte[] encrypt(byte[] data) throws IOException, GeneralSecurityException {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(contentKey(), "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        byte[] out = new byte[16 + encrypted.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(encrypted, 0, out, 16, encrypted.length);
        return out;
    }

    /**
     * Entries get a fixed time so the same files always give the same zip (and ETag).
     */
    private static void addEntry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(315532800000L);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
