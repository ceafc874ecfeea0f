/*
 * Lets a signed-in user change their password by posting the old and new values to the server,
 * then forces a fresh login on success. onCreate checks connectivity and runs initial only when
 * online; initial reads the user ID from SessionManager and wires the forgot link, the submit
 * button and two show/hide-password toggles. The button checks that both fields are non-empty and
 * calls changePassword, which shows a blocking progress dialog and sends a Volley POST with Basic
 * auth through the app-wide queue. The server's success code picks the outcome: 1 logs out and
 * opens LoginActivity, 0 marks the old password wrong, 2 reports failure.
 */
package com.talverio.authentication;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.talverio.R;
import com.talverio.activities.HomeActivity;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.url.URLS;
import com.talverio.helpers.ShopApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChangePass extends AppCompatActivity {
    TextView forget,textView;
    Button change;
    EditText oldpass,newpass;
    /**
     * Read once in initial from the session and sent as the id parameter with each change request.
     */
    String id;
    /**
     * Each flag is true while its field shows plain text. Both start false, so the first icon tap
     * on a field reveals its text.
     */
    boolean isOldpass,isNewpass;

    Context context = this;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepass);
        DD4YouConfig dd4YouConfig = new DD4YouConfig(this);
        sessionManager = new SessionManager(this);
        if (dd4YouConfig.isInternetConnectivity()) {
            initial();
        } else {
            Nointernet.callnointernet(context);
        }
    }

    public void initial() {
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });
        HashMap<String, String> user = sessionManager.getUserDetail();
        // The value for "ID" is trimmed directly, so the session must hold an ID before this
        // screen opens.
        id = user.get("ID").trim();
        change = findViewById(R.id.passchangebtn);
        oldpass = findViewById(R.id.oldpass);
        newpass = findViewById(R.id.newpass);
        forget = findViewById(R.id.forgotlink);
        // The forgot link only calls sessionManager.logoutToLogin; no request is sent from this
        // screen.
        forget.setOnClickListener(v -> {
            sessionManager.logoutToLogin();
        });
        change.setOnClickListener(v -> {
            String oldpas = oldpass.getText().toString().trim();
            String newpas = newpass.getText().toString().trim();
            // Both values are trimmed first, so a field holding only spaces counts as empty. Only
            // the first empty field gets an error, and the request is sent only when both are
            // filled.
            if (oldpas.isEmpty())
                oldpass.setError("Enter Old Password");
            else if (newpas.isEmpty())
                newpass.setError("Enter New Password");
            else
                changePassword(oldpas, newpas, id);
        });
        oldpass.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand icon whose width sets the tap zone.
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as an icon tap when its X within the field is at least the
                    // field's width minus the icon width. For example, width 1000 and icon width 60
                    // means X ≥ 940.
                    if (event.getX() >= (oldpass.getWidth() - oldpass.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // The cursor position is saved before the transformation method changes
                        // and restored after, since swapping the method can move the cursor.
                        int selection = oldpass.getSelectionEnd();
                        // When the text is shown, a tap masks it and sets the visibility-off icon;
                        // otherwise it reveals the text and sets the visibility icon, then flips
                        // the flag.
                        if (isOldpass) {
                            oldpass.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_baseline_visibility_off_24, 0);
                            oldpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            isOldpass = false;
                        } else {
                            oldpass.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_baseline_visibility_24, 0);
                            oldpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            isOldpass = true;
                        }
                        oldpass.setSelection(selection);
                        // Returning true consumes the release so an icon tap is not also handled
                        // as a normal touch; other touches return false and get the field's
                        // default handling.
                        return true;
                    }
                }
                return false;
            }
        });
        // Same toggle as the old-password field, keyed on isNewpass and newpass.
        newpass.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() >= (newpass.getWidth() - newpass.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        int selection = newpass.getSelectionEnd();
                        if (isNewpass) {
                            newpass.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_baseline_visibility_off_24, 0);
                            newpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            isNewpass = false;
                        } else {
                            newpass.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_baseline_visibility_24, 0);
                            newpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            isNewpass = true;
                        }
                        newpass.setSelection(selection);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void changePassword(String old, String neww, String idd) {
        // Values are trimmed again here; the caller's already-trimmed values pass through
        // unchanged.
        String oldpas = old.trim();
        String newpas = neww.trim();
        String id = idd.trim();

        // Non-cancelable, so the user cannot submit again while the request runs; the response and
        // error handlers dismiss it.
        ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Changing Password Please Wait....");
        loading.setCancelable(false);
        loading.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.CHANGEPASS,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // getString throws JSONException when "success" is missing, which lands in
                        // the catch below. The three checks are separate ifs, but the codes are
                        // distinct values, so at most one runs.
                        String success = obj.getString("success");
                        if (success.equals("1")) {
                            loading.dismiss();
                            // The session is cleared before LoginActivity opens, so the login
                            // screen starts signed out and the new password must be used.
                            sessionManager.logoutToLogin();
                            Toast.makeText(ActivityChangePass.this, "Success! Please Login with New Password.", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(ActivityChangePass.this, LoginActivity.class));
                        }
                        if (success.equals("2")) {
                            loading.dismiss();
                            Toast.makeText(ActivityChangePass.this, "Failed! Try Again", Toast.LENGTH_LONG).show();
                        }
                        // Code 0 means the server rejected the old password, so the error marker
                        // goes on the old-password field rather than the new one.
                        if (success.equals("0")) {
                            oldpass.setError("Enter correct password");
                            loading.dismiss();
                            Toast.makeText(ActivityChangePass.this, "Wrong Password", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        loading.dismiss();
                        Toast.makeText(ActivityChangePass.this, "Error" + e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                },
                error -> {
                    //displaying the error in toast if occurrs
                    loading.dismiss();
                    // Timeout and no-connection share one message. This test comes before the
                    // NetworkError one because Volley's NoConnectionError is a subclass of
                    // NetworkError; with the order swapped, no-connection would get the network
                    // message.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(ActivityChangePass.this, "Timeout Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(ActivityChangePass.this, "Auth Failure Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                    } else if (error instanceof ServerError) {
                        Toast.makeText(ActivityChangePass.this, "Server Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                    } else if (error instanceof NetworkError) {
                        Toast.makeText(ActivityChangePass.this, "Network Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                    } else if (error instanceof ParseError) {
                        Toast.makeText(ActivityChangePass.this, "Parse Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these three pairs as the POST body; the key names old, new
                // and id are what the server reads.
                Map<String, String> params = new HashMap<>();
                params.put("old", oldpas);
                params.put("new", newpas);
                params.put("id", id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The Basic auth value is Base64 of URLS.baseu and URLS.baseup joined by a colon.
                // NO_WRAP keeps a line break out of the header value.
                String auth = "Basic "
                        + Base64.encodeToString((URLS.baseu + ":" + URLS.baseup).getBytes(),
                        Base64.NO_WRAP);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", auth);
                return headers;
            }
        };
        // 300000 ms timeout and no retry: a retry after a change that the server applied would
        // send the old password again and be told it is wrong.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(300000,
                        0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // No cached reply is used. The shared queue's cache is cleared before adding.
        stringRequest.setShouldCache(false);
        //creating a request queue
        RequestQueue requestQueue = ShopApplication.queue(this);
        requestQueue.getCache().clear();
        //adding the string request to request queue
        requestQueue.add(stringRequest);
    }

    /**
     * Back always goes to HomeActivity, clearing the screens above it, whatever screen opened this one.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
