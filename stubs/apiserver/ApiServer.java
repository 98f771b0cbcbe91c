/*
 * Stand-in for the app's API server (the real host is not reachable): a JDK HttpServer on this
 * machine, on the port of the string resource api_base_url (http://127.0.0.1:8089/), answering
 * the calls of api.ApiService from data files and folders beside this file.
 *
 * Data root: the folder given by the system property "apiserver.root", else stubs/apiserver
 * (relative to the working directory, i.e. the project root). Files are read on every request.
 *   update.json           GET  /update      the UpdateInfo JSON, sent as it is (the client does not
 *                                            decrypt it): {"status","type","versionCode","appName",
 *                                            "description","downloadText","skipText","url"}
 *   (none)                POST /token       form device_id, referral_code (each Encode-encrypted or
 *                                            empty). A known device keeps its token, a new one gets a
 *                                            random token. Reply (encrypted) {"status":true,"token":..};
 *                                            {"status":false} when device_id is missing or unreadable.
 *   operations.json       POST /operations  form token. The file's text, encrypted.
 *   (none)                POST /download    form token, id (Encode-encrypted operation id). Counts the
 *                                            download; reply (encrypted) {"status":true,"id":..,"count":N}.
 *   melodies.json         POST /melodies    form token. The file's text, encrypted.
 *   operations/<name>/    GET  /files/operations/<name>.zip  that folder zipped with zip4j (entries
 *                                            <name>/..., standard encryption, password =
 *                                            StringCipher.transform(AllOperationTask.getStoreKey())).
 *   anything else         GET  /files/<path>  the file <root>/<path>, e.g. melodies/tone.mp3 or
 *                                            operations/<name>/thumb.jpg.
 * In the JSON files the text {base} stands for the base URL (e.g. "url": "{base}files/melodies/a.mp3").
 * "Encrypted" means Encode.encodeToString(new Encode().encrypt(text)), which the app reverses with
 * Decode.decrypt.
 */
package apiserver;

import android.app.ActivityThread;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.crypto.Decode;
import com.bramerel.animation.video.editor.effects.crypto.Encode;
import com.bramerel.animation.video.editor.effects.crypto.StringCipher;
import com.bramerel.animation.video.editor.effects.task.addition.AllOperationTask;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class ApiServer {
    private static HttpServer server;
    private static String baseUrl;
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Integer> downloads = new HashMap<>();

    private ApiServer() {
    }

    public static synchronized void ensureStarted() {
        if (server != null) {
            return;
        }
        baseUrl = ActivityThread.currentApplication().getString(R.string.api_base_url);
        URI uri = URI.create(baseUrl);
        try {
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        } catch (BindException e) {
            // Already served in this process (by a server started from another class loader).
            return;
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in cannot listen on " + baseUrl, e);
        }
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", ApiServer::handle);
        server.start();
    }

    private static File root() {
        return new File(System.getProperty("apiserver.root", "stubs/apiserver"));
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = readForm(ex);
            switch (path) {
                case "/update":
                    sendDataFile(ex, "update.json", false);
                    break;
                case "/token":
                    send(ex, 200, encrypt(token(form.get("device_id"))));
                    break;
                case "/operations":
                    sendDataFile(ex, "operations.json", true);
                    break;
                case "/melodies":
                    sendDataFile(ex, "melodies.json", true);
                    break;
                case "/download":
                    send(ex, 200, encrypt(download(form.get("id"))));
                    break;
                default:
                    if (path.startsWith("/files/") && !path.contains("..")) {
                        sendFile(ex, path.substring("/files/".length()));
                    } else {
                        send(ex, 404, "not found");
                    }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static synchronized String token(String encDeviceId) {
        JsonObject reply = new JsonObject();
        String deviceId = decrypt(encDeviceId);
        if (deviceId == null || deviceId.isEmpty()) {
            reply.addProperty("status", false);
        } else {
            if (!tokens.containsKey(deviceId)) {
                tokens.put(deviceId, UUID.randomUUID().toString());
            }
            reply.addProperty("status", true);
            reply.addProperty("token", tokens.get(deviceId));
        }
        return reply.toString();
    }

    private static synchronized String download(String encId) {
        JsonObject reply = new JsonObject();
        String id = decrypt(encId);
        reply.addProperty("status", id != null);
        if (id != null) {
            Integer count = downloads.get(id);
            downloads.put(id, count == null ? 1 : count + 1);
            reply.addProperty("id", id);
            reply.addProperty("count", downloads.get(id));
        }
        return reply.toString();
    }

    private static String decrypt(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new String(new Decode().decrypt(text), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String encrypt(String text) throws Exception {
        return Encode.encodeToString(new Encode().encrypt(text));
    }

    private static void sendDataFile(HttpExchange ex, String name, boolean encrypted) throws Exception {
        File file = new File(root(), name);
        if (!file.isFile()) {
            send(ex, 404, "no " + name);
            return;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{base}", baseUrl);
        send(ex, 200, encrypted ? encrypt(text) : text);
    }

    private static void sendFile(HttpExchange ex, String relPath) throws Exception {
        File file = new File(root(), relPath);
        File zipped = null;
        if (!file.isFile() && relPath.startsWith("operations/") && relPath.endsWith(".zip")) {
            File folder = new File(root(), relPath.substring(0, relPath.length() - 4));
            if (folder.isDirectory()) {
                zipped = zipOperation(folder);
                file = zipped;
            }
        }
        if (!file.isFile()) {
            send(ex, 404, "no " + relPath);
            return;
        }
        try {
            ex.sendResponseHeaders(200, file.length());
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        } finally {
            if (zipped != null) {
                zipped.delete();
            }
        }
    }

    private static File zipOperation(File folder) throws Exception {
        File zip = File.createTempFile("operation", ".zip");
        zip.delete();
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        parameters.setPassword(StringCipher.transform(AllOperationTask.getStoreKey()));
        new ZipFile(zip).addFolder(folder, parameters);
        return zip;
    }

    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(readAll(in), StandardCharsets.UTF_8);
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
