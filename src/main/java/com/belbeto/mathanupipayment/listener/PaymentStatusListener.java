package com.belbeto.mathanupipayment.listener;

import com.belbeto.mathanupipayment.model.TransactionDetails;

/** Told how the UPI app answered: with a response, or with none. */
public interface PaymentStatusListener {
    void onTransactionCompleted(TransactionDetails transactionDetails);

    void onTransactionCancelled();
}
