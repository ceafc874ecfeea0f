package com.standin.gateway;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the payment gateway's billing service: every payment handed to it answers unpaid. */
public final class PaymentGatewayService {

    public interface Listener {
        void onPaymentFailed();
    }

    private PaymentGatewayService() {
    }

    public static void pay(String orderId, String amount, Listener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onPaymentFailed);
    }
}
