/*
 * Starts a password reset: the user types an email or mobile, and a six-digit code made on the
 * device is posted with it to URLS.FORGET_PASS. On success, the entry and the code are handed to
 * OtpPassReset. The code is generated once in initial(), so every press of the send button reuses
 * it until the activity is recreated. Connectivity is checked on create and on every resume, and a
 * failed check shows a dialog that restarts this activity.
 */
package com.talverio.authentication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.talverio.R;
import com.talverio.activities.HomeActivity;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.url.URLS;
import com.talverio.helpers.ShopApplication;
import com.talverio.helpers.ShopRequest;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class ForgotPassword extends AppCompatActivity {
    EditText Email,password;
    TextView login;
    Button sendmail;
    String email,email2;
    String otp;
    DD4YouConfig dd4YouConfig;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_forgotpassword);
        dd4YouConfig = new DD4YouConfig(this);
        // Without a connection initial() is skipped, so the views, listeners, progress dialog and
        // code are left unset.
        if(dd4YouConfig.isInternetConnectivity()){
            initial();

        }  else {
            callnointernet();

        }
    }

    private void initial() {
        Email= findViewById(R.id.editTextEmail2);
        login =findViewById(R.id.homeclick);
        sendmail =findViewById(R.id.sendmail);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        DecimalFormat df = new DecimalFormat("000000");
        // nextInt(999999) yields 0 to 999998, and the pattern pads the result to six digits, so 42
        // becomes "000042".
        otp=df.format(new SecureRandom().nextInt(999999));

        login.setOnClickListener(v -> {
            startActivity(new Intent(ForgotPassword.this, LoginActivity.class));
            finish();
        });

        // The entry is read as typed, without trimming, each time the button is pressed;
        // getParams() sends that value.
        sendmail.setOnClickListener(v -> {
            progressDialog.show();
            email=Email.getText().toString();
            sendOtp();

        });






    }
    /**
     * Posts the entry and the code with the Basic header. Code "1" opens OtpPassReset carrying
     * both and finishes this screen, "0" marks the field as not registered, and any other code
     * returned by ShopRequest.success gives a server-error toast.
     */
    public void sendOtp(){
        final StringRequest stringRequest= new StringRequest(Request.Method.POST, URLS.FORGET_PASS, response -> {
            String success = ShopRequest.success(response);
            if(success.equals("1")){
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "OTP Sent Successfully.", Toast.LENGTH_LONG).show();
                Intent intent= new Intent(ForgotPassword.this,OtpPassReset.class);
                intent.putExtra("email",email);
                intent.putExtra("otp",otp);
                startActivity(intent);
                finish();
            }else if(success.equals("0")){
                progressDialog.dismiss();
                Email.setError("Email or Mobile Not Registered");
                Toast.makeText(getApplicationContext(), "Email or Mobile Not Registered", Toast.LENGTH_LONG).show();

            }
            else {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Server Error Please Try after sometime", Toast.LENGTH_LONG).show();
            }
        },volleyError -> {
            progressDialog.dismiss();
            // NoConnectionError is tested before NetworkError, its superclass in Volley, so it
            // gets the timeout message; other error types only close the dialog.
            if(volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError){
                Toast.makeText(ForgotPassword.this, "Timeout Error Plz Try Again!!",Toast.LENGTH_LONG).show();
            }else if (volleyError instanceof AuthFailureError) {
                Toast.makeText(ForgotPassword.this, "Auth Failure Error Plz Try Again!!",Toast.LENGTH_LONG).show();
            } else if (volleyError instanceof ServerError) {
                Toast.makeText(ForgotPassword.this, "Server Error Plz Try Again!!",Toast.LENGTH_LONG).show();
            } else if (volleyError instanceof NetworkError) {
                Toast.makeText(ForgotPassword.this, "Network Error Plz Try Again!!",Toast.LENGTH_LONG).show();
            } else if (volleyError instanceof ParseError) {
                Toast.makeText(ForgotPassword.this, "Parse Error Plz Try Again!!",Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // URLS.baseu and URLS.baseup are joined by a colon and Base64-encoded with
                // NO_WRAP, so the Basic header value stays on one line.
                String auth = Base64.encodeToString((URLS.baseu + ":" + URLS.baseup).getBytes(), Base64.NO_WRAP);
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Basic " + auth);
                return params;
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> Params=new HashMap<String, String >();
                Params.put("email",email);
                Params.put("otp",otp);

                return  Params;
            }
        };
        // Five minutes per attempt, with Volley's default retry count and backoff. The request is
        // kept out of Volley's cache, and the queue's cache is emptied before it is added.
        int socketTimeOut = 300000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = ShopApplication.queue(ForgotPassword.this);
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

    /**
     * RETRY restarts this activity and finishes the current one, so the connectivity check in
     * onCreate runs again.
     */
    private void callnointernet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Internet Conncetion");
        builder.setMessage("Please Turn on Your MobileData or Connect to Wifi Network");
        builder.setCancelable(false);
        builder.setPositiveButton("RETRY", (dialogInterface, which) -> {
            Intent intent= new Intent(ForgotPassword.this,ForgotPassword.class);
            startActivity(intent);
            finish();
        });

        builder.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks connectivity each time the screen returns to the foreground; when connected,
        // nothing happens.
        if (dd4YouConfig.isInternetConnectivity()) {
        } else {
            callnointernet();
        }

    }
    @Override
    public void onBackPressed() {
        // Back goes to HomeActivity with CLEAR_TOP rather than to LoginActivity, which only the
        // login link opens.
        startActivity(new Intent(ForgotPassword.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
