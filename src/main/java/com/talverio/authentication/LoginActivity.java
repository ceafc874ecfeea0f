package com.talverio.authentication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.talverio.activities.HomeActivity;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.url.URLS;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Signs in with mobile number (or email) and password through URLS.LOGIN. */
public class LoginActivity extends AppCompatActivity {
    Context context = LoginActivity.this;
    EditText mobile, password;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sessionManager = new SessionManager(context);
        if (new DD4YouConfig(context).isInternetConnectivity()) {
            initial();
        } else {
            Nointernet.callnointernet(context);
        }
    }

    private void initial() {
        mobile = findViewById(R.id.loginmobile);
        password = findViewById(R.id.loginpassword);
        Button login = findViewById(R.id.loginbtn);
        TextView forgot = findViewById(R.id.forgotpass);
        TextView otpLogin = findViewById(R.id.loginwithotp);
        forgot.setOnClickListener(v -> startActivity(new Intent(context, ForgotPassword.class)));
        otpLogin.setOnClickListener(v -> {
            startActivity(new Intent(context, LoginMobileVerify.class));
            finish();
        });
        login.setOnClickListener(v -> {
            String Smobile = mobile.getText().toString().trim();
            String Spassword = password.getText().toString().trim();
            if (Smobile.isEmpty()) {
                mobile.setError("Enter Mobile or Email");
            } else if (Spassword.isEmpty()) {
                password.setError("Enter Password");
            } else {
                login(Smobile, Spassword);
            }
        });
    }

    private void login(final String mobile1, final String password1) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Logging In Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.LOGIN, response -> {
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("success").equals("1")) {
                    JSONObject row = jsonObject.getJSONArray("login").getJSONObject(0);
                    sessionManager.createSession(row.getString("name").trim(), row.getString("email").trim(),
                            row.getString("mobile").trim(), row.getString("dob").trim(), row.getString("id").trim(),
                            row.getString("photo").trim(), row.getString("usertype").trim(), "0", row.getString("otpverified"));
                    startActivity(new Intent(context, HomeActivity.class));
                    finish();
                } else {
                    mobile.setError("Wrong Mobile or Password");
                    password.setError("Wrong Mobile or Password");
                }
            } catch (JSONException e) {
                Toast.makeText(context, "Error" + e, Toast.LENGTH_LONG).show();
            }
        }, volleyError -> {
            progressDialog.dismiss();
            if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                Toast.makeText(context, "Timeout Error Plz Try Again!!", Toast.LENGTH_LONG).show();
            } else if (volleyError instanceof AuthFailureError) {
                Toast.makeText(context, "Auth Failure Error Plz Try Again!!", Toast.LENGTH_LONG).show();
            } else if (volleyError instanceof ServerError) {
                Toast.makeText(context, "Server Error Plz Try Again!!", Toast.LENGTH_LONG).show();
            } else if (volleyError instanceof NetworkError) {
                Toast.makeText(context, "Network Error Plz Try Again!!", Toast.LENGTH_LONG).show();
            } else if (volleyError instanceof ParseError) {
                Toast.makeText(context, "Parse Error Plz Try Again!!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile1);
                params.put("password", password1);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                String auth = Base64.encodeToString((URLS.baseu + ":" + URLS.baseup).getBytes(), Base64.DEFAULT);
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Basic " + auth);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }
}
