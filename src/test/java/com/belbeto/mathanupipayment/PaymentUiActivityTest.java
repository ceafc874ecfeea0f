/*
 * Robolectric tests that take a payment from the library's builder through PaymentUiActivity to
 * the listener. answer() builds a request, starts it from a bare host activity, opens the
 * PaymentUiActivity that was started, taps the first app in its list and feeds back a result
 * intent carrying the given response string. The listener records its callback in heard, so each
 * test checks what the listener received: a TransactionDetails or the text "cancelled". The last
 * test checks that build rejects a malformed payee address and amount.
 */
package com.belbeto.mathanupipayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.belbeto.mathanupipayment.listener.PaymentStatusListener;
import com.belbeto.mathanupipayment.model.PaymentApp;
import com.belbeto.mathanupipayment.model.TransactionDetails;
import com.talverio.host.UpiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The UPI app's answer, read by the library's screen, reaches the listener. */
@RunWith(RobolectricTestRunner.class)
public class PaymentUiActivityTest {
    /**
     * Written by the listener during answer(); it is an Object so it can hold either the details
     * or the cancel marker.
     */
    private Object heard;

    private MathanUpiPayment.Builder request(Activity host) {
        // A request that build accepts, which the tests take as a base and change one value of.
        return new MathanUpiPayment.Builder(host).with(PaymentApp.ALL).setPayeeVpa("shop@upi").setPayeeName("Shop")
                .setTransactionId("T1").setTransactionRefId("R1").setPayeeMerchantCode("").setDescription("T1").setAmount("10.00");
    }

    /** Pays through the library's list and answers for the chosen app with this response (null: no answer). */
    private Object answer(String response) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UpiStandIn.register(host);
        MathanUpiPayment payment = request(host).build();
        payment.setPaymentStatusListener(new PaymentStatusListener() {
            @Override
            public void onTransactionCompleted(TransactionDetails details) {
                heard = details;
            }

            @Override
            public void onTransactionCancelled() {
                heard = "cancelled";
            }
        });
        payment.startPayment();
        // The screen is built from the intent that startPayment launched on the host, so it runs
        // with exactly what the library sent it.
        PaymentUiActivity ui = Robolectric.buildActivity(PaymentUiActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView apps = ui.findViewById(R.id.upi_apps);
        // Clicking row 0 chooses the first listed app, and the screen must then launch it for a
        // result.
        apps.getChildAt(0).performClick();
        ShadowActivity.IntentForResult chosen = shadowOf(ui).getNextStartedActivityForResult();
        // The chosen app must have been launched with request code 4400.
        assertEquals(4400, chosen.requestCode);
        // A null response means the app returns no data intent at all, not an intent with an empty
        // extra.
        shadowOf(ui).receiveResult(chosen.intent, Activity.RESULT_OK, response == null ? null : new Intent().putExtra("response", response));
        // Whatever the answer, the screen must finish itself once it has handled it.
        assertTrue(ui.isFinishing());
        return heard;
    }

    @Test
    public void success() {
        TransactionDetails details = (TransactionDetails) answer("txnId=T9&responseCode=00&Status=SUCCESS&txnRef=R9&ApprovalRefNo=A9");
        assertEquals(TransactionDetails.Status.SUCCESS, details.getTransactionStatus());
        assertEquals("T9 R9 A9", details.getTransactionId() + " " + details.getTransactionRefId() + " " + details.getApprovalRefNo());
    }

    @Test
    public void submittedKeepsTheRequestIds() {
        // With only status=submitted, the ids come from the request (T1 and R1) and there is no
        // approval number.
        TransactionDetails details = (TransactionDetails) answer("status=submitted");
        assertEquals(TransactionDetails.Status.SUBMITTED, details.getTransactionStatus());
        assertEquals("T1 R1", details.getTransactionId() + " " + details.getTransactionRefId());
        assertNull(details.getApprovalRefNo());
    }

    @Test
    public void failureAndUnknownStatus() {
        assertEquals(TransactionDetails.Status.FAILURE, ((TransactionDetails) answer("txnId=T1&Status=FAILURE")).getTransactionStatus());
        // An unrecognised status, DECLINED here, is also read as FAILURE.
        assertEquals(TransactionDetails.Status.FAILURE, ((TransactionDetails) answer("txnId=T1&Status=DECLINED")).getTransactionStatus());
    }

    @Test
    public void noAnswerIsCancelled() {
        // RESULT_OK with no data intent must reach onTransactionCancelled, not
        // onTransactionCompleted.
        assertEquals("cancelled", answer(null));
    }

    @Test
    public void buildRefusesMalformedValues() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UpiStandIn.register(host);
        // A VPA of "shop", with no @ part, and an amount of "10" where the base request uses
        // "10.00" must each make build throw.
        assertThrows(IllegalArgumentException.class, () -> request(host).setPayeeVpa("shop").build());
        assertThrows(IllegalArgumentException.class, () -> request(host).setAmount("10").build());
    }
}
