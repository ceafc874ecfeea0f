package com.standin.upi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for a UPI app installed on the phone (not part of the shop app): it answers every upi://pay
 * request with Status=FAILURE, i.e. unpaid.
 */
public class UpiAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri request = getIntent().getData();
        setResult(RESULT_OK, new Intent().putExtra("response", "txnId=" + request.getQueryParameter("tid")
                + "&responseCode=ZD&Status=FAILURE&txnRef=" + request.getQueryParameter("tr")));
        finish();
    }
}
