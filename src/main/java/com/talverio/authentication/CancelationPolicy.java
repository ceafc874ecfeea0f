/*
 * Shows the cancellation policy page from URLS.CANCELATION in a WebView with JavaScript and DOM
 * storage turned on. As in the other screens, onCreate runs initial only when online. A
 * WebViewClient keeps each followed link inside the view and drives one non-cancelable progress
 * dialog: it is shown when a page starts loading and dismissed when the page finishes, when a link
 * is followed, or on a load error.
 */
package com.talverio.authentication;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talverio.R;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.url.URLS;

import java.util.Objects;

public class CancelationPolicy extends AppCompatActivity {
    DD4YouConfig dd4YouConfig;
    Context context = this;
    SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelation);
        dd4YouConfig = new DD4YouConfig(context);
        sessionManager = new SessionManager(context);
        if (!dd4YouConfig.isInternetConnectivity()){
            Nointernet.callnointernet(context);
        }else {
            initial();
        }
    }
    private void initial() {
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });
        WebView myWebView = findViewById(R.id.webView);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        myWebView.getSettings().setBuiltInZoomControls(true);
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Loading Product Details Please Wait....");
        progress.setCancelable(false);
        myWebView.loadUrl(URLS.CANCELATION);
        myWebView.setWebViewClient(new WebViewClient() {
            //Show loader on url load
            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                progress.show();
                super.onPageStarted(view, url, favicon);
            }

            //Keep navigation inside this WebView
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The dialog is dismissed, then the link is loaded into this same view; that load
                // calls onPageStarted again, which shows the dialog for the new page. Returning
                // true tells the WebView not to handle the link itself.
                progress.dismiss();
                view.loadUrl(url);
                return true;
            }

            // Called when all page resources loaded
            @Override
            public void onPageFinished(WebView view, String url) {
                // Dismiss the progress dialog
                progress.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error's description is shown in a short toast, and the dialog is dismissed
                // so a failed load does not leave the screen blocked.
                String errorMessage = "Error:"+description;
                Toast.makeText(CancelationPolicy.this, errorMessage, Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        });
    }
    /**
     * Back closes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish follows super so this screen ends once back is pressed.
        finish();
    }
}
