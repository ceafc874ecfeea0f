package com.belbeto.mathanupipayment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belbeto.mathanupipayment.listener.PaymentStatusListener;
import com.belbeto.mathanupipayment.model.PaymentApp;

/** One UPI payment request: startPayment lets the user pick a UPI app and tells the listener its answer. */
public final class MathanUpiPayment {
    /** Read by PaymentUiActivity when the chosen app answers. */
    static PaymentStatusListener listener;
    private final Activity activity;
    private final Uri request;

    /**
     * Reached only through Builder.build, so the request URI has always passed validation.
     */
    private MathanUpiPayment(Activity activity, Uri request) {
        this.activity = activity;
        this.request = request;
    }

    public void setPaymentStatusListener(PaymentStatusListener paymentStatusListener) {
        listener = paymentStatusListener;
    }

    public void startPayment() {
        // The URI is both what PaymentUiActivity queries apps with and where it reads the tid and
        // tr values that the answer may leave out.
        activity.startActivity(new Intent(activity, PaymentUiActivity.class).setData(request));
    }

    public static class Builder {
        private final Activity activity;
        private PaymentApp app;
        private String vpa, name, transactionId, transactionRefId, merchantCode, description, amount;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder with(PaymentApp app) {
            this.app = app;
            return this;
        }

        public Builder setPayeeVpa(String vpa) {
            this.vpa = vpa;
            return this;
        }

        public Builder setPayeeName(String name) {
            this.name = name;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setTransactionRefId(String transactionRefId) {
            this.transactionRefId = transactionRefId;
            return this;
        }

        /**
         * Optional: an empty or null merchant code just leaves mc out of the URI.
         */
        public Builder setPayeeMerchantCode(String merchantCode) {
            this.merchantCode = merchantCode;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Kept as text; build requires the form digits, dot, two digits.
         */
        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        /** Checks every value and that some installed app can pay a UPI request; throws with the reason otherwise. */
        public MathanUpiPayment build() {
            // Checks run in order, and the first failure's message is thrown. With a missing name
            // and an amount of "100", the exception reads "Payee name is missing".
            require(app != null, "Payment app is missing");
            // One @ with word characters, dots or hyphens on both sides: "shop.1@okbank" passes,
            // while "shop@" and "a@b@c" fail.
            require(vpa != null && vpa.matches("[\\w.\\-]+@[\\w.\\-]+"), "Payee VPA is not valid (e.g. name@bank)");
            require(name != null && !name.isEmpty(), "Payee name is missing");
            require(transactionId != null && !transactionId.isEmpty(), "Transaction id is missing");
            require(transactionRefId != null && !transactionRefId.isEmpty(), "Transaction reference id is missing");
            require(description != null && !description.isEmpty(), "Description is missing");
            // "100.00" passes; "100", "100.5" and ".50" fail.
            require(amount != null && amount.matches("\\d+\\.\\d{2}"), "Amount must be a number with two decimal places (e.g. 100.00)");
            // appendQueryParameter percent-encodes each value, and the currency is always INR.
            Uri.Builder uri = new Uri.Builder().scheme("upi").authority("pay")
                    .appendQueryParameter("pa", vpa).appendQueryParameter("pn", name)
                    .appendQueryParameter("tid", transactionId).appendQueryParameter("tr", transactionRefId)
                    .appendQueryParameter("tn", description).appendQueryParameter("am", amount)
                    .appendQueryParameter("cu", "INR");
            if (merchantCode != null && !merchantCode.isEmpty()) uri.appendQueryParameter("mc", merchantCode);
            Uri request = uri.build();
            // Flags 0 return every matching activity. An empty result throws IllegalStateException
            // rather than IllegalArgumentException, so callers can tell a missing app from bad
            // input.
            if (activity.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, request), 0).isEmpty()) {
                throw new IllegalStateException("No UPI app found, please install one to pay");
            }
            return new MathanUpiPayment(activity, request);
        }

        private static void require(boolean valid, String message) {
            if (!valid) throw new IllegalArgumentException(message);
        }
    }
}
