/*
 * Both fields must hold text before they are posted to URLS.LOGIN. A success reply stores the
 * returned profile in the session and replaces this screen with HomeActivity. Without a connection
 * initial() never runs, so no button gets a listener and the screen stays inert until reopened.
 * The OTP link swaps to LoginMobileVerify and finishes this screen.
 */
package com.talverio.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talverio.R;
import com.talverio.activities.HomeActivity;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.helpers.ShopRequest;
import com.talverio.url.URLS;

import org.json.JSONObject;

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
            // Both values are trimmed, so a field of spaces counts as empty and no surrounding
            // spaces reach the server.
            String Smobile = mobile.getText().toString().trim();
            String Spassword = password.getText().toString().trim();
            // Only the first empty field gets an error, mobile before password.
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
        ShopRequest.post(context, "Logging In Please Wait....", URLS.LOGIN, jsonObject -> {
            if (jsonObject.getString("success").equals("1")) {
                // Only the first row of the "login" array is read, and every named field must be
                // present or getString throws a JSONException.
                JSONObject row = jsonObject.getJSONArray("login").getJSONObject(0);
                sessionManager.createSession(row.getString("name").trim(), row.getString("email").trim(),
                        row.getString("mobile").trim(), row.getString("dob").trim(), row.getString("id").trim(),
                        row.getString("photo").trim(), row.getString("usertype").trim(), "0", row.getString("otpverified"));
                // finish() takes login off the back stack, so Back from home does not return here.
                startActivity(new Intent(context, HomeActivity.class));
                finish();
            } else {
                // Any success value but "1" marks both fields as a wrong pair without telling
                // which one failed.
                mobile.setError("Wrong Mobile or Password");
                password.setError("Wrong Mobile or Password");
            }
        }, "mobile", mobile1, "password", password1);
    }
}
