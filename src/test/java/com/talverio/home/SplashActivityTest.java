/*
 * Runs the launch screen with Robolectric. It shows the app version and asks for the notification
 * permission; once that is granted, it fetches the server status, stores the shop settings through
 * SessionManager and, after a short posted delay, starts HomeActivity. Each permission result is
 * delivered by calling onRequestPermissionsResult directly, after the shadow application's grant
 * or denial is set to match. One test sends only the status call to a second HTTP server that
 * reports maintenance, and another changes URLS.baseup; both restore what they change in a finally
 * block.
 */
package com.talverio.home;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talverio.R;
import com.talverio.TestSupport;
import com.talverio.activities.HomeActivity;
import com.talverio.authentication.SplashActivity;
import com.talverio.helpers.SessionManager;
import com.talverio.url.URLS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Launch: the splash reads the server status, stores the shop settings and opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The permission array passed back with each result.
     */
    private static final String[] ASKED = {POST_NOTIFICATIONS};

    @Before
    public void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void launchShowsVersionStoresSettingsAndOpensHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("v1.0", ((TextView) splash.findViewById(R.id.version)).getText().toString());
        // The first requested permission must be the notification one.
        assertEquals(POST_NOTIFICATIONS, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        // Robolectric does not answer permission requests itself, so the grant is set on the
        // shadow and then the callback is called.
        splash.onRequestPermissionsResult(5555, ASKED, new int[]{PERMISSION_GRANTED});

        // The settings are stored only after the server replies, so the test waits until the popup
        // URL is present before reading the other values.
        assertTrue(TestSupport.waitFor(() -> new SessionManager(splash).getUserDetail().get("POPUPURL").endsWith("/img/popup.png")));
        Map<String, String> stored = new SessionManager(splash).getUserDetail();
        // Ten stored settings are joined with "|" in a fixed order and compared with what the
        // local server returns.
        assertEquals("1|50|500|10000|100|10001|100000|0|1|0", String.join("|", stored.get("COD"), stored.get("CODCHARGES"),
                stored.get("MINCOD"), stored.get("MAXCOD"), stored.get("CODCHARGES2"), stored.get("MINCOD2"), stored.get("MAXCOD2"),
                stored.get("PRODUCTS"), stored.get("DEAL"), stored.get("POPUP")));
        // The deal end is checked only for a yyyy-MM-dd shape, not for a particular value.
        assertTrue(stored.get("DEALEND").matches("\\d{4}-\\d\\d-\\d\\d"));

        // Advancing the main looper by 100 ms runs the splash's posted start of the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverMaintenanceAndRefusedPermissionKeepTheSplash() throws Exception {
        // The stand-in's shop is open; this answers the status call alone with the shop closed for maintenance.
        HttpServer closed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same JSON, whose status field is "0".
        closed.createContext("/", x -> {
            byte[] body = ("{\"success\":\"1\",\"data\":[{\"cod\":\"1\",\"codcharges\":\"50\",\"mincod\":\"500\",\"maxcod\":\"10000\",\"codcharges2\":\"100\","
                    + "\"mincod2\":\"10001\",\"maxcod2\":\"100000\",\"dualproducts\":\"0\",\"deal\":\"0\",\"dealend\":\"2030-01-01\","
                    + "\"popupstatus\":\"0\",\"popupimage\":\"0\",\"status\":\"0\"}]}").getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        closed.start();
        ProxySelector before = ProxySelector.getDefault();
        // Only the status URL is routed through the one-off server, which acts as an HTTP proxy
        // and so receives that request; every other URL connects directly.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(uri.toString().equals(URLS.SERVERSTATUS) ? new Proxy(Proxy.Type.HTTP, closed.getAddress()) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The dialog appears only after the status reply arrives, so the test waits for it.
            assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("App Under Maintanence", shadowOf(dialog).getTitle().toString());
            // Even after the same delay that opens home in the launch test, nothing is started
            // while the dialog shows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertNull(shadowOf(splash).getNextStartedActivity());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(splash.isFinishing());
        } finally {
            // Restored even on failure, because ProxySelector's default is JVM-wide and would
            // redirect later tests.
            ProxySelector.setDefault(before);
            closed.stop(0);
        }
        // With the permission denied, a denial result leaves the splash showing only the toast.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(POST_NOTIFICATIONS);
        SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
        refused.onRequestPermissionsResult(5555, ASKED, new int[]{PERMISSION_DENIED});
        assertEquals("Must need nofitication permission to proceed ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongServerPasswordIsRefusedAndSaidSo() {
        // URLS.baseup is a mutable static that outlives this test in the JVM, so it is saved first
        // and put back in finally.
        String password = URLS.baseup;
        URLS.baseup = "wrong";
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The server rejects the request, so the screen shows the auth failure toast and
            // starts nothing.
            assertTrue(TestSupport.waitFor(() -> "Auth Failure Error Plz Try Again!!".equals(ShadowToast.getTextOfLatestToast())));
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            URLS.baseup = password;
        }
    }
}
