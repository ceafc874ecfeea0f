/*
 * Lists the signed-in user's saved addresses and, when one is tapped, saves a new order built from
 * the cart extras of the launching intent, then runs the payment step picked by the "payment"
 * extra: a UPI app payment ("1"), a separate gateway screen ("2") or cash on delivery ("3"). On
 * start, initial fires two independent requests: payidfetch fills vpa, and volley fills
 * addresslist and binds the adapter. ordersave passes the server's order id to newviewpopup, which
 * keeps it in fetchorderid; orderupi and ordercod later post that id, so an order must be saved
 * before either update runs. UPI results arrive through the PaymentStatusListener callbacks, which
 * record the transaction and, on success, mark the order paid. Every request goes through
 * ShopApplication.queue with a Basic authorization header, a five-minute timeout and caching
 * turned off.
 */
package com.talverio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belbeto.mathanupipayment.MathanUpiPayment;
import com.belbeto.mathanupipayment.listener.PaymentStatusListener;
import com.belbeto.mathanupipayment.model.PaymentApp;
import com.belbeto.mathanupipayment.model.TransactionDetails;
import com.talverio.R;
import com.talverio.adapter.AddressAdapter;
import com.talverio.authentication.CancelationPolicy;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.model.AddressModel;
import com.talverio.url.URLS;
import com.talverio.helpers.ShopApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressChoose extends AppCompatActivity implements PaymentStatusListener{
    /**
     * Placeholder image, made visible whenever the list ends up empty after a fetch or after COD
     * filtering.
     */
    ImageView nothing;
    Intent intent;
    SessionManager sessionManager;
    /**
     * Both context and activity point at this same activity; context is used for dialogs, toasts
     * and intents, and activity is what the UPI payment builder is given.
     */
    Context context=this;
    DD4YouConfig dd4YouConfig;
    AlertDialog  dialog;
    RecyclerView recyclerView;
    /**
     * Rebuilt on every address response and handed straight to the adapter, so the adapter shows
     * whatever this list holds after filtering.
     */
    List<AddressModel>addresslist;

    /**
     * Payment mode code from the launching intent: "1" UPI, "2" gateway, "3" cash on delivery. It
     * picks the dialog in newviewpopup, turns on the pincode filter in volley, and is sent as
     * "mode" when the order is saved.
     */
    String payment;

    /**
     * Number of cart lines in the intent extras; ordersave reads the same count again from the
     * intent when it builds productN keys.
     */
    int totalproducts;
    /**
     * Order total as a whole-number string; the UPI path parses it as an int for the limit check
     * and appends ".00" for the payment request.
     */
    String amount;
    FloatingActionButton addnewaddress;
    /**
     * Built in initial as "SB" plus the current millisecond clock, so each call to initial (first
     * start, after a delete, after returning from the add-address screen) makes a new id. The same
     * value goes to the UPI app and to the order update.
     */
    String transactionId;
    /**
     * Payee address for UPI; stays empty until payidfetch gets a success response, and
     * newviewpopup refuses UPI while it is empty.
     */
    String vpa="";
    /**
     * Server order id of the order being paid; written by newviewpopup and read when orderupi or
     * ordercod build their POST parameters.
     */
    String fetchorderid="";
    /**
     * Written only on the UPI branch of newviewpopup, when the amount is under the limit.
     */
    String addrssid;
    Activity activity=this;
    /**
     * Reads the cart extras and, if the device has connectivity, builds the screen. getExtras()
     * must return a bundle, or the first getString throws NullPointerException; a missing key just
     * yields null (or 0 for the int).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_choose);
        dd4YouConfig=new DD4YouConfig(context);
        sessionManager=new SessionManager(context);
        intent=getIntent();
        amount=intent.getExtras().getString("amount");
        totalproducts=intent.getExtras().getInt("totalproducts");
        payment=intent.getExtras().getString("payment");
        // Without connectivity initial never runs, so no views are bound, no requests are sent and
        // the screen goes to Nointernet.callnointernet instead.
        if(dd4YouConfig.isInternetConnectivity()){
            initial();
        }
        else {
            Nointernet.callnointernet(context);

        }
    }

    /**
     * Sets up the toolbar, list and add button, makes a fresh addresslist and transactionId, then
     * starts the VPA and address requests. Because it is called again after a delete and after the
     * add-address screen returns, each call replaces the list object and the transaction id and
     * registers the click listeners again.
     */
    private void initial() {
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        // setSupportActionBar just above installs the toolbar, so getSupportActionBar is non-null
        // here and requireNonNull passes.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });
        recyclerView=findViewById(R.id.addressrecyler);
        nothing=findViewById(R.id.nobusiness);
        addnewaddress=findViewById(R.id.addnewaddress);
        // A grid with a span count of 1 behaves like a single-column vertical list.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(context,1);
        addresslist=new ArrayList<>();
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // Gives a value such as "SB" followed by 13 digits; a new one is made each time initial
        // runs, not per payment attempt.
        transactionId="SB"+System.currentTimeMillis();
        addresslist.clear();

        // The two requests are not ordered: if the user taps an address before the VPA response
        // arrives, vpa is still empty and the UPI branch shows the unavailable toast.
        payidfetch();
        volley();
        addnewaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,AddAdressActivity.class);
                // Request code 524536 is matched in onActivityResult, where any result, including
                // a cancelled one, reloads the screen.
                startActivityForResult(intent,524536);
            }
        });

    }





    /**
     * Runs after ordersave succeeds, with the saved order's id, and shows the confirmation dialog
     * for the current payment mode. The order id is stored in fetchorderid first so the later
     * update requests can read it. A payment value other than "1", "2" or "3" shows nothing.
     */
    private void newviewpopup(String addid,String orderid) {
        fetchorderid=orderid;
        if (payment.equals("1")) {
            // vpa is empty either because payidfetch has not answered yet or because the server
            // returned no usable address.
            if (vpa.isEmpty()) {
                Toast.makeText(context, "UPI Payment Not Availabe At this moment Please Try after Sometime", Toast.LENGTH_LONG).show();
            } else {
                // amount must be a plain integer string, since parseInt throws
                // NumberFormatException on values like "99.50". "25000" passes the check; "25001"
                // falls to the toast in the else branch.
                if(Integer.parseInt(amount)<25001) {
                    addrssid = addid;

                    AlertDialog.Builder alerti = new AlertDialog.Builder(context);

                    alerti.setTitle("Alert");
                    alerti.setMessage("1. Please Confirm Your order before making the payment.\n" +
                            "2. Once payment done we can't make refunds directly.\n" +
                            "3.Incase Any Cancellation of order Please Contact customer support(Mobile: 9000000000)");
                    // A non-cancelable dialog cannot be dismissed by back or by touching outside,
                    // so the user must pick one of its buttons.
                    alerti.setCancelable(false);
                    // Cancel sends the user to the order history; this path does not call any
                    // update request for the order that ordersave already stored.
                    alerti.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(AddressChoose.this, NewUsersOrdersHistory.class);
                            // REORDER_TO_FRONT brings an existing history activity in the task
                            // forward instead of stacking a second copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        }
                    });

                    alerti.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // transactionId is used as the transaction id, the reference id and
                            // the description, the merchant code is empty, and the amount gets two
                            // decimals, e.g. "1499" becomes "1499.00".
                            MathanUpiPayment.Builder builder = new MathanUpiPayment.Builder(activity)
                                    .with(PaymentApp.ALL)
                                    .setPayeeVpa(vpa)
                                    .setPayeeName(getResources().getString(R.string.app_name))
                                    .setTransactionId(transactionId)
                                    .setTransactionRefId(transactionId)
                                    .setPayeeMerchantCode("")
                                    .setDescription(transactionId)
                                    .setAmount(amount + ".00");
                            // The listener is set before startPayment so the result reaches
                            // onTransactionCompleted or onTransactionCancelled; any exception from
                            // build or start is shown as a toast and no payment begins.
                            try {
                                MathanUpiPayment mathanUpiPayment = builder.build();

                                // register a listener for update payment status
                                mathanUpiPayment.setPaymentStatusListener(AddressChoose.this);

                                // Start instant payment
                                mathanUpiPayment.startPayment();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                Toast.makeText(AddressChoose.this, exception.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    // Opens the cancellation policy screen; as with any AlertDialog button,
                    // tapping it also closes this dialog.
                    alerti.setNeutralButton("View Policy", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            Intent intent = new Intent(AddressChoose.this, CancelationPolicy.class);
                            startActivity(intent);
                        }
                    });


                    final AlertDialog alert1 = alerti.create();
                    alert1.show();
                    }
                    else{
                        // Amounts of 25001 and above end here with a toast and no payment dialog.
                        Toast.makeText(getApplicationContext(), "Not More than 25000 on Upi Payment Method", Toast.LENGTH_LONG).show();

                }
            }
        }
        else  if (payment.equals("2")) {
            // payment gateway
            AlertDialog.Builder alerti = new AlertDialog.Builder(context);
            // The gateway dialog uses the same wording and buttons as the UPI one, but Proceed
            // hands off to paygate and does not check vpa or the amount limit.
            alerti.setTitle("Alert");
            alerti.setMessage("1. Please Confirm Your order before making the payment.\n" +
                    "2. Once payment done we can't make refunds directly.\n" +
                    "3.Incase Any Cancellation of order Please Contact customer support(Mobile: 9000000000)");
            alerti.setCancelable(false);
            alerti.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent=new Intent(AddressChoose.this,NewUsersOrdersHistory.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            });

            alerti.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                paygate(addid, orderid);
                }
            });
            alerti.setNeutralButton("View Policy", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    Intent intent=new Intent(AddressChoose.this, CancelationPolicy.class);
                    startActivity(intent);
                }
            });



            final AlertDialog alert1 = alerti.create();
            alert1.show();
        }
        else if (payment.equals("3")) {
            // COD
            AlertDialog.Builder alerti = new AlertDialog.Builder(context);

            // The COD dialog has no policy button; its Proceed posts the order update directly.
            alerti.setTitle("Alert COD");
            alerti.setMessage("1. Please Confirm Your order before placing Order.\n" +
                    "2. Once Order Placed We can't accept Cancellation on COD order.\n" +
                    "3.Incase Any Cancellation of order Please Contact customer support(Mobile: 9000000000)");
            alerti.setCancelable(false);
            alerti.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // cancel() also notifies a cancel listener when one is set; none is set here,
                    // so it behaves like dismiss().
                    dialog.cancel();
                    Intent intent=new Intent(AddressChoose.this,NewUsersOrdersHistory.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            });

            alerti.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ordercod takes the order id from fetchorderid, which the first line of this
                    // method stored.
                    ordercod(addid);

                }
            });

            final AlertDialog alert1 = alerti.create();
            alert1.show();
        }
    }

    /**
     * Opens PaymentGateway with the amount and the saved order id as extras; this activity is not
     * finished and stays below it in the back stack.
     */
    private void paygate(String addid, String orderid) {
        Intent intent = new Intent(context, PaymentGateway.class);
        intent.putExtra("amount",amount);
        intent.putExtra("orderid",orderid);
        startActivity(intent);
    }

    /**
     * Called after a UPI success and posts transactionId and fetchorderid to NEWORDERUPDATE. On
     * "1" a success dialog leads to the order history; on "0" a toast shows transactionId so the
     * user can quote the payment. The progress dialog is dismissed on "1", "0", a JSON error and a
     * network error.
     */
    public void orderupi()  {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Updating Order Details Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.NEWORDERUPDATE,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");

                            // The JSON must contain "success", otherwise getString throws and the
                            // catch block reports the error.
                            if (success.equals("1")) {
                                progressDialog.dismiss();
                                AlertDialog.Builder alerti = new AlertDialog.Builder(context);
                                alerti.setTitle("Order Successfull");
                                alerti.setMessage("Your order will be proceeded shortly");
                                alerti.setCancelable(false);
                                alerti.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                                Intent intent =
                                                        new Intent(context, NewUsersOrdersHistory.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                    }
                                });


                                final AlertDialog alert1 = alerti.create();
                                alert1.show();
                            }
                            if (success.equals("0")) {
                                progressDialog.dismiss();
                                // The payment has already gone through when this runs, so the
                                // message includes transactionId to match the payment with the
                                // order.
                                Toast.makeText(context, "Payment Done but Order Not Updated. Please Contact customer support(Mobile: 9000000000) with Payment Id " + transactionId, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            Toast.makeText(context, "Error" + e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // NoConnectionError is tested together with TimeoutError, before the
                        // NetworkError branch, so a lost connection is reported as a timeout.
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

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Both values come from fields: transactionId from initial and fetchorderid from
                // newviewpopup, read when Volley builds the request body.
                params.put("payid", transactionId);
                params.put("orderid", fetchorderid);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header value is "Basic " plus Base64 of URLS.baseu and URLS.baseup joined by
                // a colon; NO_WRAP keeps a line break out of the header.
                String creds = String.format("%s:%s", URLS.baseu, URLS.baseup);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", auth);
                return params;
            }
        };
        // 300000 ms is five minutes. With Volley's default of one retry and a backoff multiplier
        // of 1, the retry waits 300000 + 300000 × 1 = 600000 ms, so a stalled request can keep the
        // progress dialog up for about fifteen minutes in all.
        int socketTimeout = 300000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Caching is turned off for this request, and clearing the cache of the queue from
        // ShopApplication.queue also drops cached responses held for any other request on that
        // queue.
        stringRequest.setShouldCache(false);
        RequestQueue mRequestQueue = ShopApplication.queue(this);
        mRequestQueue.getCache().clear();
        mRequestQueue.add(stringRequest);
    }

    /**
     * Fetches the payee VPA with a GET and no parameters, in the background with no progress
     * dialog. On "1" it takes "address" from the first element of "data" and stores it in vpa.
     */
    private void payidfetch() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URLS.PAYIDFETCH,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");
                            // "data" is read before success is checked, so a reply without a data
                            // array throws JSONException and shows the error toast even when
                            // success is "0".
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if(success.equals("1")){
                                // With success "1" but an empty data array, getJSONObject(0)
                                // throws JSONException, the toast shows and vpa stays empty.
                                JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                                    vpa= jsonObject1.getString("address");

                            }

                           // On "0" vpa stays empty, so a later UPI attempt gets the unavailable
                           // toast.
                           if (success.equals("0")){

                            }


                        } catch (JSONException e) {
                            Toast.makeText(context, "Error" + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String creds = String.format("%s:%s", URLS.baseu, URLS.baseup);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", auth);
                return params;
            }
        };

        int socketTimeout = 300000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        RequestQueue mRequestQueue = ShopApplication.queue(this);
        mRequestQueue.getCache().clear();
        mRequestQueue.add(stringRequest);
    }

    /**
     * Marks the saved order as cash on delivery by posting fetchorderid with payid "COD" to the
     * same update endpoint orderupi uses. "1" shows the success dialog leading to the order
     * history, "0" shows a failure toast; network and JSON errors only dismiss the progress dialog
     * and show a toast.
     */
    public void ordercod(String addid)  {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Updating Order Details Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.NEWORDERUPDATE,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");

                            if (success.equals("1")) {
                                progressDialog.dismiss();
                                AlertDialog.Builder alerti = new AlertDialog.Builder(context);
                                alerti.setTitle("Order Successfull");
                                alerti.setMessage("Your Order Will be Proceeded Shortly");
                                alerti.setCancelable(false);
                                alerti.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent =
                                                new Intent(context, NewUsersOrdersHistory.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                });


                                final AlertDialog alert1 = alerti.create();
                                alert1.show();
                            }
                            if (success.equals("0")) {
                                progressDialog.dismiss();
                                Toast.makeText(context, "Order Not Placed Please Try Again", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            Toast.makeText(context, "Error" + e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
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

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The literal "COD" takes the place of a payment id, so the update endpoint gets
                // the same two keys on both the UPI and the COD path.
                params.put("orderid", fetchorderid);
                params.put("payid", "COD");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String creds = String.format("%s:%s", URLS.baseu, URLS.baseup);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", auth);
                return params;
            }
        };
        int socketTimeout = 300000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        RequestQueue mRequestQueue = ShopApplication.queue(this);
        mRequestQueue.getCache().clear();
        mRequestQueue.add(stringRequest);
    }





    /**
     * Fetches the user's addresses with a POST and fills the list. On "1" it builds the models,
     * drops non-matching pincodes when the mode is COD, then either shows the placeholder or binds
     * a clickable adapter with a fade-in. On "0" it binds an empty adapter. A JSON error or any
     * network error closes the screen through onBackPressed.
     */
    public void volley() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Fetching Address Details.....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.ADDRESSFETCH,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");
                            // As in payidfetch, "data" must be present even when success is "0",
                            // or the catch block closes the screen.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Clearing before refilling keeps a repeat fetch from showing an
                            // address twice.
                            addresslist.clear();
                            if (success.equals("1")) {
                                nothing.setVisibility(View.GONE);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    addresslist.add(new AddressModel(
                                            jsonObject1.getString("address_id"),
                                            jsonObject1.getString("name"),
                                            jsonObject1.getString("street"),
                                            jsonObject1.getString("city"),
                                            jsonObject1.getString("pincode"),
                                            jsonObject1.getString("mobile"), "0"));
                                }
                                // COD is only offered for Tamil Nadu pincodes (60-64)
                                if (payment.equals("3")) {
                                    // Keeps only pincodes starting with one of the five prefixes
                                    // 60 to 64. Removing during a forward loop shifts the next
                                    // element into slot i, so i is moved back to check that slot.
                                    // With pincodes [600001, 110001, 500001]: at i=1 110001 is
                                    // removed and i goes to 0, the loop moves to i=1, now 500001,
                                    // which is also removed; the list ends as [600001].
                                    for (int i = 0; i < addresslist.size(); i++) {
                                        if (!addresslist.get(i).getPincode().startsWith("60") && !addresslist.get(i).getPincode().startsWith("61") && !addresslist.get(i).getPincode().startsWith("62") && !addresslist.get(i).getPincode().startsWith("63") && !addresslist.get(i).getPincode().startsWith("64")) {
                                            addresslist.remove(i);
                                            i--;
                                            // The toast is raised once for every removed address,
                                            // not once per fetch.
                                            Toast.makeText(context, "COD Only For TamilNadu", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                // A list left empty after filtering gets an adapter whose clicks
                                // do nothing, plus the placeholder image.
                                if(addresslist.isEmpty()){
                                    addresslist.clear();
                                    recyclerView.setAdapter(new AddressAdapter(addresslist, context, new AddressAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AddressModel item) {
                                        }
                                    }));
                                    nothing.setVisibility(View.VISIBLE);
                                }
                                else {
                                    //Adapter
                                    recyclerView.setAdapter(new AddressAdapter(addresslist, context, new AddressAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AddressModel item) {
                                            // A single tap saves an order for that address
                                            // straight away; the payment confirmation only appears
                                            // after the save succeeds.
                                            ordersave(item.getAddressid());
                                        }
                                    }));

                                    // The pre-draw listener runs just before the first frame after
                                    // the adapter is set, when the visible rows exist as children,
                                    // and fades them in one after another.
                                    recyclerView.getViewTreeObserver().addOnPreDrawListener(
                                            new ViewTreeObserver.OnPreDrawListener() {
                                                @Override
                                                public boolean onPreDraw() {
                                                    // Prevent being called again
                                                    recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);

                                                    // Only children already laid out are animated. Each
                                                    // fade lasts 400 ms and starts i × 100 ms late, so
                                                    // with four rows the last one starts at 300 ms and
                                                    // is fully shown at 700 ms.
                                                    for (int i = 0; i < recyclerView.getChildCount(); i++) {
                                                        View v = recyclerView.getChildAt(i);
                                                        v.setAlpha(0.0f);
                                                        v.animate().alpha(1.0f)
                                                                .setDuration(400)
                                                                .setStartDelay(i * 100)
                                                                .start();

                                                    }
                                                    // Returning true lets the frame draw; false would
                                                    // cancel this draw pass.
                                                    return true;
                                                }
                                            });

                                }




                                // The progress dialog is dismissed only after the adapter is in
                                // place, so the user cannot tap the list while it is being
                                // rebuilt.
                                progressDialog.dismiss();
                            }
                            // "0" means the server has no addresses; an empty adapter replaces any
                            // earlier list and the placeholder is shown.
                            if (success.equals("0")) {
                                addresslist.clear();
                                recyclerView.setAdapter(new AddressAdapter(addresslist, context, new AddressAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AddressModel item) {
                                    }
                                }));
                                nothing.setVisibility(View.VISIBLE);

                                progressDialog.dismiss();

                            }

                        } catch (JSONException e) {
                            // A malformed reply closes the screen, so the user returns to the
                            // previous screen instead of seeing an empty list.
                            progressDialog.dismiss();
                            onBackPressed();

                            Toast.makeText(context, "Error" + e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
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
                        // Every network error closes the screen, including error types that
                        // matched none of the branches above and so got no toast.
                        onBackPressed();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The user id comes from the stored session under "ID", read when Volley builds
                // the body, not when volley() is called.
                String userId = sessionManager.getUserDetail().get("ID");
                params.put("userid", userId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String creds = String.format("%s:%s", URLS.baseu, URLS.baseup);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", auth);
                return params;
            }
        };
        int socketTimeout = 300000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        RequestQueue mRequestQueue = ShopApplication.queue(this);
        mRequestQueue.getCache().clear();
        mRequestQueue.add(stringRequest);
    }


    /**
     * Deletes an address by posting the user id and the address id to DELETEADDRESS. On "1" it
     * reruns initial, which reloads the VPA and the addresses and also makes a new transactionId;
     * on "0" it shows a failure toast.
     */
    public void delete(String addid){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Deleting  Address .....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.DELETEADDRESS,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");

                            if (success.equals("1")) {
                                progressDialog.dismiss();
                                initial();

                            }
                            if (success.equals("0")) {
                                progressDialog.dismiss();
                                Toast.makeText(context, "Delete Failed", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            Toast.makeText(context, "Error" + e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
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

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // A new SessionManager is created here instead of using the field; both are built
                // from this activity's context.
                String userId = new SessionManager(context).getUserDetail().get("ID");
                params.put("userid", userId);
                params.put("addid", addid);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String creds = String.format("%s:%s", URLS.baseu, URLS.baseup);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", auth);
                return params;
            }
        };
        int socketTimeout = 300000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        RequestQueue mRequestQueue = ShopApplication.queue(this);
        mRequestQueue.getCache().clear();
        mRequestQueue.add(stringRequest);

    }


    /**
     * Any return from the add-address screen reloads everything through initial, whatever the
     * result code, so a newly added address shows without extra checks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==524536){
            initial();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * finish() after super makes sure the activity closes; volley relies on this to leave the
     * screen after a fetch error.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Records a UPI result with TSAVE whatever its status. The reply is only parsed; "1" and "0"
     * lead to no action, and only JSON or network errors are shown to the user.
     */
    private void saveTransaction(TransactionDetails savetr) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.TSAVE,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");


                            if(success.equals("1")){

                            }

                            if (success.equals("0")){
                            }


                        } catch (JSONException e) {
                            Toast.makeText(context, "Error" + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String creds = String.format("%s:%s", URLS.baseu, URLS.baseup);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", auth);
                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                HashMap<String, String> user = sessionManager.getUserDetail();
                // "tran" and "txnref" both carry the transaction reference id, and "txnid" the
                // transaction id; both come from the details passed in, which the payment request
                // filled with transactionId.
                params.put("tran", savetr.getTransactionRefId().toString());
                params.put("userid", user.get("ID"));
                params.put("txnid", savetr.getTransactionId());
                // The amount is read from the launching intent again, which holds the same string
                // as the amount field.
                params.put("amount",intent.getExtras().getString("amount"));
                params.put("txnref", savetr.getTransactionRefId().toString());
                // An approval reference can be missing, for example when no payment was completed,
                // so an empty string is sent instead of calling toString on null.
                if (savetr.getApprovalRefNo() == null) {
                    params.put("approval", "");
                } else {

                    params.put("approval", savetr.getApprovalRefNo().toString());
                }
                // The date uses the device's default time zone and locale in day-month-year form,
                // e.g. "05-03-2024"-style strings with two-digit day and month.
                Date d = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                String todaysdate = sdf.format(d);
                params.put("date", todaysdate);
                // Twelve-hour time with an AM/PM marker, e.g. 15:05:09 becomes "03:05:09 PM"; the
                // marker text depends on the device locale.
                DateFormat df = new SimpleDateFormat("hh:mm:ss a");
                Date today = new Date();
                String datetime = df.format(today);
                params.put("time", datetime);
                // The status enum's name, such as "SUCCESS" or "FAILURE", is sent as text.
                params.put("status", savetr.getTransactionStatus().toString());
                return params;

            }
        };

        int socketTimeout = 300000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        RequestQueue mRequestQueue = ShopApplication.queue(this);
        mRequestQueue.getCache().clear();
        mRequestQueue.add(stringRequest);

    }



    /**
     * The last transaction details received from the UPI callback, kept after
     * onTransactionCompleted stores them.
     */
    TransactionDetails savetr;

    /**
     * The user backed out of the UPI app; only a toast is shown, and the saved order gets no
     * update request from here.
     */
    @Override
    public void onTransactionCancelled() {

        Toast.makeText(context, "Payment Cancelled By User Try Again !", Toast.LENGTH_LONG).show();

    }

    /**
     * Logs and keeps the result, posts it to the server first so every status is recorded, then
     * acts on the status. A status other than the three cases gets only the save.
     */
    @Override
    public void onTransactionCompleted(TransactionDetails savetr) {
        Log.d("TransactionDetails", savetr.toString());
        this.savetr=savetr;
        saveTransaction(savetr);
        // The switch runs straight after saveTransaction is queued, so the record request and any
        // order update that follows are sent without waiting on each other.
        switch (savetr.getTransactionStatus()) {
            case SUBMITTED:
                onTransactionSubmitted();
                break;
            case SUCCESS:
                onTransactionSuccess();
                break;
            case FAILURE:
                onTransactionFailed();
                break;
        }
    }

    /**
     * A successful UPI payment marks the saved order as paid by posting transactionId through
     * orderupi.
     */
    private void onTransactionSuccess() {
        orderupi();
    }

    /**
     * A submitted-but-unconfirmed payment does not update the order; the dialog tells the user to
     * wait, and OK returns to HomeActivity.
     */
    private void onTransactionSubmitted() {
        AlertDialog.Builder alerti = new AlertDialog.Builder(context);

        alerti.setTitle("Payment Pending");
        alerti.setMessage("Please Wait for refund. Incase any success change or not refunded send screenshot to Admin ");
        alerti.setCancelable(false);
        alerti.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, HomeActivity.class);
                // CLEAR_TASK with NEW_TASK removes this activity and the rest of its task before
                // HomeActivity starts, so back does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        });
        final AlertDialog alert1 = alerti.create();
        alert1.show();

    }

    /**
     * A failed payment shows a toast and leaves the order as saved; the FAILURE record has already
     * been sent by onTransactionCompleted.
     */
    private void onTransactionFailed() {
        if( savetr== null){
            Toast.makeText(context, "Payment Failed", Toast.LENGTH_LONG).show();
        }
        else{
            Toast.makeText(context, "Payment Failed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves a new order for the chosen address with NEWORDERSAVE. On "1" it opens
     * NewOrderDetailList for the returned order id and then shows the payment dialog through
     * newviewpopup with that same id. On "0" or an error only a toast is shown and no payment step
     * starts.
     */
    public void ordersave(String addressidf) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Order Saving Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.NEWORDERSAVE,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");

                            // The reply must contain "orderid" along with success "1"; a missing
                            // key throws JSONException and the catch block dismisses the dialog
                            // and shows the error.
                            if (success.equals("1")) {
                                progressDialog.dismiss();

                                    // dcpay "1" is passed to the detail screen as a plain string
                                    // flag.
                                    Intent intent =
                                            new Intent(context, NewOrderDetailList.class);
                                    intent.putExtra("orderid", jsonObject.getString("orderid"));
                                    intent.putExtra("dcpay", "1");
                                    context.startActivity(intent);
                                    // The dialog is built on this activity's context, so it
                                    // belongs to this activity even though the detail screen was
                                    // just started.
                                    newviewpopup(addressidf, jsonObject.getString("orderid"));

                            }
                            if (success.equals("0")) {

                                Toast.makeText(context, "Order Save Failed!", Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            Toast.makeText(context, "Error" + e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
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

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String creds = String.format("%s:%s", URLS.baseu, URLS.baseup);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", auth);
                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                String userId = sessionManager.getUserDetail().get("ID");
                params.put("userid", userId);
                // "0" stands for no payment id yet; the real id is sent later by orderupi, or
                // "COD" by ordercod.
                params.put("payid", "0");
                params.put("addressid",addressidf);
                // prc is raised before the key is built, so keys count from 1; totalproducts 2
                // gives product1, product1q, product1i, product2, product2q and product2i.
                int prc=0;
                params.put("totalproducts", String.valueOf(intent.getExtras().getInt("totalproducts")));
                // each product is sent as productN with its quantity (q) and install flag (i)
                while(prc< intent.getExtras().getInt("totalproducts")){
                    prc=prc+1;
                    String skey="product"+prc;
                    // String.valueOf on a missing extra gives the literal text "null", so a gap in
                    // the cart extras is sent as "null" instead of failing.
                    String fetchprodid=String.valueOf(intent.getExtras().getString(skey));
                    String fetchqut=String.valueOf(intent.getExtras().getString(skey+"q"));
                    String fetchinstall=String.valueOf(intent.getExtras().getString(skey+"i"));
                    params.put(skey,fetchprodid);
                    params.put(skey+"q",fetchqut);
                    params.put(skey+"i",fetchinstall);

                }
                // Date and time use the same formats as saveTransaction, taken when Volley builds
                // the body.
                Date d = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                String todaysdate = sdf.format(d);
                params.put("date", todaysdate);
                DateFormat df = new SimpleDateFormat("hh:mm:ss a");
                Date today = new Date();
                String datetime = df.format(today);
                params.put("time", datetime);
                // Sends the same mode code that chose the payment dialog, so the server knows the
                // intended payment type before any payment is made.
                params.put("mode",payment);
                params.put("charges", intent.getExtras().getString("charges"));
                params.put("comode",intent.getExtras().getString("comode"));
                params.put("upi","0");
                String type= sessionManager.getUserDetail().get("TYPE");
                // The session must hold "TYPE", since toLowerCase on null throws
                // NullPointerException while the body is built; the value is lower-cased with the
                // device's default locale.
                params.put("usertype",type.toLowerCase());

                return params;
            }
        };
        int socketTimeout = 300000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        RequestQueue mRequestQueue = ShopApplication.queue(this);
        mRequestQueue.getCache().clear();
        mRequestQueue.add(stringRequest);
    }

}
