/*
 * Exercises the payment step that follows choosing an address at checkout, for cash on delivery,
 * UPI and the payment gateway. Before each test, a new customer with one address is registered
 * directly on the local server and then signed in through the app, so My Orders lists only that
 * test's orders. chooseAddress opens AddressChoose with one product, and the payment extra picks
 * the route: the tests pass "3" for COD, "1" for UPI and "2" for the gateway. Each route is
 * followed through its alert dialogs, the UPI app list and result, toasts, the server's log file
 * and finally the status that My Orders shows.
 */
package com.talverio.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbeto.mathanupipayment.PaymentUiActivity;
import com.standin.upi.UpiAppActivity;
import com.talverio.host.UpiStandIn;
import com.talverio.R;
import com.talverio.TestSupport;
import com.talverio.activities.AddressChoose;
import com.talverio.activities.NewUsersOrdersHistory;
import com.talverio.activities.PaymentGateway;
import com.talverio.url.URLS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The payment step after AddressChoose saves the order: COD, UPI and the gateway, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutPaymentTest {
    /**
     * Counts registrations in this JVM, so two customers made in the same millisecond still get
     * different numbers.
     */
    private static int users;
    private static final String PAID = "txnId=T1&responseCode=00&Status=SUCCESS&txnRef=R1&ApprovalRefNo=A1";
    private String id;

    /** A fresh customer with one Chennai address, signed in through the app. */
    @Before
    public void signInFreshCustomer() throws Exception {
        TestSupport.startServer();
        // Gives a ten-digit number from 7000000000 to 7999999999; for example, millis
        // 1234567890123 with users at 0 gives 12345678901230, whose remainder by 10^9 is
        // 678901230, so the mobile is 7678901230.
        String mobile = String.valueOf(7_000_000_000L + (System.currentTimeMillis() * 10 + users++) % 1_000_000_000L);
        // The customer's server id, read from the registration reply, is kept for later server
        // calls about this customer.
        id = TestSupport.server(URLS.REGISTERPROFILE, "name", "Pay Tester", "email", mobile + "@example.com", "mobile", mobile, "password", "pay123")
                .getJSONArray("login").getJSONObject(0).getString("id");
        // The address is saved directly so that AddressChoose has a row to choose at once.
        TestSupport.server(URLS.NEWADDRESS, "userid", id, "name", "Pay Tester", "street", "1 Bay Road", "city", "Chennai", "pincode", "600002", "mobile", mobile);
        TestSupport.signIn(mobile, "pay123");
    }

    /** Opens AddressChoose with the extras CartActivity's Next puts for one Nova X1, and chooses the address. */
    private static AddressChoose chooseAddress(String payment) {
        Intent cart = new Intent(RuntimeEnvironment.getApplication(), AddressChoose.class).putExtra("product1", "101").putExtra("product1q", "1")
                .putExtra("product1i", "0").putExtra("amount", "14999").putExtra("charges", "0").putExtra("comode", "1")
                .putExtra("totalproducts", 1).putExtra("payment", payment);
        // Building the activity runs its start-up, which loads the customer's addresses from the
        // server.
        AddressChoose screen = Robolectric.buildActivity(AddressChoose.class, cart).setup().get();
        RecyclerView list = screen.findViewById(R.id.addressrecyler);
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() > 0));
        list.getChildAt(0).findViewById(R.id.chooseaddress).performClick();
        return screen;
    }

    private static void press(String dialogTitle, int button) {
        // The title is the assertion message, so a timeout names the dialog that never appeared.
        assertTrue(dialogTitle, TestSupport.waitFor(() -> shows(dialogTitle)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs any work the click posted to the main thread before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(String dialogTitle) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a missing title into "null", so a missing title fails the match
        // instead of throwing.
        return d != null && d.isShowing() && dialogTitle.equals(String.valueOf(shadowOf(d).getTitle()));
    }

    private static Intent started(Activity from, Class<?> target) {
        // Pops started intents until one targets the class; the intents passed over are consumed,
        // and null is returned when none matches.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) return i;
        }
        return null;
    }

    /** The status My Orders shows for the customer's only order. */
    private static String myOrderStatus() {
        RecyclerView list = Robolectric.buildActivity(NewUsersOrdersHistory.class).setup().get().findViewById(R.id.recyclerview);
        // A fresh customer has one order, so the test waits for exactly one row.
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 1));
        return ((TextView) list.getChildAt(0).findViewById(R.id.orderstatus)).getText().toString();
    }

    /** The customer's newest order is updated on the server first, so the app's own update of it is refused. */
    private void updatedFirst() {
        try {
            // The first order in the server's list for this customer is updated with payment id
            // COD before the app tries to update it.
            String order = TestSupport.server(URLS.ORDERSFETCH, "userid", id).getJSONArray("data").getJSONObject(0).getString("orderidsingle");
            TestSupport.server(URLS.NEWORDERUPDATE, "orderid", order, "payid", "COD");
        } catch (Exception e) {
            // Checked exceptions are rethrown as an AssertionError so that this can run as a
            // Runnable and still fail the test.
            throw new AssertionError(e);
        }
    }

    /** UPI up to the library's list of apps; meanwhile runs, then the stand-in app answers, or the test answers for it with this response. */
    private static String payUpi(String response, Runnable meanwhile) {
        AddressChoose screen = chooseAddress("1");
        // Registering for this screen is what gives the UPI list an app; the no-app test skips it
        // and gets a toast instead.
        UpiStandIn.register(screen);
        press("Alert", AlertDialog.BUTTON_POSITIVE);
        // PaymentUiActivity is built from the intent that the confirmed alert started.
        PaymentUiActivity ui = Robolectric.buildActivity(PaymentUiActivity.class, started(screen, PaymentUiActivity.class)).setup().get();
        RecyclerView apps = ui.findViewById(R.id.upi_apps);
        assertEquals("UPI Stand-in", ((TextView) apps.getChildAt(0).findViewById(R.id.appName)).getText().toString());
        apps.getChildAt(0).performClick();
        // The tapped app is launched for a result, and that request is captured rather than run.
        ShadowActivity.IntentForResult chosen = shadowOf(ui).getNextStartedActivityForResult();
        Intent answer = new Intent().putExtra("response", response);
        // meanwhile runs after the app is chosen and before any answer is delivered, so a test can
        // change the order on the server in between.
        meanwhile.run();
        // With no response given, UpiAppActivity is actually run on a copy of the request, and its
        // result intent is delivered.
        if (response == null) answer = shadowOf(Robolectric.buildActivity(UpiAppActivity.class, new Intent(chosen.intent)).setup().get()).getResultIntent();
        shadowOf(ui).receiveResult(chosen.intent, Activity.RESULT_OK, answer);
        // The tid query parameter of the request URI is the transaction id that the tests look for
        // in toasts and in the server log.
        return chosen.intent.getData().getQueryParameter("tid");
    }

    @Test
    public void codPlacesTheOrder() {
        AddressChoose screen = chooseAddress("3");
        // COD asks for confirmation and then reports success, and that dialog's button opens My
        // Orders.
        press("Alert COD", AlertDialog.BUTTON_POSITIVE);
        press("Order Successfull", AlertDialog.BUTTON_POSITIVE);
        assertTrue(started(screen, NewUsersOrdersHistory.class) != null);
        assertEquals("Order Processing", myOrderStatus());
    }

    @Test
    public void upiFailureIsRecordedAndLeavesTheOrderUnpaid() throws Exception {
        // A null response lets UpiAppActivity answer, and the checks below show that it reports a
        // failure.
        String txnId = payUpi(null, () -> { });
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        // The server writes to this file, which is polled until the failure line for this
        // transaction appears.
        File log = new File("target/server.log");
        assertTrue(TestSupport.waitFor(() -> {
            try {
                return Files.readString(log.toPath()).contains("Transaction " + txnId + ": FAILURE");
            } catch (Exception e) {
                return false;
            }
        }));
        assertEquals("Payment Pending", myOrderStatus());
    }

    @Test
    public void upiSuccessPlacesTheOrder() {
        // PAID carries Status=SUCCESS, so the app goes on to place the order.
        payUpi(PAID, () -> { });
        press("Order Successfull", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Order Processing", myOrderStatus());
    }

    @Test
    public void anOrderTheServerDoesNotUpdateIsReported() {
        // updatedFirst runs between choosing the app and delivering the answer, so the app's own
        // update after a successful payment is refused and the toast quotes the transaction id.
        String txnId = payUpi(PAID, this::updatedFirst);
        assertTrue(TestSupport.waitFor(() -> ("Payment Done but Order Not Updated. Please Contact customer support(Mobile: 9000000000) with Payment Id " + txnId)
                .equals(ShadowToast.getTextOfLatestToast())));

        // The same refusal on the COD route: the order is updated on the server while the confirm
        // alert is up, and confirming then fails.
        chooseAddress("3");
        assertTrue(TestSupport.waitFor(() -> shows("Alert COD")));
        updatedFirst();
        press("Alert COD", AlertDialog.BUTTON_POSITIVE);
        assertTrue(TestSupport.waitFor(() -> "Order Not Placed Please Try Again".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void upiWithoutAnAppShowsWhyItCannotPay() {
        AddressChoose screen = chooseAddress("1");
        press("Alert", AlertDialog.BUTTON_POSITIVE);
        // With no UPI app available, the screen shows a toast and never opens PaymentUiActivity.
        assertEquals("No UPI app found, please install one to pay", ShadowToast.getTextOfLatestToast());
        assertNull(started(screen, PaymentUiActivity.class));
    }

    @Test
    public void gatewayAnswersUnpaid() {
        AddressChoose screen = chooseAddress("2");
        press("Alert", AlertDialog.BUTTON_POSITIVE);
        PaymentGateway gateway = Robolectric.buildActivity(PaymentGateway.class, started(screen, PaymentGateway.class)).setup().get();
        // The gateway shows the amount extra with a rupee sign.
        assertEquals("Amount : \u20B914999", ((TextView) gateway.findViewById(R.id.gateway_amount)).getText().toString());
        // The gateway screen reports failure without any input, then finishes and opens My Orders.
        assertTrue(TestSupport.waitFor(() -> "Payment Failed".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(gateway.isFinishing());
        assertTrue(started(gateway, NewUsersOrdersHistory.class) != null);
        assertEquals("Payment Pending", myOrderStatus());
    }
}
