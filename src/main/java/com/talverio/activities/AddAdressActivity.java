package com.talverio.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import com.talverio.helpers.SessionManager;
import com.talverio.url.URLS;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/** The new-address form (AddressChoose and MyAddressChoose start it for result 524536); success finishes it. */
public class AddAdressActivity extends AppCompatActivity {
    Context context = this;
    private static final String[] KEYS = {"name", "street", "city", "pincode", "mobile"};
    private static final String[] ERRORS = {"Enter Name", "Enter Street", "Enter City", "Enter Pincode", "Enter Mobile"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_adress);
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        EditText[] fields = {findViewById(R.id.addressname), findViewById(R.id.addressstreet), findViewById(R.id.addresscity),
                findViewById(R.id.addresspincode), findViewById(R.id.addressmobile)};
        findViewById(R.id.addresssave).setOnClickListener(view -> {
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < fields.length; i++) {
                String value = fields[i].getText().toString().trim();
                if (value.isEmpty()) {
                    fields[i].setError(ERRORS[i]);
                    return;
                }
                params.put(KEYS[i], value);
            }
            params.put("userid", new SessionManager(context).getUserDetail().get("ID"));
            save(params);
        });
    }

    private void save(Map<String, String> params) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Saving Address Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.NEWADDRESS, response -> {
            progressDialog.dismiss();
            try {
                if (new JSONObject(response).getString("success").equals("1")) {
                    finish();
                } else {
                    Toast.makeText(context, "Try Again", Toast.LENGTH_LONG).show();
                }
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
