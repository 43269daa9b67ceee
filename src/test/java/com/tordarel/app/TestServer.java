package com.tordarel.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseUser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Test data on the local Parse Server (REST with the master key) and waiting on the main looper. */
public class TestServer {
    public static final String URL = "http://127.0.0.1:1337/parse";

    public static JSONObject call(String method, String path, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", Constants.PARSE_APP_ID);
        c.setRequestProperty("X-Parse-Master-Key", "tordarel-master-key");
        if (body != null) {
            c.setRequestProperty("Content-Type", type);
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int code = c.getResponseCode();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(text);
        }
        if (code >= 400) {
            throw new IllegalStateException(method + " " + path + ": " + code + " " + text);
        }
        return new JSONObject(text.toString("UTF-8"));
    }

    /** Creates a row from JSON text and returns its objectId. */
    public static String create(String className, String json) throws Exception {
        return call("POST", "/classes/" + className, "application/json", json.getBytes(StandardCharsets.UTF_8)).getString("objectId");
    }

    public static JSONObject get(String className, String objectId) throws Exception {
        return call("GET", "/classes/" + className + "/" + objectId, null, null);
    }

    public static JSONObject find(String className, String where) throws Exception {
        return call("GET", "/classes/" + className + "?where=" + java.net.URLEncoder.encode(where, "UTF-8"), null, null);
    }

    /** Removes every row of the classes, so a screen that lists a whole class sees only the test's rows. */
    public static void purge(String... classNames) throws Exception {
        for (String className : classNames) {
            try {
                call("DELETE", "/purge/" + className, null, null);
            } catch (IllegalStateException noClassYet) {
                // nothing to purge
            }
        }
    }

    /** Uploads a placeholder picture and returns it as a JSON file reference. */
    public static String file() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png"));
        String name = call("POST", "/files/picture.png", "image/png", png).getString("name");
        return "{\"__type\":\"File\",\"name\":\"" + name + "\"}";
    }

    public static String pointer(String className, String objectId) {
        return "{\"__type\":\"Pointer\",\"className\":\"" + className + "\",\"objectId\":\"" + objectId + "\"}";
    }

    /** Signs up a new user through the SDK; it becomes the current user. */
    public static ParseUser signUp(String fullName) throws Exception {
        ParseUser user = new ParseUser();
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@tordarel.test";
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("secret");
        user.put(Constants.USER_FULL_NAME, fullName);
        user.signUp();
        return user;
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
