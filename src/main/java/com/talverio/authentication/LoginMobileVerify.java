/*
 * Continue posts the mobile number to URLS.LOGINVERIFY; a success reply means the number is known
 * and leads to sendOtp, and any other reply shows the registration form. The code is made here and
 * kept in tempotp, so Verify first compares the typed code with it and only then asks
 * URLS.LOGINVALIDATEOTP for the profile. Both verification and registration end in signIn, which
 * stores the session and opens HomeActivity. Every request after Continue uses the number captured
 * at that press.
 */
package com.talverio.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talverio.R;
import com.talverio.activities.HomeActivity;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.helpers.ShopRequest;
import com.talverio.url.URLS;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.DecimalFormat;

/**
 * Signs in with the mobile number: a registered number gets a code (URLS.LOGINWITHTOPSEND) that
 * URLS.LOGINVALIDATEOTP checks; a new number registers with name, email and password (URLS.REGISTERPROFILE).
 */
public class LoginMobileVerify extends AppCompatActivity {
    Context context = LoginMobileVerify.this;
    EditText mobile, otp, name, email, password;
    View otpLayout, registerLayout;
    /**
     * Only Continue sets number, so later edits to the mobile field go unsent until Continue is
     * pressed again; tempotp is null until sendOtp runs.
     */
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
            ShopRequest.post(context, "Please Wait....", URLS.LOGINVERIFY, answer -> {
                if (answer.getString("success").equals("1")) {
                    // Hiding the registration form covers a number that was unknown on an earlier
                    // Continue press.
                    registerLayout.setVisibility(View.GONE);
                    sendOtp();
                } else {
                    // Hiding the code field covers the reverse switch, from a registered number to
                    // a new one.
                    otpLayout.setVisibility(View.GONE);
                    registerLayout.setVisibility(View.VISIBLE);
                }
            }, "mobile", number);
        });
        verify.setOnClickListener(v -> {
            String Sotp = otp.getText().toString().trim();
            if (Sotp.isEmpty()) {
                otp.setError("Enter OTP");
            } else if (!Sotp.equals(tempotp)) {
                otp.setError("Invalid OTP");
            } else {
                ShopRequest.post(context, "Verifying OTP Please Wait....", URLS.LOGINVALIDATEOTP, answer -> {
                    // The server's answer decides sign-in, and a non-success reply shows the same
                    // error as a mismatch.
                    if (!signIn(answer)) otp.setError("Invalid OTP");
                }, "mobile", number, "otp", Sotp);
            }
        });
        register.setOnClickListener(v -> {
            String Sname = name.getText().toString().trim();
            String Semail = email.getText().toString().trim();
            String Spassword = password.getText().toString().trim();
            if (Sname.isEmpty()) {
                name.setError("Enter Name");
            } else if (Semail.isEmpty()) {
                email.setError("Enter Email");
            } else if (Spassword.isEmpty()) {
                password.setError("Enter Password");
            } else {
                // Sends the number captured at Continue along with the form fields, and reports
                // any non-success reply as an already registered mobile or email.
                ShopRequest.post(context, "Registering Please Wait....", URLS.REGISTERPROFILE, answer -> {
                    if (!signIn(answer)) {
                        Toast.makeText(context, "Mobile or Email Already Registered", Toast.LENGTH_LONG).show();
                    }
                }, "name", Sname, "email", Semail, "password", Spassword, "mobile", number);
            }
        });
    }

    private void sendOtp() {
        // The format pads the code to six digits, so a nextInt result of 4821 becomes "004821";
        // each call replaces the code, so only the latest one sent matches.
        tempotp = new DecimalFormat("000000").format(new SecureRandom().nextInt(999999));
        ShopRequest.post(context, "Please Wait Sending OTP to Your  Mobile...", URLS.LOGINWITHTOPSEND, answer -> {
            if (answer.getString("success").equals("1")) {
                otpLayout.setVisibility(View.VISIBLE);
                Toast.makeText(context, "OTP Sent Successfully. Please Check Your Mobile", Toast.LENGTH_LONG).show();
            } else {
                // Any non-success reply is reported as an unregistered number, and the code field
                // keeps its former visibility.
                Toast.makeText(context, "Mobile Not Registered", Toast.LENGTH_LONG).show();
            }
        }, "mobile", number, "otp", tempotp);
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
}
