package com.talverio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.squareup.picasso.PicassoProvider;
import com.talverio.authentication.LoginActivity;
import com.talverio.authentication.LoginMobileVerify;
import com.talverio.helpers.SessionManager;
import com.talverio.url.URLS;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** Shared test plumbing: the server stand-in, and waiting for Volley's answers on the main looper. */
public final class TestSupport {

    static final File LOG = new File("target/server.log");
    private static final int PORT = port();
    private static int registered;

    private TestSupport() {
    }

    /** Starts stubs/server once for the whole run, unless something already answers on its port. */
    public static synchronized void startServer() throws Exception {
        // Robolectric does not create the manifest's providers; Picasso.get() needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        if (answers()) return;
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/ShopServer.java")
                .redirectErrorStream(true).redirectOutput(LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 60_000;
        while (!answers()) {
            if (!server.isAlive() || System.currentTimeMillis() > end) throw new IllegalStateException("server stand-in did not start, see " + LOG);
            Thread.sleep(200);
        }
    }

    /** The server stand-in's port, from the build settings the native library's base URL is made from. */
    private static int port() {
        Properties settings = new Properties();
        try (FileReader reader = new FileReader("build.properties")) {
            settings.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Integer.parseInt(settings.getProperty("server.port"));
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", PORT), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Idles the main looper until the condition holds or 20 s pass; answers the condition's last value. The app's
     * clock runs with the wait, as on a device, so delayed work on other loopers (Picasso's delivery) comes due.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        }
    }

    /** Waits for the activity to start the target screen, passing over any other it starts first; answers its Intent. */
    public static Intent started(Activity from, Class<?> target) {
        Intent[] found = new Intent[1];
        if (!waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(target.getName())) found[0] = i;
            return found[0] != null;
        })) throw new AssertionError(target.getSimpleName() + " did not open");
        return found[0];
    }

    /** The last text the server stand-in "sent by SMS" to this number, or null. */
    public static String lastSms(String mobile) throws Exception {
        String found = null;
        if (!LOG.exists()) return null;
        List<String> lines = Files.readAllLines(LOG.toPath());
        for (String line : lines) if (line.startsWith("SMS to " + mobile + ": ")) found = line.substring(("SMS to " + mobile + ": ").length());
        return found;
    }

    /** Posts the form straight to the server stand-in, for a test's setup and checks; answers its JSON. */
    public static JSONObject server(String url, String... params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString((URLS.baseu + ":" + URLS.baseup).getBytes()));
        connection.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        connection.getOutputStream().write(body.toString().getBytes());
        return new JSONObject(new String(connection.getInputStream().readAllBytes()));
    }

    /** Signs in with a mobile number or email through LoginActivity as a user would, and waits for that user's session. */
    public static void signIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginmobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.loginpassword)).setText(password);
        login.findViewById(R.id.loginbtn).performClick();
        if (!waitFor(() -> new SessionManager(login).getUserDetail().containsValue(mobile))) throw new IllegalStateException("sign-in failed for " + mobile);
    }

    /** Registers a new customer through LoginMobileVerify as a user would, which signs them in; answers the mobile number. */
    public static String register(String name, String password) {
        String mobile = String.valueOf(6_000_000_000L + (System.currentTimeMillis() * 100 + registered++) % 3_000_000_000L);
        LoginMobileVerify screen = Robolectric.buildActivity(LoginMobileVerify.class).setup().get();
        ((EditText) screen.findViewById(R.id.mobileno)).setText(mobile);
        screen.findViewById(R.id.mobilecontinue).performClick();
        if (!waitFor(() -> screen.findViewById(R.id.registerlayout).getVisibility() == View.VISIBLE)) throw new IllegalStateException(mobile + " is taken");
        ((EditText) screen.findViewById(R.id.regname)).setText(name);
        ((EditText) screen.findViewById(R.id.regemail)).setText(mobile + "@example.org");
        ((EditText) screen.findViewById(R.id.regpassword)).setText(password);
        screen.findViewById(R.id.register).performClick();
        if (!waitFor(() -> mobile.equals(new SessionManager(screen).getUserDetail().get("MOBILE")))) throw new IllegalStateException("registration failed for " + mobile);
        while (shadowOf(screen).getNextStartedActivity() != null) ;
        return mobile;
    }
}
