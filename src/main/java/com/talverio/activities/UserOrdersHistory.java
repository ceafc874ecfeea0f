/*
 * Lists orders in one column. An admin session loads from ADMINORDERS; any other session loads its
 * own orders from ORDERSFETCH. Both are POSTs that carry the session's user id and a Basic auth
 * header. onCreate checks connectivity, then login, before initial() binds the views and picks the
 * fetch by the session's "TYPE". Both fetches clear and refill the shared productlist, and tapping
 * a row opens OrderDetailList with its order id. Back always returns to HomeActivity.
 */
package com.talverio.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talverio.R;
import com.talverio.adapter.UsersOrdersAdapter;
import com.talverio.authentication.LoginMobileVerify;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.model.UsersOrdersModel;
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

public class UserOrdersHistory extends AppCompatActivity {
    /**
     * The activity itself, used as the Context for toasts, dialogs, adapters and intents
     * throughout.
     */
    Context context = this;
    DD4YouConfig dd4YouConfig;
    RecyclerView recyclerView;
    /**
     * Shared by both fetch methods. Each successful response clears it before refilling, so
     * repeated loads do not duplicate rows.
     */
    List<UsersOrdersModel> productlist;
    SessionManager sessionManager;
    TextView title;
    ImageView nothing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_orders_history);
        dd4YouConfig = new DD4YouConfig(context);
        sessionManager = new SessionManager(context);

        // Connectivity is checked before login. A logged-out user is sent to LoginMobileVerify
        // without finishing this activity, and initial() does not run.
        if (dd4YouConfig.isInternetConnectivity()) {
            if (sessionManager.isLoggin()) {
                initial();
            } else {
                Intent intent = new Intent(UserOrdersHistory.this, LoginMobileVerify.class);
                startActivity(intent);
            }
        } else {
            Nointernet.callnointernet(context);
        }
    }

    private void initial() {

        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.ordersrecyler);
        title = findViewById(R.id.title);
        nothing = findViewById(R.id.nobusiness);
        // A span count of 1 makes the grid a single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        productlist = new ArrayList<>();
        // The session map must hold a "TYPE" entry, because type.equals would throw on null.
        HashMap<String, String> userdetails = sessionManager.getUserDetail();
        String type = userdetails.get("TYPE");
        // Admins see all recent orders, other users only their own
        if (type.equals("Admin")) {
            title.setText("Recent Orders");
            adminall();
        } else {
            title.setText("My Orders");
            fetchall();
        }
    }

    /**
     * Loads the admin order list with no progress dialog, so nothing indicates loading while the
     * POST runs. Request setup matches fetchall() except the URL and that "chargescod" is read
     * from the response.
     */
    public void adminall() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.ADMINORDERS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String success = object.getString("success");
                    // "data" is read before success is tested, so a response without it goes to
                    // the catch block whatever its flag.
                    JSONArray jsonArray = object.getJSONArray("data");
                    if (success.equals("1")) {
                        nothing.setVisibility(View.GONE);
                        // Cleared before the loop so rows from an earlier load are replaced, not
                        // appended.
                        productlist.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String orderid = jsonObject.getString("orderidsingle");
                            String name = jsonObject.getString("name");
                            String totalqnty = jsonObject.getString("totalquantity");
                            String date = jsonObject.getString("date");
                            String time = jsonObject.getString("time");
                            String status = jsonObject.getString("orderstatus");
                            String amount = jsonObject.getString("amount");
                            String delivery = jsonObject.getString("delivery");
                            String cname = jsonObject.getString("c_name");
                            String cid = jsonObject.getString("c_id");
                            String courierid = jsonObject.getString("courier_id");
                            String chargescod = jsonObject.getString("chargescod");
                            // Builds a five-line address: name, street, city, pincode and order
                            // mobile, each on its own line. "name" is also kept separately above.
                            String address = jsonObject.getString("name") + "\n" + jsonObject.getString("street") + "\n" +
                                    jsonObject.getString("city") + "\n" + jsonObject.getString("pincode") + "\n"
                                    + jsonObject.getString("ordermobile");
                            String transactionid = jsonObject.getString("transaction_id");
                            // Constructor order differs from read order: delivery is passed before
                            // amount, and chargescod comes last.
                            productlist.add(new UsersOrdersModel(orderid, name, totalqnty, date, time, status, delivery, amount, cname, cid, courierid, address, transactionid, chargescod));
                        }
                        // Made visible again because an earlier "0" response may have hidden the
                        // list.
                        recyclerView.setVisibility(View.VISIBLE);
                        UsersOrdersAdapter usersOrdersAdapter = new UsersOrdersAdapter(productlist, context, new UsersOrdersAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(UsersOrdersModel usersOrdersModel) {
                                Intent intent = new Intent(context, OrderDetailList.class);
                                intent.putExtra("orderid", usersOrdersModel.getOrderid());
                                startActivity(intent);
                            }
                        });
                        recyclerView.setAdapter(usersOrdersAdapter);
                    }
                    if (success.equals("0")) {
                        recyclerView.setVisibility(View.GONE);
                        nothing.setVisibility(View.VISIBLE);
                        productlist.clear();
                        // An empty adapter with a no-op click listener replaces any previous one,
                        // so old rows do not remain under the empty-state image.
                        UsersOrdersAdapter usersOrdersAdapter = new UsersOrdersAdapter(productlist, context, new UsersOrdersAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(UsersOrdersModel usersOrdersModel) {
                            }
                        });
                        recyclerView.setAdapter(usersOrdersAdapter);
                    }
                } catch (JSONException e) {
                    // On a parse failure only a toast is shown, and the screen stays open, unlike
                    // SubCategory.
                    e.printStackTrace();
                    Toast.makeText(context, "Try Again!" + e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley's NoConnectionError extends NetworkError, so it must be tested here
                // first. Unmatched error types show no toast, and the screen stays open either
                // way.
                if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                    Toast.makeText(context, "Timeout Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    ;
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(context, "Auth Failure Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    ;
                } else if (error instanceof ServerError) {
                    Toast.makeText(context, "Server Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    ;
                } else if (error instanceof NetworkError) {
                    Toast.makeText(context, "Network Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    ;
                } else if (error instanceof ParseError) {
                    Toast.makeText(context, "Parse Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    ;
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same Basic authorization header as fetchall(), built from the two URLS values
                // joined by a colon.
                String credentials = URLS.baseu + ":" + URLS.baseup;
                String base64Encoded = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Basic " + base64Encoded);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body. The user id is read from the
                // session when the request is sent, not when it is queued.
                Map<String, String> paramsV = new HashMap<>();
                HashMap<String, String> userDetails = sessionManager.getUserDetail();
                String userId = userDetails.get("ID");
                paramsV.put("userid", userId);
                return paramsV;
            }
        };
        // Five-minute (300000 ms) initial timeout. Retry count and backoff multiplier are Volley's
        // defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off for this request, and the queue's whole cache is cleared before adding
        // it, so no stored response can be served.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = ShopApplication.queue(UserOrdersHistory.this);
        Cache cache = requestQueue.getCache();
        cache.clear();
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the signed-in user's own orders behind a non-cancelable progress dialog. Every handled
     * path dismisses it: success "1", success "0", a JSON error and a network error.
     */
    public void fetchall() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Order Details Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.ORDERSFETCH, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String success = object.getString("success");
                    // As in adminall(), a missing "data" key throws before the success flag is
                    // checked.
                    JSONArray jsonArray = object.getJSONArray("data");
                    if (success.equals("1")) {
                        nothing.setVisibility(View.GONE);
                        productlist.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String orderid = jsonObject.getString("orderidsingle");
                            String name = jsonObject.getString("name");
                            String totalqnty = jsonObject.getString("totalquantity");
                            String date = jsonObject.getString("date");
                            String time = jsonObject.getString("time");
                            String status = jsonObject.getString("orderstatus");
                            String amount = jsonObject.getString("amount");
                            String delivery = jsonObject.getString("delivery");
                            String cname = jsonObject.getString("c_name");
                            String cid = jsonObject.getString("c_id");
                            String courierid = jsonObject.getString("courier_id");
                            // Fixed to "0" for user orders, since "chargescod" is not read from
                            // this response.
                            String chargescod = "0";
                            String address = jsonObject.getString("name") + "\n" + jsonObject.getString("street") + "\n" +
                                    jsonObject.getString("city") + "\n" + jsonObject.getString("pincode") + "\n"
                                    + jsonObject.getString("ordermobile");
                            String transactionid = jsonObject.getString("transaction_id");
                            productlist.add(new UsersOrdersModel(orderid, name, totalqnty, date, time, status, delivery, amount, cname, cid, courierid, address, transactionid,chargescod));
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        UsersOrdersAdapter usersOrdersAdapter = new UsersOrdersAdapter(productlist, context, new UsersOrdersAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(UsersOrdersModel usersOrdersModel) {
                                Intent intent = new Intent(context, OrderDetailList.class);
                                intent.putExtra("orderid", usersOrdersModel.getOrderid());
                                startActivity(intent);
                            }
                        });
                        recyclerView.setAdapter(usersOrdersAdapter);
                        // Dismissed only after the adapter is installed, so the list is in place
                        // when the dialog goes away.
                        progressDialog.dismiss();
                    }
                    if (success.equals("0")) {
                        // The list is hidden and the empty-state image shown. The empty adapter
                        // below clears any rows from a previous load.
                        recyclerView.setVisibility(View.GONE);
                        nothing.setVisibility(View.VISIBLE);
                        productlist.clear();
                        UsersOrdersAdapter usersOrdersAdapter = new UsersOrdersAdapter(productlist, context, new UsersOrdersAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(UsersOrdersModel usersOrdersModel) {
                            }
                        });
                        recyclerView.setAdapter(usersOrdersAdapter);
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    // Dismissed before the toast so the error message is not hidden behind the
                    // blocking dialog.
                    progressDialog.dismiss();
                    Toast.makeText(context, "Try Again!" + e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed first on every error, including types that match no branch below and
                // so show no toast.
                progressDialog.dismiss();
                if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                    Toast.makeText(context, "Timeout Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    ;
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(context, "Auth Failure Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    ;
                } else if (error instanceof ServerError) {
                    Toast.makeText(context, "Server Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    ;
                } else if (error instanceof NetworkError) {
                    Toast.makeText(context, "Network Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    ;
                } else if (error instanceof ParseError) {
                    Toast.makeText(context, "Parse Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    ;
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String credentials = URLS.baseu + ":" + URLS.baseup;
                String base64Encoded = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Basic " + base64Encoded);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Same single "userid" form field as adminall(), taken from the session's "ID"
                // entry.
                Map<String, String> paramsV = new HashMap<>();
                HashMap<String, String> userDetails = sessionManager.getUserDetail();
                String userId = userDetails.get("ID");
                paramsV.put("userid", userId);
                return paramsV;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The response is not cached, and the queue's cache is emptied before sending.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = ShopApplication.queue(UserOrdersHistory.this);
        Cache cache = requestQueue.getCache();
        cache.clear();
        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super: it always starts HomeActivity. CLEAR_TOP removes activities
        // above an existing HomeActivity in the task, and finish() removes this screen as well.
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
