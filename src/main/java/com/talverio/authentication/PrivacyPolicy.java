/*
 * Shows the privacy policy page at URLS.PRIVACYPOLICY in a WebView with JavaScript, DOM storage
 * and zoom enabled, once the connectivity check passes. A progress dialog the user cannot cancel
 * appears when a page starts loading or a link is followed. It is dismissed when the page finishes
 * or WebView reports a load error, and followed links open in the same view. The toolbar arrow and
 * the back button both close the screen.
 */
package com.talverio.authentication;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talverio.R;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.url.URLS;

import java.util.Objects;

public class PrivacyPolicy extends AppCompatActivity {
    DD4YouConfig dd4YouConfig;
    Context context=PrivacyPolicy.this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        dd4YouConfig=new DD4YouConfig(this);
        if (dd4YouConfig.isInternetConnectivity()) {
            initial();
        } else {
            Nointernet.callnointernet(context);


        }
    }

    public void initial(){
        final Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        // requireNonNull turns a missing support action bar into an immediate exception instead of
        // a later null dereference.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        WebView myWebView = findViewById(R.id.webView);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        myWebView.getSettings().setBuiltInZoomControls(true);
        final ProgressDialog progressDialog = new ProgressDialog(PrivacyPolicy.this);
        progressDialog.setMessage("Loading  Please Wait....");
        progressDialog.setCancelable(false);

        myWebView.loadUrl(URLS.PRIVACYPOLICY);
        myWebView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView webview, String url, Bitmap favicon) {
                progressDialog.show();
                super.onPageStarted(webview, url, favicon);
            }

            // Loading the URL in this view and returning true keeps followed links inside the
            // WebView instead of handing them to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                progressDialog.show();
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();

            }

            // Dismisses the dialog on a load error, since the user cannot cancel it; the message
            // text comes from WebView's description.
            public void onReceivedError(WebView myWebView, int errorCode, String description, String failingUrl) {

                Toast.makeText(PrivacyPolicy.this, "Error:" + description, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
