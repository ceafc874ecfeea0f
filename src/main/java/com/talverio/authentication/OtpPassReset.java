/*
 * Lets a user who already received a reset code enter it with a new password, then asks the server
 * to change the password. The expected code and the account email or mobile arrive as intent
 * extras. The typed code is checked against that extra on the device before resetPassword posts
 * anything. After one minute a resend link appears; it posts a freshly generated code and, on
 * success, restarts this same activity with the new code as its extra, so later checks compare
 * against it. Both fields have a right-hand eye icon that toggles masking.
 */
package com.talverio.authentication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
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
import com.talverio.activities.HomeActivity;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.url.URLS;
import com.talverio.helpers.ShopApplication;
import com.talverio.helpers.ShopRequest;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views, dialog and extras are set only by initial, which runs only when the connectivity check in
 * onCreate passes; otherwise these fields stay null.
 */
public class OtpPassReset extends AppCompatActivity {
    ProgressDialog progressDialog;
    EditText otp;
    /**
     * Expected code from the "otp" extra; when the extra is absent this is null, so no typed code
     * can match it in the change handler.
     */
    String otpget;
    String emailormobile;
    EditText newpass;
    Button change;
    /**
     * Whether each field currently shows plain text; both start false, so the first tap on an eye
     * icon unmasks that field.
     */
    boolean isPasswordVisible,isOtpVisible;
    TextView resend;
    /**
     * Code from the latest resend tap; getParams reads this field when the request body is built,
     * and the success branch hands it to the restarted screen.
     */
    String tempotp;
    DD4YouConfig dd4YouConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otppassreset);
        dd4YouConfig = new DD4YouConfig(this);
        if (dd4YouConfig.isInternetConnectivity()) {
            initial();
        } else {
            callnointernet();

        }
    }

    private void initial(){
        // The dialog cannot be cancelled by the user, so each request callback dismisses it
        // explicitly before showing its message.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        resend=findViewById(R.id.resend);
        resend.setVisibility(View.INVISIBLE);
        change=findViewById(R.id.passchangebtnotp);
        otp=findViewById(R.id.otp);
        Intent intent = getIntent();
        otpget = intent.getStringExtra("otp");
        emailormobile=intent.getStringExtra("email");


        newpass=findViewById(R.id.newpassotp);

        // new Handler() binds to the main thread's looper here, so the visibility change runs on
        // the UI thread 60000 ms (one minute) after the screen opens.
        new Handler().postDelayed(() -> resend.setVisibility(View.VISIBLE), 60000);
        resend.setOnClickListener(v -> {
            // nextInt(999999) yields 0 to 999998 and the pattern pads to six digits, e.g. 4217
            // becomes "004217".
            tempotp= new DecimalFormat("000000").format(new SecureRandom().nextInt(999999));
            progressDialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.FORGET_PASS,
                    response -> {
                        String success = ShopRequest.success(response);
                        if(success.equals("1")){
                            progressDialog.dismiss();

                            Toast.makeText(getApplicationContext(),"OTP Sent Successfully.",Toast.LENGTH_LONG).show();
                            // Restarting the activity instead of updating otpget means the new
                            // code, the hidden resend link and its one-minute timer all start
                            // fresh.
                            Intent intent1=new Intent(OtpPassReset.this, OtpPassReset.class);
                            intent1.putExtra("email",emailormobile);
                            intent1.putExtra("otp",tempotp);
                            startActivity(intent1);
                            finish();
                        }else if(success.equals("0")){
                            progressDialog.dismiss();

                            Toast.makeText(getApplicationContext(),"Email or Mobile Not Registered",Toast.LENGTH_LONG).show();
                        }else {
                            progressDialog.dismiss();

                            Toast.makeText(getApplicationContext(),"Server Error Please Try after sometime",Toast.LENGTH_LONG).show();
                        }

                    },
                    error -> {
                        progressDialog.dismiss();
                        // In Volley NoConnectionError is a subclass of NetworkError, so it is
                        // tested first to get the timeout message. An error type not listed here
                        // shows no toast, though the dialog is still dismissed.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(OtpPassReset.this, "Timeout Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(OtpPassReset.this, "Auth Failure Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(OtpPassReset.this, "Server Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(OtpPassReset.this, "Network Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(OtpPassReset.this, "Parse Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                        }
                    }

            )
            {
                // Builds an HTTP Basic header from the two URLS constants joined by a colon;
                // NO_WRAP keeps the Base64 text on one line, as a line break inside a header value
                // would corrupt it.
                public Map<String, String> getHeaders() throws AuthFailureError {
                    String creds = URLS.baseu + ":" + URLS.baseup;
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", auth);
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("email", emailormobile);
                    params.put("otp",tempotp );
                    return params;
                }
            };
            // Timeout is 5 * 60 * 1000 = 300000 ms per attempt, with Volley's default retry count
            // and backoff multiplier, so a timed-out resend can be posted again.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringRequest.setShouldCache(false);
            RequestQueue requestQueue = ShopApplication.queue(this);
            // Clearing the cache, on top of setShouldCache(false), drops every cached response
            // held by this queue, not only this request's.
            Cache cache= requestQueue.getCache();
            cache.clear();
            requestQueue.add(stringRequest);
        });
        newpass.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // touch on the right-hand drawable toggles visibility
                if (event.getX() >= (newpass.getWidth() - newpass.getCompoundDrawables()[2].getBounds().width())) {
                    // Changing the transformation method moves the cursor, so its end position is
                    // saved here and restored after the switch.
                    int selection = newpass.getSelectionEnd();
                    if (isPasswordVisible) {
                        // set drawable image here
                        newpass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_visibility_off_24, 0);
                        // hide password
                        newpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        isPasswordVisible = false;
                    } else {
                        // set drawable image here
                        newpass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_visibility_24, 0);
                        // show password
                        newpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        isPasswordVisible = true;
                    }
                    newpass.setSelection(selection);
                    // Returning true consumes the tap on the icon; a tap elsewhere returns false
                    // so the field still handles focus and cursor placement.
                    return true;
                }
            }
            return false;
        });
        // Same toggle as the password field, keyed on isOtpVisible.
        otp.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // touch on the right-hand drawable toggles visibility
                if (event.getX() >= (otp.getWidth() - otp.getCompoundDrawables()[2].getBounds().width())) {
                    int selection = otp.getSelectionEnd();
                    if (isOtpVisible) {
                        // set drawable image here
                        otp.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_visibility_off_24, 0);
                        // hide OTP
                        otp.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        isOtpVisible = false;
                    } else {
                        // set drawable image here
                        otp.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_visibility_24, 0);
                        // show OTP
                        otp.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        isOtpVisible = true;
                    }
                    otp.setSelection(selection);
                    return true;
                }
            }
            return false;
        });
        change.setOnClickListener(v -> {
            // Both inputs are trimmed, so whitespace-only input counts as empty and surrounding
            // spaces are not part of the compared code or the new password.
            String enteredOtp=otp.getText().toString().trim();
            String enteredNewPass=newpass.getText().toString().trim();
            if(enteredOtp.isEmpty()){
                otp.setError("Enter OTP");
            }else if(enteredNewPass.isEmpty()){
                newpass.setError("Enter New Password");
            }else {

                // The code check is local against the extra; only a match shows the dialog and
                // calls the server.
                if(enteredOtp.equals(otpget)){
                    progressDialog.show();
                    resetPassword(enteredOtp,enteredNewPass,emailormobile);
                }else{
                    otp.setError("Enter Correct OTP");
                }
            }


        });

    }
    /**
     * Posts the code, new password and account identifier to the OTPPASS endpoint, with the code
     * under the "old" key. The response must be a JSON object with a string "success": "1" opens
     * login and closes this screen, while "2" and "0" show a message and keep the screen open for
     * another try.
     */
    private void resetPassword( String oldpasInput, String newpasInput,String idInput) {
        String oldpas=oldpasInput.trim();
        String newpas=newpasInput.trim();
        String id=idInput.trim();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.OTPPASS,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String success = obj.getString("success");
                        if (success.equals("1")) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(),"Success! Please Login with New Password.", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                            finish();
                        }

                        // The three checks are independent ifs; a value other than "0", "1" or "2"
                        // matches none of them and shows no message.
                        if (success.equals("2")) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(),"Failed! Try Again", Toast.LENGTH_LONG).show();
                        }

                        if (success.equals("0")) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(),"Wrong Password", Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"Error"+e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                },
                error -> {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Error"+error.toString(), Toast.LENGTH_LONG).show();
                }
        )
        {
            public Map<String, String> getHeaders() throws AuthFailureError {
                String creds = URLS.baseu + ":" + URLS.baseup;
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", auth);
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("old",oldpas );
                params.put("new",newpas );
                params.put("id",id );
                return params;
            }
        };
        // Zero retries means the change request is sent once; a five-minute timeout ends in the
        // error listener without a second post.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = ShopApplication.queue(this);
        Cache cache= requestQueue.getCache();
        cache.clear();
        requestQueue.add(stringRequest);
    }
    /**
     * The dialog cannot be dismissed and its only button opens the login screen and closes this
     * one, so the user cannot stay here while offline.
     */
    private void callnointernet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Internet Conncetion");
        builder.setMessage("Please Turn on Your MobileData or Connect to Wifi Network");
        builder.setCancelable(false);

        builder.setPositiveButton("RETRY", (dialog, which) -> {
            Intent intent=new Intent(OtpPassReset.this,LoginActivity.class);
            startActivity(intent);
            finish();
        });
        builder.create().show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, and again on every return, so connectivity is
        // rechecked each time the screen comes to the front.
        if(!dd4YouConfig.isInternetConnectivity()){
            callnointernet();
        }
    }
    @Override
    public void onBackPressed() {
        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing HomeActivity in the
        // task; finish then closes this screen either way.
        startActivity(new Intent(OtpPassReset.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
