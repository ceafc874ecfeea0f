/*
 * onCreate lists every activity that answers a VIEW on the request URI and hands the list and that
 * intent to AppsAdapter. onActivityResult handles only request code 4400: it takes the static
 * listener from MathanUpiPayment, clears it, reports a cancel or a parsed result, and finishes.
 * details merges the app's answer over the ids from the request.
 */
package com.belbeto.mathanupipayment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbeto.mathanupipayment.ff.AppsAdapter;
import com.belbeto.mathanupipayment.listener.PaymentStatusListener;
import com.belbeto.mathanupipayment.model.TransactionDetails;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Lists the apps that can pay the upi://pay request in its data, and passes the chosen app's answer to the listener. */
public class PaymentUiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upi_activity_payment);
        // The same intent is used for the query and given to the adapter, so the listed apps are
        // exactly those that resolve it.
        Intent pay = new Intent(Intent.ACTION_VIEW, getIntent().getData());
        RecyclerView apps = findViewById(R.id.upi_apps);
        apps.setLayoutManager(new LinearLayoutManager(this));
        apps.setAdapter(new AppsAdapter(this, getPackageManager().queryIntentActivities(pay, 0), pay));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 4400) return;
        PaymentStatusListener listener = MathanUpiPayment.listener;
        // Cleared so a later result cannot reach this listener again; the next payment has to set
        // its own.
        MathanUpiPayment.listener = null;
        // A null Intent, or a missing or empty "response" extra, counts as a cancel.
        String response = data == null ? null : data.getStringExtra("response");
        if (response == null || response.isEmpty()) listener.onTransactionCancelled();
        else listener.onTransactionCompleted(details(response));
        finish();
    }

    /** Reads "txnId=..&responseCode=..&Status=..&txnRef=..&ApprovalRefNo=.."; ids the app leaves out are the request's. */
    private TransactionDetails details(String response) {
        // Seeds txnid and txnref from the request, and answer pairs overwrite them. Keys are
        // lower-cased, values are URL-decoded, and split limit 2 keeps any '=' inside a value.
        // "txnId=T1&Status=success" gives txnid T1, status SUCCESS, txnref from tr, and no
        // approvalrefno.
        Uri request = getIntent().getData();
        Map<String, String> values = new HashMap<>();
        values.put("txnid", request.getQueryParameter("tid"));
        values.put("txnref", request.getQueryParameter("tr"));
        for (String pair : response.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) values.put(kv[0].toLowerCase(Locale.ROOT), Uri.decode(kv[1]));
        }
        TransactionDetails.Status status;
        try {
            // A missing status becomes "NULL" through String.valueOf, so it fails like any unknown
            // word such as "PENDING" and ends as FAILURE.
            status = TransactionDetails.Status.valueOf(String.valueOf(values.get("status")).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            status = TransactionDetails.Status.FAILURE;
        }
        return new TransactionDetails(values.get("txnid"), values.get("responsecode"), values.get("approvalrefno"), status, values.get("txnref"));
    }
}
