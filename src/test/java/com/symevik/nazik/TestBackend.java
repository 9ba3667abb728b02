package com.symevik.nazik;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import com.symevik.nazik.util.SessionManager;

import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend stand-in on a free port with the app pointed at it, waiting on
 * the main looper until a reply has been handled, and plain HTTP calls to read the server back.
 */
public final class TestBackend {

    /**
     * Shared by every test in the JVM; null until the first start().
     */
    private static BackendServer server;

    private TestBackend() {
    }

    /**
     * Starts the stand-in once per JVM and points the app's RestClient at it. Called before each
     * test, it also forgets the support library's static SnackbarManager, which outlives each test's
     * main looper: a snackbar left showing by one test would hold back those of the next.
     */
    public static synchronized String start() {
        try {
            // Fails loudly if the class or the field is not found, instead of silently leaving the
            // old manager in place.
            Field manager = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
            manager.setAccessible(true);
            // Clearing the static field makes getInstance build a fresh manager on its next use.
            manager.set(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (server == null) {
            // Port 0 lets the system pick a free port.
            server = BackendServer.start(0);
            System.setProperty("nazik.api.url", "http://localhost:" + server.getPort() + "/");
        }
        // The base URL ends in "/", so call() appends the path directly.
        return System.getProperty("nazik.api.url");
    }

    /** The stand-in's stored rows of a table (feedback, contacts, push tokens: what no endpoint returns). */
    public static List<JsonObject> serverTable(String name) {
        return server.table(name);
    }

    /** The next call of the route ("PUT cart/#") is answered with HTTP 200 and a false status with this message. */
    public static void refuseNextWith200(String route, String message) {
        server.refuseNextWith200(route, message);
    }

    /** Idles the main looper until the condition holds, letting network replies arrive. */
    public static void waitFor(Callable<Boolean> condition) {
        // Gives up after 15 s.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // idle() runs only main-looper tasks that are due now, which includes replies
                // posted there from network threads.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for the app");
                }
                // Sleeps briefly so network threads can make progress between polls.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // Rethrown unwrapped, so a timeout or an assert inside the condition keeps its own
            // message.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Every text shown on the activity's screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is GONE or INVISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Signs the user in on the stand-in and stores the session as SignInFragment does; returns the token. */
    public static String signIn(String email, String password) {
        // The JSON is built by concatenation, so the email and password must not contain quotes or
        // backslashes.
        JsonObject user = call("POST", "login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", null)
                .getAsJsonObject("response");
        String token = user.get("accessToken").getAsString();
        SessionManager.get(RuntimeEnvironment.getApplication()).createLoginSession(user.get("id").getAsInt(),
                user.get("name").getAsString(), email, user.get("avatar").getAsString(), token, user.toString());
        return token;
    }

    /** Signs a new user up on the stand-in under a unique email and stores the session; returns the token. */
    public static String newUser(String name) {
        // nanoTime makes the email unique across tests that share one server.
        String email = "user" + System.nanoTime() + "@example.com";
        call("PUT", "signup", "{\"name\":\"" + name + "\",\"email\":\"" + email
                + "\",\"password\":\"secret9\",\"phone\":\"+96550009999\"}", null);
        return signIn(email, "secret9");
    }

    /** A call to the stand-in as the app makes it: method, path after index.php/user/, JSON body or null, token or null. */
    public static JsonObject call(String method, String path, String body, String token) {
        try {
            // Calling start() here lets call() work even before a test's setUp has run.
            HttpURLConnection connection = (HttpURLConnection) new URL(start()
                    + "app/gomallbackend/public/index.php/user/" + path).openConnection();
            connection.setRequestMethod(method);
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            // Codes from 400 upward are read from the error stream, so refusal bodies parse too.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                // "\\A" reads the whole body as one token. An empty body parses as {}.
                return new JsonParser().parse(scanner.hasNext() ? scanner.next() : "{}").getAsJsonObject();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
