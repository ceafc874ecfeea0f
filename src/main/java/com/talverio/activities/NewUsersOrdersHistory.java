/*
 * Shows a non-admin user's orders as a paged list loaded from the server, asking for ten per page.
 * onCreate checks connectivity, login and account type. Admins go to UserOrdersHistory; everyone
 * else goes through initial, which sets up the toolbar and list and fetches page 0. Each time the
 * NestedScrollView reaches its bottom, its listener asks fetchall for the next page. fetchall
 * appends the parsed orders to the shared productlist and binds a fresh adapter over the whole
 * list. Page 0 clears the list and toggles the empty-state image, and tapping an order opens
 * NewOrderDetailList with its order id.
 */
package com.talverio.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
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

public class NewUsersOrdersHistory extends AppCompatActivity {
    Context context = this;


    DD4YouConfig dd4YouConfig;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * Holds every order loaded so far across all pages; it is cleared only when a page 0 response
     * arrives.
     */
    List<NewOrderListModel> productlist;
    NestedScrollView nestedScrollView;
    SessionManager sessionManager;
    ImageView nothing;
    /**
     * Index of the last page requested. The scroll listener pre-increments it, so the first bottom
     * hit requests page 1.
     */
    int page = 0;
    int limit = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_users_orders_history);

        dd4YouConfig = new DD4YouConfig(context);
        sessionManager = new SessionManager(context);
        // Without connectivity the no-internet helper runs and setup stops here, so none of the
        // views or the list are set up.
        if (!dd4YouConfig.isInternetConnectivity()) {
            Nointernet.callnointernet(context);
            return;
        }
        if (!sessionManager.isLoggin()) {

            startActivity(new Intent(NewUsersOrdersHistory.this, LoginMobileVerify.class));
            finish();
            return;
        }


        // The TYPE detail must be present or requireNonNull throws. The comparison lower-cases it
        // first, so "Admin" also redirects.
        if (Objects.requireNonNull(sessionManager.getUserDetail().get("TYPE")).toLowerCase().equals("admin")) {
            startActivity(new Intent(this, UserOrdersHistory.class));
            finish();
        } else {
            initial();
        }
    }

    private void initial() {
        // Resetting matters because onResume calls initial again, which restarts paging from the
        // first page.
        page = 0;
        limit = 10;
        Toolbar toolbar2 = findViewById(R.id.toolbar2);

        setSupportActionBar(toolbar2);
        toolbar2.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);

        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar2.setNavigationOnClickListener(view -> {
            onBackPressed();
        });

        recyclerView = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.progressbar);
        nestedScrollView = findViewById(R.id.nested);
        nothing = findViewById(R.id.nobusiness);


        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Nested scrolling is off so that the NestedScrollView, not the RecyclerView, does the
        // scrolling and reports the positions the listener below checks.
        recyclerView.setNestedScrollingEnabled(false);

        productlist = new ArrayList<>();

        fetchall(page, limit);


        // Load the next page once the list is scrolled to the bottom
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Fires only at the exact bottom, where scrollY equals the content height minus the
            // viewport height. With a 2400 px child in an 1800 px view, that is scrollY 600.
            if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                fetchall(++page, limit);
            }
        });
    }

    /**
     * The page and limit parameters shadow the fields. The response handler and getParams
     * therefore see the page this call asked for, even if the field has moved on before the reply
     * arrives.
     */
    public void fetchall(int page, int limit) {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URLS.ORDERSFETCHNEW,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        String success = jsonObject.getString("success");
                        // "data" is read before success is checked, so a reply without a data
                        // array takes the JSONException path even when success is "0".
                        JSONArray orders = jsonObject.getJSONArray("data");
                        if (success.equals("1")) {
                            // Only the first page clears earlier rows; later pages append to them.
                            if (page == 0) {
                                nothing.setVisibility(View.GONE);
                                productlist.clear();
                            }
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
                            // Each page replaces the old adapter with a new one over the whole
                            // accumulated list.
                            RecyclerView.Adapter userordersadapter = new NewUsersOrdersAdapter(productlist, context, newOrderListModel -> {
                                Intent intent = new Intent(context, NewOrderDetailList.class);
                                intent.putExtra("orderid", newOrderListModel.getOrderid());
                                startActivity(intent);
                            });
                            recyclerView.setAdapter(userordersadapter);
                            progressBar.setVisibility(View.GONE);
                        }
                        // For any page after 0, a "0" reply leaves the loaded rows in place and
                        // only hides the progress bar. For page 0 it shows the empty image and
                        // binds an adapter whose click does nothing.
                        if (success.equals("0")) {
                            if (page == 0) {
                                recyclerView.setVisibility(View.GONE);
                                nothing.setVisibility(View.VISIBLE);
                                productlist.clear();
                                RecyclerView.Adapter userordersadapter = new NewUsersOrdersAdapter(productlist, context, newOrderListModel -> {
                                });
                                recyclerView.setAdapter(userordersadapter);

                            }

                            progressBar.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, "Try Again!" + e.toString(), Toast.LENGTH_LONG).show();
                    }

                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    // NoConnectionError is a subclass of Volley's NetworkError, so it is tested
                    // first to get the timeout message. An error of none of these types shows no
                    // toast, though the progress bar is still hidden.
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
                // Sent as POST form fields: the session's user id, plus the page index and page
                // size as decimal strings.
                Map<String, String> params = new HashMap<>();
                params.put("userid", sessionManager.getUserDetail().get("ID"));
                params.put("page", String.valueOf(page));
                params.put("limit", String.valueOf(limit));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                String uname = URLS.baseu;
                String upass = URLS.baseup;
                String base = uname + ":" + upass;
                // Builds an HTTP Basic value from the configured name and password joined by a
                // colon. NO_WRAP keeps the Base64 text on one line, since a line break would
                // corrupt the header.
                String auth = "Basic "
                        + Base64.encodeToString(base.getBytes(), Base64.NO_WRAP);
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", auth);
                return headers;
            }
        };

        // Sets a timeout of 300000 ms (five minutes), with Volley's default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        300000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        // Caching is off and the cache cleared so every page comes from the server, not a stored
        // response.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = ShopApplication.queue(this);
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP brings an existing HomeActivity forward and drops the activities above it;
        // this one also finishes.
        startActivity(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume while connected, the screen is rebuilt and page 0 is fetched again. This
        // includes the first resume right after onCreate.
        if (dd4YouConfig.isInternetConnectivity()) {
            initial();
        } else
            Nointernet.callnointernet(context);
    }

}
