/*
 * Shows the order id and amount from the extras, then blocks the screen with a dialog while
 * PaymentGatewayService.pay runs with this activity as listener. On a failed payment it dismisses
 * the dialog, shows a toast, brings the order history forward and finishes.
 */
package com.talverio.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.standin.gateway.PaymentGatewayService;
import com.talverio.R;

/** Hands the saved order's amount to the payment gateway; an unpaid answer leaves the order as the server has it. */
public class PaymentGateway extends AppCompatActivity implements PaymentGatewayService.Listener {
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gateway);
        // getExtras() must be non-null; a missing key yields null, which is then shown as the text
        // "null".
        String amount = getIntent().getExtras().getString("amount");
        String orderid = getIntent().getExtras().getString("orderid");
        ((TextView) findViewById(R.id.gateway_order)).setText("Order Id : " + orderid);
        ((TextView) findViewById(R.id.gateway_amount)).setText("Amount : \u20B9" + amount);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Connecting Payment Gateway Please Wait....");
        // Back cannot dismiss the dialog, so here it closes only in onPaymentFailed.
        progressDialog.setCancelable(false);
        progressDialog.show();
        PaymentGatewayService.pay(orderid, amount, this);
    }

    @Override
    public void onPaymentFailed() {
        progressDialog.dismiss();
        Toast.makeText(this, "Payment Failed", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(this, NewUsersOrdersHistory.class);
        // REORDER_TO_FRONT brings an existing history activity forward instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        // Finishing keeps back from the history screen from returning here.
        finish();
    }
}
