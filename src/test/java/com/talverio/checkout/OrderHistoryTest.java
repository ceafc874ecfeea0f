/*
 * Checks three order screens against the server. NewUsersOrdersHistory pages the customer's
 * orders, NewUsersOrdersHistoryOrder lists orders to track, and UserOrdersHistory is the older
 * list with dialogs for payment and address. Orders are either created through Shop for a fresh
 * customer or read from the records of a customer signed in with TestSupport. The helpers poll for
 * laid-out rows, read row text, and capture the activity an action starts. The last test covers
 * redirects for a signed-out user and an admin.
 */
package com.talverio.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.talverio.R;
import com.talverio.TestSupport;
import com.talverio.activities.NewOrderDetailList;
import com.talverio.activities.NewUsersOrdersHistory;
import com.talverio.activities.NewUsersOrdersHistoryOrder;
import com.talverio.activities.UserOrdersHistory;
import com.talverio.authentication.LoginMobileVerify;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** My orders (paged), track orders and the older list with its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {

    @Before
    public void server() throws Exception {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Waits until the adapter count and the laid-out child count both equal count, so rows can be
     * read and clicked.
     */
    private static RecyclerView rows(Activity screen, int list, int count) {
        RecyclerView rows = screen.findViewById(list);
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count && rows.getChildCount() == count));
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The screen or page the action opens. */
    private static Intent opened(Runnable action) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        action.run();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String opens(Class<? extends Activity> screen) {
        // Returns the class the screen redirects to as it is set up; it fails with a
        // NullPointerException if nothing is started.
        return opened(() -> Robolectric.buildActivity(screen).setup()).getComponent().getClassName();
    }

    /**
     * Formats the latest alert as "title: message".
     */
    private static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
    }

    @Test
    public void myOrdersComeTenAtATimeNewestFirstAndOpenTheirDetails() throws Exception {
        Shop customer = Shop.customer();
        String address = customer.address("1 Anna Salai", "600002");
        // Ten orders of product 110 come first, then one of product 105, which is the newest.
        for (int i = 0; i < 10; i++) customer.order(address, "110");
        String newest = customer.order(address, "105");
        NewUsersOrdersHistory screen = Robolectric.buildActivity(NewUsersOrdersHistory.class).setup().get();
        RecyclerView rows = rows(screen, R.id.recyclerview, 10);
        // Newest first means row 0 is product 105, shown unpaid.
        assertEquals("Fast Charger 33W Payment Pending", text(rows.getChildAt(0), R.id.productname) + " " + text(rows.getChildAt(0), R.id.orderstatus));
        NestedScrollView scroll = screen.findViewById(R.id.nested);
        // Scrolling to the very bottom, content height minus viewport height, loads the next page
        // of ten, which adds the eleventh order.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        rows(screen, R.id.recyclerview, 11);
        // Row 0 is still the newest order, so its detail opens with that order id.
        Intent detail = opened(() -> rows.getChildAt(0).performClick());
        assertEquals(NewOrderDetailList.class.getName() + " " + newest, detail.getComponent().getClassName() + " " + detail.getStringExtra("orderid"));
    }

    @Test
    public void reloadingMyOrdersStartsNoNewThreads() throws Exception {
        Shop customer = Shop.customer();
        customer.order(customer.address("1 Anna Salai", "600002"), "110");
        ActivityController<NewUsersOrdersHistory> screen = Robolectric.buildActivity(NewUsersOrdersHistory.class).setup();
        rows(screen.get(), R.id.recyclerview, 1);
        int before = Thread.activeCount();
        for (int i = 0; i < 5; i++) {
            screen.pause().resume();
            // Each resume reloads the list; the hidden progress bar marks the load as done before
            // the next cycle.
            assertTrue(TestSupport.waitFor(() -> screen.get().findViewById(R.id.progressbar).getVisibility() == View.GONE));
        }
        assertTrue(Thread.activeCount() <= before + 3);
    }

    @Test
    public void trackOrdersShowTheShipmentInTheTrackingDialog() {
        // Signs in a customer whose orders are already on the server.
        TestSupport.signIn("9876543210", "arun123");
        NewUsersOrdersHistoryOrder screen = Robolectric.buildActivity(NewUsersOrdersHistoryOrder.class).setup().get();
        RecyclerView rows = rows(screen, R.id.recyclerview, 2);
        assertEquals("Track Orders | Order Processing | Shipped", text(screen.findViewById(R.id.toolbar2), R.id.title) + " | "
                + text(rows.getChildAt(0), R.id.orderstatus) + " | " + text(rows.getChildAt(1), R.id.orderstatus));
        rows.getChildAt(1).performClick();
        AlertDialog tracking = ShadowAlertDialog.getLatestAlertDialog();
        // The second order is shipped, so clicking it shows a dialog whose WebView loads the
        // shipment's tracking page.
        assertEquals("https://shiprocket.co/tracking/D1234567", shadowOf((WebView) tracking.findViewById(R.id.webView)).getLastLoadedUrl());
        // The cancel button closes the dialog.
        tracking.findViewById(R.id.cancelPayment).performClick();
        assertFalse(tracking.isShowing());
    }

    @Test
    public void olderListShowsPaymentAddressAndCourier() {
        TestSupport.signIn("9876543210", "arun123");
        UserOrdersHistory screen = Robolectric.buildActivity(UserOrdersHistory.class).setup().get();
        RecyclerView rows = rows(screen, R.id.ordersrecyler, 2);
        // Row 0 is the order paid by COD and row 1 the order paid by UPI.
        View cod = rows.getChildAt(0), upi = rows.getChildAt(1);
        assertEquals("My Orders | Order Status: ordered | Total Products : 3 | COD", text(screen.findViewById(R.id.toolbar2), R.id.title) + " | "
                + text(cod, R.id.orderstatus) + " | " + text(cod, R.id.quantity) + " | " + text(cod, R.id.viewpay));
        assertEquals("Total Price : RS.299 | UPI | Courier Name : DTDC | Ref.No : D1234567",
                text(upi, R.id.total_price) + " | " + text(upi, R.id.viewpay) + " | " + text(upi, R.id.couriername) + " | " + text(upi, R.id.courierno));
        upi.findViewById(R.id.viewpay).performClick();
        // The UPI payment label opens a dialog with the payment reference.
        assertEquals("Payment Reference id: SB1713600000000", dialog());
        upi.findViewById(R.id.viewaddress).performClick();
        // The address dialog joins name, street, city, pincode and mobile with newlines.
        assertEquals("Delivery Address: Arun Kumar\n12 Lake Road\nChennai\n600001\n9876543210", dialog());
        // The courier name opens the courier's tracking page in a browser view intent.
        Intent courier = opened(() -> upi.findViewById(R.id.couriername).performClick());
        assertEquals(Intent.ACTION_VIEW + " https://www.dtdc.in/tracking/shipment-tracking.asp", courier.getAction() + " " + courier.getDataString());
        // The COD order has no courier, so the courier name is hidden.
        assertEquals(View.GONE, cod.findViewById(R.id.couriername).getVisibility());
    }

    @Test
    public void signedOutAndAdminAreSentAwayAndUnpaidOrdersAreNotTracked() throws Exception {
        // With nobody signed in, the orders screen sends the user to the login screen.
        assertEquals(LoginMobileVerify.class.getName(), opens(NewUsersOrdersHistory.class));
        TestSupport.signIn("9000000001", "admin123");
        for (Class<? extends Activity> screen : List.of(NewUsersOrdersHistory.class, NewUsersOrdersHistoryOrder.class)) {
            // Only create() is run, because the redirect and finish happen there.
            Activity sent = Robolectric.buildActivity(screen).create().get();
            assertEquals(UserOrdersHistory.class.getName(), shadowOf(sent).getNextStartedActivity().getComponent().getClassName());
            assertTrue(sent.isFinishing());
        }

        Shop customer = Shop.customer();
        customer.order(customer.address("1 Anna Salai", "600002"), "110");
        // The only order is unpaid, so the track list stays empty and shows its empty view.
        NewUsersOrdersHistoryOrder track = Robolectric.buildActivity(NewUsersOrdersHistoryOrder.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> track.findViewById(R.id.nobusiness).getVisibility() == View.VISIBLE));
    }
}
