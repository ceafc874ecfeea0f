package com.belbeto.mathanupipayment.model;

/** Which UPI apps may take the payment; ALL lists every installed app that answers upi://pay. */
public enum PaymentApp {
    ALL
}
