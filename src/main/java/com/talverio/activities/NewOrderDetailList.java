package com.talverio.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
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
import com.android.volley.toolbox.Volley;
import com.talverio.R;
import com.talverio.adapter.OrderProductListAdapter;
import com.talverio.model.OrderProductListModel;
import com.talverio.url.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The products of one order ("orderid"); a row's remove button takes its product out of the order. */
public class NewOrderDetailList extends AppCompatActivity {
    Context context = this;
    RecyclerView recyclerView;
    ImageView nothing;
    String orderid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_order_detail_list);
        orderid = getIntent().getStringExtra("orderid");
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        recyclerView = findViewById(R.id.orderproductrecyler);
        nothing = findViewById(R.id.nobusiness);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        fetch();
    }

    String detailsUrl() {
        return URLS.ORDERSFETCHNEWDETAILS;
    }

    private void fetch() {
        post(detailsUrl(), "Fetching Order Details.....", jsonObject -> {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            List<OrderProductListModel> productlist = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                productlist.add(new OrderProductListModel(row.getString("product_id"), row.getString("name"), row.getString("quantity"),
                        row.getString("logo"), row.getString("price"), row.getString("outofstock"), row.getString("pending")));
            }
            nothing.setVisibility(productlist.isEmpty() ? View.VISIBLE : View.GONE);
            recyclerView.setAdapter(new OrderProductListAdapter(productlist, context, item -> {
            }));
        }, "orderid", orderid);
    }

    public void det(OrderProductListModel item) {
        post(URLS.DELETEFROMORDER, "Removing from Order Please Wait...", jsonObject -> {
            if (jsonObject.getString("success").equals("1")) {
                fetch();
            } else {
                Toast.makeText(context, "Try Again", Toast.LENGTH_LONG).show();
            }
        }, "orderid", orderid, "productid", item.getProductid());
    }

    private interface Answer {
        void on(JSONObject jsonObject) throws JSONException;
    }

    /** POSTs the key/value pairs with the app's header and dialog, and hands the parsed answer on. */
    private void post(String url, String wait, Answer answer, String... keyValues) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(wait);
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            progressDialog.dismiss();
            try {
                answer.on(new JSONObject(response));
            } catch (JSONException e) {
                Toast.makeText(context, "Error" + e, Toast.LENGTH_LONG).show();
            }
        }, error -> {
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
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                for (int i = 0; i < keyValues.length; i += 2) {
                    params.put(keyValues[i], keyValues[i + 1]);
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Basic " + Base64.encodeToString((URLS.baseu + ":" + URLS.baseup).getBytes(), Base64.DEFAULT));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }
}
