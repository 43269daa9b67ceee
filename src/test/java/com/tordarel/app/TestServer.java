/*
 * Helpers that seed and read data on a Parse Server over its REST API, and that wait for the app's
 * asynchronous work. Every request goes through call, which adds the application-id and master-key
 * headers, sends an optional body and turns any status of 400 or more into an
 * IllegalStateException. The seeding helpers build JSON by string concatenation, so names and
 * titles must not contain quotes. pointer and file produce the JSON shapes Parse uses for a
 * pointer and a file reference. waitFor lets SDK callbacks posted to the main looper run.
 */
package com.tordarel.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseObject;
import com.parse.ParseQuery;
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

    /**
     * type is the Content-Type and is sent only with a body; GET and DELETE pass null for both.
     */
    private static JSONObject call(String method, String path, String type, byte[] body) throws Exception {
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
        // For a status of 400 or more the reply is on the error stream, so that stream is read
        // instead.
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(text);
        }
        if (code >= 400) {
            // The message carries the method, path, code and the server's reply; purge relies on
            // this exception type.
            throw new IllegalStateException(method + " " + path + ": " + code + " " + text);
        }
        // Every successful reply is parsed as one JSON object.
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
        // where is a JSON query object, URL-encoded to fit in the query string; matches come back
        // under "results".
        return call("GET", "/classes/" + className + "?where=" + java.net.URLEncoder.encode(where, "UTF-8"), null, null);
    }

    /** Removes every row of the classes, so a screen that lists a whole class sees only the test's rows. */
    public static void purge(String... classNames) throws Exception {
        for (String className : classNames) {
            try {
                // Purging a class that was never created returns an error status, which is
                // ignored.
                call("DELETE", "/purge/" + className, null, null);
            } catch (IllegalStateException noClassYet) {
                // nothing to purge
            }
        }
    }

    /**
     * Cached file reference, so the placeholder picture is uploaded once and reused by every later
     * file() call.
     */
    private static String picture;

    /** Uploads a placeholder picture once and returns it as a JSON file reference. */
    public static String file() throws Exception {
        if (picture == null) {
            byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png"));
            // The server returns its own stored name, and the reference must use that name.
            String name = call("POST", "/files/picture.png", "image/png", png).getString("name");
            picture = "{\"__type\":\"File\",\"name\":\"" + name + "\"}";
        }
        return picture;
    }

    public static String category(String name) throws Exception {
        return create(Constants.CATEGORIES_CLASS, "{\"CategoryName\":\"" + name + "\",\"isActive\":true,\"CategoryImage\":" + file() + "}");
    }

    /** A product with every field the screens read. */
    public static String product(String categoryId, String title, double price) throws Exception {
        // The tests rely on these fixed values: Views 3, TotalStock 20, StockSold 5, an HTML
        // Description and two images.
        return create(Constants.PRODUCTS_CLASS, "{\"ProductTitle\":\"" + title + "\",\"ProductPrice\":" + price
                + ",\"ProductCategory\":" + pointer(Constants.CATEGORIES_CLASS, categoryId)
                + ",\"Description\":\"<p>About " + title + "</p>\",\"ShortDescription\":\"Short " + title
                + "\",\"AdditionalInfo\":\"Keep dry\",\"Image1\":" + file() + ",\"Image2\":" + file()
                + ",\"Views\":3,\"TotalStock\":20,\"StockSold\":5}");
    }

    /** The one Settings row, loaded the way MainActivity loads it. */
    public static ParseObject settings() throws Exception {
        // Clearing earlier rows first keeps getFirst from returning a stale settings row.
        purge(Constants.SETTINGS_CLASS);
        create(Constants.SETTINGS_CLASS, "{\"Logo\":" + file() + ",\"BlogImage\":" + file() + ",\"BlogText\":\"Our blog\","
                + "\"AboutUs\":\"<p>About page</p>\",\"TermsOfService\":\"<p>Terms page</p>\",\"ContactUs\":\"<p>Contact page</p>\"}");
        // Loaded through the SDK and stored in MainActivity's static field, which the screens read
        // instead of querying.
        MainActivity.settingsObject = ParseQuery.getQuery(Constants.SETTINGS_CLASS).getFirst();
        return MainActivity.settingsObject;
    }

    public static String pointer(String className, String objectId) {
        return "{\"__type\":\"Pointer\",\"className\":\"" + className + "\",\"objectId\":\"" + objectId + "\"}";
    }

    /** Signs up a new user through the SDK; it becomes the current user. */
    public static ParseUser signUp(String fullName) throws Exception {
        ParseUser user = new ParseUser();
        // An eight-character slice of a random UUID keeps each user's email and username unique;
        // every user gets the same password.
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
            // The real sleep gives network threads time to answer. Idling the looper for 50 ms
            // then runs the callbacks they posted, including ones delayed within that window.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
