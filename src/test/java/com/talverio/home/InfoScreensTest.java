/*
 * Opens the notification list, About us, the privacy and cancellation policy pages and
 * TestActivity one at a time with Robolectric, and checks what each shows or starts. Notification
 * rows are written straight into the app's SQLite table through DatabaseHelper. About us is tried
 * once with the call permission granted and once with it refused. The policy pages are checked
 * against the local server and by calling their WebViewClient callbacks by hand. Here opened
 * returns the started Intent itself, so each test reads the parts it needs.
 */
package com.talverio.home;

import static android.Manifest.permission.CALL_PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.talverio.R;
import com.talverio.TestSupport;
import com.talverio.activities.NotificationActivity;
import com.talverio.activities.TestActivity;
import com.talverio.activities.UserOrdersHistory;
import com.talverio.authentication.About_us;
import com.talverio.authentication.CancelationPolicy;
import com.talverio.authentication.PrivacyPolicy;
import com.talverio.helpers.DatabaseHelper;
import com.talverio.url.URLS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Notifications, About us, the two policy pages and TestActivity, each opened with no extras but TestActivity's "key". */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /** The first screen or intent the action starts, after dropping those started before it. */
    private static Intent opened(Runnable action) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The queue was emptied just above, so this returns the first intent the action started,
        // or null if it started none.
        action.run();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void notificationsShowNewestOnTopAnOrderRowOpensOrdersAndClearAsksFirst() {
        NotificationActivity empty = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // With no rows, the clear item shows an alert titled "No Notifications" instead of asking
        // for confirmation.
        shadowOf(empty).clickMenuItem(R.id.clearnotification);
        assertEquals("No Notifications", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        for (String title : new String[]{"Order Delivered", "Deal of the day"}) {
            // Rows are inserted in this order, so the second title is the later insert.
            db.getWritableDatabase().execSQL("INSERT INTO notifications (title, message) VALUES (?, ?)", new Object[]{title, "..."});
        }
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerViewNotifications);
        // Idling lets the RecyclerView lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Rows are told apart by their top edge rather than by child index, because the check is
        // about order on screen; the higher row must be the later insert.
        View a = list.getChildAt(0), b = list.getChildAt(1), top = a.getTop() < b.getTop() ? a : b, below = top == a ? b : a;
        assertEquals("Deal of the day", ((TextView) top.findViewById(R.id.title_news)).getText().toString());
        // The lower row, the order one, must open UserOrdersHistory with exactly these two flags
        // and no others.
        Intent orders = opened(below::performClick);
        assertEquals(UserOrdersHistory.class.getName(), orders.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, orders.getFlags());

        shadowOf(screen).clickMenuItem(R.id.clearnotification);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm", shadowOf(confirm).getTitle().toString());
        // The positive button runs its handler, and idling lets any posted work finish before the
        // count is read.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, db.getnotificationcount());
    }

    @Test
    public void aboutUsCallsChatsAndMailsOnceCallsAreAllowed() {
        // With CALL_PHONE granted before the screen is built, the taps act at once instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PHONE);
        About_us about = Robolectric.buildActivity(About_us.class).setup().get();
        // Each opened call drops earlier intents, so each tap is checked on its own; the call icon
        // dials with ACTION_CALL and a tel: URI.
        Intent call = opened(about.findViewById(R.id.imageView10)::performClick);
        assertEquals(Intent.ACTION_CALL + " tel:5550100123", call.getAction() + " " + call.getDataString());
        assertEquals("https://api.whatsapp.com/send?phone=915550100123&text=Hello", opened(about.findViewById(R.id.textView43)::performClick).getDataString());
        // The mail link goes through a chooser, whose inner EXTRA_INTENT holds the ACTION_SENDTO
        // mailto intent.
        Intent mail = opened(about.findViewById(R.id.textView20)::performClick).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " mailto:support@example.com", mail.getAction() + " " + mail.getDataString());
    }

    @Test
    public void aboutUsAsksAgainWhenCallsAreRefused() {
        // The one-element array lets the lambda hand out the built screen, since a lambda can
        // capture only effectively final locals.
        About_us[] about = new About_us[1];
        // Without the permission, building About us starts TedPermissionActivity, and that intent
        // is what opened returns.
        Intent ask = opened(() -> about[0] = Robolectric.buildActivity(About_us.class).setup().get());
        // The prompt is built from the captured intent so it carries About us's request; the
        // refusal is then fed to it directly.
        TedPermissionActivity prompt = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        prompt.onRequestPermissionsResult(1, new String[]{CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog needed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Needed!", shadowOf(needed).getTitle().toString());
        // The dialog's positive button starts About us again while the first copy finishes.
        assertEquals(About_us.class.getName(), opened(() -> {
            needed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }).getComponent().getClassName());
        assertTrue(about[0].isFinishing());
    }

    @Test
    public void policyPagesLoadFromTheServerBehindALoader() throws Exception {
        // This class has no @Before, so only this test starts the server.
        TestSupport.startServer();
        // Each row holds the screen, the URL it must load, and the title that the server's page at
        // that URL must carry.
        Object[][] pages = {{PrivacyPolicy.class, URLS.PRIVACYPOLICY, "Privacy Policy"}, {CancelationPolicy.class, URLS.CANCELATION, "Cancellation Policy"}};
        for (Object[] page : pages) {
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) page[0]).setup().get();
            WebView web = screen.findViewById(R.id.webView);
            assertEquals(page[1], shadowOf(web).getLastLoadedUrl());
            // The page is fetched directly to prove the server answers that URL with the expected
            // title.
            try (InputStream in = new URL((String) page[1]).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>" + page[2] + "</title>"));
            }
            // Robolectric's WebView loads nothing, so the screen's client callbacks are called by
            // hand: start shows the loader, finish hides it, and an error shows a toast with
            // "Error:" followed by the description.
            WebViewClient client = shadowOf(web).getWebViewClient();
            client.onPageStarted(web, (String) page[1], null);
            Dialog loader = ShadowDialog.getLatestDialog();
            assertTrue(loader.isShowing());
            client.onPageFinished(web, (String) page[1]);
            assertFalse(loader.isShowing());
            // This is the four-argument onReceivedError, and its description string is what the
            // toast shows.
            client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", (String) page[1]);
            assertEquals("Error:net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void testActivityShowsItsKeyExtra() {
        // The screen shows the "key" extra in a toast as it starts.
        Robolectric.buildActivity(TestActivity.class, new Intent(RuntimeEnvironment.getApplication(), TestActivity.class).putExtra("key", "Hello from the shop")).setup();
        assertEquals("Hello from the shop", ShadowToast.getTextOfLatestToast());
    }
}
