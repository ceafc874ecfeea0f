/*
 * Lists a non-admin user's orders for tracking, fetched from the server in a single request, and
 * opens a shipment-tracking web page in a dialog when an order is tapped. onCreate applies
 * connectivity, login and admin checks and uses the activity_new_users_orders_history layout.
 * initial sets up the toolbar, title and list, then calls fetchall. fetchall blocks the screen
 * with a non-cancelable progress dialog, fills productlist and binds an adapter whose click passes
 * the order's tracking id to calltracking. calltracking wraps a WebView in a dialog, hides parts
 * of the loaded page with injected scripts and closes through its image button.
 */
package com.talverio.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.talverio.R;
import com.talverio.adapter.NewUsersOrdersAdapter;
import com.talverio.authentication.LoginMobileVerify;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.model.NewOrderListModel;
import com.talverio.url.URLS;
import com.talverio.helpers.ShopApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewUsersOrdersHistoryOrder extends AppCompatActivity {
    Context context = this;


    DD4YouConfig dd4YouConfig;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    List<NewOrderListModel> productlist;

    SessionManager sessionManager;
    ImageView nothing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_users_orders_history);

        dd4YouConfig = new DD4YouConfig(context);
        sessionManager = new SessionManager(context);

        // progressBar is looked up here, before the early returns, because initial never looks it
        // up and fetchall shows it.
        progressBar = findViewById(R.id.progressbar);

        if (!dd4YouConfig.isInternetConnectivity()) {
            Nointernet.callnointernet(context);
            return;
        }
        if (!sessionManager.isLoggin()) {

            startActivity(new Intent(NewUsersOrdersHistoryOrder.this, LoginMobileVerify.class));
            finish();
            return;
        }


        // If the TYPE detail is missing, requireNonNull throws. Admins, compared
        // case-insensitively, are sent to UserOrdersHistory instead.
        if (Objects.requireNonNull(sessionManager.getUserDetail().get("TYPE")).toLowerCase().equals("admin")) {
            startActivity(new Intent(this, UserOrdersHistory.class));
            finish();
        } else {
            initial();
        }
    }

    private void initial() {

        Toolbar toolbar2 = findViewById(R.id.toolbar2);

        setSupportActionBar(toolbar2);
        toolbar2.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);

        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar2.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
        // Replaces the shared layout's title so that this screen reads as order tracking.
        TextView title = findViewById(R.id.title);
        title.setText("Track Orders");

        recyclerView = findViewById(R.id.recyclerview);

        nothing = findViewById(R.id.nobusiness);


        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setNestedScrollingEnabled(false);

        productlist = new ArrayList<>();

        fetchall();
    }

    /**
     * No page or limit is sent, so each call replaces the whole list with the server's full
     * answer.
     */
    public void fetchall() {
        progressBar.setVisibility(View.VISIBLE);
        // Each call creates its own non-cancelable dialog. The callbacks below capture this dialog
        // and dismiss it in the success, empty, parse-failure and network-error paths.
        ProgressDialog progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Loading Order Details Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();


        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URLS.ORDERSFETCHNEWTRACK,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        String success = jsonObject.getString("success");
                        JSONArray orders = jsonObject.getJSONArray("data");
                        if (success.equals("1")) {
                            progressBar.setVisibility(View.GONE);

                            nothing.setVisibility(View.GONE);
                            // The list is cleared on every success, so the repeated fetches that
                            // onResume triggers do not duplicate rows.
                            productlist.clear();

                            for (int k = 0; k < orders.length(); k++) {
                                JSONObject order = orders.getJSONObject(k);
                                NewOrderListModel orderModel = new NewOrderListModel(order.getString("orderid"),
                                        order.getString("logo"),
                                        order.getString("name"),
                                        order.getString("orderstatus"),
                                        order.getString("delivery"),
                                        order.getString("paymentmode"),
                                        order.getString("c_id"));

                                productlist.add(orderModel);
                            }
                            recyclerView.setVisibility(View.VISIBLE);
                            // Tapping a row opens the tracking dialog for that order's tracking
                            // id, not the order detail screen.
                            RecyclerView.Adapter userordersadapter = new NewUsersOrdersAdapter(productlist, context,
                                    newOrderListModel -> calltracking(newOrderListModel.getTrackingid()));
                            recyclerView.setAdapter(userordersadapter);
                            progressDialog.dismiss();
                        }


                        // An empty result shows the empty image and binds an adapter over the
                        // cleared list with a do-nothing click handler.
                        if (success.equals("0")) {

                            progressBar.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                            nothing.setVisibility(View.VISIBLE);
                                productlist.clear();
                            RecyclerView.Adapter userordersadapter = new NewUsersOrdersAdapter(productlist, context, newOrderListModel -> {
                            });
                                recyclerView.setAdapter(userordersadapter);

                            progressDialog.dismiss();
                            }



                    } catch (JSONException e) {
                        progressBar.setVisibility(View.GONE);
                        progressDialog.dismiss();
                        Toast.makeText(context, "Try Again!" + e.toString(), Toast.LENGTH_LONG).show();
                    }

                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    progressDialog.dismiss();
                    // Volley's NoConnectionError extends NetworkError, so it is tested before the
                    // NetworkError branch to get the timeout message.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(context, "Timeout Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(context, "Auth Failure Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(context, "Server Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(context, "Network Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(context, "Parse Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Only the session user id is posted, as a form field.
                Map<String, String> params = new HashMap<>();
                params.put("userid", sessionManager.getUserDetail().get("ID"));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String uname = URLS.baseu;
                String upass = URLS.baseup;
                String base = uname + ":" + upass;
                // Encodes "name:password" from the configured values as HTTP Basic. NO_WRAP keeps
                // the header value on one line.
                String auth = "Basic "
                        + Base64.encodeToString(base.getBytes(), Base64.NO_WRAP);
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", auth);
                return headers;
            }
        };

        // Sets a five-minute (300000 ms) timeout, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        300000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        // Caching is off and the cache cleared so the list comes from the server.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = ShopApplication.queue(this);
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume while connected reruns initial, which refetches the full list and shows the
        // loading dialog again.
        if (dd4YouConfig.isInternetConnectivity()) {
            initial();
        } else
            Nointernet.callnointernet(context);
    }

    /**
     * Shows the page for trackingid, appended to a fixed tracking address, inside a cancelable
     * dialog. Its own progress dialog is shown whenever a page starts or a link is followed, and
     * dismissed when a page finishes or fails.
     */
    private void calltracking(String trackingid) {

        AlertDialog.Builder builder;

        ProgressDialog progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Loading Tracking info Please Wait....");
        progressDialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View customallert = inflater.inflate(R.layout.layouttracking, null);
        WebView trackingWebView = customallert.findViewById(R.id.webView);
        // Returning false leaves every touch to the WebView's own handling.
        trackingWebView.setOnTouchListener((v, event) -> false);
        ImageView close = customallert.findViewById(R.id.cancelPayment);
        WebSettings webSettings = trackingWebView.getSettings();
        // JavaScript must be enabled for the javascript: URLs injected in onPageFinished to run.
        // DOM storage is enabled for the loaded page as well.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        trackingWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        trackingWebView.loadUrl("https://shiprocket.co/tracking/" + trackingid);
        trackingWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressDialog.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link into the same view and returning true keeps every navigation
                // inside the dialog.
                progressDialog.show();

                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Hide the tracking page's surrounding site elements
                view.loadUrl("javascript:(function() { " +
                        "document.getElementsByTagName('header')[0].style.display = 'none'; " +
                        "})()");

                // Each script hides only one element: the first match, or the second where the
                // index is [1]. If no such element exists, that script fails inside the page, and
                // the others still run because each is a separate load.
                view.loadUrl("javascript:(function() { " +
                        "document.getElementsByTagName('footer')[0].style.display = 'none'; " +
                        "})()");
                view.loadUrl("javascript:(function() { " +
                        "document.getElementsByClassName('hp_cards')[0].style.display = 'none'; " +
                        "})()");

                view.loadUrl("javascript:(function() { " +
                        "document.getElementsByClassName('information_block')[0].style.display = 'none'; " +
                        "})()");
                view.loadUrl("javascript:(function() { " +
                        "document.getElementsByClassName('hp_cards recommend_info')[0].style.display = 'none'; " +
                        "})()");
                view.loadUrl("javascript:(function() { " +
                        "document.getElementsByClassName('recommend_info')[1].style.display = 'none'; " +
                        "})()");
                view.loadUrl("javascript:(function() { " +
                        "document.getElementsByClassName('pull-right')[1].style.display = 'none'; " +
                        "})()");
                // The dialog is dismissed once the hide scripts are queued, whether or not each
                // one found its element.
                progressDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the WebView's error description in a toast and dismisses the loading
                // dialog, while the tracking dialog itself stays open.
                Toast.makeText(NewUsersOrdersHistoryOrder.this, "Error:" + description, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
        builder = new AlertDialog.Builder(this);
        builder.setView(customallert);
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The close image only dismisses the dialog. Because the dialog is cancelable, back or an
        // outside touch also close it.
        close.setOnClickListener(v -> alertDialog.dismiss());
    }
}
