package com.talverio.authentication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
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
import com.android.volley.Response;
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

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs in with the mobile number: a registered number gets a code (URLS.LOGINWITHTOPSEND) that
 * URLS.LOGINVALIDATEOTP checks; a new number registers with name, email and password (URLS.REGISTERPROFILE).
 */
public class LoginMobileVerify extends AppCompatActivity {
    Context context = LoginMobileVerify.this;
    EditText mobile, otp, name, email, password;
    View otpLayout, registerLayout;
    String number, tempotp;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_mobile_verify);
        sessionManager = new SessionManager(context);
        if (new DD4YouConfig(context).isInternetConnectivity()) {
            initial();
        } else {
            Nointernet.callnointernet(context);
        }
    }

    private void initial() {
        mobile = findViewById(R.id.mobileno);
        otp = findViewById(R.id.loginotp);
        name = findViewById(R.id.regname);
        email = findViewById(R.id.regemail);
        password = findViewById(R.id.regpassword);
        otpLayout = findViewById(R.id.otplayout);
        registerLayout = findViewById(R.id.registerlayout);
        Button next = findViewById(R.id.mobilecontinue);
        Button verify = findViewById(R.id.verifyotp);
        Button register = findViewById(R.id.register);
        TextView passwordLogin = findViewById(R.id.passwordlogin);
        passwordLogin.setOnClickListener(v -> {
            startActivity(new Intent(context, LoginActivity.class));
            finish();
        });
        next.setOnClickListener(v -> {
            number = mobile.getText().toString().trim();
            if (number.isEmpty()) {
                mobile.setError("Enter Mobile");
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("mobile", number);
            post(URLS.LOGINVERIFY, params, "Please Wait....", answer -> {
                if (answer.getString("success").equals("1")) {
                    registerLayout.setVisibility(View.GONE);
                    sendOtp();
                } else {
                    otpLayout.setVisibility(View.GONE);
                    registerLayout.setVisibility(View.VISIBLE);
                }
            });
        });
        verify.setOnClickListener(v -> {
            String Sotp = otp.getText().toString().trim();
            if (Sotp.isEmpty()) {
                otp.setError("Enter OTP");
            } else if (!Sotp.equals(tempotp)) {
                otp.setError("Invalid OTP");
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", number);
                params.put("otp", Sotp);
                post(URLS.LOGINVALIDATEOTP, params, "Verifying OTP Please Wait....", answer -> {
                    if (!signIn(answer)) otp.setError("Invalid OTP");
                });
            }
        });
        register.setOnClickListener(v -> {
            Map<String, String> params = new HashMap<>();
            params.put("name", name.getText().toString().trim());
            params.put("email", email.getText().toString().trim());
            params.put("password", password.getText().toString().trim());
            params.put("mobile", number);
            if (params.get("name").isEmpty()) {
                name.setError("Enter Name");
            } else if (params.get("email").isEmpty()) {
                email.setError("Enter Email");
            } else if (params.get("password").isEmpty()) {
                password.setError("Enter Password");
            } else {
                post(URLS.REGISTERPROFILE, params, "Registering Please Wait....", answer -> {
                    if (!signIn(answer)) {
                        Toast.makeText(context, "Mobile or Email Already Registered", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private void sendOtp() {
        tempotp = new DecimalFormat("000000").format(new SecureRandom().nextInt(999999));
        Map<String, String> params = new HashMap<>();
        params.put("mobile", number);
        params.put("otp", tempotp);
        post(URLS.LOGINWITHTOPSEND, params, "Please Wait Sending OTP to Your  Mobile...", answer -> {
            if (answer.getString("success").equals("1")) {
                otpLayout.setVisibility(View.VISIBLE);
                Toast.makeText(context, "OTP Sent Successfully. Please Check Your Mobile", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "Mobile Not Registered", Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Makes the session from the answer's profile row and opens HomeActivity; false when success is not "1". */
    private boolean signIn(JSONObject answer) throws JSONException {
        if (!answer.getString("success").equals("1")) return false;
        JSONObject row = answer.getJSONArray("login").getJSONObject(0);
        sessionManager.createSession(row.getString("name").trim(), row.getString("email").trim(),
                row.getString("mobile").trim(), row.getString("dob").trim(), row.getString("id").trim(),
                row.getString("photo").trim(), row.getString("usertype").trim(), "0", row.getString("otpverified"));
        startActivity(new Intent(context, HomeActivity.class));
        finish();
        return true;
    }

    private interface Answer {
        void on(JSONObject answer) throws JSONException;
    }

    private void post(String url, Map<String, String> params, String message, Answer onAnswer) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
        Response.Listener<String> listener = response -> {
            progressDialog.dismiss();
            try {
                onAnswer.on(new JSONObject(response));
            } catch (JSONException e) {
                Toast.makeText(context, "Error" + e, Toast.LENGTH_LONG).show();
            }
        };
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, volleyError -> {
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
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                String auth = Base64.encodeToString((URLS.baseu + ":" + URLS.baseup).getBytes(), Base64.DEFAULT);
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Basic " + auth);
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }
}
