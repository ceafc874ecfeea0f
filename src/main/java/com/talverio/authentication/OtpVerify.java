/*
 * Confirms a signed-in user's account with a one-time code. Depending on the "direct" extra, the
 * screen sends a code at once or waits for the user to ask for one. resendotp generates a
 * six-digit code, stores it through the session manager's setOtp and posts it with the session's
 * email and mobile. The verify button compares the typed code against the session's "OTP2" entry;
 * a match marks the session verified and opens the home screen. A resend link appears after 30
 * seconds, and a logout link ends the session through the session manager.
 */
package com.talverio.authentication;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.url.URLS;
import com.talverio.helpers.ShopApplication;
import com.talverio.helpers.ShopRequest;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class OtpVerify extends AppCompatActivity {
    /**
     * This activity serves as the context for the session manager, config, dialogs and toasts.
     */
    Context context=OtpVerify.this;
    EditText otp;
    Intent intent;
    Button verify;
    DD4YouConfig dd4YouConfig;
    TextView resend,logout;
    SessionManager sessionManager;
    boolean isOtpVisible;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);
        sessionManager=new SessionManager(context);
        dd4YouConfig=new DD4YouConfig(context);
        // Kept in a field because initial reads the "direct" extra from it.
        intent=getIntent();
        if (dd4YouConfig.isInternetConnectivity()) {
            initial();
        } else {
            Nointernet.callnointernet(context);

        }
    }

    private void initial(){
        otp=findViewById(R.id.otp);
        verify=findViewById(R.id.passchangebtnotp);
        resend=findViewById(R.id.resend);
        resend.setVisibility(View.GONE);
        logout=findViewById(R.id.logout);
        // The "direct" extra must be present, or getExtras() or getString() returns null and this
        // line throws. "0" sends a code immediately; any other value waits for a resend tap.
        if(intent.getExtras().getString("direct").equals("0")){
            resendotp();
        }
        logout.setOnClickListener(v -> {
            sessionManager.logoutfromotp();
        });
        // After 30000 ms the link becomes visible; until then it is GONE rather than INVISIBLE, so
        // it takes no layout space.
        new Handler().postDelayed(() -> resend.setVisibility(View.VISIBLE), 30000);
        // Tap on the right-hand eye icon toggles masking; the selection is saved and restored
        // because changing the transformation method moves the cursor.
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
        verify.setOnClickListener(v -> {

            // Untrimmed text of exactly "0" is rejected before the session lookup, while the
            // comparison below trims.
            if(otp.getText().toString().equals("0")){
                otp.setError("Invalid OTP");
            }else {
                // Objects.equals is null-safe, so a missing "OTP2" entry fails the match instead
                // of throwing.
                if(Objects.equals(sessionManager.getUserDetail().get("OTP2"), otp.getText().toString().trim())){
                    completeVerification();
                }else {
                    otp.setError("Invalid OTP");
                }
            }

        });
        resend.setOnClickListener(v -> {
            resendotp();
        });
    }

    /**
     * Each call makes a new code and stores it via setOtp before the request goes out, so the
     * stored value changes even if the send then fails.
     */
    private void resendotp() {
        ProgressDialog pd=new ProgressDialog(context);
        pd.setMessage("Please Wait Sending OTP to Your  Mobile...");
        pd.setCancelable(false);
        pd.show();
        // Range is 0 to 999998, zero-padded to six digits, e.g. 507 becomes "000507".
        final String tempotp= new DecimalFormat("000000").format(new SecureRandom().nextInt(999999));
        sessionManager.setOtp(tempotp);
        pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.FORGET_PASSRE,
                response -> {
                    String success = ShopRequest.success(response);
                    if(success.equals("1")){
                        pd.dismiss();

                        Toast.makeText(getApplicationContext(),"OTP Sent Successfully. Please Check Your Mobile",Toast.LENGTH_LONG).show();
                    }else if(success.equals("0")){
                        pd.dismiss();

                        Toast.makeText(getApplicationContext(),"Email or Mobile Not Registered",Toast.LENGTH_LONG).show();
                    }else {
                        pd.dismiss();

                        Toast.makeText(getApplicationContext(),"Some Error occured Please Try after sometime",Toast.LENGTH_LONG).show();
                    }

                },
                error -> {
                    pd.dismiss();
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

        )
        {
            public Map<String, String> getHeaders() {
                String creds = URLS.baseu + ":" + URLS.baseup;
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", auth);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Email and mobile are read from the session when Volley builds the body, not when
                // resendotp is called.
                params.put("email",sessionManager.getUserDetail().get("EMAIL") );
                params.put("mobile", sessionManager.getUserDetail().get("MOBILE"));
                params.put("otp",tempotp );
                return params;
            }
        };
        // Five-minute timeout per attempt with Volley's default retry count and backoff
        // multiplier; the response is not cached and the queue's cache is cleared first.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = ShopApplication.queue(this);
        Cache cache= requestQueue.getCache();
        cache.clear();
        requestQueue.add(stringRequest);
    }

    /**
     * Starts HomeActivity without finishing this screen, so it stays on the back stack below the
     * home screen.
     */
    private void completeVerification() {
        sessionManager.setVerified("1");
        startActivity(new Intent(context,HomeActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!dd4YouConfig.isInternetConnectivity()){
            // onResume also follows onCreate, so connectivity is checked again each time the
            // screen comes to the front.
            Nointernet.callnointernet(context);
        }
    }
    @Override
    public void onBackPressed() {
        startActivity(new Intent(OtpVerify.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
